/*
 * Full-screen biometric gate that runs a prompt through `BiometricUtils` and reports the outcome
 * to whoever started it. Success finishes with RESULT_OK. Having no device credential or no
 * enrolled biometrics also finishes with RESULT_OK, plus the extra "biometricDisabled". Other
 * errors and failed attempts reveal a retry control that starts the prompt again. Back finishes
 * with RESULT_CANCELED. `onStart` starts the prompt unless the launching intent set
 * "isInitBiometric", in which case only the retry control is shown.
 */
package ru.quavinia.android.ui.appsettings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;

import ru.quavinia.android.R;
import ru.quavinia.android.utils.BiometricUtils;
import ru.quavinia.android.utils.DebouncedOnClickListener;

public class BiometricActivity extends AppCompatActivity {
    private static final String logTag = AppCompatActivity.class.toString();

    /**
     * UI fields
     */
    AppCompatImageView backButton;

    TextView titleText;

    TextView subtitleText;

    TextView retryText;

    BiometricUtils biometricUtils;

    ConstraintLayout retryLayout;

    ConstraintLayout backLayout;

    /**
     * Set from the "isInitBiometric" intent extra in onCreate and read by onStart to choose
     * between prompting at once and showing retry only.
     */
    boolean isInitBiometric = false;

    /**
     * UI callbacks
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Utility's methods
     */

    static String getLogTag() {
        return logTag;
    }

    static void setRetryVisibilityFor(BiometricActivity activity, boolean isVisible) {
        activity.setRetryVisibility(isVisible);
    }

    /**
     * The layout and its text are always toggled together so the retry control is fully shown or
     * fully removed.
     */
    private void setRetryVisibility(boolean isVisible) {
        retryLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        retryText.setVisibility((isVisible ? View.VISIBLE : View.GONE));
    }

    private void startBiometricAuth() {
        // 2. start biometric auth
        Log.d(logTag, "--------> startBioPromt() isDisableTouchEvents true");

        // onCreate already creates the helper, so this only matters if it was cleared.
        if (biometricUtils == null) {
            biometricUtils = new BiometricUtils(this, biometricListener);
        }

        // Each call attaches a fresh debounced retry listener, replacing the one set in onCreate.
        biometricUtils.startBiometricPrompt();

        // 3. set retry button
        retryLayout.setOnClickListener(new DebouncedOnClickListener(500) {
            @Override
            public void onDebouncedClick(View view) {
                Log.d(logTag, "---------> repeatTextView.clicked() #2");
                retryBiometric(BiometricActivity.this);
            }
        });
    }

    static void retryBiometric(BiometricActivity activity) {
        activity.startBiometricAuth();
    }

    /**
     * Field initialiser, so it exists before onCreate passes it to BiometricUtils.
     */
    BiometricUtils.BiometricListener biometricListener = new BiometricUtils.BiometricListener() {
        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
            Toast.makeText(getApplicationContext(),
                            "Authentication succeeded!", Toast.LENGTH_SHORT)
                    .show();

            Log.d(logTag, "---------> onAuthenticationSucceeded()");

            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            Log.e(logTag, "--------> onAuthenticationError() errorCode = " + errorCode +
                    " | errString = " + errString);

            switch (errorCode) {
                // No device credential or no biometrics enrolled: report biometric as disabled
                case BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL:
                // Both cases mean the device cannot authenticate; the caller gets RESULT_OK with
                // the flag instead of a retry screen.
                case BiometricPrompt.ERROR_NO_BIOMETRICS: {
                    Intent intent = new Intent();
                    intent.putExtra("biometricDisabled", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }

                default: {
                    // Any other error keeps the screen open with retry visible.
                    Toast.makeText(getApplicationContext(),
                                    "Authentication error: " + errString, Toast.LENGTH_SHORT)
                            .show();

                    setRetryVisibility(true);
                    break;
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {
            Toast.makeText(getApplicationContext(),
                            "Authentication failed", Toast.LENGTH_SHORT)
                    .show();

            // A rejected attempt keeps the screen and shows retry as well.
            setRetryVisibility(true);
        }
    };

    @Override
    public void onBackPressed() {
        Log.d(logTag, "-----------> onBackPressed()");

        // Back is treated as a cancel, unlike the no-credential error path.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Android methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric);

        Log.d(logTag, "----------> BiometricActivity onCreate()");

        // 1. init views
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.biometric_screen_title_tv);
        subtitleText = findViewById(R.id.biometric_screen_description_tv);
        retryText = findViewById(R.id.retry_text_btn);
        retryLayout = findViewById(R.id.biometric_retry_layout);
        backLayout = findViewById(R.id.biometric_back);

        // Created with the listener so the prompt callbacks route into this activity.
        biometricUtils = new BiometricUtils(this, biometricListener);

        // 1.1 back button - cancel click
        backLayout.setOnClickListener(this::onBackClicked);


        // 1.2 redraw biometric prompt
        retryLayout.setOnClickListener(new DebouncedOnClickListener(500) {
            @Override
            public void onDebouncedClick(View view) {
                Log.d(logTag, "---------> repeatTextView.clicked()");
                retryBiometric(BiometricActivity.this);
            }
        });

        // Get the passed flag as boolean
        if (getIntent() != null) {
            // A missing extras bundle leaves isInitBiometric false, so onStart prompts
            // immediately.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.getBoolean("isInitBiometric")) {
                    isInitBiometric = true;

                    Log.d(logTag, "--------> isInitBiometric = true");
                }
            } else {
                Log.e(logTag, "----------> extras is null !");
            }
        } else {
            Log.e(logTag, "----------> getIntent() is null !");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on each return to the foreground, so the prompt restarts each time this
        // screen becomes visible again.
        if (!isInitBiometric) {
            startBiometricAuth();
        } else {
            setRetryVisibility(true);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "--------> onDestroy()");

        setResult(RESULT_CANCELED);
        super.onDestroy();
    }
}
