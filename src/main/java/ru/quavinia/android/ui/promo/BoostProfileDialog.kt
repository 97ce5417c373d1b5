/*
 * Shows a promo dialog telling the user that their profile has dropped, and leads to the boost
 * promo screen. newInstance packs the name and gender flag into arguments. onCreate reads them
 * back and fills the image, title, text and action label that CustomDialog holds. Both the action
 * listener and the close listener call sendCancelRequest, so either way out sends it.
 */
package ru.quavinia.android.ui.promo

import android.os.Bundle
import android.text.TextUtils
import androidx.core.text.HtmlCompat
import com.dating.mylove.R
import ru.quavinia.android.Injection
import ru.quavinia.android.repository.UtilRepository
import ru.quavinia.android.ui.common.CustomDialog

class BoostProfileDialog : CustomDialog() {

    private lateinit var utilRepository: UtilRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        utilRepository = Injection.provideUtilRepository(context)

        // Missing arguments fall back to an empty name and the female wording, because isBoy
        // defaults to false.
        val name: String = arguments?.getString("name") ?: ""
        val isBoy = arguments?.getBoolean("is_boy") ?: false

        imageId = R.drawable.pay_hint_guests
        titleId = R.string.how_increase_guests
        // The first line formats the name into the male or female string. The second is HTML
        // turned into styled text, and concat keeps that styling.
        text = TextUtils.concat(
            context!!.getString(if (isBoy) R.string.format_profile_has_droped_b else R.string.format_profile_has_droped_g, name),
            "\n",
            HtmlCompat.fromHtml(context!!.getString(R.string.html_recommend_boost_profile), HtmlCompat.FROM_HTML_MODE_LEGACY)
        )
        actionTextId = R.string.learn_more

        setActionListener {
            if (context != null) {
                dismiss()
                utilRepository.sendCancelRequest()
                BoostProfilePromoActivity.start(context!!)
            }
        }

        setCloseListener {
            utilRepository.sendCancelRequest()
        }
    }

    companion object {
        fun newInstance(name: String, isBoy: Boolean) : BoostProfileDialog {
            val dialog = BoostProfileDialog()
            dialog.arguments = Bundle().apply {
                putString("name", name)
                putBoolean("is_boy", isBoy)
            }
            return dialog
        }
    }
}
