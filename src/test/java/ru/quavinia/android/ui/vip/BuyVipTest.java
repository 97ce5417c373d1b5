/*
 * Checks the VIP purchase screen: which offers it lists, how it pays from coins, and what happens
 * when coins are too few. Each test sets the user's coins on the server through PayTests, may give
 * the store a product price, opens BuyVipActivity, picks an offer with the up_count seek bar and
 * taps buy. Results are read from the server's coin and VIP counters and from the screen. A last
 * test recreates the profile's VIP screen and checks its fragment is not added twice.
 */
package ru.quavinia.android.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import ru.quavinia.android.PayTests;
import ru.quavinia.android.Screens;
import server.MyLoveServer;

/** VIP: the offers from the stand-in and the store, paid with coins, and the purchases that end unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuyVipTest {

    private MyLoveServer server;

    @Before
    public void signIn() throws Exception {
        server = Screens.server();
        Screens.user("anna", "secret", "Anna");
        Screens.login("anna", "secret");
    }

    /**
     * Call after the coins and store prices are set, so the new screen loads them.
     */
    private BuyVipActivity open() {
        return Screens.start(BuyVipActivity.class, new Intent(RuntimeEnvironment.getApplication(), BuyVipActivity.class));
    }

    @Test
    public void theOffersComeFromTheServerAndTheStorePrice() throws Exception {
        PayTests.setCoins(server, "anna", 0);
        // Gives the 7 day offer's store product a price, which the buy button later shows next to
        // the coin price.
        PayTests.storeKnows("vip_7", "149,00 ₽", "vip");
        BuyVipActivity activity = open();

        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        // The four durations, the coin price of the first offer and the zero balance are all on
        // screen straight after start; the list itself is the failure message.
        assertTrue(texts.toString(), texts.containsAll(List.of("7", "30", "90", "180", "VIP for 150 coins", "You have 0 coins")));
        // the store's price comes from the app's store (Room) on another thread
        Screens.until(() -> ((TextView) activity.findViewById(R.id.buy_vip)).getText().toString().contains("for 149,00 ₽"));
    }

    @Test
    public void coinsPayForVip() {
        PayTests.setCoins(server, "anna", 600);
        BuyVipActivity activity = open();
        ((SeekBar) activity.findViewById(R.id.up_count)).setProgress(1);
        activity.findViewById(R.id.buy_vip).performClick();

        Screens.until(activity::isFinishing);
        assertEquals(100, server.coins("anna"));
        // 29 days is 2,505,600 seconds; the bound stays under a full 30 days so time passing
        // during the test cannot fail it.
        assertTrue(server.vipSeconds("anna") > 29 * 86400);
    }

    @Test
    public void withTooFewCoinsTheWalletIsOfferedOrTheStorePurchaseEndsUnpaid() throws Exception {
        PayTests.setCoins(server, "anna", 0);
        PayTests.storeKnows("vip_7", "149,00 ₽", "vip");
        BuyVipActivity activity = open();
        // Read before any purchase so the end can show that no VIP time was added.
        long vipBefore = server.vipSeconds("anna");

        ((SeekBar) activity.findViewById(R.id.up_count)).setProgress(3);
        // Position 3, the 180 day offer, with no coins and no store price for it, shows the
        // need-coins dialog instead of a purchase.
        activity.findViewById(R.id.buy_vip).performClick();
        Screens.until(() -> PayTests.dialogMessage(activity, "dialog_need_coins") != null);
        assertEquals(activity.getString(R.string.confirm_need_coins), PayTests.dialogMessage(activity, "dialog_need_coins"));

        ((SeekBar) activity.findViewById(R.id.up_count)).setProgress(0);
        // Position 0 has a store price, so this tap opens a store invoice for vip_7; the test only
        // waits for the invoice to exist and never pays it.
        activity.findViewById(R.id.buy_vip).performClick();
        Screens.until(() -> storeInvoice("vip_7") != null);
        Screens.settle();
        assertEquals(0, server.coins("anna"));
        assertEquals(vipBefore, server.vipSeconds("anna"));
        // Coins and VIP time are unchanged and the buy button is still shown, so the screen stayed
        // open.
        assertTrue(activity.findViewById(R.id.buy_vip).isShown());
    }

    @Test
    public void aTurnedScreenFromTheProfileShowsOneOffer() {
        // The profile's VIP screen is set up, then recreated as on a screen turn; afterwards it
        // must hold exactly one GetVIPFragment, not a restored one plus one added again.
        ActivityController<BuyVipActivityWithHistory> vip = Robolectric.buildActivity(BuyVipActivityWithHistory.class,
                BuyVipActivityWithHistory.createIntent(RuntimeEnvironment.getApplication(), "anna", true)).setup();
        Screens.settle();

        vip.recreate();
        Screens.settle();
        assertEquals(1, vip.get().getSupportFragmentManager().getFragments().stream().filter(GetVIPFragment.class::isInstance).count());
    }

    /**
     * Turns a checked exception from the lookup into an AssertionError, so the lookup can run
     * inside the wait's lambda and still fail the test.
     */
    private static Long storeInvoice(String sku) {
        try {
            return PayTests.storeInvoice(sku);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
