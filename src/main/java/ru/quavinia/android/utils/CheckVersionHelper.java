/*
 * Asks the server whether the installed build is current and acts on the reply. checkVersion reads
 * the app's versionCode, sends it with a fixed app id through RequestUtil and the util API, and
 * handles the answer asynchronously in a Retrofit callback. The reply's action picks one of four
 * outcomes: a confirm dialog, an alert dialog, an immediate redirect, or only a log line. Dialogs
 * and redirects go through openLinkOrExit, which opens a link and may end the process. Server
 * errors are logged and usually toasted, while transport failures are only logged.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dating.mylove.R;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.model.common.ResultVersion;
import ru.quavinia.android.utils.network.RequestUtil;

public final class CheckVersionHelper {

    public static void checkVersion(Context context) {
        // version starts empty, so the request is still sent when the package lookup fails; tag is
        // reused by the callback below.
        String version = "", tag = "VersionCheckOperation";
        try {
            // versionCode is sent as decimal text, e.g. 57 becomes "57".
            version = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Map<String, Object> params = new HashMap<>();

        params.put("app_uid", "com.dating.mylove");
        params.put("version", version);

        String queryString = RequestUtil.buildRequest("util", "version-check", params);

        // enqueue returns at once, and everything below runs in the callback when the reply or
        // failure arrives, possibly after the caller's screen is gone.
        Application.getUtilModelApi().getVersion(queryString).enqueue(new Callback<ResultVersion>() {
            @Override
            public void onResponse(Call<ResultVersion> call, Response<ResultVersion> response) {
                // A finishing Activity gets no dialog, redirect or toast; a non-Activity context
                // passes this check.
                if (context instanceof Activity && ((Activity) context).isFinishing()) return;
                // An HTTP error or an empty body ends handling silently, with no log line.
                if (response.body() == null || !response.isSuccessful()) {
                    return;
                }

                ResultVersion result = response.body();
                if (result.getError() == null) {
                    String message = result.getMessage();
                    String action = result.getAction();
                    String actionUrl = result.getActionUrl();
                    String url = result.getUrl();
                    Boolean cancelable = result.isCancelable();

                    // A null action matches no case; unknown actions fall through and nothing
                    // happens.
                    switch (action == null ? "" : action) {
                        case "confirm":
                            // Dialogs need an Activity, so with any other context this action does
                            // nothing.
                            if (!(context instanceof Activity)) break;
                            // OK always calls openLinkOrExit without exiting, and does nothing
                            // there when both links are empty; Cancel only dismisses.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                    .setTitle(R.string.dialog_alert_title)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.ok, (dialog, which) -> openLinkOrExit(context, actionUrl, url, false))
                                    .setNegativeButton(R.string.cancel, null);

                            if (cancelable != null) {
                                builder.setCancelable(cancelable);
                            }

                            builder.show();
                            break;

                        case "alert":
                        case "alert-exit":
                            if (!(context instanceof Activity)) break;
                            builder = new AlertDialog.Builder(context)
                                    .setTitle(R.string.dialog_alert_title)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                                        // Unlike confirm, OK acts only when url is non-empty, so
                                        // an alert-exit without url neither opens actionUrl nor
                                        // exits and just closes the dialog.
                                        if (!TextUtils.isEmpty(url)) {
                                            openLinkOrExit(context, actionUrl, url, action.equals("alert-exit"));
                                        }
                                    });

                            if (cancelable != null) {
                                builder.setCancelable(cancelable);
                            }

                            builder.show();
                            break;

                        case "redirect":
                        case "redirect-exit":
                            // Redirects need no Activity: the link opens in a new task straight
                            // from the callback, and the -exit variant then ends the process.
                            openLinkOrExit(context, actionUrl, url, action.equals("redirect-exit"));
                            break;

                        case "none":
                            Log.e(tag, message);
                            break;
                    }
                } else {
                    Log.e(tag, result.getError().getMessage() + " | " + "code = " + result.getError().getCode());
                    if (result.getError().getCode() != 16) {
                        // Error code 16 is not shown to the user.
                        ToastHelper.showToast(context, result.getError().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultVersion> call, Throwable t) {
                Log.e(tag, "Retrofit error: " + t.getLocalizedMessage());
                // not add user message
            }
        });
    }

    /**
     * Tries actionUrl first and falls back to url only when actionUrl is empty or starting it
     * threw, e.g. because no app handles its scheme. NEW_TASK lets a non-Activity context start
     * the view, and CLEAR_TASK, which requires it, clears that task before the view starts.
     */
    private static void openLinkOrExit(Context context, String actionUrl, String url, boolean exit) {
        if (context != null) {
            boolean opened = false;
            if (!TextUtils.isEmpty(actionUrl)) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                    opened = true;
                } catch (Exception ex) {}
            }
            if (!opened && !TextUtils.isEmpty(url)) {
                // The fallback is not wrapped, so a bad url throws here.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
            }
        }
        // Runs even when context is null or no link opened, and System.exit(0) ends the whole
        // process right after startActivity returns.
        if (exit) {
            System.exit(0);
        }
    }
}
