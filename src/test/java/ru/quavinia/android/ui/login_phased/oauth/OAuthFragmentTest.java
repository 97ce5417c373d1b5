/*
 * Checks Google sign-in from the login screen. The test taps the Google button and takes the
 * activity that IndexActivity starts for a result. It then answers with RESULT_OK and an intent
 * that carries a built GoogleSignInAccount and a success status. The app must then register a user
 * on MyLoveServer under that account's id and name, store the login in AppPreferences, and start
 * NavigationActivity.
 */
package ru.quavinia.android.ui.login_phased.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dating.mylove.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;
import server.MyLoveServer;

/**
 * Social login from the login screen. Google's own sign-in can't reach its service here: the
 * account that it hands back comes as the activity result, and the app takes it from there.
 */
@RunWith(RobolectricTestRunner.class)
public class OAuthFragmentTest {

    private MyLoveServer server;
    private IndexActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        activity = Screens.start(IndexActivity.class, Screens.intentOf(a -> a.startActivity(IndexActivity.createIntent(a))));
        // The Google button is part of the registration page, so the test waits until it is laid
        // out and on show before tapping it.
        Screens.until(() -> activity.findViewById(R.id.btn_gp) != null && activity.findViewById(R.id.btn_gp).isShown());
    }

    /**
     * The account carries the given id, a token made from the id, the e-mail and the name. It is
     * put into the result intent with Status.RESULT_SUCCESS under the "googleSignInAccount" and
     * "googleSignInStatus" extras.
     */
    private Intent googleAccount(String id, String name, String email) {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, "id-token-" + id, email, name, null, null, null,
                Long.MAX_VALUE / 1000, "obfuscated-" + id, new HashSet<>());
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    @Test
    public void aGoogleAccountRegistersItsUserAndOpensTheMainScreen() {
        activity.findViewById(R.id.btn_gp).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // A tap that started nothing for a result would leave no intent to answer, so this check
        // comes first.
        assertNotNull(signIn);

        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, googleAccount("g-1", "Olga Petrova", "olga.p@mail.example"));
        // Registration runs asynchronously after the result; a stored login means it finished, and
        // settle lets the main screen be started.
        Screens.until(() -> AppPreferences.getInstance().getLogin() != null);
        Screens.settle();

        // The server maps the provider key "gp" and account id "g-1" to the login it created, and
        // that login must match the one the app saved.
        String login = server.socialLogin("gp", "g-1");
        assertEquals("Olga Petrova", server.profile(login).get("name"));
        assertEquals(login, AppPreferences.getInstance().getLogin());
        assertEquals(NavigationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
