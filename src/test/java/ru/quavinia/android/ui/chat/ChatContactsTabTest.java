/*
 * Robolectric tests that drive the main screen's messages tab against the server object from
 * Screens.server(). Each test creates users and messages on that server, then calls open, which
 * signs in, stops the realtime channel, empties the contacts table and forces a reload before
 * starting NavigationActivity. The rows and preview helpers read only what the RecyclerView has
 * laid out, so tests wait with Screens.until for the expected rows before asserting. Folder
 * changes go through the folders dialog and a refresh fired by calling the layout's listener
 * directly.
 */
package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.quavinia.android.Screens;
import ru.quavinia.android.activities.ChatFilterActivity;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import server.MyLoveServer;

/** The messages tab of the main screen: the filter button opens the chat filter; a picked folder shows its contacts. */
@RunWith(RobolectricTestRunner.class)
public class ChatContactsTabTest {

    /**
     * Signs in first, then resets the shared state before the activity starts, so the screen loads
     * only the new user's contacts.
     */
    private NavigationActivity open(String me) throws Exception {
        Screens.login(me, "secret");
        Screens.stopChannel();
        // the last test's user's contacts go, as they do when another user signs in
        Thread clear = new Thread(() -> MyLoveDatabase.getInstance(RuntimeEnvironment.getApplication()).contactsDao().clearAll());
        clear.start();
        clear.join();
        // as in a new process: an earlier test's tab cleared it, and the tab then asks the server for nothing
        ChatContactsActivityFragment.needReload = true;
        return Screens.start(NavigationActivity.class,
                NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), NavigationActivity.TAB_MESSAGES));
    }

    @Test
    public void theFilterButtonOpensTheChatFilter() throws Exception {
        Screens.user("ftolga", "secret", "Olga");
        NavigationActivity activity = open("ftolga");
        // The filter is another activity, so the test checks the shadow's queue of started intents
        // rather than the view tree.
        activity.findViewById(R.id.chat_filter).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatFilterActivity.class.getName(), filter.getComponent().getClassName());
    }

    /** The names on the list's rows. */
    private static List<String> rows(NavigationActivity activity) {
        // Only children attached to the RecyclerView are read, so contacts scrolled out of view
        // are not counted, and children without an R.id.name view are skipped.
        RecyclerView list = activity.findViewById(R.id.chat_contacts_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            // Only the text before the first comma is kept, e.g. "Boris, x" gives "Boris"; a text
            // with no comma is kept whole.
            if (name != null) names.add(name.getText().toString().split(",")[0]);
        }
        return names;
    }

    @Test
    public void onlyTheUsersOwnLastMessageGetsTheYouPrefix() throws Exception {
        MyLoveServer server = Screens.server();
        Screens.user("ypanna", "secret", "Anna");
        Screens.user("ypboris", "secret", "Boris");
        Screens.user("ypvera", "secret", "Vera");
        // Boris writes to Anna and Anna writes to Vera, so one conversation's last message is
        // received and the other's is Anna's own.
        server.sendMessage("ypboris", "ypanna", "Привет");
        server.sendMessage("ypanna", "ypvera", "Здравствуй");
        NavigationActivity activity = open("ypanna");
        Screens.until(() -> rows(activity).size() == 2);
        // Settling lets pending work finish, so the previews are bound before they are read.
        Screens.settle();
        assertEquals("Привет", preview(activity, "Boris"));
        assertEquals("Вы: Здравствуй", preview(activity, "Vera"));
    }

    /** The message preview on the named contact's row. */
    private static String preview(NavigationActivity activity, String name) {
        // Matches a row by the start of its name text and returns null when no attached row
        // matches.
        RecyclerView list = activity.findViewById(R.id.chat_contacts_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.name);
            if (row != null && row.getText().toString().startsWith(name)) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.message)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void aFolderPickedShowsThatFoldersContacts() throws Exception {
        MyLoveServer server = Screens.server();
        Screens.user("fpanna", "secret", "Anna");
        // Each of the three users writes to Anna, giving her three contacts before Gleb is moved
        // to favourites.
        for (String name : new String[]{"Boris", "Vera", "Gleb"}) {
            Screens.user("fp" + name.toLowerCase(), "secret", name);
            server.sendMessage("fp" + name.toLowerCase(), "fpanna", "Привет");
        }
        server.moveContact("fpanna", "fpgleb", "favorites");
        NavigationActivity activity = open("fpanna");
        // a contact is in one folder: the favourite is not in the inbox
        Screens.until(() -> rows(activity).size() == 2);
        Screens.settle();
        assertFalse(rows(activity).contains("Gleb"));

        activity.findViewById(R.id.layout_folders).performClick();
        Dialog folders = ShadowDialog.getLatestDialog();
        ListView list = folders.findViewById(R.id.list_folders_view);
        int favourites = 0;
        while (!"Избранное".equals(((ChatContactsActivityFragment.ItemChatContactsActivity) list.getItemAtPosition(favourites)).getLabel())) favourites++;
        // The view is null, and the position is passed as both position and id.
        list.performItemClick(null, favourites, favourites);
        // Only Gleb may remain, so picking the folder replaced the inbox rows instead of adding to
        // them.
        Screens.until(() -> rows(activity).equals(List.of("Gleb")));
        assertEquals("Избранное", ((TextView) activity.findViewById(R.id.selected_folder_text)).getText().toString());

        // another contact put in the folder shows after a pull to refresh (the listener the fragment gave the layout)
        server.moveContact("fpanna", "fpvera", "favorites");
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection and called without simulating a swipe.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.refresh_view))).onRefresh();
        // Exactly Gleb and Vera show, so the refresh reloaded the picked folder and not the inbox,
        // and the label check below confirms the choice survived it.
        Screens.until(() -> rows(activity).size() == 2 && rows(activity).containsAll(List.of("Gleb", "Vera")));
        assertEquals("Избранное", ((TextView) activity.findViewById(R.id.selected_folder_text)).getText().toString());
    }
}
