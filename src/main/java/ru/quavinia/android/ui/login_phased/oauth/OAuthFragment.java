/*
 * Shows a panel of sign-in buttons in one of two language sets and turns each provider's reply
 * into a server request built as Request(700) and sent through MyLoveRequestManager. Web-based
 * services go through AuthWebActivity and come back to onActivityResult with a code and state for
 * requestOAuthByCode2. The VK SDK token is expanded with a users.get call and sent by
 * requestOAuthByVkUser, and a Google account goes to requestOAuthByAccessToken2. When the server
 * answers with field errors, OAuthRequestListener.handleErrors routes them to callbacks that open
 * name, email or account-choice dialogs, whose accept handlers call the same request method again
 * with the added data. hideProgressListener is used without a null check on every request path, so
 * setHideProgressListener has to run before any button is pressed.
 */
package ru.quavinia.android.ui.login_phased.oauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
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
import com.vk.sdk.api.model.VKApiCity;
import com.vk.sdk.api.model.VKApiCountry;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.activities.AuthWebActivity;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesUnauthActivity;
import ru.quavinia.android.ui.login.LoginAuthDialog;
import ru.quavinia.android.ui.login_phased.MainRegistrationFragment;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.EmailUtils;
import ru.quavinia.android.vo.OAuthError;

/**
 * Fragment whose views are bound in onCreateView and wired in onViewCreated, so that order is
 * required. Shared mutable state is the email and inputDialog fields used by the dialog retries,
 * plus the margin counters used by globalLayoutListener.
 */
@SuppressWarnings("Convert2Lambda")
public class OAuthFragment extends ProgressFragment {

    final static String TAG = OAuthFragment.class.toString();
    /**
     * Panel whose top margin globalLayoutListener adjusts; it is found in onCreateView before the
     * listener is registered on its tree observer.
     */
    LinearLayout authButtonsPanel;

    /**
     * Runs on each layout pass and pushes the button panel down by the free space left below it,
     * until that space stops changing or runs out. Each setLayoutParams call causes another layout
     * pass, which calls this listener again, so the adjustment repeats until the listener removes
     * itself.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // getLocationOnScreen fills the array with x and y, so index 1 is the panel's top edge
            // in screen pixels.
            int[] oauthButtonsPanelPosition = new int[2];
            authButtonsPanel.getLocationOnScreen(oauthButtonsPanelPosition);
            ConstraintLayout.LayoutParams authLayoutParams = (ConstraintLayout.LayoutParams) authButtonsPanel.getLayoutParams();

            int rootHeight = authButtonsPanel.getHeight();
            int screenHeight = ActivityUtils.getScreenHeight(getActivity());

            // Free pixels between the panel's bottom edge and the screen bottom. Example: screen
            // 1920, panel height 400, top at 1200 gives 1920 - 400 - 1200 = 320.
            int deltaMargin = screenHeight - rootHeight - oauthButtonsPanelPosition[1];

            Log.d(TAG, "---------------> screenHeight = " + screenHeight +
                    " | oauthHeight = " + rootHeight +
                    " | location[1] = " + oauthButtonsPanelPosition[1] +
                    " | oauthMarginTop = " + deltaMargin +
                    " | oldMarginTop = " + oldMarginTop);
            Log.d(TAG, "---------------> countCurrentAttempts = " + countCurrentAttempts);

            // Once layoutDone is set, the margins are no longer touched; only the counters below
            // still update before the listener is removed.
            if(!layoutDone){
                // Positive space becomes the new top margin and is remembered. With the 320
                // example the margin is set to 320; if the next pass finds the panel now at 1520,
                // deltaMargin is 0 and the else branch keeps 320 + 0 = 320.
                if(deltaMargin > 0) {
                    authLayoutParams.setMargins(0, deltaMargin, 0, 0);
                    oldMarginTop = deltaMargin;
                } else {
                    // A negative delta shrinks the last applied margin by the overflow, e.g. old
                    // 320 and delta -40 gives 280. With no earlier positive margin the params are
                    // left as they were.
                    if(oldMarginTop > 0) {
                        authLayoutParams.setMargins(0, oldMarginTop + deltaMargin, 0, 0);
                    }
                }
                // Reapplying the params requests a new layout, which is what triggers the next
                // call of this listener.
                authButtonsPanel.setLayoutParams(authLayoutParams);
            }

            // Counts passes in which the remembered margin did not change since the previous pass.
            // In the 320 example the first pass sees 0 vs 320 and does not count, and later passes
            // at 320 count 1, 2, 3.
            if(previousMarginTop == oldMarginTop) {
                countCurrentAttempts++;
            }

            // stop adjusting once the panel no longer fits or the margin has stayed unchanged long enough
            if (deltaMargin == 0 && oldMarginTop < 0 || deltaMargin < 0 || countCurrentAttempts >= maxAttempts){
                layoutDone = true;
                removeOAuthLayoutListener();
            }

            // Saved so the next pass can tell whether the margin moved.
            previousMarginTop = oldMarginTop;
        }
    };

    /**
     * Single-string callback shared by the email, name and account-choice dialogs; the string is
     * an email, a name or a login depending on which dialog calls it.
     */
    public interface OnAcceptListener {
        void onAccept(String login);
    }

    /**
     * Supplied by the host through setHideProgressListener. Each request method calls showProgress
     * before sending, and each reply callback calls hideProgress.
     */
    public interface HideProgressInterface {
        void showProgress();
        void hideProgress();
    }

    /**
     * Callback for the combined dialog, given a non-empty name and an email that passed
     * EmailUtils.isValidEmail.
     */
    interface OnAcceptNameAndEmailListener {
        void onAccept(String name, String email);
    }

    /**
     * Permissions requested from VK in loginWithVk.
     */
    private final static String[] VK_SCOPES = new String[] {
            "notify",
            "photos",
            "email"
    };

    private TextView orLabel;
    /**
     * Two parallel sets of buttons, one per language layout; onViewCreated gives each pair the
     * same action, so both sets behave alike whichever is visible.
     */
    private View btnVk, btnMail, btnOk, btnFb, btnGp, btnYa, btnMsn, btnApple, btnAuthMore, btnSupport, btnVkRu, btnMailRu, btnOkRu, btnFbRu, btnGpRu, btnYaRu, btnMsnRu, btnAppleRu, btnAuthMoreRu;

    /**
     * onCreateView shows only one of authLayoutEng and authLayoutRus, and both extra rows start
     * hidden until the "more" buttons toggle them.
     */
    LinearLayout authLayoutEng, moreAuthLayoutEng, authLayoutRus, moreAuthLayoutRus;

    private GoogleSignInClient googleSignInClient;
    /**
     * First user from the VK users.get response, set in onActivityResult before
     * requestOAuthByVkUser is called with it.
     */
    private VKApiUserFull vkUser;

    /**
     * Last email accepted in an input dialog. The VK account-choice retry sends this value, which
     * is still "" if no email dialog was accepted yet.
     */
    String email = "";

    /**
     * Name dialog currently open, or null. showInputNameDialog sets it, and its accept and cancel
     * handlers clear it; the code-path email retry is skipped while it is non-null.
     */
    AlertDialog inputDialog = null;

    /**
     * Assigned in onCreateView and again in onActivityCreated; requestOAuthByCode2 re-fetches it
     * if it is still null.
     */
    private AppPreferences preferences;

    HideProgressInterface hideProgressListener;

    /**
     * Relies on onCreateView having found every button; a missing view id would make these calls
     * throw.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnVk.setOnClickListener(v -> loginWithVk());
        btnMail.setOnClickListener(v -> loginWithMailRu());
        btnOk.setOnClickListener(v -> loginWithOk());
        btnFb.setOnClickListener(v -> loginWithFacebook());
        btnGp.setOnClickListener(v -> startGoogleSignIn());
        btnYa.setOnClickListener(v -> loginWithYandex());
        btnMsn.setOnClickListener(v -> loginWithMs());
        btnApple.setOnClickListener(v -> loginWithApple());
        // Both "more" buttons scroll the registration screen to the bottom and then show or hide
        // the extra row of their own language set.
        btnAuthMore.setOnClickListener(v -> {
            MainRegistrationFragment.scrollToBottom();
            toggleMoreAuthEng();
        });

        btnVkRu.setOnClickListener(v -> loginWithVk());
        btnMailRu.setOnClickListener(v -> loginWithMailRu());
        btnOkRu.setOnClickListener(v -> loginWithOk());
        btnFbRu.setOnClickListener(v -> loginWithFacebook());
        btnGpRu.setOnClickListener(v -> startGoogleSignIn());
        btnYaRu.setOnClickListener(v -> loginWithYandex());
        btnMsnRu.setOnClickListener(v -> loginWithMs());
        btnAppleRu.setOnClickListener(v -> loginWithApple());
        btnAuthMoreRu.setOnClickListener(v -> {
            MainRegistrationFragment.scrollToBottom();
            toggleMoreAuthRus();
        });


        btnSupport.setOnClickListener(v -> openFeedback());
    }

    public void setHideProgressListener(HideProgressInterface listener){
        hideProgressListener = listener;
    }

    /**
     * Last positive free space applied as the panel's top margin; the negative-delta branch
     * subtracts from it.
     */
    int oldMarginTop = 0;
    /**
     * Value of oldMarginTop at the end of the previous layout pass.
     */
    int previousMarginTop = 0;
    /**
     * Number of layout passes with an unchanged margin after which the listener stops.
     */
    int maxAttempts = 3;
    /**
     * Unchanged-margin passes seen so far; it only grows, it is never reset.
     */
    int countCurrentAttempts = 0;
    /**
     * Set once adjusting should stop, just before the listener removes itself.
     */
    boolean layoutDone = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferences = AppPreferences.getInstance();

        Log.d(TAG, "-----------------> preferences.getSelectedTab = " + preferences.getSelectedTab());

        if(preferences.getSelectedTab() == 100)
            orLabel.setText(R.string.or_login_with);
        else if(preferences.getSelectedTab() == 101)
            orLabel.setText(R.string.or_sign_up_with);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "-------------> onActivityResult(): OAuthFragment: requestCode = " + requestCode + " | resultCode = " + resultCode);

        if (requestCode == 102) {
            // The task is handed over as is; a failed sign-in surfaces as ApiException inside
            // handleGoogleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else if (VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onError(VKError error) {
                // Any VK login error, including a user cancel, shows the same canceled message.
                String errorMessage = getResources().getString(R.string.vk_auth_canceled);
                ToastHelper.showMessage(getContext(), errorMessage);
            }

            @Override
            public void onResult(VKAccessToken accessToken) {
                // Progress stays on while users.get runs and is hidden in both onComplete and
                // onError.
                hideProgressListener.showProgress();

                // Called without user ids, so the request describes the account the token belongs
                // to; these fields feed gender, name, birthday, city, country and photo in
                // requestOAuthByVkUser.
                VKRequest vkRequest =  VKApi.users().get(
                        VKParameters.from("fields", "id, first_name, last_name, email, sex, bdate, city, country, photos")
                );
                // Lets the SDK retry the call up to 10 times; attemptFailed below is called
                // between retries and does nothing, so only the final onComplete or onError
                // reaches the user.
                vkRequest.attempts = 10;

                vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(final VKResponse response) {
                        hideProgressListener.hideProgress();

                        // users.get yields a VKList of full user models; index 0 is the current
                        // account.
                        VKList<VKApiUserFull> users = (VKList<VKApiUserFull>) response.parsedModel;
                        vkUser = users.get(0);

                        // accessToken.accessToken and accessToken.email are passed as the token and the token
                        // email arguments of requestOAuthByVkUser.
                        requestOAuthByVkUser(vkUser, accessToken.accessToken, accessToken.email, null, null);
                    }

                    @Override
                    public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                        // just ignore
                    }

                    @Override
                    public void onError(VKError error) {
                        hideProgressListener.hideProgress();
                        // The SDK's own error text is shown as given.
                        String errorMessage = error.errorMessage;
                        ToastHelper.showMessage(getActivity(), errorMessage);


                    }
                });
            }
        })) {
            Log.d(TAG, "--------------> It was VKauth !");

        } else if (resultCode == Activity.RESULT_OK) {
            // Code 1 opens navigation at tab 1 and finishes the host, but only while the fragment
            // is still attached to an activity.
            if (requestCode == 1) {
                Activity activity = getActivity();
                if (activity != null) {
                    NavigationActivity.startWithTab(activity, 1);
                    activity.finish();
                }
            } else if (requestCode == 2) {
                // Reads the authorization code, state and service id returned by the web sign-in
                // screen for code 2, the value every web login method passes to
                // AuthWebActivity.start.
                String code = data.getStringExtra("code");
                String state = data.getStringExtra("state");
                String serviceId = data.getStringExtra("service");
                // First attempt sends no email, login or name; the dialog callbacks in
                // requestOAuthByCode2 fill them in on later attempts.
                requestOAuthByCode2(code, state, serviceId, null, null, null);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_oauth_methods, container, false);
        preferences = AppPreferences.getInstance();

        orLabel = root.findViewById(R.id.or_label);
        btnVk = root.findViewById(R.id.btn_vk);
        btnMail = root.findViewById(R.id.btn_mail);
        btnOk = root.findViewById(R.id.btn_ok);
        btnFb = root.findViewById(R.id.btn_fb);
        btnGp = root.findViewById(R.id.btn_gp);
        btnYa = root.findViewById(R.id.btn_ya);
        root.findViewById(R.id.btn_twitter);
        btnMsn = root.findViewById(R.id.btn_msn);
        btnApple = root.findViewById(R.id.btn_apple);
        btnAuthMore = root.findViewById(R.id.btn_auth_more);

        btnVkRu = root.findViewById(R.id.btn_vk_ru);
        btnMailRu = root.findViewById(R.id.btn_mail_ru);
        btnOkRu = root.findViewById(R.id.btn_ok_ru);
        btnFbRu = root.findViewById(R.id.btn_fb_ru);
        btnGpRu = root.findViewById(R.id.btn_gp_ru);
        btnYaRu = root.findViewById(R.id.btn_ya_ru);
        root.findViewById(R.id.btn_twitter_ru);
        btnMsnRu = root.findViewById(R.id.btn_msn_ru);
        btnAppleRu = root.findViewById(R.id.btn_apple_ru);
        btnAuthMoreRu = root.findViewById(R.id.btn_auth_more_ru);

        authLayoutEng = root.findViewById(R.id.authLayoutEng);
        moreAuthLayoutEng = root.findViewById(R.id.moreAuthLayoutEng);

        authLayoutRus = root.findViewById(R.id.authLayoutRus);
        moreAuthLayoutRus = root.findViewById(R.id.moreAuthLayoutRus);

        // English shows the first button set; any other language shows the second one. The extra
        // row of the visible set stays hidden until toggled.
        if(LangHelper.getCurrentLanguage().equalsIgnoreCase(LangHelper.LANG_EN)) {
            authLayoutEng.setVisibility(View.VISIBLE);
            moreAuthLayoutEng.setVisibility(View.GONE);

            authLayoutRus.setVisibility(View.GONE);
        } else {
            authLayoutEng.setVisibility(View.GONE);
            moreAuthLayoutEng.setVisibility(View.GONE);

            authLayoutRus.setVisibility(View.VISIBLE);
        }
        // Hidden regardless of language, so the second set's extra row also starts closed.
        moreAuthLayoutRus.setVisibility(View.GONE);
        btnSupport = root.findViewById(R.id.support);

        authButtonsPanel = root.findViewById(R.id.auth_buttons_panel);
        Log.d(TAG, "-----------> initOauthMargin.call #1");
        // Registered before the view is attached; the listener then runs on each layout pass until
        // removeOAuthLayoutListener is called from it.
        initOauthMargin();
        return root;
    }

    private void initOauthMargin() {
        Log.d(TAG, "-----------> initOauthMargin()");
        authButtonsPanel.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * removeOnGlobalLayoutListener exists from API 16; older versions only have the
     * removeGlobalOnLayoutListener name.
     */
    private void removeOAuthLayoutListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            authButtonsPanel.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            authButtonsPanel.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Web-based login: sets the progress text, then starts AuthWebActivity with a service code
     * ("mr" here), the mode "auth_mode_reg" and 2. The methods below differ only in the code
     * passed: "fb", "ok", "ya", "ap" and "ms".
     */
    private void loginWithMailRu() {
        setProgressMessage(R.string.login_in_progress);
        AuthWebActivity.start(this, "mr", "auth_mode_reg", 2);
    }

    private void loginWithFacebook() {
        setProgressMessage(R.string.login_in_progress);
        AuthWebActivity.start(this, "fb", "auth_mode_reg", 2);
    }

    private void loginWithOk() {
        setProgressMessage(R.string.login_in_progress);
        AuthWebActivity.start(this, "ok", "auth_mode_reg", 2);
    }

    /**
     * Uses the VK SDK login with the scopes above; its result is picked up by
     * VKSdk.onActivityResult in onActivityResult.
     */
    private void loginWithVk() {
        setProgressMessage(R.string.login_in_progress);
        VKSdk.login(getActivity(), VK_SCOPES);
    }

    void loginWithYandex() {
        setProgressMessage(R.string.login_in_progress);
        AuthWebActivity.start(this, "ya", "auth_mode_reg", 2);
    }

    public void loginWithApple() {
        setProgressMessage(R.string.login_in_progress);
        AuthWebActivity.start(this, "ap", "auth_mode_reg", 2);
    }

    public void loginWithMs() {
        setProgressMessage(R.string.login_in_progress);
        AuthWebActivity.start(this, "ms", "auth_mode_reg", 2);
    }

    /**
     * Rebuilds the client on each click, asking for an ID token for the server client id plus the
     * email, and starts the picker with 102, the code onActivityResult checks first.
     */
    private void startGoogleSignIn() {
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestIdToken(getString(R.string.server_client_id));
        gsoBuilder.requestEmail();
        GoogleSignInOptions gso = gsoBuilder.build();

        googleSignInClient = GoogleSignIn.getClient(getContext(), gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 102);
    }

    /**
     * Google path. Sends the ID token, account id, email, display name and photo; login is null on
     * the first call and set only when the account-choice dialog re-calls this method. Server
     * requests for name or email are only logged on this path, not asked for.
     */
    final void requestOAuthByAccessToken2(
            final String service,
            final String accessToken,
            final String appId,

            final String dataEmail,
            final String dataName,
            final Uri photoUrl,
            final String login
    ) {
        Log.d(TAG, "-----------------------------> requestOAuthByAccessToken() #1");

        hideProgressListener.showProgress();

        // The same request type 700 is used by all three request methods; only the fields differ.
        Request request = new Request(700);

        if (!TextUtils.isEmpty(login)) {
            request.put("login", login);
        }


        // Pid is added only when one is stored in preferences.
        if (!TextUtils.isEmpty(preferences.getPid())) {
            request.put("pid", preferences.getPid());
        }

        request.put("data_user_id", appId);

        if (!TextUtils.isEmpty(dataEmail))
            request.put("data_email", dataEmail);

        request.put("access_token", accessToken);
        request.put("service", service);

        // Name is sent even when the account has no display name.
        request.put("name", dataName);

        // The device language is mapped by LangHelper before it is sent.
        String language = LangHelper.resolveLanguage(Locale.getDefault().getLanguage());
        request.put("lang", language);

        if (photoUrl != null)
            request.put("photo_url", photoUrl.toString());

        // The listener's callbacks run after the network reply, which is why most of them check
        // isAdded() before touching the UI.
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new OAuthRequestListener(getActivity()) {
            @Override
            public void onRequestCustomError(Request request, Bundle data) throws NullPointerException {
                super.onRequestCustomError(request, data);
                hideProgressListener.hideProgress();
            }


            @Override
            public void onRequestSelectUser(List<OAuthError.User> userList) {
                hideProgressListener.hideProgress();
                // isAdded() guards against showing dialogs once the fragment is no longer in a usable
                // state, after the async response.
                if (!isAdded()) return;
                // Re-sends with identical arguments plus the chosen login.
                showLoginAuthDialog(getActivity(), userList, new OnAcceptListener() {
                    @Override
                    public void onAccept(String login) {
                        requestOAuthByAccessToken2(service, accessToken, appId, dataEmail, dataName, photoUrl, login);
                    }
                });
            }

            @Override
            public void onRequestFinished(Request request, Bundle data) {
                super.onRequestFinished(request, data);

                hideProgressListener.hideProgress();
                if (!isAdded()) return;

                // "new" in the reply marks a fresh registration, logged as a sign-up; otherwise
                // the call is logged as a login. A missing key reads as false.
                final boolean isGoogleSignUpFinished = data.getBoolean("new");
                if (isGoogleSignUpFinished) {
                    ServerLogger.logSignUp(service);
                } else {
                    ServerLogger.logLogin(service);
                }

                // Final handling of a successful reply is left to AuthHelper with the full
                // response bundle.
                AuthHelper.handleAuthResult(getActivity(), data);

            }

            // On this path a request for name and/or email hides progress and logs a warning to
            // the server without any dialog or retry; the next two overrides do the same.
            @Override
            public void onRequestInputNameAndEmail2(String name, String email) {
                hideProgressListener.hideProgress();
                ServerLogger.logToServer(Log.WARN, TAG, "Google onRequestInputNameAndEmail");
            }

            @Override
            public void onRequestInputEmail2(String email, String name) {
                hideProgressListener.hideProgress();
                ServerLogger.logToServer(Log.WARN, TAG, "Google onRequestInputEmail");
            }

            @Override
            public void onRequestInputName2(String name) {
                hideProgressListener.hideProgress();
                ServerLogger.logToServer(Log.WARN, TAG, "Google onRequestInputName");
            }

            // A generic failure additionally shows a connection-error toast on this path.
            @Override
            public void handleGenericError() {
                super.handleGenericError();
                hideProgressListener.hideProgress();
                ToastHelper.showToast(OAuthFragment.this.getContext(), R.string.error_connection_error);
            }

        });
    }

    /**
     * Web-code path. First called from onActivityResult with nulls, then re-called by the dialog
     * callbacks below with the collected email, login or name, keeping the same code, state and
     * service.
     */
    public void requestOAuthByCode2(
            final String code,
            final String state,
            final String serviceId,
            final String dataEmail,
            final String login,
            final String dataName
    ) {
        hideProgressListener.showProgress();

        Log.d(TAG, "-----------------------------> requestOAuthByCode() #1");

        // preferences may not be set yet when this runs, so it is fetched here.
        if(preferences == null) {
            preferences = AppPreferences.getInstance();
        }

        Request request = new Request(700);
        request.put("code", code);

        if (!TextUtils.isEmpty(state))
            request.put("state", state);

        request.put("service", serviceId);

        if (!TextUtils.isEmpty(dataEmail))
            request.put("email", dataEmail);

        if (!TextUtils.isEmpty(login))
            request.put("login", login);

        if (!TextUtils.isEmpty(preferences.getPid())) {
            request.put("pid", preferences.getPid());
        }

        // The name is left out when it is null, empty, or the literal text "null".
        if (dataName!=null && !dataName.equals("null") && !TextUtils.isEmpty(dataName)) {
            request.put("name", dataName);
        }

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new OAuthRequestListener(getActivity()) {

            @Override
            public void onRequestFinished(Request request, Bundle data) {
                super.onRequestFinished(request, data);

                hideProgressListener.hideProgress();
                if (!isAdded()) return;

                final boolean isGoogleSignUpFinished = data.getBoolean("new");
                if (isGoogleSignUpFinished) {
                    ServerLogger.logSignUp(serviceId);
                } else {
                    ServerLogger.logLogin(serviceId);
                }

                AuthHelper.handleAuthResult(getActivity(), data);
            }

            @Override
            public void handleGenericError() {
                super.handleGenericError();
                hideProgressListener.hideProgress();
            }

            @Override
            public void onRequestInputNameAndEmail2(String name, String email) {
                hideProgressListener.hideProgress();
                if (!isAdded()) return;

                String inputNameTitle = getString(R.string.input_your_name);
                String inputEmailTitle = getString(R.string.lable_auth_set_email);

                // Accepting stores the email in the field and re-sends with the email as dataEmail
                // and the entered name as both login and dataName.
                showInputNameAndEmailDialog(getActivity(), inputNameTitle, inputEmailTitle, new OnAcceptNameAndEmailListener() {
                    @Override
                    public void onAccept(String name, String email) {
                        OAuthFragment.this.email = email;
                        requestOAuthByCode2(code, state, serviceId, email, name, name);
                    }
                });
            }

            @Override
            public void onRequestInputEmail2(String toShowEmail, String dataName) {
                hideProgressListener.hideProgress();
                if (!isAdded()) return;

                // When the server gave a name, the message starts with a line built from
                // message_as_auth and that name.
                String elDialogName = "";
                if (dataName!=null && !dataName.equals("null") && !TextUtils.isEmpty(dataName)) {
                    elDialogName = getString(R.string.message_as_auth, dataName) + "\n";
                }
                String elDialogMessage = elDialogName + getString(R.string.lable_auth_set_email);

                // The field is prefilled with this attempt's dataEmail, which is null on the first
                // call. An accepted email replaces dataEmail while keeping the current login and
                // name.
                showInputEmailDialog(getActivity(), elDialogMessage, dataEmail, new OnAcceptListener() {
                    @Override
                    public void onAccept(String email2) {
                        email = email2;
                        // inputDialog is only set by showInputNameDialog. While a name dialog is
                        // open, accepted emails do not resend the request here.
                        if(inputDialog == null) {
                            requestOAuthByCode2(code, state, serviceId, email2, login, dataName);
                        }
                    }
                });
            }

            @Override
            public void onRequestInputName2(String dataName2) {
                hideProgressListener.hideProgress();
                if (!isAdded()) return;

                String message_NameTitle = getString(R.string.input_your_name);
                // The entered name is passed as both login and dataName, while dataEmail from this
                // attempt is kept.
                showInputNameDialog(getActivity(), message_NameTitle, new OnAcceptListener() {
                    @Override
                    public void onAccept(String name) {
                        requestOAuthByCode2(code, state, serviceId, dataEmail, name, name);
                    }
                });
            }

            @Override
            public void onRequestSelectUser(List<OAuthError.User> userList) {
                hideProgressListener.hideProgress();
                if (!isAdded()) return;

                // The chosen login is added while this attempt's email and name are kept.
                showLoginAuthDialog(getActivity(), userList, new OnAcceptListener() {
                    @Override
                    public void onAccept(String login) {
                        requestOAuthByCode2(code, state, serviceId, dataEmail, login, dataName);
                    }
                });
            }
        });
    }

    /**
     * VK path. selectedUserLogin and inputtedEmail are null on the first call; the retry callbacks
     * fill them from dialogs while user, token and tokenEmail stay the same.
     */
    public void requestOAuthByVkUser(VKApiUserFull user, String token, String tokenEmail, String selectedUserLogin, String inputtedEmail) {
        hideProgressListener.showProgress();
        Log.d(TAG, "-----------------------------> requestOAuthByAccessToken() #2");
        String serviceId = "vk";

        Request request = new Request(700);

        if (!TextUtils.isEmpty(selectedUserLogin)) {
            request.put("login", selectedUserLogin);
        }

        // A dialog-entered email is sent as "email", separately from the email the VK token
        // carried, which goes as "data_email".
        if(!TextUtils.isEmpty(inputtedEmail))
            request.put("email", inputtedEmail);

        if(!TextUtils.isEmpty(tokenEmail))
            request.put("data_email", tokenEmail);

        if (!TextUtils.isEmpty(preferences.getPid())) {
            request.put("pid", preferences.getPid());
        }

        request.put("access_token", token);
        request.put("service", serviceId);
        request.put("data_user_id", String.valueOf(user.id));
        // VK's sex 1 (female) sends "g"; male or unknown sends "b".
        request.put("gender", user.sex == 1 ? "g" : "b");
        // Joins first and last name with a space; String.format renders a null part as the text
        // "null".
        String name = String.format("%s %s", user.first_name, user.last_name);
        request.put("name", name);
        // parseBirthDate turns "5.3.1990" into "1990-03-05". A date without a year such as "5.3"
        // becomes "03-05", and a null bdate gives "".
        String birthDate = parseBirthDate(user.bdate);
        if(TextUtils.isEmpty(birthDate)){
            birthDate = "";
        }
        request.put("birthday", birthDate);

        String language = LangHelper.resolveLanguage(Locale.getDefault().getLanguage());
        request.put("lang", language);


        // City and country are sent only when VK returned the object; a missing title is sent as
        // an empty string.
        VKApiCity city = user.city;
        if (city != null) {
            String cityName = city.title;
            if (cityName == null) cityName = "";
            request.put("city", cityName);
        }

        VKApiCountry country = user.country;
        if (country != null) {
            String countryName = country.title;
            if (countryName == null) countryName = "";
            request.put("country", countryName);
        }

        // The largest original photo is sent only if its URL is not blank.
        String photoUrl = user.photo_max_orig;
        if (photoUrl != null && photoUrl.trim().length() > 0) {
            request.put("photo_url", user.photo_max_orig);
        }

        // send request
        {
            Log.d(TAG, "---------------> execute.vkAuthRequest");
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new OAuthRequestListener(getActivity()) {

                @Override
                public void onRequestCustomError(Request request, Bundle data) throws NullPointerException {
                    Log.d(TAG, "-----------------> request.response: onRequestCustomError()");
                    super.onRequestCustomError(request, data);

                    hideProgressListener.hideProgress();
                }

                @Override
                public void onRequestFinished(Request request, Bundle data) {
                    Log.d(TAG, "-----------------> request.response: onRequestFinished()");
                    super.onRequestFinished(request, data);

                    hideProgressListener.hideProgress();
                    if (!isAdded()) return;

                    final boolean isVkSignUp = data.getBoolean("new");
                    // The VK user id is stored only after a successful reply, before the result is
                    // handled.
                    AppPreferences.getInstance().setVkUserId(user.id);
                    if (isVkSignUp) {
                        ServerLogger.logSignUp("vk");
                    } else {
                        ServerLogger.logLogin("vk");
                    }

                    AuthHelper.handleAuthResult(getActivity(), data);
                }

                @Override
                public void handleGenericError() {
                    Log.d(TAG, "-----------------> request.response: onError()");
                    super.handleGenericError();
                    hideProgressListener.hideProgress();
                }


                @Override
                public void onRequestInputNameAndEmail2(String name, String email) {
                    Log.d(TAG, "-----------------> request.response: onRequestInputNameAndEmail()");

                    hideProgressListener.hideProgress();

                    if (!isAdded()) return;

                    String inputNameTitle = getString(R.string.input_your_name);
                    String inputEmailTitle = getString(R.string.lable_auth_set_email);

                    // Accepting sends the entered name as selectedUserLogin and the email as
                    // inputtedEmail; the email is also kept in the email field.
                    showInputNameAndEmailDialog(getActivity(), inputNameTitle, inputEmailTitle, new OnAcceptNameAndEmailListener() {
                        @Override
                        public void onAccept(String name, String email) {
                            OAuthFragment.this.email = email;
                            requestOAuthByVkUser(user, token, tokenEmail, name, email);
                        }
                    });
                }

                @Override
                public void onRequestInputEmail2(String toShowEmail, String dataName) {
                    Log.d(TAG, "-----------------> request.response: onRequestInputEmail()");

                    hideProgressListener.hideProgress();

                    if (!isAdded()) return;

                    String elDialogName = "";
                    if (dataName!=null && !dataName.equals("null") && !TextUtils.isEmpty(dataName)) {
                        elDialogName = getString(R.string.message_as_auth, dataName) + "\n";
                    }
                    String elDialogMessage = elDialogName + getString(R.string.lable_auth_set_email);

                    // Prefilled with the token's email. An accepted email is kept in the field and
                    // re-sent as inputtedEmail with the current login unchanged.
                    showInputEmailDialog(getActivity(), elDialogMessage, tokenEmail, new OnAcceptListener() {
                        @Override
                        public void onAccept(String email2) {
                            email = email2;
                            requestOAuthByVkUser(user, token, tokenEmail,
                                    selectedUserLogin,
                                    email);
                        }
                    });
                }

                @Override
                public void onRequestInputName2(String dataName) {
                    Log.d(TAG, "-----------------> request.response: onRequestInputName()");

                    hideProgressListener.hideProgress();

                    if (!isAdded()) return;

                    String message_NameTitle = getString(R.string.input_your_name);
                    // The entered name is re-sent as selectedUserLogin, keeping this attempt's
                    // inputtedEmail.
                    showInputNameDialog(getActivity(), message_NameTitle, new OnAcceptListener() {
                        @Override
                        public void onAccept(String login_auth) {
                            requestOAuthByVkUser(user, token, tokenEmail,
                                    login_auth,
                                    inputtedEmail);
                        }
                    });
                }

                @Override
                public void onRequestSelectUser(List<OAuthError.User> userList) {
                    hideProgressListener.hideProgress();

                    if (!isAdded()) return;

                    // The chosen login is re-sent together with the email field, that is the last
                    // email accepted in any dialog, or "" if none.
                    showLoginAuthDialog(getActivity(), userList, new OnAcceptListener() {
                        @Override
                        public void onAccept(String login_auth) {
                            requestOAuthByVkUser(user, token, tokenEmail,
                                    login_auth,
                                    email);
                        }
                    });
                }
            });
        }
    }

    void openFeedback() {
        getActivity().startActivity(FeedbackCategoriesUnauthActivity.createIntent(getActivity()));
    }

    /**
     * Shows the account-choice dialog through the parent fragment manager under the tag
     * "login_dialog"; the listener receives the chosen login.
     */
    public void showLoginAuthDialog(final Activity activity, List<OAuthError.User> userList, OnAcceptListener onAcceptListener) {
        // Every dialog is skipped when the activity is finishing or isAdded() fails, so a late server
        // reply cannot attach a dialog to a dead window.
        if (activity.isFinishing() || !isAdded()) return;

        LoginAuthDialog dialog = LoginAuthDialog.newInstance(userList);
        dialog.setAcceptListener(onAcceptListener);
        dialog.show(getParentFragmentManager(), "login_dialog");
    }

    /**
     * Email dialog built in code. The positive button gets its own click listener after show(),
     * because getButton returns the button only once the dialog is shown; this replaces the
     * default dismiss, so an invalid email keeps the dialog open.
     */
    public void showInputEmailDialog(Activity activity, String message, String inputEmail, OnAcceptListener onAcceptListener) {
        if (activity.isFinishing() || !isAdded()) return;

        Log.d(TAG, "---------> showInputEmailDialog");

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(
                getResources().getDimensionPixelSize(R.dimen.base_16dp),
                getResources().getDimensionPixelSize(R.dimen.base_8dp),
                getResources().getDimensionPixelSize(R.dimen.base_16dp),
                getResources().getDimensionPixelSize(R.dimen.base_16dp)
        );
        TextView tv1 = new TextView(getActivity());
        tv1.setText(message);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ll.addView(tv1);

        final EditText input = new EditText(getActivity());
        input.setText(inputEmail);
        input.setHint("E-mail");
        ll.addView(input);

        // Not cancelable by back or outside touch. Cancel closes this dialog, also dismisses an
        // open name dialog if one is tracked, and shows the canceled toast.
        final AlertDialog dialogE = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.email_require).setView(ll)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
                    if(inputDialog != null){
                        inputDialog.dismiss();
                    }
                    ToastHelper.showToast(getActivity(), R.string.vk_auth_canceled);
                })
                .create();

        dialogE.show();

        Button button = dialogE.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String inputedMail = input.getText().toString();

                // A valid email reaches the callback before the dialog is dismissed; an invalid
                // one only shows a toast.
                if (EmailUtils.isValidEmail(inputedMail)) {
                    onAcceptListener.onAccept(inputedMail);
                    dialogE.dismiss();
                } else {
                    Toast.makeText(getActivity(), R.string.incorrect_email, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Combined name and email dialog, built and wired like showInputEmailDialog, with the positive
     * button replaced after show() so input errors keep it open.
     */
    public void showInputNameAndEmailDialog(Activity activity, String nameMessage, String emailMessage, OnAcceptNameAndEmailListener onAcceptListener) {
        if (activity.isFinishing() || !isAdded()) return;

        Log.d(TAG, "---------> showInputNameDialog");

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(
                getResources().getDimensionPixelSize(R.dimen.base_16dp),
                getResources().getDimensionPixelSize(R.dimen.base_8dp),
                getResources().getDimensionPixelSize(R.dimen.base_16dp),
                getResources().getDimensionPixelSize(R.dimen.base_16dp)
        );

        TextView tv1 = new TextView(getActivity());
        tv1.setText(nameMessage);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ll.addView(tv1);

        final EditText inputName = new EditText(getActivity());
        inputName.setHint(R.string.name);
        ll.addView(inputName);

        TextView tv2 = new TextView(getActivity());
        tv2.setText(emailMessage);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ll.addView(tv2);

        final EditText inputEmail = new EditText(getActivity());
        inputEmail.setHint("E-mail");
        ll.addView(inputEmail);

        final AlertDialog dialogD = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.specify_your_data).setView(ll)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> ToastHelper.showToast(getActivity(), R.string.vk_auth_canceled))
                .create();

        dialogD.show();

        Button button = dialogD.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String iName = inputName.getText().toString();
                String iEmail = inputEmail.getText().toString();

                // Email is checked first, so a bad email reports the email error even when the
                // name is also empty; only a valid email and a non-empty name reach the callback.
                if (!EmailUtils.isValidEmail(iEmail)) {
                    Toast.makeText(getActivity(), R.string.incorrect_email, Toast.LENGTH_LONG).show();
                } else if (!TextUtils.isEmpty(iName)) {
                    onAcceptListener.onAccept(iName, iEmail);
                    dialogD.dismiss();
                } else {
                    Toast.makeText(getActivity(), R.string.name_require, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Name dialog whose instance is kept in inputDialog while it is open, so other code can see or
     * dismiss it.
     */
    public void showInputNameDialog(Activity activity, String message, OnAcceptListener onAcceptListener) {
        if (activity.isFinishing() || !isAdded()) return;

        Log.d(TAG, "---------> showInputNameDialog");

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(
                getResources().getDimensionPixelSize(R.dimen.base_16dp),
                getResources().getDimensionPixelSize(R.dimen.base_8dp),
                getResources().getDimensionPixelSize(R.dimen.base_16dp),
                getResources().getDimensionPixelSize(R.dimen.base_16dp)
        );

        TextView tv1 = new TextView(getActivity());
        tv1.setText(message);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ll.addView(tv1);

        final EditText input = new EditText(getActivity());
        input.setHint(R.string.name);
        ll.addView(input);

        // Stored in the field, so while it is open it blocks the email-dialog retry in
        // requestOAuthByCode2.
        inputDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.name_require).setView(ll)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
                    // Clearing the field on cancel lets later email retries in requestOAuthByCode2
                    // resend again.
                    inputDialog = null;
                    ToastHelper.showToast(getActivity(), R.string.vk_auth_canceled);
                })
                .create();

        inputDialog.show();

        Button button = inputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String inputedText = input.getText().toString();

                if (!TextUtils.isEmpty(inputedText)) {
                    // The callback runs while inputDialog still refers to this dialog; the field
                    // is cleared only after the dismiss.
                    onAcceptListener.onAccept(inputedText);
                    inputDialog.dismiss();
                    inputDialog = null;
                } else {
                    Toast.makeText(getActivity(), R.string.name_require, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Inner, not static, so it can reach hideProgressListener and the fragment. Each request
     * method supplies the four input callbacks; handleErrors turns the server's field-error map
     * into calls to them.
     */
    abstract public class OAuthRequestListener extends DefaultRequestListener {

        public OAuthRequestListener(Context context) {
            super(context);
        }

        public abstract void onRequestInputNameAndEmail2(String toShowName, String toShowEmail);

        public abstract void onRequestInputEmail2(String toShowEmail, String dataName);

        public abstract void onRequestInputName2(String dataName);

        public abstract void onRequestSelectUser(List<OAuthError.User> userList);

        @Override
        public void handleErrors(final Map<String, Object> inputErrorHighlight) {
            // Progress is hidden before any dialog callback runs.
            hideProgressListener.hideProgress();

            Gson gson = new Gson();

            String toShowName = null;

            Log.d(TAG, "-------> inputErrorHighlight");
            // Logs every key and value of the error map; each value is read as a String.
            for(Map.Entry<String, Object> entry : inputErrorHighlight.entrySet()) {
                String s = entry.getKey();
                String value = (String)entry.getValue();
                Log.d(TAG, "key = " + s + " | value = " + value);
            }

            // "uinfo" holds a JSON object whose "name" is only used as the name argument of the
            // email-only callback.
            if (inputErrorHighlight.containsKey("uinfo")) {
                String uinfo = (String) inputErrorHighlight.get("uinfo");
                Log.d(TAG, "----------> uinfoRaw = " + uinfo);

                try {
                    JSONObject infoObject = new JSONObject(uinfo);
                    // On a JSON error the name stays null and the email prompt is shown without
                    // the name line.
                    toShowName = infoObject.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The name and email branches exclude each other: both keys open the combined prompt,
            // otherwise "name" alone or "email" alone opens its own prompt.
            if (inputErrorHighlight.containsKey("name") && inputErrorHighlight.containsKey("email")) {
                String toShowName2 = (String) inputErrorHighlight.get("name");
                String toShowEmail2 = (String) inputErrorHighlight.get("email");
                onRequestInputNameAndEmail2(toShowName2, toShowEmail2);
            }
            else if (inputErrorHighlight.containsKey("name")) {
                String dataName = (String) inputErrorHighlight.get("name");
                onRequestInputName2(dataName);
            }
            else if (inputErrorHighlight.containsKey("email")){
                String toShowEmail = (String) inputErrorHighlight.get("email");
                onRequestInputEmail2(toShowEmail, toShowName);
            }

            // Checked separately from the branches above, so "users" can trigger the
            // account-choice callback together with one of them; Gson parses the JSON list into
            // OAuthError.User entries.
            if (inputErrorHighlight.containsKey("users")) {
                String usersRaw = (String) inputErrorHighlight.get("users");
                List<OAuthError.User> userList = gson.fromJson(usersRaw, new TypeToken<List<OAuthError.User>>() {}.getType());
                onRequestSelectUser(userList);
            }
        }
    }

    // converts a "d.m.yyyy" date into "yyyy-mm-dd" with zero-padded parts
    private String parseBirthDate(String date) {
        // Returns "" for null or empty input and also after a caught exception, so the result is
        // not null.
        String resultDate = "";
        try {
            if (date != null && !TextUtils.isEmpty(date) && !date.equalsIgnoreCase("")) {
                // Pattern.quote is needed because split takes a regex, where a bare "." would
                // match every character.
                String[] inputDates = date.split(Pattern.quote("."));
                // Walks the parts from last to first. For "5.3.1990": i=2 appends "1990-", i=1
                // appends "03-", and i=0 appends "05" with no dash because i - 1 is -1, giving
                // "1990-03-05".
                for (int i = inputDates.length - 1; i > -1; i--) {
                    int temp = Integer.valueOf(inputDates[i]);
                    // Single-digit values get a leading zero; parsing first also turns "007" into
                    // "07".
                    if (temp < 10) {
                        inputDates[i] = "0" + temp;
                    }
                    resultDate += (i - 1) != -1 ? inputDates[i] + "-" : inputDates[i];
                }
            }
        }
        catch (IndexOutOfBoundsException ex){
            // The failure is only logged to Crashlytics, and whatever was built so far is
            // returned.
            FirebaseCrashlytics.getInstance().log("6 ) " + TAG + "-> parseBirthDate exeption:" + ex.getStackTrace().toString());
        }
        return resultDate;
    }

    /**
     * getResult(ApiException.class) throws on a failed or canceled sign-in. On success the ID
     * token, account id, email, name and photo are sent as service "gp" with no login.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount acc = completedTask.getResult(ApiException.class);

            String token = acc.getIdToken();
            String appId = acc.getId();
            String email = acc.getEmail();
            String name = acc.getDisplayName();
            Uri photoUrl = acc.getPhotoUrl();
            String serviceId = "gp";

            requestOAuthByAccessToken2(serviceId, token, appId, email, name, photoUrl, null);
        } catch (ApiException e) {
            // A failed sign-in shows a toast and reports only the status code to the server.
            ToastHelper.showToast(getContext(), R.string.google_paid_unreachable);
            ServerLogger.logToServer(Log.WARN, TAG, "Google signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Shows the first set's extra row if hidden, hides it otherwise; toggleMoreAuthRus does the
     * same for the second set.
     */
    public void toggleMoreAuthEng() {
        if(moreAuthLayoutEng.getVisibility() == View.VISIBLE){
            moreAuthLayoutEng.setVisibility(View.GONE);
        } else {
            moreAuthLayoutEng.setVisibility(View.VISIBLE);
        }
    }

    public void toggleMoreAuthRus() {
        if(moreAuthLayoutRus.getVisibility() == View.VISIBLE){
            moreAuthLayoutRus.setVisibility(View.GONE);
        } else {
            moreAuthLayoutRus.setVisibility(View.VISIBLE);
        }
    }
}
