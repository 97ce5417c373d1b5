/*
 * Robolectric tests of the notifications list, reached from the menu tab or started as
 * NotificationsActivity. For a fresh user, happenings has Olga like the user, send a free gift,
 * like and comment on the user's photo, then gives a bonus a second later, five notifications in
 * all, and only then signs that user in. Tests find rows by their text with row and read launched
 * screens with started, which empties the queue of started intents. The tests cover the count and
 * day headers, where each kind of row leads, removal after a photo is deleted, the empty view and
 * a deleted sender.
 */
package ru.quavinia.android.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.quavinia.android.Screens;
import ru.quavinia.android.activities.NotificationsActivity;
import ru.quavinia.android.ui.gift.GiftDialogFragment;
import ru.quavinia.android.ui.menu.MenuFragment;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.photo.PhotoViewerActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.ui.promo.FreeCoinsActivity;
import ru.quavinia.android.ui.sympathy.SympathyListsActivity;
import server.MyLoveServer;

/** The notifications list: what others did to the user, as the stand-in made it from their likes, gifts and comments. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set again before each test by users.
     */
    private MyLoveServer server;

    @Before
    public void users() throws Exception {
        // Olga is the one who acts in every history the tests build.
        server = Screens.server();
        Screens.user("ntc_olga", "secret", "Olga");
    }

    /** Olga likes the user, gives a gift, likes and comments on the user's photo; the site gives a bonus. Returns the photo id. */
    private long happenings(String login) throws Exception {
        Screens.user(login, "secret", "Anna");
        // The photo's id is kept because the like and comment requests name the photo by that id.
        long photo = server.addPhoto(login, false, "At the sea");
        server.like("ntc_olga", login, false);
        // The request body is built as a JSON string, with the login placed inside quotes.
        server.callAs("ntc_olga", "pay/surprise#pay-free", "{\"login\": \"" + login + "\", \"surprise_id\": \"1\", \"text\": \"For you\"}");
        server.callAs("ntc_olga", "user/photo#ilike", "{\"photo_id\": " + photo + "}");
        server.callAs("ntc_olga", "comments#comment-add", "{\"object_id\": " + photo + ", \"text\": \"Nice\"}");
        // the bonus comes a second later: the same day, another time
        Thread.sleep(1100);
        server.giveBonus(login, 30, "Welcome bonus");
        // Signing in comes last, so the user's session begins with all five notifications already
        // on the server.
        Screens.login(login, "secret");
        return photo;
    }

    private NotificationsActivity open() {
        return Screens.start(NotificationsActivity.class, new Intent(context, NotificationsActivity.class));
    }

    /** The row that shows this text. */
    private static View row(RecyclerView list, String text) {
        // Climbs from the matching text view through its parents up to the list's direct child,
        // which is the whole row, so the text must be in a row that is laid out.
        View view = Screens.find(list, text);
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    private static Intent started() {
        // Returns the oldest queued intent, or null if none, and drops all later ones, so the next
        // call sees only intents started after this one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void theMenuItemOpensTheListOfTheUsersNotifications() throws Exception {
        happenings("ntc_anna1");
        NavigationActivity activity = Screens.start(NavigationActivity.class, NavigationActivity.createIntent(context, NavigationActivity.TAB_MENU));
        activity.selectTab(NavigationActivity.TAB_MENU);
        Screens.settle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab_" + activity.getCurrentTab());
        MenuFragment menu = (MenuFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();

        menu.requireView().findViewById(R.id.notifications).performClick();
        Screens.settle();
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof NotificationsFragment);
        RecyclerView list = shown.requireView().findViewById(R.id.notifications_list);
        // Five happenings give five adapter items, and the day header is not an item of its own,
        // since isSectionStart is asked per item.
        assertEquals(5, list.getAdapter().getItemCount());
        for (String title : new String[]{"likes you", "sent you a gift", "liked your photo", "commented on a photo", "Olga"}) {
            Screens.find(list, title);
        }
        // The bonus row is checked twice: loosely by its "30 " prefix, then exactly as "30 coins",
        // printing all texts if the exact check fails.
        assertTrue(Screens.texts(list).stream().anyMatch(text -> text.startsWith("30 ")));
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("30 coins"));
        // all happened today: one day header, over the first row
        for (int i = 1; i < 5; i++) {
            // Positions 1 to 4 start no new section, and position 0 is not checked.
            assertFalse(((NotificationsAdapter) list.getAdapter()).isSectionStart(i));
        }
    }

    @Test
    public void eachKindOpensItsScreen() throws Exception {
        long photo = happenings("ntc_anna2");
        NotificationsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.notifications_list);
        assertEquals(5, list.getAdapter().getItemCount());
        // Empties the queue of intents started while the list opened, so the next call returns
        // only the click's intent.
        started();

        row(list, "likes you").performClick();
        Intent sympathy = started();
        assertEquals(SympathyListsActivity.class.getName(), sympathy.getComponent().getClassName());
        // The default 0 makes the check fail unless the type extra is set.
        assertEquals(SympathyListsActivity.TYPE_RECEIVED, sympathy.getIntExtra("type", 0));

        for (String title : new String[]{"liked your photo", "commented on a photo"}) {
            // Both photo rows open the viewer on the user's own photo, with isme set and the
            // user's login.
            row(list, title).findViewById(R.id.photo_preview).performClick();
            Intent viewer = started();
            assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
            // The id is read with getIntExtra and widened to long, so this passes only when the
            // extra is stored as an int holding the photo id.
            assertEquals(photo, viewer.getIntExtra("photo_id", 0));
            assertEquals("ntc_anna2", viewer.getStringExtra("login"));
            assertTrue(viewer.getBooleanExtra("isme", false));
        }

        View gift = row(list, "sent you a gift");
        gift.findViewById(R.id.photo_preview).performClick();
        Screens.settle();
        // The gift preview opens GiftDialogFragment, tagged "NotificationsFragment", in this
        // activity's fragment manager rather than starting another activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("NotificationsFragment") instanceof GiftDialogFragment);

        gift.findViewById(R.id.avatar).performClick();
        // The profile starts asynchronously, so the test waits until an intent is queued.
        Screens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent profile = started();
        assertEquals(ProfileAlienActivity.class.getName(), profile.getComponent().getClassName());
        // Olga's login is searched for in the whole intent URI instead of a named extra.
        assertTrue(profile.toUri(0).contains("ntc_olga"));

        // the newest first: the bonus
        list.scrollToPosition(0);
        Screens.settle();
        // The bonus text is found by its "30 " prefix, and its description link must open
        // FreeCoinsActivity.
        String bonus = Screens.texts(list).stream().filter(text -> text.startsWith("30 ")).findFirst().get();
        row(list, bonus).findViewById(R.id.description_link).performClick();
        assertEquals(FreeCoinsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aDeletedPhotoTakesItsNotificationsOffTheListAndTheStandIn() throws Exception {
        happenings("ntc_anna3");
        NotificationsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.notifications_list);
        started();
        row(list, "liked your photo").findViewById(R.id.photo_preview).performClick();
        // The viewer is started for a result, and peeking keeps the request intent so the same
        // intent can both start the viewer and carry its result back.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;

        PhotoViewerActivity viewer = Screens.start(PhotoViewerActivity.class, request);
        shadowOf(viewer).clickMenuItem(R.id.delete);
        Screens.until(viewer::isFinishing);
        // The viewer's result code and data are handed to the notifications activity as the result
        // of the original request.
        shadowOf(activity).receiveResult(request, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        Screens.settle();

        // Five items less the like and the comment on the deleted photo leave three, and the
        // server must keep only the bonus, the gift and the like, in that order.
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(Screens.texts(list).contains("liked your photo"));
        assertFalse(Screens.texts(list).contains("commented on a photo"));
        assertEquals(List.of("cash-bonus", "surprise", "sympathy"), server.notifications("ntc_anna3"));
    }

    @Test
    public void withNoNotificationsTheEmptyViewShows() throws Exception {
        Screens.user("ntc_empty", "secret", "Emma");
        Screens.login("ntc_empty", "secret");
        NotificationsActivity activity = open();

        // With nothing to list, the notify view shows and the list is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notify).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notifications_list).getVisibility());
    }

    @Test
    public void aGoneUsersNotificationIsStruckThroughAndTellsSo() throws Exception {
        Screens.user("ntc_vera", "secret", "Vera");
        Screens.user("ntc_anna4", "secret", "Anna");
        // A like with true gives the "likes you very much" row, and Vera then deletes her account
        // as herself.
        server.like("ntc_vera", "ntc_anna4", true);
        server.callAs("ntc_vera", "settings/delete", "{\"reason\": \"found someone\"}");
        Screens.login("ntc_anna4", "secret");
        NotificationsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.notifications_list);

        View vera = row(list, "likes you very much");
        TextView name = vera.findViewById(R.id.user_name);
        assertEquals("Vera", name.getText().toString());
        // The name is struck through by the strike flag on its paint.
        assertTrue((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        vera.findViewById(R.id.avatar).performClick();
        // Tapping a deleted user's avatar only shows the notify_deleted toast.
        assertEquals(activity.getString(R.string.notify_deleted), ShadowToast.getTextOfLatestToast());
    }
}
