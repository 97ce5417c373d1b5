/*
 * Tests the screen that reports another user. open() signs in as one user, opens the other's
 * profile, waits until the name shows, clicks the report menu item and starts the screen from the
 * intent that click produced. send() picks a reason position, types a text and taps submit; the
 * reported user's reports list on the server is then checked. One test expects a report with the
 * sender, cause and trimmed text, a toast and a finishing screen; the other expects refusals by
 * toast and no new report.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.dating.mylove.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import server.MyLoveServer;

/**
 * The oldest version's report about a user (feedback#abuse-user), opened from the user's profile
 * menu: sent with a reason and a text, refused on the screen without a reason or with too short a text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AbuseUserActivityTest {

    private MyLoveServer server;

    private AbuseUserActivity open() throws IOException {
        server = Screens.server();
        Screens.user("abanna", "secret", "Anna");
        Screens.user("abspam", "secret", "Spammer");
        Screens.login("abanna", "secret");
        // reported from the user's profile menu
        ProfileAlienActivity profile = Screens.start(ProfileAlienActivity.class,
                ProfileAlienActivity.createIntent(RuntimeEnvironment.getApplication(), "abspam", "search"));
        // Waiting for the name makes sure the profile has loaded before its menu is used.
        Screens.until(() -> Screens.texts(profile.getWindow().getDecorView()).contains("Spammer"));
        shadowOf(profile).clickMenuItem(R.id.action_abuse);
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // The intent must carry the reported user's login, since the report goes out for that
        // login.
        assertEquals("abspam", intent.getStringExtra("login"));
        return Screens.start(AbuseUserActivity.class, intent);
    }

    private JsonArray reports() {
        // Reads the reports from the server's JSON state of the reported user.
        return JsonParser.parseString(server.profileState("abspam")).getAsJsonObject().getAsJsonArray("reports");
    }

    private void send(AbuseUserActivity activity, int reason, String text) {
        ((Spinner) activity.findViewById(R.id.abuse_reason)).setSelection(reason);
        ((TextView) activity.findViewById(R.id.abuse_message)).setText(text);
        activity.findViewById(R.id.abuse_submit).performClick();
        // settle lets the send request reach the server and the toast show before the checks.
        Screens.settle();
    }

    @Test
    public void aReportWithAReasonAndATextReachesTheServer() throws IOException {
        AbuseUserActivity activity = open();
        // Position 3 is expected to reach the server as cause_id 25, and the spaces around the
        // text are expected to be gone in the stored message.
        send(activity, 3, "  sends spam  ");
        JsonArray reports = reports();
        // The last report is checked, since another test in the same sandbox may have left reports
        // before it.
        JsonObject report = reports.get(reports.size() - 1).getAsJsonObject();
        assertEquals("abanna", report.get("from").getAsString());
        assertEquals(25, report.get("cause_id").getAsInt());
        assertEquals("sends spam", report.get("message").getAsString());
        assertEquals(activity.getString(R.string.complaint_was_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noReasonOrTooShortATextIsRefusedOnTheScreen() throws IOException {
        AbuseUserActivity activity = open();
        // Counted first, since reports from the other test may already be there.
        int before = reports().size();
        // Position 0 counts as no reason chosen.
        send(activity, 0, "sends spam");
        assertEquals(activity.getString(R.string.choose_reason_for_complain), ShadowToast.getTextOfLatestToast());
        // With a reason chosen but the text " ok ", the refusal is the text one.
        send(activity, 2, " ok ");
        assertEquals(activity.getString(R.string.complain_reason_require), ShadowToast.getTextOfLatestToast());
        assertEquals(before, reports().size());
        assertFalse(activity.isFinishing());
    }
}
