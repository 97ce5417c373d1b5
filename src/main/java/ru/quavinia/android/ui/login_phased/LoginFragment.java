/*
 * Login screen that takes an e-mail, phone or user login plus a password, with an embedded OAuth
 * fragment and a switch to the registration flow. submitLogin copies the trimmed inputs into
 * IndexViewModel, validates them locally and triggers the login. The observer set up in
 * onActivityCreated then remembers the login by its kind, maps the server's staged registration
 * page to a local phase screen number and passes the result to AuthHelper. A connectivity
 * broadcast subscription keeps networkAvailable current; it is added in onResume and cleared in
 * onPause and onDestroyView. OAuth values passed as arguments are forwarded to the OAuth fragment
 * only when that fragment is first added.
 */
package ru.quavinia.android.ui.login_phased;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dating.mylove.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.RestorePasswordActivity;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.login.IndexViewModel;
import ru.quavinia.android.ui.login_phased.oauth.OAuthFragment;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.vo.Login;

public class LoginFragment extends ProgressFragment {

    private static final String LOG_TAG = LoginFragment.class.toString();

    RadioButton registrationTab;
    RadioButton loginTab;
    EditText loginEditText;
    EditText passwordEditText;
    TextView loginErrorTextView;
    TextView passwordErrorTextView;
    Button loginButton;
    ImageView logoImageView;
    Button passwordQuestionButton;
    FrameLayout oauthFrame;

    OAuthFragment oauthFragment;

    IndexViewModel indexViewModel;

    AppPreferences preferences;

    /**
     * Written only by the connectivity broadcast handler and false until the first broadcast
     * arrives. While it is false, validateInput refuses to log in.
     */
    private boolean networkAvailable;

    /**
     * Holds the connectivity subscription. It is cleared in onPause and onDestroyView, and each
     * onResume adds a new subscription after the previous one was disposed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Both error labels are hidden first, so at most one field error is visible at a time.
     */
    private void showFieldError(View view, TextView errorView, String error) {
        loginErrorTextView.setVisibility(View.GONE);
        passwordErrorTextView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(error);
    }

    /**
     * Packs the OAuth callback's code, state and service name under the keys that
     * handleOauthArguments3 reads back.
     */
    public static LoginFragment newInstance(String code, String state, String serviceName) {
        Bundle arguments = new Bundle();
        arguments.putString("authCode", code);
        arguments.putString("authState", state);
        arguments.putString("authService", serviceName);

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    private void handleOauthArguments3() {

        Bundle bundle = getArguments();
        android.util.Log.d(LOG_TAG, "----------> handleOauthArguments()");

        if (bundle != null) {

            String authCode = bundle.getString("authCode");
            String authState = bundle.getString("authState");
            String authService = bundle.getString("authService");

            // All three values must be non-empty; otherwise nothing is sent and only an error is
            // logged.
            if (!TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(authState) && !TextUtils.isEmpty(authService)) {

                android.util.Log.d(LOG_TAG, "---------> authCode received");
                android.util.Log.d(LOG_TAG, "---------> authState = " + authState);
                android.util.Log.d(LOG_TAG, "---------> authService = " + authService);

                sendOauthCode(authCode, authState, authService);

            } else android.util.Log.e(LOG_TAG, "---------> authCode || authState || authService is null !");

        } else android.util.Log.e(LOG_TAG, "---------> arguments is null !");

    }

    /**
     * str must not be null. An empty string returns true because the loop never runs, and
     * Character.isDigit also accepts non-ASCII digits. For example, "79991234567" gives true and
     * "+7999" gives false because of the '+'.
     */
    public static boolean isDigitsOnly(String str) {

        final char[] chars = str.toCharArray();
        for (char c : chars) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }

        return true;

    }

    private void registerNetworkReceiver() {

        // Each connectivity change re-reads the connection state into networkAvailable and shows a
        // toast when there is none. An error is printed and, as with any RxJava stream, ends the
        // subscription.
        Disposable disposable = RxReceivers.observeBroadcast(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), getActivity())
                .subscribe(intent -> {
                    if (!(networkAvailable = ConnectionUtil.isConnected(getActivity()))) {
                        ToastHelper.showToast(getActivity(), R.string.error_network);
                    }

                }, Throwable::printStackTrace);

        disposables.add(disposable);

    }

    /**
     * Checks run in order and stop at the first failure: empty login, then empty password, then no
     * network. The network case shows a toast rather than a field error.
     */
    private boolean validateInput(String emailPhoneNickname, String password) {
        if (TextUtils.isEmpty(emailPhoneNickname)) {
            showFieldError(loginEditText, loginErrorTextView, getString(R.string.login_require2));
            return false;
        } else if (TextUtils.isEmpty(password)) {
            showFieldError(passwordEditText, passwordErrorTextView, getString(R.string.password_require));
            return false;
        } else if (!networkAvailable) {
            ToastHelper.showToast(getActivity(), getString(R.string.error_network));
            return false;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        registerNetworkReceiver();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        android.util.Log.d(LOG_TAG, "---------------> onViewCreated() LoginFragment");

        // The radio checks are set back to the login tab before the registration screen replaces
        // this one.
        registrationTab.setOnClickListener(v -> {
            registrationTab.setChecked(false);
            loginTab.setChecked(true);
            openMainRegistration();
        });

        loginButton.setOnClickListener(v -> submitLogin());

        // The keyboard's Done action on the password field submits; returning false keeps the
        // editor's default handling.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitLogin();
                }
                return false;
            }
        });

        // Hidden entry point that only works when the dev build is installed
        logoImageView.setOnClickListener(v -> {
            if (AndroidUtils.isPackageInstalled("com.dating.dev", getContext().getPackageManager())) {
                ActivityUtils.openDebugActivity(getActivity());
            }
        });

        loginEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginErrorTextView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordErrorTextView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordQuestionButton.setOnClickListener(v -> RestorePasswordActivity.start(v.getContext()));

        Fragment existingOauth = getParentFragmentManager().findFragmentById(oauthFrame.getId());
        // Reuse needs both a saved state and an OAuthFragment already in the frame. If either is
        // missing, a new instance is created and added.
        boolean oauthAdded = savedInstanceState != null && existingOauth instanceof OAuthFragment;
        oauthFragment = oauthAdded ? (OAuthFragment) existingOauth : new OAuthFragment();
        // Set on new and reused instances alike, so the callbacks always point at this fragment
        // instance.
        oauthFragment.setHideProgressListener(new OAuthFragment.HideProgressInterface() {
            @Override
            public void hideProgress() {
                dismissProgress();
            }

            @Override
            public void showProgress() {
                showLoginProgress(getString(R.string.login_in_progress));
            }
        });
        // A restored OAuth fragment is not added again, and its progress callbacks reuse
        // this fragment's progress overlay.
        if (!oauthAdded) {
            ActivityUtils.addFragment(getParentFragmentManager(), oauthFrame.getId(), oauthFragment, null);

            // Arguments are handled only when the OAuth fragment is newly added, so recreating the
            // view does not send the code again.
            handleOauthArguments3();
        }

    }

    /**
     * Does nothing when no fragment manager is available.
     */
    public void openMainRegistration() {
        if (getFragmentManager() != null) {
            AppViewsHelper.hideKeyboard(getActivity());

            MainRegistrationFragment mainRegistrationFragment = new MainRegistrationFragment();

            ActivityUtils.replaceFragment(getFragmentManager(), R.id.content, mainRegistrationFragment, false);

        }
    }

    /**
     * If onViewCreated has not created the OAuth fragment yet, the code is dropped with only a log
     * entry.
     */
    public void sendOauthCode(String authCode, String authState, String authService) {
        if (oauthFragment != null) {
            oauthFragment.requestOAuthByCode2(authCode, authState, authService,null, null,null);
        } else {
            android.util.Log.e(LOG_TAG, "-----------> oauthFragment is null !");
        }
    }

    protected void showLoginProgress(String text) {
        setProgressText(text);
        showProgress();
    }

    /**
     * The view model receives the trimmed values even when validation then fails, but the login is
     * triggered only after it passes. The password is trimmed too, so leading and trailing spaces
     * are not sent.
     */
    public void submitLogin() {
        String login = loginEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        indexViewModel.setLogin(login);
        indexViewModel.setLoginPassword(password);

        if (validateInput(login, password)) {
            AppViewsHelper.hideKeyboard(getActivity());

            showLoginProgress(getString(R.string.login_in_progress));

            indexViewModel.triggerLogin();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        android.util.Log.d(LOG_TAG, "---------------> onActivityCreated() LoginFragment");

        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);

        preferences = AppPreferences.getInstance();

        preferences.setSelectedTab(100);

        preferences.setRegistrationPhaseScreen(0);

        // Prefill order is saved e-mail, then phone, then login, with the cursor placed at the end
        // of the text. The success handler below clears all three before saving one, so normally
        // only one of them is set.
        if (preferences.getSavedEmail() != null) {

            loginEditText.setText(preferences.getSavedEmail());
            loginEditText.setSelection(preferences.getSavedEmail().length());

        } else if (preferences.getSavedPhone() != null) {

            loginEditText.setText(preferences.getSavedPhone());
            loginEditText.setSelection(preferences.getSavedPhone().length());

        } else if (preferences.getSavedLogin() != null) {

            loginEditText.setText(preferences.getSavedLogin());
            loginEditText.setSelection(preferences.getSavedLogin().length());

        }

        indexViewModel = ViewModelProviders.of(this, Injection.provideIndexViewModelFactory())
                .get(IndexViewModel.class);

        indexViewModel.getLoginResult().observe(getViewLifecycleOwner(), response -> {

            // A null response is ignored and leaves the progress overlay as it is.
            if (response == null) {
                return;
            }

            Login result = response.getResult();
            ErrorApi<LoginError> error = response.getError();

            if (result != null) {

                dismissProgress();

                String loginName = loginEditText.getText().toString().trim();

                // All three are cleared first, so only the kind matching this login survives for
                // the next prefill.
                preferences.setSavedEmail(null);
                preferences.setSavedPhone(null);
                preferences.setSavedLogin(null);

                String loginType;

                if (loginName.contains("@")) {

                    preferences.setSavedEmail(loginName);
                    loginType = "mail";

                } else if (loginName.charAt(0) == '+' || isDigitsOnly(loginName)) {

                    preferences.setSavedPhone(loginName);
                    loginType = "phone";

                } else {

                    preferences.setSavedLogin(loginName);
                    loginType = "userLogin";

                }

                // Reports only the kind of login, not the value typed.
                ServerLogger.logLogin(loginType);

                if (result.getTgConfirmLink() != null) {

                    preferences.setTgConfirmLink(result.getTgConfirmLink());
                    Log.d(LOG_TAG, "-----------> preferences.setTgConfirmLink = " + result.getTgConfirmLink());

                }
                // A page name takes precedence over a page index. Names map to local screen
                // numbers: "activation_method" gives 1, "activate_telegram" gives 2, "code" and
                // "activate_phone" both give 3, and "email" gives 5. An unrecognised name leaves
                // -1, which is still stored.
                if (result.getStagedRegPageName() != null) {

                    int toLocalCodeIndex = -1;

                    switch (result.getStagedRegPageName()) {
                        case "activation_method":
                            toLocalCodeIndex = 1;
                            break;
                        case "code":
                            toLocalCodeIndex = 3;
                            break;
                        case "email":
                            toLocalCodeIndex = 5;
                            break;
                        case "activate_phone":
                            toLocalCodeIndex = 3;
                            break;
                        case "activate_telegram":
                            toLocalCodeIndex = 2;
                            break;
                    }

                    android.util.Log.d(LOG_TAG, "-------------> result.getStagedRefPageName = " + result.getStagedRegPageName() + " | screenIndex = " + toLocalCodeIndex);

                    preferences.setRegistrationPhaseScreen(toLocalCodeIndex);

                } else if (result.getStagedRegPageIndex() != null) {

                    // Used only when the server sends no page name.
                    preferences.setRegistrationPhaseScreen(result.getStagedRegPageIndex());

                }

                // Called after all preferences above are written, so the saved login and phase
                // screen are in place when it runs.
                AuthHelper.onLoggedIn(getActivity(), result);

            } else if (error != null) {
                dismissProgress();
                LoginError loginError = error.getData();

                // Field errors are applied login first, then password. Each showFieldError call
                // hides the other label, so when both are present only the password error stays
                // visible.
                if (loginError != null) {
                    if (loginError.getLogin() != null) {
                        showFieldError(loginEditText, loginErrorTextView, loginError.getLogin());
                    }

                    if (loginError.getPassword() != null) {
                        showFieldError(passwordEditText, passwordErrorTextView, loginError.getPassword());
                    }
                } else {

                    // Without field data, the server message is shown as a toast, or a generic
                    // connection error if the message is empty.
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        ToastHelper.show(getContext(), error.getMessage());
                    } else {
                        ToastHelper.show(getContext(), R.string.error_connection_error);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        android.util.Log.d(LOG_TAG, "----------------------> onActivityResult(): LoginFragment");

        // Forwards results delivered to this fragment to the embedded OAuth fragment.
        if (oauthFragment != null) {
            oauthFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        android.util.Log.d(LOG_TAG, "---------------> onCreateView() LoginFragment");

        View rootView = inflater.inflate(R.layout.fragment_index_login, container, false);

        loginEditText = rootView.findViewById(R.id.phone_email_edittext);

        passwordEditText = rootView.findViewById(R.id.password_edittext);

        loginErrorTextView = rootView.findViewById(R.id.nameErrorTextView);

        passwordErrorTextView = rootView.findViewById(R.id.passwordErrorTextView);

        loginButton = rootView.findViewById(R.id.submit_login);

        registrationTab = rootView.findViewById(R.id.registration_tab);
        loginTab = rootView.findViewById(R.id.login_tab);

        ScrollView scrollView = rootView.findViewById(R.id.scroll_view);

        logoImageView = rootView.findViewById(R.id.index_logo);

        oauthFrame = rootView.findViewById(R.id.oauth_frame);

        passwordQuestionButton = rootView.findViewById(R.id.login_password_question);

        // Both error labels start hidden and are shown only by showFieldError.
        loginErrorTextView.setVisibility(View.GONE);

        passwordErrorTextView.setVisibility(View.GONE);

        // The login tab is marked as checked each time the view is created.
        loginTab.setChecked(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes the subscription but leaves the container usable, so the next onResume
        // can add to it again.
        disposables.clear();
        android.util.Log.d(LOG_TAG, "-----------------> onDestroyView() LoginFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

}
