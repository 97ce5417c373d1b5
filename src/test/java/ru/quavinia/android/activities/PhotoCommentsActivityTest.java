/*
 * Robolectric tests of one photo's comment screen. open seeds pcanna's photo with a comment from
 * pcmaria and then one from pcanna, logs in as pcanna and starts the screen with the photo id and
 * owner login. The tests act on the views, then check what was stored by reading the server's JSON
 * comment list through comments(). open fills server and photo, so it must run before comments().
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import ru.quavinia.android.R;
import ru.quavinia.android.Screens;
import server.MyLoveServer;

/**
 * A photo's comments (comments, comments#comment-add, comments#comment-del) on the oldest
 * version's comments screen, opened on the owner's photo by its owner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCommentsActivityTest {

    /**
     * Both fields are set by open and read by comments().
     */
    private MyLoveServer server;
    private long photo;

    private PhotoCommentsActivity open() throws IOException {
        server = Screens.server();
        Screens.user("pcanna", "secret", "Anna");
        Screens.user("pcmaria", "secret", "Maria");
        photo = server.addPhoto("pcanna", false, "At the sea");
        // The seeding order fixes the indexes: 0 is Maria's "Lovely sea", 1 is Anna's "Thank you",
        // and a new comment lands at 2.
        server.commentPhoto("pcmaria", photo, "Lovely sea");
        server.commentPhoto("pcanna", photo, "Thank you");
        Screens.login("pcanna", "secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCommentsActivity.class)
                .putExtra("id", photo).putExtra("login", "pcanna");
        return Screens.start(PhotoCommentsActivity.class, intent);
    }

    private JsonArray comments() {
        // Comments come back as a JSON array in the order added. A deleted comment stays in it,
        // marked by a del_tms field.
        return JsonParser.parseString(server.photoComments(photo)).getAsJsonArray();
    }

    private void send(PhotoCommentsActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.message_field)).setText(text);
        activity.findViewById(R.id.send_button).performClick();
        // settle waits for the add request to finish before the server is read.
        Screens.settle();
    }

    @Test
    public void theCommentsAreListedAndOneIsAdded() throws IOException {
        PhotoCommentsActivity activity = open();
        View root = activity.getWindow().getDecorView();
        Screens.find(root, "Lovely sea");
        Screens.find(root, "Thank you");
        Screens.find(root, "Maria");

        send(activity, "Come again");
        // After the add there are three entries. The third holds the new text and the sender's
        // login.
        JsonObject added = comments().get(2).getAsJsonObject();
        assertEquals("Come again", added.get("txt_safe").getAsString());
        assertEquals("pcanna", added.get("login").getAsString());
        Screens.find(root, "Come again");
    }

    @Test
    public void anEmptyCommentIsRefused() throws IOException {
        PhotoCommentsActivity activity = open();
        send(activity, "");
        // Still two entries means the empty text never reached the server; the screen reports it
        // with a toast instead.
        assertEquals(2, comments().size());
        assertEquals("Напишите комментарий", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerRemovesAComment() throws IOException {
        PhotoCommentsActivity activity = open();
        ListView list = activity.findViewById(R.id.comments);
        // the first row after the list's header: Maria's comment
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // Two dialogs follow each other: item 1 of the action list, then the confirmation's
        // positive button.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();

        JsonObject first = comments().get(0).getAsJsonObject();
        assertEquals("Lovely sea", first.get("txt_safe").getAsString());
        // Deletion marks the comment rather than removing it. The first comment keeps its text on
        // the server along with a del_tms field, while the second has none.
        assertTrue(first.has("del_tms"));
        JsonElement other = comments().get(1).getAsJsonObject().get("del_tms");
        assertEquals(null, other);
        // the row now tells that the comment was deleted, its text hidden
        Screens.find(activity.getWindow().getDecorView(), activity.getString(com.dating.mylove.R.string.photo_comment_deleted));
        // On screen, the deleted comment's text is hidden behind the deleted notice.
        assertFalse(Screens.texts(activity.getWindow().getDecorView()).contains("Lovely sea"));
    }
}
