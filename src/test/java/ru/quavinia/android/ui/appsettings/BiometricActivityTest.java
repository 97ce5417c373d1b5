/*
 * Checks BiometricActivity as the shell opens it, with "isInitBiometric" set: the retry area is
 * shown, and tapping it shows the system prompt. Success finishes with RESULT_OK and no data. A
 * no-biometrics error also finishes with RESULT_OK but adds "biometricDisabled" true, so callers
 * must read that extra and not only the result code.
 */
package ru.quavinia.android.ui.appsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.view.View;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class BiometricActivityTest {

    /** Starts the screen as the shell does (with "isInitBiometric"), then taps retry, which shows the prompt. */
    private static BiometricActivity startAsTheShellAndRetry() {
        // The extra is what makes the retry area visible; the helper asserts that before tapping
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BiometricActivity.class)
                .putExtra("isInitBiometric", true);
        BiometricActivity activity = Robolectric.buildActivity(BiometricActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.biometric_retry_layout).getVisibility());
        activity.findViewById(R.id.biometric_retry_layout).performClick();
        // Idles so the prompt is really shown before a test completes its session.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void authenticatedReturnsOk() {
        BiometricActivity activity = startAsTheShellAndRetry();

        // Completes the prompt session the retry opened; idle lets the callback finish the
        // activity.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void nothingEnrolledReturnsBiometricDisabled() {
        BiometricActivity activity = startAsTheShellAndRetry();

        // An error result with this code still yields RESULT_OK, telling it apart only by the
        // extra.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS, "No biometrics");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("biometricDisabled", false));
    }
}
