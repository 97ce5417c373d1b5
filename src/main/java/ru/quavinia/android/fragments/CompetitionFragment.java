/*
 * Shows a competition web page in a WebView inside a pull-to-refresh layout, starting from a
 * reauth address built from the source URL and user login in the arguments. Links that
 * CompetitionActivity.isInternalUrl rejects open in an external app. Single-segment internal links
 * other than the competition's own path open native screens, and all other links load in place.
 * The competition path is stored in AppPreferences and read back in s, which keeps link routing
 * working when the arguments hold no single-segment path. Back presses walk the WebView history
 * before closing the activity in portrait.
 */
package ru.quavinia.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.R;
import ru.quavinia.android.activities.CashActivityWithHistory;
import ru.quavinia.android.activities.CompetitionActivity;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.views.ScrollableWebView;

public class CompetitionFragment extends ProgressFragment implements CompetitionActivity.OnBackPressedListener {
	private String title;
	/**
	 * Single path segment of sourceUrl, for example contest for /contest; links to this path load
	 * in the WebView instead of opening a native screen.
	 */
	private String sourcePath;
	private String sourceUrl;
	private String userLogin;

	ScrollableWebView webView;

	SwipeRefreshLayout refreshLayout;

	private String tag = getClass().getSimpleName();

	/**
	 * With no login the reauth query is built from sourceUrl alone; otherwise the login is
	 * prefixed as a path segment, so login user1 and sourceUrl /contest give /user1/contest. The
	 * encoded query goes after the reauth path on a fixed host.
	 */
	private String buildReauthUrl() {
		String encodedPath = TextUtils.isEmpty(userLogin) ? CookieUtil.buildReauthQuery(sourceUrl) : CookieUtil.buildReauthQuery(String.format("/%s%s", userLogin, sourceUrl));
		return String.format("https://%s/system/reauth/?%s", "dating.example", encodedPath);
	}

	private void updateActionBar() {
		if(i() instanceof NavigationDrawerActivity) {
			setupActionBarView(((NavigationDrawerActivity) i()));
		} else if(i() instanceof ActionBarActivity) {
			((ActionBarActivity) i()).g().c();
		}
	}

	/**
	 * These three keys must match the ones read back in onCreateView.
	 */
	public static CompetitionFragment newInstance(String title, String sourceUrl, String login){
		Bundle bundle = new Bundle();
		bundle.putString("competition_title", title);
		bundle.putString("source_url", sourceUrl);
		bundle.putString("user_login", login);
		CompetitionFragment f = new CompetitionFragment();
		f.g(bundle);
		return f;
	}

	/**
	 * Must run before the WebView lookup in onCreateView, which searches inside refreshLayout.
	 * Pulling shows the spinner and reloads the page, and onPageFinished stops the spinner again.
	 */
	private void initRefresh(View view) {
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

		refreshLayout.setColorSchemeResources(com.dating.mylove.R.color.blue,
				com.dating.mylove.R.color.secondary_action,
				com.dating.mylove.R.color.yellow,
				com.dating.mylove.R.color.red);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (i() instanceof ActionBarActivity) {
					ActionBarActivity actionBarActivity = (ActionBarActivity) i();
					if (!actionBarActivity.g().d())
						actionBarActivity.g().b();
				}
				refreshLayout.setRefreshing(true);
				webView.reload();
			}
		});
	}

	@Override
	int getProgressId() {
		return R.id.progress;
	}

	@Override
	int getContentId() {
		return R.id.content_panel;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.dating.mylove.R.layout.fragment_competition, container, false);
		// Without arguments the method only shows an error toast, and setup continues with null
		// title, URL and login.
		if (g() != null) {
			sourceUrl = g().getString("source_url");
			title = g().getString("competition_title");
			userLogin = g().getString("user_login");
			List<String> pathSegments = Uri.parse(sourceUrl).getPathSegments();
			// A URL with more or fewer segments leaves sourcePath unchanged, including any value
			// restored in s.
			if (pathSegments.size() == 1) {
				sourcePath = pathSegments.get(0);
				AppPreferences.getInstance().setCompetitionPath(sourcePath);
			}
		} else {
			ToastHelper.showErrorMessage(i(), "Ошибка при загрузке страницы, попробуйте позже");
		}
		updateActionBar();
		showProgress();

		initRefresh(view);

		webView = (ScrollableWebView) refreshLayout.findViewById(R.id.web_content_panel);

		WebSettings webViewSettings = webView.getSettings();
		// JavaScript is enabled, and overview mode with a wide viewport fits the page to the
		// screen width.
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setLoadWithOverviewMode(true);
		webViewSettings.setUseWideViewPort(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				refreshLayout.setRefreshing(false);
				// the query part of the reauth address may carry session data
				String loggedUrl = url == null ? null : Uri.parse(url).buildUpon().clearQuery().build().toString();
				logError("Finish loading url = " + loggedUrl);
				showContent();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL itself; false lets it load
				// in place.
				boolean urlHandled = false;
				Uri uri = Uri.parse(url);
				if (!CompetitionActivity.isInternalUrl(uri)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e("CompetitionFragment", "No activity to open url = " + url);
					}
					// An external link counts as handled even when no app can open it, so the
					// WebView never loads it.
					urlHandled = true;
				} else {
					List<String> pathSegments = uri.getPathSegments();
					// Example: with sourcePath contest, /cash opens CashActivityWithHistory,
					// /profile goes to NavigationUtils.navigate, and /contest or a two-segment
					// path such as /a/b loads in the WebView.
					if (pathSegments.size() == 1 && !pathSegments.get(0).equalsIgnoreCase(sourcePath)) {
						String path = pathSegments.get(0);
						if (path.equalsIgnoreCase("cash")) {
							Intent cashIntent = new Intent(i(), CashActivityWithHistory.class);
							startActivity(cashIntent);
						} else {
							NavigationUtils.navigate(i(), path, NavigationSource.empty);
						}
						view.reload();
						urlHandled = true;
					}
				}
				return urlHandled;
			}
		});

		webView.setOnScrollChangedCallback(new ScrollableWebView.OnScrollChangedCallback() {
			@Override
			public void onScrollChanged(int l, int t) {
				if (i() instanceof ActionBarActivity) {
					ActionBarActivity actionBarActivity = (ActionBarActivity) i();
					if (actionBarActivity.g().d())
					actionBarActivity.g().c();
				}
			}
		});

		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Accept-Language", LangHelper.getLanguage());
		extraHeaders.put("X-Client-Device-Language", LangHelper.getLanguage());
		webView.loadUrl(buildReauthUrl());

		return view;
	}

	/**
	 * Steps back through the WebView history first; only on the first page does it force portrait
	 * and finish the activity.
	 */
	@Override
	public void handleBackPress() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			i().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			i().finish();
		}
	}

	public void setupActionBarView(ActionBarActivity actionBarActivity) {
        ActionBar actionBar = actionBarActivity.g();
        actionBar.a(false);
        actionBar.c(false);
        View actionBarView = LayoutInflater.from(actionBarActivity).inflate(com.dating.mylove.R.layout.action_bar_simple, null);
        TextView title = (TextView) actionBarView.findViewById(R.id.action_bar_title);
        // Uses the title from the arguments, which is null when no arguments were passed.
        title.setText(this.title);
        actionBar.setCustomView(actionBarView);
        actionBar.d(true);
    }

	/**
	 * Writes at error level under the class's simple name with a fixed prefix; onPageFinished uses
	 * it for ordinary page-finished messages as well.
	 */
	void logError(String msg) {
		Log.e(tag, "Amora Purchase Error: " + msg);
	}

	@Override
	public void s() {
		super.s();
		// Replaces the field with the last path stored by any instance's onCreateView, so the
		// internal-link check compares against that stored value.
		sourcePath = AppPreferences.getInstance().getCompetitionPath();
	}

	@Override
	public void t() {
		super.t();
	}

	@Override
	public void u() {
		super.u();
		// Forces portrait after the base call, as handleBackPress does before finishing.
		i().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
