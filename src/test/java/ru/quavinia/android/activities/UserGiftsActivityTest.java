/*
 * Opens the gift list the way a profile does: it first asks the server for the user's profile
 * (request 210), then passes the profile's gifts along with isme=true. The tests check the rows,
 * the launch of a sender's profile, and removing a gift through the long-press menu. setUp gives
 * every test a new login from a static counter and gives it two gifts, from giftboris and
 * giftvera, before logging in, so every test starts with exactly two gifts. A row is found by
 * locating the sender's name view and going up two parents, which ties the tests to the row
 * layout.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.List;

import ru.quavinia.android.Screens;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import server.MyLoveServer;

/**
 * The oldest gift list: the gifts of the user's profile (user/profile's surprises, as the oldest
 * profile hands them over) listed with their senders and texts, a sender's profile opened, and an
 * own gift removed.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGiftsActivityTest {

    /**
     * Static, so it keeps counting across this class's tests: the first setUp makes giftnina1 and
     * the next makes giftnina2. A test therefore never sees gifts given to an earlier login.
     */
    private static int round;
    private MyLoveServer server;
    private String me;

    @Before
    public void setUp() throws IOException {
        server = Screens.server();
        // The pre-increment raises round from 0 to 1 before the concatenation, so the first login
        // is giftnina1.
        me = "giftnina" + ++round;
        Screens.user(me, "secret", "Nina");
        Screens.user("giftboris", "secret", "Boris");
        Screens.user("giftvera", "secret", "Vera");
        // Both gifts are given before the profile request, so the answer to request 210 already
        // lists them.
        server.giveGift("giftboris", me, "С днём рождения!");
        server.giveGift("giftvera", me, "Для тебя");
        Screens.login(me, "secret");
    }

    /** The screen as the oldest profile starts it: its gifts from user/profile (request 210). */
    private UserGiftsActivityWithHistory open() {
        Request request = new Request(210);
        // The login sent is the current user's own, so the gifts passed on are the user's. That
        // matches isme being true.
        request.put("login", me);
        Bundle answer = Screens.request(request);
        Profile profile = answer.getParcelable("profile");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGiftsActivityWithHistory.class)
                .putExtra("isme", true)
                .putParcelableArrayListExtra("gifts", profile.getGifts());
        return Screens.start(UserGiftsActivityWithHistory.class, intent);
    }

    @Test
    public void theGiftsAreListedAndASendersProfileOpens() {
        UserGiftsActivityWithHistory activity = open();
        View root = activity.getWindow().getDecorView();
        List<String> texts = Screens.texts(root);
        // The names and the gift texts are both checked, so a row showing the sender without the
        // text still fails.
        assertTrue(texts.toString(), texts.contains("Boris") && texts.contains("Vera"));
        assertTrue(texts.toString(), texts.contains("С днём рождения!") && texts.contains("Для тебя"));
        assertEquals(activity.getString(R.string.gifts),
                ((android.widget.TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString());

        // The name view sits two levels below the list row. Going up two parents gives the row
        // that holds Vera's gift and its avatar.
        View row = (View) Screens.find(root, "Vera").getParent().getParent();
        row.findViewById(R.id.avatar).performClick();
        // peekNextStartedActivity only looks and leaves the start in place, so
        // getNextStartedActivity below still returns it.
        Screens.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileAlienActivity.class.getName(), opened.getComponent().getClassName());
        // Only the presence of giftvera somewhere in the extras is checked, not the key it is
        // stored under.
        assertTrue(opened.getExtras().toString(), opened.getExtras().toString().contains("giftvera"));
    }

    @Test
    public void anOwnGiftIsRemovedAfterConfirming() {
        UserGiftsActivityWithHistory activity = open();
        View root = activity.getWindow().getDecorView();
        View row = (View) Screens.find(root, "Boris").getParent().getParent();
        // The row's parent is the ListView, kept so that its adapter count can be read after the
        // removal.
        ListView list = (ListView) row.getParent();
        row.performLongClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The item at index 1, the second entry of the long-press menu, is the one used for
        // removal. Clicking it brings up the confirmation dialog that is read next.
        shadowOf(choice).clickOnItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();

        // One gift remains both on screen and on the server, and it is from giftvera, so Boris's
        // gift is the one that was removed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, JsonParser.parseString(server.gifts(me)).getAsJsonArray().size());
        assertEquals("giftvera", JsonParser.parseString(server.gifts(me)).getAsJsonArray().get(0).getAsJsonObject().get("from").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
