/*
 * Checks the VIP privacy settings screen. open prepares a server with one user, optionally gives
 * VIP for some days, logs in and starts the screen with no extras, so the screen has to load the
 * saved choices itself. save presses the action bar's second image and lets pending work finish.
 * The tests then parse the server's stored VIP settings as JSON. A VIP user's checked boxes are
 * saved and the screen closes, while a user without VIP is offered VIP first and sent to the
 * purchase screen.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.dating.mylove.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import server.MyLoveServer;

/**
 * The VIP settings (settings/vip): a VIP user's choices saved, and a user without VIP offered VIP
 * on saving.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipSettingsActivityTest {

    private MyLoveServer server;

    private VipSettingsActivity open(String login, int vipDays) throws IOException {
        server = Screens.server();
        Screens.user(login, "secret", "Vip");
        // A vipDays of 0 leaves the user without VIP, so saving is met with the offer instead of a
        // save.
        if (vipDays > 0) server.setVip(login, vipDays);
        Screens.login(login, "secret");
        return Screens.start(VipSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), VipSettingsActivity.class));
    }

    private void save(VipSettingsActivity activity) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.second_image).performClick();
        Screens.settle();
    }

    @Test
    public void aVipUsersChoicesAreSaved() throws IOException {
        VipSettingsActivity activity = open("vipvera", 30);
        // shadow_zodiac starts unchecked for a new user, so checking it is a real change for the
        // save to carry.
        CheckBox zodiac = activity.findViewById(R.id.shadow_zodiac);
        assertFalse(zodiac.isChecked());
        zodiac.setChecked(true);
        ((CheckBox) activity.findViewById(R.id.shadow_big_photo)).setChecked(true);
        save(activity);

        // The checkbox ids and the stored keys differ: shadow_zodiac is saved as hide_zodiac and
        // shadow_big_photo as hide_big_photo. shadow_b, left untouched, stays false.
        JsonObject saved = JsonParser.parseString(server.vipSettings("vipvera")).getAsJsonObject();
        assertTrue(saved.get("hide_zodiac").getAsBoolean());
        assertTrue(saved.get("hide_big_photo").getAsBoolean());
        assertFalse(saved.get("shadow_b").getAsBoolean());
        assertEquals(activity.getString(R.string.settings_was_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutVipSavingOffersVipFirst() throws IOException {
        VipSettingsActivity activity = open("vipnina", 0);
        ((CheckBox) activity.findViewById(R.id.shadow_me)).setChecked(true);
        save(activity);

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer is shown before anything is written, so is_invisible is still false on the
        // server while the dialog is up.
        assertFalse(JsonParser.parseString(server.vipSettings("vipnina")).getAsJsonObject().get("is_invisible").getAsBoolean());
        // Accepting the offer starts BuyVipActivity and leaves this screen open, so the user can
        // come back to it after buying.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals(BuyVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
