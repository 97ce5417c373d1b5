/*
 * Opens a conversation from a Uinfo passed under "user_info". It clears pending notifications,
 * hosts a MessagesChatFragment, and forwards results for request code 10001 to it.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.quavinia.android.R;
import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.MessagesChatFragment;
import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.utils.NotificationHelper;

public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.dating.mylove.R.layout.activity_chat);

        // Pending notifications are cleared as soon as a chat screen opens, even before the extras
        // are checked.
        NotificationHelper.clearNotifications(this);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                MessagesChatFragment messagesFragment = null;
                // Only the "user_info" key creates a fragment. Without it the container stays
                // empty and the user sees a blank screen.
                if (bundle.containsKey("user_info")) {
                    Uinfo userInfo = bundle.getParcelable("user_info");
                    messagesFragment = MessagesChatFragment.newInstance(userInfo);
                }
                if (messagesFragment != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content, messagesFragment)
                            .commit();
                }
            }
        }
    }

    @Override
    protected String getScreenTitle() {
        // The title is empty, so the toolbar shows no text.
        return "";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes the activity after the default back handling, so pressing back always closes
        // the chat.
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 10001 are forwarded to the message fragment.
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The returned intent has no extras. The caller must add "user_info", or the screen opens
     * empty.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ChatActivity.class);
    }

}
