/*
 * Explains gallery placement in texts chosen by the stored gender and name, then offers two ways
 * on. The primary button goes to PayGalleryActivity. The secondary one asks the API for a gallery
 * guarantee. Depending on the reply, it shows a toast and closes, shows an error, or asks for
 * confirmation before going to payment. Moving to payment or a successful reply finishes the
 * hosting activity.
 */
package ru.quavinia.android.ui.promo

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.dating.mylove.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.quavinia.android.Application
import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.ui.common.ConfirmDialog
import ru.quavinia.android.ui.gallery.PayGalleryActivity
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.ToastHelper
import ru.quavinia.android.utils.UserUtil
import ru.quavinia.android.vo.Guarantee

class PlaceGalleryPromoFragment: Fragment() {
    companion object {
        fun newInstance(): PlaceGalleryPromoFragment = PlaceGalleryPromoFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_palce_gallery_promo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Name and gender are read once, when the view is created. Changes made while the screen
        // is open show only after the view is rebuilt.
        val prefs = AppPreferences.getInstance()
        val name = prefs.name
        val isBoy = UserUtil.isMale(prefs.gender)

        view.findViewById<AppCompatTextView>(R.id.title).apply {
            text = getString(
                if (isBoy) R.string.format_place_gallery_b else R.string.format_place_gallery_g, name
            )
        }
        view.findViewById<AppCompatTextView>(R.id.how_note).apply {
            // The base note and the gallery note are joined by a newline. getText and
            // TextUtils.concat keep any styling from the string resources.
            text = TextUtils.concat(
                getText(if (isBoy) R.string.how_profile_base_b_note else R.string.how_profile_base_g_note)
                ,"\n" ,getText(R.string.how_profile_place_gallery_note)
            )
        }
        view.findViewById<AppCompatTextView>(R.id.what_result_note).apply {
            text = getText(if (isBoy) R.string.what_result_place_gallery_b_note else R.string.what_result_place_gallery_g_note)
        }
        // Finishing after starting payment means back from payment does not return to this promo.
        view.findViewById<AppCompatButton>(R.id.action).setOnClickListener {
            PayGalleryActivity.start(it.context)
            activity?.finish()
        }
        view.findViewById<AppCompatTextView>(R.id.action_secondary).setOnClickListener {
            // The request runs asynchronously. Retrofit on Android delivers this callback on the
            // main thread, where views and toasts can be used.
            Application.getApi().getGalleryGuarantee().enqueue(object : Callback<CommandResponse<Guarantee>> {
                override fun onResponse(
                    call: Call<CommandResponse<Guarantee>>,
                    response: Response<CommandResponse<Guarantee>>
                ) {
                    val body = response.body()
                    val commandResult = body?.data
                    val apiError = body?.error
                    // A reply with data is handled only while the fragment is attached. A
                    // non-empty message takes priority over a confirmation prompt. isSuccess then
                    // chooses between a toast that closes the screen and an error toast that keeps
                    // it open. If both message and confirm are empty, nothing is shown.
                    commandResult?.let {
                        if (!isAdded) return
                        if (!TextUtils.isEmpty(commandResult.message)) {
                            if (commandResult.isSuccess) {
                                ToastHelper.showToast(context, commandResult.message)
                                activity?.finish()
                            } else {
                                ToastHelper.showError(context, commandResult.message)
                            }
                        } else if (!TextUtils.isEmpty(commandResult.confirm)) {
                            // The confirmation is shown only when a fragment manager is available.
                            // Yes opens payment and finishes the activity, while No has no
                            // listener attached.
                            fragmentManager?.let {
                                val dialog = ConfirmDialog.newInstance()
                                dialog.setMessageText(commandResult.confirm)
                                dialog.setPositiveButton(R.string.yes) {
                                    PayGalleryActivity.start(context)
                                    activity?.finish()
                                }
                                dialog.setNegativeButton(R.string.no, null)
                                dialog.show(it, "confirm_dialog")
                            }
                        }
                    } ?: run {
                        // When the body or its data is null, the API error message is shown if an
                        // error is present.
                        apiError?.let {
                            ToastHelper.showError(context, it.message)
                        }
                    }
                }

                override fun onFailure(call: Call<CommandResponse<Guarantee>>, t: Throwable) {
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
