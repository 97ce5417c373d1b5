/*
 * Hosts a purchase page in a WebView. The fragment is created with a path, and once its view
 * exists it configures the WebView, exposes a JavaScript bridge under the name myloveapp, and
 * loads a reauth URL on m.app.example whose query CookieUtil builds from that path. The
 * WebViewClient records each started URL in currentUrl, hides the progress view when a page
 * finishes, and hands links on app.example hosts to the app's link processor. It also closes the
 * activity when the main page fails to load. currentUrl and the WebView back stack together decide
 * whether goBackIfPossible steps back inside the page or leaves the back press to the caller, and
 * onDestroyView tears the WebView and bridge down.
 */
package ru.quavinia.android.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.dating.mylove.R;
import com.vk.sdk.VKUIHelper;

import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.contest.JsMyLoveApp;

import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

public class PurchaseFragment extends Fragment {

    private static final String TAG = "PurchaseFragment";

    /**
     * Bundle key under which newInstance stores the path and onCreate reads it back.
     */
    private static final String ARG_PATH = "path";

    private WebView webView;
    private JsMyLoveApp jsBridge;
    private OnBackPressedListener backPressedListener;

    private String path;
    /**
     * URL of the page most recently started. It is null until the first page starts and again
     * after onDestroyView, and isOnPayInfoPage returns false in both cases.
     */
    private String currentUrl = null;
    private Toolbar toolbar;
    private View progressView;

    /**
     * Keeps path in the arguments bundle, so it survives re-creation of the fragment; onCreate
     * reads it before any view exists.
     */
    public static PurchaseFragment newInstance(final String path) {
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView paused in onPause, keeping its state in step with the fragment.
        webView.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends the app's product token to the stock user agent, so every request from this
        // WebView carries it.
        userAgent += " " + UserAgentUtils.getProductToken();
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        jsBridge = new JsMyLoveApp(this);
        // Pages reach the bridge through the global JavaScript object myloveapp; onDestroyView
        // removes the same name.
        webView.addJavascriptInterface(jsBridge, "myloveapp");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Remembered so the legacy onReceivedError can tell a failure of the page itself
                // from a failure of one of its resources, and so isOnPayInfoPage can inspect the
                // current path.
                currentUrl = url;
                Log.d(TAG, "onPageStarted: " + currentUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished: " + url);
                // Hidden on every finished page; nothing in this class makes it visible again, so
                // it covers only the first load.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                // Returning true stops the WebView from loading the link itself once the app's
                // link processor has handled it.
                if (handleInternalUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                Uri urlParsed = Uri.parse(url);
                if (handleInternalUrl(urlParsed)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "onReceivedError: " + failingUrl);
                // This callback has no isForMainFrame, so a failure closes the screen only when
                // its URL equals the last started page; for example, a failed image on that page
                // leaves it open.
                if (failingUrl.equals(currentUrl)) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                        ToastHelper.show(getContext(), R.string.error_network_connection);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG, "onReceivedError: " + request.getUrl());
                // Only main-frame failures close the screen; a failed script or image request is
                // only logged.
                if (request.isForMainFrame()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                        ToastHelper.show(getContext(), R.string.error_network_connection);
                    }
                }
            }

            // Lets the app handle links to its own site instead of loading them here
            private boolean handleInternalUrl(Uri uri) {
                // Any host containing app.example matches, m.app.example included, and the
                // processor's result decides whether the WebView still loads the URL. A URI
                // without a host, such as a mailto: link, gives null and falls through to false.
                String host = uri.getHost();
                if (host != null && host.contains("app.example")) {
                    return Injection.provideLinkProcessor(getContext()).processUri(false, uri, null);
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A page calling window.close ends the hosting activity.
                getActivity().finish();
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", LangHelper.getCurrentLanguage());
        headers.put("X-Client-Device-Language", LangHelper.getCurrentLanguage());
        // Starts at the reauth endpoint, with path carried inside the cookie query, rather than
        // loading path itself.
        webView.loadUrl(buildReauthUrl(path));
    }

    private String buildReauthUrl(String initialPath) {
        return String.format("https://%s/system/reauth/?%s", "m.app.example", CookieUtil.buildCookieQuery(initialPath));
    }

    private boolean isOnPayInfoPage() {
        if (TextUtils.isEmpty(currentUrl)) {
            return false;
        }

        if (!webView.canGoBack()) {
            return false;
        }
        Uri uri = Uri.parse(currentUrl);
        String host = uri.getHost();
        if (host != null && host.contains("app.example")) {
            String path = uri.getPath();
            return "/pay/info/".equals(path);
        }
        return false;
    }

    public boolean goBackIfPossible() {
        // The null check covers calls after onDestroyView; false tells the caller to handle the
        // back press itself.
        if (webView != null && isOnPayInfoPage()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so toolbar is already set; the casts below require the host to
        // be an AppCompatActivity.
        TextView titleTextView = toolbar.findViewById(R.id.toolbar_title);
        titleTextView.setText(R.string.buy_coins);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        int toolbarPadding = getResources().getDimensionPixelSize(R.dimen.base_72dp);
        ViewCompat.setPaddingRelative(titleTextView, 0, 0, toolbarPadding, 0);

        AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
        compatActivity.setSupportActionBar(toolbar);
        compatActivity.getSupportActionBar().setHomeButtonEnabled(true);
        compatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden because the custom toolbar_title view shows the text set
        // above.
        compatActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnBackPressedListener; the home
        // button depends on this listener.
        backPressedListener = (OnBackPressedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Requires the arguments that newInstance sets; a fragment created without them fails
        // here.
        path = getArguments().getString(ARG_PATH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the layout cannot be inflated, the user sees a toast and the activity finishes.
        // Returning null means there is no view, so onViewCreated does not run for it.
        try {
            View rootView = inflater.inflate(R.layout.fragment_payment, container, false);
            toolbar = rootView.findViewById(R.id.toolbar);
            progressView = rootView.findViewById(R.id.progress);

            webView = rootView.findViewById(R.id.webview);
            return rootView;
        } catch (InflateException e) {
            ToastHelper.show(VKUIHelper.getApplicationContext(), R.string.error_connection_error);
            getActivity().finish();
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bridge and clients are detached before destroy, so no page callback reaches this
        // fragment afterwards; webView is set to null last, which goBackIfPossible checks for.
        webView.removeJavascriptInterface("myloveapp");
        webView.clearHistory();
        webView.clearCache(true);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
        backPressedListener = null;
        // jsBridge was built with this fragment in onViewCreated, and clearFragment is called on
        // it before the field is dropped.
        jsBridge.clearFragment();
        jsBridge = null;
        currentUrl = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home (up) arrow is routed to the host's back handling instead of navigating up.
            backPressedListener.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the fragment; onResume reverses this.
        webView.onPause();
    }

    /**
     * Implemented by the hosting context, which onAttach casts to this type.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
