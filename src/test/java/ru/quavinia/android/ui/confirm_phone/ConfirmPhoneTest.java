/*
 * Confirms a phone number through ConfirmPhoneActivity and then ConfirmPhoneCodeActivity, using
 * the code that MyLoveServer generated. setUp creates three users for every test, and each test
 * signs one in before calling sendCode, which types the number and returns the started code
 * screen; enterCode then types a code and submits it. The second test has maria confirm a number
 * first, so olga's attempt with the same number is refused until she presses send again.
 */
package ru.quavinia.android.ui.confirm_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dating.mylove.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.confirm_phone_code.ConfirmPhoneCodeActivity;
import server.MyLoveServer;

/** Confirming the phone with the code that the server sent, and changing it for another number. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmPhoneTest {

    private MyLoveServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        Screens.user("anna", "secret", "Anna");
        Screens.user("maria", "secret", "Maria");
        Screens.user("olga", "secret", "Olga");
    }

    /** Enters the number on the phone screen and returns the code screen that it leads to. */
    private Activity sendCode(String phone, boolean expectRefusal) {
        // intentOf captures the intent that ConfirmPhoneActivity.Companion.start builds, here with
        // the name Anna.
        ConfirmPhoneActivity screen = Screens.start(ConfirmPhoneActivity.class, Screens.intentOf(a -> ConfirmPhoneActivity.Companion.start(a, "Anna")));
        // Drains intents that were already recorded, so the next one read is the code screen that
        // this click starts.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // what the screens before started
        }
        ((EditText) screen.findViewById(R.id.phone)).setText(phone);
        screen.findViewById(R.id.send_code).performClick();
        if (expectRefusal) {
            TextInputLayout layout = screen.findViewById(R.id.phone_layout);
            // The refusal shows as an error on the phone field and relabels the button still_send;
            // the second click on it sends the code anyway.
            Screens.until(() -> layout.getError() != null);
            assertEquals(screen.getString(R.string.still_send), ((Button) screen.findViewById(R.id.send_code)).getText().toString());
            screen.findViewById(R.id.send_code).performClick();
        }
        // peek waits without consuming the intent, and getNextStartedActivity then takes it.
        Screens.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConfirmPhoneCodeActivity.class.getName(), next.getComponent().getClassName());
        return Screens.start(ConfirmPhoneCodeActivity.class, next);
    }

    private void enterCode(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.code)).setText(code);
        screen.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void theCodeConfirmsThePhoneAndANewNumberReplacesIt() throws Exception {
        Screens.login("anna", "secret");
        Activity codeScreen = sendCode("+79001234567", false);
        // The code is read from the server, exactly as it sent it.
        enterCode(codeScreen, server.phoneCode("anna"));
        Screens.until(() -> codeScreen.getString(R.string.phone_is_verified).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("+79001234567", server.confirmedPhone("anna"));

        // A second number for the same user goes through without refusal and replaces the
        // confirmed one.
        Activity again = sendCode("+79007654321", false);
        enterCode(again, server.phoneCode("anna"));
        Screens.until(() -> "+79007654321".equals(server.confirmedPhone("anna")));
    }

    @Test
    public void aWrongCodeIsRefusedAndAnotherUsersNumberNeedsForcing() throws Exception {
        Screens.login("maria", "secret");
        enterCode(sendCode("+79005550000", false), server.phoneCode("maria"));
        Screens.until(() -> "+79005550000".equals(server.confirmedPhone("maria")));

        Screens.login("olga", "secret");
        Activity codeScreen = sendCode("+79005550000", true);
        // Picks a code sure to differ from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        enterCode(codeScreen, "0000".equals(server.phoneCode("olga")) ? "1111" : "0000");
        TextInputLayout layout = codeScreen.findViewById(R.id.code_layout);
        Screens.until(() -> layout.getError() != null);
        assertEquals("Неверный код", layout.getError().toString());
        // After the wrong code, olga still has no confirmed phone.
        assertNull(server.confirmedPhone("olga"));
    }
}
