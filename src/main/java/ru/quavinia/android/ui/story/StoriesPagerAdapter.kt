/*
 * Pages StoryFragments over a story list for ViewPager2 and uses each story id as the stable item
 * id. setStories replaces the list and rebinds everything, and containsItem tells the state
 * adapter which fragments are still backed by a story. The on* methods take scroll events from the
 * owning fragment and send them to the StoryFragment already created for that position, doing
 * nothing if none exists.
 */
package ru.quavinia.android.ui.story

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import java.util.ArrayList
import ru.quavinia.android.vo.Story

class StoriesPagerAdapter(private val initialStoryId: Long, fragment: Fragment) : FragmentStateAdapter(fragment) {
    private var stories: List<Story> = ArrayList<Story>()
    private val host = fragment

    /**
     * This is a linear scan. Ids dropped by setStories return false, so the adapter can discard
     * those fragments.
     */
    override fun containsItem(itemId: Long): Boolean {
        stories.forEach {
            if (it.storyId == itemId) return true
        }
        return false
    }

    override fun createFragment(position: Int): Fragment {
        // Only the story matching initialStoryId is flagged as the initial one.
        // The forwarders below find the page through the fragment manager by item id.
        return StoryFragment.newInstance(stories[position].storyId, stories[position].storyId == initialStoryId)
    }

    override fun getItemId(position: Int): Long {
        return stories[position].storyId
    }

    fun setStories(value: List<Story>) {
        stories = value
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return stories.size
    }

    fun onSwiped(position: Int, direction: Hit.Direction) {
        fragmentAt(position)?.sendHit(direction)
    }

    fun onIdle(position: Int) {
        fragmentAt(position)?.restartPlayback()
    }

    fun onDragging(position: Int) {
        fragmentAt(position)?.pauseProgress()
    }

    fun onSettling(position: Int) {
        fragmentAt(position)?.reset()
    }

    private fun fragmentAt(position: Int): StoryFragment? {
        // Rejects positions outside the list, for example after it shrinks, before getItemId would
        // throw.
        if (position !in stories.indices) return null
        // FragmentStateAdapter tags each fragment as "f" plus its item id, so story id 42 is found
        // under tag f42 in the host's child manager.
        return host.childFragmentManager.findFragmentByTag("f" + getItemId(position)) as? StoryFragment
    }
}
