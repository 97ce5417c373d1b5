/*
 * Turns a view click into a call to MessagesChatFragment.lambda$sendImage$9, passing the fragment
 * held since creation and the clicked view.
 */
package ru.quavinia.android.fragments;

import android.view.View;

final class MessagesChatFragment$$Lambda$1 implements View.OnClickListener {
    private final MessagesChatFragment fragment;

    private MessagesChatFragment$$Lambda$1(MessagesChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only way to build one, since the constructor is private; each call returns a new listener.
     */
    public static View.OnClickListener create(MessagesChatFragment fragment) {
        return new MessagesChatFragment$$Lambda$1(fragment);
    }

    @Override
    public void onClick(View view) {
        MessagesChatFragment.lambda$sendImage$9(this.fragment, view);
    }
}
