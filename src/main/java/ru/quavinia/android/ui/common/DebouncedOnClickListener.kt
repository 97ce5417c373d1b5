/*
 * Runs onDebouncedClick only when this click lands more than debounceMillis after the previous
 * click.
 */
package ru.quavinia.android.ui.common

import android.view.View

abstract class DebouncedOnClickListener(private val debounceMillis: Long) :
    View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(view: View) {
        val lastTime = lastClickTime
        lastClickTime = System.currentTimeMillis()
        // Every click, even an ignored one, resets lastClickTime, so steady rapid tapping stays
        // suppressed, and abs also lets through a clock jump backwards.
        if (Math.abs(lastClickTime - lastTime) > debounceMillis) {
            onDebouncedClick(view)
        }
    }

    abstract fun onDebouncedClick(view: View?)
}
