/*
 * Each test seeds the test server through Screens with three users, signs in as one of them, and
 * puts rows on the server's lists before opening a screen. Actions on the screen are then checked
 * against the server's own lists through listed, while Screens.until waits for the asynchronous
 * requests and list updates. The lists are reached by fragment tags and view ids, and RecyclerView
 * rows are used only after a layout pass has created them.
 */
package ru.quavinia.android.ui.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import server.MyLoveServer;

/**
 * The history of viewed profiles (the main screen's guests tab) adds to favourites and blocks; the
 * favourites and blocked lists (CategoriesFragment's two pages) show and remove. CategoriesFragment
 * is hosted by a bare activity here: the menu that opens it waits for the settings area's classes.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndBlockedTest {

    /**
     * Applies the theme before super.onCreate so that views inflated later get its attributes, and
     * offers an R.id.content container for the fragment.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme_Navigation);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.content);
            setContentView(content);
        }
    }

    private MyLoveServer server;

    @Before
    public void signIn() throws Exception {
        server = Screens.server();
        Screens.user("anna", "secret", "Anna");
        Screens.user("maria", "secret", "Мария");
        Screens.user("olga", "secret", "Ольга");
        Screens.login("anna", "secret");
    }

    /** CategoriesFragment on its favourites or blocked page: that page's list. */
    private static RecyclerView show(int page) {
        // commitNow makes the fragment's view exist synchronously, so its page buttons can be
        // clicked right after.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CategoriesFragment categories = new CategoriesFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.content, categories).commitNow();
        categories.requireView().findViewById(page).performClick();
        Screens.settle();
        // Returned laid out, so that rows exist and findViewHolderForAdapterPosition finds them.
        return laidOut(categories.requireView().findViewById(R.id.users_list));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // RecyclerView creates child views only during layout; a fixed 480 by 800 area is measured
        // and laid out for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void theHistoryAddsToFavouritesAndBlocks() throws Exception {
        // The test relies on the contact visited with 5 being row 0 and the one visited with 30
        // being row 1; one of them is a favourite before the screen opens.
        server.visit("anna", "maria", 5);
        server.addToList("favorites", "anna", "olga");
        server.visit("anna", "olga", 30);

        NavigationActivity activity = Screens.start(NavigationActivity.class,
                NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), NavigationActivity.TAB_GUESTS));
        activity.findViewById(R.id.history).performClick();
        Screens.settle();
        // The history list is found through the tab fragment tagged "tab_0" and then its child
        // tagged "HistoryFragment".
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("tab_0")
                .getChildFragmentManager().findFragmentByTag("HistoryFragment").requireView().findViewById(R.id.list);
        Screens.until(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(Screens.texts(list).contains("Мария"));

        // maria's row: the favourite button adds her
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite_action_button).performClick();
        Screens.until(() -> server.listed("favorites", "anna", "maria"));

        // then her block button blocks her, which takes her out of the favourites
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.block_action_button).performClick();
        Screens.until(() -> server.listed("blocked", "anna", "maria"));
        // Blocking a favourite takes her off the favourites list on the server.
        assertFalse(server.listed("favorites", "anna", "maria"));

        // olga was a favourite already: the button removes her
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favorite_action_button).performClick();
        // The same button removes a contact who is already a favourite.
        Screens.until(() -> !server.listed("favorites", "anna", "olga"));
    }

    @Test
    public void theFavouritesListShowsAndRemoves() throws Exception {
        server.addToList("favorites", "anna", "maria");

        RecyclerView list = show(R.id.favorites);
        Screens.until(() -> list.getAdapter().getItemCount() == 1);
        // her row shows her name, not her login
        Screens.find(list, "Мария");
        // The empty-state view stays hidden while there is a row, and shows once the last one is
        // removed.
        View empty = list.getRootView().findViewById(R.id.notify);
        assertEquals(View.GONE, empty.getVisibility());

        // the row's swipe action removes her
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_action).performClick();
        Screens.until(() -> empty.getVisibility() == View.VISIBLE);
        assertFalse(server.listed("favorites", "anna", "maria"));
    }

    @Test
    public void theBlockedListShowsAndUnblocks() throws Exception {
        server.addToList("blocked", "anna", "olga");

        RecyclerView list = show(R.id.blocked);
        Screens.until(() -> list.getAdapter().getItemCount() == 1);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_action).performClick();
        // Unblocking empties the adapter as well as the server's blocked list.
        Screens.until(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(server.listed("blocked", "anna", "olga"));
    }
}
