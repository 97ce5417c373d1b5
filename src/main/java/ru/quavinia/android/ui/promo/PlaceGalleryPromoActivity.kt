/*
 * Hosts PlaceGalleryPromoFragment under the buy_coins title. launch starts the activity from any
 * context with a plain explicit intent.
 */
package ru.quavinia.android.ui.promo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dating.mylove.R
import ru.quavinia.android.ui.common.BaseActivity

class PlaceGalleryPromoActivity: BaseActivity() {
    companion object {
        @JvmStatic
        fun launch(context: Context) {
            val starter = Intent(context, PlaceGalleryPromoActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun getTitleText(): String {
        return getString(R.string.buy_coins)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitlePadding(false, true)

        val transaction = this.supportFragmentManager.beginTransaction()
        // Each time onCreate runs, a new fragment is placed into R.id.content, replacing whatever
        // that container already holds.
        transaction.replace(R.id.content, PlaceGalleryPromoFragment.newInstance())
        transaction.commit()
    }

}
