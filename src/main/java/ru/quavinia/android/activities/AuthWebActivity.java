/*
 * Runs an OAuth sign-in for one service and returns the outcome to the fragment that started it.
 * onStart picks how to get the sign-in address: in registration mode it makes a request-manager
 * call, otherwise it makes a Retrofit call for a contact URL. The address is loaded in an embedded
 * WebView, except that the fb service in registration mode goes to a Custom Tab and this activity
 * finishes at once. startWebView2 records the address's redirect_uri, and VkWebViewClient watches
 * navigations for it, turning a code or oauth_token into a RESULT_OK intent, or cancelling on an
 * error.
 */
package ru.quavinia.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.api.vo.OAuthContactUrl;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;

public class AuthWebActivity extends Activity {
    private static final String TAG = "AuthWebActivity";
    private static final String EXTRA_AUTH_SERVICE = "extra_auth_service";
    private static final String EXTRA_AUTH_MODE = "extra_auth_mode";
    private static final String AUTH_MODE_REGISTRATION = "auth_mode_reg";
    /**
     * Parsed from the sign-in address's redirect_uri query parameter in startWebView2;
     * VkWebViewClient compares every navigation against it.
     */
    private Uri redirectUri;
    private WebView webView;
    private ProgressBar progressBar;
    private String authUrl = "";
    private String authService = "";
    /**
     * Default value only; onCreate overwrites it with the EXTRA_AUTH_MODE extra.
     */
    private String authMode = AUTH_MODE_REGISTRATION;

    // Drops query and fragment so that OAuth codes and tokens stay out of the logs
    private static String withoutQuery(String url) {
        return Uri.parse(url).buildUpon().clearQuery().fragment(null).build().toString();
    }

    /**
     * Non-registration path. Retrofit delivers the callbacks on the main thread. If data is
     * present, it is loaded even when an error is also set. An error alone shows its message. An
     * empty body, a body with neither field, or a transport failure shows a connection-error
     * toast. In every failing case the activity finishes without setResult, so the caller receives
     * RESULT_CANCELED.
     */
    private void requestOAuthContactUrl() {
        Call<CommandResponse<OAuthContactUrl>> call = Application.getApi().getOAuthContactUrl(authService, true);

        call.enqueue(new Callback<CommandResponse<OAuthContactUrl>>() {
            @Override public void onResponse(Call<CommandResponse<OAuthContactUrl>> call,
                    Response<CommandResponse<OAuthContactUrl>> response) {
                if (response.body() != null) {
                    OAuthContactUrl data = response.body().getData();
                    ErrorApi<Object> error = response.body().getError();
                    if (data != null) {
                        startWebView2(data.getContactUrl(), data.getMuid());
                    } else if (error != null) {
                        ToastHelper.showText(getApplicationContext(), error.getMessage());
                        finish();
                    } else {
                        ToastHelper.showShort(getApplicationContext(), R.string.error_connection_error);
                        finish();
                    }
                } else {
                    ToastHelper.showShort(getApplicationContext(), R.string.error_connection_error);
                    finish();
                }
            }

            @Override public void onFailure(Call<CommandResponse<OAuthContactUrl>> call, Throwable t) {
                ToastHelper.showShort(getApplicationContext(), R.string.error_connection_error);
                finish();
            }
        });
    }

    /**
     * Starting for result from the fragment means the outcome arrives in that fragment's
     * onActivityResult with requestCode. Any mode other than AUTH_MODE_REGISTRATION's value
     * selects the contact-URL path in onStart.
     */
    public static void start(Fragment fragment, String service, String authMode, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), AuthWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_AUTH_SERVICE, service);
        bundle.putString(EXTRA_AUTH_MODE, authMode);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Saves the muid to preferences, then takes the redirect_uri query value out of the sign-in
     * address. redirectUri has to be assigned before loadUrl, because the WebView client starts
     * comparing navigations against it as soon as loading begins.
     */
    private void startWebView2(String url, String muid) {
        AppPreferences.getInstance().setMuid(muid);

        redirectUri = Uri.parse(Uri.parse(url).getQueryParameter("redirect_uri"));

        Log.d(TAG, "-------------> startWebView()");
        Log.d(TAG, "-------------> authUrl: = " + url + " | redirectUri = " + redirectUri);

        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Registration path: sends the service name with mobile=true through the request manager. On
     * success the bundle's auth_url is stored. The fb service opens that address in a Custom Tab;
     * any other service loads it in the WebView together with the bundle's muid. A generic error
     * shows a toast and finishes. An exception thrown while submitting the request is only logged,
     * and the activity stays open.
     */
    public void requestOAuthUrl() {
        Request r = new Request(702);
        r.put("service", authService);
        r.put("mobile", true);
        try {
            MyLoveRequestManager.getInstance(this).execute(r, new DefaultRequestListener(this, false) {
                @Override public void onRequestFinished(Request request, Bundle b) {
                    super.onRequestFinished(request, b);
                    authUrl = b.getString("auth_url");
                    Log.d(TAG, "--------> requestOAuthUrl");
                    Log.d(TAG, "------> authService = " + authService);
                    Log.d(TAG, "------> authUrl = " + authUrl);
                    if (authService.equals("fb")) {
                        startChromeTabsAuth2(Uri.parse(authUrl));
                    } else {
                        String muid = b.getString("muid");
                        startWebView2(authUrl, muid);
                    }
                }

                @Override public void handleGenericError() {
                    super.handleGenericError();
                    ToastHelper.showShort(getApplicationContext(), R.string.error_connection_error);
                    finish();
                }
            });
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Builds a Custom Tabs intent and lists the activities that can view a web page. If one of
     * them has the package name tested below, the tab is pinned to that package; otherwise the
     * system picks the handler. A referrer extra is added and the tab launches. This activity then
     * finishes without setResult, so the starting fragment sees RESULT_CANCELED.
     */
    public void startChromeTabsAuth2(Uri uri) {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = intentBuilder.build();

        // This address is only a probe to find which installed apps can open web pages; it is
        // never loaded.
        String url = "http://www.google.com";
        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        String packageName;

        Log.d(TAG, "-----------> startChromeTabsAuth()");
        for (ResolveInfo resolveInfo : this.getPackageManager().queryIntentActivities(browserIntent, 0x00010000)) {
            packageName = resolveInfo.activityInfo.packageName;
            Log.d(TAG, "------------> packageName = " + packageName);
            if (packageName.equals("com.android.chrome")) {
                Log.d(TAG, "---------> setPackage: " + packageName);
                customTabsIntent.intent.setPackage(packageName);
            }
        }

        customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER,
                Uri.parse("https://api.dating.example/"));
        customTabsIntent.launchUrl(AuthWebActivity.this, uri);
        finish();
    }

    /**
     * Reads the service and mode extras and prepares the WebView: JavaScript on, scroll bars off,
     * cache cleared, and VkWebViewClient installed so redirects can be intercepted. Nothing is
     * loaded here; onStart begins the request. If the layout fails to inflate, a toast is shown
     * and the activity finishes.
     */
    @SuppressLint("SetJavaScriptEnabled") @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_vk_auth);

            authService = this.getIntent().getStringExtra(EXTRA_AUTH_SERVICE);
            authMode = this.getIntent().getStringExtra(EXTRA_AUTH_MODE);
            progressBar = findViewById(R.id.progress);
            webView = findViewById(R.id.web);

            WebSettings webSettings = webView.getSettings();
            if (webSettings != null) {
                webSettings.setJavaScriptEnabled(true);
            }

            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.clearCache(true);
            webView.setWebViewClient(new VkWebViewClient());
        } catch (InflateException ie) {
            ToastHelper.showLong(this, R.string.error_unavaliable);
            finish();
        }
    }

    /**
     * onStart runs each time the activity becomes visible again, not only after onCreate, so
     * returning to it sends a new request and reloads the sign-in page.
     */
    @Override protected void onStart() {
        super.onStart();
        if (authMode.equals(AUTH_MODE_REGISTRATION)) {
            requestOAuthUrl();
        } else {
            requestOAuthContactUrl();
        }
    }

    /**
     * Turns the navigation that reaches the recorded redirect address into an activity result, and
     * shows the progress bar while pages load.
     */
    class VkWebViewClient extends WebViewClient {

        /**
         * Called only for navigations that already match the redirect. A path containing "error"
         * cancels. Otherwise a non-empty code gives RESULT_OK with the service, the code, and
         * user_id and state when present. Failing that, an oauth_token gives RESULT_OK with the
         * service, the token and any oauth_verifier. With neither, the result is RESULT_CANCELED
         * with an empty intent. Any exception also cancels.
         */
        private void handleRedirect(Uri uri) {
            try {
                if (uri.getPath().contains("error")) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    // The page is swapped for the progress bar so the redirect page is not shown
                    // while the activity finishes.
                    webView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    String code = uri.getQueryParameter("code");
                    String oauthToken = uri.getQueryParameter("oauth_token");

                    if (!TextUtils.isEmpty(code)) {
                        Intent data = new Intent();
                        data.putExtra("service", authService);
                        data.putExtra("code", code);
                        Log.d(TAG, "-----------> handleUri = " + withoutQuery(uri.toString()));
                        if (uri.getQueryParameter("user_id") != null) {
                            data.putExtra("user_id", uri.getQueryParameter("user_id"));
                        }
                        String state = uri.getQueryParameter("state");
                        if (!TextUtils.isEmpty(state)) {
                            data.putExtra("state", state);
                        }
                        setResult(RESULT_OK, data);
                    } else if (!TextUtils.isEmpty(oauthToken)) {
                        Intent data = new Intent();
                        data.putExtra("service", authService);
                        data.putExtra("oauth_token", oauthToken);
                        String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                        if (!TextUtils.isEmpty(oauthVerifier)) {
                            data.putExtra("oauth_verifier", oauthVerifier);
                        }
                        setResult(RESULT_OK, data);
                    } else {
                        setResult(RESULT_CANCELED, new Intent());
                    }

                    // Loading is stopped before finish so the WebView does not go on to fetch the
                    // redirect target.
                    webView.stopLoading();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        /**
         * Matches when the host equals the redirect host ignoring case and the path contains the
         * redirect path as a substring. Example: redirect host h with path /cb; a navigation to
         * host H with path /cb/done matches, while the same host with path /other does not. An
         * empty host or empty path never matches.
         */
        private boolean isRedirectUri(Uri redirectUri, Uri uri) {
            boolean result = false;
            String host = uri.getHost();
            String path = uri.getPath();
            if (!TextUtils.isEmpty(host)) {
                if (host.equalsIgnoreCase(redirectUri.getHost())) {
                    if (!TextUtils.isEmpty(path)) {
                        result = path.contains(redirectUri.getPath());
                    }
                }
            }
            return result;
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * The progress bar stays visible from here until onPageFinished hides it; the log keeps
         * only the address without its query and fragment.
         */
        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            Log.d(TAG, "------------> onPageStarted() url = " + withoutQuery(url));
        }

        /**
         * Every navigation is logged to Crashlytics and logcat with its query stripped. A matching
         * redirect with code or oauth_token goes to handleRedirect. One with error or denied
         * cancels and finishes. A redirect with none of these, and any other address, falls
         * through. In all cases the return value comes from the base WebViewClient.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String msg = "3 ) AuthWebActivity: " + withoutQuery(url);
            FirebaseCrashlytics.getInstance().log(msg);
            Log.d(TAG, "-----------> shouldOverrideUrlLoading() url = " + withoutQuery(url));
            Uri uri = Uri.parse(url);

            if (isRedirectUri(redirectUri, uri)) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("code")) || !TextUtils.isEmpty(
                        uri.getQueryParameter("oauth_token"))) {
                    handleRedirect(uri);
                } else if (!TextUtils.isEmpty(uri.getQueryParameter("error")) || !TextUtils.isEmpty(
                        uri.getQueryParameter("denied"))) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
