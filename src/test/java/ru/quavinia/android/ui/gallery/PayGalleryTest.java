/*
 * Checks that the paid gallery screen charges coins and records gallery placements on
 * MyLoveServer. Before each test, anna is signed in with her photo in the "allow" state. Each test
 * reads the server's placement count before acting and compares against that number, so placements
 * made by earlier tests do not change the result. The server's coins and placements are the proof
 * of payment; a toast or dialog is the proof of refusal.
 */
package ru.quavinia.android.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.PayTests;
import ru.quavinia.android.Screens;
import server.MyLoveServer;

/** A place in the paid gallery: the user's photo and the prices from the stand-in, paid with coins, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class PayGalleryTest {

    private MyLoveServer server;

    @Before
    public void signIn() throws Exception {
        server = Screens.server();
        Screens.user("anna", "secret", "Anna");
        Screens.login("anna", "secret");
        // "allow" makes the photo payable by default; the second test turns it to "wait" to get
        // the refusal.
        server.setPhotoState("anna", "allow");
    }

    private PayGalleryActivity open() {
        return Screens.start(PayGalleryActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayGalleryActivity.class));
    }

    @Test
    public void coinsPlaceThePhotoInTheGallery() {
        PayTests.setCoins(server, "anna", 100);
        int placed = server.galleryPlacements("anna");
        PayGalleryActivity activity = open();
        ((SeekBar) activity.findViewById(R.id.up_count)).setProgress(1);
        // With the seek bar at 1 the price reads 55 coins. Starting from 100, that leaves the 45
        // checked below, and this setting counts as two placements on the server.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("Placement costs 55 coins"));

        activity.findViewById(R.id.pay_gallery).performClick();
        // The screen finishes only after the payment goes through, so waiting for it orders the
        // server checks after the charge.
        Screens.until(activity::isFinishing);
        assertEquals(placed + 2, server.galleryPlacements("anna"));
        assertEquals(45, server.coins("anna"));
    }

    @Test
    public void aPhotoOnModerationOrTooFewCoinsPlaceNothing() {
        PayTests.setCoins(server, "anna", 0);
        int placed = server.galleryPlacements("anna");
        // A photo still in moderation is refused on the screen itself with a toast. Zero coins
        // here does not matter for this check.
        server.setPhotoState("anna", "wait");
        PayGalleryActivity activity = open();
        activity.findViewById(R.id.pay_gallery).performClick();
        assertEquals(activity.getString(R.string.add_gallery_photo_error), ShadowToast.getTextOfLatestToast());

        // Once the photo is allowed, the zero balance is what stops the payment. The refusal is
        // the need-coins dialog, and neither the placements nor the coins change.
        server.setPhotoState("anna", "allow");
        PayGalleryActivity again = open();
        again.findViewById(R.id.pay_gallery).performClick();
        Screens.until(() -> PayTests.dialogMessage(again, "dialog_need_coins") != null);
        assertEquals(placed, server.galleryPlacements("anna"));
        assertEquals(0, server.coins("anna"));
    }
}
