/*
 * Hosts one chat fragment in R.id.content and picks the fragment's factory from the intent: a
 * Uinfo wins over a deeplink login, and with neither extra nothing is added. Both the toolbar's
 * home button and the back key go through onBackPressed, which hands control to the chat
 * fragment's goBack whenever that fragment is shown.
 */
package ru.quavinia.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.fragments.MessagesChatFragment;
import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.utils.NotificationHelper;

/**
 * The chat with one user (MessagesChatFragment), opened from the contact list with the user as
 * a Uinfo under user_info, or from a link /chat/<login>/ with the login as its deeplink. As a
 * CometActivity it keeps the realtime channel open while it is shown.
 */
public class ChatActivity extends CometActivity {

    /**
     * These keys are read in onCreate. Callers of createClearTopIntent must put a Uinfo under
     * EXTRA_USER_INFO, because that intent carries no extra of its own.
     */
    static final String EXTRA_USER_INFO = "user_info";
    static final String EXTRA_DEEPLINK = "deeplink";

    /** The chat from a link: the deeplink is the contact's login. */
    public static Intent createIntent(Context context, String deeplink) {
        return new Intent(context, ChatActivity.class).putExtra(EXTRA_DEEPLINK, deeplink);
    }

    /** The chat over the screens under it; the caller adds user_info. */
    public static Intent createClearTopIntent(Context context) {
        // CLEAR_TOP finishes the activities above an existing ChatActivity in the task instead of
        // stacking a second chat on top.
        return new Intent(context, ChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // The chat's notifications go once it is open.
        NotificationHelper.cancelNotification(this);

        // Runs only when the container is empty. After recreation the fragment manager restores
        // the old fragment, and adding another would stack two chats in one container.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            Uinfo user = getIntent().getParcelableExtra(EXTRA_USER_INFO);
            String login = getIntent().getStringExtra(EXTRA_DEEPLINK);
            // Example: an intent with both extras opens the Uinfo chat, and the login is ignored.
            Fragment fragment = user != null ? MessagesChatFragment.newInstance(user)
                    : login != null ? MessagesChatFragment.newInstance(login) : null;
            // With neither extra the screen stays empty rather than failing.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves as back, so both paths reach goBack.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // The fragment takes over fully here. super is not called, so leaving the screen is up to
        // goBack.
        if (fragment instanceof MessagesChatFragment) {
            ((MessagesChatFragment) fragment).goBack();
        } else {
            super.onBackPressed();
        }
    }
}
