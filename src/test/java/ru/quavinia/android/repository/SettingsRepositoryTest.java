/*
 * Runs SettingsRepository, as Injection provides it, against the shared server, with the user olga
 * registered before each test. One test shows that a getSettings refresh puts a user who was
 * hidden from search back in search; the other shows that a request without a cookie fails. Rx
 * calls block on the test thread with blockingGet, and LiveData results go through await, which
 * idles the main looper.
 */
package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import ru.quavinia.android.Injection;
import ru.quavinia.android.Screens;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.Screens;
import server.MyLoveServer;

/**
 * The settings the native menu and profile screens change, through SettingsRepository as
 * Injection provides it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRepositoryTest {

    /** The sandbox's one server (Screens): the repository is a singleton holding the first service. */
    private MyLoveServer server;

    @Before
    public void pointTheAppAtTheServer() throws IOException {
        // Asked for again before each test, but per the field's comment it is always the singleton
        // repository's server.
        server = Screens.server();
        Screens.user("olga", "secret", "Olga");
    }

    /**
     * Returns on SUCCESS or ERROR and fails after 10 seconds, idling the main looper every 10 ms
     * so posted values arrive.
     */
    private static <T> Resource<T> await(LiveData<Resource<T>> live) throws InterruptedException {
        live.observeForever(value -> { });
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Resource<T> value = live.getValue();
            if (value != null && value.status != Resource.Status.LOADING) return value;
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void userHiddenFromSearchIsPutBackInSearch() throws Exception {
        AppPreferences.getInstance().setCookie(server.openSession("olga").get("cookie"));
        SettingsRepository repository = Injection.provideSettingsRepository();
        // The assertion that follows shows that this call leaves the user out of search.
        repository.setNotifications(false, false).blockingGet();
        assertFalse(repository.getPrivacy().blockingGet().getResult().getInSearch());

        // as the menu's refresh asks for it
        assertEquals(Resource.Status.SUCCESS, await(repository.getSettings()).status);

        // Reached only after getSettings returned SUCCESS. Reading privacy again now shows the
        // user back in search.
        assertTrue(repository.getPrivacy().blockingGet().getResult().getInSearch());
    }

    @Test
    public void settingsWithoutSessionAreRefused() throws Exception {
        // Clears the cookie outright, so the request carries no session even if one was stored
        // before.
        AppPreferences.getInstance().setCookie(null);

        Resource<Object> result = await(Injection.provideSettingsRepository().getSettings());

        assertEquals(Resource.Status.ERROR, result.status);
        // The refusal comes as ERROR with 9 in extra, the value DataLayerTest expects for user
        // info without a session.
        assertEquals(9, result.extra);
    }
}
