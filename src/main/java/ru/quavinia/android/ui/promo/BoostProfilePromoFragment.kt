/*
 * Shows why the user's profile is hard to find and offers two ways to raise it. onViewCreated
 * builds the texts from the name, gender and place stored in AppPreferences, choosing a male or
 * female variant of each string. The main button opens UpPositionActivity and closes the host. The
 * secondary link asks the API for a free up guarantee and handles the reply asynchronously, so the
 * callback may run after the fragment has left its activity.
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
import ru.quavinia.android.ui.raise.UpPositionActivity
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.ToastHelper
import ru.quavinia.android.utils.UserUtil
import ru.quavinia.android.vo.Guarantee

class BoostProfilePromoFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appPreferences = AppPreferences.getInstance()
        val name = appPreferences.name
        // isBoy chooses between the _b and _g variant of every string below.
        val isBoy = UserUtil.isMale(appPreferences.gender)
        val place = appPreferences.place

        // The name and place are formatted into the first line, and the why-cannot-find line
        // follows after a newline.
        val profileDroppedText =
            getString(R.string.format_your_profile_place, name, place) + "\n" +
            getString(if (isBoy) R.string.why_cannot_find_b else R.string.why_cannot_find_g)
        view.findViewById<AppCompatTextView>(R.id.place).text = profileDroppedText

        val howNodeText = TextUtils.concat(
            getString(if (isBoy) R.string.how_profile_base_b_note else R.string.how_profile_base_g_note),
            "\n",
            getString(if (isBoy) R.string.how_profile_boosting_b_note else R.string.how_profile_boosting_g_note)
        )
        view.findViewById<AppCompatTextView>(R.id.how_note).text = howNodeText

        val whatResultNodeText = getString(if (isBoy) R.string.what_result_boost_profile_b_note else R.string.what_result_boost_profile_g_note)
        view.findViewById<AppCompatTextView>(R.id.what_result_note).text = whatResultNodeText

        view.findViewById<AppCompatButton>(R.id.action).setOnClickListener {
            UpPositionActivity.start(context)
            // Finishing the host removes this promo screen, so pressing back from the up-position
            // screen does not return here.
            activity?.finish()
        }

        view.findViewById<AppCompatTextView>(R.id.action_secondary).setOnClickListener {
            Application.getApi().getFreeUpGuarantee().enqueue(object : Callback<CommandResponse<Guarantee>> {

                override fun onFailure(call: Call<CommandResponse<Guarantee>>, t: Throwable) {
                    // Failures are silently ignored
                }

                override fun onResponse(call: Call<CommandResponse<Guarantee>>, response: Response<CommandResponse<Guarantee>>) {
                    // Retrofit gives a null body for non-2xx responses, so both values are then
                    // null and nothing is shown.
                    val guarantee = response.body()?.data
                    val error = response.body()?.error
                    if (guarantee != null) {
                        // Everything below uses context, activity or fragmentManager, which are no
                        // longer usable once the fragment is detached.
                        if (!isAdded) return

                        // A non-empty message wins over confirm. On success it shows a toast and
                        // closes the screen; otherwise it shows an error and the screen stays
                        // open.
                        if (!TextUtils.isEmpty(guarantee.message)) {
                            if (guarantee.isSuccess) {
                                ToastHelper.showToast(context, guarantee.message)
                                activity?.finish()
                            } else {
                                ToastHelper.showError(context, guarantee.message)
                            }
                        } else if (!TextUtils.isEmpty(guarantee.confirm)) {
                            val fragmentManager = fragmentManager
                            // This is null when the fragment is not attached, and in that case no
                            // dialog is shown.
                            if (fragmentManager != null) {
                                val confirmDialog = ConfirmDialog.newInstance()
                                confirmDialog.setMessageText(guarantee.confirm)
                                confirmDialog.setPositiveButton(R.string.yes) {
                                    UpPositionActivity.start(context)
                                    activity?.finish()
                                }
                                confirmDialog.setNegativeButton(R.string.no, null)
                                confirmDialog.show(fragmentManager, "confirm_dialog")
                            }
                        }
                    } else if (error != null) {
                        ToastHelper.showError(context, error.message)
                    }
                }
            })
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_boost_profile_promo, container, false)
    }

    companion object {
        fun newInstance() : BoostProfilePromoFragment {
            return BoostProfilePromoFragment()
        }
    }
}
