/*
 * Two checks on an avatar: whether an image exists and whether it is private.
 */
package ru.quavinia.android.utils;

public interface HasAvatar {
    boolean hasAvatarImage();
    boolean isAvatarPrivate();
}
