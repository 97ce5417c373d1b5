/*
 * Robolectric tests of the JavaScript bridge that the web shell registers on its WebView under the
 * name "loveapp". Each test starts the splash screen, follows it into AppWebActivity and calls
 * JsLoveApp.call directly with a method name, JSON or array arguments and a callback id, as the
 * page would. The shell answers by evaluating a requestResult or requestError script with that id.
 * answerTo waits for that script, running the main looper and sleeping so that work on other
 * threads can finish. Some tests instead check started intents, loaded URLs, dialogs, toasts or
 * stored preferences.
 */
package ru.quavinia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dating.mylove.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.ui.appsettings.BiometricActivity;
import ru.quavinia.android.ui.splash.SplashActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.SmsReceiverBroadcast;

/** The web app's calls into the shell, made as the page makes them, through JsLoveApp. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private ActivityController<AppWebActivity> controller;
    private AppWebActivity activity;
    private WebView webView;
    private JsLoveApp bridge;

    @Before
    public void startShell() {
        // The web activity is built from the intent the splash screen starts, so it opens the way
        // it does at app launch.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(AppWebActivity.class, next).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.web_view);
        // The bridge object is taken from the WebView's registered interfaces and must exist for
        // any test to run.
        bridge = (JsLoveApp) shadowOf(webView).getJavascriptInterface("loveapp");
        assertNotNull(bridge);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the bridge as the page does; returns the script the shell answered with. */
    private String call(String method, String args, String callbackId) throws Exception {
        bridge.call(method, args, callbackId);
        return answerTo(callbackId);
    }

    /** Waits (background work included) for the shell's answer to the call. */
    private String answerTo(String callbackId) throws InterruptedException {
        // Up to 100 rounds with 20 ms pauses, about two seconds, for answers produced on
        // background threads.
        for (int i = 0; i < 100; i++) {
            idle();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            // Ids appear bare in some answers and as quoted strings in others, so both forms are
            // matched.
            if (script != null && (script.contains("(" + callbackId + ",") || script.contains("(\"" + callbackId + "\""))) {
                return script;
            }
            Thread.sleep(20);
        }
        // With no match the last script is returned anyway, so a failed assertion shows what the
        // shell actually sent.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private Intent nextStartedActivity() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openTabOpensTheUrlAndAnswersSuccess() throws Exception {
        String answer = call("openTab", "{\"url\":\"https://site.example/chat\"}", "1");

        // The id comes back bare and the result is the fixed success object.
        assertEquals("loveapp.requestResult(1,{\"result\":\"success\"});", answer);
        Intent opened = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://site.example/chat", opened.getData().toString());
    }

    @Test
    public void sharedTextGoesToTheWebAppsShareTarget() throws Exception {
        // Registers a share target whose GET action already has a query string, with the shared
        // text sent under the parameter "text".
        call("init", "{\"start_url\":\"https://site.example/\",\"embed_js\":\"\",\"patterns\":[],"
                + "\"share\":{\"action\":\"/share/?x=1\",\"method\":\"GET\",\"enctype\":\"\","
                + "\"params\":{\"title\":\"title\",\"text\":\"text\",\"url\":\"url\",\"files\":[]}}}", "2");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello you");

        controller.newIntent(share);

        // The text is added with "&" because the action already has a "?", and its space is
        // form-encoded as "+".
        assertEquals("https://site.example/share/?x=1&text=hello+you", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void locationRequestAnswersTheDevicesFix() throws Exception {
        // The permission is granted and the network provider enabled, so the request waits for a
        // location update instead of answering denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // the age is in seconds: a fix ten seconds old is young enough
        bridge.call("location.request", "{\"accuracy\":false,\"age\":60,\"timeout\":5000}", "3");
        idle();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        fix.setTime(System.currentTimeMillis() - 10000);
        // The fix is delivered after the request is open and is 10 seconds old, well within the 60
        // seconds asked for.
        shadowOf(locationManager).simulateLocation(fix);
        String answer = answerTo("3");

        assertTrue(answer, answer.contains("55.75") && answer.contains("37.62"));
        assertTrue(answer, answer.contains("granted"));
    }

    @Test
    public void locationRequestWithoutPermissionAnswersDenied() throws Exception {
        // No permission is granted in this test, so the answer says denied instead of giving a
        // position.
        String answer = call("location.request", "{}", "20");

        assertTrue(answer, answer.startsWith("loveapp.requestResult(20,"));
        assertTrue(answer, answer.contains("\"permission\":\"denied\""));
    }

    @Test
    public void deviceAndAppInfoAnswers() throws Exception {
        String settings = call("inapp.initsettingsapp", "", "7");

        // The settings list the selectable icon names and name the one in use.
        assertTrue(settings, settings.contains("\"icons_list\":[\"default\",\"calculator\"]"));
        assertTrue(settings, settings.contains("\"icon\":\"default\""));
        String uid = call("getDeviceUID", "", "8");
        assertTrue(uid, uid.startsWith("loveapp.requestResult(8,{\"deviceUID\""));
    }

    @Test
    public void initStoresTheWebAppsSettingsAndLoadsItsStartUrl() throws Exception {
        call("init", "{\"start_url\":\"https://server.example/feed\",\"embed_js\":\"app()\",\"patterns\":"
                + "[{\"priority\":1,\"target\":\"self\",\"type\":\"native\",\"pattern\":\"/admin/config\"}]}", "9");
        idle();

        assertEquals("https://server.example/feed", shadowOf(webView).getLastLoadedUrl());
        // The embedded script is stored with a "javascript:" prefix, ready to load as a URL.
        assertEquals("javascript:app()", AppPreferences.getInstance().getEmbedJs());
        // The single pattern sent is stored as one entry.
        assertEquals(1, AppPreferences.getInstance().getUrlPatterns().size());
    }

    @Test
    public void pushPermissionAnswersWhetherNotificationsAreAllowed() throws Exception {
        String answer = call("pushNotification.permission", "", "10");

        assertTrue(answer, answer.startsWith("loveapp.requestResult(10,"));
        // The test changes no notification setting, so the shell reports them as allowed.
        assertTrue(answer, answer.contains("\"permission\":\"granted\""));
    }

    @Test
    public void chosenIconSwitchesTheLauncherWhenTheShellPauses() throws Exception {
        bridge.call("inapp.seticon", "[\"calculator\"]", "11");
        idle();
        // The toast appears right away, but the launcher is switched only once the activity
        // pauses.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.caption_icon_changed), ShadowToast.getTextOfLatestToast());

        controller.pause();

        PackageManager pm = activity.getPackageManager();
        // After the pause the alias for the chosen icon is enabled and the default launcher
        // component is disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(
                new ComponentName(activity, "ru.quavinia.android.ui.splash.SplashActivityAlias1")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
                new ComponentName(activity, "ru.quavinia.android.ui.splash.SplashActivity")));
    }

    @Test
    public void biometricSetupWithoutBiometricsAnswersFalse() throws Exception {
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                activity.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);

        String answer = call("bio.setup_auth", "[true]", "12");

        // Biometric answers quote the id and send "false" as a string.
        assertEquals("loveapp.requestResult(\"12\",{\"is_successful\":\"false\"});", answer);
    }

    @Test
    public void biometricLoginAnswersItsOwnCallAfterTheLockScreen() throws Exception {
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                activity.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        bridge.call("bio.init_on_login", "[true]", "22");
        idle();

        // the prompt fails, and the lock screen that the shell then opens is passed
        activity.biometricListener.onAuthenticationFailed();
        Intent lockScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BiometricActivity.class.getName(), lockScreen.getComponent().getClassName());
        shadowOf(activity).receiveResult(lockScreen, Activity.RESULT_OK, null);

        // The answer carries the id of the bio.init_on_login call, even though it comes only after
        // the lock screen's result.
        assertEquals("loveapp.requestResult(\"22\",{\"is_successful\":\"true\"});", answerTo("22"));
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        android.content.pm.ResolveInfo picker = new android.content.pm.ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "com.example.gallery";
        picker.activityInfo.name = "com.example.gallery.Pick";
        // One resolver for the image GET_CONTENT intent, so the chooser has an activity it can
        // start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), picker);
        // A one-slot holder, since the lambda cannot assign a local variable.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> received[0] = uris;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params);
        Intent chooser = nextStartedActivity();
        assertNotNull(chooser);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The picked content URI comes back as the result's data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        idle();

        assertNotNull(received[0]);
        // The page's callback receives an array whose first entry is the picked URI.
        assertEquals(picked, received[0][0]);
    }

    @Test
    public void smsCodeIsReadAndSentToThePage() throws Exception {
        // without Play services the retriever does not start, and the page is told
        String failure = call("otp.start", "", "13");
        assertTrue(failure, failure.startsWith("loveapp.requestError(13,"));
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code: 4821");

        // The broadcast is delivered straight to the receiver, as the retriever would deliver it,
        // with a success status and a message holding a code.
        new SmsReceiverBroadcast().onReceive(activity, new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        idle();
        String answer = shadowOf(webView).getLastEvaluatedJavascript();

        // The code still reaches the page under the id of the otp.start call that had failed.
        assertTrue(answer, answer.contains("13") && answer.contains("4821"));
    }

    @Test
    public void smsHashIsTheAppsSignatureHash() throws Exception {
        // Gives the package a signature, so the hash has something to be computed from.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("0102030405")};

        String answer = call("smsRetriever.hash", "", "21");

        // The hash is 11 characters from the base64 alphabet, sent under the key deviceUID.
        assertTrue(answer, answer.matches("loveapp\\.requestResult\\(21,\\{\"deviceUID\":\"[A-Za-z0-9+/]{11}\"\\}\\);"));
    }

    @Test
    public void googleSignInWithoutTheServiceTellsThePage() throws Exception {
        // Makes the credential service unavailable, so Google sign-in cannot start.
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);

        String answer = call("auth.native", "{\"social\":\"gp\",\"credentials\":{\"client_id\":\"c\",\"response_type\":\"idToken\","
                + "\"scope\":\"s\",\"state\":\"st\",\"redirect_uri\":\"r\"}}", "14");

        assertTrue(answer, answer.startsWith("loveapp.requestError(14,"));
        assertTrue(answer, answer.contains("\"message\":\"Your device doesn't support credential manager\""));
    }

    @Test
    public void googleSignInWithOtherResponseTypeIsRefused() throws Exception {
        String answer = call("auth.native", "{\"social\":\"gp\",\"credentials\":{\"client_id\":\"c\",\"response_type\":\"code\","
                + "\"scope\":\"s\",\"state\":\"st\",\"redirect_uri\":\"r\"}}", "15");

        // Only the idToken response type is accepted. "code" is refused with this message.
        assertTrue(answer, answer.contains("Not acceptable responseType!"));
    }

    @Test
    public void inAppProductsAnswerFromTheStoreUnpaid() throws Exception {
        String skus = call("inapp.init", "{\"skus\":[\"coins_100\"]}", "16");
        // The store answers no products and no purchases here, so both lists come back empty.
        assertEquals("loveapp.requestResult(16,{\"skus\":[]});", skus);

        String purchases = call("inapp.queryPurchases", "", "17");
        assertEquals("loveapp.requestResult(17,{});", purchases);
    }

    @Test
    public void debugPanelStoresTheServerUrl() throws Exception {
        bridge.call("panel.debug", "", "18");
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.server_name_url)).setText("https://test.example");

        // Saving the dialog stores the URL and reloads the WebView at its webview path.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("https://test.example", AppPreferences.getInstance().getServerUrl());
        assertEquals("https://test.example/system/webview/", shadowOf(webView).getLastLoadedUrl());

        // the same url with only a cookie edited is saved too
        bridge.call("panel.debug", "", "18");
        idle();
        dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.cookie_name)).setText("ab");
        ((android.widget.EditText) dialog.findViewById(R.id.cookie_value)).setText("b");
        // Only the cookie fields are filled this time. The cookie name and value are stored as a
        // pair.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("ab", AppPreferences.getInstance().getDebugCookie().first);
        assertEquals("b", AppPreferences.getInstance().getDebugCookie().second);
    }

    @Test
    public void deepLinkByIntentOpensInTheShell() {
        // A VIEW intent that reaches the running shell is passed to the page rather than loaded
        // directly.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/profile/5")));
        idle();

        // The URL goes to the page as a JSON string, with its slashes escaped.
        assertEquals("loveapp.openURL(\"https:\\/\\/site.example\\/profile\\/5\");", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void unknownCallGetsTheErrorAnswer() {
        // The call may throw or not. If it throws, the message must name the unknown method, and
        // either way the page gets an error answer.
        try {
            bridge.call("no.such.method", "{}", "19");
        } catch (Exception expected) {
            assertEquals("Unknown no.such.method", expected.getMessage());
        }
        idle();

        // The error answer carries the same text under the key "exception".
        assertEquals("loveapp.requestError(19,{\"exception\":\"Unknown no.such.method\"});",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
