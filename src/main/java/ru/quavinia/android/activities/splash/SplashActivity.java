/*
 * Shows the splash layout and keeps any data Uri from the launching intent. After a 500 ms delay,
 * SplashPresenter picks the next screen through the two SplashMvpView callbacks. A logged-in user
 * goes to ProfileActivity; otherwise IndexActivity opens with the saved Uri. Either way the splash
 * finishes, so Back does not return to it.
 */
package ru.quavinia.android.activities.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.dating.mylove.R;

import ru.quavinia.android.Application;
import ru.quavinia.android.activities.ProfileActivity;
import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.activities.login.IndexActivity;
import ru.quavinia.android.data.DataManager;

public class SplashActivity extends BaseActivity implements SplashMvpView {

	/**
	 * Data Uri of the launching intent, kept until unregisterNetworkReceiver forwards it; stays
	 * null when the intent has none.
	 */
	Uri dataUri;
	SplashPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		g().c();
		if (getIntent() != null) {
			dataUri = getIntent().getData();
		}

		DataManager dataManager = Application.getDataManager();
		presenter = new SplashPresenter(dataManager);
		presenter.setView(this);
		// The view is attached before this post, so routeFromSplash can reach it through
		// getView().
		new Handler().postDelayed(() -> presenter.routeFromSplash(), 500);
	}

	@Override
	public String getScreenTitle() {
		return null;
	}

	@Override
	public void registerNetworkReceiver() {
		startActivity(ProfileActivity.createIntent(this));
		finish();
	}

	@Override
	public void unregisterNetworkReceiver() {
		Intent intent = IndexActivity.createIntent((Context) this);
		if (dataUri != null) {
			intent.setData(dataUri);
		}
		startActivity(intent);
		finish();
	}
}
