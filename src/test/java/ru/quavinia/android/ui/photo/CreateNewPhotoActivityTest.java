/*
 * Opens the photo upload screen for a new user who is logged in, and waits until the album spinner
 * has loaded its two entries. One test confirms with no picture and expects a toast and an empty
 * photo list. The other writes a PNG, answers the screen's pick request with the file's Uri as the
 * system chooser would, types a description, and checks the uploaded photo on the server.
 */
package ru.quavinia.android.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.dating.mylove.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import ru.quavinia.android.Screens;
import server.MyLoveServer;

/** Uploading a picked picture into an album, as the profile and the links start it. */
@RunWith(RobolectricTestRunner.class)
public class CreateNewPhotoActivityTest {

    /**
     * Shared by all tests and incremented before use, so the logins run uploader1, uploader2 and
     * so on, and no test sees another's photos.
     */
    private static int users;
    private MyLoveServer server;
    private String me;
    private CreateNewPhotoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        me = "uploader" + ++users;
        Screens.user(me, "secret", "Anna");
        Screens.login(me, "secret");
        activity = Screens.start(CreateNewPhotoActivity.class, CreateNewPhotoActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The albums load after the screen starts; clicking before the spinner holds both entries
        // would race that load.
        Screens.until(() -> ((Spinner) activity.findViewById(R.id.add_photo_album)).getCount() == 2);
    }

    @Test
    public void withoutAPictureNothingIsSent() {
        activity.findViewById(R.id.second_image).performClick();
        // Tapping confirm with no picture only shows this toast, and photos() proves nothing
        // reached the server.
        assertEquals("Выберите фото", ShadowToast.getTextOfLatestToast());
        assertEquals(0, photos().size());
    }

    @Test
    public void aPickedPictureIsUploadedWithItsDescription() throws Exception {
        // A real 40×40 PNG in the cache directory, so the screen can open and decode what the Uri
        // points at.
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.btn_add_photo).performClick();
        // Pops the pick request and answers it with RESULT_OK and the file Uri, the way the
        // chooser would.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) activity.findViewById(R.id.add_photo_description)).setText("На море");

        activity.findViewById(R.id.second_image).performClick();
        // The screen finishes once the upload is done, so the test waits for that before reading
        // the server.
        Screens.until(activity::isFinishing);
        assertEquals("На море", photos().get(0).getAsJsonObject().get("description").getAsString());
        // Removing every digit from the album value must leave nothing, so it holds no characters
        // other than digits.
        assertEquals("" , photos().get(0).getAsJsonObject().get("album").getAsString().replaceAll("\\d", ""));
    }

    private JsonArray photos() {
        // Reads the photo list from the server's JSON profile state for the login the test
        // created.
        return JsonParser.parseString(server.profileState(me)).getAsJsonObject().getAsJsonArray("photos");
    }
}
