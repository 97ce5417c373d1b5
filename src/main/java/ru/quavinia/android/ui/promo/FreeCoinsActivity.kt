/*
 * Hosts FreeCoinsFragment under the free-coins title and puts a new instance in R.id.content each
 * time onCreate runs. There are two launchers: startFromFragment builds the intent from a
 * fragment's context and starts it through that fragment, while start works from any Context.
 */
package ru.quavinia.android.ui.promo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dating.mylove.R
import ru.quavinia.android.ui.common.BaseActivity

class FreeCoinsActivity : BaseActivity() {

    override fun getTitleText(): String {
        return getString(R.string.free_coins_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitlePadding(false, true)

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.content, FreeCoinsFragment())
            commit()
        }
    }

    companion object {
        @JvmStatic fun startFromFragment(fragment: Fragment) {
            fragment.startActivity(Intent(fragment.context, FreeCoinsActivity::class.java))
        }

        @JvmStatic fun start(context: Context) {
            context.startActivity(Intent(context, FreeCoinsActivity::class.java))
        }
    }
}
