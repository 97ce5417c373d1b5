package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.splash.SplashActivity;
import ru.quavinia.android.vo.BaseAuth;

/**
 * Session handling of the request listeners.
 */
public final class AuthHelper {

    private AuthHelper() {
    }

    /**
     * The server ended the session (error 9): forgets the stored session (cookie, auth token), shows the server's
     * message and starts the app over from its launcher.
     */
    public static void forceLogout(Context context, String message) {
        AppPreferences.getInstance().setCookie(null);
        AppPreferences.getInstance().setAuthToken(null);
        AppPreferences.getInstance().setAuthorized(false);
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.showToast(context, message);
        }
        context.startActivity(new Intent(context, SplashActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * The user logged out: the session is forgotten and the app starts over from its launcher.
     */
    public static void logout(Activity activity) {
        forceLogout(activity, null);
    }

    /**
     * Keeps what a login or registration answer gives: the session cookie (sent back as mlsid),
     * the muid, the user's id and login. Every request of the app carries the session from then on;
     * the session is also the auth token of an authorized user (feedback form, the shell's reauth).
     */
    public static void saveAuth(BaseAuth auth) {
        saveAuth(auth.getUid(), auth.getCookie(), auth.getLogin(), auth.getMuid());
    }

    private static void saveAuth(String uid, String cookie, String login, String muid) {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setCookie(cookie);
        preferences.setMuid(muid);
        preferences.setUserId(TextUtils.isEmpty(uid) ? 0 : Long.parseLong(uid));
        preferences.setLogin(login);
        preferences.setAuthToken(cookie);
        preferences.setAuthorized(true);
    }

    /**
     * The login screen's end: the session of the answer is kept and the main screen opens in place
     * of the login screen.
     */
    public static void onLoggedIn(Activity activity, BaseAuth auth) {
        saveAuth(auth);
        if (activity != null) {
            NavigationActivity.startWithTab(activity, NavigationActivity.TAB_HOME);
        }
    }

    /**
     * A DataDroid login answer (social login, auth key): its uid, cookie, login and muid are kept,
     * and the main screen opens, as after onLoggedIn.
     */
    public static void handleAuthResult(Activity activity, Bundle data) {
        saveAuth(data.getString("uid"), data.getString("cookie"), data.getString("login"), data.getString("muid"));
        if (activity != null) {
            NavigationActivity.startWithTab(activity, NavigationActivity.TAB_HOME);
        }
    }
}
