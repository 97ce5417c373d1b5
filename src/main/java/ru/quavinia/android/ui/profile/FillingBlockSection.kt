/*
 * Renders one section row that pages horizontally through the blocks held by a shared
 * FillingBlockAdapter and shows a completion percentage derived from their count. Callers mark
 * blocks selected or not through the setters, which add or remove block numbers in that adapter;
 * the section takes up a row only while it is visible and the adapter is non-empty. On bind, the
 * view holder attaches the adapter, counts its blocks, derives the percentage and its colour, and
 * refreshes a footer with prev and next buttons and a counter label built from a 1-based position
 * and the page count.
 */
package ru.quavinia.android.ui.profile

import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dating.mylove.R

import kotlin.math.roundToInt

import ru.quavinia.android.R.id
import ru.quavinia.android.ui.common.EmptySpacesView
import ru.quavinia.android.ui.common.StartSnapHelper
import ru.quavinia.android.widget.Section

class FillingBlockSection(
    private val visible: Boolean,
    fillingBlockOnClickListener: FillingBlockOnClickListener
) : Section() {

    private val adapter = FillingBlockAdapter(fillingBlockOnClickListener)

    /**
     * The setters below use block numbers 1, 4, 5, 6 and 7; selecting adds a block once,
     * deselecting removes it, and the display catches up on the next bind.
     */
    private fun setBlockSelected(selected: Boolean, block: Int) {
        if (selected) adapter.addBlock(block) else adapter.removeBlock(block)
    }

    fun setBlockOneSelected(selected: Boolean) {
        setBlockSelected(selected, 1)
    }

    fun setBlockFourSelected(selected: Boolean) {
        setBlockSelected(selected, 4)
    }

    fun setPhotoBlockSelected(selected: Boolean) {
        setBlockSelected(selected, 5)
    }

    fun setBlockSixSelected(selected: Boolean) {
        setBlockSelected(selected, 6)
    }

    fun setBlockSevenSelected(selected: Boolean) {
        setBlockSelected(selected, 7)
    }


    /**
     * Zero content means the section contributes no row, so an empty adapter hides the whole block
     * strip.
     */
    override fun getContentCount() = if (visible && adapter.itemCount > 0) 1 else 0

    override fun getItemLayoutId() = R.layout.item_filling_block

    override fun createItemViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        holder.bind(adapter)
    }

    interface FillingBlockOnClickListener {

        fun onBlockOneClick()

        fun onBlockTwoClick()

        fun onBlockThreeClick()

        fun onBlockFourClick()

        fun onBlockFiveClick()

        fun onBlockSixClick()

        fun onBlockSevenClick()
    }

    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view), EmptySpacesView {

        private val blocksList = view.findViewById<RecyclerView>(id.blocks)
        private val counterView = view.findViewById<TextView>(id.blocks_count)
        private val progressBar = view.findViewById<ImageView>(id.progress_bar)
        private val progressPercent = view.findViewById<TextView>(id.progress_percent)
        private val footer = view.findViewById<View>(id.footer)
        private val layoutManager =
            LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        /**
         * 1-based index of the block the footer reports; pageCount is the number of blocks in the
         * adapter at the last bind.
         */
        private var position: Int = 1
        private var pageCount: Int = 1

        init {
            blocksList.layoutManager = layoutManager
            StartSnapHelper().attachToRecyclerView(blocksList)
            // When scrolling stops, the first visible block becomes the current 1-based position
            // and the footer is redrawn.
            blocksList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val pos = layoutManager.findFirstVisibleItemPosition()
                        if (pos != RecyclerView.NO_POSITION) {
                            position = pos + 1
                            updateFooter()
                        }
                    }
                }
            })

            // Prev and next wrap around: back from 1 goes to pageCount and forward from pageCount
            // goes to 1; scrollToPosition takes a 0-based index, hence position - 1.
            view.findViewById<AppCompatImageButton>(id.prev).setOnClickListener {
                position--
                if (position < 1) {
                    position = pageCount
                }
                updateFooter()
                blocksList.scrollToPosition(position - 1)
            }
            view.findViewById<AppCompatImageButton>(id.next).setOnClickListener {
                position++
                if (position > pageCount) {
                    position = 1
                }
                updateFooter()
                blocksList.scrollToPosition(position - 1)
            }
        }

        private fun updateFooter() {
            // With one block or none there is nothing to page through, so the footer is hidden.
            if (pageCount > 1) {
                footer.visibility = View.VISIBLE

                val mainTextColor = ContextCompat.getColor(counterView.context, R.color.text_color6)
                val counterSpannable = SpannableString(
                    counterView.context.getString(
                        R.string.photo_counter, position, pageCount
                    )
                )
                // Only the first character of the formatted counter gets the main text colour.
                counterSpannable.setSpan(
                    ForegroundColorSpan(mainTextColor),
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                counterView.text = counterSpannable
            } else {
                footer.visibility = View.GONE
            }
        }

        fun bind(adapter: FillingBlockAdapter) {
            blocksList.adapter = adapter
            pageCount = adapter.itemCount
            // Keeps the page the list is already scrolled to when rebinding, falling back to the
            // first page when no item is laid out yet.
            val pos = layoutManager.findFirstVisibleItemPosition()
            position = if (pos != RecyclerView.NO_POSITION) pos + 1 else 1

            // Each of the 7 blocks left unfilled lowers the completion percentage
            val percent = ((7.0 - pageCount.toDouble()) * 100.0 / 7.0).roundToInt()
            // Example: 3 blocks left gives (7 - 3) * 100 / 7 = 57.14, rounded to 57, which is
            // under 60 and picks progress_filled_2; 5 left gives 28.57, rounded to 29, and
            // progress_filled_1.
            val color = when {
                percent < 30 -> {
                    ContextCompat.getColor(progressBar.context, R.color.progress_filled_1)
                }
                percent < 60 -> {
                    ContextCompat.getColor(progressBar.context, R.color.progress_filled_2)
                }
                else -> {
                    ContextCompat.getColor(progressBar.context, R.color.progress_filled_3)
                }
            }
            ImageViewCompat.setImageTintList(progressBar, ColorStateList.valueOf(color))
            // Drawable levels run from 0 to 10000, so 57% becomes level 5700.
            progressBar.setImageLevel(100 * percent)
            updateFooter()
            // This notify is what makes earlier addBlock or removeBlock calls visible, since the
            // adapter does not notify on its own.
            blocksList.adapter?.notifyDataSetChanged()
            progressPercent.text = "$percent%"
            progressPercent.setTextColor(color)

        }
    }
}
