/*
 * Hosts an AttachFileFragment for the contact named in the "contact" extra, under the attach-file
 * title.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.AttachFileFragment;

public class ChatAttachFileActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.attach_file);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_attach_file);

        // A missing "contact" extra reaches the fragment as null. Using replace means a recreated
        // activity ends up with a single fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ru.quavinia.android.R.id.content,
                        AttachFileFragment.newInstance(getIntent().getStringExtra("contact"))
                )
                .commit();
    }

}
