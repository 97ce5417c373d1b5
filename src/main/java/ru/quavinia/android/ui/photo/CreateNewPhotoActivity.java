/*
 * Add-photo screen. Its layout comes from getContentLayout, and on a fresh start it shows an
 * upload fragment, tied to an album when the intent names one. Back presses go first to a fragment
 * that implements this class's OnBackPressedListener. Results for request 10001 are forwarded to
 * the fragment in the content container. createIntent and start give a plain launch with no album.
 */
package ru.quavinia.android.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.fragments.CreateNewPhotoFragment;

public class CreateNewPhotoActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CreateNewPhotoActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    public interface OnBackPressedListener {
        void handleBackPress();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.add_user_photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10001 is passed on, to whichever fragment is in the content container.
        if(requestCode == 10001) {
            Fragment createNewPhotoFragment = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
            if (createNewPhotoFragment != null) {
                createNewPhotoFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first fragment that implements the listener takes over the back press, and the
        // default action is then skipped.
        CreateNewPhotoActivity.OnBackPressedListener onBackPressedListener = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CreateNewPhotoActivity.OnBackPressedListener) {
                onBackPressedListener = (CreateNewPhotoActivity.OnBackPressedListener) fragment;
                break;
            }
        }

        if (onBackPressedListener != null) {
            onBackPressedListener.handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_upload_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The fragment is built only on a fresh start. After a restore, the system keeps the
        // fragment it already recreated.
        if(savedInstanceState == null && intent != null) {
            String album = intent.getStringExtra("album");
            // A null or empty album gives the default fragment, and any other value is passed to
            // newInstance.
            CreateNewPhotoFragment createNewPhotoFragment = TextUtils.isEmpty(album)
                    ? new CreateNewPhotoFragment()
                    : CreateNewPhotoFragment.newInstance(album);

            getSupportFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.content, createNewPhotoFragment).commit();
        }
    }
}
