/*
 * Reporting helpers. Purchase, login and sign-up events go to Firebase Analytics. Purchase
 * listener errors go to Crashlytics and to a request-manager Request built with code 900. Log
 * lines go to the server's util/log-error endpoint through Retrofit. logToServer filters by a
 * remote-config threshold before calling sendLogToServer, while logError sends without that
 * filter. Server sends are asynchronous, and their outcome is written only to Logcat.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.analytic.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.PayCash;

public final class ServerLogger {
	/**
	 * success is 1 only for the PURCHASED state and 0 otherwise. The purchase must list at least
	 * one product, since only the first id is read.
	 */
	public static void logPurchase(Purchase purchase, PayCash.Variant product) {
		int purchaseState = (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) ? 1 : 0;

		Bundle purchaseEvent = new Bundle();
		purchaseEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getThingName());
		purchaseEvent.putLong(FirebaseAnalytics.Param.VALUE, product.getPrice());
		purchaseEvent.putString(FirebaseAnalytics.Param.CURRENCY, "RUB");
		purchaseEvent.putString(FirebaseAnalytics.Param.ITEM_ID, purchase.getProducts().get(0));
		purchaseEvent.putLong("success", purchaseState);

		Application.getAnalytics().logEvent("purchase", purchaseEvent);
	}

	/**
	 * Sends a log line to the server when its priority reaches the level set in remote config.
	 */
	public static void logToServer(int priority, String tag, String message) {
		try {
			// Android priorities run from VERBOSE 2 up to ASSERT 7. A level of 0 turns sending
			// off; otherwise a line is sent when its priority is at or above the level. For
			// example, level 5 sends WARN, ERROR and ASSERT but drops INFO. Any exception,
			// including one from remote config, is swallowed.
			long logReportingLevel = FirebaseRemoteConfig.getInstance().getLong("log_server_detail");
			if (logReportingLevel == 0 || logReportingLevel > priority) {
				return;
			}

			StringBuilder logLevel = new StringBuilder();
			switch (priority) {
				case Log.ASSERT:
					logLevel.append("A");
					break;

				case Log.DEBUG:
					logLevel.append("D");
					break;

				case Log.ERROR:
					logLevel.append("E");
					break;

				case Log.INFO:
					logLevel.append("I");
					break;

				case Log.VERBOSE:
					logLevel.append("V");
					break;

				case Log.WARN:
					logLevel.append("W");
					break;
			}

			// Produces lines such as "E/Tag: message"; a priority outside the six cases gets no
			// letter and reads "/Tag: message".
			logLevel.append("/").append(tag).append(": ").append(message);
			sendLogToServer(priority, logLevel.toString());
		}catch(Exception ignore){}
	}

	public static void logLogin(String method) {
		AnalyticsUtils.logEvent("login_"+method);
	}


	public static void reportPurchaseError(Context context, String message) {
		FirebaseCrashlytics.getInstance().log(message);

		final Request request = new Request(900);
		request.put("message", "purchase_listener_error");
		request.put("purchase_error_string", message);
		MyLoveRequestManager.getInstance(context).execute(request, null);
	}

	public static void logSignUp(String method) {
		AnalyticsUtils.logEvent("sign_up_" + method);
		// Logs two events: one named with the method suffix and a generic sign_up carrying the
		// method as a parameter.
		AnalyticsUtils.logEvent("sign_up", Param.create( "method", method));
	}

	/**
	 * Only the message carries content; context, backtrace and params are sent empty. Success is
	 * logged at the caller's priority only when the body has no error and an empty result list. A
	 * null body or non-2xx response logs nothing.
	 */
	private static void sendLogToServer(int priority, String message) {
		Map<String, Object> params = new HashMap<>();
		params.put("message", message);
		params.put("context", "");
		params.put("backtrace", new JSONArray());
		params.put("params", new JSONObject());

		final String request = RequestUtil.buildRequest("util", "log-error", params);

		Application.getUtilModelApi().getUtilStatus(request).enqueue(new Callback<ResultEmpty>() {
			@Override
			public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
				if (response.body() != null && response.isSuccessful()) {
					if (response.body().getError() == null) {
						if (response.body().getResult() != null && response.body().getResult().size() == 0) {
							Log.println(priority, "ServerLogger", "Report error successfully: " + message);
						}
					} else {
						Log.e("ServerLogger", "Obtain error: " + response.body().getError().getMessage());
					}
				}
			}

			@Override
			public void onFailure(Call<ResultEmpty> call, Throwable t) {
				Log.e("ServerLogger", "Retrofit error: " + t.getLocalizedMessage());
			}
		});
	}


	/**
	 * Sends at error level without the remote-config threshold and without a level prefix.
	 */
	@Deprecated
	public static void logError(String error) {
		sendLogToServer(Log.ERROR, error);
	}
}
