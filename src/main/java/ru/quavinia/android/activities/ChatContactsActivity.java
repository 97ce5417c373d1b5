/*
 * Lists the user's conversations by showing a ChatContactsActivityFragment for the inbox folder.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.ui.chat.ChatContactsActivityFragment;

public class ChatContactsActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.folder_common);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_contacts);

        // The folder is fixed to "inbox". Unlike the other screens, the fragment goes into the
        // container with the id "fragment", not "content".
        ChatContactsActivityFragment fragment =  ChatContactsActivityFragment.newInstance("inbox");
        getSupportFragmentManager().beginTransaction()
                .replace(ru.quavinia.android.R.id.fragment, fragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
