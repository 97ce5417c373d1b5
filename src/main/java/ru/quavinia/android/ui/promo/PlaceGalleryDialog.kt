/*
 * Fills the shared CustomDialog with a prompt to place the profile in the gallery, using gendered
 * text. Both the action and the close path send a skip request through UtilRepository. The action
 * also dismisses the dialog and opens PlaceGalleryPromoActivity.
 */
package ru.quavinia.android.ui.promo

import android.os.Bundle
import android.text.TextUtils
import com.dating.mylove.R
import ru.quavinia.android.Injection
import ru.quavinia.android.repository.UtilRepository
import ru.quavinia.android.ui.common.CustomDialog

class PlaceGalleryDialog: CustomDialog() {

    private lateinit var utilRepository: UtilRepository

    companion object {
        /**
         * The flag is stored in the arguments bundle so it is restored when the dialog is
         * recreated.
         */
        fun newInstance(isBoy: Boolean): PlaceGalleryDialog {
            val bp = PlaceGalleryDialog()
            val bundle = Bundle()
            bundle.putBoolean("is_boy", isBoy)
            bp.arguments = bundle
            return bp
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        utilRepository = Injection.provideUtilRepository(context)

        // Missing arguments fall back to false, which selects the _g string below.
        val isBoy = arguments?.getBoolean("is_boy") ?: false

        imageId = R.drawable.pay_hint_guests
        titleId = R.string.how_increase_guests
        // The gendered sentence and the HTML recommendation text are joined with a space.
        // TextUtils.concat keeps any spans from the resource text.
        text = TextUtils.concat(context!!.getString(
            if (isBoy) R.string.format_profile_rarely_viewed_b
            else R.string.format_profile_rarely_viewed_g)
            ," ", context!!.getText(R.string.html_recommend_place_gallery))

        actionTextId = R.string.learn_more

        setActionListener { if (context != null) {
            dismiss()
            utilRepository.sendSkipRequest()
            PlaceGalleryPromoActivity.launch(context!!) } }
        setCloseListener { utilRepository.sendSkipRequest() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
