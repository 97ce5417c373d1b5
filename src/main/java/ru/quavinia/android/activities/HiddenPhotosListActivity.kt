package ru.quavinia.android.activities

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

import com.dating.mylove.R

import ru.quavinia.android.ui.common.BaseActivity
import ru.quavinia.android.fragments.HiddenPhotosListFragment

/**
 * Screen that hosts HiddenPhotosListFragment in the content container and forwards results of
 * request code 10001 to it.
 */
class HiddenPhotosListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getSupportFragmentManager().beginTransaction()
                .replace(ru.quavinia.android.R.id.content, HiddenPhotosListFragment.newInstance())
                .commit()
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_hidden_photos
    }

    override fun getTitleText(): String {
        return getResources().getString(R.string.allow_hidden_photo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Pass this request's result on to the hosted fragment
        if (requestCode == 10001) {
            // The fragment is looked up by container id, so it must stay in
            // ru.quavinia.android.R.id.content for the result to reach it.
            val fragment: Fragment? = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content)
            // No fragment may be attached yet, in which case the result is dropped.
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
