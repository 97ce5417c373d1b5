/*
 * Exercises ContactsViewModel, made by Injection's factory, against MyLoveServer, mostly without
 * any screen. Each test seeds users and messages on the server before calling signIn, so the
 * model's first load already sees them; signIn logs in, empties the local contacts table and
 * returns a fresh model. list and awaitDone keep the model's LiveData active with no-op observers
 * and poll until the expected value arrives. Only the realtime test opens a screen, because the
 * channel runs only while one keeps it open.
 */
package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.Injection;
import ru.quavinia.android.Screens;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.Resource;
import server.MyLoveServer;

/**
 * The messages tab's data (ContactsViewModel, as ChatContactsActivityFragment drives it) against
 * the server stand-in: the contacts with their last messages and unread counts, all or online
 * only, a contact moved to another folder, and a new folder. The tab itself: ChatContactsTabTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsViewModelTest {

    /**
     * Assigned in signIn and read by the move test to check the folder the server recorded.
     */
    private MyLoveServer server;

    private ContactsViewModel signIn(String me, String... contacts) throws IOException {
        server = Screens.server();
        // Each user's display name is the login itself.
        Screens.user(me, "secret", me);
        for (String contact : contacts) {
            Screens.user(contact, "secret", contact);
        }
        Screens.login(me, "secret");
        // the last test's user's contacts go, as they do when another user signs in
        Thread clear = new Thread(() -> MyLoveDatabase.getInstance(RuntimeEnvironment.getApplication()).contactsDao().clearAll());
        clear.start();
        try {
            clear.join();
        } catch (InterruptedException e) {
            // The method declares only IOException, so an interrupted wait is rethrown as an
            // assertion failure.
            throw new AssertionError(e);
        }
        return Injection.provideContactsViewModelFactory().create(ContactsViewModel.class);
    }

    /** The list of a folder (all or online) once it holds count contacts, by login. */
    private static Map<String, ContactAndLastMessage> list(ContactsViewModel model, String filter, int count) {
        // The filter goes to setFolderSysName, and the literal inbox goes to searchContacts.
        model.setHideEmpty(true);
        model.setFolderSysName(filter);
        model.searchContacts("inbox");
        LiveData<PagedList<ContactAndLastMessage>> contacts = model.getPagedContacts();
        // LiveData computes nothing while inactive, so a no-op observer that is never removed
        // keeps the paged list loading.
        contacts.observeForever(list -> { });
        // The wait is for exactly count items; a list that settles at another size keeps the wait
        // going.
        Screens.until(() -> contacts.getValue() != null && contacts.getValue().size() == count);
        Map<String, ContactAndLastMessage> byLogin = new HashMap<>();
        for (ContactAndLastMessage contact : contacts.getValue()) {
            // Keyed by login, so a login that appears twice keeps only its last entry.
            byLogin.put(contact.contact.getLogin(), contact);
        }
        return byLogin;
    }

    @Test
    public void eachConversationShowsItsLastMessageAndUnreadCount() throws IOException {
        MyLoveServer server = Screens.server();
        Screens.user("lboris", "secret", "lboris");
        Screens.user("lvera", "secret", "lvera");
        Screens.user("lanna", "secret", "lanna");
        server.sendMessage("lboris", "lanna", "Привет");
        server.sendMessage("lboris", "lanna", "Ты где?");
        server.sendMessage("lanna", "lvera", "Как дела?");
        // lboris sent two messages to lanna, and lanna sent one to lvera, so lboris should have 2
        // unread with a last message that is not hers, and lvera 0 unread with a last message that
        // is hers.
        ContactsViewModel model = signIn("lanna", "lboris", "lvera");

        Map<String, ContactAndLastMessage> all = list(model, "all", 2);
        assertEquals(2, (int) all.get("lboris").contact.getCountUnread());
        assertEquals("Ты где?", all.get("lboris").lastMessage.getText());
        assertFalse(all.get("lboris").lastMessage.isMine());
        assertEquals(0, (int) all.get("lvera").contact.getCountUnread());
        assertEquals("Как дела?", all.get("lvera").lastMessage.getText());
        assertTrue(all.get("lvera").lastMessage.isMine());
    }

    @Test
    public void aMessageThroughTheRealtimeChannelCountsOneMoreUnread() throws IOException {
        MyLoveServer server = Screens.server();
        Screens.user("rtboris", "secret", "rtboris");
        Screens.user("rtanna", "secret", "rtanna");
        server.sendMessage("rtboris", "rtanna", "Привет");
        ContactsViewModel model = signIn("rtanna", "rtboris");
        // The single message sent before sign-in gives rtboris 1 unread.
        assertEquals(1, (int) list(model, "all", 1).get("rtboris").contact.getCountUnread());

        // a screen that keeps the channel open (the chat with someone else)
        Screens.stopChannel();
        Screens.user("rtvera", "secret", "rtvera");
        // The chat is with rtvera, so rtboris's next message arrives only through the channel and
        // does not count as read.
        Screens.start(ChatActivity.class, ChatActivity.createIntent(RuntimeEnvironment.getApplication(), "rtvera"));
        Screens.until(Realplexer::isRunning);

        server.sendMessage("rtboris", "rtanna", "Ответь!");
        LiveData<PagedList<ContactAndLastMessage>> contacts = model.getPagedContacts();
        // The model is not asked to reload, so the count goes from 1 to 2 only through the
        // channel's push; get(0) works because rtanna has one contact.
        Screens.until(() -> contacts.getValue().get(0).contact.getCountUnread() == 2);
    }

    @Test
    public void theOnlineFilterListsOnlyThoseOnline() throws IOException {
        MyLoveServer server = Screens.server();
        Screens.user("oboris", "secret", "oboris");
        Screens.user("overa", "secret", "overa");
        Screens.user("oanna", "secret", "oanna");
        server.sendMessage("oboris", "oanna", "Привет");
        server.sendMessage("overa", "oanna", "Привет");
        // Only oboris has a session, so the online list should hold him alone, out of the two
        // contacts.
        server.openSession("oboris");
        ContactsViewModel model = signIn("oanna", "oboris", "overa");

        Map<String, ContactAndLastMessage> online = list(model, "online", 1);
        assertTrue(online.containsKey("oboris"));
    }

    @Test
    public void aContactMovedToFavoritesIsThereAndTheFoldersCountIt() throws IOException {
        Screens.user("mboris", "secret", "mboris");
        Screens.user("manna", "secret", "manna");
        Screens.server().sendMessage("mboris", "manna", "Привет");
        ContactsViewModel model = signIn("manna", "mboris");
        ContactAndLastMessage boris = list(model, "all", 1).get("mboris");

        model.moveContact(boris.contact, "inbox", "favorites", new Folder("inbox", "inbox", 0, 0));
        // A null previous accepts the first answer that is no longer loading.
        Resource<?> moved = awaitDone(model.getContactResource(), null);
        assertEquals(Resource.Status.SUCCESS, moved.status);
        // Checks the folder on the server, not just what the model reports.
        assertEquals("favorites", server.folder("manna", "mboris"));

        LiveData<Resource<List<Folder>>> folders = model.getFolderList();
        folders.observeForever(value -> { });
        // favorites returns null until the folder list reports the favourites folder with a total
        // of 1, so this waits for the refreshed counts.
        Screens.until(() -> favorites(folders.getValue()) != null);
        assertEquals(1, (int) favorites(folders.getValue()).getTotalCount());
        // mboris's message was never read, so the folder counts it as unread too.
        assertEquals(1, (int) favorites(folders.getValue()).getUnreadCount());
    }

    @Test
    public void aNewFolderIsAddedAndOneWithoutANameRefused() throws IOException {
        ContactsViewModel model = signIn("nanna");

        model.queryFolder("Работа");
        Resource<Folder> added = awaitDone(model.getFolderByNameResource(), null);
        assertEquals(Resource.Status.SUCCESS, added.status);

        model.queryFolder("  ");
        // added is passed as previous, and values are compared by identity, so the earlier SUCCESS
        // is not returned again and the wait lasts until a new answer for the blank name.
        Resource<Folder> refused = awaitDone(model.getFolderByNameResource(), added);
        assertEquals(Resource.Status.ERROR, refused.status);
        assertEquals("Укажите название папки", refused.message);
    }

    /** The resource's next answer after the previous one, once it is no longer loading. */
    private static <T> Resource<T> awaitDone(LiveData<Resource<T>> live, Resource<T> previous) {
        live.observeForever(value -> { });
        // The check is identity (!=), not equals, so a new Resource with the same content still
        // counts as a new answer.
        Screens.until(() -> live.getValue() != null && live.getValue() != previous && live.getValue().status != Resource.Status.LOADING);
        return live.getValue();
    }

    private static Folder favorites(Resource<List<Folder>> folders) {
        if (folders != null && folders.status == Resource.Status.SUCCESS && folders.data != null) {
            for (Folder folder : folders.data) {
                // A favourites folder with a total other than 1 is treated as absent, and the
                // method returns null.
                if ("favorites".equals(folder.getSystemName()) && folder.getTotalCount() == 1) {
                    return folder;
                }
            }
        }
        return null;
    }
}
