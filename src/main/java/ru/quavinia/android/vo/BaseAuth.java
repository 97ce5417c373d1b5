/*
 * Read-only contract for session identity values shared by auth objects.
 */
package ru.quavinia.android.vo;

public interface BaseAuth {

    String getUid();
    String getCookie();
    String getLogin();
    String getMuid();
}
