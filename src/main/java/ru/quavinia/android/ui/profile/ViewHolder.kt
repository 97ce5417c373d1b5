/*
 * Fills one row of a block list. bind picks the title and note strings for block types 1 through
 * 7, and then gives the row's action button the type as its tag and the shared click listener.
 * create inflates list_block_item, which provides the title, note and action ids that bind looks
 * up.
 */
package ru.quavinia.android.ui.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dating.mylove.R
import ru.quavinia.android.R.id

class ViewHolder(itemView: View, private val clickListener: View.OnClickListener) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Types outside 1 to 7 leave the title and note untouched. On a recycled holder this keeps the
     * previous row's text, but the button still gets the new tag and listener.
     */
    fun bind(type: Int) {

        when (type) {

            1 -> {
                itemView.findViewById<AppCompatTextView>(id.title).setText(R.string.about_me)
                itemView.findViewById<AppCompatTextView>(id.note)
                    .setText(R.string.words_about_yourself)
            }

            2 -> {
                itemView.findViewById<AppCompatTextView>(id.title).setText(R.string.contacts)
                // Setting the text to null clears any note left over from a row this holder showed
                // earlier.
                itemView.findViewById<AppCompatTextView>(id.note).text = null
            }

            3 -> {
                itemView.findViewById<AppCompatTextView>(id.title).setText(R.string.i_find)
                itemView.findViewById<AppCompatTextView>(id.note).text = null
            }

            4 -> {
                itemView.findViewById<AppCompatTextView>(id.title).setText(R.string.interests)
                itemView.findViewById<AppCompatTextView>(id.note)
                    .setText(R.string.list_your_interests)
            }

            5 -> {
                itemView.findViewById<AppCompatTextView>(id.title).setText(R.string.type)
                itemView.findViewById<AppCompatTextView>(id.note)
                    .setText(R.string.profile_aboutme_empty)
            }

            6 -> {
                itemView.findViewById<AppCompatTextView>(id.title)
                    .setText(R.string.edit_properties)
                itemView.findViewById<AppCompatTextView>(id.note)
                    .setText(R.string.information_about_property)
            }

            7 -> {
                itemView.findViewById<AppCompatTextView>(id.title)
                    .setText(R.string.sexual_preferences)
                itemView.findViewById<AppCompatTextView>(id.note)
                    .setText(R.string.about_your_preferences)
            }
        }

        // The block type is kept as the button's tag so the click listener can tell blocks apart
        val button = itemView.findViewById<AppCompatButton>(id.action)
        button.tag = type
        // Every holder sets the same listener on its button, so one click handler serves all rows.
        itemView.findViewById<AppCompatButton>(id.action).setOnClickListener(clickListener)
    }

    companion object {

        fun create(parent: ViewGroup, onClickListener: View.OnClickListener): ViewHolder {
            // Inflates with attachToRoot false because RecyclerView adds the view itself. Passing
            // the parent still lets its layout params apply.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_block_item, parent, false)
            return ViewHolder(view, onClickListener)
        }
    }
}
