/*
 * Robolectric tests of NavigationActivity, the bottom-tab main screen, run after signIn creates
 * and logs in the user nadia. Tests start the activity through one of its intent factories, then
 * use shown to find the current tab's fragment by its "tab_" tag. The messages and menu tabs are
 * NavHostFragments, so their visible screen is the child manager's primary navigation fragment.
 * Counters and menu entries set on the server arrive asynchronously, so those checks poll with
 * Screens.until. Connection watching is checked through the shadow application's registered
 * receivers across pause and resume.
 */
package ru.quavinia.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dating.mylove.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.chat.ChatContactsActivityFragment;
import ru.quavinia.android.ui.menu.MenuFragment;
import ru.quavinia.android.ui.notice.NotificationsFragment;
import ru.quavinia.android.ui.search.MainSearchFragment;
import ru.quavinia.android.ui.search.MainSympathyFragment;
import ru.quavinia.android.ui.visitors.VisitorsFragment;
import ru.quavinia.android.utils.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    /**
     * The application context that the intent factories are given.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates and signs in the same user before every test.
     */
    @Before
    public void signIn() throws Exception {
        Screens.user("nadia", "secret", "Nadia");
        Screens.login("nadia", "secret");
        // the channel of the last test's user ends, as when another user signs in
        Screens.stopChannel();
    }

    @Test
    public void opensOnTheTabAskedForWithTheCountersBadges() throws Exception {
        // Counters are set before the activity starts, so the channel's first fetch already
        // carries them.
        Screens.server().setCounter("nadia", "unread", 3);
        Screens.server().setCounter("nadia", "cnt_vc_unread", 2);
        Screens.server().setCounter("nadia", "sympathy", 1);

        // The raw tab index 2 selects the messages tab, as the first assertion shows.
        NavigationActivity activity = Screens.start(NavigationActivity.class, NavigationActivity.createIntent(context, 2));
        // the realtime channel's first requests fetch the counters
        Screens.until(() -> activity.getBadge(NavigationActivity.TAB_MESSAGES) != null);

        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.tab_messages, tabs.getSelectedItemId());
        // Server counters map to tabs: "unread" to messages, "cnt_vc_unread" to guests and
        // "sympathy" to menu; home has no counter, so its badge is null rather than zero.
        assertEquals(3, activity.getBadge(NavigationActivity.TAB_MESSAGES).getNumber());
        assertEquals(2, activity.getBadge(NavigationActivity.TAB_GUESTS).getNumber());
        assertEquals(1, activity.getBadge(NavigationActivity.TAB_MENU).getNumber());
        assertNull(activity.getBadge(NavigationActivity.TAB_HOME));

        // onNewIntent is called directly on the running activity, so index 4 switches it to the
        // menu tab without starting a new activity.
        activity.onNewIntent(NavigationActivity.createTabIntent(context, 4));
        assertEquals(R.id.tab_menu, tabs.getSelectedItemId());
    }

    @Test
    public void eachTabShowsItsScreen() {
        // With home page 1 the home tab shows MainSearchFragment; the shortcuts test shows that
        // page 2 gives MainSympathyFragment.
        AppPreferences.getInstance().setHomeScreenPage(1);
        NavigationActivity activity = Screens.start(NavigationActivity.class, NavigationActivity.createIntent(context, 1));
        assertTrue(shown(activity) instanceof MainSearchFragment);

        // The guests tab holds VisitorsFragment directly, while messages and menu are nav hosts,
        // hence the different checks below.
        activity.selectTab(NavigationActivity.TAB_GUESTS);
        assertTrue(shown(activity) instanceof VisitorsFragment);
        activity.selectTab(NavigationActivity.TAB_MESSAGES);
        assertTrue(((NavHostFragment) shown(activity)).getChildFragmentManager().getPrimaryNavigationFragment() instanceof ChatContactsActivityFragment);
        activity.selectTab(NavigationActivity.TAB_MENU);
        assertTrue(((NavHostFragment) shown(activity)).getChildFragmentManager().getPrimaryNavigationFragment() instanceof MenuFragment);
    }

    @Test
    public void theMenuTabShowsTheStoryTilesAndTheRowsTheServerConfigures() throws Exception {
        // A story and a menu row for nadia are put on the server before the activity starts.
        Screens.server().addStory("Осень", "Страница");
        Screens.server().addMenuEntry("nadia", "Contest of the week", "/contest/", "top");

        NavigationActivity activity = Screens.start(NavigationActivity.class, NavigationActivity.createIntent(context, NavigationActivity.TAB_MENU));
        android.view.View menu = ((NavHostFragment) shown(activity)).getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        // This header list holds the story tiles and fills only after the stories are loaded.
        androidx.recyclerview.widget.RecyclerView strip = menu.findViewById(R.id.header);
        // Remote Config's default story count lets the strip show the stand-in's stories
        Screens.until(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() > 0);
        // The server-configured row is looked up by its title inside the menu's view.
        Screens.find(menu, "Contest of the week");
    }

    @Test
    public void theScreenWatchesTheConnectionWhileItIsShownAndAgainWhenItReturns() {
        // ActivityController is used instead of Screens.start so that pause and resume can be
        // driven one at a time; setup takes the activity through create, start and resume.
        ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.createIntent(context, NavigationActivity.TAB_MENU)).setup();
        assertTrue(watchesTheConnection(screen.get()));
        screen.pause();
        // Pausing must unregister the receiver, and resuming must register it again.
        assertFalse(watchesTheConnection(screen.get()));
        screen.resume();
        assertTrue(watchesTheConnection(screen.get()));
    }

    /**
     * Matches a receiver only when it was registered with this activity's base context and listens
     * for CONNECTIVITY_ACTION, so receivers of other activities do not count.
     */
    private static boolean watchesTheConnection(NavigationActivity activity) {
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.context == activity.getBaseContext() && receiver.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return true;
            }
        }
        return false;
    }

    private static Fragment shown(NavigationActivity activity) {
        // The tag joins "tab_" and the current tab index, e.g. index 1 gives "tab_1".
        return activity.getSupportFragmentManager().findFragmentByTag("tab_" + activity.getCurrentTab());
    }

    @Test
    public void theMenuShortcutsOpenTheHomeTabOnTheirPage() {
        NavigationActivity activity = Screens.start(NavigationActivity.class, NavigationActivity.createIntent(context, 0));

        // onNavigate(0) switches to the home tab and stores home page 2, which shows
        // MainSympathyFragment.
        activity.onNavigate(0);
        assertEquals(NavigationActivity.TAB_HOME, activity.getCurrentTab());
        assertEquals(2, AppPreferences.getInstance().getHomeScreenPage());

        assertTrue(shown(activity) instanceof MainSympathyFragment);

        // onNavigate(1) only changes the stored page to 1, while onNavigate(2) moves to the
        // messages tab.
        activity.onNavigate(1);
        assertEquals(1, AppPreferences.getInstance().getHomeScreenPage());

        activity.onNavigate(2);
        assertEquals(NavigationActivity.TAB_MESSAGES, activity.getCurrentTab());
    }

    @Test
    public void backAndUpOnAScreenOpenedFromTheMenuGoBackToTheMenu() {
        NavigationActivity activity = Screens.start(NavigationActivity.class, NavigationActivity.createIntent(context, NavigationActivity.TAB_MENU));
        NavHostFragment menuTab = (NavHostFragment) shown(activity);

        openNotifications(activity, menuTab);
        // Back on notifications pops to the menu inside the tab without finishing the activity.
        activity.onBackPressed();
        Screens.settle();
        assertTrue(menuTab.getChildFragmentManager().getPrimaryNavigationFragment() instanceof MenuFragment);
        assertFalse(activity.isFinishing());

        openNotifications(activity, menuTab);
        // android.R.id.home is the action bar's Up item, and the shadow delivers it as an options
        // item click.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Screens.settle();
        assertTrue(menuTab.getChildFragmentManager().getPrimaryNavigationFragment() instanceof MenuFragment);
        assertFalse(activity.isFinishing());

        // Back on the menu itself leaves the main screen
        activity.onBackPressed();
        // With the menu at the root of its tab, Back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private static void openNotifications(NavigationActivity activity, NavHostFragment menuTab) {
        // Clicks the menu's notifications entry, settles, and checks the tab now shows
        // NotificationsFragment, so each call must begin on the menu screen.
        menuTab.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(R.id.notifications).performClick();
        Screens.settle();
        assertTrue(menuTab.getChildFragmentManager().getPrimaryNavigationFragment() instanceof NotificationsFragment);
    }

    @Test
    public void theProfileIntentOpensTheUsersOwnProfileOnTheMenuTab() {
        // createProfileIntent takes no login, yet the profile gets the signed-in user's login as
        // its "login" argument.
        NavigationActivity activity = Screens.start(NavigationActivity.class, NavigationActivity.createProfileIntent(context));
        Fragment profile = ((NavHostFragment) shown(activity)).getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(profile instanceof ru.quavinia.android.ui.profile.ProfileFragment);
        assertEquals("nadia", profile.requireArguments().getString("login"));
    }

    @Test
    public void theWalletRowShowsTheCoins() throws Exception {
        // A cash counter of 75 should show as "75 coins" on the wallet row.
        Screens.server().setCounter("nadia", "cash", 75);

        NavigationActivity activity = Screens.start(NavigationActivity.class, NavigationActivity.createIntent(context, NavigationActivity.TAB_MENU));
        View menu = ((NavHostFragment) shown(activity)).getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        TextView coins = menu.findViewById(R.id.cash_counter);
        // the realtime channel's first requests fetch the counters
        Screens.until(() -> "75 coins".contentEquals(coins.getText()));
        // The row must also be visible, not just hold the right text.
        assertEquals(View.VISIBLE, coins.getVisibility());
    }
}
