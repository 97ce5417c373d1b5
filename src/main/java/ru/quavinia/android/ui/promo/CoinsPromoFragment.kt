/*
 * Explains what coins buy, with one button each for the paid gallery, raising the search position
 * and VIP. It extends GalleryFragment: onCreateView passes the inflated view to initViews before
 * onViewCreated fills in the texts. The intro paragraph depends on the search place observed from
 * ProfileViewModel, so it is rewritten whenever that value changes.
 */
package ru.quavinia.android.ui.promo

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import com.dating.mylove.R
import ru.quavinia.android.Injection
import ru.quavinia.android.ui.common.GalleryFragment
import ru.quavinia.android.ui.gallery.PayGalleryActivity
import ru.quavinia.android.ui.profile.ProfileViewModel
import ru.quavinia.android.ui.raise.UpPositionActivity
import ru.quavinia.android.ui.vip.BuyVipActivity
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.UserUtil

class CoinsPromoFragment : GalleryFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appPreferences = AppPreferences.getInstance()
        val name = appPreferences.name
        val isBoy = UserUtil.isMale(appPreferences.gender)

        val viewModel = ViewModelProviders
            .of(this, Injection.provideViewModelFactory())
            .get(ProfileViewModel::class.java)
        viewModel.searchPlace.observe(this, {
            // The place is the pair's second value. A null pair gives 0, which falls into the
            // short text.
            val place: Int = it?.second ?: 0

            val whyUpNote = view.findViewById<AppCompatTextView>(R.id.why_up_note)
            // Above 10, for example place 25, the text names the user and their place before the
            // note. At 10 or below, including 0, only the note is shown.
            whyUpNote.text = if (place > 10) {
                TextUtils.concat(
                    getString(if (isBoy) R.string.why_up_place_b else R.string.why_up_place_g, name, place),
                    " ",
                    TextUtils.concat(
                        getString(if (isBoy) R.string.why_up_note_b else R.string.why_up_note_g)
                    )
                )
            } else {
                TextUtils.concat(
                    getString(if (isBoy) R.string.why_up_note_b else R.string.why_up_note_g)
                )
            }
        })

        val whyPayTitle = view.findViewById<AppCompatTextView>(R.id.why_pay_title)
        // Unlike the place note, this title is set once and does not follow the view model.
        whyPayTitle.text = getString(R.string.format_you_can_get_attention, name)

        view.findViewById<AppCompatButton>(R.id.why_gallery_action).setOnClickListener {
            // Unlike the boost promo, none of these buttons finishes the host activity, so this
            // screen stays underneath the one that opens.
            PayGalleryActivity.start(it.context)
        }

        view.findViewById<AppCompatButton>(R.id.why_up_action).setOnClickListener {
            UpPositionActivity.start(it.context)
        }

        view.findViewById<AppCompatButton>(R.id.why_vip_action).setOnClickListener {
            BuyVipActivity.start(it.context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.coins_promo_fragment, container, false)

        // initViews comes from GalleryFragment and runs on the new view before onViewCreated.
        initViews(view)

        return view
    }
}
