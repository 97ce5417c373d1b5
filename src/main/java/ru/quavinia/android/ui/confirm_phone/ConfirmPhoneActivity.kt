/*
 * Hosts ConfirmPhoneFragment in a blank layout, and start() launches it with the user's name as
 * the only extra. A remote config flag decides whether this screen replaces the whole task or just
 * stays out of the back stack.
 */
package ru.quavinia.android.ui.confirm_phone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dating.mylove.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import ru.quavinia.android.ui.common.BasicActivity

class ConfirmPhoneActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blank)
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // The "name" extra is required: a launch that bypasses start() without it throws here.
        transaction.replace(R.id.content, ConfirmPhoneFragment.newInstance(intent.getStringExtra("name")!!))
        transaction.commit()
    }

    companion object {

        fun start(context: Context, name: String) {
            val starter = Intent(context, ConfirmPhoneActivity::class.java)
            // With lock_on_confirmation true the existing task is cleared, leaving this screen
            // alone so Back cannot return to earlier screens; otherwise NO_HISTORY drops it from
            // the stack once the user leaves it.
            starter.flags = if (FirebaseRemoteConfig.getInstance().getBoolean("lock_on_confirmation")) {
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            } else {
                Intent.FLAG_ACTIVITY_NO_HISTORY
            }
            starter.putExtra("name", name)
            context.startActivity(starter)
        }

    }

}
