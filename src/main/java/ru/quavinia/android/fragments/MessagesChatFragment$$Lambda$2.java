/*
 * Runnable that, when run, calls removeMessageFromUi directly on the fragment captured at
 * creation.
 */
package ru.quavinia.android.fragments;

final class MessagesChatFragment$$Lambda$2 implements Runnable {
    private final MessagesChatFragment fragment;

    private MessagesChatFragment$$Lambda$2(MessagesChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call wraps the fragment in a new Runnable; the constructor is private.
     */
    public static Runnable create(MessagesChatFragment fragment) {
        return new MessagesChatFragment$$Lambda$2(fragment);
    }

    @Override
    public void run() {
        this.fragment.removeMessageFromUi();
    }
}
