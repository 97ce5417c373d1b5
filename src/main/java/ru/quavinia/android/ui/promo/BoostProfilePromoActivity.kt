/*
 * Hosts BoostProfilePromoFragment under the buy-coins title. start is the entry point that
 * BoostProfileDialog's action button uses.
 */
package ru.quavinia.android.ui.promo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dating.mylove.R
import ru.quavinia.android.ui.common.BaseActivity

class BoostProfilePromoActivity : BaseActivity() {

    override fun getTitleText(): String {
        return getString(R.string.buy_coins)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitlePadding(false, true)

        // Every onCreate, including recreation, replaces R.id.content with a fresh fragment rather
        // than keeping a restored one.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.content, BoostProfilePromoFragment.newInstance())
            commit()
        }

    }

    companion object {
        @JvmStatic fun start(context: Context) {
            context.startActivity(Intent(context, BoostProfilePromoActivity::class.java))
        }
    }
}
