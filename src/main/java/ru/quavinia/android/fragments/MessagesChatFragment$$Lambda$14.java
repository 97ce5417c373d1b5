/*
 * Acts as an RxJava Function that maps each Integer to whatever
 * MessagesChatFragment.lambda$onViewCreated$31 returns for the stored fragment.
 */
package ru.quavinia.android.fragments;

import io.reactivex.functions.Function;

final class MessagesChatFragment$$Lambda$14 implements Function {
    private final MessagesChatFragment fragment;

    private MessagesChatFragment$$Lambda$14(MessagesChatFragment fragment) {
        this.fragment = fragment;
    }

    public static Function create(MessagesChatFragment fragment) {
        return new MessagesChatFragment$$Lambda$14(fragment);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return MessagesChatFragment.lambda$onViewCreated$31(this.fragment, (Integer) obj);
    }
}
