/*
 * Feeds one e-mail confirmation suggestion straight to PopupSuggestResolver on a running settings
 * screen. Accepting the suggestion dialog sends a request; once the pending requests run, a
 * success dialog appears whose settings button starts the e-mail settings screen. shown waits for
 * each dialog fragment to be attached, because the dialogs appear only after work done on the
 * resolver's side.
 */
package ru.quavinia.android.ui.popup_suggest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.settings.EmailSettingsActivity;
import ru.quavinia.android.ui.settings.SettingsActivity;
import ru.quavinia.android.vo.PopupSuggest;
import server.MyLoveServer;

/**
 * The server's suggestion to confirm the e-mail, as the realtime channel hands it to the resolver
 * (the chat area's tests push it through the channel): shown, accepted (the letter sent again), and
 * its settings link.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupSuggestTest {

    /**
     * Polls until a fragment of the given class is attached to the activity, then returns the
     * first such fragment; if several match, the earliest in the manager's list wins.
     */
    private static <T extends DialogFragment> T shown(SettingsActivity activity, Class<T> kind) {
        Screens.until(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(kind::isInstance));
        return kind.cast(activity.getSupportFragmentManager().getFragments().stream().filter(kind::isInstance).findFirst().get());
    }

    @Test
    public void anAcceptedSuggestionSendsTheLetterAndOffersTheEmailSettings() throws Exception {
        MyLoveServer server = Screens.server();
        Screens.user("uma", "secret", "Uma");
        // The user is given an address first, so the accepted suggestion has somewhere to send its
        // letter.
        server.setEmail("uma", "uma@mail.example");
        Screens.login("uma", "secret");
        SettingsActivity activity = Screens.start(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));

        // The resolver is handed the suggestion object directly, with the activity's own fragment
        // manager, so its dialogs attach where shown looks for them.
        new PopupSuggestResolver(activity, activity.getSupportFragmentManager()).downloadSuggestImage2(
                new PopupSuggest(1, "settings", "mail", "Подтвердите почту", "Мы отправили письмо", "img/suggest/1.svg", 0, "null"));
        shown(activity, SuggestDialog.class).requireDialog().findViewById(R.id.acceptButton).performClick();
        // Runs the request made by the accept button; the success dialog appears only after it
        // answers.
        Screens.runRequests();
        SuggestSuccessDialog success = shown(activity, SuggestSuccessDialog.class);
        // Settles so the success dialog's views are laid out before its button is clicked.
        Screens.settle();

        success.requireDialog().findViewById(R.id.settingsButton).performClick();
        // The settings button starts the e-mail settings screen from the settings activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmailSettingsActivity.class.getName(), next.getComponent().getClassName());
    }
}
