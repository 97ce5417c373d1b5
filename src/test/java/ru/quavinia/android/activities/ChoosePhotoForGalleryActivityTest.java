/*
 * Tests the gallery photo chooser: it signs in a new user, fetches that user's gallery photos
 * through request 11, turns them into PhotoGallery items and starts the chooser with them. Tapping
 * the one grid cell must finish the screen with RESULT_OK and the tapped position in the choose
 * extra.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

import ru.quavinia.android.Screens;
import ru.quavinia.android.object.PhotoAvailableGallery;
import ru.quavinia.android.object.PhotoGallery;

/** The photo chooser of the paid gallery: the user's photos in a grid, the tapped one's place handed back. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePhotoForGalleryActivityTest {

    @Test
    public void theChosenPhotoGoesBackAsTheResult() throws IOException {
        Screens.server();
        Screens.user("choosevera", "secret", "Vera");
        Screens.login("choosevera", "secret");

        // the user's photos as the paid gallery loads them (request 11) and hands them over
        Bundle answer = Screens.request(new Request(11));
        ArrayList<PhotoGallery> photos = new ArrayList<>();
        for (PhotoAvailableGallery photo : answer.<PhotoAvailableGallery>getParcelableArrayList("photos_gallery")) {
            PhotoGallery item = new PhotoGallery();
            // Each answer entry becomes one grid item, in answer order.
            item.setPhotoId(photo.getGalleryId());
            item.setSmallAvatarUrl(photo.getName());
            item.setLargeAvatarUrl(photo.getThumbUrl());
            photos.add(item);
        }
        ChoosePhotoForGalleryActivity activity = Screens.start(ChoosePhotoForGalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChoosePhotoForGalleryActivity.class).putParcelableArrayListExtra("photos", photos));

        GridView grid = activity.findViewById(R.id.gallery);
        // the stand-in's paid gallery offers the user's avatar photo
        assertEquals(1, grid.getAdapter().getCount());
        // The cell exists to click because start has already laid out the grid.
        grid.getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of -1 makes a missing extra fail instead of reading as position 0.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("choose", -1));
    }
}
