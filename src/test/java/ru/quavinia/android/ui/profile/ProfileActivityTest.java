/*
 * Drives the user's own profile, which shows the blocks still to fill in and opens an editor for
 * each block. Each test creates a new user, logs in and starts the profile, waiting until the name
 * appears. Blocks are edited either in dialogs (status, about) or in editor screens. The edit
 * helper taps a block's action, checks which editor was requested, and starts that editor from the
 * same intent. Every save is checked against the server's JSON profile state, and often on screen
 * as well.
 */
package ru.quavinia.android.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dating.mylove.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.quavinia.android.Screens;
import ru.quavinia.android.activities.ProfileContactsEditActivity;
import ru.quavinia.android.activities.ProfileInfoEditActivity;
import ru.quavinia.android.activities.ProfilePropertyEditActivity;
import ru.quavinia.android.activities.ProfileTypeEditActivity;
import ru.quavinia.android.activities.SexSettingsActivity;
import ru.quavinia.android.ui.profile.interests.ProfileInterestsEditActivity;
import server.MyLoveServer;

/**
 * The own profile, started as the menu starts it: the stand-in's user, the blocks to fill in,
 * and each block's editor started from the profile, saved to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /** Each test a new user of the sandbox's one server. */
    private static int users;
    private MyLoveServer server;
    private String login;
    private ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        // The static counter gives logins owner1, owner2 and so on.
        login = "owner" + ++users;
        Screens.user(login, "secret", "Olga");
        Screens.login(login, "secret");
        start();
    }

    private void start() {
        activity = Screens.start(ProfileActivity.class, ProfileActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The name appears only once the profile has loaded, so later lookups find the blocks.
        Screens.until(() -> texts(activity).contains("Olga"));
    }

    /**
     * Package-private so that ProfileAlienActivityTest reuses it on its own screen.
     */
    static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    private JsonObject state() {
        return JsonParser.parseString(server.profileState(login)).getAsJsonObject();
    }

    /** Taps the action beside a block's title, and starts the screen it asked for from that intent. */
    private <T extends Activity> T edit(String title, Class<T> editor) {
        // Climbs from the title until an ancestor holds an R.id.action view; findViewById also
        // searches the view itself and its descendants, so the first match is the nearest
        // enclosing block's action.
        View view = Screens.find(activity.getWindow().getDecorView(), title);
        while (view.findViewById(R.id.action) == null) view = (View) view.getParent();
        view.findViewById(R.id.action).performClick();
        // The requested intent is kept and started as the editor, so the editor gets the same
        // extras the profile sent.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return Screens.start(editor, intent);
    }

    private static void typeInDialog(String text) {
        // Works on the latest dialog shown, fills its field and confirms, then settles so the save
        // reaches the server before the caller checks it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.field)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
        Screens.settle();
    }

    private static void click(Activity activity, String text) {
        Screens.find(activity.getWindow().getDecorView(), text).performClick();
        Screens.settle();
    }

    @Test
    public void showsTheSignedInUsersProfileWithItsBlocksToFillIn() {
        // The age and city line; the assertion message dumps every text on screen if it is
        // missing.
        assertTrue(texts(activity).toString(), texts(activity).contains("31 года, Москва"));
        assertTrue(texts(activity).contains("Напишите, что у вас нового"));
        Screens.find(activity.getWindow().getDecorView(), "Анкета заполнена");
        Screens.find(activity.getWindow().getDecorView(), "Напишите пару слов о себе");
        // The actions meant for other users' profiles stay hidden on one's own.
        assertFalse(activity.findViewById(R.id.alien_actions).getVisibility() == View.VISIBLE);
    }

    @Test
    public void statusAndAboutMeAreTypedInDialogsAndSaved() {
        click(activity, "Напишите, что у вас нового");
        typeInDialog("В отпуске");
        assertEquals("В отпуске", state().get("status").getAsString());
        assertTrue(texts(activity).contains("В отпуске"));

        // The about block's fill-in text opens a dialog of the same shape as the status dialog.
        click(activity, "Заполнить");
        typeInDialog("Люблю горы");
        assertEquals("Люблю горы", state().get("about").getAsString());
        Screens.find(activity.getWindow().getDecorView(), "Люблю горы");
    }

    @Test
    public void datingInfoNeedsAKindOfAcquaintanceThenIsSaved() {
        ProfileInfoEditActivity editor = edit("Ищу", ProfileInfoEditActivity.class);
        // Applying with no kind of acquaintance chosen only shows a toast and keeps the editor
        // open.
        shadowOf(editor).clickMenuItem(R.id.apply);
        assertEquals("Выберите, с кем хотите познакомиться", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        click(editor, "Marriage");
        click(editor, "Love");
        shadowOf(editor).clickMenuItem(R.id.apply);
        Screens.until(editor::isFinishing);
        // The server stores codes, not labels: the choices arrive as one-item string arrays in
        // acquaintance and in fields.target.
        assertEquals("[\"3\"]", state().get("acquaintance").toString());
        assertEquals("[\"2\"]", state().getAsJsonObject("fields").get("target").toString());
    }

    @Test
    public void typeAndPropertyAreChosenAndSaved() {
        ProfileTypeEditActivity type = edit("Типаж", ProfileTypeEditActivity.class);
        click(type, "Athletic");
        click(type, "Tattoos");
        shadowOf(type).clickMenuItem(R.id.apply);
        Screens.until(type::isFinishing);
        // A single choice (constitution) is stored as a plain code, and a multiple one (bodyart)
        // as an array.
        assertEquals("3", state().getAsJsonObject("fields").get("constitution").getAsString());
        assertEquals("[\"tattoo\"]", state().getAsJsonObject("fields").get("bodyart").toString());

        ProfilePropertyEditActivity property = edit("Имущество", ProfilePropertyEditActivity.class);
        click(property, "Flat");
        click(property, "Dog");
        shadowOf(property).clickMenuItem(R.id.apply);
        Screens.until(property::isFinishing);
        assertEquals("[\"2\"]", state().getAsJsonObject("fields").get("property").toString());
        assertEquals("[\"2\"]", state().getAsJsonObject("fields").get("animals").toString());
    }

    @Test
    public void sexualPreferencesAreEditedFromTheirBlockAndSaved() {
        // the last of the blocks to fill in, one back from the first (the list scrolled to the blocks:
        // below first place in search the raise-up button pushes them down)
        Screens.find(activity.getWindow().getDecorView(), "Анкета заполнена");
        // The prev button moves the blocks one step back, which from the first block reaches the
        // sexual preferences block.
        activity.findViewById(R.id.prev).performClick();
        Screens.settle();
        SexSettingsActivity editor = edit("Сексуальные предпочтения", SexSettingsActivity.class);
        RadioGroup orientation = editor.findViewById(R.id.orientation_panel);
        ((RadioButton) orientation.findViewWithTag("2")).setChecked(true);
        ((EditText) editor.findViewById(R.id.excite_edittext)).setText(" candles ");
        shadowOf(editor).clickMenuItem(R.id.apply);
        Screens.settle();
        assertEquals("2", state().getAsJsonObject("fields").get("orientation").getAsString());
        assertEquals("candles", state().getAsJsonObject("fields").get("excite_edit").getAsString());
        // Saving shows the data_has_been_changed toast and sets RESULT_OK for the profile.
        assertEquals(editor.getString(R.string.data_has_been_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void contactsAreSaved() {
        ProfileContactsEditActivity contacts = edit("Контакты", ProfileContactsEditActivity.class);
        ((EditText) contacts.findViewById(R.id.contact_vk)).setText("vk.com/olga");
        shadowOf(contacts).clickMenuItem(R.id.apply);
        Screens.until(contacts::isFinishing);
        // The typed contact is stored under contacts.vk.
        assertEquals("vk.com/olga", state().getAsJsonObject("contacts").get("vk").getAsString());
    }

    @Test
    public void aSubInterestIsAddedThenRemoved() {
        ProfileInterestsEditActivity editor = edit("Интересы", ProfileInterestsEditActivity.class);
        click(editor, "Спорт");
        // Choosing a top-level interest opens a dialog of its sub-interests; it is dismissed by
        // hand to get back to the editor.
        Dialog subInterests = ShadowDialog.getLatestDialog();
        Screens.find(subInterests.getWindow().getDecorView(), "Футбол").performClick();
        subInterests.dismiss();
        click(editor, "Кино");
        editor.findViewById(R.id.save_button).performClick();
        // The server keeps the interests in the order they were chosen, the sub-interest first.
        Screens.until(() -> state().get("interests").toString().equals("[\"Футбол\",\"Кино\"]"));

        // Restarting the profile makes it load the saved interests from the server.
        start();
        // the interests show as chips on the profile
        Screens.find(activity.getWindow().getDecorView(), "Футбол");
        editor = edit("Интересы", ProfileInterestsEditActivity.class);
        ViewGroup chosen = editor.findViewById(R.id.selected_interests_layout);
        // Tapping a chosen chip asks for confirmation, and only OK removes it.
        Screens.find(chosen, "Футбол").performClick();
        Screens.settle();
        Dialog question = ShadowDialog.getLatestDialog();
        assertNotNull(question);
        question.findViewById(R.id.ok).performClick();
        editor.findViewById(R.id.save_button).performClick();
        Screens.until(() -> state().get("interests").toString().equals("[\"Кино\"]"));
    }
}
