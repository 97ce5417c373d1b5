/*
 * Tests the list that grants access to hidden photos. The owner gets one open and one hidden photo
 * and the friend as a favourite; before any grant the friend's photo viewer counts one photo. The
 * owner then ticks the friend's row, the server's watchers list is awaited, and the friend's
 * viewer must then count two.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dating.mylove.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.photo.PhotoViewerActivity;
import server.MyLoveServer;

/** Who may see the hidden photos: a contact allowed there then sees the hidden album's photo. */
@RunWith(RobolectricTestRunner.class)
public class HiddenPhotosListActivityTest {

    @Test
    public void anAllowedContactSeesTheHiddenPhotos() throws Exception {
        MyLoveServer server = Screens.server();
        Screens.user("hider", "secret", "Anna");
        Screens.user("friend", "secret", "Maria");
        server.addPhoto("hider", false, "Открытое");
        server.addPhoto("hider", true, "Скрытое");
        server.addFavorite("hider", "friend");
        // The subtitle reads position and total, so with no grant yet the friend sees a total of
        // 1.
        assertEquals("1 из 1", photosSeenBy("friend"));

        Screens.login("hider", "secret");
        HiddenPhotosListActivity activity = Screens.start(HiddenPhotosListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HiddenPhotosListActivity.class));
        Screens.until(() -> Screens.texts(activity.getWindow().getDecorView()).contains("Maria"));
        // The row is the grandparent of the view showing the name, and it holds that contact's
        // checkbox.
        View row = (View) Screens.find(activity.getWindow().getDecorView(), "Maria").getParent().getParent();
        row.findViewById(R.id.contact_checkbox).performClick();
        // Waits for the server, not the screen, since the grant takes effect only once the server
        // has it.
        Screens.until(() -> JsonParser.parseString(server.profileState("hider")).getAsJsonObject()
                .get("watchers").toString().equals("[\"friend\"]"));

        assertEquals("1 из 2", photosSeenBy("friend"));
    }

    private static String photosSeenBy(String login) throws Exception {
        Screens.login(login, "secret");
        // Signs in as the viewer first, then opens the owner's photos at position 0.
        PhotoViewerActivity viewer = Screens.start(PhotoViewerActivity.class, PhotoViewerActivity.createIntent(
                RuntimeEnvironment.getApplication(), 0, false, "hider", "Anna", null, 0));
        Toolbar toolbar = viewer.findViewById(R.id.toolbar);
        // The subtitle is set once the photos arrive, so it marks that the viewer has loaded.
        Screens.until(() -> toolbar.getSubtitle() != null);
        return toolbar.getSubtitle().toString();
    }
}
