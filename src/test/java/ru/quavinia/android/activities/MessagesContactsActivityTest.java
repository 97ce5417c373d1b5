/*
 * Robolectric tests that follow a message folder's contacts list from the folder tap to a chat, a
 * reply and a folder move. folders seeds one receiver with three messages from two senders, logs
 * in and starts the folders screen. The first test starts the activity from the intent the tap
 * recorded, then checks both the rows and the server's state. The second test starts the history
 * variant directly on an empty folder. Loading is asynchronous, so every assertion comes after a
 * Screens.until poll or a Screens.settle.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.chat.ChatActivity;
import server.MyLoveServer;

/**
 * The oldest version's contacts of a folder (MessagesContactsActivity from the folders screen,
 * MessagesContactsActivityWithHestory from its intent, both with MessagesContactsFragment)
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesContactsActivityTest {

    /** The folders screen of a user two others wrote to (two and one messages). */
    private static MessagesFoldersActivity folders(String me, String first, String second) throws IOException {
        // Users and messages are seeded before the login and the screen start, so the first fetch
        // already sees two senders: the first with two messages and the second with one.
        MyLoveServer server = Screens.server();
        Screens.user(me, "secret", "Me");
        Screens.user(first, "secret", "Boris");
        Screens.user(second, "secret", "Gleb");
        server.sendMessage(first, me, "Привет!");
        server.sendMessage(first, me, "Как дела?");
        server.sendMessage(second, me, "Добрый день");
        Screens.login(me, "secret");
        return Screens.start(MessagesFoldersActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessagesFoldersActivity.class));
    }

    /** The row of the contact with this name. */
    private static View row(ListView contacts, String name) {
        // Only the rows currently laid out are scanned, because getChildCount counts visible
        // children and not adapter items. Matching is by substring of the row's joined texts, so
        // the first row containing the name wins.
        for (int i = 0; i < contacts.getChildCount(); i++) {
            View child = contacts.getChildAt(i);
            if (Screens.texts(child).toString().contains(name)) return child;
        }
        // The failure lists every text in the list, to show what was there instead.
        throw new AssertionError("no " + name + " in " + Screens.texts(contacts));
    }

    @Test
    public void aFolderTappedShowsItsContactsWhichOpenTheirChatAndLeaveWhenMoved() throws IOException {
        MessagesFoldersActivity folders = folders("cntanna", "cntboris", "cntgleb");
        ListView folderList = folders.findViewById(R.id.folders);
        // The click only records the intent and does not launch the contacts screen, so the test
        // starts that activity itself from the recorded intent.
        shadowOf(folderList).performItemClick(0);
        Intent tapped = shadowOf(folders).getNextStartedActivity();
        assertEquals(MessagesContactsActivity.class.getName(), tapped.getComponent().getClassName());

        MessagesContactsActivity screen = Screens.start(MessagesContactsActivity.class, tapped);
        ListView contacts = screen.findViewById(R.id.contacts);
        // The contacts arrive asynchronously, so this waits until more than two child views are
        // laid out before any row is looked up.
        Screens.until(() -> contacts.getChildCount() > 2);
        // name and age, and the unread count of each
        List<String> texts = Screens.texts(contacts);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Boris, ")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Gleb, ")));
        // The unread counts follow from the seeding: cntboris sent two messages and cntgleb one.
        // Screens.texts returns a list, so contains matches a whole text equal to the digit, not a
        // substring.
        assertTrue(Screens.texts(row(contacts, "Boris")).contains("2"));
        assertTrue(Screens.texts(row(contacts, "Gleb")).contains("1"));
        // the avatar comes from the server through the image loader
        ImageView avatar = row(contacts, "Boris").findViewById(R.id.contact_avatar);
        // Only a BitmapDrawable ends the wait, so the avatar counts as loaded only after the
        // loader has set a decoded bitmap. Any other drawable, or none, keeps the wait going.
        Screens.until(() -> avatar.getDrawable() instanceof BitmapDrawable);

        // a contact opens its chat: that contact's history, and a message goes to them
        row(contacts, "Boris").findViewById(R.id.foregroundView).performClick();
        // getNextStartedActivity consumes the recorded intent, so each launch is read only once.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatActivity chatScreen = Screens.start(ChatActivity.class, chat);
        // Waiting for "Как дела?", the second message from cntboris, shows that his conversation
        // is the one that opened.
        Screens.until(() -> Screens.texts(chatScreen.findViewById(R.id.messages_list)).contains("Как дела?"));
        ((EditText) chatScreen.findViewById(R.id.message_edit)).setText("Хорошо");
        chatScreen.findViewById(R.id.send_button).performClick();
        MyLoveServer server = Screens.server();
        // This polls the server rather than the view, so the send counts only once the reply is
        // stored in the cntanna–cntboris conversation.
        Screens.until(() -> server.messages("cntanna", "cntboris").contains("Хорошо"));

        // one moved to the favourites leaves the inbox's list
        row(contacts, "Gleb").findViewById(R.id.favorite_action_button).performClick();
        // The move dialog's custom view holds the folder Spinner as its first child. Position 0 is
        // asserted to be the "favorites" folder before confirming, so a different folder order
        // fails here instead of moving Gleb elsewhere.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Spinner target = (Spinner) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        target.setSelection(0);
        assertEquals("favorites", ((ru.quavinia.android.object.Folder) target.getSelectedItem()).getSysName());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the move request and the list refresh finish before the server's folder and
        // the rows are checked.
        Screens.settle();
        assertEquals("favorites", server.folder("cntanna", "cntgleb"));
        assertFalse(Screens.texts(contacts).toString().contains("Gleb"));
        assertTrue(Screens.texts(contacts).toString().contains("Boris"));
        // and stays out of it when the list is fetched anew
        ListView again = Screens.start(MessagesContactsActivity.class, tapped).findViewById(R.id.contacts);
        Screens.until(() -> Screens.texts(again).toString().contains("Boris"));
        // Boris showing up first proves the list has loaded, so Gleb's absence is not just an
        // unfilled list.
        assertFalse(Screens.texts(again).toString().contains("Gleb"));
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() throws IOException {
        Screens.user("cntvera", "secret", "Vera");
        Screens.login("cntvera", "secret");
        // This variant takes the folder by its system name in the "folderName" extra. cntvera
        // received no messages, so "favorites" is empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesContactsActivityWithHestory.class)
                .putExtra("folderName", "favorites");
        MessagesContactsActivityWithHestory screen = Screens.start(MessagesContactsActivityWithHestory.class, intent);
        // An empty result makes empty_notify visible and hides the list with GONE, not INVISIBLE.
        Screens.until(() -> screen.findViewById(R.id.empty_notify).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.contacts).getVisibility());
        // the action bar's folder picker names the folder
        assertTrue(Screens.texts(screen.getSupportActionBar().getCustomView()).contains(screen.getString(R.string.folder_favorites)));
    }
}
