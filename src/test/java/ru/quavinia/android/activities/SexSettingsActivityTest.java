package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dating.mylove.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;

import ru.quavinia.android.Screens;
import server.MyLoveServer;

/**
 * The own profile's sexual preferences (user/profile#save-aboutsex), opened with the values the
 * profile puts in the intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SexSettingsActivityTest {

    @Test
    public void theChosenPreferencesAreSavedToTheProfile() throws IOException {
        MyLoveServer server = Screens.server();
        Screens.user("sxboris", "secret", "Boris");
        Screens.login("sxboris", "secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SexSettingsActivity.class)
                .putExtra("login", "sxboris").putExtra("orientation", "1").putExtra("sex", "b")
                .putExtra("hiv", false).putExtra("excite_edit", "music")
                .putStringArrayListExtra("excite", new ArrayList<>());
        SexSettingsActivity activity = Screens.start(SexSettingsActivity.class, intent);

        RadioGroup orientation = activity.findViewById(R.id.orientation_panel);
        assertTrue(((RadioButton) orientation.findViewWithTag("1")).isChecked());
        ((RadioButton) orientation.findViewWithTag("2")).setChecked(true);
        EditText excite = activity.findViewById(R.id.excite_edittext);
        assertEquals("music", excite.getText().toString());
        excite.setText(" candles ");
        shadowOf(activity).clickMenuItem(R.id.apply);
        Screens.settle();

        JsonObject fields = JsonParser.parseString(server.profileState("sxboris")).getAsJsonObject().getAsJsonObject("fields");
        assertEquals("2", fields.get("orientation").getAsString());
        assertEquals("candles", fields.get("excite_edit").getAsString());
        assertEquals(activity.getString(R.string.data_has_been_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
