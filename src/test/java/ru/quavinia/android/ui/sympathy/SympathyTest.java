/*
 * Runs the sympathy features end to end. Users are created on the server and their likes, ages and
 * coins seeded there; then one user signs in and a real activity is started. Each test clicks
 * through the screen, waits with Screens.until for views or dialogs to appear, and checks both the
 * shown text and the decision the server recorded between two users. Dialogs are looked up by tag
 * through every nested fragment manager, since they may be shown from inside fragments.
 */
package ru.quavinia.android.ui.sympathy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.sympathy.pay.PaySympathyActivity;
import ru.quavinia.android.utils.AppPreferences;
import server.MyLoveServer;

/**
 * The sympathy page on the main screen's home tab (like, the match dialog, skip), the received,
 * mutual and sent lists, and the paid sympathy screen (paid from the user's coins).
 */
@RunWith(RobolectricTestRunner.class)
public class SympathyTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MyLoveServer server;

    @Before
    public void signIn() throws Exception {
        server = Screens.server();
        // Seven users are created before every test; each display name is the login with its first
        // letter upper-cased, so the login kate shows as Kate.
        for (String login : new String[] {"kate", "ruth", "tess", "dina", "zoya", "lena", "vera"}) {
            Screens.user(login, "secret", login.substring(0, 1).toUpperCase() + login.substring(1));
        }
    }

    /**
     * Looks in this manager first, then in each child manager, depth first; once something is
     * found the rest of the loop does nothing, so the first match wins. Returns null when no
     * manager holds the tag; the cast fails if the tagged fragment is not a DialogFragment.
     */
    private static DialogFragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (Fragment fragment : manager.getFragments()) {
            if (found == null) {
                found = find(fragment.getChildFragmentManager(), tag);
            }
        }
        return (DialogFragment) found;
    }

    @Test
    public void aLikeMatchesWhenTheOtherLikedFirstAndASkipIsKept() throws Exception {
        // kate looks for 71-73: ruth (who liked her first) and tess are the ones of that age
        server.setPerson("ruth", "g", LocalDate.now().minusYears(72));
        // Both are made 72 years old today, which falls inside the 71 to 73 range set for the
        // searching user next.
        server.setPerson("tess", "g", LocalDate.now().minusYears(72));
        server.setSympathyAges("kate", 71, 73);
        server.like("ruth", "kate", false);
        Screens.login("kate", "secret");
        // Page 2 is stored before the activity starts, so the main screen opens on its sympathy
        // page; the intent passes tab index 1.
        AppPreferences.getInstance().setHomeScreenPage(2);

        NavigationActivity activity = Screens.start(NavigationActivity.class, NavigationActivity.createIntent(context, 1));
        TextView name = activity.findViewById(R.id.name);
        // The first card waited for is the user who liked first; its name text begins with the
        // name and the age.
        Screens.until(() -> name.getText().toString().startsWith("Ruth, 72"));

        activity.findViewById(R.id.like).performClick();
        // That earlier like turns this like into a match, so the match dialog appears; it is
        // dismissed before the next card is checked.
        Screens.until(() -> find(activity.getSupportFragmentManager(), "match_dialog") != null);
        assertEquals("like", server.decision("kate", "ruth"));
        find(activity.getSupportFragmentManager(), "match_dialog").dismiss();
        Screens.settle();

        Screens.until(() -> name.getText().toString().startsWith("Tess, 72"));
        activity.findViewById(R.id.skip).performClick();
        Screens.until(() -> "skip".equals(server.decision("kate", "tess")));
        // After the skip no one else of that age is left, so the empty view becomes visible.
        Screens.until(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theReceivedMutualAndSentLists() throws Exception {
        server.like("zoya", "dina", false);   // received
        server.like("lena", "dina", true);    // mutual
        server.like("dina", "lena", false);
        server.like("dina", "vera", false);   // sent
        Screens.login("dina", "secret");

        // Each call starts its own list screen; since shownIn joins every known name it finds, a
        // single expected name also proves no other known name is shown.
        assertEquals("Zoya", shownIn(SympathyListsActivity.TYPE_RECEIVED));
        assertEquals("Lena", shownIn(SympathyListsActivity.TYPE_MUTUAL));
        assertEquals("Vera", shownIn(SympathyListsActivity.TYPE_SENT));
    }

    /** The one name the list of that type shows. */
    private String shownIn(int type) {
        Activity activity = Screens.start(SympathyListsActivity.class, SympathyListsActivity.createIntent(context, type));
        View list = activity.findViewById(R.id.content);
        // Waits until at least one row starts with a known name followed by a word boundary, so a
        // half-loaded list is not read.
        Screens.until(() -> Screens.texts(list).stream().anyMatch(text -> text.matches("(Zoya|Lena|Vera|Ruth|Tess|Kate)\\b.*")));
        // Keeps the part before the first comma of each matching row, so a row of name and age
        // gives the name; several matches are joined by spaces.
        return Screens.texts(list).stream().filter(text -> text.matches("(Zoya|Lena|Vera|Ruth|Tess|Kate)\\b.*"))
                .map(text -> text.split(",")[0]).reduce((a, b) -> a + " " + b).get();
    }

    @Test
    public void thePaidSympathyAsksForCoinsThenIsPaidFromThem() throws Exception {
        Screens.login("vera", "secret");
        // With no coins this screen can only ask for them: a tap on buy shows the need_coins
        // dialog and the server records no decision.
        PaySympathyActivity unpaid = Screens.start(PaySympathyActivity.class, PaySympathyActivity.createIntent(context, "tess", "Tess"));
        Screens.settle();

        unpaid.findViewById(R.id.buy).performClick();
        Screens.until(() -> find(unpaid.getSupportFragmentManager(), "need_coins") != null);
        assertEquals(null, server.decision("vera", "tess"));

        server.addCoins("vera", 60, "test");
        // A second screen is started after the coins are added; the tap waits until it shows the
        // 60 coin balance, so the purchase runs against the loaded amount.
        Activity paying = Screens.start(PaySympathyActivity.class, PaySympathyActivity.createIntent(context, "tess", "Tess"));
        Screens.until(() -> ((TextView) paying.findViewById(R.id.current_money_amount)).getText().toString().contains("60"));
        paying.findViewById(R.id.buy).performClick();
        Screens.until(paying::isFinishing);

        // The paid like is stored as the decision super, and the screen closes with RESULT_OK and
        // a non-empty toast.
        assertEquals("super", server.decision("vera", "tess"));
        assertEquals(Activity.RESULT_OK, shadowOf(paying).getResultCode());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }
}
