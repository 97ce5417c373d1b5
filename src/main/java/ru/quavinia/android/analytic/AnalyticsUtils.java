/*
 * Sends app events to Firebase Analytics and AppMetrica, and for logAppEvent also to the Tenjin
 * SDK that AppWebActivity holds. Firebase gets events only after initFirebaseAnalytics has stored
 * an instance, and until then events still reach AppMetrica. logBillingProblem reports a problem
 * only while billingErrorLogged is false.
 */
package ru.quavinia.android.analytic;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.repository.PayInfoController;
import ru.quavinia.android.ui.AppWebActivity;

public abstract class AnalyticsUtils {

    /**
     * toString on a Class gives "class " plus the full name, so every log line carries that
     * prefix.
     */
    private static final String tag = AnalyticsUtils.class.toString();
    private static FirebaseAnalytics firebaseAnalytics;

    public static void initFirebaseAnalytics(Context context) {
        // Keeps the first instance, so later calls with another context change nothing.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static void logAppEvent(String eventName, Bundle params) {
        Log.d(tag, "---------> logAppEvent: " + eventName);
        if (null != firebaseAnalytics) {
            firebaseAnalytics.logEvent(eventName, params);
        }

        // The bundle must not be null, because logEventToAppMetrica calls keySet on it even when
        // Firebase is skipped.
        logEventToAppMetrica(eventName, params);

        if (AppWebActivity.getTenjinSdk() != null) {
            AppWebActivity.getTenjinSdk().eventWithName(eventName);
        } else {
            Log.e(tag, "---------> getTenjinSDK is null !");
        }
    }

    public static void logEvent(String eventName, Param... params) {
        if (null != firebaseAnalytics) {
            Bundle bundle = new Bundle();
            for (Param param : params) {
                // When two params share a key, the later value overwrites the earlier one, both in
                // the bundle and in the AppMetrica map.
                bundle.putSerializable(param.key, param.value);
            }
            firebaseAnalytics.logEvent(eventName, bundle);
        }

        logParamsToAppMetrica(eventName, params);
    }

    public static void logEventToAppMetrica(String eventName, Bundle bundle) {
        Map<String, Object> yandexArgs = new HashMap<>();
        Log.d(tag, "----------> logEventToAppMetrica (bundle): " + eventName);
        for (String key : bundle.keySet()) {
            Log.d(tag, "--------> yandexArgs.put key = " + key + " | value = " + bundle.get(key));
            yandexArgs.put(key, bundle.get(key));
        }
        YandexMetricaHelper.reportEvent(eventName, yandexArgs);
    }

    public static void logParamsToAppMetrica(String eventName, Param... params) {
        Map<String, Object> yandexArgs = new HashMap<>();
        Log.d(tag, "----------> logEventToAppMetrica: " + eventName);
        for (Param param : params) {
            yandexArgs.put(param.key, param.value);
        }
        YandexMetricaHelper.reportEvent(eventName, yandexArgs);
    }

    public static boolean billingErrorLogged = false;

    public static void logBillingProblem(Context context, String msg) {
        // Reports only while the flag is false; once it is set, a second billing failure in the
        // same process is dropped.
        if (!billingErrorLogged) {
            logEvent("billing_problem", Param.create("description", msg));

            Log.e(tag, "-----------> onBillingSetupFinished(): billing problem! msg = " + msg);

            billingErrorLogged = true;
        }
    }

    public static void reportPurchaseInfo(PayInfoController.PurchaseInfo purchaseInfo) {
        if (null == purchaseInfo) {
            return;
        }

        ExtraSkuDetails extra = null;
        Gson gson = new Gson();
        try {
            extra = gson.fromJson(purchaseInfo.getPurchaseToken(), ExtraSkuDetails.class);
            purchaseInfo.getOriginalJson();
            // always ends in the catch block below and gets reported
            throw null;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return;
        }
    }

    private abstract class ExtraSkuDetails {
    }
}
