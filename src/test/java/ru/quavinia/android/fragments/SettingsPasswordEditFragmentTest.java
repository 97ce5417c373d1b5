package ru.quavinia.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.settings.PasswordSettingsActivity;

/**
 * The password change (settings/password) on the password settings screen: changed with the old
 * password, refused when the new ones differ or the old one is wrong.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPasswordEditFragmentTest {

    private PasswordSettingsActivity open(String login) throws IOException {
        Screens.user(login, "secret", "Pass");
        Screens.login(login, "secret");
        return Screens.start(PasswordSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), PasswordSettingsActivity.class));
    }

    private void save(PasswordSettingsActivity activity, String old, String password, String again) {
        ((EditText) activity.findViewById(R.id.settings_password_old)).setText(old);
        ((EditText) activity.findViewById(R.id.settings_password_new)).setText(password);
        ((EditText) activity.findViewById(R.id.settings_password_new_confirm)).setText(again);
        activity.getSupportActionBar().getCustomView().findViewById(R.id.second_image).performClick();
        Screens.settle();
    }

    @Test
    public void theNewPasswordIsTheOneThatLogsIn() throws IOException {
        PasswordSettingsActivity activity = open("pwvera");
        save(activity, "secret", "newsecret", "newsecret");
        assertEquals(activity.getString(R.string.password_was_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Screens.login("pwvera", "newsecret");
    }

    @Test
    public void differentNewPasswordsOrAWrongOldOneChangeNothing() throws IOException {
        PasswordSettingsActivity activity = open("pwgleb");
        save(activity, "secret", "newsecret", "newsecreT");
        assertEquals(activity.getString(R.string.passwords_not_equals), ShadowToast.getTextOfLatestToast());
        save(activity, "wrong", "newsecret", "newsecret");
        assertEquals("Неверный пароль", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        Screens.login("pwgleb", "secret");
    }
}
