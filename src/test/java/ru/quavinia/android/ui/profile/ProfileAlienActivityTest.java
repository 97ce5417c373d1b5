/*
 * Opens another user's profile by login as the lists do, after the viewer logs in, and waits for
 * the name to show. The tests check that like, favourite and block reach the viewer's state on the
 * server, that message and gift start their screens for this user, and that a birthday falling
 * today is announced and leads to a gift. open does the login itself, so a test can change the
 * other user on the server first.
 */
package ru.quavinia.android.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.dating.mylove.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.gift.SendGiftActivity;
import server.MyLoveServer;

/** Another user's profile, opened by login as the lists open it, and what can be done there. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAlienActivityTest {

    /**
     * The counter pairs viewerN with mariaN, so each test has its own two users.
     */
    private static int users;
    private MyLoveServer server;
    private String me;
    private String other;
    private ProfileAlienActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        me = "viewer" + ++users;
        other = "maria" + users;
        Screens.user(me, "secret", "Anna");
        Screens.user(other, "secret", "Maria");
    }

    private void open() throws Exception {
        Screens.login(me, "secret");
        activity = Screens.start(ProfileAlienActivity.class,
                ProfileAlienActivity.createIntent(RuntimeEnvironment.getApplication(), other, "search"));
        Screens.until(() -> ProfileActivityTest.texts(activity).contains("Maria"));
    }

    private JsonObject state() {
        // Reads the viewer's state, which is where the sympathies, favourites and block list are
        // kept.
        return JsonParser.parseString(server.profileState(me)).getAsJsonObject();
    }

    @Test
    public void likeFavouriteAndBlockReachTheServer() throws Exception {
        open();
        activity.findViewById(R.id.action_like).performClick();
        Screens.until(() -> "Симпатия отправлена".equals(ShadowToast.getTextOfLatestToast()));
        // The like is confirmed by a toast and lands in the viewer's sympathies.
        assertTrue(state().get("sympathies").toString().contains(other));

        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        Screens.until(() -> state().get("favorites").toString().contains(other));
        shadowOf(activity).clickMenuItem(R.id.action_block);
        Screens.until(() -> state().get("blocked").toString().contains(other));
        // A second tap on favourite removes the user again, and blocking in between does not clear
        // the favourite.
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        Screens.until(() -> state().getAsJsonArray("favorites").size() == 0);
    }

    @Test
    public void messageAndGiftOpenTheirScreensForThisUser() throws Exception {
        open();
        activity.findViewById(R.id.action_message).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the profile's login in its deeplink extra.
        assertEquals(other, chat.getStringExtra("deeplink"));

        activity.findViewById(R.id.action_gift).performClick();
        Intent gift = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SendGiftActivity.class.getName(), gift.getComponent().getClassName());
        // The gift screen is started for a result and gets the profile's login.
        assertEquals(other, gift.getStringExtra("login"));
    }

    @Test
    public void aBirthdayTodayIsShownAndOffersAGift() throws Exception {
        // A birth date exactly 30 years before today makes today the birthday and 30 the age that
        // the greeting names.
        LocalDate birth = LocalDate.now().minusYears(30);
        server.setBirth(other, birth);
        open();
        Screens.find(activity.getWindow().getDecorView(), "Сегодня у неё день рождения, ей 30").performClick();
        Screens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("Maria"));
        // The dialog's send button starts the gift screen for a result, the same screen as the
        // gift action.
        dialog.findViewById(R.id.send).performClick();
        Intent gift = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SendGiftActivity.class.getName(), gift.getComponent().getClassName());
    }
}
