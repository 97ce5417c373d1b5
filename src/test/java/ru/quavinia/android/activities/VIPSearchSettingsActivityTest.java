/*
 * Checks the VIP search options screen. open prepares a server with one user, an optional VIP
 * period and the saved option excite_1 set to on. It then reads the additional search settings
 * through request 8 as the logged-in user and starts the screen with them. save presses the action
 * bar's second image and lets pending work finish, and the tests read the stored values back from
 * the server. One test covers a VIP user whose change is saved before the screen closes. The other
 * covers a user without VIP who is offered VIP and whose change is still saved on cancel.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import ru.quavinia.android.Screens;
import ru.quavinia.android.object.SearchSettings;
import server.MyLoveServer;

/**
 * The search-VIP settings: the saved options read from search#get-settings (request 8, as the
 * search settings hand them over) and a changed option saved through search#set-settings.
 */
@RunWith(RobolectricTestRunner.class)
public class VIPSearchSettingsActivityTest {

    /**
     * Set by open, so it holds the current server only after open has run in a test.
     */
    private MyLoveServer server;

    private VIPSearchSettingsActivity open(String login, int vipDays) throws IOException {
        server = Screens.server();
        Screens.user(login, "secret", "Vera");
        // A vipDays of 0 or less leaves the user without VIP, which is the case the second test
        // needs.
        if (vipDays > 0) server.setVip(login, vipDays);
        server.setSearchSetting(login, "excite_1", "on");
        Screens.login(login, "secret");
        // Request 8 runs as the user just logged in, so the settings parcel holds excite_1 as on
        // and the screen starts with it checked.
        Bundle answer = Screens.request(new Request(8));
        SearchSettings settings = answer.getParcelable("search_settings_additional");
        return Screens.start(VIPSearchSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VIPSearchSettingsActivity.class).putExtra("settings", settings));
    }

    private void save(VIPSearchSettingsActivity activity) {
        // The save control is the action bar's second image, not a button in the screen's layout.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.second_image).performClick();
        Screens.settle();
    }

    @Test
    public void theSavedOptionsAreShownAndAChangeIsSaved() throws IOException {
        VIPSearchSettingsActivity activity = open("vipsearchvera", 30);
        View root = activity.getWindow().getDecorView();
        // The options' checkboxes are found by tags equal to their setting names, the same names
        // the server stores.
        assertTrue(((CheckBox) root.findViewWithTag("excite_1")).isChecked());
        assertFalse(((CheckBox) root.findViewWithTag("breast_2")).isChecked());
        assertEquals("Romance", ((TextView) activity.findViewById(R.id.expand_excite_text)).getText().toString());

        ((CheckBox) root.findViewWithTag("breast_2")).setChecked(true);
        ((Spinner) activity.findViewById(R.id.height_from)).setSelection(36);
        // The height_from spinner, set to position 36 above, is stored on the server as 175.
        // excite_1 stays on because it was not touched.
        save(activity);

        assertEquals("on", server.searchSetting("vipsearchvera", "breast_2"));
        assertEquals("175", server.searchSetting("vipsearchvera", "height_from"));
        assertEquals("on", server.searchSetting("vipsearchvera", "excite_1"));
        assertEquals(activity.getString(R.string.settings_was_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutVipVipIsOfferedAndCancelStillSaves() throws IOException {
        VIPSearchSettingsActivity activity = open("vipsearchnina", 0);
        View root = activity.getWindow().getDecorView();
        ((CheckBox) root.findViewWithTag("excite_1")).setChecked(false);
        save(activity);

        // Without VIP, saving first shows an offer whose positive button is labelled for buying
        // VIP. Until one of its buttons is pressed nothing is written, so excite_1 is still on.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.buy_vip_status), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("on", server.searchSetting("vipsearchnina", "excite_1"));
        // The negative button still saves the change. The unchecked excite_1 comes back as an
        // empty string, not as off.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        assertEquals("", server.searchSetting("vipsearchnina", "excite_1"));
        assertTrue(activity.isFinishing());
    }
}
