/*
 * Tests how MessagesRepository writes comet events and new messages into an in-memory Room
 * database built from the app's own schema. Contacts, folder links, folders, messages and last
 * messages are inserted directly through the DAOs, then one repository method is called. Counts
 * are read back through the DAOs or with raw SQL. Because all three executors run their work on
 * the calling thread, each repository call has finished before its assertions run.
 */
package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.room.Room;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Executor;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.Application;
import ru.quavinia.android.comet.vo.CometMessage;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.FoldersContacts;
import ru.quavinia.android.vo.LastMessage;
import ru.quavinia.android.vo.Message;

/**
 * What the comet channel hands to MessagesRepository (Realplexer's new_message, message_edit and
 * receive_message), against a Room database of the app's own schema; the executors run inline.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesRepositoryTest {

    private MyLoveDatabase database;
    private MessagesRepository repository;

    @Before
    public void setUp() {
        // In memory, so every test starts with an empty database. Main-thread queries are allowed
        // because the inline executors run all database work on the test thread.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MyLoveDatabase.class)
                .allowMainThreadQueries().build();
        // Runs each task on the calling thread right away, which makes the repository synchronous
        // in these tests.
        Executor inline = Runnable::run;
        repository = new MessagesRepository(Application.getApi(), database, new AppExecutors(inline, inline, inline));
    }

    @After
    public void tearDown() {
        database.close();
    }

    private static Message message(long muid, String sender, String receiver, String text) {
        // Only the text, the sender, the receiver and the muid are set. Every other field is null
        // and the date is the current time.
        return new Message(text, null, new Date(), null, null, sender, receiver, muid, null);
    }

    private int count(String sql, String arg) {
        // Runs a one-argument query and returns the first column of its first row as an int.
        try (Cursor cursor = database.query(new SimpleSQLiteQuery(sql, new Object[]{arg}))) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void newMessageFromAKnownContactCountsOneMoreUnreadInTheContactAndItsFolder() {
        database.contactsDao().insertContact(new Contact("anna", "Anna", 25, "g", null, true, null, 2, null, null, false, 1, null, "inbox", false));
        database.contactsDao().insertFolderContact(new FoldersContacts("inbox", "anna"));
        database.foldersDao().insertAll(Collections.singletonList(new Folder("inbox", "Inbox", 10, 2)));

        repository.handleCometMessage(new Gson().fromJson("{\"login\":\"anna\",\"sys_name\":\"inbox\"}", CometMessage.class));

        // The contact's unread count goes from 2 to 3.
        assertEquals(3, (int) database.contactsDao().getContact("anna").getCountUnread());
        // The folder's unread count also goes from 2 to 3, and its total goes from 10 to 11.
        assertEquals(3, count("SELECT count_unread FROM contact_folders WHERE sys_name = ?", "inbox"));
        assertEquals(11, count("SELECT count_total FROM contact_folders WHERE sys_name = ?", "inbox"));
    }

    @Test
    public void newMessageInAnotherFolderCountsOnceThereAndOnceInTheInbox() {
        database.contactsDao().insertContact(new Contact("anna", "Anna", 25, "g", null, true, null, 2, null, null, false, 1, null, "favorites", false));
        database.contactsDao().insertFolderContact(new FoldersContacts("favorites", "anna"));
        database.foldersDao().insertAll(java.util.Arrays.asList(new Folder("inbox", "Inbox", 10, 2), new Folder("favorites", "Favorites", 4, 2)));

        // The event names the favorites folder, the folder the contact is filed under.
        repository.handleCometMessage(new Gson().fromJson("{\"login\":\"anna\",\"sys_name\":\"favorites\"}", CometMessage.class));

        assertEquals(3, count("SELECT count_unread FROM contact_folders WHERE sys_name = ?", "favorites"));
        assertEquals(5, count("SELECT count_total FROM contact_folders WHERE sys_name = ?", "favorites"));
        // The inbox's unread count goes from 2 to 3 as well, though the contact is not filed
        // there.
        assertEquals(3, count("SELECT count_unread FROM contact_folders WHERE sys_name = ?", "inbox"));
    }

    @Test
    public void anUpdatedContactKeepsItsNewFeedback() {
        database.contactsDao().insertContact(new Contact("anna", "Anna", 25, "g", null, true, null, 0, null, null, false, 1, "old", "inbox", false));

        // The update changes several fields. Only the feedback, from "old" to "new", is checked.
        repository.updateContact(new Contact("anna", "Anna", 25, "g", null, false, null, 0, null, null, false, 2, "new", "inbox", false));

        assertEquals("new", database.contactsDao().getContact("anna").getFeedback());
    }

    @Test
    public void editedMessageChangesItsTextAndOnlyItsContactsLastMessage() {
        Message edited = message(7, "anna", "olga", "hi");
        // Extra info holds the other party's login, which the last message rows below are keyed
        // by.
        edited.setExtraInfo("anna");
        database.messageDao().insert(edited);
        database.contactsDao().insertLastMessage(new LastMessage("anna", 7L, "hi", null, true, new Date(), false));
        database.contactsDao().insertLastMessage(new LastMessage("boris", 8L, "hey", null, true, new Date(), false));

        // Edits the message with muid 7. The first text goes to the message row and the second to
        // the contact's last message.
        repository.updateContactLastMessage(7, "hello", "hello!");

        assertEquals("hello", database.messageDao().getAll().get(0).getText());
        assertEquals("hello!", database.contactsDao().getLastMessage("anna").getText());
        // The last message for muid 8 belongs to another contact and keeps its text.
        assertEquals("hey", database.contactsDao().getLastMessage("boris").getText());
    }

    @Test
    public void receivedMessageIsOwnWhenTheSignedInUserSentIt() {
        // The stored login differs from the sent message's sender only in letter case, yet that
        // message still counts as the user's own.
        AppPreferences.getInstance().setLogin("Olga");
        Message sent = message(1, "olga", "anna", "to anna");
        sent.setExtraInfo("anna");
        Message received = message(2, "boris", "olga", "from boris");
        received.setExtraInfo("boris");

        repository.saveNewMessage(sent, "to anna");
        repository.saveNewMessage(received, "from boris");

        // Each saved message becomes the last message of the contact named in its extra info.
        assertTrue(database.contactsDao().getLastMessage("anna").isMine());
        assertFalse(database.contactsDao().getLastMessage("boris").isMine());
    }
}
