/*
 * Wraps a value so it is delivered once: the first getContentIfNotHandled call returns it and
 * marks it handled, and every later call returns null.
 */
package ru.quavinia.android.ui.common;

public class Event<T> {
    private T content;
    private boolean handled = false;

    public Event(T content) {
        this.content = content;
    }

    @SuppressWarnings("squid:S2638")
    public T getContentIfNotHandled() {
        if (handled) {
            return null;
        } else {
            handled = true;
            return content;
        }
    }
}
