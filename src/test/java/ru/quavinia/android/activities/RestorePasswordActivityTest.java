/*
 * Drives the password-restore screen through its text field and restore button against a
 * MyLoveServer that holds one user, anna. setUp creates the server, adds the user and starts the
 * activity before every test, so each test begins on a fresh screen. restore fills the field and
 * clicks the button. The tests then check the server's record of restore requests, the latest
 * toast and the field's error view.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.Screens;
import server.MyLoveServer;

/** Restoring a forgotten password, from the screen that the login screens open. */
@RunWith(RobolectricTestRunner.class)
public class RestorePasswordActivityTest {

    private MyLoveServer server;
    private RestorePasswordActivity activity;

    /**
     * Runs before each test, so no restore request made in one test carries over to the next.
     */
    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        Screens.user("anna", "secret", "Anna");
        activity = Screens.start(RestorePasswordActivity.class, Screens.intentOf(RestorePasswordActivity::start));
    }

    /**
     * The field takes either an e-mail or a login. Calling this twice in one test reuses the same
     * screen and just replaces the field's text.
     */
    private void restore(String emailOrLogin) {
        ((EditText) activity.findViewById(R.id.email_or_login)).setText(emailOrLogin);
        activity.findViewById(R.id.restore_password).performClick();
    }

    @Test
    public void theServerIsAskedForTheUsersNewPassword() {
        restore("anna");
        // The toast is read only once the screen is finishing, by which time the server's answer
        // has been handled.
        Screens.until(() -> activity.isFinishing());

        assertTrue(server.passwordRestoreRequested("anna"));
        assertEquals(activity.getString(R.string.password_restore_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyFieldOrAnUnknownLoginIsRefused() {
        // An empty value is refused on the screen itself: the error is checked at once, with no
        // wait for the server.
        restore("");
        TextView error = activity.findViewById(R.id.email_or_login_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.login_require2), error.getText().toString());

        // An unknown login gets the server's message as a toast, and the screen stays open.
        restore("nobody");
        Screens.until(() -> "Пользователь не найден".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Neither attempt asked for anna's password, so neither one reached the restore.
        assertFalse(server.passwordRestoreRequested("anna"));
    }
}
