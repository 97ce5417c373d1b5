/*
 * Runnable that, when run, calls MessagesChatFragment.clearChatAdapter with the fragment captured
 * at creation; the thread it runs on is up to the caller.
 */
package ru.quavinia.android.fragments;

final class MessagesChatFragment$$Lambda$17 implements Runnable {
    private final MessagesChatFragment fragment;

    private MessagesChatFragment$$Lambda$17(MessagesChatFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MessagesChatFragment fragment) {
        // Each call wraps the fragment in a new Runnable.
        return new MessagesChatFragment$$Lambda$17(fragment);
    }

    @Override
    public void run() {
        MessagesChatFragment.clearChatAdapter(this.fragment);
    }
}
