/*
 * Registration step that asks for an e-mail address, sends it to SubmitStageViewModel for a server
 * check, and then moves on to the photo step. onCreateView binds the views and onViewCreated
 * attaches their listeners. onActivityCreated creates the view models and observes two sources:
 * the check result, and the stored e-mail settings used to prefill the field. The submitting flag
 * blocks repeat sends until a result arrives. forceSubmit lets skip send the text without the
 * local format check, and it turns a server rejection into moving on with no saved e-mail.
 */
package ru.quavinia.android.ui.login_phased;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.dating.mylove.R;
import com.google.gson.internal.LinkedTreeMap;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.ab.TooltipsViewModel;
import ru.quavinia.android.ab.TooltipsViewModelFactory;
import ru.quavinia.android.api.vo.UserEmail;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesUnauthActivity;
import ru.quavinia.android.ui.login_phased.models.SubmitStageViewModel;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.network.EmailUtils;

public class EmailFragment extends ProgressFragment {

    private final static String LOG_TAG = EmailFragment.class.toString();

    SubmitStageViewModel submitStageViewModel;
    EditText emailEditText;
    Button submitButton;
    TextView errorTextView;
    TextView skipTextView;
    View supportView;

    AppPreferences preferences;

    /**
     * Set only by skipEmail and cleared after every e-mail result. While it is true, submitEmail
     * skips the format check, and a server error other than code 9 still advances to the photo
     * step.
     */
    boolean forceSubmit = false;
    /**
     * True from the moment an address is handed to the view model until the result observer runs.
     * While it is true, submitEmail and skipEmail do nothing.
     */
    boolean submitting = false;

    private static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target))
            return false;
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // The listeners are attached here because the view fields are bound in onCreateView, which
        // runs earlier.
        submitButton.setOnClickListener(v -> submitEmail());
        skipTextView.setOnClickListener(v -> skipEmail());
        supportView.setOnClickListener(v -> openFeedback());

        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor's default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitEmail();
                }
                return false;
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the error from the previous attempt.
                errorTextView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public void openAddPhotoScreen2() {

        android.util.Log.d(LOG_TAG, "--------------> openAddPhotoScreen()");

        // A running Realplexer instance is force-stopped before the screen changes.
        if (Realplexer.isRunning()) {
            Realplexer.getInstance(getContext(), getParentFragmentManager()).forceStop();
        }

        preferences.setRegistrationPhaseScreen(111);

        AppViewsHelper.hideKeyboard(getActivity());

        AddRegPhotoFragment photoFragment = AddRegPhotoFragment.newInstance(preferences.getGender());

        ActivityUtils.replaceFragment(getParentFragmentManager(), R.id.content, photoFragment, true);

    }

    void openFeedback() {
        getActivity().startActivity(FeedbackCategoriesUnauthActivity.createIntent(getActivity()));
    }

    protected void showCheckingProgress(String text) {
        setProgressText(text);
        showProgress();
    }

    /**
     * Skipping submits whatever is typed, even empty text, because forceSubmit bypasses
     * isValidEmail.
     */
    public void skipEmail() {
        if (!submitting) {
            forceSubmit = true;
            submitEmail();
        }
    }

    public void submitEmail() {
        if (!submitting) {
            String email = emailEditText.getText().toString().trim();

            android.util.Log.d(LOG_TAG, "----------------> submitEmail = '" + email + "'");

            if (forceSubmit || isValidEmail(email)) {

                submitting = true;

                showCheckingProgress(getString(R.string.checking));

                // The address is handed to the view model here. Its reply is handled by the
                // getEmailResult observer in onActivityCreated, which also resets submitting.
                submitStageViewModel.setEmailInput(email);
                submitStageViewModel.clearEmailTrigger();

            } else {

                // A local format failure shows the error without contacting the server and leaves
                // submitting false, so the user can retry at once.
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.wrong_email);

            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        preferences = AppPreferences.getInstance();

        TooltipsViewModelFactory viewModelFactory = Injection.provideTooltipsViewModelFactory();

        TooltipsViewModel abViewModel = new ViewModelProvider(this, viewModelFactory)
                .get(TooltipsViewModel.class);

        submitStageViewModel = ViewModelProviders.of(this, Injection.provideSubmitStageViewModelFactory())
                .get(SubmitStageViewModel.class);

        // Tied to the view lifecycle owner, so results stop arriving once the view is destroyed.
        submitStageViewModel.getEmailResult().observe(getViewLifecycleOwner(), response -> {

            android.util.Log.d(LOG_TAG, "-----------------> getEmailAcceptance() response = " + response.toString());

            if (response.getData() != null) {

                android.util.Log.d(LOG_TAG, "------------> emailAccepted SUCCESS");

                AnalyticsUtils.trackEvent("view_reg_screen_enterEmail");

                String email = emailEditText.getText().toString().trim();

                preferences.setSavedEmail(email);

                openAddPhotoScreen2();

            } else if (response.getError() != null) {

                // Code 9 ends the session with the server's message, and no field error is shown.
                if (response.getError().getCode() == 9) {

                    AuthHelper.forceLogout(getContext(), response.getError().getMessage());

                } else {

                    // A rejected regular submission shows an error that defaults to wrong_email,
                    // while a rejected skip goes on to the photo step instead.
                    if (!forceSubmit) {

                        android.util.Log.d(LOG_TAG, "------------> emailAccepted FAIL");

                        String error_text = getString(R.string.wrong_email);

                        if (response.getError().getMessage() != null) {

                            // Error data is cast to Gson's LinkedTreeMap, the map Gson builds for
                            // an untyped JSON object. A non-null "new_email" entry replaces the
                            // default error text with its string value.
                            if (response.getError().getData() != null) {

                                android.util.Log.d(LOG_TAG, "------------------> error.getData = " + response.getError().getData());

                                Object json = response.getError().getData();
                                LinkedTreeMap errorMap = (LinkedTreeMap) json;

                                if (errorMap != null && errorMap.containsKey("new_email") && errorMap.get("new_email") != null) {

                                    android.util.Log.d(LOG_TAG, "---------------------> errorMap.new_email = " + errorMap.get("new_email"));

                                    error_text = errorMap.get("new_email").toString();

                                } else {

                                    android.util.Log.d(LOG_TAG, "-----------> json NULL");

                                }

                            }

                        }

                        errorTextView.setVisibility(View.VISIBLE);
                        errorTextView.setText(error_text);

                    } else {

                        // On the skip path the saved e-mail is cleared, so no earlier address is
                        // kept, and the flow continues to the photo step.
                        preferences.setSavedEmail(null);

                        showCheckingProgress(getString(R.string.checking));

                        android.util.Log.d(LOG_TAG, "---------> openApp #2");
                        openAddPhotoScreen2();

                    }

                }

            }

            // Runs for every response, including one with neither data nor error. This allows the
            // next submission again and closes the progress overlay.
            submitting = false;
            forceSubmit = false;
            dismissProgress();

        });
        // Prefill order is the new address, then the old one, then a device account.
        Application.getApi().getEmailSettings().observe(getViewLifecycleOwner(), response -> {
            if (response.getData() != null) {
                android.util.Log.d(LOG_TAG, " ------------> getEmailSettings SUCCESS");
                UserEmail userEmail = response.getData();

                if (!TextUtils.isEmpty(userEmail.getNewEmail())) {
                    emailEditText.setText(userEmail.getNewEmail());
                } else if (!TextUtils.isEmpty(userEmail.getOldEmail())) {
                    emailEditText.setText(userEmail.getOldEmail());
                } else {
                    // No address on the server: prefill with the first device account that looks like an e-mail
                    AccountManager am = AccountManager.get(getActivity());
                    // The first account whose name passes EmailUtils.isEmail fills the field and
                    // ends the callback. If none passes, the field stays unchanged.
                    Account[] accounts = am.getAccounts();
                    for (Account account : accounts) {
                        if (!TextUtils.isEmpty(account.name)) {
                            if (EmailUtils.isEmail(account.name)) {
                                emailEditText.setText(account.name);
                                return;
                            }
                        }
                    }
                }

            } else if (response.getError() != null) {
                // Same code-9 logout rule as the check result; any other error is only logged.
                if (response.getError().getCode() == 9) {

                    AuthHelper.forceLogout(getContext(), response.getError().getMessage());

                } else if (response.getError().getMessage() != null) {

                    Log.e(LOG_TAG, "-----------> getEmailSettings error: " + response.getError().getMessage());

                } else {

                    Log.e(LOG_TAG, "-----------> getEmailSettings error!");

                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_index_email_confirm, container, false);

        emailEditText = rootView.findViewById(R.id.email_edittext);

        submitButton = rootView.findViewById(R.id.submit_email);

        errorTextView = rootView.findViewById(R.id.emailErrorTextView);

        skipTextView = rootView.findViewById(R.id.skip_email);

        supportView = rootView.findViewById(R.id.support);

        // Starts hidden and is shown only after a failed local or server check.
        errorTextView.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the progress overlay in case the fragment is destroyed while a check is pending.
        dismissProgress();
        android.util.Log.d(LOG_TAG, "--------------------> onDestroy() EmailFragment");
    }


}
