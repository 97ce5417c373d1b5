/*
 * Checks two AppSettingsActivity actions under Robolectric. Tapping the other icon switches the
 * launcher components at once, with no pause needed. When the biometric manager reports nothing
 * enrolled, the biometric button opens the system enrolment settings for a result with request
 * code 222.
 */
package ru.quavinia.android.ui.appsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.provider.Settings;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    @Test
    public void choosingTheOtherIconSwitchesTheLauncherComponents() {
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();

        // The switch is checked right after the click, with no lifecycle step between.
        activity.findViewById(R.id.settings_layout_icon_new).performClick();

        PackageManager pm = activity.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
                new ComponentName(activity, "ru.quavinia.android.ui.splash.SplashActivity")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(
                new ComponentName(activity, "ru.quavinia.android.ui.splash.SplashActivityAlias1")));
    }

    @Test
    public void biometricWithNothingEnrolledAsksForEnrollment() {
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        ShadowBiometricManager biometricManager = Shadow.extract(activity.getSystemService(BiometricManager.class));
        // Only the enrolment state is set; the button must react by starting enrolment, not a
        // prompt.
        biometricManager.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);

        activity.findViewById(R.id.biometric_btn).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, started.intent.getAction());
        // The request code the activity's result handling must match.
        assertEquals(222, started.requestCode);
    }
}
