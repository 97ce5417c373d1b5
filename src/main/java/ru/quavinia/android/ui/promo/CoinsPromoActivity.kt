/*
 * Hosts CoinsPromoFragment, which explains what coins are spent on, under the why-need-coins
 * title. startFromFragment builds the intent from the fragment's context and launches it through
 * that fragment.
 */
package ru.quavinia.android.ui.promo

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dating.mylove.R
import ru.quavinia.android.ui.common.BaseActivity

class CoinsPromoActivity : BaseActivity() {

    override fun getTitleText(): String {
        return getString(R.string.why_need_coins)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitlePadding(false, true)

        supportFragmentManager.beginTransaction().apply {
            // A new fragment replaces the content each time onCreate runs, including after
            // recreation.
            replace(R.id.content, CoinsPromoFragment())
            commit()
        }
    }

    companion object {
        @JvmStatic fun startFromFragment(fragment: Fragment) {
            fragment.startActivity(Intent(fragment.context, CoinsPromoActivity::class.java))
        }
    }
}
