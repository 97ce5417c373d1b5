/*
 * Reports that a user went online or offline; the user id may be null.
 */
package ru.quavinia.android.utils.interfaces;

import org.jetbrains.annotations.Nullable;

public interface ChangeUserStateCallback {
    void onUserStateChanged(@Nullable String userId, boolean isOnline);
}
