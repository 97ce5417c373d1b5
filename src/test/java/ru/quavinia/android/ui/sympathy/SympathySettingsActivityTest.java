/*
 * Opens the sympathy age settings screen for a signed-in user and drives its two age fields and
 * apply button. Typed values are checked against the age range the server stores for the user. A
 * valid range closes the screen with RESULT_OK; a rejected one shows a toast, leaves the server's
 * range as it was and keeps the screen open.
 */
package ru.quavinia.android.ui.sympathy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.Screens;

@RunWith(RobolectricTestRunner.class)
public class SympathySettingsActivityTest {

    private SympathySettingsActivity activity;

    @Before
    public void open() throws Exception {
        Screens.user("anna", "secret", "Anna");
        Screens.login("anna", "secret");
        // Started fresh after login in each test, so the fields show the range the server holds at
        // that moment.
        activity = Screens.start(SympathySettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SympathySettingsActivity.class));
    }

    /**
     * Types both bounds, taps apply and lets pending work run, so the server and the toasts are
     * updated before the caller asserts.
     */
    private void save(String from, String to) {
        ((EditText) activity.findViewById(R.id.age_from)).setText(from);
        ((EditText) activity.findViewById(R.id.age_to)).setText(to);
        activity.findViewById(R.id.apply).performClick();
        Screens.settle();
    }

    @Test
    public void theAgeRangeIsShownChangedAndSaved() throws Exception {
        // 18 and 80 are the range before any save, the same range the second test expects after
        // its two rejected saves.
        assertEquals("18", ((EditText) activity.findViewById(R.id.age_from)).getText().toString());
        assertEquals("80", ((EditText) activity.findViewById(R.id.age_to)).getText().toString());

        save("25", "35");

        // The server keeps the range as from, a dash, then to.
        assertEquals("25-35", Screens.server().sympathyAges("anna"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEmptyAgeOrAnEmptyRangeIsNotSaved() throws Exception {
        save("", "35");
        assertEquals(activity.getString(R.string.age_required), ShadowToast.getTextOfLatestToast());

        // Both bounds are present this time but from exceeds to, so a different message is
        // expected than for the empty field.
        save("40", "30");
        assertEquals("Возраст «от» больше возраста «до»", ShadowToast.getTextOfLatestToast());
        assertEquals("18-80", Screens.server().sympathyAges("anna"));
        assertFalse(activity.isFinishing());
    }
}
