/*
 * Holds the sorted block numbers shown in a horizontal list and turns a click on a block into the
 * matching FillingBlockOnClickListener call. The adapter is its own click listener for every row;
 * addBlock and removeBlock change the list without notifying, so the owning view holder's
 * notifyDataSetChanged is what refreshes the display.
 */
package ru.quavinia.android.ui.profile

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class FillingBlockAdapter(private val onBlockClickListener: FillingBlockSection.FillingBlockOnClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    View.OnClickListener {

    private val blocks: MutableList<Int> = ArrayList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(blocks[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder.create(parent, this)
    }

    /**
     * Duplicates are skipped and the list stays ascending, e.g. adding 4 to [1, 6] gives [1, 4,
     * 6].
     */
    fun addBlock(block: Int) {
        if (!blocks.contains(block)) blocks.add(block)
        blocks.sort()
    }

    fun removeBlock(block: Int) {
        blocks.remove(block)
    }

    override fun getItemCount(): Int {
        return blocks.size
    }

    /**
     * Dispatch depends on the clicked view's tag; a null view or a tag outside 1 to 7 does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.tag) {
            1 -> onBlockClickListener.onBlockOneClick()
            2 -> onBlockClickListener.onBlockTwoClick()
            3 -> onBlockClickListener.onBlockThreeClick()
            4 -> onBlockClickListener.onBlockFourClick()
            5 -> onBlockClickListener.onBlockFiveClick()
            6 -> onBlockClickListener.onBlockSixClick()
            7 -> onBlockClickListener.onBlockSevenClick()
        }
    }
}
