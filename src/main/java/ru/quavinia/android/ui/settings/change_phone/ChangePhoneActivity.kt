/*
 * Hosts ChangePhoneFragment in the content container under the phone settings title; start
 * launches it with FLAG_ACTIVITY_NO_HISTORY, so it is not kept in the back stack once the user
 * leaves it.
 */
package ru.quavinia.android.ui.settings.change_phone

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dating.mylove.R

import ru.quavinia.android.ui.common.BaseActivity

class ChangePhoneActivity : BaseActivity() {

    override fun getTitleText(): String =
        getString(R.string.phone_settings)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitlePadding(false, true)

        // Runs on every creation, so after recreation a new fragment replaces any restored one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, ChangePhoneFragment.newInstance())
            .commit()
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, ChangePhoneActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            context.startActivity(intent)
        }
    }


}
