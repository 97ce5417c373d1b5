/*
 * A Robolectric test that opens the folders screen's drawer and checks that it hosts a navigation
 * host whose current destination is MenuFragment. It then clicks each menu item in turn.
 * assertOpens checks only the started activity's class and, when given, its "tab" extra. The
 * started screens are never launched, so every click happens on the same drawer. The sympathy and
 * search items also set the home page stored in AppPreferences.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.fragment.NavHostFragment;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.menu.MenuFragment;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.ui.settings.SettingsActivity;
import ru.quavinia.android.utils.AppPreferences;

/**
 * The drawer of the oldest version's screens (NavigationDrawerActivity, here the folders screen):
 * it holds the side menu of the main screen, whose items open their screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationDrawerActivityTest {

    @Test
    public void theDrawerOpensOnTheMenuWhoseItemsOpenTheirScreens() throws IOException {
        // One user with no messages is enough, since the drawer does not depend on the folders'
        // content.
        Screens.user("drwanna", "secret", "Anna");
        Screens.login("drwanna", "secret");
        MessagesFoldersActivity activity = Screens.start(MessagesFoldersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessagesFoldersActivity.class));
        View drawer = activity.findViewById(R.id.left_drawer);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // frames go by (the drawer slides as the window draws)
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
        // The menu sits in a NavHostFragment, and its child manager's primary navigation fragment
        // is the current destination.
        NavHostFragment menuHost = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.drawer_menu);
        assertTrue(menuHost.getChildFragmentManager().getPrimaryNavigationFragment() instanceof MenuFragment);

        // every item opens its screen: the main menu's in-place screens and shortcuts open as screens of their own
        drawer.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertOpens(activity, drawer, R.id.my_account, ProfileActivity.class, -1);
        assertOpens(activity, drawer, R.id.notifications, NotificationsActivity.class, -1);
        assertOpens(activity, drawer, R.id.guests, NavigationActivity.class, NavigationActivity.TAB_GUESTS);
        assertOpens(activity, drawer, R.id.favorites, NavigationActivity.class, NavigationActivity.TAB_MENU);
        assertOpens(activity, drawer, R.id.messages, NavigationActivity.class, NavigationActivity.TAB_MESSAGES);
        // sympathy and search both open TAB_HOME and differ only by the stored page: 2 after
        // sympathy and 1 after search. Each page must be read right after its click, before the
        // next click overwrites it.
        assertOpens(activity, drawer, R.id.sympathy, NavigationActivity.class, NavigationActivity.TAB_HOME);
        assertEquals(2, AppPreferences.getInstance().getHomeScreenPage());
        assertOpens(activity, drawer, R.id.search, NavigationActivity.class, NavigationActivity.TAB_HOME);
        assertEquals(1, AppPreferences.getInstance().getHomeScreenPage());
    }

    private static void assertOpens(MessagesFoldersActivity activity, View drawer, int item, Class<?> screen, int tab) {
        // getNextStartedActivity consumes the intent, so each call sees the launch from this click
        // only.
        drawer.findViewById(item).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // A tab below zero skips the extra check. Because the extra is read with a default of -1,
        // passing a non-negative tab also proves the extra is present.
        if (tab >= 0) {
            assertEquals(tab, started.getIntExtra("tab", -1));
        }
    }
}
