/*
 * Turns a view click into a call to MessagesChatFragment.lambda$setActionBarRightIcon$1, passing
 * the fragment stored at creation and the clicked view.
 */
package ru.quavinia.android.fragments;

import android.view.View;

final class MessagesChatFragment$$Lambda$11 implements View.OnClickListener {
    private final MessagesChatFragment fragment;

    private MessagesChatFragment$$Lambda$11(MessagesChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns a fresh listener per call; the private constructor leaves this as the only entry
     * point.
     */
    public static View.OnClickListener create(MessagesChatFragment fragment) {
        return new MessagesChatFragment$$Lambda$11(fragment);
    }

    @Override
    public void onClick(View view) {
        MessagesChatFragment.lambda$setActionBarRightIcon$1(this.fragment, view);
    }
}
