/*
 * Runs the request-manager path: MyLoveRequestManager queues Request objects and starts
 * RestService, the test finds that started intent, runs the service through Robolectric, and waits
 * until the listener has recorded the expected number of answers. Each test instance starts its
 * own MyLoveServer, points AppPreferences at it, and registers anna; tearDown stops the server.
 * The listener appends a label to heard and a bundle to bundles at the same index, so assertions
 * read both lists by the same position, and the counts build up across requests within a test.
 */
package ru.quavinia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.object.Profile;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.ui.splash.SplashActivity;
import ru.quavinia.android.utils.AppPreferences;
import server.MyLoveServer;

@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own server, started in
     * setUp and stopped in tearDown.
     */
    private final MyLoveServer server = new MyLoveServer();
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the listener heard, by request. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Kept in step with heard. It holds null for connection and data errors, which have no bundle.
     */
    private final List<Bundle> bundles = new ArrayList<>();

    private final RequestManager.RequestListener listener = new RequestManager.RequestListener() {
        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // The label is the callback kind plus the request type, for example "finished 243".
            heard.add("finished " + request.getRequestType());
            bundles.add(resultData);
        }

        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            heard.add("connection " + statusCode);
            bundles.add(null);
        }

        @Override
        public void onRequestDataError(Request request) {
            heard.add("data " + request.getRequestType());
            bundles.add(null);
        }

        @Override
        public void onRequestCustomError(Request request, Bundle customData) {
            heard.add("custom " + request.getRequestType());
            bundles.add(customData);
        }
    };

    @Before
    public void setUp() throws Exception {
        // start() returns the server's base address, which the service's requests then use.
        AppPreferences.getInstance().setServerUrl(server.start());
        AppPreferences.getInstance().setProduction(true);
        server.registerUser("anna", "secret1", "Anna");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn() {
        // Both values come from the same server session: the cookie and the muid.
        Map<String, String> session = server.openSession("anna");
        AppPreferences.getInstance().setCookie(session.get("cookie"));
        AppPreferences.getInstance().setMuid(session.get("muid"));
    }

    /** Runs the service the manager started and waits until the listener has heard count answers. */
    private void runService(int count) throws InterruptedException {
        // The first start of the app also starts AppMetrica's service: take the RestService intent.
        Intent intent = shadowOf(app).getNextStartedService();
        // Skips started services that have no component or belong to another class, and stops at
        // null when no more are queued.
        while (intent != null && (intent.getComponent() == null
                || !RestService.class.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(app).getNextStartedService();
        }
        // Fails when the manager queued no RestService start.
        assertNotNull(intent);
        // Creates the service and delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(RestService.class, intent).create().startCommand(0, 1);
        // Polls for up to 300 × 20 ms = 6 s, idling the main looper each time so the callbacks
        // posted to it run.
        for (int i = 0; i < 300 && heard.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An exact match, so an extra answer fails the test as well as a missing one.
        assertEquals(count, heard.size());
    }

    @Test
    public void loginFormRequestLogsIn() throws Exception {
        Request request = new Request(2);
        request.put("login", "anna");
        request.put("password", "secret1");

        MyLoveRequestManager.getInstance(app).execute(request, listener);
        runService(1);

        assertEquals("finished 2", heard.get(0));
        assertEquals("anna", bundles.get(0).getString("login"));
        assertNotNull(bundles.get(0).getString("cookie"));
    }

    @Test
    public void wrongPasswordReachesTheCustomErrorWithItsCode() throws Exception {
        Request request = new Request(2);
        request.put("login", "anna");
        request.put("password", "wrong");

        MyLoveRequestManager.getInstance(app).execute(request, listener);
        runService(1);

        assertEquals("custom 2", heard.get(0));
        assertEquals(19, bundles.get(0).getInt("error_code"));
        assertTrue(bundles.get(0).getString("errors").contains("password"));
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        signIn();
        ProfileSettings settings = new ProfileSettings();
        settings.setDisplayName("Anya");
        settings.setAvatarUrl("f");
        Request set = new Request(245);
        set.put("settings", settings);
        MyLoveRequestManager.getInstance(app).execute(set, listener);
        runService(1);
        assertEquals("finished 245", heard.get(0));

        // heard already holds the first answer, so 2 is the cumulative count. The first run
        // consumed the earlier intent, so this run finds the new one.
        MyLoveRequestManager.getInstance(app).execute(new Request(243), listener);
        runService(2);

        assertEquals("finished 243", heard.get(1));
        ProfileSettings read = bundles.get(1).getParcelable("settings");
        assertEquals("Anya", read.getDisplayName());
    }

    @Test
    public void batchedRequestsReachTheListenerEachWithItsResult() throws Exception {
        signIn();
        // With these server values, version "3" below is answered with the action "confirm".
        server.setVersions(1, 5);
        Request settings = new Request(243);
        Request version = new Request(750);
        version.put("app_uid", "com.dating.mylove");
        version.put("version", "3");

        // Both requests go out in one call and are answered in order: the settings first, then the
        // version.
        MyLoveRequestManager.getInstance(app).executeRequests(new Request[]{settings, version}, listener);
        runService(2);

        assertEquals("finished 243", heard.get(0));
        ProfileSettings read = bundles.get(0).getParcelable("settings");
        // No settings were saved in this test, so the display name is the one given at
        // registration.
        assertEquals("Anna", read.getDisplayName());
        assertEquals("finished 750", heard.get(1));
        assertEquals("confirm", bundles.get(1).getString("action"));
    }

    @Test
    public void profileGetCountsTheVisitAndCarriesTheSympathyState() throws Exception {
        // boris is the viewer, so the requested profile of anna shows one counted visit.
        server.registerUser("boris", "secret2", "Boris");
        Map<String, String> session = server.openSession("boris");
        AppPreferences.getInstance().setCookie(session.get("cookie"));
        AppPreferences.getInstance().setMuid(session.get("muid"));
        Request request = new Request(210);
        request.put("login", "anna");

        MyLoveRequestManager.getInstance(app).execute(request, listener);
        runService(1);

        assertEquals("finished 210", heard.get(0));
        Profile profile = bundles.get(0).getParcelable("profile");
        assertEquals(Integer.valueOf(1), profile.getRating());
        assertEquals(Profile.SympathyState.READY, profile.getSympathyState());
    }

    @Test
    public void deadSessionErrorLogsOutThroughTheDefaultListener() throws Exception {
        // A cookie the server does not know, so the request comes back as a custom error.
        AppPreferences.getInstance().setCookie("dead");
        DefaultRequestListener defaultListener = new DefaultRequestListener(app) {
            @Override
            public void onRequestCustomError(Request request, Bundle bundle) {
                // super must run first: it clears the cookie, shows the toast and starts
                // SplashActivity, which the assertions check. Adding to heard is only what lets
                // runService count the answer.
                super.onRequestCustomError(request, bundle);
                heard.add("custom " + request.getRequestType());
            }
        };

        MyLoveRequestManager.getInstance(app).execute(new Request(243), defaultListener);
        runService(1);

        assertNull(AppPreferences.getInstance().getCookie());
        assertEquals("Войдите на сайт", ShadowToast.getTextOfLatestToast());
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
    }

    @Test
    public void savedSettingsCloseTheScreenThroughSaveSettingsListener() throws Exception {
        signIn();
        // A plain activity built through setup, so that it can be finished and hold a result code.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileSettings settings = new ProfileSettings();
        settings.setDisplayName("Anya");
        settings.setAvatarUrl("f");
        Request set = new Request(245);
        set.put("settings", settings);

        MyLoveRequestManager.getInstance(app).execute(set, new SaveSettingsRequestListener(screen) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // The listener's own work, finishing the screen with RESULT_OK and a toast, runs
                // in super; the added line only lets runService see the answer.
                super.onRequestFinished(request, resultData);
                heard.add("finished " + request.getRequestType());
            }
        });
        runService(1);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Настройки сохранены", ShadowToast.getTextOfLatestToast());
    }
}
