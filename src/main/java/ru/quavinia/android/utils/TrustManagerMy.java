/*
 * Builds a TrustManagerFactory for the platform's default algorithm, initialised from the system
 * trust store, so that its trust managers can check a certificate chain against it.
 */
package ru.quavinia.android.utils;

import android.content.Context;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.TrustManagerFactory;

/**
 * The trust managers that a server certificate the WebView could not verify is checked against
 * again: the device's trusted certificates.
 */
public class TrustManagerMy {

    public static TrustManagerFactory createTrustManagerFactory(Context context)
            throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException {
        // getDefaultAlgorithm takes the algorithm name from the platform configuration, so no name
        // is hard-coded.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The cast selects init(KeyStore) over the overloaded init(ManagerFactoryParameters), and
        // a null store means the system's default certificates.
        factory.init((KeyStore) null);
        return factory;
    }
}
