/*
 * Drives the sign-in screen: a login panel and a registration panel that swap with an animation,
 * plus several ways to authenticate. Password login and email registration go through
 * IndexViewModel, and their results, including captcha challenges, come back through LiveData
 * observers set up in onActivityCreated. Social sign-in comes from three sources: VK SDK profile
 * data, a Google ID token, or an OAuth code returned by AuthWebActivity. Each is sent as a Request
 * 700 through MyLoveRequestManager, and if the server asks for a name, email or account choice, a
 * dialog collects it and the same request is resent with the extra field. Results from other
 * activities come back through onActivityResult and are dispatched by request code, while an
 * install-referrer check in onStart can log in once with an auth key. The AppPreferences instance,
 * the shared email field and the connectivity flag link these paths, so prefs must be assigned in
 * onActivityCreated before onStart or any tab switch reads it.
 */
package ru.quavinia.android.ui.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ab.TooltipsViewModel;
import ru.quavinia.android.ab.TooltipsViewModelFactory;
import ru.quavinia.android.activities.AuthWebActivity;
import ru.quavinia.android.activities.RestorePasswordActivity;
import ru.quavinia.android.activities.TermOfUseActivity;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.DebouncedOnClickListener;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesUnauthActivity;
import ru.quavinia.android.ui.login_phased.oauth.OAuthFragment;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.ErrorResetTextWatcher;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.EmailUtils;
import ru.quavinia.android.vo.Captcha;
import ru.quavinia.android.vo.CaptchaData;
import ru.quavinia.android.vo.Login;
import ru.quavinia.android.vo.OAuthError;
import ru.quavinia.android.vo.Registration;

/**
 * Implements OnEditorActionListener so the name, email, login and password fields all send their
 * keyboard action keys to one onEditorAction switch. setRetainInstance(true) in onActivityCreated
 * keeps this instance, and its fields, across configuration changes while the views are rebuilt.
 */
public class IndexFragment extends ProgressFragment implements TextView.OnEditorActionListener {
    /**
     * Permission scopes handed unchanged to VKSdk.login; the profile fields are fetched separately
     * in onActivityResult after the token arrives.
     */
    private static final String[] vkScopes = {"notify", "photos", "email"};
    /**
     * Rebuilt on every startGoogleAuth call and used only to create the sign-in intent; the result
     * comes back under request code 102.
     */
    private GoogleSignInClient googleSignInClient;

    private View scrollView;
    private ImageView logoView;
    private RadioButton loginTab;
    private RadioButton registrationTab;

    private ViewGroup loginPanel;
    private TextInputLayout loginLayout;
    private EditText loginEdit;
    private TextInputLayout passwordLayout;
    private EditText passwordEdit;
    private TextView passwordQuestionView;

    private View captchaGroup;
    private TextInputLayout captchaSolveLayout;
    private ImageView captchaImage;
    private EditText captchaSolveEdit;
    private View captchaReloadView;
    /**
     * Uid of the image captcha on screen, written by showCaptcha and sent with the typed answer in
     * submitRegistration; it stays null until the server first returns an image captcha.
     */
    private String captchaSid = null;

    private ViewGroup registrationPanel;
    private TextInputLayout nameLayout;
    private EditText nameEdit;
    private TextInputLayout emailLayout;
    private EditText emailEdit;

    private View submitLoginView;
    private View registrationButton;
    private TextView termOfUseText;
    /**
     * Shortcut shown when registration reports a duplicate email; the email watcher hides it again
     * on any edit, and tapping it moves the typed email into the login tab.
     */
    private View mailDupLoginView;

    private TextView orLabel;
    private View vkButton;
    private View mailButton;
    private View okButton;
    private View fbButton;
    private View gpButton;
    private View yaButton;
    private View msnButton;
    private View appleButton;
    /**
     * Buttons inside the layout shown for the fallback language; onCreateView makes either this
     * set or the matching Ru set visible, and onViewCreated wires both sets to the same start
     * methods.
     */
    private View moreAuthButton;

    private View supportView;

    private View vkRuButton;
    private View mailRuButton;
    private View okRuButton;
    private View fbRuButton;
    private View gpRuButton;
    private View yaRuButton;
    private View msnRuButton;
    private View appleRuButton;
    /**
     * Mirror of the button set above for the other language layout; each button starts exactly the
     * same flow as its counterpart.
     */
    private View moreAuthRuButton;

    private IndexViewModel viewModel;
    /**
     * Holds only the connectivity subscription; it is cleared in onPause and onDestroyView, and
     * onResume adds a fresh one each time, so at most one subscription is active while the
     * fragment is resumed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts false and changes only when a connectivity broadcast is received; both validate
     * methods refuse to submit while it is false.
     */
    private boolean networkConnected;

    /**
     * Profile loaded after a successful VK token, kept so retries in loginWithVk can reuse it.
     */
    private VKApiUserFull vkUser;

    /**
     * Assigned in onActivityCreated; onStart, the tab methods and every request builder read it,
     * so none of them may run before that assignment.
     */
    private AppPreferences prefs;

    /**
     * Container layouts for the two button sets; the two "more" layouts start hidden and are
     * flipped by the toggle methods.
     */
    LinearLayout authLayoutEng;
    LinearLayout moreAuthLayoutEng;
    LinearLayout authLayoutRus;
    LinearLayout moreAuthLayoutRus;

    /**
     * Null or empty input returns false before the platform email pattern runs; used by
     * registration validation and by the email field's Done action.
     */
    private static boolean isValidEmail(CharSequence email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Turns a dotted date such as "d.m.yyyy" into "yyyy-mm-dd"
    private String parseBirthDate(String strBirth) {
        // Null or empty input skips the loop and returns the empty string, which loginWithVk then
        // sends as the birthday.
        String result = "";
        try {
            if (strBirth != null && !TextUtils.isEmpty(strBirth) && !strBirth.equalsIgnoreCase("")) {
                String[] arBirth = strBirth.split(Pattern.quote("."));
                // Index of the last dotted part; the loop walks from it down to zero, so the parts
                // come out in reverse order.
                int daysCount = arBirth.length - 1;
                String temp;
                // Example: "5.3.1990" splits into ["5","3","1990"], and the loop emits "1990-",
                // then "03-", then "05", giving "1990-03-05". A two-part "5.3" gives "03-05".
                for (int i = daysCount; i > -1; i--) {
                    // Each part is parsed as an int only so that values below 10 get a leading
                    // zero; values of 10 or more keep their original text unchanged.
                    int k = Integer.valueOf(arBirth[i]);

                    if (k < 10) {
                        temp = "0" + k;
                    } else {
                        temp = arBirth[i];
                    }

                    // A dash is appended after every part except index 0, which is processed last,
                    // so the result never ends with a dash.
                    if ((i - 1) != -1) {
                        result += temp;
                        result += "-";
                    } else {
                        result += temp;
                    }
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            // Logs the failure to Crashlytics and returns whatever was built before the exception,
            // which may be a partial date.
            FirebaseCrashlytics.getInstance().log("6 ) IndexFragment-> parseBirthDate exeption:" + ex.getStackTrace().toString());
        }
        return result;
    }

    /**
     * The captcha group is made visible only when registration returns an image captcha;
     * submitRegistration uses this to send the typed answer instead of registering directly.
     */
    private boolean isCaptchaVisible() {
        return captchaGroup.getVisibility() == View.VISIBLE;
    }

    /**
     * Each broadcast re-reads the connection state through ConnectionUtil instead of reading the
     * intent extras, and an error toast appears for every broadcast received while offline.
     * Subscription errors are only printed.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        Disposable disposable = RxReceivers.observeBroadcast(filter, getActivity())
                .subscribe(intent -> {
                            // do not connect but check network
                            networkConnected = ConnectionUtil.isConnected(getActivity());
                            if (!networkConnected) {
                                ToastHelper.showError(getActivity(), R.string.error_network);
                            }
                        },
                        Throwable::printStackTrace);
        // Adding the subscription here lets onPause clear it; without that, every onResume would
        // stack another receiver and the toast would repeat.
        disposables.add(disposable);
    }

    /**
     * Stores the three OAuth values as arguments; handleOauthArguments2 reads them in
     * onActivityCreated and logs in only when all three are non-empty.
     */
    public static IndexFragment newInstance(String authCode, String authState, String authService) {
        Bundle args = new Bundle();
        args.putString("authCode", authCode);
        args.putString("authState", authState);
        args.putString("authService", authService);
        IndexFragment fragment = new IndexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers the receiver on every resume, to match the disposables.clear() in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerConnectivityReceiver();
    }

    /**
     * VK SDK shows its own login UI; VKSdk.onActivityResult gets the first chance to handle the
     * result in onActivityResult.
     */
    private void startVkAuth() {
        setProgressMessage(R.string.login_in_progress);
        VKSdk.login(getActivity(), vkScopes);
    }

    /**
     * Sends Request 19 with the auth key read from the install referrer. It uses the passed
     * activity instead of getActivity() because the callbacks may arrive after the fragment is
     * detached.
     */
    private void loginWithAuthKey(Activity activity, final String authKey) {
        showProgress(getString(R.string.login_in_progress));

        Request request = new Request(19);
        request.put("auth_key", authKey);

        MyLoveRequestManager.getInstance(activity).execute(request, new DefaultRequestListener(activity, false) {
            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                // On a custom error the server message is shown and the referrer auth is cleared,
                // so the same key is not tried again.
                super.onRequestCustomError(request, resultData);
                ToastHelper.showText(activity, resultData.getString("error_message"));
                prefs.clearReferrerAuth();
                if (isAdded()) dismissProgress();
            }

            @Override
            public void onRequestFinished(Request requestMessage, Bundle resultData) {
                // On success the sign-up is logged with method "utm", AuthHelper takes over
                // navigation, and the referrer auth is cleared. The isAdded guard keeps
                // dismissProgress from running on a detached fragment.
                super.onRequestFinished(requestMessage, resultData);
                ServerLogger.logSignUp("utm");
                AuthHelper.handleAuthResult(activity, resultData);
                AnalyticsUtils.trackEvent("login", Param.create("method", "utm"));
                prefs.clearReferrerAuth();
                if (isAdded()) dismissProgress();
            }

            @Override
            public void handleGenericError() {
                // Generic errors only dismiss progress and leave the referrer auth in place.
                super.handleGenericError();
                if (isAdded()) dismissProgress();
            }
        });
    }

    /**
     * Opens AuthWebActivity with request code 2; when it returns RESULT_OK, onActivityResult reads
     * the code, state and service extras and calls loginWithOAuth.
     */
    private void startMailRuAuth() {
        setProgressMessage(R.string.login_in_progress);
        AuthWebActivity.start(this, "mr", "auth_mode_reg", 2);
    }

    /**
     * Asks for an ID token tied to the server client id and for the account email; the token is
     * later sent as access_token by loginWithSocial.
     */
    private void startGoogleAuth() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestIdToken(getString(R.string.server_client_id));
        builder.requestEmail();
        GoogleSignInOptions signInOptions = builder.build();
        googleSignInClient = GoogleSignIn.getClient(getContext(), signInOptions);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 102 is checked first in onActivityResult and routed to
        // handleGoogleSignInResult.
        startActivityForResult(signInIntent, 102);
    }

    /**
     * Called at the end of onActivityCreated. When all three arguments are non-empty it starts
     * loginWithOAuth with no email, login or name; otherwise it logs which case applied.
     */
    private void handleOauthArguments2() {
        Bundle bundle = getArguments();

        Log.d("IndexFragment", "----------> handleOauthArguments()");
        String msg = "---------> arguments is null !";
        if (bundle != null) {
            String authCode = bundle.getString("authCode");
            String authState = bundle.getString("authState");
            String authService = bundle.getString("authService");

            if (!TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(authState) && !TextUtils.isEmpty(authService)) {
                Log.d("IndexFragment", "---------> authCode received");
                Log.d("IndexFragment", "---------> authState = " + authState);
                Log.d("IndexFragment", "---------> authService = " + authService);
                loginWithOAuth(authCode, authState, authService, null, null, null);
                return;
            }
            msg = "---------> authCode || authState || authService is null !";
        }
        Log.e("IndexFragment", msg);
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; the catch shows a toast
     * and reports the status code to the server.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Sends service "gp" with the ID token as the access token and the account id as
            // data_user_id; the photo URI may be null and is then left out of the request.
            loginWithSocial("gp", account.getIdToken(), account.getId(), account.getEmail(), account.getDisplayName(), account.getPhotoUrl(), null);
        } catch (ApiException e) {
            ToastHelper.showMessage(getContext(), R.string.google_paid_unreachable);
            ServerLogger.logToServer(5, "IndexFragment", "Google signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Same web flow as the other providers; only the service code passed to AuthWebActivity
     * differs.
     */
    private void startOkAuth() {
        setProgressMessage(R.string.login_in_progress);
        AuthWebActivity.start(this, "ok", "auth_mode_reg", 2);
    }

    /**
     * Base listener for the three Request 700 flows. It turns the server's error map into calls to
     * four callbacks, which each flow implements to show dialogs and resend its request.
     */
    public abstract class OAuthRequestListener extends DefaultRequestListener {
        public OAuthRequestListener(Context activity) {
            super(activity);
        }

        @Override
        public void handleErrors(Map<String, Object> errors) {
            // Progress is dismissed before dispatch so any dialog that follows is not hidden
            // behind the spinner.
            dismissProgress();
            Gson gson = new Gson();
            String name = null;

            Log.d("IndexFragment", "-------> inputErrorHighlight");

            for (Map.Entry<String, Object> e : errors.entrySet()) {
                Log.d("IndexFragment", "key = " + e.getKey() + " | value = " + e.getValue());
            }

            // A "uinfo" entry is raw JSON whose "name" becomes the full name handed to
            // onRequestInputEmail; a parse failure only prints the stack trace and leaves the name
            // null.
            if (errors.containsKey("uinfo")) {
                String uinfoRaw = (String) errors.get("uinfo");
                Log.d("IndexFragment", "----------> uinfoRaw = " + uinfoRaw);

                try {
                    JSONObject uinfo = new JSONObject(uinfoRaw);
                    name = uinfo.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Exactly one of the three input callbacks runs: both keys present gives the combined
            // one, otherwise the single key that is present. With neither key, none of them runs.
            if (errors.containsKey("name") && errors.containsKey("email")) {
                onRequestInputNameAndEmail((String) errors.get("name"), (String) errors.get("email"));
            } else if (errors.containsKey("name")) {
                onRequestInputName((String) errors.get("name"));
            } else if (errors.containsKey("email")) {
                onRequestInputEmail((String) errors.get("email"), name);
            }


            // Checked independently of the name and email keys, so account selection can be
            // requested together with an input callback. The value is a JSON array decoded with
            // Gson into OAuthError.User objects.
            if (errors.containsKey("users")) {
                onRequestUserSelection(gson.fromJson((String) errors.get("users"), new TypeToken<List<OAuthError.User>>() {
                }.getType()));
            }
        }

        public abstract void onRequestInputNameAndEmail(String name, String email);

        public abstract void onRequestInputName(String name);

        public abstract void onRequestInputEmail(String email, String fullName);

        public abstract void onRequestUserSelection(List<OAuthError.User> users);
    }

    /**
     * Builds Request 700 for token-based sign-in. login, pid, data_email and photo_url are added
     * only when present, while name is always put even if null. lang is resolved from the device
     * locale through LangHelper.
     */
    final void loginWithSocial(final String service, final String accessToken, final String dataUserId, final String dataEmail, final String name, final Uri imageUri, final String login) {
        showProgress();

        Request request = new Request(700);
        if (!TextUtils.isEmpty(login)) request.put("login", login);
        if (!TextUtils.isEmpty(prefs.getPid())) {
            request.put("pid", prefs.getPid());
        }
        request.put("data_user_id", dataUserId);
        if (!TextUtils.isEmpty(dataEmail)) request.put("data_email", dataEmail);
        request.put("access_token", accessToken);
        request.put("service", service);

        request.put("name", name);
        request.put("lang", LangHelper.resolveLanguage(Locale.getDefault().getLanguage()));

        if (imageUri != null) {
            request.put("photo_url", imageUri.toString());
        }

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new OAuthRequestListener(getActivity()) {
            @Override
            public void onRequestCustomError(Request requestMessage, Bundle resultData) throws NullPointerException {
                super.onRequestCustomError(requestMessage, resultData);
                dismissProgress();
            }

            @Override
            public void onRequestFinished(Request requestMessage, Bundle resultData) {
                // Progress is dismissed before the isAdded guard so the spinner never stays up.
                // After that, no UI work happens on a detached fragment.
                super.onRequestFinished(requestMessage, resultData);

                dismissProgress();
                if (!isAdded()) return;
                boolean isNew = resultData.getBoolean("new");

                ServerLogger.logSignUp(service);

                AuthHelper.handleAuthResult(getActivity(), resultData);

                // The server's "new" flag picks the event name: service "gp" gives "sign_up_gp"
                // for a new account and "login_gp" otherwise. Only new accounts notify
                // tooltipsViewModel.
                AnalyticsUtils.trackEvent((isNew ? "sign_up_" : "login_") + service, Param.create("method", service));

                if (isNew) {
                    tooltipsViewModel.registration2();
                }
            }

            @Override
            public void handleGenericError() {
                super.handleGenericError();
                dismissProgress();
                // Unlike the VK and OAuth flows, a generic error here also shows a
                // connection-error toast.
                ToastHelper.showMessage(IndexFragment.this.getContext(), R.string.error_connection_error);
            }

            @Override
            public void onRequestUserSelection(List<OAuthError.User> users) {
                dismissProgress();
                if (!isAdded()) return;

                IndexFragment fragment = IndexFragment.this;
                // The chosen login resends the same request with every other captured argument
                // unchanged, so the server can finish against that account.
                showUserSelectionDialog(fragment.getActivity(), users, selectedLogin -> {
                    loginWithSocial(service, accessToken, dataUserId, dataEmail, name, imageUri, selectedLogin);
                });
            }

            @Override
            public void onRequestInputEmail(String email, String name) {
                dismissProgress();
                // In this flow the input callbacks only dismiss progress and report to the server;
                // no dialog appears, so sign-in stops here.
                ServerLogger.logToServer(5, "IndexFragment", "Google onRequestInputEmail");
            }

            @Override
            public void onRequestInputName(String name) {
                dismissProgress();
                ServerLogger.logToServer(5, "IndexFragment", "Google onRequestInputName");
            }

            @Override
            public void onRequestInputNameAndEmail(String name, String email) {
                dismissProgress();
                ServerLogger.logToServer(5, "IndexFragment", "Google onRequestInputNameAndEmail");
            }
        });
    }

    /**
     * Runs from onStart until prefs marks the referrer as checked. It connects to the Install
     * Referrer service and reads attribution values and an optional one-time auth key.
     */
    private void tryAuthByToken2() {
        InstallReferrerClient referrerClient;

        referrerClient = InstallReferrerClient.newBuilder(getActivity()).build();

        Log.d("IndexFragment", "-----------> tryAuthByToken() #1");

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                String msg = "";
                Log.d("IndexFragment", "-------------> onInstallReferrerSetupFinished()");
                switch (responseCode) {
                    case InstallReferrerResponse.OK:
                        Log.d("IndexFragment", "------------------------> InstallReferrerResponse.OK");

                        try {
                            ReferrerDetails responseDetails = referrerClient.getInstallReferrer();
                            String referrerUrl = responseDetails.getInstallReferrer();
                            // The referrer is treated as an already-encoded query string so
                            // getQueryParameter can decode it; for example, "utm_source=abc"
                            // stores "abc" as the source.
                            Uri referrerUri = new Uri.Builder().encodedQuery(referrerUrl).build();
                            String utm_source = referrerUri.getQueryParameter("utm_source");
                            if (utm_source != null) {
                                prefs.setSource(utm_source);
                            }
                            String utm_content = referrerUri.getQueryParameter("utm_content");
                            if (utm_content != null) {
                                // utm_content must be a JSON object; a parse failure falls through
                                // to the JSONException catch and skips the remaining keys.
                                JSONObject jsonContent = new JSONObject(utm_content);
                                if (jsonContent.has("pid")) {
                                    // pid is written through setSource, the same setter as
                                    // utm_source, and comes later, so when both are present the
                                    // pid value is kept.
                                    prefs.setSource(jsonContent.getString("pid"));
                                }
                                if (jsonContent.has("login")) {
                                    prefs.setLogin(jsonContent.getString("login"));
                                }
                                if (jsonContent.has("auth")) {
                                    String auth = jsonContent.getString("auth");
                                    if (!TextUtils.isEmpty(auth)) {
                                        // Only a non-empty auth value triggers loginWithAuthKey,
                                        // which runs its request while this callback finishes.
                                        loginWithAuthKey(getActivity(), auth);
                                    }
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Marked checked only in the OK branch, even after a JSON or remote error,
                        // so a bad referrer is not re-read. Any other response code leaves it
                        // unchecked and onStart tries again next time.
                        prefs.setReferrerChecked();
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        msg = "------------------------> InstallReferrerResponse.FEATURE_NOT_SUPPORTED";
                        Log.d("IndexFragment", msg);
                        break;
                    case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        msg = "------------------------> InstallReferrerResponse.SERVICE_UNAVAILABLE";
                        Log.d("IndexFragment", msg);
                        break;
                    case InstallReferrerResponse.DEVELOPER_ERROR:
                        msg = "------------------------> InstallReferrerResponse.DEVELOPER_ERROR";
                        Log.d("IndexFragment", msg);
                        break;
                    case -1:
                        msg = "------------------------> InstallReferrerResponse.SERVICE_DISCONNECTED";
                        Log.d("IndexFragment", msg);
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }

    /**
     * Stores the sid and loads the image with both Glide caches skipped, so reloading the same URL
     * fetches a fresh image.
     */
    private void showCaptcha(String sid, Uri imageUri) {
        captchaSid = sid;
        GlideApp.with(this)
                .load(imageUri)
                .placeholder(R.color.bg_photo_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(captchaImage);
        // The reload click captures this sid; its result comes back through
        // getCaptchaRecreateResult, which calls showCaptcha again and rebinds the listener with
        // the new uid.
        captchaReloadView.setOnClickListener((v) -> viewModel.reloadCaptcha(sid));
    }

    /**
     * Only the two known panels are handled; any other showPanel does nothing. Visibility changes
     * right after each animation starts, and the in and out animations differ by direction.
     */
    private void switchPanel(View showPanel, View hidePanel) {
        if (showPanel == registrationPanel) {
            Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_left);
            hidePanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.move_right));
            hidePanel.setVisibility(View.GONE);
            showPanel.setVisibility(View.VISIBLE);
            showPanel.startAnimation(inAnimation);
        } else if (showPanel == loginPanel) {
            showPanel.setVisibility(View.VISIBLE);
            Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
            Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
            showPanel.startAnimation(inAnimation);
            hidePanel.startAnimation(outAnimation);
            hidePanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps fields such as email, captchaSid and vkUser across
        // rotation; the view-bound fields are reassigned in onCreateView.
        setRetainInstance(true);

        // The factory comes from Injection. The observers below use the view lifecycle owner, so
        // they detach when the view is destroyed and are added again on the next creation.
        viewModel = ViewModelProviders.of(this, Injection.provideIndexViewModelFactory()).get(IndexViewModel.class);

        viewModel.getRegistrationResult().observe(getViewLifecycleOwner(), response -> {
            // A null value carries nothing to show, so it is ignored without touching progress.
            if (response == null) return;

            Registration registration = response.getResult();
            ErrorApi<RegistrationError> error = response.getError();
            // A successful registration saves the auth, stores the name the view model held, and
            // opens the confirmation form.
            if (registration != null) {
                AuthHelper.saveAuth(registration);
                tooltipsViewModel.registration2();
                AppPreferences.getInstance().setUserName(viewModel.getName());
                ConfirmationFormActivity.start(getContext(), null);
            } else if (error != null) {
                RegistrationError regError = error.getData();
                // Only errors with the default code carry a captcha challenge, and the error data
                // is expected to be present in that case.
                if (error.getCode().equals(ErrorApi.DEFAULT_CODE)) {
                    if (regError.getType().equals("recaptcha")) {
                        // A recaptcha challenge is solved through SafetyNet with the key from the
                        // error. The token is sent with the uid to setCaptchaAnswer, and the
                        // outcome arrives in getCaptchaCheckResult.
                        Task<SafetyNetApi.RecaptchaTokenResponse> task = SafetyNet.getClient(getContext())
                                .verifyWithRecaptcha(regError.getCaptcha().getKey());

                        task.addOnSuccessListener(response2 -> viewModel.setCaptchaAnswer(regError.getUid(),
                                response2.getTokenResult()));
                        // Every failure is reported to the server, but the toast appears only for
                        // ApiException failures.
                        task.addOnFailureListener(e -> {
                            if (e instanceof ApiException) {
                                ApiException apiException = (ApiException) e;
                                apiException.getStatusCode();
                                ToastHelper.showMessage(getContext(), R.string.need_solve_recaptcha);
                            }
                            ServerLogger.logToServer(5, "IndexFragment", "reCAPTCHA " + e.getMessage());
                        });
                    } else if (regError.getType().equals("image")) {
                        // An image challenge shows the captcha group with an error prompt; the
                        // next submitRegistration sends the typed answer instead of registering.
                        captchaGroup.setVisibility(View.VISIBLE);
                        showFieldError(captchaSolveLayout, captchaSolveEdit, getString(R.string.solve_captcha));
                        showCaptcha(regError.getUid(), regError.getCaptcha().getUrl());
                    }
                } else if (regError != null) {
                    if (regError.getName() != null) {
                        showFieldError(nameLayout, nameEdit, regError.getName());
                    }
                    if (regError.getEmail() != null) {
                        showFieldError(emailLayout, emailEdit, regError.getEmail());
                    }
                    if (regError.getEmailDup()) {
                        mailDupLoginView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Errors with no data show the server message, or a generic connection message
                    // when it is empty.
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        ToastHelper.showText(getContext(), error.getMessage());
                    } else {
                        ToastHelper.showMessage(getContext(), R.string.error_connection_error);
                    }
                }
            }

            // Reached for every non-null registration response, whether it succeeded or failed.
            dismissProgress();
        });

        viewModel.getLoginResult().observe(getViewLifecycleOwner(), response -> {
            if (response == null) return;

            Login login = response.getResult();
            ErrorApi<LoginError> error = response.getError();
            if (login != null) {
                // Success dismisses progress and hands the Login to AuthHelper, which continues
                // from there.
                dismissProgress();
                ServerLogger.logLogin("app");
                AuthHelper.onLoggedIn(getActivity(), login);
            } else if (error != null) {
                dismissProgress();
                LoginError loginError = error.getData();
                // Field errors go to the login and password inputs; without error data the server
                // message or a generic connection toast appears instead.
                if (loginError != null) {
                    if (loginError.getLogin() != null) {
                        showFieldError(loginLayout, loginEdit, loginError.getLogin());
                    }
                    if (loginError.getPassword() != null) {
                        showFieldError(passwordLayout, passwordEdit, loginError.getPassword());
                    }
                } else {
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        ToastHelper.showText(getContext(), error.getMessage());
                    } else {
                        ToastHelper.showMessage(getContext(), R.string.error_connection_error);
                    }
                }
            }
        });

        viewModel.getCaptchaRecreateResult().observe(getViewLifecycleOwner(), response -> {
            if (response != null && response.data != null) {
                CaptchaData data = response.data.getData();
                // Only image captchas are redrawn; other types in the recreate result are ignored.
                if (data.getType().equals("image")) {
                    showCaptcha(data.getUid(), data.getCaptcha().getUrl());
                }
            }
        });

        viewModel.getCaptchaCheckResult().observe(getViewLifecycleOwner(), response -> {
            if (response != null && response.data != null) {
                // Follows the recaptcha path: once the token is accepted, registration is retried
                // with the values already held by the view model.
                if (response.data.isSuccessful()) {
                    showProgress(getString(R.string.registration_action));
                    viewModel.triggerRegistration();
                } else {
                    ToastHelper.showMessage(getContext(), R.string.fail_captcha);
                }
            }
        });

        viewModel.getCaptchaResult().observe(getViewLifecycleOwner(), response -> {
            if (response != null && response.data != null) {
                Captcha captcha = response.data;
                // Follows the image path from submitRegistration: a wrong answer shows an error
                // and a new image with its own uid.
                if (captcha.isSuccessful()) {
                    showProgress(getString(R.string.registration_action));
                    viewModel.triggerRegistration();
                } else {
                    showFieldError(captchaSolveLayout, captchaSolveEdit, getString(R.string.fail_captcha));
                    showCaptcha(captcha.getData().getUid(), captcha.getData().getCaptcha().getUrl());
                }
            }
        });

        prefs = AppPreferences.getInstance();
        // Every time this screen is set up, the stored state is reset to not authorized.
        prefs.setAuthorized(false);

        // On a fresh start the login tab wins when a saved login exists or the last saved tab is
        // 100; otherwise registration is shown.
        if (savedInstanceState != null) {
            restoreTabSelection();
        } else {
            if (prefs.getSavedLogin() != null || prefs.getSelectedTab() == 100) {
                loginTab.setChecked(true);
                showLoginTab();
            } else {
                registrationTab.setChecked(true);
                showRegistrationTab();
            }
        }

        // Only the first account whose name looks like an email prefills the registration email;
        // with no match the field stays as it is.
        AccountManager manager = AccountManager.get(getActivity());
        Account[] accounts = manager.getAccounts();
        for (Account account : accounts) {
            if (!TextUtils.isEmpty(account.name) && EmailUtils.isEmailAddress(account.name)) {
                emailEdit.setText(account.name);
                break;
            }
        }

        // The logo opens the dev app only when that package is installed; otherwise tapping it
        // does nothing.
        logoView.setOnClickListener(v -> {
            if (AndroidUtils.isPackageInstalled("com.dating.dev", getContext().getPackageManager()))
                ActivityUtils.openDevApp(getActivity());
        });

        handleOauthArguments2();
    }

    public void restoreTabSelection() {
        // A tab of 0, a saved login or 100 restores the login tab, and 101 restores registration;
        // any other value does nothing. performClick goes through the tab listener, so the panel
        // switch and its animation run as well.
        if (prefs.getSelectedTab() == 0 || prefs.getSavedLogin() != null || prefs.getSelectedTab() == 100) {
            loginTab.performClick();
            saveLoginMode(100);
        } else if (prefs.getSelectedTab() == 101) {
            registrationTab.performClick();
            saveLoginMode(101);
        }
    }

    /**
     * Flips the hidden English button row between VISIBLE and GONE on each tap of the more button.
     */
    public void toggleMoreAuthEng() {
        LinearLayout layout;
        layout = moreAuthLayoutEng;

        if (layout.getVisibility() == View.VISIBLE) {
            moreAuthLayoutEng.setVisibility(View.GONE);
        } else {
            moreAuthLayoutEng.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle for the other language's extra button row.
     */
    public void toggleMoreAuthRus() {
        LinearLayout layout;
        layout = moreAuthLayoutRus;

        if (layout.getVisibility() == View.VISIBLE) {
            moreAuthLayoutRus.setVisibility(View.GONE);
        } else {
            moreAuthLayoutRus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.logMessage(null);
        AnalyticsUtils.trackYandexMetricaEvent("screen_view", Param.create("screen_name", "login"));

        // The referrer is queried only until a successful read marks it checked in prefs.
        if (!prefs.isReferrerChecked()) tryAuthByToken2();
    }

    /**
     * Same web flow as the other providers, with its own service code.
     */
    public void startMsnAuth() {
        setProgressMessage(R.string.login_in_progress);
        AuthWebActivity.start(this, "ms", "auth_mode_reg", 2);
    }

    /**
     * Runs before onActivityCreated, so the tab listeners exist by the time restoreTabSelection
     * calls performClick, and tooltipsViewModel is ready for the observers.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loginTab.setOnClickListener(v -> showLoginTab());
        registrationTab.setOnClickListener(v -> showRegistrationTab());
        passwordQuestionView.setOnClickListener(v -> RestorePasswordActivity.start(v.getContext()));

        // Each annotation with key "action" in the terms string becomes a clickable, underlined
        // span; "terms" opens TermOfUseActivity with 1 and "privacy" with 2, and other values are
        // left as plain text.
        SpannableString ss = new SpannableString(getText(R.string.term_of_use_agree));
        Annotation[] annotations = ss.getSpans(0, ss.length(), Annotation.class);
        for (Annotation an : annotations) {
            if (an.getKey().equals("action")) {
                switch (an.getValue()) {
                    case "terms":
                        ss.setSpan(new ClickableSpan() {
                                       @Override
                                       public void onClick(View view) {
                                           TermOfUseActivity.start(view.getContext(), 1);
                                       }

                                       @Override
                                       public void updateDrawState(TextPaint ds) {
                                           super.updateDrawState(ds);
                                           ds.setUnderlineText(true);
                                       }
                                   },
                                ss.getSpanStart(an),
                                ss.getSpanEnd(an),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "privacy":
                        ss.setSpan(new ClickableSpan() {
                                       @Override
                                       public void onClick(View view) {
                                           TermOfUseActivity.start(view.getContext(), 2);
                                       }

                                       @Override
                                       public void updateDrawState(TextPaint ds) {
                                           super.updateDrawState(ds);
                                           ds.setUnderlineText(true);
                                       }
                                   },
                                ss.getSpanStart(an),
                                ss.getSpanEnd(an),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
            }
        }
        termOfUseText.setText(ss);
        // LinkMovementMethod is needed for taps to reach the ClickableSpans; without it the text
        // shows but does nothing.
        termOfUseText.setMovementMethod(LinkMovementMethod.getInstance());

        submitLoginView.setOnClickListener(v -> {
            submitLogin();
        });
        // Debounced by 500 ms so a double tap does not start two registrations.
        registrationButton.setOnClickListener(new DebouncedOnClickListener(500L) {
            @Override
            public void onDebouncedClick(View v) {
                submitRegistration();
            }
        });

        vkButton.setOnClickListener(v -> {
            startVkAuth();
        });
        mailButton.setOnClickListener(v -> {
            startMailRuAuth();
        });
        okButton.setOnClickListener(v -> {
            startOkAuth();
        });
        fbButton.setOnClickListener(v -> {
            startFacebookAuth();
        });
        gpButton.setOnClickListener(v -> {
            startGoogleAuth();
        });
        yaButton.setOnClickListener(v -> {
            startYandexAuth();
        });
        msnButton.setOnClickListener(v -> {
            startMsnAuth();
        });
        appleButton.setOnClickListener(v -> {
            startAppleAuth();
        });

        moreAuthButton.setOnClickListener(v -> {
            toggleMoreAuthEng();
        });

        vkRuButton.setOnClickListener(v -> {
            startVkAuth();
        });
        mailRuButton.setOnClickListener(v -> {
            startMailRuAuth();
        });
        okRuButton.setOnClickListener(v -> {
            startOkAuth();
        });
        fbRuButton.setOnClickListener(v -> {
            startFacebookAuth();
        });
        gpRuButton.setOnClickListener(v -> {
            startGoogleAuth();
        });
        yaRuButton.setOnClickListener(v -> {
            startYandexAuth();
        });
        msnRuButton.setOnClickListener(v -> {
            startMsnAuth();
        });
        appleRuButton.setOnClickListener(v -> {
            startAppleAuth();
        });

        moreAuthRuButton.setOnClickListener(v -> {
            toggleMoreAuthRus();
        });

        // Switches to login and copies the typed email into the login field so the user only has
        // to enter a password.
        mailDupLoginView.setOnClickListener(v -> {
            loginTab.setChecked(true);
            showLoginTab();
            loginEdit.setText(emailEdit.getText());
        });
        nameEdit.setOnEditorActionListener(this);
        // When the email field loses focus with non-empty text, the trimmed value goes to the view
        // model before submit.
        emailEdit.setOnFocusChangeListener((v, hasFocus) -> {
            String email = emailEdit.getText().toString().trim();
            if (!hasFocus && !TextUtils.isEmpty(email)) {
                viewModel.setEmail(email);
            }
        });
        emailEdit.setOnEditorActionListener(this);
        loginEdit.setOnEditorActionListener(this);
        passwordEdit.setOnEditorActionListener(this);
        supportView.setOnClickListener(v -> openSupport());

        TooltipsViewModelFactory tooltipsViewModelFactory = Injection.provideTooltipsViewModelFactory();
        // Created here, not in onActivityCreated, because the registration observer and the
        // request listeners call it on success.
        tooltipsViewModel = new ViewModelProvider(this, tooltipsViewModelFactory).get(TooltipsViewModel.class);
    }

    void openSupport() {
        getActivity().startActivity(FeedbackCategoriesUnauthActivity.createIntent(getActivity()));
    }

    TooltipsViewModel tooltipsViewModel;

    /**
     * Builds Request 700 with service "vk" from the VK profile. login and email carry values
     * collected in retry dialogs, while dataEmail is the email from the VK token and is sent again
     * unchanged on every retry.
     */
    public void loginWithVk(VKApiUserFull user, final String accessToken, final String dataEmail, final String login, final String email) {
        showProgress();

        Request request = new Request(700);
        if (!TextUtils.isEmpty(login)) request.put("login", login);
        if (!TextUtils.isEmpty(email)) request.put("email", email);
        if (!TextUtils.isEmpty(dataEmail)) request.put("data_email", dataEmail);
        if (!TextUtils.isEmpty(prefs.getPid())) {
            request.put("pid", prefs.getPid());
        }
        request.put("access_token", accessToken);
        request.put("service", "vk");

        request.put("data_user_id", String.valueOf(user.id));
        // sex 1 maps to "g"; every other value, including 0, maps to "b".
        request.put("gender", user.sex == 1 ? "g" : "b");
        request.put("name", String.format("%s %s", user.first_name, user.last_name));

        // parseBirthDate already returns an empty string for a missing date; the empty check only
        // makes sure the key is always sent.
        String birthday = parseBirthDate(user.bdate);
        if (TextUtils.isEmpty(birthday)) {
            birthday = "";
        }

        request.put("birthday", birthday);
        request.put("lang", LangHelper.resolveLanguage(Locale.getDefault().getLanguage()));

        // City and country are sent only when the objects exist, and a null title is sent as an
        // empty string.
        if (user.city != null) {
            String city = user.city.title;
            if (city == null) {
                city = "";
            }
            request.put("city", city);
        }
        if (user.country != null) {
            String country = user.country.title;
            if (country == null) {
                country = "";
            }
            request.put("country", country);
        }
        // The photo URL is added only when it has non-blank text.
        if (user.photo_max_orig != null && user.photo_max_orig.trim().length() > 0) {
            request.put("photo_url", user.photo_max_orig);
        }

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new OAuthRequestListener(getActivity()) {
            @Override
            public void onRequestCustomError(Request requestMessage, Bundle resultData) throws NullPointerException {
                super.onRequestCustomError(requestMessage, resultData);
                dismissProgress();
            }

            @Override
            public void onRequestFinished(Request requestMessage, Bundle resultData) {
                super.onRequestFinished(requestMessage, resultData);

                dismissProgress();
                if (!isAdded()) return;

                boolean isNew = resultData.getBoolean("new");

                // The VK user id is stored only after the server accepts the sign-in, together
                // with the analytics and tooltip steps.
                AppPreferences.getInstance().setVkUserId(user.id);
                ServerLogger.logSignUp("vk");

                AuthHelper.handleAuthResult(getActivity(), resultData);

                AnalyticsUtils.trackEvent(isNew ? "sign_up_vk" : "login_vk", Param.create("method", "vk"));

                if (isNew) {
                    tooltipsViewModel.registration2();
                }
            }

            @Override
            public void handleGenericError() {
                super.handleGenericError();
                dismissProgress();
            }

            @Override
            public void onRequestUserSelection(List<OAuthError.User> users) {
                dismissProgress();
                if (!isAdded()) return;

                // The chosen account resends with the same profile and token, taking the email
                // from the fragment field that keeps the last email typed in a dialog.
                showUserSelectionDialog(getActivity(), users, selectedLogin -> {
                    loginWithVk(user, accessToken, dataEmail, selectedLogin, IndexFragment.this.email);
                });
            }

            @Override
            public void onRequestInputEmail(String email, String name) {
                dismissProgress();
                if (!isAdded()) return;

                String message = "";

                // A greeting with the server-provided name is added only when the name is
                // non-empty and not the literal text "null".
                if (name != null && !name.equals("null") && !TextUtils.isEmpty(name)) {
                    message = getString(R.string.message_as_auth, name) + "\n";
                }
                message += getString(R.string.lable_auth_set_email);
                // The dialog is prefilled with the token email; the typed email is stored on the
                // fragment and sent with the login that was used on this attempt.
                showEmailInputDialog(getActivity(), message, dataEmail, enteredEmail -> {
                    IndexFragment.this.email = enteredEmail;
                    loginWithVk(user, accessToken, dataEmail, login, IndexFragment.this.email);
                });
            }

            @Override
            public void onRequestInputName(String name) {
                dismissProgress();
                if (!isAdded()) return;

                String message = getString(R.string.input_your_name);
                // Shows a single-field name dialog and resends the VK request with the typed
                // value.
                showNameInputDialog(getActivity(), message, enteredName -> {
                    loginWithVk(user, accessToken, dataEmail, enteredName, email);
                });
            }

            @Override
            public void onRequestInputNameAndEmail(String name, String email) {
                dismissProgress();
                if (!isAdded()) return;

                String message = getString(R.string.input_your_name);
                String message2 = getString(R.string.lable_auth_set_email);
                // Both values are checked in the dialog; the email is stored on the fragment so
                // later retries reuse it.
                showNameAndEmailDialog(getActivity(), message, message2, (s, e) -> {
                    IndexFragment.this.email = e;
                    loginWithVk(user, accessToken, dataEmail, s, IndexFragment.this.email);
                });
            }
        });
    }

    /**
     * Uppercases only the first character, so "anna maria" becomes "Anna maria"; an empty string
     * is returned unchanged.
     */
    public String capitalize(String next) {
        String result = next;
        if (result.length() > 0) {
            StringBuilder sb = new StringBuilder(result);
            if (sb.length() > 0)
                sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            result = sb.toString();
        }
        return result;
    }

    /**
     * Sends the OAuth code and service; state, email, login and pid are added only when non-empty.
     * Called with null extras from handleOauthArguments2 and from onActivityResult code 2, and
     * again with extras from the retry dialogs.
     */
    public void loginWithOAuth(final String code, final String state, final String service, final String email, final String login, final String name) {
        showProgress();

        Request request = new Request(700);
        request.put("code", code);
        if (!TextUtils.isEmpty(state)) request.put("state", state);
        request.put("service", service);
        if (!TextUtils.isEmpty(email)) request.put("email", email);
        if (!TextUtils.isEmpty(login)) request.put("login", login);

        if (!TextUtils.isEmpty(prefs.getPid())) {
            request.put("pid", prefs.getPid());
        }

        // The name is skipped when empty or equal to the literal "null", matching the check used
        // for the greeting in the email dialog.
        if (name != null && !name.equals("null") && !TextUtils.isEmpty(name)) request.put("name", name);

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new OAuthRequestListener(getActivity()) {
            @Override
            public void onRequestCustomError(Request requestMessage, Bundle resultData) throws NullPointerException {
                super.onRequestCustomError(requestMessage, resultData);
                dismissProgress();
            }

            @Override
            public void onRequestFinished(Request requestMessage, Bundle resultData) {
                super.onRequestFinished(requestMessage, resultData);

                dismissProgress();
                if (!isAdded()) return;

                boolean isNew = resultData.getBoolean("new");

                ServerLogger.logSignUp(service);

                AuthHelper.handleAuthResult(getActivity(), resultData);

                AnalyticsUtils.trackEvent((isNew ? "sign_up_" : "login_") + service, Param.create("method", service));

                if (isNew) {
                    tooltipsViewModel.registration2();
                }
            }

            @Override
            public void handleGenericError() {
                super.handleGenericError();
                dismissProgress();
            }

            @Override
            public void onRequestUserSelection(List<OAuthError.User> users) {
                dismissProgress();
                if (!isAdded()) return;

                showUserSelectionDialog(getActivity(), users, selectedLogin -> {
                    // An account choice keeps the code, state, email and name from this attempt
                    // and adds only the selected login.
                    loginWithOAuth(code, state, service, email, selectedLogin, name);
                });
            }

            @Override
            public void onRequestInputEmail(String requestedEmail, String fullName) {
                dismissProgress();
                if (!isAdded()) return;

                String message = "";

                if (fullName != null && !fullName.equals("null") && !TextUtils.isEmpty(fullName)) {
                    message = getString(R.string.message_as_auth, fullName) + "\n";
                }
                message += getString(R.string.lable_auth_set_email);
                // The prefill is this call's email argument, null on the first attempt; the full
                // name from uinfo is forwarded so the retry carries it as the name.
                showEmailInputDialog(getActivity(), message, email, enteredEmail -> {
                    IndexFragment.this.email = enteredEmail;

                    loginWithOAuth(code, state, service, enteredEmail, login, fullName);
                });
            }

            @Override
            public void onRequestInputName(String name) {
                dismissProgress();
                if (!isAdded()) return;

                String message = getString(R.string.input_your_name);
                showNameInputDialog(getActivity(), message, enteredName -> {
                    // Shows the name dialog and resends the same code and state with the typed
                    // value.
                    loginWithOAuth(code, state, service, email, enteredName, enteredName);
                });
            }

            @Override
            public void onRequestInputNameAndEmail(String name, String email) {
                dismissProgress();
                if (!isAdded()) return;

                String message = getString(R.string.input_your_name);
                String message2 = getString(R.string.lable_auth_set_email);
                showNameAndEmailDialog(getActivity(), message, message2, (s, e) -> {
                    IndexFragment.this.email = e;
                    // Stores the typed email on the fragment before resending, the same as the VK
                    // flow.
                    loginWithOAuth(code, state, service, IndexFragment.this.email, s, s);
                });
            }
        });
    }

    /**
     * Skipped when the activity is finishing or the fragment is not added, since showing a dialog
     * then could fail. The chosen login goes to the listener.
     */
    public void showUserSelectionDialog(Activity activity, List<OAuthError.User> users, OAuthFragment.OnAcceptListener listener) {
        if (!activity.isFinishing() && isAdded()) {
            LoginAuthDialog dialog = LoginAuthDialog.newInstance(users);
            dialog.setAcceptListener(listener);
            dialog.show(getParentFragmentManager(), "login_dialog");
        }
    }

    /**
     * The last email typed in a dialog, shared by all retry flows; dialog is assigned only by
     * showNameInputDialog.
     */
    String email = "";
    AlertDialog dialog = null;

    /**
     * The view is built in code with a message and a prefilled field. The dialog cannot be
     * cancelled by back or outside touch, so the user must press OK or Cancel.
     */
    public void showEmailInputDialog(Activity activity, String message, String startEmail, OnAcceptListener listener) {
        if (!activity.isFinishing() && isAdded()) {
            Log.d("IndexFragment", "---------> showInputEmailDialog");

            LinearLayout dialogView = new LinearLayout(getActivity());
            dialogView.setOrientation(LinearLayout.VERTICAL);
            dialogView.setPadding(getResources().getDimensionPixelSize(R.dimen.base_16dp),
                    getResources().getDimensionPixelSize(R.dimen.base_8dp),
                    getResources().getDimensionPixelSize(R.dimen.base_16dp),
                    getResources().getDimensionPixelSize(R.dimen.base_16dp));

            TextView messageView = new TextView(getActivity());
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            dialogView.addView(messageView);

            EditText mailEdit = new EditText(getActivity());
            mailEdit.setText(startEmail);
            mailEdit.setHint("E-mail");
            dialogView.addView(mailEdit);

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.email_require)
                    .setView(dialogView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, (d, w) -> {
                        if (this.dialog != null)
                            this.dialog.dismiss();
                        ToastHelper.showMessage(getActivity(), R.string.vk_auth_canceled);
                    })
                    .create();
            // The positive button's click listener is replaced after show(), because before that
            // getButton returns no button; the replacement keeps the dialog open while the email
            // is invalid, where the default handler would close it.
            dialog.show();
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(b -> {
                String enteredEmail = mailEdit.getText().toString();

                // A valid email is handed to the listener before the dialog closes; an invalid one
                // only shows a toast.
                if (EmailUtils.isCorrectEmail(enteredEmail)) {
                    listener.onAccept(enteredEmail);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), R.string.incorrect_email, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Single-value callback shared by the email and name dialogs.
     */
    interface OnAcceptListener {
        void onAccept(String str);
    }

    /**
     * Collects a name and an email in one dialog, with the same non-cancelable build and post-show
     * button override as the email dialog.
     */
    public void showNameAndEmailDialog(Activity activity, String nameMessage, String emailMessage, OnAcceptNameAndEmailListener listener) {
        if (!activity.isFinishing() && isAdded()) {
            Log.d("IndexFragment", "---------> showInputNameDialog");

            LinearLayout dialogView = new LinearLayout(getActivity());
            dialogView.setOrientation(LinearLayout.VERTICAL);
            dialogView.setPadding(getResources().getDimensionPixelSize(R.dimen.base_16dp),
                    getResources().getDimensionPixelSize(R.dimen.base_8dp),
                    getResources().getDimensionPixelSize(R.dimen.base_16dp),
                    getResources().getDimensionPixelSize(R.dimen.base_16dp));


            TextView nameMessageView = new TextView(getActivity());
            nameMessageView.setText(nameMessage);
            nameMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            dialogView.addView(nameMessageView);

            EditText nameEdit = new EditText(getActivity());
            nameEdit.setHint(R.string.name);
            dialogView.addView(nameEdit);

            TextView emailMessageView = new TextView(getActivity());
            emailMessageView.setText(emailMessage);
            emailMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            dialogView.addView(emailMessageView);

            EditText mailEdit = new EditText(getActivity());
            mailEdit.setHint("E-mail");
            dialogView.addView(mailEdit);

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.specify_your_data)
                    .setView(dialogView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, (d, w) -> {
                        ToastHelper.showMessage(getActivity(), R.string.vk_auth_canceled);
                    })
                    .create();
            dialog.show();
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(b -> {
                String enteredName = nameEdit.getText().toString();
                String enteredEmail = mailEdit.getText().toString();

                // The email is checked before the name, so when both are bad only the email toast
                // appears.
                if (!EmailUtils.isCorrectEmail(enteredEmail)) {
                    Toast.makeText(getActivity(), R.string.incorrect_email, Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(enteredName)) {
                    Toast.makeText(getActivity(), R.string.name_require, Toast.LENGTH_LONG).show();
                    return;
                }

                listener.onAcceptNameAndEmail(enteredName, enteredEmail);
                dialog.dismiss();
            });
        }
    }

    /**
     * Callback for the combined dialog, receiving the typed name and email.
     */
    interface OnAcceptNameAndEmailListener {
        void onAcceptNameAndEmail(String name, String email);
    }

    /**
     * Same pattern as the other dialogs; the created dialog is also kept in the dialog field.
     */
    public void showNameInputDialog(Activity activity, String message, OnAcceptListener listener) {
        if (!activity.isFinishing() && isAdded()) {
            Log.d("IndexFragment", "---------> showInputNameDialog");

            LinearLayout dialogView = new LinearLayout(getActivity());
            dialogView.setOrientation(LinearLayout.VERTICAL);
            dialogView.setPadding(getResources().getDimensionPixelSize(R.dimen.base_16dp),
                    getResources().getDimensionPixelSize(R.dimen.base_8dp),
                    getResources().getDimensionPixelSize(R.dimen.base_16dp),
                    getResources().getDimensionPixelSize(R.dimen.base_16dp));


            TextView messageView = new TextView(getActivity());
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            dialogView.addView(messageView);

            EditText nameEdit = new EditText(getActivity());
            nameEdit.setHint(R.string.name);
            dialogView.addView(nameEdit);

            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.name_require)
                    .setView(dialogView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, (d, w) -> {
                        ToastHelper.showMessage(getActivity(), R.string.vk_auth_canceled);
                    })
                    .create();
            dialog.show();
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(b -> {
                String enteredName = nameEdit.getText().toString();

                // An empty name keeps the dialog open with a toast; only a non-empty name reaches
                // the listener.
                if (TextUtils.isEmpty(enteredName)) {
                    Toast.makeText(getActivity(), R.string.name_require, Toast.LENGTH_LONG).show();
                    return;
                }

                listener.onAccept(enteredName);
                dialog.dismiss();
            });
        }
    }

    /**
     * Saves 100 as the selected tab and prefills the saved login with the cursor at its end.
     */
    void showLoginTab() {
        switchPanel(loginPanel, registrationPanel);
        saveLoginMode(100);
        orLabel.setText(R.string.or_login_with);

        String login = prefs.getSavedLogin();
        if (!TextUtils.isEmpty(login)) {
            loginEdit.setText(login);
            loginEdit.setSelection(login.length());
        }
    }

    /**
     * Sets the text first so the progress view shows it as soon as it appears.
     */
    protected void showProgress(String message) {
        setProgressText(message);
        showProgress();
    }

    /**
     * Saves 101 as the selected tab; restoreTabSelection maps it back to this tab.
     */
    void showRegistrationTab() {
        switchPanel(registrationPanel, loginPanel);
        saveLoginMode(101);
        orLabel.setText(R.string.or_sign_up_with);
    }

    void submitLogin() {
        // The login is trimmed and the password is not, so spaces inside a password are kept.
        String login = loginEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();

        // Values go to the view model before validation, so they are stored even when validation
        // stops the submit.
        viewModel.setLogin(login);
        viewModel.setLoginPassword(password);

        if (validateLoginFields(login, password)) {
            // The result arrives in the getLoginResult observer, which dismisses progress.
            viewModel.triggerLogin();
        }
    }

    void submitRegistration() {
        String email = emailEdit.getText().toString().trim();
        // The name is capitalized here too, because the focus listener runs only when the field
        // loses focus.
        String name = capitalize(nameEdit.getText().toString());
        // The user never types a password on this panel; it comes from the stored pid, or from a
        // fixed fallback when that is empty.
        String password = prefs.getPid();

        if (TextUtils.isEmpty(password)) password = "default:site.example";

        viewModel.setName(name);
        viewModel.setEmail(email);
        viewModel.setPassword(password);

        if (validateRegistrationFields(email, name)) {
            // With a captcha on screen, an empty answer shows an error; otherwise the sid and
            // answer go to setCaptchaVerify, and getCaptchaResult registers once the answer is
            // accepted.
            if (isCaptchaVisible()) {
                if (TextUtils.isEmpty(captchaSolveEdit.getText())) {
                    showFieldError(captchaSolveLayout, captchaSolveEdit, getString(R.string.solve_captcha));
                } else {
                    viewModel.setCaptchaVerify(captchaSid, captchaSolveEdit.getText().toString());
                }
            } else {
                showProgress(getString(R.string.registration_action));
                viewModel.triggerRegistration();
            }

            // Saved after any attempt that passes validation, so the next fresh start opens the
            // login tab.
            prefs.setSelectedTab(100);
        }
    }

    /**
     * Same web flow as the other providers, with its own service code.
     */
    void startYandexAuth() {
        setProgressMessage(R.string.login_in_progress);
        AuthWebActivity.start(this, "ya", "auth_mode_reg", 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();

        // Google is checked first. VKSdk.onActivityResult returns true when it handled the result,
        // and then nothing else runs.
        if (requestCode == 102) {
            handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        } else if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onError(VKError error) {
                String msg = getResources().getString(R.string.vk_auth_canceled);
                ToastHelper.showText(getContext(), msg);
            }

            @Override
            public void onResult(final VKAccessToken accessToken) {
                IndexFragment.this.showProgress();
                // After the VK token arrives, the profile fields are loaded with up to ten
                // attempts before onError is called.
                VKRequest request = VKApi.users().get(
                        VKParameters.from("fields", "id, first_name, last_name, email, sex, bdate, city, country, photos"));
                request.attempts = 10;

                VKRequest.VKRequestListener listener = new VKRequest.VKRequestListener() {
                    @Override
                    public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {

                    }

                    @Override
                    public void onComplete(VKResponse response) {
                        IndexFragment.this.dismissProgress();
                        // The response is a list for the one requested user, so its first item is
                        // the signed-in user; the token's email becomes dataEmail.
                        IndexFragment.this.vkUser = ((VKList<VKApiUserFull>) response.parsedModel).get(0);
                        loginWithVk(vkUser, accessToken.accessToken, accessToken.email, null, null);
                    }

                    @Override
                    public void onError(VKError error) {
                        IndexFragment.this.dismissProgress();
                        ToastHelper.showText(getActivity(), error.errorMessage);
                    }
                };
                request.executeWithListener(listener);
            }
        })) {
            if (resultCode == Activity.RESULT_OK) {
                // Code 1 with RESULT_OK opens navigation at tab 1 and finishes this activity; a
                // null activity skips that, but the method still returns.
                if (requestCode == 1) {
                    if (activity != null) {
                        NavigationActivity.startWithTab(activity, 1);
                        activity.finish();
                    }
                    return;
                }
                if (requestCode == 2) {
                    // Code 2 with RESULT_OK is the AuthWebActivity result; its extras start the
                    // OAuth request with no email, login or name.
                    loginWithOAuth(data.getStringExtra("code"), data.getStringExtra("state"), data.getStringExtra("service"), null, null, null);
                    return;
                }
            }
            // Every other code or result, including cancelled web flows, goes to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same web flow as the other providers, with its own service code.
     */
    private void startFacebookAuth() {
        setProgressMessage(R.string.login_in_progress);
        AuthWebActivity.start(this, "fb", "auth_mode_reg", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        scrollView = view.findViewById(R.id.main_scroll_view);
        logoView = (ImageView) view.findViewById(R.id.index_logo);
        loginTab = (RadioButton) view.findViewById(R.id.login_tab);
        registrationTab = (RadioButton) view.findViewById(R.id.registration_tab);

        // An empty StateListDrawable replaces the radio circle, so the tabs show only their text
        // and background.
        loginTab.setButtonDrawable(new StateListDrawable());
        registrationTab.setButtonDrawable(new StateListDrawable());

        loginPanel = (ViewGroup) view.findViewById(R.id.login_panel);
        loginLayout = (TextInputLayout) view.findViewById(R.id.login_layout);
        loginEdit = (EditText) view.findViewById(R.id.login_login);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.password_layout);
        passwordEdit = (EditText) view.findViewById(R.id.login_password);
        passwordQuestionView = (TextView) view.findViewById(R.id.login_password_question);

        captchaGroup = view.findViewById(R.id.captcha_group);
        captchaImage = (ImageView) view.findViewById(R.id.captcha_image);
        captchaSolveLayout = (TextInputLayout) view.findViewById(R.id.captcha_solve_layout);
        captchaReloadView = view.findViewById(R.id.captcha_reload);
        captchaSolveEdit = (EditText) view.findViewById(R.id.captcha_solve);

        registrationPanel = (ViewGroup) view.findViewById(R.id.registration_panel);
        nameLayout = (TextInputLayout) view.findViewById(R.id.name_input);
        nameEdit = (EditText) view.findViewById(R.id.signup_name);
        emailLayout = (TextInputLayout) view.findViewById(R.id.email_layout);
        emailEdit = (EditText) view.findViewById(R.id.signup_email);

        submitLoginView = view.findViewById(R.id.submit_login);
        registrationButton = view.findViewById(R.id.submit_registration);
        termOfUseText = (TextView) view.findViewById(R.id.term_of_use);
        mailDupLoginView = view.findViewById(R.id.mail_dup_login);

        orLabel = (TextView) view.findViewById(R.id.or_label);
        vkButton = view.findViewById(R.id.btn_vk);
        mailButton = view.findViewById(R.id.btn_mail);
        okButton = view.findViewById(R.id.btn_ok);
        fbButton = view.findViewById(R.id.btn_fb);
        gpButton = view.findViewById(R.id.btn_gp);
        yaButton = view.findViewById(R.id.btn_ya);
        view.findViewById(R.id.btn_twitter);
        msnButton = view.findViewById(R.id.btn_msn);
        appleButton = view.findViewById(R.id.btn_apple);
        moreAuthButton = view.findViewById(R.id.btn_auth_more);

        vkRuButton = view.findViewById(R.id.btn_vk_ru);
        mailRuButton = view.findViewById(R.id.btn_mail_ru);
        okRuButton = view.findViewById(R.id.btn_ok_ru);
        fbRuButton = view.findViewById(R.id.btn_fb_ru);
        gpRuButton = view.findViewById(R.id.btn_gp_ru);
        yaRuButton = view.findViewById(R.id.btn_ya_ru);
        view.findViewById(R.id.btn_twitter_ru);
        msnRuButton = view.findViewById(R.id.btn_msn_ru);
        appleRuButton = view.findViewById(R.id.btn_apple_ru);
        moreAuthRuButton = view.findViewById(R.id.btn_auth_more_ru);

        authLayoutEng = (LinearLayout)view.findViewById(R.id.authLayoutEng);
        moreAuthLayoutEng = (LinearLayout)view.findViewById(R.id.moreAuthLayoutEng);
        authLayoutRus = (LinearLayout)view.findViewById(R.id.authLayoutRus);
        moreAuthLayoutRus = (LinearLayout)view.findViewById(R.id.moreAuthLayoutRus);

        // The fallback language shows the first button layout and any other language shows the
        // second; both "more" rows start hidden.
        if(LangHelper.getCurrentLanguage().equalsIgnoreCase(LangHelper.fallbackLanguage)) {
            authLayoutEng.setVisibility(View.VISIBLE);
            moreAuthLayoutEng.setVisibility(View.GONE);
            authLayoutRus.setVisibility(View.GONE);
        } else {
            authLayoutEng.setVisibility(View.GONE);
            moreAuthLayoutEng.setVisibility(View.GONE);
            authLayoutRus.setVisibility(View.VISIBLE);
        }

        moreAuthLayoutRus.setVisibility(View.GONE);

        // Typing clears the field's error; the email watcher also hides the duplicate-email
        // shortcut so it does not outlive the email it refers to.
        loginEdit.addTextChangedListener(new ErrorResetTextWatcher(loginLayout));
        passwordEdit.addTextChangedListener(new ErrorResetTextWatcher(passwordLayout));
        emailEdit.addTextChangedListener(new ErrorResetTextWatcher(emailLayout) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                mailDupLoginView.setVisibility(View.GONE);
            }
        });
        nameEdit.addTextChangedListener(new ErrorResetTextWatcher(nameLayout));
        // When focus leaves a non-empty name, it is capitalized and the cursor moved to the end,
        // because setText resets the selection.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("IndexFragment", "------------> onFocusChange() v.hasFocus() = " + v.hasFocus());
                if (!v.hasFocus()) {
                    String origNameText = nameEdit.getText().toString();
                    if (origNameText.length() > 0) {
                        String nameText = capitalize(origNameText);
                        nameEdit.setText(nameText);
                        nameEdit.setSelection(nameText.length());
                    }
                }
            }
        });

        supportView = view.findViewById(R.id.support);
        return view;
    }

    /**
     * Posted to the scroll view so it runs after pending layout, when getBottom holds the field's
     * laid-out position; then the error is set, the field focused and scrolled into view, and
     * shaken.
     */
    private void showFieldError(TextInputLayout fieldLayout, View fieldEdit, String message) {
        scrollView.post(() -> {
            fieldLayout.setErrorEnabled(true);
            fieldLayout.setError(message);

            fieldEdit.requestFocus();
            scrollView.scrollTo(0, fieldEdit.getBottom());
            fieldEdit.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation));
        });
    }

    private boolean validateLoginFields(String login, String password) {
        // Old errors are cleared first; checks run in order login, password, network, and the
        // first failure stops with one error shown.
        loginLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);

        if (TextUtils.isEmpty(login)) {
            showFieldError(loginLayout, loginEdit, getString(R.string.login_require));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showFieldError(passwordLayout, passwordEdit, getString(R.string.password_require));
            return false;
        }
        if (!networkConnected) {
            ToastHelper.showError(getActivity(), getString(R.string.error_network));
            return false;
        }
        return true;
    }

    private boolean validateRegistrationFields(String email, String name) {
        // Same pattern for registration: name, then email through isValidEmail, then network.
        nameLayout.setErrorEnabled(false);
        emailLayout.setErrorEnabled(false);

        if (TextUtils.isEmpty(name)) {
            showFieldError(nameLayout, nameEdit, getString(R.string.name_require));
            return false;
        }
        if (!isValidEmail(email)) {
            showFieldError(emailLayout, emailEdit, getString(R.string.email_require));
            return false;
        }
        if (!networkConnected) {
            ToastHelper.showError(getActivity(), R.string.error_network);
            return false;
        }

        return true;
    }

    /**
     * Same web flow as the other providers, with its own service code.
     */
    public void startAppleAuth() {
        setProgressMessage(R.string.login_in_progress);
        AuthWebActivity.start(this, "ap", "auth_mode_reg", 2);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The four known fields return true for any action, so the keyboard's default handling is
        // consumed; other views return false.
        switch (v.getId()) {
            case R.id.signup_name:
                // Name Next with text stores it and moves focus to email after 200 ms with the
                // cursor at its end; an empty name shows an error instead.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String name = nameEdit.getText().toString();

                    if (!TextUtils.isEmpty(name)) {
                        nameEdit.postDelayed(() -> {
                            emailEdit.requestFocus();
                            emailEdit.setSelection(emailEdit.getText().toString().length());
                        }, 200);

                        viewModel.setName(name);
                    } else {
                        showFieldError(nameLayout, nameEdit, getString(R.string.name_require));
                    }
                }
                return true;

            case R.id.signup_email:
                // Email Done only hides the keyboard when the email is valid; registration is not
                // submitted from here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String email = emailEdit.getText().toString();

                    if (isValidEmail(email)) {
                        AppViewsHelper.hideKeyboard(v, null);
                    } else {
                        showFieldError(emailLayout, emailEdit, getString(R.string.email_require));
                    }
                }
                return true;

            case R.id.login_login:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!TextUtils.isEmpty(loginEdit.getText().toString())) {
                        loginEdit.postDelayed(() -> {
                            passwordEdit.requestFocus();
                            passwordEdit.setSelection(passwordEdit.getText().toString().length());
                        }, 200);
                    } else {
                        showFieldError(loginLayout, loginEdit, getString(R.string.login_require));
                    }
                }
                return true;

            case R.id.login_password:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        showFieldError(passwordLayout, passwordEdit, getString(R.string.password_require));
                    } else {
                        // Password Done hides the keyboard and passes submitLogin as the callback,
                        // so the submit happens through AppViewsHelper.
                        AppViewsHelper.hideKeyboard(v, this::submitLogin);
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the connectivity subscription together with the view, so the receiver does not
        // outlive it.
        disposables.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerConnectivityReceiver in onResume, so no broadcasts are handled while
        // paused.
        disposables.clear();
    }

    /**
     * 100 means the login tab and 101 the registration tab; the value is read by onActivityCreated
     * and restoreTabSelection.
     */
    void saveLoginMode(int mode) {
        prefs.setSelectedTab(mode);
    }
}
