/*
 * Robolectric tests of two promo screens, run for a user that the @Before method creates and signs
 * in. FreeCoinsActivity lists three ways to earn coins: a finished way gets a strikethrough span,
 * and each way carries a clickable link. CoinsPromoActivity builds its title from the stored name,
 * and its VIP action starts BuyVipActivity. Activity starts are read from the application shadow
 * through started(). Each test calls started() once before a click, to drop earlier starts, and
 * once after it, to get the start that the click caused.
 */
package ru.quavinia.android.ui.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.utils.AppPreferences;
import server.MyLoveServer;

/** The free coins (opened from a bonus notification) and what coins are for. */
@RunWith(RobolectricTestRunner.class)
public class CoinsPromoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MyLoveServer server;

    @Before
    public void signIn() throws Exception {
        server = Screens.server();
        Screens.user("ntc_coins", "secret", "Nina");
        Screens.login("ntc_coins", "secret");
        // The promo title asserted later, "Nina, coins get you noticed", takes the name from here.
        AppPreferences.getInstance().setName("Nina");
        Screens.forgetLinkProcessor();
    }

    /**
     * Returns the oldest queued activity start, or null if there is none, and drains the rest of
     * the queue, so the next call sees only starts made after this one.
     */
    private static Intent started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The body is empty on purpose: each call removes one queued start, and the loop stops at
        // the first null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        return next;
    }

    @Test
    public void theFreeCoinsWaysShowWhatIsDoneAndTheirLinksGoThroughTheLinkProcessor() {
        // Saving an about text marks the "Tell about yourself" way as done, so only that item gets
        // a StrikethroughSpan and the gallery item gets none.
        server.callAs("ntc_coins", "user/profile#save-aboutme", "{\"about\": \"I like the sea\"}");
        FreeCoinsActivity activity = Screens.start(FreeCoinsActivity.class, Screens.intentOf(FreeCoinsActivity::start));
        RecyclerView list = activity.findViewById(R.id.list);
        // Both counts are checked because the adapter can report three items before the
        // RecyclerView has laid out the child views that Screens.find searches.
        Screens.until(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);

        TextView about = (TextView) Screens.find(list, "Tell about yourself in your profile");
        TextView gallery = (TextView) Screens.find(list, "Put your photo into the gallery");
        assertEquals(1, ((Spanned) about.getText()).getSpans(0, about.length(), StrikethroughSpan.class).length);
        assertEquals(0, ((Spanned) gallery.getText()).getSpans(0, gallery.length(), StrikethroughSpan.class).length);

        // Clears the starts caused by opening the screen, so the next started() returns only the
        // gallery link's target.
        started();
        ((Spanned) gallery.getText()).getSpans(0, gallery.length(), ClickableSpan.class)[0].onClick(gallery);
        assertEquals(PlaceGalleryPromoActivity.class.getName(), started().getComponent().getClassName());
        // a link that no rule of the link processor takes: a one-part path opens as a profile page
        ((Spanned) about.getText()).getSpans(0, about.length(), ClickableSpan.class)[0].onClick(about);
        Intent profile = started();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The empty profile path "/profile/" shows that the unmatched link became a profile page
        // with no user part.
        assertEquals("/profile/", profile.getData().getPath());
    }

    @Test
    public void theCoinsPromoNamesTheUserAndLeadsToWhatCoinsBuy() {
        CoinsPromoActivity activity = Screens.start(CoinsPromoActivity.class, new Intent(context, CoinsPromoActivity.class));
        assertEquals("Nina, coins get you noticed", ((TextView) activity.findViewById(R.id.why_pay_title)).getText().toString());
        TextView note = activity.findViewById(R.id.why_up_note);
        // The note is filled after the screen opens, so its text is compared only once it is
        // non-empty.
        Screens.until(() -> note.length() > 0);
        assertEquals(activity.getString(R.string.why_up_note_g), note.getText().toString());

        // Drops earlier starts so that the BuyVipActivity check sees only the click's start.
        started();
        activity.findViewById(R.id.why_vip_action).performClick();
        assertEquals(BuyVipActivity.class.getName(), started().getComponent().getClassName());
    }
}
