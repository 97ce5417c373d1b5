/*
 * Carries one hidden contact's profile fields between screens as a Parcelable and supplies age
 * text and avatar flags for display; the Parcel constructor and writeToParcel must keep the same
 * field order, and CREATOR rebuilds instances through that constructor.
 */
package ru.quavinia.android.`object`.setting

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.dating.mylove.R

import ru.quavinia.android.utils.HasAvatar
import ru.quavinia.android.utils.PluralHelper

data class HiddenContact(
    val login: String?,
    val name: String?,
    val age: Int,
    val sex: String?,
    val state: ArrayList<String>?,
    var is_friend: Boolean,
    val avatar_100: String?,
    val avatar_180: String?,
) : Parcelable, HasAvatar {
    /**
     * Reads the fields in exactly the order writeToParcel writes them; is_friend comes back true
     * only when the stored int is 1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readInt() == 1,
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Formats age through the ages plurals resource, so the word agrees with the number.
     */
    fun getAgeText(context: Context): String {
        return PluralHelper.getPluralString(context, R.plurals.ages, age)
    }

    /**
     * Always reports a public avatar image, whether or not avatar_100 or avatar_180 is null.
     */
    override fun hasAvatarImage(): Boolean = true

    override fun isAvatarPrivate(): Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeString(login)
        parcel?.writeString(name)
        parcel?.writeInt(age)
        parcel?.writeString(sex)
        parcel?.writeStringList(state)
        parcel?.writeInt(if (is_friend) 1 else 0)
        parcel?.writeString(avatar_100)
        parcel?.writeString(avatar_180)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HiddenContact> {
        override fun createFromParcel(parcel: Parcel): HiddenContact {
            return HiddenContact(parcel)
        }

        override fun newArray(size: Int): Array<HiddenContact?> {
            return arrayOfNulls(size)
        }
    }
}
