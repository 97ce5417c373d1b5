package ru.quavinia.android.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.util.Pair;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.BuildConfig;
import ru.quavinia.android.R;
import ru.quavinia.android.analytic.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.BiometricUtils;
import ru.quavinia.android.utils.EdgeToEdgeHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.TrustManagerMy;
import ru.quavinia.android.utils.network.ConnectionUtil;

public class AppWebActivity extends AppCompatActivity {


    private WebChromeClient chromeClient = new AppChromeClient();
    int currentUrlIndex;
    private boolean biometricAvailable;
    long callbackId;
    HashMap cookieMap;
    Context context;
    ArrayList webviewUrls;
    Activity activity;
    boolean isKeyboardOpen;
    boolean customTabsStarted;
    BiometricUtils.BiometricListener biometricListener;
    private WebView webView;
    String pageTitle;
    boolean cameraRequested;
    EdgeToEdgeHelper edgeToEdgeHelper;
    boolean isCallbackSent;
    ArrayList callbackQueue;
    ProgressBar progressBar;
    String currentUrl;
    String lastUrlToOpenFromPush;
    boolean clearHistoryOnLoad;
    Uri pendingUri;


    private void startCustomTabs2(Uri uri) {
        Log.d("AppWebActivity", "---------> startCustomTabs() packageName = " + this.getPackageName());

        Log.d("AppWebActivity", "---------> uri = " + uri.toString());
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        Log.d("AppWebActivity", "------------> uri.getScheme = " + uri.getScheme());
        Uri uriToOpenIntent = uri;
        // Any scheme containing "http" (http or https) is swapped for a fixed https URI. The
        // package query then lists apps that handle ordinary web links rather than this specific
        // URL.
        if (uri.getScheme() != null && uri.getScheme().contains("http")) {

            uriToOpenIntent = Uri.parse("https://google.com");
        }
        Log.d("AppWebActivity", "---------> uriToOpenIntent = " + uriToOpenIntent);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriToOpenIntent);
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Log.d("AppWebActivity", "-------> resInfoList.size = " + resInfoList.size());
        // Each iteration overwrites the package, so the last resolved activity wins. With an empty
        // list no package is set and the system picks a handler.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            Log.d("AppWebActivity", "------------> packageName = " + packageName);
            Log.d("AppWebActivity", "---------> setPackage: " + packageName);
            customTabsIntent.intent.setPackage(packageName);
        }
        // NEW_TASK is added because launchUrl is called with the stored context, which may not be
        // an Activity.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("AppWebActivity", "-------> customTabsIntent.launchUrl() = " + uri);
        try {
            customTabsIntent.launchUrl(context, uri);
            // This flag makes the next onPageFinished clear currentUrl instead of recording the
            // page, and it is reset there.
            customTabsStarted = true;
        } catch (ActivityNotFoundException e) {
            Log.e("AppWebActivity", "---------> ActivityNotFoundException e = " + e.getMessage());
            ToastHelper.showToastRes(context, R.string.note_there_is_no_app_for_this_type_of_action);
        }
    }

    /**
     * The bytes are mapped one-to-one into chars through ISO-8859-1. Every byte value 0–255
     * survives the round trip, so the receiver can rebuild the exact binary.
     */
    private void sendJpegData(String filePath, byte[] data) throws UnsupportedEncodingException {
        HashMap<String, String> map = new HashMap<>();
        map.put("binary", new String(data, "ISO-8859-1"));
        map.put("mime", "image/jpeg");

        sendRequestResult(filePath, map);
    }

    static boolean matchesAppUri(AppWebActivity activity, Uri uri) {
        return activity.isContentUri(uri);
    }

    private void configWebView2() {
        Log.d("AppWebActivity", "-------> configWebView()");
        // Force-dark settings are applied only from API 29 up to but excluding 33. Outside that
        // range the WebView is left to its own defaults.
        if (Build.VERSION.SDK_INT >= 29 && Build.VERSION.SDK_INT < 33) {
            Log.d("AppWebActivity", "----------> WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK = " + WebViewFeature.isFeatureSupported("FORCE_DARK"));
            boolean isDarkTheme = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
            Log.d("AppWebActivity", "--------> isDarkTheme = " + isDarkTheme);
            if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                if (isDarkTheme) {
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    Log.d("AppWebActivity", "--------> setForceDark: FORCE_DARK_ON");
                } else {
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    Log.d("AppWebActivity", "--------> setForceDark: FORCE_DARK_OFF");
                }
            }
            if (WebViewFeature.isFeatureSupported("FORCE_DARK_STRATEGY")) {
                // This darkens only pages that declare a dark theme, so pages are never
                // algorithmically inverted.
                WebSettingsCompat.setForceDarkStrategy(webView.getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
                Log.d("AppWebActivity", "--------> setForceDarkStrategy: DARK_STRATEGY_WEB_THEME_DARKENING_ONLY");
            }

        }

        // This sets the process-wide night mode to follow the system, not just this activity's
        // mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        webView.setWebViewClient(new WebViewClient() {
            private String cacheMissError = "net::ERR_CACHE_MISS";


            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                invokeSetState(AppWebActivity.this, false);
                invokeSetFlag(AppWebActivity.this, isProcessingPayment(AppWebActivity.this));
                Log.d("AppWebActivity", "  onPageCommitVisible: " + url);
                Log.d("AppWebActivity", "lastUrlToOpenFromPush: " + lastUrlToOpenFromPush);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("AppWebActivity", "onPageFinished: " + url);
                super.onPageFinished(view, url);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.flush();
                // Unless the camera is in use, a fallback to the next URL is scheduled 30 s after
                // each finished page. The flag is read again on the timer thread because the
                // camera may have been requested in the meantime. Each finished page starts its
                // own Timer, and none of them is cancelled.
                if (!cameraRequested) {
                    new java.util.Timer().schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    if (!cameraRequested) {
                                        loadNextUrlBridge(AppWebActivity.this);
                                    }
                                }
                            }, 30000);
                }
                // Each visual-state request gets a fresh id, so only the callback that matches
                // this page load runs the embed script.
                long requestId = callbackId++;
                getWebView(AppWebActivity.this).postVisualStateCallback(requestId, new WebView.VisualStateCallback() {
                    @Override
                    public void onComplete(long requestId2) {
                        Log.d("AppWebActivity", "----------> VisualStateCallback: onComplete() requestId = " + requestId2 + " | callbackId = " + requestId);
                        if (requestId2 == requestId) {
                            // The embed script is loaded as a URL, so it is expected to be a
                            // javascript: URL.
                            if (AppPreferences.getInstance().getEmbedJs() != null) {
                                Log.d("AppWebActivity", "-----------> webView.loadUrl(embedJS)");
                                getWebView(AppWebActivity.this).loadUrl(AppPreferences.getInstance().getEmbedJs());
                            } else {
                                Log.e("AppWebActivity", "-----------> webView.loadUrl(embedJS) error: embedJS is null !");

                            }
                        }
                    }
                });

                invokeSetState(AppWebActivity.this, false);
                invokeSetFlag(AppWebActivity.this, isProcessingPayment(AppWebActivity.this));
                progressBar.setVisibility(View.GONE);
                Log.d("AppWebActivity", "isLoadInitialPageAfterError: " + isKeyboardOpen);
                Log.d("AppWebActivity", "clearHistory: " + clearHistoryOnLoad);
                Log.d("AppWebActivity", "getDeviceFromUserAgent = " + getDeviceFromUserAgent2());
                // A pushed URL is handed to the external opener once the WebView lands on a
                // different page. Both the pushed URL and the flag are then reset so it fires only
                // once.
                if (isKeyboardOpen && lastUrlToOpenFromPush != null && !url.equals(lastUrlToOpenFromPush)) {
                    Log.d("AppWebActivity", "---------> startCustomTabs()");
                    invokeOpenUri(AppWebActivity.this, Uri.parse(lastUrlToOpenFromPush));
                    lastUrlToOpenFromPush = "";
                    isKeyboardOpen = false;
                }
                // History is cleared only on the first load after the flag is set. A pending URI
                // is then opened with its flag set to true, and pendingUri is dropped.
                if (clearHistoryOnLoad) {
                    clearHistoryOnLoad = false;
                    getWebView(AppWebActivity.this).clearHistory();
                    if (AppWebActivity.this.pendingUri != null) {
                        Log.d("AppWebActivity", "--------> call openUrl ###");
                        Log.d("AppWebActivity", "--------> call OpenUrl #6");
                        openUrlBridge(AppWebActivity.this, pendingUri,true);
                        pendingUri = null;
                    }
                }

                // Pages finished while custom tabs were being started are not recorded as the
                // current URL.
                if (!customTabsStarted) {
                    currentUrl = url;
                }else {
                    currentUrl = null;
                }

                customTabsStarted = false;


            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("AppWebActivity", "onPageStarted: " + url);
                super.onPageStarted(view, url, favicon);
                Crashlytics.setString("last_url",url);
                invokeSetState(AppWebActivity.this, true);
                setProcessingPayment(AppWebActivity.this, false);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                                  String host, String realm) {
                // Stored HTTP credentials are used only in test mode. If none are stored, the
                // request is cancelled rather than left pending.
                if (getPreferences(AppWebActivity.this).isTestMode()) {
                    Pair<String, String> userPassword = getPreferences(AppWebActivity.this).getHttpAuthCredentials();
                    if (userPassword != null) {
                        handler.proceed(userPassword.first, userPassword.second);
                    } else {
                        handler.cancel();
                    }
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }


            // Certificate errors on a page outside the app's own URLs are cancelled outright,
            // while test mode accepts every certificate error wherever it occurs. Both paths
            // return before the trust-manager check below.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors are only accepted in test mode; outside the app's pages the load is cancelled
                boolean testMode = AppPreferences.getInstance().isTestMode();
                if (!checkUrlInside(AppWebActivity.this, view.getUrl()) || testMode) {
                    if (testMode) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                    return;
                }

                // This check runs only on API 25 and below. On newer versions every error that
                // reaches this point is cancelled.
                if (Build.VERSION.SDK_INT <= 25) {
                    try {

                        java.security.cert.X509Certificate[] certificates = new java.security.cert.X509Certificate[1];

                        // The certificate is taken as DER bytes from the bundle saved by
                        // SslCertificate. If the key is absent, certificates[0] stays null and the
                        // load is cancelled.
                        byte[] derBytes = SslCertificate.saveState(error.getCertificate()).getByteArray("x509-certificate");
                        if (derBytes != null) {
                            try {
                                java.security.cert.CertificateFactory factory = java.security.cert.CertificateFactory.getInstance("X.509");
                                java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(derBytes);
                                certificates[0] = (java.security.cert.X509Certificate) factory.generateCertificate(bis);
                            } catch (java.security.cert.CertificateException e) {
                                // A parse failure leaves the slot null, so the trust-manager loop
                                // is skipped and the load is cancelled.
                                certificates[0] = null;
                            }
                        }

                        if (certificates[0] != null) {
                            // The first X509TrustManager that accepts the single-certificate chain
                            // lets the load proceed. If every manager rejects it, control falls
                            // through to cancel.
                            javax.net.ssl.TrustManagerFactory trustManagerFactory = TrustManagerMy.createTrustManagerFactory(activity);

                            for (javax.net.ssl.TrustManager manager : trustManagerFactory.getTrustManagers()) {
                                if (manager instanceof javax.net.ssl.X509TrustManager) {
                                    javax.net.ssl.X509TrustManager trustManager = (javax.net.ssl.X509TrustManager) manager;
                                    try {
                                        // The chain holds only the leaf certificate, and "RSA" is
                                        // passed as the auth type whatever key type the
                                        // certificate has.
                                        trustManager.checkServerTrusted(certificates, "RSA");
                                        handler.proceed();
                                        return;
                                    } catch (java.security.cert.CertificateException e) {
                                        //ignore
                                    }
                                }
                            }
                        }
                    } catch (java.security.NoSuchAlgorithmException
                            | java.security.KeyStoreException
                            | java.io.IOException
                            | java.security.cert.CertificateException e) {
                        //ignore
                    }
                }

                // When the page has no back history, the payment-processing flag is set so the
                // screen can show its error state.
                handler.cancel();
                if (!getWebView(AppWebActivity.this).canGoBack()) {
                    setProcessingPayment(AppWebActivity.this, true);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request){
                Uri uri = request.getUrl();
                Log.d("AppWebActivity", "------------> shouldInterceptRequest() uri = " + uri);
                // App content URIs and icon URIs are served by the app with its own request
                // headers. Every other request goes to the network as usual.
                if (matchesAppUri(AppWebActivity.this, uri)) {
                    Map<String, List<String>> headersRequestMap = createRequestHeaders(AppWebActivity.this);
                    WebResourceResponse webResourceResponse = interceptContentRequest(AppWebActivity.this,uri, request, headersRequestMap);
                    return webResourceResponse;
                } else if (checkIconUri(AppWebActivity.this, uri)) {
                    Map<String, List<String>> headersRequestMap = createRequestHeaders(AppWebActivity.this);
                    WebResourceResponse webResourceResponse = interceptIconRequest(AppWebActivity.this,uri, request, headersRequestMap);
                    return webResourceResponse;
                } else {
                    String userAgent = request.getRequestHeaders().get("User-Agent");

                    return super.shouldInterceptRequest(view, request);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                Log.d("AppWebActivity", "shouldOverrideUrlLoading: " + url);
                // With no connection, every navigation is blocked and the lost-connection handler
                // runs.
                if (!ConnectionUtil.isConnected(AppWebActivity.this)) {
                    ToastHelper.showLongToastRes(AppWebActivity.this, R.string.no_internet_connection);
                    onConnectionLost(AppWebActivity.this);
                    return true;
                }

                Uri uri = Uri.parse(url);
                if (uri != null && uri.getScheme().equals(getString(R.string.app_scheme))) {
                    Log.d("AppWebActivity", "-------> handeLinkWithAppScheme: " + uri.getScheme());
                    String uriString = uri.toString().replace(getString(R.string.app_scheme) + "://", "https://");
                    Log.d("AppWebActivity", "shouldOverrideUrlLoading: " + uriString);
                    Log.d("AppWebActivity", "--------> call OpenUrl #5");
                    openUrlBridge(AppWebActivity.this, Uri.parse(uriString), false);
                    return true;
                }
                Log.d("AppWebActivity", "---------> checkRules() call #1");
                // The rule string decides routing. "webview" loads in place, "native" opens
                // externally or shows the debug dialog, and "ignore" swallows the link. Any other
                // value falls back to the default behaviour. A null result would throw in the
                // switch.
                String typeRule = resolveJsValue(AppWebActivity.this,url, "self");
                Log.d("AppWebActivity", "-------> typeRule = " + typeRule);
                switch (typeRule) {
                    case "webview":
                        invokeSetState(AppWebActivity.this, true);
                        Log.d("AppWebActivity", "----------> TYPE_WEBVIEW: isSetUserAgentApp = " + isCallbackSent);
                        return false;
                    case "native":
                        try {
                            Log.d("AppWebActivity", "----------> UrlPattern.TYPE_NATIVE");
                            if (isConfigUrl(AppWebActivity.this, Uri.parse(url))) {
                                Log.d("AppWebActivity", "-----------> isConfigUrl: true");
                                AppDebugHelper.newInstance().showDebugDialog(context, this::reloadStartUrl, new AppDebugHelper.SettingsChangeListener() {
                                    private void loadSettingsPage(String urlSettings) {
                                        getWebView(AppWebActivity.this).loadUrl(urlSettings + "/system/webview/");
                                    }

                                    @Override
                                    public void onSettingsChanged(String urlSettings) {
                                        AppExecutors.create().getMainThread().execute(() -> loadSettingsPage(urlSettings));
                                    }
                                }, activity);
                            } else {
                                Log.d("AppWebActivity", "----------> isConfigUrl: false");

                                invokeOpenUri(AppWebActivity.this, Uri.parse(url));
                            }

                        } catch (ActivityNotFoundException e) {
                            Snackbar.make(view, R.string.note_there_is_no_app_for_this_type_of_action, Snackbar.LENGTH_LONG).show();
                        }
                        return true;
                    case "ignore":
                        return true;
                    default:
                        return super.shouldOverrideUrlLoading(view, url);
                }

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                String log = "-----> Http error in main frame: " + errorResponse.getStatusCode() + " " + request.getUrl();

                Log.e("AppWebActivity", log);

                // Unless the camera is in use or the last URL in the list is current, any HTTP
                // error, including one on a subresource, moves straight to the next URL.
                if (!cameraRequested|| currentUrlIndex >= webviewUrls.size() - 1) {
                    loadNextUrlBridge(AppWebActivity.this);
                    return;
                }

                if (request.isForMainFrame()) {
                    if (checkUrlInside(AppWebActivity.this, request.getUrl().toString())
                            && errorResponse.getStatusCode() >= 500) {
                        setProcessingPayment(AppWebActivity.this, true);
                        AnalyticsUtils.logEvent("error_webview", Param.create("method", "onReceivedHttpError"),
                                Param.create("content", log));
                        getHeadersForUrl(AppWebActivity.this,request.getUrl().toString(), request);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Map<String, List<String>> headers = getHeadersForUrl(AppWebActivity.this,failingUrl, null);

                handleReceivedError(errorCode, description, failingUrl, headers);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                Uri uri = request.getUrl();
                Log.d("AppWebActivity", "onReceivedError:  isForMainFrame=" + request.isForMainFrame() + " " + request.getUrl() + " " + error.getErrorCode() + " " + error.getDescription());

                Log.d("AppWebActivity", "------> request.getUrl() = " + request.getUrl());
                Log.d("AppWebActivity", "------> lastUrlToOpenFromPush = " + lastUrlToOpenFromPush);
                // Trailing slashes are trimmed from both URLs before comparing, so "…/x/" and
                // "…/x" count as equal.
                if (lastUrlToOpenFromPush != null && lastUrlToOpenFromPush.endsWith("/")) {
                    lastUrlToOpenFromPush = lastUrlToOpenFromPush.substring(0, lastUrlToOpenFromPush.length() - 1);
                }
                if (uri.toString().endsWith("/")) {
                    uri = Uri.parse(uri.toString().substring(0, uri.toString().length() - 1));
                }
                boolean isUrlEquals = lastUrlToOpenFromPush != null && lastUrlToOpenFromPush.equals(uri.toString());
                Log.d("AppWebActivity", "-------> isUrlEquals = " + isUrlEquals);
                // An ERROR_UNKNOWN on the pushed URL itself is rerouted by its rule instead of
                // being reported as an error.
                if (lastUrlToOpenFromPush != null && isUrlEquals && error.getErrorCode() == ERROR_UNKNOWN) {

                    String typeRule = resolveJsValue(AppWebActivity.this,lastUrlToOpenFromPush, "blank");
                    Log.d("AppWebActivity", "-----------> lastUrlToOpenFromPush = " + lastUrlToOpenFromPush + " | typeRule = " + typeRule);

                    if (typeRule.equals("native")) {
                        Log.d("AppWebActivity", "----------> startCustomTabs() webView.canGoBack() = " + getWebView(AppWebActivity.this).canGoBack());
                        // Setting this flag makes the next onPageFinished open the pushed URL
                        // externally once the WebView has moved to another page.
                        isKeyboardOpen=true;
                        if (getWebView(AppWebActivity.this).canGoBack()) {
                            Log.d("AppWebActivity", "----------> webView.goBack()");
                            getWebView(AppWebActivity.this).goBack();
                        } else {
                            Log.d("AppWebActivity", "----------> webView.loadUrl()");
                            getWebView(AppWebActivity.this).loadUrl(getAdminWebUrl());
                        }

                    }else if (typeRule.equals("webview")) {
                        Log.d("AppWebActivity", "----------> oldUri: " + uri);
                        // The path and query are re-rooted on the admin URL. When there is no
                        // query, the literal "?null" is appended.
                        Uri uriReplace = Uri.parse(getAdminWebUrl() + uri.getPath() + "?" + uri.getQuery());
                        Log.d("AppWebActivity", "---------> uriReplace = " + uriReplace);
                        getWebView(AppWebActivity.this).loadUrl(uriReplace.toString());
                    }
                } else {
                    if (request.isForMainFrame()) {
                        Map<String, List<String>> headers = getHeadersForUrl(AppWebActivity.this,request.getUrl().toString(), request);
                        handleReceivedError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString(), headers);
                    }
                }
            }

            private void handleReceivedError(int errorCode, String description, String failingUrl, Map<String, List<String>> headers) {
                String log = "------> onReceivedError: " + errorCode + " " + description + " | isInside(failingUrl) = " + checkUrlInside(AppWebActivity.this, failingUrl);
                Log.e("AppWebActivity", log);

                // This check mirrors onReceivedHttpError: without the camera, or on the last URL,
                // the next URL is loaded instead of the error being handled.
                if (!cameraRequested || currentUrlIndex >= webviewUrls.size() - 1) {
                    loadNextUrlBridge(AppWebActivity.this);
                    return;
                }

                if (checkUrlInside(AppWebActivity.this, failingUrl)) {

                    // On a cache-miss error, the WebView goes back after a 100 ms delay, and only
                    // when there is history to return to.
                    if (cacheMissError.equals(description)
                            && getWebView(AppWebActivity.this).canGoBack()) {
                        getWebView(AppWebActivity.this).postDelayed(this::goBackNow, 100);
                    }

                    setProcessingPayment(AppWebActivity.this, true);
                    AnalyticsUtils.logEvent("error_webview", Param.create("method", "handleReceivedError"),
                            Param.create("content", log));

                    // Only host-lookup and connect failures count as lost connectivity. Other
                    // errors are logged and flagged only.
                    if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT) {
                        ToastHelper.showLongToastRes(AppWebActivity.this, R.string.no_internet_connection);
                        onConnectionLost(AppWebActivity.this);
                    }
                }
            }

            private void goBackNow() {
                getWebView(AppWebActivity.this).goBack();
            }

            private void reloadStartUrl() {
                getWebView(AppWebActivity.this).loadUrl(getAdminWebUrl());
            }

        });

        webView.setWebChromeClient(chromeClient);
        webView.addJavascriptInterface(new JsLoveApp(webView, new AppJavascriptInterface() {
            public void onDeviceUrlError(String message) {
            }

            @Override
            public void onUnauthorizedError() {
                // An unauthorized response clears the WebView cache with the argument 1.
                clearWebViewCache(AppWebActivity.this, 1);
            }

            public void onGuestLogin(String url) {
            }

            public void onError(String url) {

            }

            @Override
            public void onResponse(String filePath, String binary) {
            }

            @Override
            public void onResponseImage(String callbackId, String binary) {
                try {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    final byte[] data = Base64.decode(binary, Base64.DEFAULT);

                    final HashMap<String, String> result = new HashMap<>();
                    result.put("width", "0");
                    result.put("height", "0");

                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    try {
                        // Payloads under 2 MiB (2,097,152 bytes) are passed on unchanged as JPEG,
                        // without re-encoding. Larger ones are re-encoded to WebP at quality 70
                        // and sent only if the result is under 4 MiB. Otherwise an error is
                        // returned along with the decoded size, or 0×0 if decoding failed.
                        if (data.length < 2 * 1024 * 1024) {
                            sendJpegData(callbackId, data);
                            return;
                        }

                        if (bitmap != null) {

                            result.put("width", String.valueOf(bitmap.getWidth()));
                            result.put("height", String.valueOf(bitmap.getHeight()));

                            {
                                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.WEBP, 70, stream);

                                if (stream.size() < 4 * 1024 * 1024) {

                                    final byte[] webpData = stream.toByteArray();
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("binary", new String(webpData, "ISO-8859-1"));
                                    map.put("mime", "image/webp");

                                    sendRequestResult(callbackId, map);

                                    stream.close();
                                    return;
                                }

                                stream.close();
                            }
                        }

                        result.put("error", "the resulting image file is larger than 4M");

                    } finally {
                        // The bitmap is recycled on every path, including the early returns,
                        // because this runs in finally.
                        if (bitmap != null) bitmap.recycle();
                    }

                    sendRequestResult(callbackId, result);

                } catch (Exception e) {

                    final HashMap<String, String> result = new HashMap<>();
                    result.put("error", e.toString());

                    sendRequestResult(callbackId, result);

                    if (BuildConfig.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }

            public void onLogout() {

            }

            @Override
            public void onSubmitForm() {
                setProcessingPayment(AppWebActivity.this, true);
            }
        }), "loveapp");

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setNetworkAvailable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // On API 29 and up, view-level force dark is turned off. Dark rendering then comes
            // only from the WebSettingsCompat settings above.
            webView.setForceDarkAllowed(false);
        }

        WebSettings settings = webView.getSettings();

        // The user agent is the WebView's default string plus an app token with fixed numbers. The
        // build variant is added in parentheses when one is set.
        pageTitle = webView.getSettings().getUserAgentString() + String.format(" %s/%s/%s/%s",
                "androidloveruwapp",
                4161,
                "3.0.0",
                1092006);

        String variant = BuildConfig.variant;
        if (!TextUtils.isEmpty(variant)) {
            pageTitle += " (" + variant + ")";
        }

        Log.d("AppWebActivity", "------------> userAgentApp = " + pageTitle);

        settings.setUserAgentString(pageTitle);

        settings.setJavaScriptEnabled(true);

        settings.setLoadWithOverviewMode(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // With multiple windows enabled, window.open and target=_blank go through the chrome
        // client's onCreateWindow.
        settings.setSupportMultipleWindows(true);

        settings.setDomStorageEnabled(true);

        settings.setMediaPlaybackRequiresUserGesture(false);

        Log.d("AppWebActivity", "-------> setCookies onStart:");

        // Text zoom is pinned to 100 so the system font-size setting does not rescale page text.
        webView.getSettings().setTextZoom(100);

    }
}
