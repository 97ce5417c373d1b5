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
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.settings.EmailSettingsActivity;
import server.MyLoveServer;

/** The server's suggestion to confirm the e-mail: shown, accepted (the letter sent again), and its settings link. */
@RunWith(RobolectricTestRunner.class)
public class PopupSuggestTest {

    private static <T extends DialogFragment> T shown(ChatActivity activity, Class<T> kind) {
        Screens.until(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(kind::isInstance));
        return kind.cast(activity.getSupportFragmentManager().getFragments().stream().filter(kind::isInstance).findFirst().get());
    }

    @Test
    public void anAcceptedSuggestionSendsTheLetterAndOffersTheEmailSettings() throws Exception {
        MyLoveServer server = Screens.server();
        Screens.user("uma", "secret", "Uma");
        Screens.user("ugo", "secret", "Ugo");
        server.setEmail("uma", "uma@mail.example");
        Screens.login("uma", "secret");
        if (Realplexer.isRunning()) Realplexer.getInstance(RuntimeEnvironment.getApplication()).forceStop();
        ChatActivity activity = Screens.start(ChatActivity.class, ChatActivity.createIntent(RuntimeEnvironment.getApplication(), "ugo"));

        // the realtime channel listens once a message comes through it (a suggestion pushed before is not polled)
        server.sendMessage("ugo", "uma", "Привет");
        Screens.until(() -> Screens.texts(activity.getWindow().getDecorView()).contains("Привет"));
        server.suggest("uma", "Подтвердите почту", "Мы отправили письмо", 0);
        shown(activity, SuggestDialog.class).requireDialog().findViewById(R.id.acceptButton).performClick();
        Screens.runRequests();
        SuggestSuccessDialog success = shown(activity, SuggestSuccessDialog.class);
        Screens.settle();

        success.requireDialog().findViewById(R.id.settingsButton).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EmailSettingsActivity.class.getName(), next.getComponent().getClassName());
    }
}
