/*
 * Shows the account-deletion screen: start launches it from any context, and the title comes from
 * the settings_delete string.
 */
package ru.quavinia.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dating.mylove.R

import ru.quavinia.android.fragments.DeleteAccountFragment
import ru.quavinia.android.ui.common.BaseActivity

class DeleteAccountActivity : BaseActivity() {

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, DeleteAccountActivity::class.java))
    }

    override fun getTitleText(): String = getString(R.string.settings_delete)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on every creation, including after recreation, so replace swaps any restored
        // fragment for a fresh DeleteAccountFragment.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.content, DeleteAccountFragment.newInstance())
        }.commit()
    }
}
