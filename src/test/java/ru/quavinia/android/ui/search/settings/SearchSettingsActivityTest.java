/*
 * Tests of SearchSettingsActivity for mila, whose saved age range is 20 to 30. @Before opens the
 * screen and waits until the age_from spinner shows "20", that is, until the saved settings are
 * loaded. save() selects the two ages and presses the apply menu item. A valid range is stored on
 * the server, answered with a toast, and ends the screen with RESULT_OK. A range whose "from" is
 * above its "to" brings a refusal toast, keeps the old values and leaves the screen open.
 */
package ru.quavinia.android.ui.search.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.Screens;
import ru.quavinia.android.utils.AppPreferences;
import server.MyLoveServer;

@RunWith(RobolectricTestRunner.class)
public class SearchSettingsActivityTest {

    private MyLoveServer server;
    private SearchSettingsActivity activity;
    private Spinner ageFrom;
    private Spinner ageTo;

    @Before
    public void open() throws Exception {
        server = Screens.server();
        Screens.user("mila", "secret", "Мила");
        Screens.login("mila", "secret");
        // as the main screen's realtime channel stores it after the login
        AppPreferences.getInstance().setSex("g");
        server.setSearchSetting("mila", "age_from", "20");
        server.setSearchSetting("mila", "age_to", "30");
        // as SearchSettingsActivity.startForResult makes it
        activity = Screens.start(SearchSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchSettingsActivity.class));
        ageFrom = activity.findViewById(R.id.age_from);
        ageTo = activity.findViewById(R.id.age_to);
        // The spinner shows "20" only after the saved range is loaded, so the tests start from
        // loaded values.
        Screens.until(() -> "20".equals(String.valueOf(ageFrom.getSelectedItem())));
    }

    private void save(int from, int to) {
        // Item positions start at age 16: age 35 is position 19 and 45 is position 29, and the
        // server later holds "35" and "45".
        ageFrom.setSelection(from - 16);
        ageTo.setSelection(to - 16);
        shadowOf(activity).clickMenuItem(R.id.apply);
        Screens.settle();
    }

    @Test
    public void theSettingsAreShownChangedAndSaved() {
        assertEquals("30", String.valueOf(ageTo.getSelectedItem()));

        save(35, 45);

        assertEquals("35", server.searchSetting("mila", "age_from"));
        assertEquals("45", server.searchSetting("mila", "age_to"));
        assertEquals(activity.getString(R.string.settings_was_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRangeFromAboveToIsRefused() {
        // 50 > 40 is refused: the server keeps "20" and the screen stays open.
        save(50, 40);

        assertEquals("Возраст «от» больше возраста «до»", ShadowToast.getTextOfLatestToast());
        assertEquals("20", server.searchSetting("mila", "age_from"));
        assertFalse(activity.isFinishing());
    }
}
