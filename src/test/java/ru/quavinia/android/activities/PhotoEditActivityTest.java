/*
 * Robolectric tests of the photo edit screen. open seeds a user and optionally a photo, logs in,
 * and hands the screen a Photo fetched through the app's own request manager in photo(), so it is
 * parsed as in the app. stored() reads that photo back from the server's profile state. The first
 * test saves, then reopens with open(false), which keeps the earlier server and photo id. The
 * second deletes after confirmation and checks the result intent.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import ru.quavinia.android.R;
import ru.quavinia.android.Screens;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import server.MyLoveServer;

/**
 * The oldest version's photo edit screen (user/photo#move-photo, #edit-photo, user/photos#remove-photo),
 * opened on a photo as the app's photo list (user/photos) gives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {

    /**
     * open sets server on every call, but sets photoId only when adding a photo, so open(false) is
     * meaningful only after open(true) in the same test.
     */
    private MyLoveServer server;
    private long photoId;

    /** The photo as the app's own request for the user's photos parses it. */
    private Photo photo() {
        Request request = new Request(213);
        request.put("login", "peanna");
        // A one-slot array lets the anonymous listener hand the bundle back to this method, which
        // polls until the slot is filled.
        Bundle[] result = new Bundle[1];
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request,
                new DefaultRequestListener(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle bundle) {
                        result[0] = bundle;
                    }
                });
        Screens.until(() -> result[0] != null);
        // The "photos" list is searched by id, so other photos of the user do not matter. A
        // missing id raises AssertionError.
        for (Parcelable photo : result[0].getParcelableArrayList("photos")) {
            if (((Photo) photo).getId() == photoId) return (Photo) photo;
        }
        throw new AssertionError("no photo " + photoId);
    }

    private PhotoEditActivity open(boolean newPhoto) throws IOException {
        server = Screens.server();
        Screens.user("peanna", "secret", "Anna");
        if (newPhoto) photoId = server.addPhoto("peanna", false, "On the beach");
        Screens.login("peanna", "secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class)
                .putExtra("photo", photo()).putExtra("login", "peanna");
        return Screens.start(PhotoEditActivity.class, intent);
    }

    private JsonObject stored() {
        // Returns this photo's object from the profile's "photos" array, or null once it is gone,
        // which the delete test relies on.
        JsonArray photos = JsonParser.parseString(server.profileState("peanna")).getAsJsonObject().getAsJsonArray("photos");
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getAsJsonObject().get("id").getAsLong() == photoId) return photos.get(i).getAsJsonObject();
        }
        return null;
    }

    @Test
    public void theDescriptionAlbumAndCommentsBlockAreSavedAndReadBack() throws IOException {
        PhotoEditActivity activity = open(true);
        ((EditText) activity.findViewById(R.id.add_photo_description)).setText("At sunset");
        ((Spinner) activity.findViewById(R.id.add_photo_album)).setSelection(1);
        ((CheckBox) activity.findViewById(R.id.add_photo_additional_properties).findViewWithTag("block_comments")).setChecked(true);
        activity.findViewById(R.id.btn_edit_apply).performClick();
        Screens.settle();

        // Each stored() call reads the server state afresh.
        assertTrue(stored().get("album").getAsString().startsWith("hidden"));
        assertEquals("At sunset", stored().get("description").getAsString());
        // A successful save finishes the screen with RESULT_OK and the action "edit".
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("edit", shadowOf(activity).getResultIntent().getStringExtra("action"));

        // opened again on the photo as the app now reads it
        PhotoEditActivity again = open(false);
        assertEquals("At sunset", ((EditText) again.findViewById(R.id.add_photo_description)).getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.add_photo_album)).getSelectedItemPosition());
        assertTrue(((CheckBox) again.findViewById(R.id.add_photo_additional_properties).findViewWithTag("block_comments")).isChecked());
    }

    @Test
    public void thePhotoIsDeletedAfterTheConfirmation() throws IOException {
        PhotoEditActivity activity = open(true);
        activity.findViewById(R.id.btn_photo_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();

        // A null here means the photo is gone from the profile.
        assertEquals(null, stored());
        assertTrue(activity.isFinishing());
        assertEquals("delete", shadowOf(activity).getResultIntent().getStringExtra("action"));
        // The result carries the action "delete" and the removed photo's id under "id".
        assertEquals(photoId, shadowOf(activity).getResultIntent().getLongExtra("id", 0));
    }
}
