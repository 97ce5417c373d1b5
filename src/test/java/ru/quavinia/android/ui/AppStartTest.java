/*
 * Starts the app through SplashActivity, follows the activity it launches to AppWebActivity, and
 * checks the address its WebView loads and how the biometric lock gates it. The address comes from
 * the server URL with "/system/webview/" appended, from the stored list where the lowest priority
 * number wins, or from a default when the list cannot be parsed. When a load fails, the shell
 * moves to the next address and carries the session cookie along as a query parameter.
 */
package ru.quavinia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ru.quavinia.android.ui.appsettings.BiometricActivity;

import ru.quavinia.android.ui.splash.SplashActivity;
import ru.quavinia.android.utils.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the launcher and then the activity it hands on to. */
    private static AppWebActivity startShell() {
        // setup runs the splash through create, start and resume, which starts the next activity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AppWebActivity.class.getName(), next.getComponent().getClassName());
        // The intent is passed on so that the shell receives whatever the splash put in it.
        return Robolectric.buildActivity(AppWebActivity.class, next).setup().get();
    }

    /** Starts the app; returns the URL the WebView loaded. */
    private static String startAndGetLoadedUrl() {
        WebView webView = startShell().findViewById(R.id.web_view);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Starts the app with the biometric lock on; returns the shell and the lock screen's intent. */
    private static Intent startLocked(AppWebActivity[] shell) {
        AppPreferences.getInstance().setBiometricEnabled(true);
        shell[0] = startShell();
        // Runs the main-looper tasks due within 500 ms, so the lock screen has been started before
        // it is looked up.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The lock screen is started for a result. Returning its intent lets a test answer it
        // through receiveResult.
        return shadowOf(shell[0]).getNextStartedActivityForResult().intent;
    }

    @Test
    public void biometricLockOpensTheWebAppOnlyAfterTheBiometricScreen() {
        AppWebActivity[] started = new AppWebActivity[1];
        Intent lock = startLocked(started);
        AppWebActivity shell = started[0];
        assertEquals(BiometricActivity.class.getName(), lock.getComponent().getClassName());
        // RESULT_OK carrying biometricDisabled=true both shows the web view and turns the stored
        // setting off.
        shadowOf(shell).receiveResult(lock, Activity.RESULT_OK, new Intent().putExtra("biometricDisabled", true));

        assertEquals(View.VISIBLE, shell.findViewById(R.id.web_view).getVisibility());
        assertFalse(AppPreferences.getInstance().isBiometricEnabled());
    }

    @Test
    public void biometricLockNotPassedClosesTheShell() {
        AppWebActivity[] started = new AppWebActivity[1];
        Intent lock = startLocked(started);
        AppWebActivity shell = started[0];
        // A cancelled lock screen with no data finishes the shell.
        shadowOf(shell).receiveResult(lock, Activity.RESULT_CANCELED, null);

        assertTrue(shell.isFinishing());
    }

    @Test
    public void startLoadsTheServerFromTheSettings() {
        AppPreferences.getInstance().setServerUrl("https://server.example");

        assertEquals("https://server.example/system/webview/", startAndGetLoadedUrl());
    }

    @Test
    public void storedAddressListWinsOverTheDefault() {
        AppPreferences.getInstance().setWebviewUrls(
                "[{\"url\":\"https://second.example/\",\"priority\":2},{\"url\":\"https://first.example/\",\"priority\":1}]");

        // Priority 1 wins over 2 even though it is listed second: the lower number loads first.
        assertEquals("https://first.example/", startAndGetLoadedUrl());
    }

    @Test
    public void failedAddressMovesToTheNextWithTheSessionCookies() {
        AppPreferences.getInstance().setServerUrl("https://server.example");
        AppPreferences.getInstance().setWebviewUrls(
                "[{\"url\":\"https://server.example/system/webview/\",\"priority\":0},{\"url\":\"https://mirror.example/system/webview/\",\"priority\":1}]");
        // The cookie is set on the host whose load is about to fail, so it can be carried to the
        // next address.
        android.webkit.CookieManager.getInstance().setCookie("https://server.example", "mlsid=abc");
        WebView webView = startShell().findViewById(R.id.web_view);

        // Reports a failed load of the first address. The idle that follows runs the switch posted
        // to the main looper.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED",
                "https://server.example/system/webview/");
        ShadowLooper.idleMainLooper();

        // The next address by priority loads with the cookie appended as mlsid=abc.
        assertEquals("https://mirror.example/system/webview/?mlsid=abc", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void malformedStoredListFallsBackToTheDefault() {
        AppPreferences.getInstance().setWebviewUrls("{not a list");

        // No server URL is set here and the stored list does not parse, so the default address
        // loads.
        assertEquals("https://site.example/system/webview/", startAndGetLoadedUrl());
    }
}
