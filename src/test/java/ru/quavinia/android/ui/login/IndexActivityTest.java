/*
 * Checks the login form reached from IndexActivity. setUp opens the screen, taps through from the
 * phased registration to LoginFragment, and sends a connectivity broadcast. The login helper then
 * fills the two fields and submits. A good login must start NavigationActivity and store a login
 * and cookie that the server holds an open session for. Bad input must leave errors under the
 * fields and start nothing.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.login_phased.LoginFragment;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;
import server.MyLoveServer;

/** The login screen: a login with login and password, and what it refuses. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    private MyLoveServer server;
    private IndexActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        Screens.user("anna", "secret", "Anna");
        // The starting intent is the one IndexActivity.createIntent builds, passed through
        // Screens.intentOf.
        activity = Screens.start(IndexActivity.class, Screens.intentOf(a -> a.startActivity(IndexActivity.createIntent(a))));
        // the registration in phases opens first; its Login button opens the login form
        Screens.until(() -> activity.findViewById(R.id.login_button) != null);
        activity.findViewById(R.id.login_button).performClick();
        // The form lives in R.id.content, and waiting for both the fragment type and its submit
        // button avoids clicking before the form is attached.
        Screens.until(() -> form() instanceof LoginFragment && activity.findViewById(R.id.submit_login) != null);
        // The connectivity broadcast and settle let the screen see the network before anything is
        // submitted.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.settle();
    }

    private Fragment form() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Fills login and password and taps submit without waiting; callers wait for whatever outcome
     * they expect.
     */
    private void login(String login, String password) {
        ((EditText) activity.findViewById(R.id.phone_email_edittext)).setText(login);
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        activity.findViewById(R.id.submit_login).performClick();
    }

    @Test
    public void aLoginKeepsTheSessionAndOpensTheMainScreen() {
        login("anna", "secret");
        // Login answers asynchronously, so the test waits for the next activity to be queued
        // before taking it.
        Screens.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("anna", AppPreferences.getInstance().getLogin());
        // The cookie saved in AppPreferences must match a session the server has open, not just be
        // present.
        assertTrue(server.isSessionOpen(AppPreferences.getInstance().getCookie()));
    }

    @Test
    public void anEmptyLoginOrAWrongPasswordShowsTheFieldsError() {
        login("", "secret");
        TextView loginError = activity.findViewById(R.id.nameErrorTextView);
        // An empty login is caught on the screen itself, so the error is checked at once without
        // waiting.
        assertEquals(activity.getString(R.string.login_require2), loginError.getText().toString());

        login("anna", "wrong");
        TextView passwordError = activity.findViewById(R.id.passwordErrorTextView);
        // A wrong password needs the server's reply, so this error is waited for. No activity may
        // be started after it.
        Screens.until(() -> "Неверный пароль".equals(passwordError.getText().toString()));
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }
}
