/*
 * Checks PurchaseActivity's WebView: the address it loads first and how its WebViewClient treats
 * links and load errors. Setup signs in and starts the screen for the relative page /pay/info/.
 * The tests then call the client's callbacks directly, as the WebView would.
 */
package ru.quavinia.android.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.promo.BoostProfilePromoActivity;
import ru.quavinia.android.utils.AppPreferences;

/** The purchase page: the site's page signed in with the session, its links to the app's own pages opened natively. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private PurchaseActivity activity;
    private WebView web;

    @Before
    public void open() throws Exception {
        Screens.user("ntc_buyer", "secret", "Bella");
        Screens.login("ntc_buyer", "secret");
        Screens.forgetLinkProcessor();
        activity = Screens.start(PurchaseActivity.class, Screens.intentOf(a -> PurchaseActivity.start(a, "/pay/info/")));
        web = activity.findViewById(R.id.webview);
    }

    @Test
    public void thePageLoadsSignedInAndHandsTheAppsOwnLinksToTheLinkProcessor() {
        // The first load goes through the reauth path, carrying the session cookie as mlsid and
        // the requested page as url, so the site opens that page already signed in.
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/system/reauth/", loaded.getPath());
        assertEquals(AppPreferences.getInstance().getCookie(), loaded.getQueryParameter("mlsid"));
        assertEquals("/pay/info/", loaded.getQueryParameter("url"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link to one of the app's own pages returns true, so the WebView does not load it, and
        // BoostProfilePromoActivity is started natively instead; a link to another host returns
        // false and stays in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.app.example/cash/why/up/"));
        assertEquals(BoostProfilePromoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://bank.example.org/card/"));
    }

    @Test
    public void aPageThatFailsToLoadClosesTheScreen() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = "https://m.app.example/pay/info/";
        // The page is marked started first, then fails with a host lookup error, which must close
        // the screen with the network error toast.
        client.onPageStarted(web, page, null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no network", page);

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_network_connection), ShadowToast.getTextOfLatestToast());
    }
}
