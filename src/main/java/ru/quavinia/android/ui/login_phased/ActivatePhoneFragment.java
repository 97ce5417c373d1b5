/*
 * Runs the phone-confirmation step of a phased registration. The user either enters a phone number
 * or types a code into a row of single-character fields. State is read from and written back to
 * AppPreferences, so initConfirmationMessage2 can rebuild either layout from stored values after a
 * server reply or when the view is recreated. Phone and code submissions go through
 * SubmitStageViewModel, and its LiveData results are observed in onActivityCreated, where they
 * drive the layout switch, errors and progress. A java.util.Timer counts down the resend window
 * and posts each tick to timerHandler, and onDestroyView saves the remaining seconds so the
 * countdown resumes later.
 */
package ru.quavinia.android.ui.login_phased;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;

import com.dating.mylove.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ru.quavinia.android.Injection;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesUnauthActivity;
import ru.quavinia.android.ui.login_phased.models.SubmitStageViewModel;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.vo.ConfirmPhoneInfo;

public class ActivatePhoneFragment extends ProgressFragment {
    AppPreferences preferences;

    /**
     * Class.toString gives "class " followed by the fully qualified name, and that string is used
     * as the log tag.
     */
    private static final String logTag = ActivatePhoneFragment.class.toString();

    // UI
    LinearLayout codeLayout;
    TextView codeErrorView;
    TextView titleView;
    TextView descriptionView;
    TextView changePhoneView;
    TextView timerView;
    EditText phoneEditText;
    TextView phoneErrorView;
    Button getCodeButton;
    ConstraintLayout codeConfirmLayout;
    ConstraintLayout enterPhoneLayout;
    View supportView;
    View supportSecondView;

    SubmitStageViewModel viewModel;

    /**
     * Holds one field per code character, in display order. Each field's view id equals its index
     * in this list, and the listeners use that id to find the neighbouring fields. The list is
     * rebuilt by initCodeEditTexts2.
     */
    ArrayList<EditText> codeEditTexts = new ArrayList<>();

    // receiver for connectivity
    private boolean isNetworkConnected;

    // code variables
    int secondsToConfirm = 180;// default value
    /**
     * Remaining seconds of the resend window. The timer thread decrements it, and onDestroyView
     * saves it to preferences unless it is still -1.
     */
    int codeTimeLeft = -1;// -1 means not set, so don't put it when separate preferenced are loaded
    /**
     * Only one countdown runs at a time, because startCodeTimer cancels any previous Timer before
     * creating a new one.
     */
    Timer codeTimer;

    // other
    boolean phoneBlocked = false;

    /**
     * Stops submitPhone from sending a second request while one is pending. It is cleared by the
     * phone result observer, by a failed validatePhone and by every connectivity broadcast.
     */
    boolean isRequesting = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This method only looks up views. Listeners and content are set in onViewCreated, after
        // preferences is available.
        View root = inflater.inflate(R.layout.fragment_index_activate_phone, container, false);

        codeLayout = (LinearLayout) root.findViewById(R.id.code_layout);
        codeErrorView = (TextView) root.findViewById(R.id.codeErrorTextView);
        titleView = (TextView) root.findViewById(R.id.titleActivatePhone);
        descriptionView = (TextView) root.findViewById(R.id.descrAcceptCode);
        changePhoneView = (TextView) root.findViewById(R.id.changePhoneTextView);
        timerView = (TextView) root.findViewById(R.id.timerTextView);
        phoneEditText = (EditText) root.findViewById(R.id.phone_edittext);
        phoneErrorView = (TextView) root.findViewById(R.id.phoneErrorTextView);
        getCodeButton = (Button) root.findViewById(R.id.getCodeButton);
        codeConfirmLayout = (ConstraintLayout) root.findViewById(R.id.codeConfirmLayout);
        enterPhoneLayout = (ConstraintLayout) root.findViewById(R.id.enterPhoneLayout);
        supportView = root.findViewById(R.id.support);
        View bottomView = root.findViewById(R.id.bottomView);
        View bottomViewSecond = root.findViewById(R.id.bottomViewSecond);
        supportSecondView = root.findViewById(R.id.supportSecond);

        ConstraintLayout confirmCodeLayoutMain = (ConstraintLayout) root.findViewById(R.id.confirmCodeLayoutMain);

        // The code error, the change-phone link and the phone error all start hidden. They appear
        // only after a failed submit or when the countdown reaches zero.
        codeErrorView.setVisibility(View.GONE);
        changePhoneView.setVisibility(View.GONE);
        phoneErrorView.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(logTag, "----------------> onViewCreated() ActivatePhoneFragment");

        // Both support views open the same feedback screen.
        supportView.setOnClickListener(view1 -> openFeedback());

        supportSecondView.setOnClickListener(view1 -> openFeedback());

        changePhoneView.setOnClickListener(view1 -> showPhoneInput());

        getCodeButton.setOnClickListener(view1 -> submitPhone());

        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.d(logTag, "----------> phoneEditText.onFocusChange: " + b);
                // On gaining focus, the phone field is prefilled from the stored phone only when
                // it is empty, so typed text is never replaced. The cursor is then moved to the
                // end.
                if (b && phoneEditText.getText().length() == 0) {
                    String phoneNumber = AppPreferences.getInstance().getPhone();
                    phoneEditText.setText(phoneNumber);
                    phoneEditText.setSelection(phoneEditText.getText().length());
                    Log.d(logTag, "----------> phoneEditText.setText = " + phoneNumber);
                    Log.d(logTag, "----------> phoneEditText.getText().length() = " + phoneEditText.getText().length());
                }
            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the previous phone error.
                phoneErrorView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
                // The keyboard's Done action submits the phone. Returning false lets the default
                // editor-action handling continue.
                if (arg1 == EditorInfo.IME_ACTION_DONE) {
                    submitPhone();
                }
                return false;
            }
        });

        // preferences must be set here. initConfirmationMessage2 below uses it, and so do the
        // observers registered in onActivityCreated, which the fragment lifecycle calls after this
        // method.
        preferences = AppPreferences.getInstance();

        // Sets the greeting title. initConfirmationMessage2 replaces it with the confirmation
        // title whenever the code layout is shown.
        updateTitle();


        Log.d(logTag, "------------> initConfirmationMessage #1 secondsToConfirm = " + secondsToConfirm);

        // Rebuilds whichever layout the stored state calls for. A recreated view therefore shows
        // the code fields and the remaining countdown at once.
        initConfirmationMessage2(preferences.getUserName(), preferences.getConfirmPhone(),
                preferences.getCodeType(), preferences.getCodeLength());


        // On compact screens, the bottom margins of both support views are removed.
        if (AndroidUtils.isCompactScreen(getActivity())) {
            ViewGroup.MarginLayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) supportView.getLayoutParams();
            ViewGroup.MarginLayoutParams layoutParamsSecond = (ConstraintLayout.LayoutParams) supportSecondView.getLayoutParams();
            layoutParams1.bottomMargin = 0;
            layoutParamsSecond.bottomMargin = 0;

            supportView.setLayoutParams(layoutParams1);
            supportSecondView.setLayoutParams(layoutParamsSecond);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model comes from the injected factory and is scoped to this fragment. The
        // observers use the view lifecycle owner, so they stop when the view is destroyed.
        viewModel = ViewModelProviders.of(this, Injection.provideSubmitStageViewModelFactory()).get(SubmitStageViewModel.class);

        viewModel.getCodeResult().observe(getViewLifecycleOwner(), phase -> {
            if (phase.getData() != null) {
                Log.d(logTag, "---------------> codeConfirm SUCCESS");
                AnalyticsUtils.trackEvent("view_reg_screen_enterConfirmPhone");
                // On success, records an analytics event and moves the registration to phase 4.
                MainRegistrationFragment.goToPhase(4, null);
            } else
                if (phase.getError() != null) {
                    Log.d(logTag, "---------------> codeConfirm FAIL");
                    // Error code 9 logs the user out with the server message instead of showing it
                    // inline. Any other error shows its message under the code fields, and a null
                    // message shows nothing.
                    if (phase.getError().getCode() == 9) {
                        AuthHelper.forceLogout(getContext(), phase.getError().getMessage());
                    } else {

                        if (phase.getError().getMessage() != null) {
                            codeErrorView.setVisibility(View.VISIBLE);
                            codeErrorView.setText(phase.getError().getMessage());
                        }
                    }
                }

            // Progress is dismissed for every result, including one that carries neither data nor
            // an error.
            dismissProgress();
        });

        viewModel.getPhoneResult().observe(getViewLifecycleOwner(), submitPhoneData -> {
            if (submitPhoneData.getResult() != null) {
                ConfirmPhoneInfo data = submitPhoneData.getResult();

                // The accepted phone is stored as both the confirm phone and the phone, so it also
                // becomes the prefill used by the phone field's focus listener.
                preferences.setConfirmPhone(data.getPhone());
                preferences.setPhone(data.getPhone());

                preferences.setCodeLength(data.getCodeLength());
                preferences.setCodeType(data.getType());
                // Clearing the expired flag makes initConfirmationMessage2 take its code-entry
                // branch.
                preferences.setIsCodeExpired(false);

                // Example: a resend value of 60 is stored in preferences as 60. startCodeTimer,
                // reached through initConfirmationMessage2, then reads those 60 seconds back and
                // starts counting from them.
                secondsToConfirm = data.getResend();
                codeTimeLeft = secondsToConfirm;
                Log.d(logTag, "-----------> setCodeTimeLeft #1 = " + codeTimeLeft);
                preferences.setCodeTimeLeft(codeTimeLeft);

                initConfirmationMessage2(preferences.getUserName(), preferences.getConfirmPhone(),
                        preferences.getCodeType(), preferences.getCodeLength());
            } else if (submitPhoneData.getError() != null) {

                if (submitPhoneData.getError().getCode() == 9) {
                    AuthHelper.forceLogout(getContext(), submitPhoneData.getError().getMessage());
                } else {

                    // A server message is shown as it is. When the error also carries data with
                    // needForce, phoneBlocked is set, and the next submitPhone passes that flag
                    // through setPhoneFlag. Without a message, the generic invalid-phone text is
                    // shown.
                    if (submitPhoneData.getError().getMessage() != null) {
                        showPhoneError(submitPhoneData.getError().getMessage());

                        if (submitPhoneData.getError().getData() != null) {
                            if (submitPhoneData.getError().getData().getNeedForce()) {
                                phoneBlocked = true;
                            }
                        }

                    } else {
                        showPhoneError(getString(R.string.invalid_phone));
                    }
                }
            }
            // Every phone result, whether success, error or neither, ends the request so that
            // submitPhone can run again.
            isRequesting = false;
            dismissProgress();
        });

        // Phone info is observed only when the stored code is not expired and the saved
        // registration screen is 3, the same screen on which initConfirmationMessage2 shows the
        // code layout.
        if (!preferences.getIsCodeExpired() && preferences.getRegistrationPhaseScreen() == 3) {
            viewModel.getPhoneInfo().observe(getViewLifecycleOwner(), phoneInfoData -> {
                if (phoneInfoData.getData() != null) {

                    boolean botCodeIsExpired = preferences.getIsCodeExpired();

                    // A reply with no new phone is treated as an expired code.
                    boolean b = phoneInfoData.getData().getPhoneNew() == null;

                    if (b) {
                        Log.d(logTag, "-------------> code expired: YES");
                    } else {
                        Log.d(logTag, "-------------> code expired: NO");
                    }

                    // Acts only when the reply differs from the stored flag. An expired code
                    // switches to phone entry. Otherwise the resend seconds are stored and the
                    // code layout is rebuilt with a fresh countdown.
                    if (preferences.getIsCodeExpired() != b) {
                        preferences.setIsCodeExpired(b);
                        if (b) {
                            showPhoneInput();
                        } else {
                            secondsToConfirm = phoneInfoData.getData().getResend();
                            codeTimeLeft = secondsToConfirm;
                            Log.d(logTag, "-----------> setCodeTimeLeft #2 = " + codeTimeLeft);
                            preferences.setCodeTimeLeft(codeTimeLeft);

                            initConfirmationMessage2(preferences.getUserName(), preferences.getConfirmPhone(),
                                    preferences.getCodeType(), preferences.getCodeLength());

                            Log.d(logTag, "------------> initConfirmationMessage #2 secondsToConfirm = " + secondsToConfirm);
                        }
                    }

                } else if (phoneInfoData.getError() != null) {
                    // Besides the forced logout for code 9, other errors from phone info are not
                    // shown.
                    if (phoneInfoData.getError().getCode() == 9) {
                        AuthHelper.forceLogout(getContext(), phoneInfoData.getError().getMessage());
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless the stored registration screen is 3. The phone-entry layout needs both
     * the expired flag and a null confirm phone, the two values showPhoneInput sets together. Any
     * other state shows the code layout, builds numberOfCodeDigits fields and starts the
     * countdown. The description text is set only when phoneNumber is non-null.
     */
    public void initConfirmationMessage2(String userName, String phoneNumber,
                                         String type, int numberOfCodeDigits) {

        if (preferences.getRegistrationPhaseScreen() == 3) {
            //экран с вводом кода

            Log.d(logTag, "-----------> initConfirmationMessage(): getIsCodeExpired() = " + AppPreferences.getInstance().getIsCodeExpired());

            if (AppPreferences.getInstance().getIsCodeExpired()
                    && AppPreferences.getInstance().getConfirmPhone() == null) {
                //если код истек, то показываем ввод нового номера

                codeConfirmLayout.setVisibility(View.GONE);
                enterPhoneLayout.setVisibility(View.VISIBLE);

                //заполнить номер прежним, если он есть
                if (phoneNumber != null) {
                    phoneEditText.setText(phoneNumber);
                    phoneEditText.setSelection(phoneNumber.length());
                }

                // The keyboard appears after a 400 ms delay, through ShowPhoneKeyboard.
                showKeyboardForPhone2();
            } else {
                String titleText = getString(R.string.confirm_phone_title, userName);
                titleView.setText(titleText);

                codeConfirmLayout.setVisibility(View.VISIBLE);
                enterPhoneLayout.setVisibility(View.GONE);

                if (phoneNumber != null) {

                    TelephonyManager telephonyManager = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE));
                    // The network country ISO is upper-cased and used as the region for
                    // formatNumber on Lollipop and later. Older releases use the one-argument
                    // overload instead.
                    String countryCode = telephonyManager.getNetworkCountryIso().toUpperCase();

                    String formattedPhone;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        formattedPhone = PhoneNumberUtils.formatNumber(phoneNumber);

                    } else {

                        formattedPhone = PhoneNumberUtils.formatNumber(phoneNumber, countryCode);
                    }

                    // The SMS text is the default. The switch replaces it for "call" and "voice",
                    // and any other type keeps the SMS text.
                    String message = getString(R.string.confirm_phone_code_description_sms, formattedPhone);

                    // SMS, CALL or VOICE
                    switch (type) {
                        case "call":
                            message = getString(R.string.confirm_phone_code_description_call, formattedPhone);
                            break;
                        case "voice":
                            message = getString(R.string.confirm_phone_code_description_voice, formattedPhone);
                            break;
                        case "sms":
                            message = getString(R.string.confirm_phone_code_description_sms, formattedPhone);
                            break;
                        default:
                            break;
                    }

                    SpannableStringBuilder builder = new SpannableStringBuilder(message);
                    // Bolds formattedPhone.length() characters starting at the first "+" in the
                    // message. Example: if "+" is at index 13 and the formatted number is 12
                    // characters long, the span covers indexes 13 to 24.
                    int indexOf = message.indexOf("+");
                    int length = formattedPhone.length();
                    builder.setSpan(new StyleSpan(Typeface.BOLD), indexOf, indexOf + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    descriptionView.setText(builder, TextView.BufferType.SPANNABLE);

                }


                // The fields are built before the timer starts, so showKeyboardForCode2, called
                // from startCodeTimer, finds a field at index 0.
                initCodeEditTexts2(numberOfCodeDigits);

                startCodeTimer();
            }
        }

    }


    /**
     * Empty input shows the invalid-phone error. Non-empty input passes only while
     * isNetworkConnected is true; otherwise a network toast is shown. Any rejection also clears
     * isRequesting.
     */
    public boolean validatePhone(String phoneNumber) {
        boolean b;

        if (TextUtils.isEmpty(phoneNumber)) {
            showPhoneError(getString(R.string.invalid_phone));
            b = false;
        } else {
            if (isNetworkConnected) {
                b = true;
            } else {
                ToastHelper.showToast(getActivity(), getString(R.string.error_network));
                b = false;
            }
        }

        if (!b) {
            isRequesting = false;
        }

        return b;
    }

    void openFeedback() {
        // Skipped when the fragment is detached, because building the intent needs the activity.
        if (getActivity() != null)
            getActivity().startActivity(FeedbackCategoriesUnauthActivity.createIntent(getActivity()));
    }

    /**
     * isRequesting is checked before validatePhone, so a repeated tap during a request shows no
     * error and toast. On success, the input and phoneBlocked go to the view model and progress is
     * shown. The getPhoneResult observer later clears isRequesting and dismisses the progress.
     */
    public void submitPhone() {
        String phoneInput = phoneEditText.getText().toString();

        if (!isRequesting && validatePhone(phoneInput)) {
            isRequesting = true;

            viewModel.setPhoneInput(phoneInput);
            viewModel.setPhoneFlag(phoneBlocked);
            viewModel.clearPhoneTrigger();

            showProgress(getString(R.string.checking));
        }
    }

    /**
     * Replaces all code fields with codeLength new ones. Example: a length of 4 gives ids 0 to 3,
     * the Next action on fields 0 to 2 and Done on field 3. A length of zero or less leaves the
     * list empty.
     */
    private void initCodeEditTexts2(int codeLength) {
        Log.d(logTag, "-----------------> initCodeEditTexts() codeLength = " + codeLength);
        // The list and the layout are cleared together, so that list indexes keep matching the
        // displayed fields.
        codeEditTexts.clear();

        codeLayout.removeAllViewsInLayout();


        for (int i = 0; i < codeLength; i++) {
            Log.d(logTag, "--------> add EditText: i = " + i);
            EditText editText = new EditText(getContext(), null, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            editText.setBackgroundResource(R.drawable.edittext_confirm_code);
            editText.setLayoutParams(layoutParams);
            editText.setText("");
            // The id equals the list index, and setEditTextListeners works out the previous and
            // next fields from it.
            editText.setId(i);
            editText.setWidth(ActivityUtils.dpToPx(getContext(), 40f));
            editText.setHeight(ActivityUtils.dpToPx(getContext(), 35f));
            layoutParams.setMargins(ActivityUtils.dpToPx(getContext(), 5f), 0, ActivityUtils.dpToPx(getContext(), 5f), 0);
            editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            int dimenVertical = ActivityUtils.dpToPx(getContext(), 15f);
            editText.setPadding(0, dimenVertical, 0, dimenVertical);
            editText.setCursorVisible(true);
            editText.setTextColor(Color.BLACK);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);

            // custom cursor drawable through the hidden TextView field
            try {
                // Sets the cursor drawable through reflection on a private TextView field. Any
                // failure is ignored, and the field then keeps the default cursor.
                final Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(editText, R.drawable.bg_cursor);
            } catch (Exception ignored) {
            }

            // Numeric input only, so the keyboard offers digits.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            if (i < codeLength - 1) {
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

            codeEditTexts.add(editText);
            codeLayout.addView(editText);
        }

        // Listeners are attached only after every field exists, because they reach neighbouring
        // fields by index.
        setEditTextListeners();
    }

    /**
     * Wires every code field. It adds a click handler, a text watcher that advances or submits,
     * Delete handling that steps back, and editor actions that submit. The last field gets a
     * different watcher and its own Done handler. It must run after the list is filled, since
     * neighbours are looked up by index.
     */
    public void setEditTextListeners() {
        Log.d(logTag, "---------------> set EditText Listeners <------------------");


        int i = 0;
        for (final EditText editText : codeEditTexts) {

            Log.d(logTag, "----------------------> EditText: id = " + editText.getId());

            // prevIndex is -1 for the first field and nextIndex equals the list size for the last.
            // The branches below never use those out-of-range values for those two fields.
            final int prevIndex = editText.getId() - 1;
            final int nextIndex = editText.getId() + 1;

            // A tap hides the code error and schedules a scroll to the bottom 550 ms later.
            editText.setOnClickListener(v -> {
                Log.d(logTag, "-----------------> onClick() editText id: " + editText.getId());
                scheduleRegistrationReset();
                codeErrorView.setVisibility(View.GONE);
            });

            if (i < codeEditTexts.size() - 1) {

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                        Log.d(logTag, "-------------> beforeTextChanged: count = " + count + " | s = " + s + " | s.length = " + s.length());
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        Log.d(logTag, "-----------------> onTextChanged() editText id: " + editText.getId() + " | start = " + start + " | before = " + before + " | count = " + count);

                        // With one character, submits if every field is filled, or else moves
                        // focus to the next field. With more than one, only the last character is
                        // kept. That setText fires this watcher again with length 1, which then
                        // advances. Example: typing 7 into a field holding 3 gives "37", which is
                        // cut down to "7".
                        if (s.length() == 1) {

                            if (isCodeComplete()) {
                                hideKeyboard(editText);
                                submitCodeConfirm2();
                            } else {
                                codeEditTexts.get(nextIndex).requestFocus();
                            }
                        } else if (s.length() > 1) {
                            editText.setText(String.valueOf(s.charAt(s.length() - 1)));
                            Log.d(logTag, "--------------> textPaste()");
                        }

                        // A change that inserts several characters at once is treated as a paste.
                        // It refills the fields from the clipboard rather than from the inserted
                        // text.
                        if (count > 1) {
                            pasteCode(editText);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            } else {
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Log.d(logTag, "-----------------> onTextChanged() editText id: " + editText.getId() + " | start = " + start + " | before = " + before + " | count = " + count);
                        // Same rules as the other fields, except there is no next field to move
                        // to. After trimming, the cursor is placed after the kept character.
                        if (s.length() == 1) {
                            if (isCodeComplete()) {
                                hideKeyboard(editText);
                                submitCodeConfirm2();
                            }
                        } else if (s.length() > 1) {
                            editText.setText(String.valueOf(s.charAt(s.length() - 1)));
                            editText.setSelection(1);
                            Log.d(logTag, "--------------> textPaste()");
                        }

                        if (count > 1) {
                            pasteCode(editText);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }

            // The first field has no previous one, so Delete only hides the error there.
            if (i == 0) {
                editText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        Log.d(logTag, "-----------------> onEditorAction() editText id: " + editText.getId());
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                                codeErrorView.setVisibility(View.GONE);
                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PASTE) {
                                pasteCode(editText);
                            }
                        }
                        // Returning false lets the field apply the key itself, so Delete still
                        // removes the character.
                        return false;
                    }
                });
            } else {

                editText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        Log.d(logTag, "-----------------> onEditorAction() editText id: " + editText.getId() + " | prevEditText.id = " + codeEditTexts.get(prevIndex).getId() + " | prevIndex = " + prevIndex);
                        Log.d(logTag, "event.getAction() = " + event.getAction() + " | KeyEvent.ACTION_DOWN = " + KeyEvent.ACTION_DOWN + " | event.getKeyCode = " + event.getKeyCode() + " | KeyEvent.KEYCODE_DEL = " + KeyEvent.KEYCODE_DEL);
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                                codeErrorView.setVisibility(View.GONE);
                                // With the cursor at the start, Delete clears the previous field
                                // and focuses it. An already empty field also sends focus back.
                                // Example: with field 2 empty and its cursor at 0, Delete empties
                                // field 1 and moves the cursor there.
                                if (editText.getSelectionStart() == 0) {
                                    codeEditTexts.get(prevIndex).setText("");
                                    codeEditTexts.get(prevIndex).requestFocus();
                                }
                                if (editText.getText().length() == 0) {
                                    codeEditTexts.get(prevIndex).requestFocus();
                                }
                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PASTE) {
                                pasteCode(editText);
                            }
                        }
                        // Returning false again leaves normal key handling in place.
                        return false;
                    }
                });
            }

            if (i < codeEditTexts.size() - 1) {
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Next submits only when every field is filled. Otherwise, returning false
                        // lets the default Next handling move focus.
                        if (actionId == EditorInfo.IME_ACTION_NEXT && isCodeComplete()) {
                            hideKeyboard(editText);
                            submitCodeConfirm2();
                        }
                        return false;
                    }
                });
            }

            i++;
        }

        // The last field submits on Done without checking whether the code is complete.
        // submitCodeConfirm2 shows the invalid-code error if the joined code is too short. The
        // size check skips wiring when there are no fields.
        if (codeEditTexts.size() > 0) {
            codeEditTexts.get(codeEditTexts.size() - 1).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    Log.d(logTag, "-----------------> onEditorAction() SUBMIT");

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitCodeConfirm2();
                    }
                    return false;
                }
            });
        }
    }


    /**
     * Run with a delay by showKeyboardForPhone2, and returns at once if the fragment is detached.
     * It focuses and clicks the phone field, makes the soft keyboard always visible for the
     * window, then asks the input method to show it on that field.
     */
    private class ShowPhoneKeyboard implements Runnable {

        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            phoneEditText.setFocusableInTouchMode(true);
            phoneEditText.requestFocus();
            phoneEditText.performClick();

            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(phoneEditText, 0);
        }
    }

    /**
     * Does the same for the first code field, and also clicks it 300 ms later. That click fires
     * the field's click listener, which hides the code error and schedules the scroll.
     */
    private class ShowKeyboard implements Runnable {

        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            codeEditTexts.get(0).setFocusableInTouchMode(true);
            codeEditTexts.get(0).requestFocus();


            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(codeEditTexts.get(0), 0);

            codeEditTexts.get(0).postDelayed(new Runnable() {
                @Override
                public void run() {
                    codeEditTexts.get(0).performClick();
                }
            }, 300);

        }
    }

    private void showKeyboardForPhone2() {
        Log.d(logTag, "-----------> showKeyboardForPhone()");
        if (getActivity() != null) {
            // The 400 ms delay posts the work through the phone field's handler, so it runs after
            // the layout switch has been applied.
            phoneEditText.postDelayed(new ShowPhoneKeyboard(), 400);

            Log.d(logTag, "--------------> request focus");
        } else {
            Log.d(logTag, "-----------> codeEditTextList.size is EMPTY");
        }
    }

    /**
     * Focuses the first field at once and again in ShowKeyboard 300 ms later, so its click comes
     * about 600 ms after this call. Nothing happens when there are no fields or no activity.
     */
    private void showKeyboardForCode2() {
        Log.d(logTag, "-----------> showKeyboardForCode()");
        if (codeEditTexts.size() > 0 && getActivity() != null) {
            final EditText editText = codeEditTexts.get(0);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();

            editText.postDelayed(new ShowKeyboard(), 300);


            Log.d(logTag, "--------------> request focus");
        } else {
            Log.d(logTag, "-----------> codeEditTextList.size is EMPTY");
        }
    }


    private void submitCodeConfirm2() {
        Log.d(logTag, "------------------> submitCodeConfirm()");

        StringBuilder codeInputBuilder = new StringBuilder();

        for (EditText editText : codeEditTexts) {
            // Joins the fields in display order. Each watcher keeps a field at one character at
            // most.
            codeInputBuilder.append(editText.getText().toString());
        }

        // The code is accepted only when its length equals the number of code fields. Any other
        // total shows the invalid-code error instead of sending.
        if (codeInputBuilder.length() == codeEditTexts.size()) {

            // Progress is shown before the code is handed to the view model. The getCodeResult
            // observer dismisses it.
            showProgress(getString(R.string.checking));
            viewModel.setCodeInput(codeInputBuilder.toString());
            viewModel.clearCodeTrigger();
        } else {
            codeErrorView.setVisibility(View.VISIBLE);
            codeErrorView.setText(R.string.invalid_confirm_code);
        }

    }

    private void hideKeyboard(EditText editText) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard for the window that holds the given field. Nothing happens
            // when the fragment is detached.
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Reads the first clipboard item. A single character goes into the current field. Longer text
     * fills fields by position, skips non-digits and ignores anything past the last field.
     * Example: "12a4" with four fields sets fields 0, 1 and 3 and leaves field 2 as it was. Each
     * setText fires that field's watcher, so filling the last gap can submit the code. No clip, or
     * an item without text, changes nothing.
     */
    public void pasteCode(EditText currEditText) {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = clipboardManager.getPrimaryClip();
        if (data == null) {
            return;
        }
        ClipData.Item item = data.getItemAt(0);

        if (item.getText() != null) {
            String text = item.getText().toString();
            Log.d(logTag, "--------------> pasteText = " + text);

            if (text.length() == 1) {
                currEditText.setText(text);
            } else {
                for (int i = 0; i < codeEditTexts.size(); i++) {
                    if (i < text.length() && Character.isDigit(text.charAt(i))) {
                        codeEditTexts.get(i).setText(String.valueOf(text.charAt(i)));
                    }
                }
            }
        } else {
            Log.d(logTag, "--------------> pasteText = null !");
        }
    }

    public void updateTitle() {
        // The greeting is built from the stored user name.
        String message = getString(R.string.hello_msg, preferences.getUserName());
        titleView.setText(message);
    }


    /**
     * Starts from the value stored in preferences, not from the codeTimeLeft field, so callers
     * must store the seconds first. A stored 0 shows the change-phone link at once instead of
     * counting down.
     */
    public void startCodeTimer() {
        changePhoneView.setVisibility(View.GONE);
        timerView.setVisibility(View.VISIBLE);

        showKeyboardForCode2();

        Log.d(logTag, "-------------> startCodeConfirmTimer() : preferences.getCodeTimeLeft() = " + preferences.getCodeTimeLeft());

        codeTimeLeft = preferences.getCodeTimeLeft();

        final String msg = String.valueOf(codeTimeLeft);
        timerView.setText(msg);

        if (preferences.getCodeTimeLeft() == 0) {

            timerView.setVisibility(View.GONE);
            changePhoneView.setVisibility(View.VISIBLE);

        } else {
            //обновляем каждую секунду текст таймера
            if (codeTimer != null) {
                codeTimer.cancel();
            }
            // A delay of 0 makes the first tick run immediately. Example: starting from 3, ticks
            // post 2 and then 1. At 0 the timer cancels itself and posts DONE, which swaps the
            // countdown for the change-phone link.
            codeTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Bundle b = new Bundle();
                    Message msg = new Message();

                    codeTimeLeft--;

                    if (codeTimeLeft <= 0) {
                        codeTimer.cancel();
                        b.putString("status", "DONE");
                    } else {
                        b.putString("timerText", String.valueOf(codeTimeLeft));
                    }

                    msg.setData(b);
                    timerHandler.sendMessage(msg);
                }
            };
            codeTimer.schedule(task, 0, 1000);
        }
    }

    @SuppressLint("HandlerLeak")
    final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String message = b.getString("timerText");
            String status = b.getString("status");

            if (message != null) {
                timerView.setText(String.valueOf(codeTimeLeft));
            }
            if (status != null) {
                if (status.equals("DONE")) {
                    timerView.setVisibility(View.GONE);
                    changePhoneView.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    /**
     * Holds the connectivity subscriptions; onDestroyView clears them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private void registerConnectivityReceiver() {
        // Each connectivity broadcast re-checks the connection, clears isRequesting and shows a
        // toast when offline. Errors in the stream are only printed.
        Disposable disposable = RxReceivers.observeBroadcast(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), getActivity())
                .subscribe(intent -> {
                    isNetworkConnected = ConnectionUtil.isConnected(getActivity());
                    isRequesting = false;
                    if (!isNetworkConnected) {
                        ToastHelper.showToast(getActivity(), R.string.error_network);
                    }
                }, Throwable::printStackTrace);

        disposables.add(disposable);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The subscription is made on resume, so isNetworkConnected stays false until it delivers
        // its first intent.
        registerConnectivityReceiver();
    }


    @Override
    public void onDestroyView() {
        Log.d(logTag, "-------------> onDestroyView() : ActivatePhoneFragment");
        super.onDestroyView();
        disposables.clear();

        if (codeTimer != null) {
            codeTimer.cancel();
        }

        Log.d(logTag, "-----------> setCodeTimeLeft #3 = " + codeTimeLeft);


        if (codeTimeLeft != -1) {
            preferences.setCodeTimeLeft(codeTimeLeft);
        }
    }


    /**
     * True when no field is empty. An empty list counts as complete.
     */
    public boolean isCodeComplete() {
        boolean codeIsComplete = true;
        for (EditText editText2 : codeEditTexts) {
            if (editText2.getText().length() == 0) {
                codeIsComplete = false;
            }
        }
        return codeIsComplete;
    }

    /**
     * Runs scrollToBottom once, 550 ms later, and then cancels its own single-use timer.
     */
    public void scheduleRegistrationReset() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainRegistrationFragment.scrollToBottom();
                timer.cancel();
            }
        }, 550);
    }

    /**
     * Shows the message under the phone field. The next edit of the field hides it again.
     */
    public void showPhoneError(String message) {
        phoneErrorView.setVisibility(View.VISIBLE);
        phoneErrorView.setText(message);
    }

    /**
     * Stores the state that initConfirmationMessage2 reads as phone entry, an expired code with no
     * confirm phone. It then hides the keyboard, switches layouts and resets the title to the
     * greeting. preferences is fetched first when it is still null.
     */
    private void showPhoneInput() {
        // show phone input
        if (preferences == null) {
            preferences = AppPreferences.getInstance();
        }
        preferences.setIsCodeExpired(true);
        preferences.setConfirmPhone(null);

        if (getView() != null) {
            AppViewsHelper.hideKeyboard(getView(), null);
        }

        codeConfirmLayout.setVisibility(View.GONE);
        enterPhoneLayout.setVisibility(View.VISIBLE);
        updateTitle();
    }

    /**
     * Sets the progress text before showing the progress view.
     */
    protected void showProgress(String text) {
        setProgressText(text);
        showProgress();
    }

}
