/*
 * Turns a view click into a call to MessagesChatFragment.lambda$setActionBarRightIcon$2, passing
 * the fragment stored at creation and the clicked view.
 */
package ru.quavinia.android.fragments;

import android.view.View;

final class MessagesChatFragment$$Lambda$12 implements View.OnClickListener {
    private final MessagesChatFragment fragment;

    private MessagesChatFragment$$Lambda$12(MessagesChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns a fresh listener per call; the private constructor leaves this as the only entry
     * point.
     */
    public static View.OnClickListener create(MessagesChatFragment fragment) {
        return new MessagesChatFragment$$Lambda$12(fragment);
    }

    @Override
    public void onClick(View view) {
        MessagesChatFragment.lambda$setActionBarRightIcon$2(this.fragment, view);
    }
}
