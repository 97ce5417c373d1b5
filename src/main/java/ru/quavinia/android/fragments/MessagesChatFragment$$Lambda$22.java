/*
 * Runnable that, when run, calls MessagesChatFragment.notifyLastItemInserted with the fragment
 * captured at creation.
 */
package ru.quavinia.android.fragments;

final class MessagesChatFragment$$Lambda$22 implements Runnable {
    private final MessagesChatFragment fragment;

    private MessagesChatFragment$$Lambda$22(MessagesChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call wraps the fragment in a new Runnable; the constructor is private.
     */
    public static Runnable create(MessagesChatFragment fragment) {
        return new MessagesChatFragment$$Lambda$22(fragment);
    }

    @Override
    public void run() {
        MessagesChatFragment.notifyLastItemInserted(this.fragment);
    }
}
