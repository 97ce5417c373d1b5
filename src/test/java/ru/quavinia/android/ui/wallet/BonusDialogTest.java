/*
 * Shows BonusDialog in a bare AppCompatActivity and checks what it displays and which listener
 * each button reaches. The first dialog carries a rate of 3, a text and an end time, and its
 * texts, icon and offer tap are checked. A second dialog checks the close button.
 */
package ru.quavinia.android.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import ru.quavinia.android.Screens;

/** The bonus dialog: the offer with its rate and countdown, a tap on the offer and the close button. */
@RunWith(RobolectricTestRunner.class)
public class BonusDialogTest {

    @Test
    public void theOfferCountsDownAndATapOnItOrTheCloseButtonIsHeard() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> heard = new java.util.ArrayList<>();
        // The end is 2 hours less 60 seconds away, 7,140,000 ms or 1 h 59 min 0 s; any time spent
        // before display leaves 1 h 58 min and some seconds, shown as the digits 0 1 and 5 8.
        BonusDialog dialog = BonusDialog.newInstance(3, null, null, null, "Coins x3 for an hour",
                new Date(System.currentTimeMillis() + 2 * 3600_000L - 60_000L))
                .setOnPromoClickListener(v -> heard.add("promo"))
                .setOnCloseClickListener(v -> heard.add("close"));
        dialog.show(host.getSupportFragmentManager(), "bonus");
        Screens.settle();

        List<String> texts = Screens.texts(dialog.getView());
        assertEquals(List.of("Coins x3 for an hour", "0", "1", "hour", "5", "8"), texts.subList(0, 6));
        // A rate of 3 picks the x3 bonus image.
        assertEquals(R.drawable.img_bonus_x3, shadowOf(((ImageView) dialog.getView().findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        dialog.getView().findViewById(R.id.action).performClick();
        Screens.settle();
        assertEquals(List.of("promo"), heard);
        // A tap on the offer both reaches its listener and dismisses the dialog.
        assertFalse(dialog.isAdded());

        // Shown under the same tag once the first dialog is gone; only a close listener is set, so
        // a tap on close adds close to the list.
        BonusDialog again = BonusDialog.newInstance(2, null, null, null, "", new Date(System.currentTimeMillis() + 60_000L))
                .setOnCloseClickListener(v -> heard.add("close"));
        again.show(host.getSupportFragmentManager(), "bonus");
        Screens.settle();
        again.getView().findViewById(R.id.close).performClick();
        assertTrue(heard.contains("close"));
    }
}
