/*
 * Robolectric tests that drive the app's settings screens against an in-process MyLoveServer and
 * check what each screen shows and what the server holds afterwards. Each test signs in its own
 * user, starts one screen from an explicit intent and acts on its views, action bar or menu. It
 * then checks toasts, whether the screen is finishing, which activity was started next, and what
 * server.settingsOf returns for that user. Replies are not awaited on their own, so every action
 * is followed by Screens.runRequests and a Screens.until poll for the visible result.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.Screens;
import ru.quavinia.android.activities.AgreementsActivity;
import ru.quavinia.android.activities.DeleteAccountActivity;
import ru.quavinia.android.activities.NotificationSettingsActivity;
import ru.quavinia.android.activities.ProfileSettingsActivity;
import ru.quavinia.android.activities.VipSettingsActivity;
import ru.quavinia.android.ui.splash.SplashActivity;
import ru.quavinia.android.utils.AppPreferences;
import server.MyLoveServer;

/**
 * The settings screens against the server stand-in, each started from its intent as a signed-in
 * user of its own: what they show, and what the server holds after their own actions.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Registers the user with the password "secret" and a display name with the first letter
     * upper-cased ("pavel" becomes "Pavel"), then logs in; an empty login would throw at
     * charAt(0).
     */
    private static MyLoveServer signIn(String login) throws Exception {
        Screens.user(login, "secret", Character.toUpperCase(login.charAt(0)) + login.substring(1));
        Screens.login(login, "secret");
        return Screens.server();
    }

    /**
     * Builds an explicit intent for the screen class on the Robolectric application and lets
     * Screens.start launch it, returning the activity typed as that class.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Screens.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The accept image that the settings fragments put into the action bar; waits for the toast that answers it. */
    private static void accept(AppCompatActivity activity) {
        // The count is taken before the click so the wait below ends only on a toast from this
        // click; a test that calls accept several times would otherwise return at once on an
        // earlier toast.
        int toasts = ShadowToast.shownToastCount();
        activity.getSupportActionBar().getCustomView().findViewById(R.id.second_image).performClick();
        Screens.runRequests();
        Screens.until(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void settingsListOpensEachSettingsScreen() throws Exception {
        signIn("anna");
        SettingsActivity activity = start(SettingsActivity.class);
        RecyclerView list = activity.findViewById(R.id.settings_recycler_view);
        java.util.List<Integer> names = java.util.Arrays.asList(R.string.settings_vip, R.string.settings_profile,
                R.string.settings_notification, R.string.settings_email, R.string.settings_password,
                R.string.settings_agreements, R.string.settings_delete);
        java.util.List<Class<?>> screens = java.util.Arrays.asList(VipSettingsActivity.class, ProfileSettingsActivity.class,
                NotificationSettingsActivity.class, EmailSettingsActivity.class, PasswordSettingsActivity.class,
                AgreementsActivity.class, DeleteAccountActivity.class);
        // The list must have exactly one row per screen, and names[i] must pair with screens[i] in
        // the same order.
        assertEquals(screens.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < screens.size(); i++) {
            // Clicks the title's parent view rather than the text itself.
            View name = Screens.find(list, activity.getString(names.get(i)));
            ((View) name.getParent()).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            assertEquals(screens.get(i).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void passwordIsChangedOnlyWithTheRightOldOneAndMatchingNewOnes() throws Exception {
        MyLoveServer server = signIn("pavel");
        PasswordSettingsActivity activity = start(PasswordSettingsActivity.class);
        EditText old = activity.findViewById(R.id.settings_password_old);
        EditText fresh = activity.findViewById(R.id.settings_password_new);
        EditText again = activity.findViewById(R.id.settings_password_new_confirm);

        // Correct old password but the two new ones differ, so the mismatch toast is expected.
        old.setText("secret");
        fresh.setText("secret2");
        again.setText("other");
        accept(activity);
        assertEquals(activity.getString(R.string.passwords_not_equals), ShadowToast.getTextOfLatestToast());

        // The new passwords now match ("secret2" is still in the field from the previous step) but
        // the old one is wrong, so the stored password must stay "secret".
        old.setText("wrong");
        again.setText("secret2");
        accept(activity);
        assertEquals("Неверный пароль", ShadowToast.getTextOfLatestToast());
        assertEquals("secret", server.settingsOf("pavel").get("password").getAsString());

        // Only the old field changes, and the new fields still hold "secret2", so every check
        // passes: the server stores "secret2" and the screen finishes.
        old.setText("secret");
        accept(activity);
        assertEquals("secret2", server.settingsOf("pavel").get("password").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newEmailWaitsForConfirmationAndBadOnesAreRefused() throws Exception {
        MyLoveServer server = signIn("vera");
        // The address is set before the screen starts so that its header can show it.
        server.setEmail("vera", "vera@example.com");
        EmailSettingsActivity activity = start(EmailSettingsActivity.class);
        assertTrue(((TextView) activity.findViewById(R.id.tv_confirm_email_header)).getText().toString().contains("vera@example.com"));
        EditText fresh = activity.findViewById(R.id.settings_email_new);

        // Nothing has been typed yet, so the required-field toast is expected.
        accept(activity);
        assertEquals(activity.getString(R.string.new_email_require), ShadowToast.getTextOfLatestToast());

        fresh.setText("not-an-address");
        accept(activity);
        assertEquals("Неверный e-mail", ShadowToast.getTextOfLatestToast());

        // A valid address is saved as pending_email rather than as the address itself, and the
        // toast asks the user to confirm it.
        fresh.setText("vera.new@example.com");
        accept(activity);
        assertEquals("vera.new@example.com", server.settingsOf("vera").get("pending_email").getAsString());
        assertEquals(activity.getString(R.string.your_must_confirm_your_new_email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailRepliesThatComeAfterTheScreenIsClosedAreLeftAlone() throws Exception {
        MyLoveServer server = signIn("lida");
        server.setEmail("lida", "lida@example.com");
        // the server answers under its backend's lock: held here, the settings' reply and the save's
        // reply both come once the screen is gone
        java.lang.reflect.Field backend = MyLoveServer.class.getDeclaredField("backend");
        backend.setAccessible(true);
        synchronized (backend.get(server)) {
            org.robolectric.android.controller.ActivityController<EmailSettingsActivity> controller =
                    org.robolectric.Robolectric.buildActivity(EmailSettingsActivity.class,
                            new Intent(RuntimeEnvironment.getApplication(), EmailSettingsActivity.class)).setup();
            ((EditText) controller.get().findViewById(R.id.settings_email_new)).setText("lida.new@example.com");
            controller.get().getSupportActionBar().getCustomView().findViewById(R.id.second_image).performClick();
            // The screen is paused, stopped and destroyed while the lock is still held, so no
            // reply can reach it before it is gone.
            controller.pause().stop().destroy();
        }
        // Settling after the lock is released lets the delayed replies come in; pending_email
        // shows that the save still reached the server even though the screen was already closed.
        Screens.settle();
        assertEquals("lida.new@example.com", server.settingsOf("lida").get("pending_email").getAsString());
    }

    @Test
    public void privacySwitchesShowAndSaveTheServersFlags() throws Exception {
        MyLoveServer server = signIn("irina");
        PrivacySettingsActivity activity = start(PrivacySettingsActivity.class);
        CompoundButton inSearch = activity.findViewById(R.id.privacy_in_search);
        CompoundButton blur = activity.findViewById(R.id.privacy_blur_photo);
        // A new user starts visible in search, with the photo not blurred.
        assertTrue(inSearch.isChecked());
        assertFalse(blur.isChecked());

        // The test waits for each switch to be enabled again after its click, treating that as the
        // end of its save before the next click.
        inSearch.performClick();
        Screens.until(inSearch::isEnabled);
        blur.performClick();
        Screens.until(blur::isEnabled);

        // Both flags have flipped from their starting values.
        JsonObject saved = server.settingsOf("irina");
        assertFalse(saved.get("in_search").getAsBoolean());
        assertTrue(saved.get("blur_photo").getAsBoolean());
    }

    @Test
    public void emailNotificationChoicesAndDeviceFlagsAreSaved() throws Exception {
        MyLoveServer server = signIn("nina");
        server.setEmail("nina", "nina@example.com");
        NotificationSettingsActivity activity = start(NotificationSettingsActivity.class);
        CompoundButton newUsers = activity.findViewById(R.id.email_settings_new_users);
        assertTrue(newUsers.isChecked());

        // Spinner position 2 is saved as "never", while vibration is kept in AppPreferences on the
        // device rather than on the server.
        newUsers.setChecked(false);
        ((Spinner) activity.findViewById(R.id.email_settings_new_messages)).setSelection(2);
        ((CompoundButton) activity.findViewById(R.id.settings_vibro)).setChecked(false);
        // The changes are saved through the menu's apply item; the test then runs the requests and
        // waits for the screen to close.
        shadowOf(activity).clickMenuItem(R.id.apply);
        Screens.runRequests();
        Screens.until(activity::isFinishing);

        JsonObject saved = server.settingsOf("nina");
        assertFalse(saved.get("notify_peoples").getAsBoolean());
        assertEquals("never", saved.get("notify_message").getAsString());
        assertFalse(AppPreferences.getInstance().isVibrationEnabled());
    }

    @Test
    public void deletedAccountEndsTheSession() throws Exception {
        MyLoveServer server = signIn("zoe");
        // The cookie is read before deletion so that its session can still be looked up
        // afterwards.
        String cookie = AppPreferences.getInstance().getCookie();
        DeleteAccountActivity activity = start(DeleteAccountActivity.class);
        ((Spinner) activity.findViewById(R.id.delete_reason)).setSelection(3);
        ((EditText) activity.findViewById(R.id.delete_reason_text)).setText("moving away");

        // The reason position and text are filled in before the delete button is pressed.
        activity.findViewById(R.id.delete_account).performClick();
        Screens.runRequests();
        Screens.until(activity::isFinishing);

        // After deletion the user's settings are gone, the server session is closed and the stored
        // cookie is cleared.
        assertNull(server.settingsOf("zoe"));
        assertFalse(server.isSessionOpen(cookie));
        assertNull(AppPreferences.getInstance().getCookie());
        // The splash intent is read from the application's shadow rather than the activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
