/*
 * A click listener that calls onDebouncedClick only when more than debounceInterval milliseconds
 * have passed since the previous click on this listener.
 */
package ru.quavinia.android.utils

import android.view.View
import kotlin.math.abs

abstract class DebouncedOnClickListener(private val debounceInterval: Long) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(clickedView: View) {
        val previousClickTime = lastClickTime
        // Every click resets the timestamp, even a dropped one; with an interval of 500, clicks at
        // t, t+400 and t+800 let only the first one through.
        lastClickTime = System.currentTimeMillis()

        if (abs(lastClickTime - previousClickTime) > debounceInterval) {
            onDebouncedClick(clickedView)
        }
    }

    abstract fun onDebouncedClick(v: View)
}
