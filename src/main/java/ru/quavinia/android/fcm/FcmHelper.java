/*
 * Registers the device's Firebase push token with the server, then uploads the user's notification
 * settings. registerToken fetches the token asynchronously and sends it in request type 450. Only
 * a custom-error reply to that request calls setPushSettings, which sends the token and ten push
 * flags read from AppPreferences in request type 451. If that reply's errors contain
 * notify_push_wrong and checkWrongPush is set, the Firebase instance id is deleted so a fresh
 * token is issued.
 */
package ru.quavinia.android.fcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;

public class FcmHelper {

	/**
	 * Only delegates, so the caller gets no result; every outcome arrives later through the Task
	 * and request listeners.
	 */
	public static void registerToken(Context context, boolean checkWrongPush) {
		registerCurrentToken(context, checkWrongPush);
	}

	private static void registerCurrentToken(Context context, boolean checkWrongPush) {
		// getInstanceId completes asynchronously. The success listener receives the token; a
		// failure is only logged, and nothing is sent to the server.
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
			String token = instanceIdResult.getToken();
			Log.d("FcmHelper", "registerCurrentToken: " + token);
			try {
				Request request = new Request(450);
				request.put("push_token", token);
				// Only onRequestCustomError continues the chain. Connection errors, data errors
				// and a normal finish end it silently; the context and checkWrongPush flag are
				// captured and passed on unchanged.
				MyLoveRequestManager.getInstance(context).execute(request, new RequestManager.RequestListener() {
					@Override
					public void onRequestCustomError(final Request request, final Bundle data) {
						Log.d("FcmHelper", "onRequestCustomError: ");
						FirebaseCrashlytics.getInstance().log("3 ) FcmHelper: onRequestCustomError: " );
						setPushSettings(context, token, checkWrongPush);
					}

					@Override
					public void onRequestConnectionError(final Request request, final int responseCode) { }

					@Override
					public void onRequestFinished(final Request request, final Bundle data) { }

					@Override
					public void onRequestDataError(final Request request) { }
				});
			} catch (Exception e) {
				// Catches only exceptions thrown while building or submitting the request, not
				// failures that are reported later to the listener.
				LogUtils.logException(e);
			}
		}).addOnFailureListener(e -> LogUtils.logException(e));
	}

	/**
	 * Reads the preferences when it is called, so each registration sends the settings as they are
	 * at that moment.
	 */
	private static void setPushSettings(Context context, String token, boolean checkWrongPush) {
		Log.d("FcmHelper", "-----------> setPushSettings #1 | checkWrongPush = " + checkWrongPush);
		AppPreferences appPreferences = AppPreferences.getInstance();
		Request request = new Request(451);
		request.put("push_token", token);
		request.put("push_action", appPreferences.getPushAction());
		request.put("push_message", appPreferences.getPushMessage());
		request.put("push_sympathy", appPreferences.getPushSympathy());
		request.put("push_comment_photo", appPreferences.getPushCommentPhoto());
		request.put("push_surprise", appPreferences.getPushSurprise());
		request.put("push_peoples", appPreferences.getPushPeoples());
		request.put("push_visitors", appPreferences.getPushVisitors());
		request.put("push_birthday", appPreferences.getPushBirthday());
		request.put("push_site_bonus", appPreferences.getPushSiteBonus());
		request.put("push_site_gift", appPreferences.getPushSiteGift());
		try {
			MyLoveRequestManager.getInstance(context).execute(request, new RequestManager.RequestListener() {
				@Override
				public void onRequestCustomError(Request request, Bundle data) {
					try {
						// The errors text is parsed as a JSON object. get throws JSONException
						// when notify_push_wrong is absent, so the log line and the token reset
						// below run only when that key is present. Malformed errors text also ends
						// in the catch.
						String errors = data.getString("errors");
						JSONObject errorsObject = new JSONObject(errors);
						errorsObject.get("notify_push_wrong");
						Log.d("FcmHelper", "---------> notify_push_wrong");
						if (checkWrongPush) {
							// сервер отверг токен: удаляем instance id и запрашиваем новый токен
							new Thread(() -> {
								try {
									Log.d("FcmHelper", "-------> drop dead token: " + token);
									// deleteInstanceId blocks on network I/O, so it runs on this
									// separate thread. The following getInstanceId asks Firebase
									// for a new id and token, and its result is ignored.
									FirebaseInstanceId.getInstance().deleteInstanceId();
									FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> {});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}).start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestConnectionError(Request request, int responseCode) { }

				@Override
				public void onRequestFinished(Request request, Bundle data) { }

				@Override
				public void onRequestDataError(Request request) { }
			});
		} catch (Exception e) {
			// Submission failures of the settings request go to Crashlytics, while the token
			// request sends its failures to LogUtils.
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

}
