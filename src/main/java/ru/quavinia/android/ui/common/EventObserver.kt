/*
 * Passes each Event's content to the callback at most once, skipping events already handled.
 */
package ru.quavinia.android.ui.common

import androidx.lifecycle.Observer

class EventObserver<T>(private val onUnhandledContent: (T) -> Unit) : Observer<Event<T>> {

    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let {
            onUnhandledContent(it)
        }
    }

}
