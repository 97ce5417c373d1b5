/*
 * Mutable event holding a message text and an integer close reason code.
 */
package ru.quavinia.android.model.eventbus.videochat;

public class VideoChatCloseEvent {

    public String message;
    public int closeReason;
}
