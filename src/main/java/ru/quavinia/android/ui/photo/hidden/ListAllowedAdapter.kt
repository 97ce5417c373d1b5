/*
 * Shows a list of hidden contacts, one row each with avatar, name, age text and a friend checkbox,
 * and reports checkbox changes to an optional callback. getView reuses recycled rows through a
 * ListRowHolder kept in the view tag, then rebinds every field from the contact at that position,
 * and loadAvatar chooses between a remote avatar and a sex-based fallback image. Ticking a
 * checkbox writes is_friend back into the contact object, so later rebinds of that row show the
 * new state.
 */
package ru.quavinia.android.ui.photo.hidden

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.dating.mylove.R

import ru.quavinia.android.glide.GlideApp
import ru.quavinia.android.`object`.setting.HiddenContact
import ru.quavinia.android.utils.PhotosUtils
import ru.quavinia.android.utils.UserUtil
import ru.quavinia.android.utils.interfaces.ChangeUserStateCallback

class ListAllowedAdapter(
      private val context: Context,
      resource: Int,
      private val hiddenContacts: List<HiddenContact>
) : ArrayAdapter<HiddenContact>(context, resource, hiddenContacts) {
      /**
       * Optional; when null, a checkbox change still updates the contact but nobody else is told.
       */
      var changeStateCallback: ChangeUserStateCallback? = null

      private val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

      override fun getCount(): Int = hiddenContacts.size

      /**
       * Ids are plain positions, so they follow the row's place in the list rather than the
       * contact.
       */
      override fun getItemId(position: Int): Long = position.toLong()

      override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ListRowHolder
            // A freshly inflated row gets its holder stored in the tag, so any row handed back
            // here as convertView carries a ListRowHolder.
            if (convertView == null) {
                  view = inflater.inflate(R.layout.list_item_hidden_contact, parent, false)
                  holder = ListRowHolder(view)
                  view.tag = holder
            } else {
                  view = convertView
                  holder = view.tag as ListRowHolder
            }
            val hiddenContact = hiddenContacts[position]
            val allow = UserUtil.isAllowed(hiddenContact.state)
            holder.checkbox.isChecked = hiddenContact.is_friend
            holder.info.text = hiddenContact.getAgeText(context)
            holder.name.text = hiddenContact.name
            // Contacts that are not allowed are shown struck through
            holder.name.paintFlags =
                  if (allow) {
                        // Only the strike-through bit is cleared or set, keeping other paint
                        // flags; both branches are needed because a recycled row may still carry
                        // the flag from a contact shown earlier.
                        holder.name.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                  } else {
                        holder.name.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                  }
            loadAvatar(allow, holder, hiddenContact)
            // Setting the listener on every bind ties a recycled checkbox to the current contact;
            // isChecked already holds the toggled value when the click arrives.
            holder.checkbox.setOnClickListener {
                  val friend = holder.checkbox.isChecked
                  hiddenContact.is_friend = friend
                  val callback = changeStateCallback
                  if (callback != null) {
                        callback.onUserStateChanged(hiddenContact.login, friend)
                  }
            }
            return view
      }

      private fun loadAvatar(
            allow: Boolean,
            holder: ListRowHolder,
            hiddenContact: HiddenContact
      ) {

            // A remote avatar loads only for an allowed contact with a non-empty avatar_100 that
            // PhotosUtils accepts; a contact that is not allowed gets the fallback even if it has
            // an avatar.
            if (allow && !TextUtils.isEmpty(hiddenContact.avatar_100)
                        && PhotosUtils.isValidAvatar(hiddenContact)) {
                  GlideApp.with(holder.avatar.context)
                        .asBitmap()
                        .apply(RequestOptions.centerCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(hiddenContact.avatar_100)
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(holder.avatar)
            } else {
                  // Clearing cancels any Glide request still pending for this recycled view, so a
                  // late load cannot replace the fallback image.
                  GlideApp.with(holder.avatar.context).clear(holder.avatar)
                  holder.avatar.setImageResource(UserUtil.getAvatarRes(hiddenContact.sex))
            }
      }

      private class ListRowHolder(row: View) {
            val avatar: ImageView
            val name: TextView
            val info: TextView
            val checkbox: CheckBox

            init {
                  avatar = row.findViewById<View>(R.id.avatar) as ImageView
                  name = row.findViewById<View>(R.id.name) as TextView
                  info = row.findViewById<View>(R.id.info) as TextView
                  checkbox = row.findViewById<View>(R.id.contact_checkbox) as CheckBox
            }
      }

}
