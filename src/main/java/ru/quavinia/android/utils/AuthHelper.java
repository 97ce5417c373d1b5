package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ru.quavinia.android.ui.splash.SplashActivity;

/**
 * Session handling of the request listeners.
 */
public final class AuthHelper {

    private AuthHelper() {
    }

    /**
     * The server ended the session (error 9): forgets the stored session cookie, shows the server's
     * message and starts the app over from its launcher.
     */
    public static void forceLogout(Context context, String message) {
        AppPreferences.getInstance().setCookie(null);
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
}
