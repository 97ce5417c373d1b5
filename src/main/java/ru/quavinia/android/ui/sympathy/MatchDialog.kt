/*
 * Shows a match dialog that pairs the user's avatar with the liked person's avatar and name. A
 * caller builds it with newInstance, which packs every value into the fragment arguments.
 * onCreateView reads them back, loads each avatar through one Glide request builder or falls back
 * to a gender-based resource, and wires taps to open profiles or the sympathy lists. An optional
 * dismiss listener, set fluently before showing, is invoked from onCancel and onDismiss.
 */
package ru.quavinia.android.ui.sympathy

import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.dating.mylove.R
import ru.quavinia.android.glide.GlideApp
import ru.quavinia.android.ui.profile.ProfileActivity
import ru.quavinia.android.ui.profile.ProfileAlienActivity
import ru.quavinia.android.utils.UserUtil

class MatchDialog : DialogFragment() {

    /**
     * Kept only in memory and not in the arguments, so a fragment recreated by the system starts
     * with no listener.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is removed here because window features must be requested before the
        // dialog's content view is set.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(R.drawable.rounded_dialog)

        return dialog
    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): MatchDialog {
        dismissListener = onDismissListener
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.match_fragment, null)

        // Every argument is read as nullable, so a missing arguments bundle leaves all six null
        // and both images take the fallback path.
        val myGender: String? = arguments?.getString(ARG_MY_GENDER)
        val myAvatar: Uri? = arguments?.getParcelable(ARG_MY_AVATAR)
        val likedLogin: String? = arguments?.getString(ARG_LIKED_LOGIN)
        val likedGender: String? = arguments?.getString(ARG_LIKED_GENDER)
        val likedName: String? = arguments?.getString(ARG_LIKED_NAME)
        val likedAvatar: Uri? = arguments?.getParcelable(ARG_LIKED_AVATAR)

        rootView.findViewById<AppCompatImageButton>(R.id.close).setOnClickListener { dismiss() }
        rootView.findViewById<AppCompatButton>(R.id.action).setOnClickListener {
            SympathyListsActivity.start(it.context, 2)
        }

        rootView.findViewById<AppCompatImageView>(R.id.img_you).setOnClickListener {
            ProfileActivity.start(it.context)
        }

        // The liked profile is opened by login alone, and that login can be null if the arguments
        // were absent.
        rootView.findViewById<AppCompatImageView>(R.id.img_liked).setOnClickListener {
            ProfileAlienActivity.start(it.context, likedLogin, null, null)
        }

        // Both avatars share this builder, so each gets the same circle crop, cross-fade and small
        // error image.
        val requestBuilder = GlideApp.with(this)
                .asBitmap()
                .apply(RequestOptions.circleCropTransform())
                .transition(BitmapTransitionOptions.withCrossFade())
                .error(R.drawable.ph_avatar_small)

        val title = rootView.findViewById<AppCompatTextView>(R.id.title)
        title.text = getString(R.string.it_is_match, likedName)

        // A null URI skips Glide entirely, and the view gets a local resource picked from the
        // gender string instead.
        if (myAvatar != null)
            requestBuilder.load(myAvatar).into(rootView.findViewById<AppCompatImageView>(R.id.img_you))
        else
            rootView.findViewById<AppCompatImageView>(R.id.img_you).setImageResource(UserUtil.getAvatarRes(myGender))

        if (likedAvatar != null)
            requestBuilder.load(likedAvatar).into(rootView.findViewById<AppCompatImageView>(R.id.img_liked))
        else
            rootView.findViewById<AppCompatImageView>(R.id.img_liked).setImageResource(UserUtil.getAvatarRes(likedGender))

        return rootView
    }

    override fun onCancel(dialog: DialogInterface) {
        // A cancel, such as a back press, is also reported through the dismiss listener.
        dismissListener?.onDismiss(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // super runs first so DialogFragment completes its own dismissal before the listener is
        // told.
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    companion object {
        private const val ARG_MY_GENDER = "my_gender"
        private const val ARG_MY_AVATAR = "my_avatar"
        private const val ARG_LIKED_LOGIN = "liked_login"
        private const val ARG_LIKED_GENDER = "liked_gender"
        private const val ARG_LIKED_NAME = "liked_name"
        private const val ARG_LIKED_AVATAR = "liked_avatar"

        /**
         * The login and name must be non-null here, while either avatar URI may be null, which
         * sends that image to the gender fallback.
         */
        fun newInstance(myGender: String?, myAvatar: Uri?, likedLogin: String, likedName: String, likedGender: String?, likedAvatar: Uri?): MatchDialog {
            val fragment = MatchDialog()
            val args = Bundle()
            args.putString(ARG_MY_GENDER, myGender)
            args.putParcelable(ARG_MY_AVATAR, myAvatar)
            args.putString(ARG_LIKED_LOGIN, likedLogin)
            args.putString(ARG_LIKED_GENDER, likedGender)
            args.putString(ARG_LIKED_NAME, likedName)
            args.putParcelable(ARG_LIKED_AVATAR, likedAvatar)
            fragment.arguments = args
            return fragment
        }
    }

}
