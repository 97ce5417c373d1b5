/*
 * RxJava Consumer that passes each received Intent, with the fragment stored at creation, to
 * MessagesChatFragment.lambda$onViewCreated$27.
 */
package ru.quavinia.android.fragments;

import android.content.Intent;

import io.reactivex.functions.Consumer;

final class MessagesChatFragment$$Lambda$4 implements Consumer {
    private final MessagesChatFragment fragment;

    private MessagesChatFragment$$Lambda$4(MessagesChatFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(MessagesChatFragment fragment) {
        return new MessagesChatFragment$$Lambda$4(fragment);
    }

    @Override
    public void accept(Object obj) throws Exception {
        MessagesChatFragment.lambda$onViewCreated$27(this.fragment, (Intent) obj);
    }
}
