/*
 * Tests of the profile-boost and gallery-placement promos and of the PromoHelper dialogs that lead
 * to them. @Before signs in anna with stored place 2, raises maria, and sets anna's photo state.
 * Each promo test presses the free-try button once and checks the server effect. It then opens a
 * fresh screen, where the same button only brings up the "confirm_dialog" confirmation. The dialog
 * test shows each dialog on a bare AppCompatActivity and waits for the server to record the hidden
 * hint.
 */
package ru.quavinia.android.ui.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.PayTests;
import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.common.CustomDialog;
import ru.quavinia.android.ui.raise.UpPositionActivity;
import ru.quavinia.android.utils.AppPreferences;
import server.MyLoveServer;

/** The promos: boost the profile and a place in the gallery, their free tries, and the dialogs that lead to them. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    private MyLoveServer server;

    @Before
    public void signIn() throws Exception {
        server = Screens.server();
        Screens.user("anna", "secret", "Anna");
        Screens.user("maria", "secret", "Maria");
        Screens.login("anna", "secret");
        AppPreferences.getInstance().setName("Anna");
        // The promo text "your profile is at place 2" is built from this stored place.
        AppPreferences.getInstance().setPlace(2);
        // Raising maria puts her ahead of anna, so anna starts below place 1 and the free raise
        // can move her to place 1.
        server.raise("maria");
        server.setPhotoState("anna", "allow");
    }

    @Test
    public void theFreeRaiseIsUsedOnceThenARaiseIsOffered() {
        BoostProfilePromoActivity activity = Screens.start(BoostProfilePromoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BoostProfilePromoActivity.class));
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).stream().anyMatch(text -> text.startsWith("Anna, your profile is at place 2 in search.")));

        // action_secondary is the free try; the screen finishes once the raise is done, and only
        // then are the toast and the server place checked.
        activity.findViewById(R.id.action_secondary).performClick();
        Screens.until(activity::isFinishing);
        assertEquals("Your profile is at place 1 now", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.searchPlace("anna"));

        // A new instance, because the first one finished; the free raise is now spent, so the same
        // button asks to pay 50 coins instead.
        BoostProfilePromoActivity again = Screens.start(BoostProfilePromoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BoostProfilePromoActivity.class));
        again.findViewById(R.id.action_secondary).performClick();
        Screens.until(() -> PayTests.dialogMessage(again, "confirm_dialog") != null);
        assertEquals("The free raise is used. Raise for 50 coins?", PayTests.dialogMessage(again, "confirm_dialog"));
    }

    @Test
    public void theFreePlacementIsUsedOnceThenAPlacementIsOffered() {
        // The count is read first and later compared as placed + 1, so placements made before this
        // test do not matter.
        int placed = server.galleryPlacements("anna");
        PlaceGalleryPromoActivity activity = Screens.start(PlaceGalleryPromoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaceGalleryPromoActivity.class));
        activity.findViewById(R.id.action_secondary).performClick();
        Screens.until(activity::isFinishing);
        assertEquals(placed + 1, server.galleryPlacements("anna"));

        PlaceGalleryPromoActivity again = Screens.start(PlaceGalleryPromoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaceGalleryPromoActivity.class));
        again.findViewById(R.id.action_secondary).performClick();
        Screens.until(() -> PayTests.dialogMessage(again, "confirm_dialog") != null);
        // Still placed + 1: the second press only shows the confirmation and places nothing.
        assertEquals(placed + 1, server.galleryPlacements("anna"));
    }

    @Test
    public void theDialogsLeadToTheirPromosAndCloseTheirHints() {
        // setup() runs the full lifecycle, so the host's fragment manager can show the dialogs.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomDialog boost = PromoHelper.createBoostProfileDialog("Anna", false);
        boost.show(host.getSupportFragmentManager(), "boost");
        Screens.settle();
        assertTrue(Screens.texts(boost.getDialog().getWindow().getDecorView()).toString().contains("Anna, your profile has dropped in search"));
        boost.getDialog().findViewById(R.id.action).performClick();
        // The action click hides the "up" hint on the server and starts BoostProfilePromoActivity;
        // the wait covers the server call.
        Screens.until(() -> server.hintHidden("anna", "up"));
        assertEquals(BoostProfilePromoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        CustomDialog gallery = PromoHelper.createPlaceGalleryDialog(true);
        gallery.show(host.getSupportFragmentManager(), "gallery");
        Screens.settle();
        // Closing the gallery dialog hides the "gallery" hint as well.
        gallery.getDialog().findViewById(R.id.close).performClick();
        Screens.until(() -> server.hintHidden("anna", "gallery"));
    }
}
