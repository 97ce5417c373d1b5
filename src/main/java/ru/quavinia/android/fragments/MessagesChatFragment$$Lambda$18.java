/*
 * Turns a view click into a call to MessagesChatFragment.lambda$openProfile$49 with the stored
 * fragment and the clicked view.
 */
package ru.quavinia.android.fragments;

import android.view.View;

final class MessagesChatFragment$$Lambda$18 implements View.OnClickListener {
    private final MessagesChatFragment fragment;

    private MessagesChatFragment$$Lambda$18(MessagesChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A new listener per call; the private constructor makes this the only way in.
     */
    public static View.OnClickListener create(MessagesChatFragment fragment) {
        return new MessagesChatFragment$$Lambda$18(fragment);
    }

    @Override
    public void onClick(View view) {
        MessagesChatFragment.lambda$openProfile$49(this.fragment, view);
    }
}
