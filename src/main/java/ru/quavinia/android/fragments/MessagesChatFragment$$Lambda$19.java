/*
 * Dialog listener that forwards the dialog and the value for the pressed button to
 * MessagesChatFragment.lambda$showImage$41, together with the fragment held since creation.
 */
package ru.quavinia.android.fragments;

import android.content.DialogInterface;

final class MessagesChatFragment$$Lambda$19 implements DialogInterface.OnClickListener {
    private final MessagesChatFragment fragment;

    private MessagesChatFragment$$Lambda$19(MessagesChatFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(MessagesChatFragment fragment) {
        return new MessagesChatFragment$$Lambda$19(fragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MessagesChatFragment.lambda$showImage$41(this.fragment, dialogInterface, i);
    }
}
