/*
 * Shows one agreement page in a WebView added to the base activity's content container; the
 * intent's type extra picks both the title and the page.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BaseActivity;

/**
 * The user agreement (type 1) or the privacy policy (type 2), from the site's agreement pages.
 */
public class TermOfUseActivity extends BaseActivity {

    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, TermOfUseActivity.class).putExtra("type", type));
    }

    @Override
    protected String getTitleText() {
        return getString(getIntent().getIntExtra("type", 1) == 2
                ? R.string.settings_agreements_policy : R.string.title_activity_term_of_use);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        ((android.view.ViewGroup) findViewById(R.id.content)).addView(webView);
        // Any type other than 2, including a missing extra (default 1), shows the user agreement
        // page "main"; type 2 loads the URL ending in /agreement/privacy/?action=simple.
        String page = getIntent().getIntExtra("type", 1) == 2 ? "privacy" : "main";
        webView.loadUrl(String.format("https://%s/agreement/%s/?action=simple", getString(R.string.app_mobile_domain), page));
    }
}
