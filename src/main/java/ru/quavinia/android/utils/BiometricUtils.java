/*
 * Wraps BiometricPrompt for one activity. getBiometricType checks what the device can use, and
 * authenticate builds and shows a prompt. The prompt's callbacks update the authenticating flag,
 * then forward to the listener on the activity's main executor. setActive(false) cancels a running
 * prompt, and later authenticate calls do nothing until it is set true again.
 */
package ru.quavinia.android.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows the system biometric prompt for an activity and hands its outcome to the listener.
 */
public class BiometricUtils {

    public interface BiometricListener {
        void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result);

        void onAuthenticationError(int errorCode, @NonNull CharSequence errString);

        void onAuthenticationFailed();
    }

    /**
     * Weak biometrics or the device PIN, pattern or password, joined as the bit mask that both
     * canAuthenticate and the prompt take.
     */
    private static final int DEFAULT_AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK
            | BiometricManager.Authenticators.DEVICE_CREDENTIAL;

    private final FragmentActivity activity;
    private final BiometricListener listener;
    private BiometricPrompt prompt;
    /**
     * True from showing the prompt until success, error or cancel.
     */
    private boolean authenticating;
    private boolean active = true;

    public BiometricUtils(FragmentActivity activity, BiometricListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The authenticators the device can use now, or -1 when it has none set up. With showPopup
     * the user is told why.
     */
    public int getBiometricType(boolean showPopup) {
        int status = BiometricManager.from(activity).canAuthenticate(DEFAULT_AUTHENTICATORS);
        Log.d("BiometricUtils", "canAuthenticate = " + status);
        if (status == BiometricManager.BIOMETRIC_SUCCESS) {
            return DEFAULT_AUTHENTICATORS;
        }
        // Any status but success gives -1. Only the none-enrolled status shows a toast, and only
        // when showPopup is true.
        if (showPopup && status == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            ToastHelper.showToast(activity, "No biometrics enrolled");
        }
        return -1;
    }

    public boolean isAuthenticating() {
        return authenticating;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            cancelAuthentication();
        }
    }

    /**
     * Both entry points start the prompt with the default authenticators.
     */
    public void startBiometricPrompt() {
        authenticate(DEFAULT_AUTHENTICATORS);
    }

    public void authenticate() {
        authenticate(DEFAULT_AUTHENTICATORS);
    }

    public void authenticate(int authenticators) {
        if (!active) {
            return;
        }
        // Each call makes a new prompt. The field keeps the latest one so that
        // cancelAuthentication reaches it.
        prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        authenticating = false;
                        listener.onAuthenticationSucceeded(result);
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        authenticating = false;
                        listener.onAuthenticationError(errorCode, errString);
                    }

                    // A rejected attempt, such as an unrecognised finger, leaves the prompt open,
                    // so authenticating stays true.
                    @Override
                    public void onAuthenticationFailed() {
                        listener.onAuthenticationFailed();
                    }
                });
        // The title is the app's label. No negative button is set, which the builder accepts only
        // while DEVICE_CREDENTIAL is among the authenticators. Callers of authenticate(int)
        // therefore need to include it.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setAllowedAuthenticators(authenticators)
                .build();
        // Set just before showing, so isAuthenticating reports true while the prompt is up.
        authenticating = true;
        prompt.authenticate(promptInfo);
    }

    /**
     * Callable before any prompt exists; in that case only the flag is cleared.
     */
    public void cancelAuthentication() {
        if (prompt != null) {
            prompt.cancelAuthentication();
        }
        authenticating = false;
    }
}
