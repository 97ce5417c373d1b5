/*
 * Preloads a suggestion's image, shows the suggestion popup after that image is ready, and then
 * drives an email-settings flow. downloadSuggestImage2 fetches the image with Glide on the network
 * executor. When the image loads, it schedules a Timer that posts openPopupSuggest2 to the main
 * thread. Accepting the popup runs sendSettingsEmailResend2, and its result opens the success
 * dialog, whose OK button submits a new address through onSendNewEmailClicked2 and Retrofit. The
 * current dialogs, the pending timer, the progress dialog and the fragment manager are shared
 * fields that these steps read and replace. Each step reports an analytics event as request 910
 * through sendAnalytics.
 */
package ru.quavinia.android.ui.popup_suggest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.Application;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.model.settings.EmailSettingsResend;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.settings.EmailSettingsActivity;
import ru.quavinia.android.utils.BasicAuthorization;
import ru.quavinia.android.vo.PopupSuggest;

public class PopupSuggestResolver {

    /**
     * Class.toString() yields "class " followed by the fully qualified name, so that is the log
     * tag.
     */
    static final String logTag = PopupSuggestResolver.class.toString();
    private Context context;

    private FragmentManager fragmentManager;

    /**
     * The context may be null, and then checkingText stays null and onSendNewEmailClicked2 shows
     * no progress dialog. The fragment manager must be non-null before openPopupSuggest2 or
     * showSuccessDialog runs, because both begin transactions on it without a check.
     */
    public PopupSuggestResolver(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        if (context != null) {
            checkingText = context.getString(R.string.checking);
        }
    }

    /**
     * The flag is required when the context is not an Activity, because Android refuses to start
     * an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK.
     */
    private void openEmailSettings() {
        Intent intent = new Intent(context, EmailSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Cancelling first drops any popup still waiting on its timer, so it is not shown on the new
     * manager.
     */
    public void attachFragmentManager(FragmentManager fragmentManager) {
        cancelTimer();
        this.fragmentManager = fragmentManager;
    }

    /**
     * Both fields are assigned together in onResourceReady, and the previous pair is cancelled
     * first, so at most one popup is pending at a time.
     */
    Timer timer = null;
    TimerTask timerTask = null;

    /**
     * Checking timer alone is enough because timerTask is assigned right after it. The fields are
     * never cleared, so repeated calls only cancel already-cancelled objects, which has no further
     * effect. purge removes the cancelled task from the timer's queue.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timer.purge();
        }
    }

    /**
     * These hold the most recently created dialogs, and onSendNewEmailClicked2 reads the entered
     * email from successDialog and shows errors on it.
     */
    SuggestDialog suggestDialog;
    SuggestSuccessDialog successDialog;

    /**
     * A dialog that was created but not yet added is neither dismissed nor forgotten.
     */
    public void dismissSuggestDialog() {
        if (suggestDialog != null && suggestDialog.isAdded()) {
            suggestDialog.dismiss();
            suggestDialog = null;
        }
    }

    /**
     * Any earlier success dialog is dismissed so that a resubmission replaces it. In the path with
     * no jsonResponse, only the email is set, and it is set to null. The OK listener keeps the
     * same suggest, so a successful submit opens a fresh success dialog through this method again.
     */
    public void showSuccessDialog(@NonNull EmailSettingsResend emailSettingsResend, final PopupSuggest suggest) {
        if (successDialog != null) successDialog.dismiss();
        if (suggest != null) {
            successDialog = SuggestSuccessDialog.newInstance();
            successDialog.setEmail(emailSettingsResend.getEmail());
            successDialog.setContactLabel(emailSettingsResend.getEmailServiceDomain());
            successDialog.setEmailName(emailSettingsResend.getEmailServiceName());
            successDialog.setContact(emailSettingsResend.getEmailServiceUrl());
            successDialog.setImageUrlPath(suggest.getImagePath());
            successDialog.setPreferredPackages(emailSettingsResend.getEmailServiceAndroidApp());
            successDialog.setPopupSuggest(suggest);
            successDialog.setSettingsClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEmailSettings();
                }
            });
            successDialog.setGoToEmailListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            successDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSendNewEmailClicked2(suggest);
                }
            });

            // Plain commit must run before the host saves its state, unlike openPopupSuggest2,
            // which uses commitAllowingStateLoss.
            FragmentTransaction openTransaction = fragmentManager.beginTransaction();
            openTransaction.add(successDialog, "PopupSuggestSuccess");
            openTransaction.commit();
        } else
            Log.e(logTag, "------------> popupSuggest is null !");
    }

    /**
     * Runs request 911 on the shared request manager and builds an EmailSettingsResend from the
     * "jsonResponse" string in the result bundle. If any field is missing, a JSONException is
     * thrown before sendAnalytics, so only the stack trace is printed and no dialog or event
     * follows.
     */
    public void sendSettingsEmailResend2(final PopupSuggest suggest) {
        Log.d(logTag, "----------> sendSettingsEmailResend()");
        final Request request = new Request(911);
        MyLoveRequestManager.getInstance(context).execute(request, new RequestManager.RequestListener() {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                Log.d(logTag, "-------> onRequestFinished: ");
                try {
                    JSONObject bundleJsonRes;
                    EmailSettingsResend emailSettingsResend = null;
                    // Without the key, the success dialog still opens with a null email, and the
                    // event is reported as "not_saved".
                    if (resultData.containsKey("jsonResponse")) {
                        bundleJsonRes = new JSONObject(resultData.getString("jsonResponse"));
                        Log.d(logTag, "------> bundle.jsonResponse = " + bundleJsonRes.toString());
                        emailSettingsResend = new EmailSettingsResend();
                        emailSettingsResend.setEmail(bundleJsonRes.getString("email"));
                        emailSettingsResend.setEmailServiceDomain(bundleJsonRes.getString("email_service_domain"));
                        emailSettingsResend.setEmailServiceName(bundleJsonRes.getString("email_service_name"));
                        emailSettingsResend.setEmailServiceUrl(bundleJsonRes.getString("email_service_url"));
                        List<String> androidApp = new ArrayList<>();
                        // For example, ["p1","p2"] yields a two-entry package list, while a
                        // missing key or a non-array value throws and ends the callback.
                        JSONArray androidAppArray = bundleJsonRes.getJSONArray("email_service_android_app");
                        for (int i = 0; i < androidAppArray.length(); i++) {
                            androidApp.add(androidAppArray.getString(i));
                        }
                        emailSettingsResend.setEmailServiceAndroidApp(androidApp);
                        sendAnalytics(910, suggest.getContext(), suggest.getType(), "success", suggest.getData());

                        showSuccessDialog(emailSettingsResend, suggest);
                    } else {
                        Log.d(logTag, "------> bundle.jsonResponse = NULL !");
                        emailSettingsResend = new EmailSettingsResend();
                        emailSettingsResend.setEmail(null);
                        sendAnalytics(910, suggest.getContext(), suggest.getType(), "not_saved", suggest.getData());
                        showSuccessDialog(emailSettingsResend, suggest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Each of the three error callbacks only logs and reports "not_save", and no dialog is
            // shown.
            @Override
            public void onRequestConnectionError(Request request, int statusCode) {
                Log.e(logTag, "-----> onRequestConnectionError: code = " + statusCode);
                sendAnalytics(910, suggest.getContext(), suggest.getType(), "not_save", suggest.getData());
            }

            @Override
            public void onRequestDataError(Request request) {
                Log.e(logTag, "-----> onRequestDataError");
                sendAnalytics(910, suggest.getContext(), suggest.getType(), "not_save", suggest.getData());
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                Log.e(logTag, "-----> onRequestCustomError");
                sendAnalytics(910, suggest.getContext(), suggest.getType(), "not_save", suggest.getData());
            }
        });
    }

    /**
     * Set in the constructor from the "checking" string resource when a context is given.
     */
    String checkingText = null;

    /**
     * An invalid email or a missing success dialog leaves this method without a request or a
     * progress dialog.
     */
    public void onSendNewEmailClicked2(PopupSuggest suggest) {
        Log.d(logTag, "-------------> onSendNewEmailClicked()");
        if (successDialog != null) {
            String emailText = successDialog.getEmailText();
            boolean validEmail = successDialog.validateEmail(emailText);
            if (validEmail) {
                //*** Отправка email ***
                if (checkingText != null) showProgress(checkingText);

                Application.getApi().setEmailSettings(emailText).enqueue(new Callback<CommandResponse<EmailSettingsResend>>() {
                    @Override
                    public void onResponse(@NonNull Call<CommandResponse<EmailSettingsResend>> call, @NonNull Response<CommandResponse<EmailSettingsResend>> response) {
                        // The branches are: data present opens a new success dialog; an error with
                        // a message is shown in the field; a body with neither data nor error
                        // returns after hiding the progress dialog; a null body only logs.
                        if (response.body() != null) {
                            EmailSettingsResend emailSettingsResend = response.body().getData();
                            if (emailSettingsResend != null) {
                                Log.d(logTag, "------------> send email SUCCESS");
                                Log.d(logTag, "-----------> emailSettingsResend: email = " + emailSettingsResend.getEmail() + " | domain = " + emailSettingsResend.getEmailServiceDomain());
                                // The progress dialog is hidden before the new success dialog
                                // replaces the current one.
                                hideProgress();
                                sendAnalytics(910, suggest.getContext(), suggest.getType(), "success", suggest.getData());
                                showSuccessDialog(emailSettingsResend, suggest);
                                return;
                            } else if (response.body().getError() != null) {
                                if (response.body().getError().getMessage() != null) {
                                    Log.e(logTag, "--------> send email error: " + response.body().getError().getMessage());
                                    // After the message is shown, control falls through to the
                                    // hideProgress at the end, as does the case of an error with
                                    // no message.
                                    successDialog.showEmailError(response.body().getError().getMessage());
                                }
                            } else {
                                hideProgress();
                                return;
                            }
                        } else
                            Log.e(logTag, "---------> empty response body");
                        hideProgress();
                    }

                    // A network failure only logs and hides the progress dialog, so the success
                    // dialog stays open for another try.
                    @Override
                    public void onFailure(@NonNull Call<CommandResponse<EmailSettingsResend>> call, @NonNull Throwable t) {
                        Log.e(logTag, "------------> send email onFailure: t = " + t.getMessage());
                        hideProgress();
                    }
                });
            }
        }
    }

    /**
     * Holds only the latest progress dialog, and each showProgress call replaces it with a new
     * instance.
     */
    private ProgressDialog progressDialog;

    /**
     * The progress dialog is built on the context of the fragment manager's primary navigation
     * fragment (the screen's navigation host), so it is skipped when the manager or that fragment
     * is missing.
     */
    private void showProgress(String msg) {
        if (fragmentManager != null) {
            if (fragmentManager.getPrimaryNavigationFragment() != null && fragmentManager.getPrimaryNavigationFragment().getContext() != null) {
                progressDialog = new ProgressDialog(fragmentManager.getPrimaryNavigationFragment().getContext());
                // Both cancel flags are off so the user cannot close it while the request runs,
                // which leaves hideProgress as the only way to close it.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog != null) {
                    progressDialog.setMessage(msg);
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Does nothing if showProgress never created a dialog.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    /**
     * Called from the TimerTask through a main-thread handler. "show" is reported before
     * the transaction commits, and "ok" on the positive button before the resend request.
     */
    public void openPopupSuggest2(final PopupSuggest popupSuggest) {
        Log.d(logTag, "---------> openPopupSuggest() from Realplexer");
        if (popupSuggest != null) {
            // The field is replaced on each call, so dismissSuggestDialog reaches only the newest
            // popup.
            suggestDialog = SuggestDialog.newInstance();
            suggestDialog.setSuggest(popupSuggest);
            suggestDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAnalytics(910, popupSuggest.getContext(), popupSuggest.getType(), "ok", popupSuggest.getData());
                    Log.d(logTag, "----------> onPositiveButton clicked");
                    sendSettingsEmailResend2(popupSuggest);
                }
            });

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            sendAnalytics(910, popupSuggest.getContext(), popupSuggest.getType(), "show", popupSuggest.getData());
            transaction.add(suggestDialog, "PopupSuggest");
            // commitAllowingStateLoss lets a popup fired by the timer after the host saved its
            // state be added without an exception, although the dialog can be lost on restore.
            transaction.commitAllowingStateLoss();
        } else
            Log.e(logTag, "------------> popupSuggest is null !");
    }

    /**
     * popupSuggest must be non-null, since its timeout is read first. String.replace removes every
     * "api." substring, so a base of api.host/ with the image path a.svg gives host/a.svg.
     */
    public void downloadSuggestImage2(final PopupSuggest popupSuggest) {
        Log.d(logTag, "------------> downloadSuggestImage() timeout = " + popupSuggest.getTimeout());
        final String url = Application.getBaseUrl().replace("api.", "") + popupSuggest.getImagePath();

        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        builder.addHeader("Authorization", new BasicAuthorization("YOUR_USERNAME", "YOUR_PASSWORD"));
        final LazyHeaders headers = builder.build();

        final RequestBuilder<PictureDrawable> requestBuilder =
                GlideApp.with(context)
                        .as(PictureDrawable.class)
                        .listener(new RequestListener<PictureDrawable>() {
                            @Override
                            public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                Log.d(logTag, "----------> image loaded successfully");
                                // A cancelled Timer cannot schedule again, so a new one is created
                                // after the previous pending popup is cancelled.
                                cancelTimer();
                                timer = new Timer();
                                timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // TimerTask runs on the timer's own background thread, so
                                        // the dialog transaction is posted to the main looper.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                openPopupSuggest2(popupSuggest);
                                            }
                                        });
                                    }
                                };
                                // The timeout is a delay in milliseconds, so 3000 opens the popup
                                // about three seconds after the image is ready.
                                timer.schedule(timerTask, popupSuggest.getTimeout());
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
                                // A failed load schedules no timer, so this suggestion's popup is
                                // never shown.
                                String exMsg = "";
                                if (e != null) exMsg = e.getMessage();
                                Log.d(logTag, "----------> image load error: " + exMsg);
                                return false; // needs to be false for the target to be notified
                            }
                        });

        final Uri uri = Uri.parse(url);

        AppExecutors.getInstance().getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                // preload fetches the image with no view target, and the load is started from the
                // network executor.
                requestBuilder.load(new GlideUrl(url, headers)).preload();
            }
        });
    }

    /**
     * Sends a fire-and-forget event with a null listener and leaves out the data field when data
     * is null. The context parameter shadows the field, so the manager uses this.context.
     */
    private void sendAnalytics(int requestId, String context, String type, String status, String data) {
        Request request = new Request(requestId);
        request.put("context", context);
        request.put("type", type);
        request.put("status", status);
        if (data != null) request.put("data", data);
        MyLoveRequestManager.getInstance(this.context).execute(request, null);
    }
}
