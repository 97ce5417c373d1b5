package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.quavinia.android.Screens;
import ru.quavinia.android.activities.ChatFilterActivity;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import server.MyLoveServer;

/** The messages tab of the main screen: the filter button opens the chat filter. */
@RunWith(RobolectricTestRunner.class)
public class ChatContactsTabTest {

    private NavigationActivity open(String me) throws Exception {
        Screens.login(me, "secret");
        Screens.stopChannel();
        // the last test's user's contacts go, as they do when another user signs in
        Thread clear = new Thread(() -> MyLoveDatabase.getInstance(RuntimeEnvironment.getApplication()).contactsDao().clearAll());
        clear.start();
        clear.join();
        return Screens.start(NavigationActivity.class,
                NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), NavigationActivity.TAB_MESSAGES));
    }

    @Test
    public void theFilterButtonOpensTheChatFilter() throws Exception {
        Screens.user("ftolga", "secret", "Olga");
        NavigationActivity activity = open("ftolga");
        activity.findViewById(R.id.chat_filter).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatFilterActivity.class.getName(), filter.getComponent().getClassName());
    }
}
