/*
 * Hosts the code-entry screen. start() packs name, phone, resend and type into an Intent and
 * launches it, and onCreate reads the same keys back to place a ConfirmPhoneCodeFragment into
 * R.id.content. The extra keys must match on both sides, and name, phone and type must be present,
 * or the !! checks throw.
 */
package ru.quavinia.android.ui.confirm_phone_code

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dating.mylove.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import ru.quavinia.android.ui.common.BasicActivity

class ConfirmPhoneCodeActivity: BasicActivity() {

    companion object {
        fun start(context: Context, name: String, phone: String, resend: Int, type: String) {
            val intent = Intent(context, ConfirmPhoneCodeActivity::class.java)
            // When the remote config flag lock_on_confirmation is true, the screen opens in a
            // fresh task with the old one cleared, so nothing lies beneath it; otherwise
            // NO_HISTORY drops it from the back stack once the user leaves.
            intent.flags = if (FirebaseRemoteConfig.getInstance().getBoolean("lock_on_confirmation")) {
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            } else {
                Intent.FLAG_ACTIVITY_NO_HISTORY
            }
            intent.putExtra("name", name)
            intent.putExtra("phone", phone)
            intent.putExtra("resend", resend)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blank)

        val transaction = supportFragmentManager.beginTransaction()
        val name = intent.getStringExtra("name")!!
        val phone = intent.getStringExtra("phone")!!
        // A missing resend extra becomes 0, which the fragment uses as the countdown length in
        // seconds.
        val resend = intent.getIntExtra("resend", 0)
        val type = intent.getStringExtra("type")!!
        transaction.replace(R.id.content, ConfirmPhoneCodeFragment.newInstance(name, phone, resend, type))
        transaction.commit()
    }

}
