/*
 * Hosts ChangePhoneCodeFragment, built from the phone, resend and type extras that start puts into
 * the launching Intent; like the other change-phone screen it is not kept in history.
 */
package ru.quavinia.android.ui.settings.change_phone

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dating.mylove.R

import ru.quavinia.android.ui.common.BaseActivity

class ChangePhoneCodeActivity : BaseActivity() {

    override fun getTitleText(): String =
        getString(R.string.phone_settings)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitlePadding(false, true)

        // Extra keys must match those written in start: a missing phone or type fails the !! with
        // NullPointerException, and a missing resend becomes 0.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.content, ChangePhoneCodeFragment.newInstance(
                    intent.getStringExtra("phone")!!,
                    intent.getIntExtra("resend", 0),
                    intent.getStringExtra("type")!!
                )
            )
            .commit()
    }

    companion object {

        fun start(context: Context,
                  phone: String,
                  resend: Int,
                  type: String) {
            val intent = Intent(context, ChangePhoneCodeActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("phone", phone)
            intent.putExtra("resend", resend)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }


}
