/*
 * Dialog listener that forwards the dialog and the value for the pressed button to
 * MessagesChatFragment.lambda$showImage$42, together with the fragment held since creation.
 */
package ru.quavinia.android.fragments;

import android.content.DialogInterface;

final class MessagesChatFragment$$Lambda$20 implements DialogInterface.OnClickListener {
    private final MessagesChatFragment fragment;

    private MessagesChatFragment$$Lambda$20(MessagesChatFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(MessagesChatFragment fragment) {
        return new MessagesChatFragment$$Lambda$20(fragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MessagesChatFragment.lambda$showImage$42(this.fragment, dialogInterface, i);
    }
}
