/*
 * Drives LogoutHelper.showLogoutConfirmation from a fragment hosted in a bare FragmentActivity,
 * against a local MyLoveServer with an open session. The confirmed case clicks the dialog's ok
 * button and waits for the RestService start. It then runs that service by hand and waits for the
 * SplashActivity launch, and checks that the stored cookie is gone and the server session is
 * closed. The offline case removes the active network, so the same call shows an error dialog
 * whose ok only dismisses it, and cookie and session stay as they were.
 */
package ru.quavinia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dating.mylove.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.service.RestService;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.splash.SplashActivity;
import server.MyLoveServer;

/** Logging out from a native screen: the confirmation, the server's logout, the local one. */
@RunWith(RobolectricTestRunner.class)
public class LogoutHelperTest {

    private final MyLoveServer server = new MyLoveServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;
    private Fragment fragment;

    @Before
    public void setUp() throws Exception {
        AppPreferences.getInstance().setServerUrl(server.start());
        AppPreferences.getInstance().setProduction(true);
        server.registerUser("anna", "secret1", "Anna");
        // The stored cookie is the session that the confirmed logout must end on the server.
        AppPreferences.getInstance().setCookie(server.openSession("anna").get("cookie"));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new Fragment();
        // commitNow attaches the fragment at once, so it is already added when
        // showLogoutConfirmation is given it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
    }

    @After
    public void tearDown() {
        // Stops the server after each test so the next setUp starts a fresh one.
        server.stop();
    }

    private QuestionDialog shownDialog(String tag) {
        // Idling the main looper lets the pending dialog transaction run before the fragment is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        QuestionDialog dialog = (QuestionDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void confirmedLogoutClosesTheSessionAndStartsOver() throws Exception {
        // Read before logout: the local cookie is cleared, and this value is still needed to ask
        // the server whether the session closed.
        String cookie = AppPreferences.getInstance().getCookie();
        LogoutHelper.showLogoutConfirmation(fragment, "test", Param.swipeMenu);
        QuestionDialog dialog = shownDialog("logout_dialog_tag");
        assertEquals(activity.getString(R.string.confirm_exit),
                ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());

        dialog.getDialog().findViewById(R.id.ok).performClick();

        // The request goes out from a thread of its own: run the service it starts.
        Intent intent = null;
        // Polls up to 250 times at 20 ms, about five seconds in all, for the RestService start.
        // Other started services are skipped.
        for (int i = 0; i < 250 && intent == null; i++) {
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent() != null
                    && RestService.class.getName().equals(next.getComponent().getClassName())) {
                intent = next;
            }
        }
        assertNotNull(intent);
        // Robolectric only records started services, so the service is created and given a start
        // command with start id 1 here.
        Robolectric.buildService(RestService.class, intent).create().startCommand(0, 1);
        Intent started = null;
        // Same five-second polling. Idling the main looper each round lets work posted to the main
        // thread by the service run before the next launch is read.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }

        assertNotNull(started);
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertNull(AppPreferences.getInstance().getCookie());
        assertFalse(server.isSessionOpen(cookie));
    }

    @Test
    public void withoutNetworkOnlyTheErrorIsShownAndTheSessionStays() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the helper takes the offline branch.
        shadowOf(manager).setActiveNetworkInfo(null);
        String cookie = AppPreferences.getInstance().getCookie();

        LogoutHelper.showLogoutConfirmation(fragment, "offline", Param.swipeMenu);
        // The dialog is found by the tag passed to showLogoutConfirmation, not by the
        // logout_dialog_tag of the online case.
        QuestionDialog dialog = shownDialog("offline");

        assertEquals(activity.getString(R.string.error_network_connection_menu),
                ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
        dialog.getDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After ok the dialog is removed and nothing else happens, which the cookie and session
        // checks below confirm.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("offline"));
        assertEquals(cookie, AppPreferences.getInstance().getCookie());
        assertTrue(server.isSessionOpen(cookie));
    }
}
