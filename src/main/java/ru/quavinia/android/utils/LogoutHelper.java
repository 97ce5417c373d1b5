/*
 * Runs logout from a fragment. Without a connection it shows a notice. Otherwise it asks for
 * confirmation, shows a blocking progress dialog, and sends a logout request on a background
 * thread, then ends the session locally. A static field holds the progress dialog so the request
 * listener can dismiss it. The local logout runs whether the request finishes or hits a generic
 * error.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.utils.network.ConnectionUtil;

public class LogoutHelper {

	/**
	 * Set when the confirm button is tapped and reset to null once dismissed, so a second
	 * dismissal is skipped.
	 */
	static ProgressDialog progressDialog;

	public static void showLogoutConfirmation(final Fragment fragment, final String tag, final Param param) {
		final QuestionDialog dialog;
		final String dialogTag;
		String connection = ConnectionUtil.getConnectionType(fragment.getActivity());
		// Any connection type other than "No" (in any case) takes the confirmation path.
		if (!connection.equalsIgnoreCase("No")) {
			dialog = QuestionDialog.createDialog();
			dialog.setMessageId(R.string.confirm_exit);
			dialog.setPositiveButton(R.string.page_logout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fragment.getActivity() != null) {
						// Cannot be cancelled by touch or Back, so the user waits until a request
						// callback dismisses it.
						progressDialog = new ProgressDialog(fragment.getActivity());
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						progressDialog.setMessage(fragment.getString(R.string.page_logout));
						progressDialog.show();
					}
					new Thread() {
						@Override
						public void run() {
							// fragment.getActivity() is read on this background thread when the
							// request is issued.
							MyLoveRequestManager.getInstance(fragment.getActivity()).execute(new Request(16), new DefaultRequestListener(fragment.getActivity()) {
								@Override
								public void onRequestFinished(Request request, Bundle resultData) {
									// Both outcomes dismiss the dialog first, then log out locally
									// through performLogout.
									super.onRequestFinished(request, resultData);
									Log.d(tag, "------------> logout finished");
									if (progressDialog != null) {
										progressDialog.dismiss();
										progressDialog = null;
									}
									performLogout(fragment, tag, param);
								}

								@Override
								public void handleGenericError() {
									super.handleGenericError();
									Log.d(tag, "------------> logout error");
									if (progressDialog != null) {
										progressDialog.dismiss();
										progressDialog = null;
									}
									performLogout(fragment, tag, param);
								}
							});
						}
					}.start();
				}
			});
			dialog.setNegativeButton(R.string.cancel, null);
			// The confirmation uses this fixed tag, while the offline notice is shown under the
			// caller's tag.
			dialogTag = "logout_dialog_tag";
		} else {
			String text = fragment.getResources().getString(R.string.error_network_connection_menu);
			dialog = ConfirmDialog.newInstance();
			dialog.setMessageText(text);
			dialog.setPositiveButton(R.string.ok, null);
			dialogTag = tag;
		}
		dialog.show(fragment.getParentFragmentManager(), dialogTag);
	}

	/**
	 * If the fragment has no activity, for example after being detached during the request, it
	 * only writes a Crashlytics log. Otherwise it records a logout event with param and delegates
	 * to AuthHelper.
	 */
	static void performLogout(Fragment fragment, String tag, Param param) {
		Log.d(tag, "---------------> makeLogout()");

		Activity activity = fragment.getActivity();
		if (activity == null) {
			FirebaseCrashlytics.getInstance().log("6 ) " + tag + ": MyLove Purchase Error: Empty activity");
			return;
		}
		AnalyticsUtils.trackEvent("logout", param);
		AuthHelper.logout(activity);
	}

}
