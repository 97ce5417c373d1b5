/*
 * Registers two users, then asks the gallery repository from Injection for its galleries and waits
 * for a result that is no longer loading. The result must be SUCCESS, hold more than one entry,
 * and list the user registered second first.
 */
package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.Screens;
import ru.quavinia.android.vo.GlobalGallery;
import ru.quavinia.android.vo.Resource;

/**
 * The gallery of the start path: fetched from the server stand-in, stored in Room, read back.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryRepositoryTest {

    /**
     * Same polling as in DataLayerTest, but typed to Resource. It idles the main looper every 10
     * ms, returns on SUCCESS or ERROR, and fails after 10 seconds.
     */
    private static <T> Resource<T> await(LiveData<Resource<T>> live) throws InterruptedException {
        live.observeForever(value -> { });
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Resource<T> value = live.getValue();
            if (value != null && value.status != Resource.Status.LOADING) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void galleryIsFetchedStoredAndReadBack() throws Exception {
        Screens.user("anna", "secret", "Anna");
        Screens.user("galina", "secret", "Galina");

        Resource<List<GlobalGallery.PhotoGallery>> gallery = await(Injection.provideGalleryRepository().getGalleries());

        assertEquals(Resource.Status.SUCCESS, gallery.status);
        // The user registered last, galina, is expected at index 0, not the first-registered anna.
        assertEquals("galina", gallery.data.get(0).getLogin());
        assertTrue(gallery.data.size() > 1);
    }
}
