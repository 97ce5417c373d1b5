/*
 * A single test walks through a phone change for phtanya. An empty number puts an error on the
 * number's TextInputLayout at once, right after the click. A real number starts
 * ChangePhoneCodeActivity, and that start's intent is used to create the code screen. A wrong code
 * gives the server's "Неверный код" error and leaves no confirmed phone. The code that the server
 * issued for the user confirms the number, starts NavigationActivity and shows a toast.
 */
package ru.quavinia.android.ui.settings.change_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dating.mylove.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import server.MyLoveServer;

/** A new phone number: its code sent, a wrong code refused, the right one confirms it. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

    @Test
    public void aNewNumberIsConfirmedWithItsCode() throws Exception {
        Screens.user("phtanya", "secret", "Tanya");
        Screens.login("phtanya", "secret");
        MyLoveServer server = Screens.server();
        ChangePhoneActivity phone = Screens.start(ChangePhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePhoneActivity.class));
        EditText number = phone.findViewById(R.id.phone);
        TextInputLayout numberLayout = phone.findViewById(R.id.phone_layout);

        number.setText("");
        phone.findViewById(R.id.send_code).performClick();
        // The error is asserted right after the click, without any wait.
        assertEquals(phone.getString(R.string.enter_phone_number), numberLayout.getError().toString());

        number.setText("+79005556677");
        phone.findViewById(R.id.send_code).performClick();
        // peekNextStartedActivity leaves the start queued, so getNextStartedActivity can still
        // return it on the next line.
        Screens.until(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(ChangePhoneCodeActivity.class.getName(), next.getComponent().getClassName());

        // The code screen is created from the intent that the phone screen built.
        ChangePhoneCodeActivity code = Screens.start(ChangePhoneCodeActivity.class, next);
        EditText codeField = code.findViewById(R.id.code);
        TextInputLayout codeLayout = code.findViewById(R.id.code_layout);
        // A code that the server refuses, so the layout gets an error and no phone is confirmed.
        codeField.setText("99999");
        code.findViewById(R.id.confirm).performClick();
        Screens.until(() -> codeLayout.getError() != null);
        assertEquals("Неверный код", codeLayout.getError().toString());
        assertNull(server.confirmedPhone("phtanya"));

        // phoneCode returns the code that the server issued for this user, so this press succeeds.
        codeField.setText(server.phoneCode("phtanya"));
        code.findViewById(R.id.confirm).performClick();
        Screens.until(() -> shadowOf(code).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        assertEquals(code.getString(R.string.phone_is_verified), ShadowToast.getTextOfLatestToast());
        assertEquals("+79005556677", server.confirmedPhone("phtanya"));
    }
}
