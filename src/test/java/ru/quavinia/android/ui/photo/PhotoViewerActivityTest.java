/*
 * Opens the photo viewer on a given photo of a user, seeded through the server, and waits until
 * the toolbar subtitle shows that the photos have loaded. Viewing another user's photo, the tests
 * check the title, the position, the description, a like counted on the server, and a report that
 * is accepted only once. Viewing the user's own photo, they check that deleting it empties the
 * server's list and that the result returned to the caller names the deleted photo.
 */
package ru.quavinia.android.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dating.mylove.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.Screens;
import server.MyLoveServer;

/** A user's photos opened at one of them, as the profile and the notifications open them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerActivityTest {

    /**
     * The counter gives each test a fresh pair of users with matching numbers, such as watcher1
     * and model1.
     */
    private static int users;
    private MyLoveServer server;
    private String me;
    private String other;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        me = "watcher" + ++users;
        other = "model" + users;
        Screens.user(me, "secret", "Anna");
        Screens.user(other, "secret", "Maria");
        // Only the viewing user logs in; the other user exists only as the owner of the photos.
        Screens.login(me, "secret");
    }

    private JsonArray photos(String login) {
        return JsonParser.parseString(server.profileState(login)).getAsJsonObject().getAsJsonArray("photos");
    }

    private PhotoViewerActivity open(String login, boolean isMe, long photoId) {
        PhotoViewerActivity activity = Screens.start(PhotoViewerActivity.class, PhotoViewerActivity.createIntent(
                RuntimeEnvironment.getApplication(), 0, isMe, login, "Maria", null, (int) photoId));
        // The subtitle is set only once the photos are in, so waiting on it keeps the checks from
        // racing the load.
        Screens.until(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle() != null);
        return activity;
    }

    @Test
    public void opensAtTheGivenPhotoAndALikeIsCounted() {
        server.addPhoto(other, false, "Море");
        long second = server.addPhoto(other, false, "Горы");
        PhotoViewerActivity activity = open(other, false, second);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Maria", toolbar.getTitle().toString());
        // Opening at the second of two seeded photos gives the subtitle position 2 of a total of
        // 2.
        assertEquals("2 из 2", toolbar.getSubtitle().toString());
        assertEquals("Горы", ((TextView) activity.findViewById(R.id.description)).getText().toString());

        activity.findViewById(R.id.likes).performClick();
        // The like count on screen turns to 1 after the server answers; the server's likes array
        // for the second photo (index 1) then holds the viewer's login.
        Screens.until(() -> "1".contentEquals(((TextView) activity.findViewById(R.id.likes)).getText()));
        assertEquals("[\"" + me + "\"]", photos(other).get(1).getAsJsonObject().get("likes").toString());
    }

    @Test
    public void aPhotoIsReportedOnceOnly() {
        long photo = server.addPhoto(other, false, "Море");
        // The viewer is opened twice on the same photo and the same reason is sent each time; the
        // first expects the accepted toast, the second the already-reported one.
        for (String expected : new String[]{"Жалоба принята", "Вы уже пожаловались на это фото"}) {
            PhotoViewerActivity activity = open(other, false, photo);
            shadowOf(activity).clickMenuItem(R.id.abuse);
            Screens.settle();
            Dialog sheet = ShadowDialog.getLatestDialog();
            // The reason is picked by its text from the bottom sheet, the latest dialog shown.
            Screens.find(sheet.getWindow().getDecorView(), "Спам, реклама").performClick();
            Screens.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // The second report leaves the server's count at 1.
        assertEquals(1, photos(other).get(0).getAsJsonObject().get("reports").getAsInt());
    }

    @Test
    public void theOwnerDeletesAPhotoAndTheCallerHearsWhich() {
        long photo = server.addPhoto(me, false, "Я");
        PhotoViewerActivity activity = open(me, true, photo);
        // Opened with isMe true, the viewer offers the delete item on the owner's own photo.
        shadowOf(activity).clickMenuItem(R.id.delete);
        Screens.until(activity::isFinishing);
        assertEquals(0, photos(me).size());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The caller receives the action and the photo id, the result that the notifications
        // screen consumes when a photo is deleted.
        assertEquals("delete", result.getStringExtra("action"));
        assertEquals(photo, result.getLongExtra("id", 0));
        assertTrue(ShadowToast.showedToast("Фото удалено"));
    }
}
