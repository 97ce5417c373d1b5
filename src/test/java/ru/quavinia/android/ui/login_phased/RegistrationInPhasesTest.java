/*
 * Walks the phased registration on IndexActivity with MyLoveServer answering: name, phone
 * activation with the code the server records, sex and birthday, e-mail, and a photo. Pages sit in
 * a pager, so views are found only in resumed fragments whose view is on show. The phase number in
 * AppPreferences is the signal that a step is done. online sends a connectivity broadcast before
 * steps that call the server, and pause gives half a second for screens that act with a delay. The
 * second test drives the same pages with empty or wrong input and checks each refusal.
 */
package ru.quavinia.android.ui.login_phased;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import java.util.Map;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;
import server.MyLoveServer;

/**
 * The registration in phases, from the login screen: name, activation by phone with the code that
 * the server sent, sex and birthday, e-mail, a photo, and then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationInPhasesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MyLoveServer server;
    private IndexActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        activity = Screens.start(IndexActivity.class, Screens.intentOf(a -> a.startActivity(IndexActivity.createIntent(a))));
    }

    /**
     * Broadcasts a connectivity change and settles, so the page on show sees the network before
     * its next request.
     */
    private void online() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.settle();
    }

    /** The view of the page on show (the pager keeps its neighbours too). */
    private <T extends View> T shown(int id) {
        Screens.until(() -> find(id) != null);
        // Looks up again after the wait instead of keeping a value from inside the lambda.
        return find(id);
    }

    /**
     * Returns the first match in a resumed fragment whose view is on show, and null when there is
     * none. Neighbouring pager pages can hold the same ids, and without these checks their hidden
     * copies could be returned.
     */
    private <T extends View> T find(int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.isResumed() && f.getView().findViewById(id) != null
                    && f.getView().findViewById(id).isShown()) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /** Lets half a second pass, as a user takes to read the page. */
    private void pause() {
        // Advances the main looper by 500 ms of simulated time, and also sleeps 500 ms of real
        // time for delays measured by the wall clock. An interrupt is restored instead of dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private int phase() {
        // The phase screen index saved in AppPreferences; the steps below wait for it to reach 1,
        // 3, 4 and then 5.
        return AppPreferences.getInstance().getRegistrationPhaseScreen();
    }

    @Test
    public void aNewUserRegistersInPhasesAndGetsToTheMainScreen() throws IOException {
        // 0: the name
        ((EditText) shown(R.id.username_edittext)).setText("Vera");
        online();
        shown(R.id.submit_registration).performClick();
        // The login is stored only once the server has created the user, so the wait needs both
        // the phase and a non-null login.
        Screens.until(() -> phase() == 1 && AppPreferences.getInstance().getLogin() != null);
        String login = AppPreferences.getInstance().getLogin();
        assertEquals("Vera", server.profile(login).get("name"));

        // 1: activation by a code to the phone
        shown(R.id.activation_phone).performClick();
        // Choosing phone activation jumps from phase 1 straight to phase 3.
        Screens.until(() -> phase() == 3);
        online();
        ((EditText) shown(R.id.phone_edittext)).setText("+79001112233");
        shown(R.id.getCodeButton).performClick();
        LinearLayout code = shown(R.id.code_layout);
        // Waits for the four digit fields and for the server to record a code, so the code can be
        // read back from the server.
        Screens.until(() -> code.getChildCount() == 4 && server.phoneCode(login) != null);
        String sent = server.phoneCode(login);
        pause(); // the code panel asks for the keyboard a moment after it shows
        // Each field gets one digit of the sent code, and nothing is tapped after: filling the
        // fields moves the registration on to phase 4.
        for (int i = 0; i < 4; i++) {
            ((EditText) code.getChildAt(i)).setText(sent.substring(i, i + 1));
        }
        Screens.until(() -> phase() == 4);
        assertEquals("+79001112233", server.confirmedPhone(login));

        // 4: sex and birthday (without a sex the form is not sent)
        shown(R.id.submit).performClick();
        // Submitting without a sex only shows the sex_require toast and stays on phase 4.
        Screens.until(() -> activity.getString(R.string.sex_require).equals(ShadowToast.getTextOfLatestToast()));
        shown(R.id.gender_girl).performClick();
        ((Spinner) shown(R.id.birthday_day)).setSelection(5);
        ((Spinner) shown(R.id.birthday_month)).setSelection(3);
        ((Spinner) shown(R.id.birthday_year)).setSelection(10);
        // As the birth check below shows, spinner indices 5, 3 and 10 come out as day 05, month 03
        // and the year 19 before the current one.
        Screens.settle();
        shown(R.id.submit).performClick();
        Screens.until(() -> phase() == 5);
        Map<String, String> profile = server.profile(login);
        // The girl button is stored on the server as sex "g".
        assertEquals("g", profile.get("sex"));
        assertEquals(String.format("%d-03-05", java.time.LocalDate.now().getYear() - 19), profile.get("birth"));

        // 5: the e-mail (a wrong one is refused), then the photo step: a picture picked from the phone is uploaded
        ((EditText) shown(R.id.email_edittext)).setText("vera@mail");
        shown(R.id.submit_email).performClick();
        // "vera@mail" is refused with wrong_email right away, before any request is made.
        assertEquals(activity.getString(R.string.wrong_email), ((TextView) shown(R.id.emailErrorTextView)).getText().toString());
        ((EditText) shown(R.id.email_edittext)).setText("vera@mail.example");
        shown(R.id.submit_email).performClick();
        // Waits until the photo page is on show after the e-mail is accepted.
        shown(R.id.submit_photo);
        online();
        Screens.until(() -> activity.findViewById(R.id.submit_photo).isShown());
        // Registers a gallery app before the tap, so the chooser that submit_photo opens has an
        // app to offer.
        galleryApp();
        activity.findViewById(R.id.submit_photo).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Answers the chooser with RESULT_OK and a file Uri for a real PNG, which the app then
        // uploads.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // The upload is asynchronous; the photo count on the server marks it done.
        Screens.until(() -> server.photoCount(login) == 1);

        // the app opens on the main screen, with the user's profile over it
        java.util.List<String> started = new java.util.ArrayList<>();
        Screens.until(() -> {
            // Drains every activity started on the application at each poll, and the list keeps
            // them across polls. The main screen may come with other screens, and checking only
            // the last one could miss it.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(String.valueOf(next.getComponent()));
            }
            return started.toString().contains(NavigationActivity.class.getName());
        });
        assertEquals("vera@mail.example", server.profile(login).get("email"));
        // After the photo upload, the server reports the registration stage as "photo".
        assertEquals("photo", server.registrationStage(login));
    }

    @Test
    public void anEmptyNameOrPhoneAndAWrongCodeAreRefused() {
        // Waits for the name page before going online, so the broadcast reaches it.
        shown(R.id.username_edittext);
        online();
        shown(R.id.submit_registration).performClick();
        // An empty name is refused on the page with name_require, without a request.
        assertEquals(activity.getString(R.string.name_require), ((TextView) shown(R.id.nameErrorTextView)).getText().toString());

        ((EditText) shown(R.id.username_edittext)).setText("Inna");
        // Without the pause, a second tap within half a second of the first is ignored.
        pause(); // the button takes one tap in half a second
        shown(R.id.submit_registration).performClick();
        Screens.until(() -> phase() == 1 && AppPreferences.getInstance().getLogin() != null);
        shown(R.id.activation_phone).performClick();
        Screens.until(() -> phase() == 3);
        online();
        shown(R.id.getCodeButton).performClick();
        // An empty phone field is refused with invalid_phone before any code is asked for.
        assertEquals(activity.getString(R.string.invalid_phone), ((TextView) shown(R.id.phoneErrorTextView)).getText().toString());

        ((EditText) shown(R.id.phone_edittext)).setText("+79003334455");
        shown(R.id.getCodeButton).performClick();
        LinearLayout code = shown(R.id.code_layout);
        String login = AppPreferences.getInstance().getLogin();
        Screens.until(() -> code.getChildCount() == 4 && server.phoneCode(login) != null);
        pause();
        // Picks a code certain to differ from the sent one: "1111" when the server sent "0000",
        // otherwise "0000".
        String wrong = "0000".equals(server.phoneCode(login)) ? "1111" : "0000";
        for (int i = 0; i < 4; i++) {
            ((EditText) code.getChildAt(i)).setText(wrong.substring(i, i + 1));
        }
        TextView codeError = shown(R.id.codeErrorTextView);
        // The wrong code is checked by the server, so its error text is waited for.
        Screens.until(() -> "Неверный код".equals(codeError.getText().toString()));
        assertEquals(3, phase());
        // After the refusal the phase stays at 3, and the server has no confirmed phone for the
        // login.
        assertEquals(null, server.confirmedPhone(login));
    }

    /** A gallery app on the phone, which the photo step's chooser offers. */
    private void galleryApp() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.PickActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), gallery);
    }

    private File picture() throws IOException {
        // A 40×40 solid magenta PNG written to a temporary file; its content only has to be a
        // decodable image.
        File file = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
