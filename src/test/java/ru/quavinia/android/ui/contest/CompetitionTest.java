/*
 * Covers CompetitionActivity's WebView and AgreementsActivity, whose rows open agreements in it.
 * The first test checks that the page loads through a re-auth URL carrying the session cookie,
 * then calls the page's script bridge directly. The second test sets the server URL first, so that
 * the agreement links are built from it.
 */
package ru.quavinia.android.ui.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.Screens;
import ru.quavinia.android.activities.AgreementsActivity;
import ru.quavinia.android.utils.AppPreferences;

/** The competition's web part, and the agreements that open in it. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {

    @Test
    public void thePageOpensSignedInAndItsScriptBridgeAnswers() throws Exception {
        Screens.user("lada", "secret", "Lada");
        Screens.login("lada", "secret");
        CompetitionActivity activity = Screens.start(CompetitionActivity.class,
                CompetitionActivity.createIntent(RuntimeEnvironment.getApplication(), "Contest", "/contest/", false, true));
        WebView web = activity.findViewById(R.id.web_content_panel);

        // The first load goes to /system/reauth/, with mlsid set to the stored cookie and url set
        // to the requested page, so the page opens already signed in.
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/system/reauth/", loaded.getPath());
        assertEquals(AppPreferences.getInstance().getCookie(), loaded.getQueryParameter("mlsid"));
        assertEquals("/contest/", loaded.getQueryParameter("url"));

        // The bridge registered under the name myloveapp is fetched from the WebView's shadow and
        // called as plain Java, as the page's script would call it.
        JsMyLoveApp bridge = (JsMyLoveApp) shadowOf(web).getJavascriptInterface("myloveapp");
        bridge.showInfo("You voted");
        assertEquals("You voted", ShadowToast.getTextOfLatestToast());
        bridge.close();
        // close finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAgreementOpensInTheCompetitionScreen() throws Exception {
        Screens.server();
        // the site whose mobile pages the agreements are (app_mobile_domain)
        AppPreferences.getInstance().setServerUrl("https://example.com/");
        AgreementsActivity activity = Screens.start(AgreementsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AgreementsActivity.class));
        RecyclerView list = activity.findViewById(R.id.agreements_recycler_view);
        // The list holds five agreements.
        assertEquals(5, list.getAdapter().getItemCount());

        android.view.View row = Screens.find(list, activity.getString(R.string.settings_agreements_policy));
        while (row.getParent() != list) row = (android.view.View) row.getParent();
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompetitionActivity.class.getName(), next.getComponent().getClassName());
        // Only the URL's end is checked; its start depends on the server URL set above.
        assertTrue(next.getStringExtra(CompetitionFragment.EXTRA_URL).endsWith("/agreement/privacy/?action=simple"));
    }
}
