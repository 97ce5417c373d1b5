/*
 * Hosts MessagesMessageEditFragment for editing a message. A fragment starts it for result with an
 * muid and the message's HTML text. onCreate adds the fragment only when the content container is
 * empty, so a recreated activity keeps the fragment the system restored. A missing muid extra
 * reaches the fragment as -1.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.MessagesMessageEditFragment;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class MessageEditActivity extends BaseActivity {
    /**
     * The edit outcome is delivered to the launching fragment's onActivityResult under
     * requestCode.
     */
    public static void start(Fragment fragment, long muid, String htmlText, int requestCode) {
        fragment.startActivityForResult(
                new Intent(fragment.getContext(), MessageEditActivity.class)
                        .putExtra("muid", muid)
                        .putExtra("htmlText", htmlText),
                requestCode);
    }

    @Override protected String getTitleText() {
        return getString(R.string.edit_message);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            Fragment fragment = MessagesMessageEditFragment.newInstance(
                    intent.getLongExtra("muid", -1),
                    intent.getStringExtra("htmlText"));
            ActivityUtils.addFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }
}
