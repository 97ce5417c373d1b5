/*
 * Decides how the splash exits: it asks the DataManager whether the user is logged in and calls
 * the matching view callback, and does nothing when no DataManager is set.
 */
package ru.quavinia.android.activities.splash;

import ru.quavinia.android.activities.base.BasePresenter;
import ru.quavinia.android.data.DataManager;

public class SplashPresenter<V extends SplashMvpView> extends BasePresenter<V> {

	public SplashPresenter(DataManager dataManager) {
		super(dataManager);
	}

	public void routeFromSplash() {
		if (getDataManager() != null) {
			if (getDataManager().isLoggedIn()) {
				getView().registerNetworkReceiver();
			} else {
				getView().unregisterNetworkReceiver();
			}
		}
	}
}
