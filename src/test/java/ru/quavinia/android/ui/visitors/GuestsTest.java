/*
 * Checks the guests tab of the main screen and its history page against visits seeded on the
 * server. Users and visits are created first, one user signs in, and NavigationActivity opens on
 * tab 0. The tests read the texts under page_content, keeping only known names, until the expected
 * list appears. The second test reaches the history's SwipeRefreshLayout and calls its refresh
 * listener directly to show that a new visit is fetched.
 */
package ru.quavinia.android.ui.visitors;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import server.MyLoveServer;

/**
 * The main screen's guests tab: who opened the profile, newest first; its history page: whose
 * profiles the user opened.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theGuestsComeNewestFirstAndTheHistoryShowsWhomTheUserVisited() throws Exception {
        MyLoveServer server = Screens.server();
        Screens.user("tanya", "secret", "Таня");
        Screens.user("roma", "secret", "Рома");
        Screens.user("igor", "secret", "Игорь");
        Screens.user("gleb", "secret", "Глеб");
        // The assertion below expects the guest given 5 before the one given 30; the third visit
        // goes the other way, from the signed-in user, so it belongs only to the history.
        server.visit("igor", "tanya", 30);
        server.visit("roma", "tanya", 5);
        server.visit("tanya", "gleb", 10);
        Screens.login("tanya", "secret");

        NavigationActivity activity = Screens.start(NavigationActivity.class, NavigationActivity.createIntent(context, 0));
        View page = activity.findViewById(R.id.page_content);
        // Waits for both guests before comparing order, so a half-loaded list does not fail the
        // check.
        Screens.until(() -> names(page).size() == 2);
        assertEquals(List.of("Рома", "Игорь"), names(page));

        activity.findViewById(R.id.history).performClick();
        Screens.until(() -> names(page).equals(List.of("Глеб")));
    }

    @Test
    public void aPullOnTheEmptyHistoryFetchesItAnew() throws Exception {
        MyLoveServer server = Screens.server();
        Screens.user("vera", "secret", "Вера");
        Screens.user("lev", "secret", "Лев");
        Screens.login("vera", "secret");
        NavigationActivity activity = Screens.start(NavigationActivity.class, NavigationActivity.createIntent(context, 0));
        activity.findViewById(R.id.history).performClick();
        // The history is opened while still empty and the visit is added afterwards, so it can
        // only appear through a refresh.
        Screens.settle();

        server.visit("vera", "lev", 10);
        SwipeRefreshLayout refresh = shownRefresh(activity.findViewById(R.id.page_content));
        // The listener is read by reflection from SwipeRefreshLayout's private mListener field and
        // invoked as a pull would; a rename of that field in the library breaks this test.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Screens.until(() -> Screens.texts(refresh).contains("Лев"));
    }

    /**
     * Depth-first search for the first SwipeRefreshLayout that is shown, so hidden ones belonging
     * to other pages are passed over; returns null when none is shown.
     */
    private static SwipeRefreshLayout shownRefresh(View view) {
        if (view instanceof SwipeRefreshLayout && view.isShown()) return (SwipeRefreshLayout) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SwipeRefreshLayout found = shownRefresh(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Keeps only the three visitor names, in on-screen order, so other texts on the page do not
     * affect the comparisons.
     */
    private static List<String> names(View page) {
        return Screens.texts(page).stream().filter(List.of("Рома", "Игорь", "Глеб")::contains).collect(Collectors.toList());
    }
}
