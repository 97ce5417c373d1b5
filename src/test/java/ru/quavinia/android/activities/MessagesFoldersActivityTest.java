/*
 * Robolectric tests for the message folders screen, run against a local server that is filled
 * before each screen opens. open creates two users, has one send the other two messages, signs in
 * as the receiver and starts the activity. addFolder drives the action bar's add dialog and then
 * waits for the main looper and the server round trip. The tests check the folder list's texts,
 * that the drawer opens from the home button, that a new folder appears, and that an empty name
 * leaves the list unchanged.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.quavinia.android.Screens;
import server.MyLoveServer;

/**
 * The oldest version's folders list (MessagesFoldersActivity, a drawer screen, with
 * MessagesFoldersFragment) against the server stand-in: the folders with their counts, a folder
 * added from the action bar, and the name the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesFoldersActivityTest {

    /**
     * The two messages from the writer should show up as an unread count of 2 on the receiver's
     * incoming folder.
     */
    private MessagesFoldersActivity open(String me, String writer) throws IOException {
        MyLoveServer server = Screens.server();
        Screens.user(me, "secret", "Me");
        Screens.user(writer, "secret", "Writer");
        server.sendMessage(writer, me, "Привет!");
        server.sendMessage(writer, me, "Как дела?");
        Screens.login(me, "secret");
        return Screens.start(MessagesFoldersActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessagesFoldersActivity.class));
    }

    private static void addFolder(MessagesFoldersActivity activity, String name) {
        // The add button is the custom action bar view's second_image. Clicking it opens the
        // dialog read back below.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.second_image).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        edit(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper runs first so the dialog's request is sent, then Screens.settle waits
        // for the work that follows.
        ShadowLooper.idleMainLooper();
        Screens.settle();
    }

    /** The dialog's text field. */
    static EditText edit(View view) {
        // Depth-first search of the view tree: returns the first EditText in child order, or null
        // if there is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = edit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheFoldersWithTheirCountsAndAddsOneFromTheActionBar() throws IOException {
        MessagesFoldersActivity activity = open("folanna", "folboris");
        ListView folders = activity.findViewById(R.id.folders);
        List<String> texts = Screens.texts(folders);
        assertEquals("Входящие", texts.get(0));
        // One of the first three texts must be the unread count 2 from the two messages sent in
        // open.
        assertTrue(texts.toString(), texts.subList(0, 3).contains("2"));
        assertTrue(texts.contains("Корзина"));
        // the drawer opens from the home button
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // frames go by (the drawer slides as the window draws)
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // 30 frames of 20 ms each move simulated time on by 600 ms while the window is drawn,
        // enough for the drawer's slide to finish.
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));

        addFolder(activity, "Друзья");
        // The list is read again, after addFolder has waited for the server, and must now hold the
        // new name.
        assertTrue(Screens.texts(folders).contains("Друзья"));
    }

    @Test
    public void foldersThatComeAfterTheScreenIsClosedAreLeftAlone() throws IOException {
        Screens.user("folnina", "secret", "Nina");
        Screens.login("folnina", "secret");
        // the folders' request waits, as a started service, until the screen is gone
        org.robolectric.Robolectric.buildActivity(MessagesFoldersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessagesFoldersActivity.class)).setup().pause().stop().destroy();
        Screens.settle();
    }

    @Test
    public void aFolderWithoutANameIsRefusedAndTheListStays() throws IOException {
        MessagesFoldersActivity activity = open("folvera", "folgleb");
        ListView folders = activity.findViewById(R.id.folders);
        // The texts are taken before the attempt so the whole list can be compared afterwards, not
        // just its length.
        List<String> before = Screens.texts(folders);
        addFolder(activity, "");
        ShadowLooper.idleMainLooper();
        assertEquals(before, Screens.texts(folders));
    }
}
