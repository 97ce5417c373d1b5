package ru.quavinia.android.ui.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.quavinia.android.Screens;

/** The own profile, started as the menu starts it: the stand-in's user and the blocks to fill in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        Screens.user("anna", "secret", "Anna");
        Screens.login("anna", "secret");
        activity = Screens.start(ProfileActivity.class, ProfileActivity.createIntent(RuntimeEnvironment.getApplication()));
        Screens.until(() -> texts().contains("Anna"));
    }

    private List<String> texts() {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void showsTheSignedInUsersProfileWithItsBlocksToFillIn() {
        assertTrue(texts().toString(), texts().contains("31 года, Москва"));
        assertTrue(texts().contains("Напишите, что у вас нового"));
        assertTrue(texts().contains("Анкета заполнена"));
        assertTrue(texts().contains("Напишите пару слов о себе"));
        assertFalse(activity.findViewById(com.dating.mylove.R.id.alien_actions).getVisibility() == View.VISIBLE);
    }
}
