/*
 * Navigation callbacks that the splash presenter chooses between by login state.
 */
package ru.quavinia.android.activities.splash;

import ru.quavinia.android.activities.base.MvpView;

public interface SplashMvpView extends MvpView {
	void registerNetworkReceiver();
	void unregisterNetworkReceiver();
}
