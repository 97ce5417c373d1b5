/*
 * Handles the outcomes of DataDroid requests: each callback logs a line to Crashlytics and then
 * reacts to the kind of result. Custom errors are parsed from the bundle's "errors" JSON. A
 * non-empty map goes to the handleErrors hook; otherwise the numeric error_code picks a reaction
 * such as forced logout, a toast, a version check or the handleGenericError hook. Connection
 * errors also start a background probe of the service host, one at a time. Data errors show a
 * dialog whose retry button re-runs the same request with this listener. The showErrors flag given
 * at construction turns off the dialog, the toast and the probe.
 */
package ru.quavinia.android.operations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.activities.ServiceUnavailableActivity;
import ru.quavinia.android.analytic.AnalyticsUtils;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.CheckVersionHelper;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.ToastHelper;

public class DefaultRequestListener implements RequestManager.RequestListener {

    @Override
    public void onRequestCustomError(Request request, Bundle bundle) throws NullPointerException {
        Log.d("DefaultRequestListener", "----------> onRequestCustomError():");
        FirebaseCrashlytics.getInstance().log("6 ) " + request.getClass().getSimpleName() + ": Request error = Custom error message" + request.toString());
        // parseErrors gives null for an empty string, for bad JSON, or for a map holding "data".
        // All three fall through to the error_code branch.
        Map<String, Object> errors = parseErrors(bundle.getString("errors"));
        Log.d("DefaultRequestListener", "----------> onRequestCustomError: errors = " + errors);
        if (errors != null) {
            Log.d("DefaultRequestListener", "---------> errors is null !");
        }
        // Example: errors of {"email":"taken"} parse to a one-entry map and go to handleErrors,
        // while {"data":1} yields null and the code below decides.
        if (errors != null && errors.size() > 0) {
            handleErrors(errors);
        } else {
            // getInt returns 0 when error_code is absent, which lands in the final else and calls
            // handleGenericError.
            int code = bundle.getInt("error_code");
            String message = bundle.getString("error_message");
            if (code == 3) {
                FirebaseCrashlytics.getInstance().log("6 ) " + request.getClass().getSimpleName() + "Request error = SIGNATURE ERROR" + request.toString());
            } else if (code == 9) {
                // Logout and the version check need a Context, so they are skipped when the
                // listener was built with null.
                if (context != null) {
                    AnalyticsUtils.logEvent("forced_logout");
                    AuthHelper.forceLogout(context, message);
                }
            } else if (code == 15) {
                // Shows error_message as a toast only if the bundle carries it and showErrors is
                // set.
                showErrorToast(bundle);
            } else if (code == 18) {
                if (context != null) {
                    CheckVersionHelper.checkVersion(context);
                }
            } else {
                handleGenericError();
            }
        }
    }

    @Override
    public void onRequestConnectionError(Request request, int progress) {
        FirebaseCrashlytics.getInstance().log("6 ) " + request.getClass().getSimpleName() + ": Request error = Connection fail");
        handleGenericError();
        // checkingService blocks a second probe while one is running. onPostExecute clears it, so
        // later connection errors can probe again.
        if (context != null && showErrors && !checkingService) {
            checkingService = true;
            new CheckServiceAvailable().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private boolean showErrors = true;
    private boolean checkingService = false;

    public DefaultRequestListener(Context context) {
        this(context, true);
    }

    public DefaultRequestListener(Context context, boolean isShowDialogs) {
        this.context = context;
        showErrors = isShowDialogs;
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        FirebaseCrashlytics.getInstance().log("3 ) " + request.getClass().getSimpleName() + ": Request = Finished");
    }

    @Override
    public void onRequestDataError(Request request) throws NullPointerException {
        FirebaseCrashlytics.getInstance().log("6 ) " + request.getClass().getSimpleName() + ": Request error = Data receive fail");
        // This null check also covers showErrorResource, which reads the string through context
        // directly.
        if (context != null) showErrorResource(R.string.error_connection_error, request);
    }

    /**
     * Empty hook; subclasses override it to handle the field errors from a custom error response.
     */
    public void handleErrors(Map<String, Object> errors) {
    }

    /**
     * Empty hook for subclasses, called for unknown error codes and for connection errors.
     */
    public void handleGenericError() {
    }

    protected Context context;

    /**
     * Turns the errors JSON string into a map through JsonHelper.toMap. A null result means there
     * are no field errors, not that parsing failed.
     */
    private Map<String, Object> parseErrors(String errors) {
        if (TextUtils.isEmpty(errors)) {
            return null;
        }
        Map<String, Object> errorsMap;
        try {
            errorsMap = JsonHelper.toMap(new JSONObject(errors));
            // A top-level "data" key makes the whole map count as no field errors.
            if (errorsMap.containsKey("data")) {
                errorsMap = null;
            }
            return errorsMap;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showErrorResource(final int resId, final Request request) {
        showErrorDialog(context.getString(resId), request);
    }

    private void showErrorDialog(final String message, final Request request) {
        // Both checks are needed: a null context cannot build the dialog, and showErrors turns
        // dialogs off.
        if (context != null && showErrors)
            try {
                // Retry hands the same Request back to MyLoveRequestManager with this listener, so
                // a second failure comes through these callbacks again. Any exception while
                // building or showing the dialog is printed and otherwise ignored.
                new AlertDialog.Builder(context)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setNeutralButton(R.string.retry, (dialogInterface, i) -> MyLoveRequestManager.getInstance(context).execute(request, DefaultRequestListener.this))
                        .setMessage(message)
                        .create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void showErrorToast(final Bundle parameters) {
        if (parameters.containsKey("error_message") && showErrors) {
            ToastHelper.showToast(context, parameters.getString("error_message"));
        }
    }

    // Probes the service host and opens the service-unavailable screen for a 2xx answer other than 200.
    private class CheckServiceAvailable extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            final String urlStr = "https://app-host.example/s/robots.txt";
            HttpURLConnection urlConnection = null;
            // Stays 0 when the URL is bad, the connection is not HTTP, or an IOException occurs,
            // so onPostExecute sees 0 and opens nothing.
            int responseCode = 0;
            try {
                URL url = new URL(urlStr);
                URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                if (conn instanceof HttpURLConnection) {
                    urlConnection = (HttpURLConnection) conn;
                    urlConnection.connect();
                    responseCode = urlConnection.getResponseCode();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // Runs on the main thread and clears the flag before deciding, which lets the next
            // connection error probe again.
            checkingService = false;
            // Only 201 to 299 open the screen, while 200 and 0 do nothing. For example, 204 opens
            // it and 404 does not.
            if (status > 200 && status < 300) {
                if (context != null) {
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                    // Activity.
                    context.startActivity(new Intent(context, ServiceUnavailableActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
            cancel(true);
        }
    }
}
