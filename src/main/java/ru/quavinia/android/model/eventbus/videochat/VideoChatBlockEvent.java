/*
 * Mutable event holding a user id and whether that user is blocked.
 */
package ru.quavinia.android.model.eventbus.videochat;

public class VideoChatBlockEvent {
    public boolean blocked;
    public String userId;
}
