/*
 * Checks the wallet screen CashActivity and its history screen, with coins seeded on the server.
 * The first test fixes the balance, reads the shown balance and packs, and taps a pack the store
 * cannot sell. The second fills a user's history with 25 entries and scrolls the list so it loads
 * them page by page.
 */
package ru.quavinia.android.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.MyLoveServer;
import ru.quavinia.android.Screens;

/** The wallet: the coins and packs from the stand-in, a pack that the store can't sell, its history page by page. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private MyLoveServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        server = Screens.server();
        Screens.user("anna", "secret", "Anna");
        Screens.login("anna", "secret");
    }

    @Test
    public void theWalletShowsTheCoinsAndPacksAndABoughtPackEndsUnpaid() {
        // Tops up by the difference from the current balance, so it is exactly 120 whatever
        // earlier tests left; with 20 left, 100 is added.
        server.addCoins("anna", 120 - server.coins("anna"), "Bonus");
        CashActivity activity = Screens.start(CashActivity.class, CashActivity.newIntent(context));

        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("You have 120 coins"));
        LinearLayout packs = activity.findViewById(R.id.packs);
        // Five pack buttons are laid out; the first reads 100 coins for 75 ₽.
        assertEquals(5, packs.getChildCount());
        Button first = (Button) packs.getChildAt(0);
        assertEquals("100 coins for 75 ₽", first.getText().toString());

        first.performClick();
        // The tap ends in a toast saying the store cannot sell the pack, and the balance stays
        // 120.
        Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.google_sku_unreachable), ShadowToast.getTextOfLatestToast());
        assertEquals(120, server.coins("anna"));
    }

    @Test
    public void theHistoryLoadsPageByPage() throws Exception {
        Screens.user("maria", "secret", "Maria");
        Screens.login("maria", "secret");
        for (int i = 1; i <= 25; i++) {
            // Even entries add 10 and odd ones take 1, so 25 entries come to 12 × 10 − 13 = 107
            // coins, named Entry 1 to Entry 25.
            server.addCoins("maria", i % 2 == 0 ? 10 : -1, "Entry " + i);
        }
        CashActivity wallet = Screens.start(CashActivity.class, CashActivity.newIntent(context));
        wallet.findViewById(R.id.history).performClick();
        // The history is opened from the Intent that the wallet's history button started.
        CashHistoryActivity activity = Screens.start(CashHistoryActivity.class, shadowOf(wallet).getNextStartedActivity());
        RecyclerView list = activity.findViewById(R.id.payment_history_list);
        // The first page holds 20 entries; scrolling far past the end loads the other 5, 25 in
        // all.
        Screens.until(() -> list.getAdapter().getItemCount() == 20);

        list.scrollBy(0, 100000);
        Screens.until(() -> list.getAdapter().getItemCount() == 25);
        Screens.settle();
        // A second scroll after the load brings the last rows into view, where Entry 1, the first
        // one added, must appear.
        list.scrollBy(0, 100000);
        assertTrue(Screens.texts(list).contains("Entry 1"));
    }
}
