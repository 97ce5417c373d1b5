/*
 * Static factories, callable from Java through @JvmStatic, build the two promo dialogs. Each
 * dialog is marked not cancelable before it is returned, so callers only need to show the result.
 */
package ru.quavinia.android.ui.promo

import ru.quavinia.android.ui.common.CustomDialog

class PromoHelper {

    companion object {
        @JvmStatic
        fun createBoostProfileDialog(name: String, isBoy: Boolean): CustomDialog {
            val dialog =
                BoostProfileDialog.newInstance(
                    name,
                    isBoy
                )
            dialog.setCancelable(false)
            return dialog
        }

        @JvmStatic
        fun createPlaceGalleryDialog(isBoy: Boolean): CustomDialog {
            val dialog =
                PlaceGalleryDialog.newInstance(
                    isBoy
                )
            dialog.setCancelable(false)
            return dialog
        }
    }
}
