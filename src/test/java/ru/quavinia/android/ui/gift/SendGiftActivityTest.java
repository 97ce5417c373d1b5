/*
 * Checks choosing and sending a gift from SendGiftActivity, started the way another user's profile
 * starts it. In setUp, a fresh giver and taker are created, the taker's profile is opened as the
 * giver, and the intent its gift button starts for a result is used to launch the gift grid. Tests
 * tap grid positions through choose, press send, and read the taker's gifts back from MyLoveServer
 * as JSON text. The last test signs in as the taker to see the gift on their own profile and
 * delete it.
 */
package ru.quavinia.android.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import server.MyLoveServer;

/** Choosing and sending a gift, as another user's profile starts it, and the gift on the receiver's profile (deleted there). */
@RunWith(RobolectricTestRunner.class)
public class SendGiftActivityTest {

    /**
     * A static counter gives every test new user names, so gifts sent by earlier tests never show
     * up in server.gifts(other).
     */
    private static int users;
    private MyLoveServer server;
    private String me;
    private String other;
    private SendGiftActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        me = "giver" + ++users;
        other = "taker" + users;
        Screens.user(me, "secret", "Anna");
        Screens.user(other, "secret", "Maria");
        Screens.login(me, "secret");
        ProfileAlienActivity profile = Screens.start(ProfileAlienActivity.class,
                ProfileAlienActivity.createIntent(RuntimeEnvironment.getApplication(), other, null));
        Screens.until(() -> Screens.texts(profile.getWindow().getDecorView()).contains("Maria"));
        profile.findViewById(R.id.action_gift).performClick();
        // The profile starts the gift screen for a result; its intent carries whatever the profile
        // put in for the receiver.
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        activity = Screens.start(SendGiftActivity.class, intent);
        // More than one child means the grid shows more than its first price header, so at least
        // one gift can be tapped.
        Screens.until(() -> grid().getAdapter() != null && grid().getChildCount() > 1);
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.asset_grid);
    }

    /** Taps the gift at this place of the grid (price headers come between the gifts). */
    private void choose(int position) {
        grid().scrollToPosition(position);
        Screens.settle();
        grid().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.avatar).performClick();
    }

    @Test
    public void aGiftMustBeChosenAndAFreeOneIsSent() {
        activity.findViewById(R.id.send_gift).performClick();
        // Sending with nothing chosen only shows a toast and keeps the screen open.
        assertEquals("Выберите подарок", ShadowToast.getTextOfLatestToast());

        // Position 1 is the first gift under the first header, which is sent as surprise_id 1 with
        // no coins needed.
        choose(1);
        activity.findViewById(R.id.send_gift).performClick();
        Screens.until(activity::isFinishing);
        // The gifts JSON is the failure message, so a mismatch shows what the server holds.
        assertTrue(server.gifts(other), server.gifts(other).contains("\"from\":\"" + me + "\",\"surprise_id\":\"1\""));
    }

    @Test
    public void withoutCoinsAPaidGiftIsNotGivenAndCoinsAreOffered() {
        // Position 3 is past the second price header, a paid gift; with no coins, the send stops
        // at the confirm dialog.
        choose(3);
        activity.findViewById(R.id.send_gift).performClick();
        Screens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.confirm_need_coins)));
        assertEquals("[]", server.gifts(other));
    }

    @Test
    public void aPaidGiftIsPaidWithCoinsAndShownOnTheReceiversProfile() throws Exception {
        // With 500 coins, the paid gift at position 3 leaves 400, so it costs 100, and it is
        // stored as surprise_id 2.
        server.addCoins(me, 500, "test");
        choose(3);
        activity.findViewById(R.id.send_gift).performClick();
        Screens.until(activity::isFinishing);
        assertEquals(400, server.coins(me));
        assertTrue(server.gifts(other).contains("\"surprise_id\":\"2\""));

        // Signing in as the taker makes ProfileActivity show the taker's own profile, where
        // received gifts are listed.
        Screens.login(other, "secret");
        ProfileActivity profile = Screens.start(ProfileActivity.class, ProfileActivity.createIntent(RuntimeEnvironment.getApplication()));
        Screens.until(() -> Screens.texts(profile.getWindow().getDecorView()).contains("Maria"));
        // The gifts list is reached from the view that holds the "Подарки" title, through its root
        // view.
        RecyclerView gifts = (RecyclerView) Screens.find(profile.getWindow().getDecorView(), "Подарки").getRootView()
                .findViewById(R.id.profile_gifts);
        assertEquals(1, gifts.getAdapter().getItemCount());

        // the receiver opens it and deletes it
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.settle();
        Screens.find(profile.getWindow().getDecorView(), "Удалить подарок").performClick();
        // Deleting goes to the server asynchronously, so the test waits until the taker's gift
        // list is empty.
        Screens.until(() -> server.gifts(other).equals("[]"));
    }
}
