/*
 * Two tests of ProfileSettingsActivity, each with its own user. open() starts the screen and waits
 * until the city spinner has a selection, a sign that the profile data has loaded. apply() presses
 * the apply menu item and runs the pending requests. The first test changes the name, birthday,
 * city and flag, checks the saved JSON, then reopens the screen to read the name back. The second
 * test sends an empty name and expects the server's message in the error view while the stored
 * name stays unchanged.
 */
package ru.quavinia.android.ui.settings.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dating.mylove.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.Screens;
import ru.quavinia.android.activities.ProfileSettingsActivity;
import server.MyLoveServer;

/** Profile settings: the name, birthday, city and the hidden-dating flag saved and read back; an empty name refused. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    private static ProfileSettingsActivity open() {
        ProfileSettingsActivity activity = Screens.start(ProfileSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileSettingsActivity.class));
        Spinner city = activity.findViewById(R.id.settings_city);
        // getSelectedItemPosition is −1 while the spinner has nothing selected, so any value ≥ 0
        // means the cities are filled in.
        Screens.until(() -> city.getSelectedItemPosition() >= 0);
        return activity;
    }

    private static void apply(ProfileSettingsActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.apply);
        Screens.runRequests();
        Screens.settle();
    }

    @Test
    public void theSettingsAreSavedAndReadBack() throws Exception {
        Screens.user("rita", "secret", "Rita");
        Screens.login("rita", "secret");
        MyLoveServer server = Screens.server();
        ProfileSettingsActivity activity = open();
        EditText name = activity.findViewById(R.id.settings_name);
        assertEquals("Rita", name.getText().toString());

        // The city before the change, so the assertion below can check that the saved city
        // changed.
        int cityBefore = server.settingsOf("rita").get("city_id").getAsInt();
        name.setText("Margarita");
        ((android.widget.DatePicker) activity.findViewById(R.id.birthday)).updateDate(1990, 4, 17);
        Spinner city = activity.findViewById(R.id.settings_city);
        city.setSelection(city.getCount() - 1);
        ((CompoundButton) activity.findViewById(R.id.hide_unconventional_dating)).setChecked(true);
        apply(activity);
        Screens.until(activity::isFinishing);

        JsonObject saved = server.settingsOf("rita");
        assertEquals("Margarita", saved.get("name").getAsString());
        assertEquals("1990-05-17", saved.get("birth").getAsString());
        assertTrue(saved.get("hide_sex_on_money").getAsBoolean());
        // An unchanged city is accepted only when the spinner has one entry, because then the last
        // entry may be the city already selected.
        assertTrue(saved.get("city_id").getAsInt() != cityBefore || city.getCount() == 1);

        // A fresh screen loads the profile again, so the name shows what the save stored.
        ProfileSettingsActivity again = open();
        assertEquals("Margarita", ((EditText) again.findViewById(R.id.settings_name)).getText().toString());
    }

    @Test
    public void anEmptyNameIsRefusedWithTheServersMessage() throws Exception {
        Screens.user("sveta", "secret", "Sveta");
        Screens.login("sveta", "secret");
        ProfileSettingsActivity activity = open();
        ((EditText) activity.findViewById(R.id.settings_name)).setText("");
        apply(activity);

        TextView error = activity.findViewById(R.id.settings_error_message_view);
        // The error view becomes visible only after the server answers, so the text is read after
        // the wait.
        Screens.until(() -> error.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Укажите имя", error.getText().toString());
        assertEquals("Sveta", Screens.server().settingsOf("sveta").get("name").getAsString());
    }
}
