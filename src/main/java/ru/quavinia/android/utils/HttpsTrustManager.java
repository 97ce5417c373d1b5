/*
 * Sets up TLS for HttpsURLConnection and for OkHttp clients. Server certificates go through this
 * class, which hands them to the platform's default trust manager, and host names go through the
 * platform verifier captured when the class loads. installTrustAll sets the process-wide defaults
 * for HttpsURLConnection, and apply configures one OkHttp builder. Both share one lazily built
 * SSLSocketFactory and one HttpsTrustManager instance held in static fields. If building the TLS
 * context fails, the error is printed and the earlier socket settings stay as they were.
 */
package ru.quavinia.android.utils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL Trust Manager
 */
public class HttpsTrustManager implements X509TrustManager {

    /**
     * A one-element array holding the single HttpsTrustManager. Whichever of apply or
     * createSocketFactory runs first builds it.
     */
    private static TrustManager[] trustAllCerts;

    /**
     * Built on the first successful call to createSocketFactory, and reused by every later call.
     */
    private static SSLSocketFactory sslSocketFactory;

    /**
     * Empty, so getAcceptedIssuers names no issuers.
     */
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

    // Platform verifier, captured before the default one is replaced
    private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * The hostname verifier is set first and stays set even if building the socket factory throws.
     */
    public static void installTrustAll() {
        HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> verifyHostname(hostname, session));
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(createSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same trust and host name checks for an OkHttp client (the dev server's Retrofit client).
     */
    public static void apply(okhttp3.OkHttpClient.Builder builder) {
        try {
            if (trustAllCerts == null) {
                trustAllCerts = new TrustManager[]{new HttpsTrustManager()};
            }
            // Gives OkHttp the same trust manager instance the factory was built with. The cast
            // holds because the array only ever contains an HttpsTrustManager.
            builder.sslSocketFactory(createSocketFactory(), (X509TrustManager) trustAllCerts[0]);
            builder.hostnameVerifier(HttpsTrustManager::verifyHostname);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * SSL Socket Factory
     */
    private static SSLSocketFactory createSocketFactory()
            throws KeyManagementException, NoSuchAlgorithmException {
        // After the first success the same factory is returned and no new SSLContext is made.
        if (sslSocketFactory == null) {
            if (trustAllCerts == null) {
                trustAllCerts = new TrustManager[]{new HttpsTrustManager()};
            }
            SSLContext sc = SSLContext.getInstance("TLS");
            // No key managers are passed, so the provider's default applies; trust decisions go to
            // checkServerTrusted.
            sc.init(null, trustAllCerts, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        }
        return sslSocketFactory;
    }

    /**
     * Uses the verifier captured when the class loaded, so the default replaced in installTrustAll
     * does not call back into itself.
     */
    private static boolean verifyHostname(String hostname, SSLSession sslSession) {
        return defaultHostnameVerifier.verify(hostname, sslSession);
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * Builds a default-algorithm factory over the system key store on every call and uses its
     * first X509TrustManager. That manager's CertificateException reaches the caller when the
     * chain is rejected.
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Validate the chain against the system trust store
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    ((X509TrustManager) manager).checkServerTrusted(chain, authType);
                    return;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory returns no X509TrustManager.
        throw new CertificateException("No system trust manager");
    }

    public X509Certificate[] getAcceptedIssuers() {
        return _AcceptedIssuers;
    }
}
