/*
 * The caller passes the sign-in page address, a service tag and the redirect prefix through start.
 * onCreate builds a bare WebView, loads that page and watches every navigation. Navigations that
 * do not begin with the redirect prefix load normally. The first one that does ends the screen:
 * RESULT_OK with the code, or RESULT_CANCELED when the code is missing or empty. The service tag
 * is passed back unchanged so the caller can tell which network answered.
 */
package ru.quavinia.android.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * The social network's sign-in for reading its photos: the page of the server's oauth-url is
 * opened, and when it goes on to the redirect address the screen returns its code (service,
 * oauth_code, state) to the caller.
 */
public class LoadFromSocial extends Activity {

    /**
     * onCreate reads the three extras back by these same keys, and the result arrives in the
     * fragment's onActivityResult under requestCode.
     */
    public static void start(Fragment fragment, String url, String service, String redirectUrl, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), LoadFromSocial.class)
                .putExtra("url", url)
                .putExtra("service", service)
                .putExtra("redirect_url", redirectUrl);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String redirectUrl = getIntent().getStringExtra("redirect_url");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With a null prefix no navigation is ever intercepted, so no result is set here.
                // The test is a plain prefix match: with prefix P, the address P?code=x&state=y is
                // caught, and any address not starting with P is loaded as usual.
                if (redirectUrl == null || !url.startsWith(redirectUrl)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                if (TextUtils.isEmpty(code)) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent()
                            .putExtra("service", getIntent().getStringExtra("service"))
                            .putExtra("oauth_code", code)
                            .putExtra("state", uri.getQueryParameter("state")));
                }
                finish();
                // Returning true keeps the WebView from loading the redirect page itself.
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
