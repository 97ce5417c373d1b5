/*
 * RxJava Consumer that prints each Throwable it receives to standard error; it keeps no state, so
 * one instance is shared by all callers.
 */
package ru.quavinia.android.fragments;

import io.reactivex.functions.Consumer;

final class MessagesChatFragment$$Lambda$16 implements Consumer {
    private static final MessagesChatFragment$$Lambda$16 instance = new MessagesChatFragment$$Lambda$16();

    private MessagesChatFragment$$Lambda$16() {
    }

    public static Consumer create() {
        // Always returns the same instance rather than a new one.
        return instance;
    }

    @Override
    public void accept(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
