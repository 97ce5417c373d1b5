/*
 * The open helper creates both users, with display names built from their logins, signs in, starts
 * ChatActivity for the contact and stores it in the activity field. Every other helper reads that
 * field, so open must come first in each test. Tests that need existing history create the same
 * users and their messages before calling open. Results are checked twice: on the server, through
 * messages and quoted, and on screen, through the texts of the list's attached rows; Screens.until
 * waits for both.
 */
package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.rockerhieu.emojicon.emoji.Emojicon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.Screens;
import ru.quavinia.android.activities.MessageEditActivity;
import ru.quavinia.android.fragments.MessagesChatFragment;
import ru.quavinia.android.ui.popup_suggest.SuggestDialog;
import server.MyLoveServer;

/**
 * The chat (ChatActivity with MessagesChatFragment) against the server stand-in: history, sending
 * a text, a smile, a sticker and a photo, replying, editing, deleting, messages that the realtime
 * channel brings, and the refusals the screen shows. Each test has users of its own: the app's
 * store lives as long as the test sandbox. The native graphics mode keeps these screens in a
 * sandbox of their own, apart from the tests that start a server of their own (the app's
 * singletons keep the first server they see).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest {

    private MyLoveServer server;
    private ChatActivity activity;

    /** Logs in as me and opens the chat with contact from its link. */
    private ChatActivity open(String me, String contact) throws IOException {
        server = Screens.server();
        Screens.user(me, "secret", name(me));
        Screens.user(contact, "secret", name(contact));
        Screens.login(me, "secret");
        return activity = Screens.start(ChatActivity.class, ChatActivity.createIntent(RuntimeEnvironment.getApplication(), contact));
    }

    /**
     * Capitalises the first letter only: "hboris" gives "Hboris", the same name a test passes when
     * it creates the user first.
     */
    private static String name(String login) {
        return Character.toUpperCase(login.charAt(0)) + login.substring(1);
    }

    private MessagesChatFragment fragment() {
        // The chat's fragment is the one held in the activity's content container.
        return (MessagesChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.messages_list);
    }

    private MessageArrayAdapter adapter() {
        return (MessageArrayAdapter) list().getAdapter();
    }

    private boolean shows(String text) {
        return Screens.texts(list()).contains(text);
    }

    private View header(int id) {
        // The name and the edit and delete icons sit in the action bar's custom view, not in the
        // activity's layout.
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.message_edit)).setText(text);
    }

    private void click(int id) {
        // Settles after each click so that the resulting requests and list updates are done.
        activity.findViewById(id).performClick();
        Screens.settle();
    }

    /** The row of the message with this text. */
    private View row(String text) {
        // Only attached children are searched, so the message must be scrolled into view; the
        // error lists what was visible.
        for (int i = 0; i < list().getChildCount(); i++) {
            if (Screens.texts(list().getChildAt(i)).contains(text)) {
                return list().getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + Screens.texts(list()));
    }

    @Test
    public void historyShowsTheNewestAndLoadsOlderPagesAsTheListScrollsBack() throws IOException {
        Screens.user("hanna", "secret", "Hanna");
        Screens.user("hboris", "secret", "Hboris");
        // Thirty messages that alternate direction: even numbers go from the signed-in user to the
        // contact, odd numbers the other way.
        for (int i = 1; i <= 30; i++) {
            Screens.server().sendMessage(i % 2 == 0 ? "hanna" : "hboris", i % 2 == 0 ? "hboris" : "hanna", "message " + i);
        }
        open("hanna", "hboris");

        assertTrue(shows("message 30"));
        assertEquals("Hboris, 31", ((TextView) header(R.id.actionbar_name)).getText().toString());
        // Scrolling to the last loaded item is repeated until all 30 are in the adapter, each
        // round prompting the next older page.
        Screens.until(() -> {
            list().scrollToPosition(adapter().getItemCount() - 1);
            return adapter().getItemCount() == 30;
        });
        Screens.settle();
        assertTrue(shows("message 1"));
    }

    @Test
    public void aTextAndASmileAreSentAndShownAnEmptyOneIsNot() throws IOException {
        open("sanna", "sboris");

        // Whitespace alone is refused with a toast, and nothing reaches the server.
        type("   ");
        click(R.id.send_button);
        assertEquals(activity.getString(R.string.please_enter_message), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), server.messages("sanna", "sboris"));

        // a smile typed as its code, and one picked from the smiles panel
        type("Привет :)");
        click(R.id.send_button);
        Screens.until(() -> shows("😄"));
        assertEquals(List.of("Привет :)"), server.messages("sanna", "sboris"));
        assertTrue(shows("Привет"));
        // The input is cleared after a send.
        assertEquals("", ((EditText) activity.findViewById(R.id.message_edit)).getText().toString());

        click(R.id.sticker_button);
        Screens.until(() -> activity.findViewById(R.id.Emoji_GridView) != null);
        GridView smiles = activity.findViewById(R.id.Emoji_GridView);
        Screens.until(() -> smiles.getChildCount() > 0);
        // The first smile in the panel is clicked into the input and sent; the server's second
        // message must equal it exactly.
        String smile = ((Emojicon) smiles.getAdapter().getItem(0)).getEmoji();
        smiles.performItemClick(smiles.getChildAt(0), 0, 0);
        click(R.id.send_button);
        Screens.until(() -> server.messages("sanna", "sboris").size() == 2);
        assertEquals(smile, server.messages("sanna", "sboris").get(1));
    }

    @Test
    public void aStickerIsPickedFromThePanelAndSent() throws IOException {
        open("tanna", "tboris");

        // the stickers are a tab of the smiles panel
        click(R.id.sticker_button);
        // The tab is clicked again on every round until the sticker list exists, since the panel's
        // tabs may appear only after it opens.
        Screens.until(() -> {
            ((ViewGroup) activity.findViewById(R.id.emojis_tab)).getChildAt(0).performClick();
            Screens.settle();
            return activity.findViewById(R.id.stickers_list_view) != null;
        });
        RecyclerView stickers = activity.findViewById(R.id.stickers_list_view);
        Screens.until(() -> stickers.getChildCount() > 0);
        stickers.getChildAt(0).performClick();
        Screens.until(() -> server.messages("tanna", "tboris").size() == 1);

        // A sticker is stored on the server as its code text, and its row shows a sticker view.
        assertEquals(List.of("*st_cat_acrobat*"), server.messages("tanna", "tboris"));
        Screens.until(() -> list().getChildCount() == 1 && list().getChildAt(0).findViewById(R.id.sticker) != null);
    }

    @Test
    public void aPickedPhotoIsShownFirstAndSentWithItsButton() throws IOException {
        open("panna", "pboris");
        // A real 40 by 30 PNG is written to the cache, so the picker's result points to a file
        // that can be decoded.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        click(R.id.attach_button);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Screens.settle();
        // The picked photo is first shown in a preview; only its own button sends it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_preview_layout).getVisibility());

        click(R.id.send_image_button);
        Screens.until(() -> server.messages("panna", "pboris").size() == 1);
        // The server records a photo message as "(photo)".
        assertEquals(List.of("(photo)"), server.messages("panna", "pboris"));
        Screens.until(() -> list().getChildCount() == 1 && list().getChildAt(0).findViewById(R.id.image) != null);
    }

    @Test
    public void aSwipedMessageIsQuotedByTheReply() throws IOException {
        Screens.user("ranna", "secret", "Ranna");
        Screens.user("rboris", "secret", "Rboris");
        Screens.server().sendMessage("rboris", "ranna", "Пойдём в кино?");
        open("ranna", "rboris");

        // what the swipe controller hands on once a row is pulled far enough
        fragment().onSwipeReply(0);
        Screens.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reply_layout).getVisibility());
        assertEquals("Пойдём в кино?", ((TextView) activity.findViewById(R.id.reply_text)).getText().toString());

        type("Да!");
        click(R.id.send_button);
        Screens.until(() -> server.messages("ranna", "rboris").size() == 2);
        // The server links the reply to the quoted text; the reply bar closes, and the sent row
        // shows the quote too.
        assertEquals("Пойдём в кино?", server.quoted("ranna", "rboris", "Да!"));
        assertEquals(View.GONE, activity.findViewById(R.id.reply_layout).getVisibility());
        Screens.until(() -> Screens.texts(row("Да!")).contains("Пойдём в кино?"));
    }

    @Test
    public void anOwnMessageIsEditedAndAnotherDeleted() throws IOException {
        Screens.user("eanna", "secret", "Eanna");
        Screens.user("eboris", "secret", "Eboris");
        Screens.server().sendMessage("eanna", "eboris", "Привет, Борис");
        Screens.server().sendMessage("eanna", "eboris", "лишнее");
        open("eanna", "eboris");

        // A long click selects the row, which puts the edit and delete icons in the header.
        row("Привет, Борис").performLongClick();
        Screens.settle();
        header(R.id.actionbar_edit_icon).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The editor is built by hand from the intent the chat started; it saves to the server
        // itself, before any result comes back.
        MessageEditActivity editor = Robolectric.buildActivity(MessageEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.new_text)).setText("Привет, Борис!");
        editor.findViewById(R.id.btn_message_edit).performClick();
        Screens.until(editor::isFinishing);
        assertEquals(Arrays.asList("Привет, Борис!", "лишнее"), server.messages("eanna", "eboris"));
        // Its result is handed back to the chat, which then shows the new text.
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Screens.until(() -> shows("Привет, Борис!"));

        row("лишнее").performLongClick();
        Screens.settle();
        // The right icon deletes the selected message on the server and takes it off the list.
        header(R.id.actionbar_right_icon).performClick();
        Screens.until(() -> server.messages("eanna", "eboris").size() == 1);
        Screens.until(() -> !shows("лишнее"));
    }

    @Test
    public void aMessageFromTheContactArrivesThroughTheRealtimeChannel() throws IOException {
        open("canna", "cboris");

        // Sent on the server after the chat is open, so it can only appear through the realtime
        // channel.
        server.sendMessage("cboris", "canna", "Ты здесь?");
        Screens.until(() -> shows("Ты здесь?"));
        // read at once, since the chat is open
        Screens.until(() -> server.messages("canna", "cboris").size() == 1 && !activity.isFinishing());

        // A suggestion pushed through the same channel opens a SuggestDialog over the chat.
        server.suggest("canna", "Подтвердите почту", "Мы отправили письмо", 0);
        Screens.until(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SuggestDialog));
    }

    @Test
    public void aConversationTheContactRestrictedSendsNothing() throws IOException {
        Screens.user("banna", "secret", "Banna");
        Screens.user("bboris", "secret", "Bboris");
        Screens.server().sendMessage("bboris", "banna", "Не пиши мне");
        // The contact restricts the conversation before it is opened.
        Screens.server().moveContact("bboris", "banna", "black");
        open("banna", "bboris");

        // known when the chat opens: the banner says why, and sending only repeats it
        assertEquals(View.VISIBLE, activity.findViewById(R.id.conversation_layout).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.conversation_text)).getText().toString().contains("ограничил"));
        type("Почему?");
        click(R.id.send_button);
        // Sending while restricted shows the dialog tagged "incompatible" and adds nothing on the
        // server.
        assertNotNull(fragment().getChildFragmentManager().findFragmentByTag("incompatible"));
        assertEquals(List.of("Не пиши мне"), server.messages("banna", "bboris"));
    }

    @Test
    public void aMessageTheServerRefusesShowsWhy() throws IOException {
        open("fanna", "fboris");
        // restricted after the chat opened: the server's refusal is what the user sees
        server.moveContact("fboris", "fanna", "black");

        type("Ответь");
        click(R.id.send_button);
        Screens.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("ограничил"));
        assertEquals(List.of(), server.messages("fanna", "fboris"));
        // The send button is usable again after the refusal.
        assertTrue(activity.findViewById(R.id.send_button).isEnabled());
    }
}
