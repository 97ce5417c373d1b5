/*
 * Shows the stories in a ViewPager2, opens at the story id passed in the arguments, and turns
 * pager scroll states into playback and swipe signals for the page fragments. onCreateView must
 * run before onViewCreated because it sets viewPager; onViewCreated then wires the adapter,
 * transformer and page callback. onCreate observes the view model's stories, and onStart asks it
 * to reload. Stories reach the adapter only once, on the first success with non-null data.
 * currentPosition, updated by onPageSelected, and pendingPosition, recorded when a drag starts,
 * let the idle state tell whether a drag ended on another page.
 */
package ru.quavinia.android.ui.story

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import com.dating.mylove.R
import ru.quavinia.android.Injection
import ru.quavinia.android.vo.Resource
import ru.quavinia.android.vo.Story

class StoryListFragment : Fragment() {
    private var adapter: StoriesPagerAdapter? = null
    private lateinit var viewPager : ViewPager2

    private lateinit var viewModel: StoryViewModel

    /**
     * Holds -1 until onViewCreated reads the argument, then follows the selected page.
     */
    private var storyId: Long = -1
    private lateinit var pageChangeCallback: OnPageChangeCallback

    /**
     * Cleared after the first successful load; later results never change the pager's list.
     */
    private var awaitingInitialLoad = true

    private var currentPosition = 0
    /**
     * The page where the last drag began. It is not cleared when the pager goes idle.
     */
    private var pendingPosition: Int? = null

    companion object {
        fun newInstance(storyId: Long): StoryListFragment {
            val fragment = StoryListFragment()

            fragment.arguments = Bundle().apply {
                putLong("story_id", storyId)
            }

            return fragment
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads each time the fragment starts. After the first successful load the observer
        // ignores the results.
        viewModel.refresh()
    }

    override fun onStop() {
        super.onStop()
        // Pauses the visible page's progress the same way the start of a drag does.
        adapter?.onDragging(currentPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws only when the arguments bundle is absent; a missing key gives 0.
        storyId = arguments?.getLong("story_id")
            ?: throw NullPointerException()

        viewPager.setPageTransformer(PageTransformer())

        // The adapter is kept when the view is rebuilt, so its stories survive even though the
        // observer no longer applies new results.
        if (adapter == null) {
            adapter = StoriesPagerAdapter(storyId, this)
        }

        viewPager.adapter = adapter

        // registering for page change callback
        pageChangeCallback = object : OnPageChangeCallback() {
            // True from a drag's start until the next idle, so only user drags report a swipe and
            // programmatic page changes do not.
            private var wasDragged = false

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager2.SCROLL_STATE_DRAGGING -> {
                        adapter?.onDragging(currentPosition)
                        pendingPosition = currentPosition
                        wasDragged = true
                    }
                    // Resets the page the drag started from. Before any drag, pendingPosition is
                    // null and nothing happens.
                    ViewPager2.SCROLL_STATE_SETTLING -> pendingPosition?.let {
                        adapter?.onSettling(it)
                    }
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        // Restarts playback on whichever page is now current, after both drags and
                        // setCurrentItem scrolls.
                        adapter?.onIdle(currentPosition)
                        if (wasDragged) {
                            wasDragged = false
                            pendingPosition?.let {
                                if (it != currentPosition) {
                                    // The hit goes to the page that was left. Dragging from page 3
                                    // to page 4 sends next to page 3, and dragging from 3 to 2
                                    // sends prev.
                                    adapter?.onSwiped(pendingPosition!!, if (pendingPosition!! > currentPosition) Hit.Direction.prev else Hit.Direction.next)
                                }
                            }
                        }
                    }
                }
                Log.d("StoryListFragment", "onPageScrollStateChanged: $state")
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                // Keeps storyId on the visible story, or -1 if there is no adapter.
                storyId = adapter?.getItemId(currentPosition) ?: -1
            }
        }

        viewPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    fun moveToNextPage(): Boolean {
        // With 5 stories, position 3 smooth-scrolls to 4, while position 4 returns false and
        // nothing moves.
        if (currentPosition + 1 < (adapter?.itemCount?:0)) {
            viewPager.setCurrentItem(currentPosition + 1)
        } else {
            return false
        }
        return true
    }

    fun moveToPreviousPage() {
        // At the first page nothing happens.
        if (currentPosition > 0) {
            viewPager.setCurrentItem(currentPosition - 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val factory = Injection.provideStoryViewModelFactory()
        viewModel = ViewModelProviders.of(this, factory).get(StoryViewModel::class.java)
        viewModel.stories.observe(this, object : Observer<Resource<List<Story>>> {
            override fun onChanged(result: Resource<List<Story>>?) {
                if (awaitingInitialLoad) {
                    if (result != null && result.status == Resource.Status.SUCCESS) {
                        if (result.data != null) {
                            adapter?.setStories(result.data)
                            for ((index, item ) in result.data.withIndex()) {
                                if (item.storyId == storyId) {
                                    // Jumps without animation to the requested story. If that
                                    // story is absent, the pager stays on page 0.
                                    viewPager.setCurrentItem(index, false)
                                    break
                                }
                            }

                            // Set only after non-null data arrives, so loading and error results
                            // keep waiting for a later success.
                            awaitingInitialLoad = false
                        }
                    }
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_story_list, container, false)

        // Get the view pager
        viewPager = view.findViewById(R.id.pager)

        return view
    }

    fun onBackPressed() {
        // Sends close to the current page's fragment, if it exists.
        adapter?.onSwiped(currentPosition, Hit.Direction.close)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onViewCreated registers a new callback each time the view is built, so the old one must
        // be removed here.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
    }
}
