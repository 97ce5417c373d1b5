package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.GlobalGallery;
import ru.quavinia.android.vo.Resource;
import server.MyLoveServer;

/**
 * The gallery of the start path: fetched from the server stand-in, stored in Room, read back.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryRepositoryTest {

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
        MyLoveServer server = new MyLoveServer();
        String baseUrl = server.start();
        server.registerUser("anna", "secret", "Anna");
        server.registerUser("boris", "secret", "Boris");
        AppPreferences.getInstance().setApiUrl(baseUrl);
        AppPreferences.getInstance().setDevServer(true);

        Resource<List<GlobalGallery.PhotoGallery>> gallery = await(Injection.provideGalleryRepository().getGalleries());

        assertEquals(Resource.Status.SUCCESS, gallery.status);
        assertEquals(2, gallery.data.size());
        assertEquals("boris", gallery.data.get(0).getLogin());
    }
}
