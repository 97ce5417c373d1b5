/*
 * Relays focus changes to MessagesChatFragment.lambda$subscribeForKeyboardOnShow$66, handing over
 * the stored fragment, the view whose focus changed and whether it now has focus.
 */
package ru.quavinia.android.fragments;

import android.view.View;

final class MessagesChatFragment$$Lambda$13 implements View.OnFocusChangeListener {
    private final MessagesChatFragment fragment;

    private MessagesChatFragment$$Lambda$13(MessagesChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call wraps the fragment in a new listener, as the constructor is private.
     */
    public static View.OnFocusChangeListener create(MessagesChatFragment fragment) {
        return new MessagesChatFragment$$Lambda$13(fragment);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        MessagesChatFragment.lambda$subscribeForKeyboardOnShow$66(this.fragment, view, hasFocus);
    }
}
