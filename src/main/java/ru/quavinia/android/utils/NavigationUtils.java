/*
 * Static helpers that open chat, profile and browser screens. Every chat and profile entry point
 * first builds a "user/info" request for the given login with "my" set to false. It fetches that
 * request through the user model API on an IO thread and handles the answer on the main thread, so
 * the target screen starts only after the server replies. Each method handles a missing profile in
 * its own way: a toast, a fallback screen, or a chat built from local data. Stream errors are
 * recorded to Crashlytics, and the profile paths also show an unavailable-service toast.
 * openInChrome makes no request and runs synchronously.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;

import com.dating.mylove.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.Application;
import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.utils.network.RequestUtil;

public final class NavigationUtils {
	static {
		NavigationUtils.class.toString();
	}

	/**
	 * Private constructor keeps the class static-only.
	 */
	private NavigationUtils() {

	}

	/**
	 * A null context returns before any request is made. The activity is captured by the callback
	 * and used only after the server replies. The chat starts for a result, so the calling
	 * activity receives its outcome in onActivityResult under requestCode.
	 */
	private static void startChatForLogin(Activity context, String login, int requestCode) {
		if (context != null) {
			Map<String, Object> params = new HashMap<>();
			params.put("login", login);
			params.put("my", false);

			final String request = RequestUtil.buildRequest("user/info", null, params);

			Application.getUserModelApi().getUser(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> {
				// The chat opens only when hasProfile() is true; otherwise a toast shows when the
				// result carries an error object, and nothing happens when it carries none.
				if (result.hasProfile()) {
					Uinfo userInfo = result.getUinfo();
					// The flag is cleared before the Uinfo travels as the "user_info" extra, so
					// this chat always opens unflagged, whatever the server sent.
					userInfo.setFlagged(false);
					context.startActivityForResult(ChatActivity.createClearTopIntent(context).putExtra("user_info", userInfo), requestCode);
				} else if (result.getError() != null) {
					ToastHelper.showMessage(context, result.getError().getMessage());
				}
			}, throwable -> {
						FirebaseCrashlytics.getInstance().recordException(throwable);
						Log.e("MessageChatFragment", "disposable onError = " + throwable.getLocalizedMessage());
					});
		}
	}

	/**
	 * Opens the chat for a contact; unlike the login variant, the screen opens in both branches,
	 * built from the contact itself when hasProfile() is false.
	 */
	public static void openChatForContact(final Activity context, final ChatContact contact) {
		// Only context is null-checked; contact must be non-null because its login is read before
		// the request is built.
		if (context != null) {
			Map<String, Object> params = new HashMap<>();
			params.put("login", contact.getLogin());
			params.put("my", false);

			final String request = RequestUtil.buildRequest("user/info", null, params);

			Application.getUserModelApi().getUser(request)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(userObject -> {
						Uinfo userFromContact;
						if (userObject.hasProfile()) {
							userFromContact = userObject.getUinfo();
							// A server profile still takes its flag from the local contact's
							// isDeletedAllowMail(), so that local state wins over the response.
							userFromContact.setFlagged(contact.isDeletedAllowMail());
						} else {
							// Without a server profile the Uinfo is built from the contact, so the
							// chat still opens with whatever data the contact holds.
							userFromContact = new Uinfo(contact);
						}

						Bundle bundle = new Bundle();
						bundle.putParcelable("user_info", userFromContact);

						// Started with plain startActivity, so no result returns to the caller,
						// unlike openChatForLogin.
						context.startActivity(ChatActivity.createClearTopIntent(context).putExtras(bundle));
					}, throwable -> {
						FirebaseCrashlytics.getInstance().recordException(throwable);
						Log.e("NavigationUtils", "openChatForContact onError = " + throwable.getLocalizedMessage());
					});
		}
	}

	/**
	 * Any Activity works here despite the parameter name; it receives the chat result under
	 * requestCode.
	 */
	public static void openChatForLogin(Activity fragment, String login, int requestCode) {
		startChatForLogin(fragment, login, requestCode);
	}

	/**
	 * The from string is passed through as the source; null is accepted, as the two-argument
	 * overload shows.
	 */
	public static void openProfile(Context context, String login, String from) {
		showAlienProfile(context, login, from, null);
	}

	/** A profile opened with no source to report (the oldest map screen's markers). */
	public static void openProfile(Context context, String login) {
		showAlienProfile(context, login, null, null);
	}

	/**
	 * from must be non-null, because its path is read before the request is sent.
	 */
	public static void openProfileFromSource(Context context, String login, NavigationSource from) {
		showAlienProfile(context, login, from.getPath(), null);
	}

	/**
	 * The bundle reaches ProfileAlienActivity.start unchanged, together with the path of from.
	 */
	public static void openProfileFromSourceWithBundle(Context context, String login, NavigationSource from, Bundle bundle) {
		showAlienProfile(context, login, from.getPath(), bundle);
	}

	/**
	 * Shared body of every openProfile variant. The profile screen starts only when the response
	 * has a profile. An error object shows its message as a toast, and a response with neither
	 * does nothing. A stream error shows the error_unavaliable string and is recorded.
	 */
	private static void showAlienProfile(Context context, String login, String from, @Nullable Bundle bundle) {
		if (context != null) {
			Map<String, Object> params = new HashMap<>();
			params.put("login", login);
			params.put("my", false);

			final String request = RequestUtil.buildRequest("user/info", null, params);

			Application.getUserModelApi().getUser(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> {
				if (result.hasProfile())
					ProfileAlienActivity.start(context, login, from, bundle);
				else if (result.getError() != null) {
					ToastHelper.showMessage(context, result.getError().getMessage());
				}
			}, throwable -> {
						ToastHelper.showMessageRes(context, R.string.error_unavaliable);
						throwable.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(throwable);
					});
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the viewer. The first attempt
	 * targets the package set on the intent. If the second attempt, open to any app, also fails,
	 * the exception is recorded and swallowed, so the caller never sees it.
	 */
	public static void openInChrome(Context context, Uri url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, url);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage("com.android.chrome");	//open in Google Chrome

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// Chrome browser presumably not installed so allow user to choose instead
			intent.setPackage(null);

			try {
				context.startActivity(intent);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	/**
	 * With a profile, this builds a back stack: the navigation screen on tab index 1 with its
	 * declared parents, then the profile on top. Back from the profile therefore returns to that
	 * tab. referer is passed on to the profile intent.
	 */
	public static void openProfileWithBackStack(final Context context, final String login, final Uri profileUri, String referer) {
		if (context != null) {

			Map<String, Object> params = new HashMap<>();
			params.put("login", login);
			params.put("my", false);

			final String request = RequestUtil.buildRequest("user/info", null, params);

			Application.getUserModelApi().getUser(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> {
				if (result.hasProfile()) {
					TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
					taskStackBuilder.addNextIntentWithParentStack(NavigationActivity.createTabIntent(context, 1));
					taskStackBuilder.addNextIntent(ProfileAlienActivity.createIntent(context, login, referer));
					taskStackBuilder.startActivities();
				} else if (result.getError() != null) {
					// A missing profile is recorded as a non-fatal exception naming the login.
					// With a profileUri the navigation screen opens that web URI instead;
					// otherwise the server's message is shown as a toast.
					FirebaseCrashlytics.getInstance().recordException(new Throwable("Failed to open profile: " + login));
					if (profileUri != null) {
						NavigationActivity.startWithWebUri(context, profileUri);
					} else {
						ToastHelper.showMessage(context, result.getError().getMessage());
					}
				}
			}, throwable -> {
						ToastHelper.showMessageRes(context, R.string.error_unavaliable);
						throwable.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(throwable);
					});
		}
	}
}
