/*
 * RxJava Consumer that hands each ResultEmpty it receives to
 * MessagesChatFragment.lambda$onViewCreated$32; it holds no fragment, so one shared instance
 * serves every caller.
 */
package ru.quavinia.android.fragments;

import io.reactivex.functions.Consumer;

import ru.quavinia.android.model.common.ResultEmpty;

final class MessagesChatFragment$$Lambda$15 implements Consumer {
    /**
     * Built once when the class loads and returned by create every time.
     */
    private static final MessagesChatFragment$$Lambda$15 instance = new MessagesChatFragment$$Lambda$15();

    private MessagesChatFragment$$Lambda$15() {
    }

    public static Consumer create() {
        return instance;
    }

    @Override
    public void accept(Object obj) throws Exception {
        MessagesChatFragment.lambda$onViewCreated$32((ResultEmpty) obj);
    }
}
