/*
 * Robolectric tests of the user's own photos screen. open creates and logs in a user, starts the
 * screen and waits for the main album "Основной" to show. Photos are counted by walking the view
 * tree for album_photo_element views. An album action goes through the header's edit button and a
 * choice list, then a dialog that answer fills or confirms. The server's albums are checked as raw
 * JSON text, before and after.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.R;
import ru.quavinia.android.Screens;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.MyLoveServer;

/** The oldest version's own photos screen: the albums from user/photos#get-albums with their photos, and the album actions. */
@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {

    /**
     * open sets this field, and albums() reads it.
     */
    private MyLoveServer server;

    private PhotosActivity open(String login) throws Exception {
        server = Screens.server();
        Screens.user(login, "secret", "Anna");
        Screens.login(login, "secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosActivity.class)
                .putExtra("login", login).putExtra("name", "Anna").putExtra("age", 25);
        PhotosActivity activity = Screens.start(PhotosActivity.class, intent);
        // The albums load asynchronously. Returning only once the main album shows lets tests look
        // up headers right away.
        Screens.until(() -> Screens.texts(root(activity)).contains("Основной"));
        return activity;
    }

    private static View root(PhotosActivity activity) {
        return activity.getWindow().getDecorView();
    }

    private String albums(String login) {
        // Tests search this text for quoted names, so "\"Отпуск\"" matches only that exact album
        // name.
        return JsonParser.parseString(server.profileState(login)).getAsJsonObject().get("albums").toString();
    }

    private static List<View> photos(View view, List<View> found) {
        // This is a depth-first walk that adds every view with that id, nested ones included, to
        // found and returns the same list.
        if (view.getId() == R.id.album_photo_element) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) photos(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Opens the header's action list of an album and picks an action (0 rename, 1 delete). */
    private static void albumAction(PhotosActivity activity, String album, int action) {
        ((View) Screens.find(root(activity), album).getParent()).findViewById(R.id.header_edit_button).performClick();
        // The header is the parent of the view showing the album's name, and its edit button opens
        // the action list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null skips typing, for the delete confirmation. Otherwise the dialog's view must itself
        // be the EditText.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    @Test
    public void theAlbumsShowTheirPhotos() throws Exception {
        Screens.user("phanna", "secret", "Anna");
        // Three photos are added before open: two visible and one with the flag set, which the
        // rows below show in the hidden album.
        Screens.server().addPhoto("phanna", false, "Море");
        Screens.server().addPhoto("phanna", false, "Горы");
        Screens.server().addPhoto("phanna", true, "Скрытое");
        PhotosActivity activity = open("phanna");

        // The wait covers all three photos, so the rows are complete before they are checked.
        Screens.until(() -> photos(root(activity), new ArrayList<>()).size() == 3);
        // one row per album, its header over its photos: the main album's two, the hidden one's
        ViewGroup rows = ((StickyListHeadersListView) activity.findViewById(R.id.albums_listview)).getWrappedList();
        assertEquals(List.of("Основной"), Screens.texts(rows.getChildAt(0)));
        assertEquals(2, photos(rows.getChildAt(0), new ArrayList<>()).size());
        assertEquals(List.of("Скрытые"), Screens.texts(rows.getChildAt(1)));
        assertEquals(1, photos(rows.getChildAt(1), new ArrayList<>()).size());
    }

    @Test
    public void anAlbumIsAddedRenamedAndDeleted() throws Exception {
        PhotosActivity activity = open("phalbums");

        // The menu item opens the name dialog, and answer types the name and confirms.
        shadowOf(activity).clickMenuItem(R.id.photoalbum_add);
        answer("Отпуск");
        Screens.until(() -> Screens.texts(root(activity)).contains("Отпуск"));
        assertEquals(true, albums("phalbums").contains("\"Отпуск\""));

        albumAction(activity, "Отпуск", 0);
        answer("Лето");
        Screens.until(() -> Screens.texts(root(activity)).contains("Лето"));
        // After the rename, the old name is gone from the server too.
        assertEquals(false, albums("phalbums").contains("\"Отпуск\""));

        albumAction(activity, "Лето", 1);
        answer(null);
        Screens.until(() -> !Screens.texts(root(activity)).contains("Лето"));
        assertEquals(false, albums("phalbums").contains("\"Лето\""));
    }

    @Test
    public void aTakenNameAndTheMainAlbumsDeletionAreRefused() throws Exception {
        PhotosActivity activity = open("phrefused");
        String before = albums("phrefused");

        albumAction(activity, "Основной", 0);
        answer("Скрытые");
        // Renaming to "Скрытые", an existing album, shows the refusal toast as soon as the request
        // settles.
        assertEquals("An album with this name already exists", ShadowToast.getTextOfLatestToast());

        albumAction(activity, "Основной", 1);
        answer(null);
        // This refusal toast is polled for, and the albums text must then equal the earlier
        // snapshot exactly.
        Screens.until(() -> "Этот альбом нельзя удалить".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, albums("phrefused"));
    }
}
