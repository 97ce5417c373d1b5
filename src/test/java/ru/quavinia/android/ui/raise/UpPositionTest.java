/*
 * Tests of UpPositionActivity, the paid raise in search. @Before creates three users, raises maria
 * and olga so that anna sits at place 3, and keeps anna in search. The paying test starts with 100
 * coins and ends at place 1 with 50 coins, so one raise costs 50. The refusal test first hides
 * anna, which gives the DIALOG_HIDDEN warning. It then shows her again with 0 coins, which gives
 * dialog_need_coins and leaves coins and place unchanged.
 */
package ru.quavinia.android.ui.raise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.PayTests;
import ru.quavinia.android.Screens;
import ru.quavinia.android.utils.AppPreferences;
import server.MyLoveServer;

/** Raise in search: the place from the stand-in, a raise paid with coins, and the raises it refuses. */
@RunWith(RobolectricTestRunner.class)
public class UpPositionTest {

    private MyLoveServer server;

    @Before
    public void signIn() throws Exception {
        server = Screens.server();
        Screens.user("anna", "secret", "Anna");
        Screens.user("maria", "secret", "Maria");
        Screens.user("olga", "secret", "Olga");
        Screens.login("anna", "secret");
        AppPreferences.getInstance().setName("Anna");
        // Two raised users ahead of her give anna place 3, the number that the screen text later
        // shows.
        server.raise("maria");
        server.raise("olga");
        server.setInSearch("anna", true);
    }

    /**
     * A fresh activity from a plain intent each time, because each pay_up press ends in its own
     * outcome.
     */
    private UpPositionActivity open() {
        return Screens.start(UpPositionActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpPositionActivity.class));
    }

    @Test
    public void coinsRaiseTheUserToTheFirstPlace() {
        PayTests.setCoins(server, "anna", 100);
        UpPositionActivity activity = open();
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("Anna, your place in search: 3"));

        activity.findViewById(R.id.pay_up).performClick();
        Screens.until(activity::isFinishing);
        assertEquals(1, server.searchPlace("anna"));
        // 100 − 50 = 50: a single raise takes 50 coins.
        assertEquals(50, server.coins("anna"));
    }

    @Test
    public void aHiddenUserOrTooFewCoinsRaiseNothing() {
        PayTests.setCoins(server, "anna", 0);
        // Anna is both hidden and without coins, and the hidden warning is what shows.
        server.setInSearch("anna", false);
        UpPositionActivity activity = open();
        activity.findViewById(R.id.pay_up).performClick();
        Screens.until(() -> PayTests.dialogMessage(activity, "DIALOG_HIDDEN") != null);
        assertEquals(activity.getString(R.string.warning_hidden_in_search), PayTests.dialogMessage(activity, "DIALOG_HIDDEN"));

        // Only visibility is restored and the coins stay at 0, so this refusal is about coins
        // alone.
        server.setInSearch("anna", true);
        UpPositionActivity again = open();
        again.findViewById(R.id.pay_up).performClick();
        Screens.until(() -> PayTests.dialogMessage(again, "dialog_need_coins") != null);
        assertEquals(0, server.coins("anna"));
        // Place 3 is unchanged, so the refused raise did not move her.
        assertEquals(3, server.searchPlace("anna"));
    }
}
