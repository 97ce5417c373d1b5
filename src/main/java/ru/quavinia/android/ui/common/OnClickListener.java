/*
 * Callback that receives one typed value; EditDialog passes it the trimmed input.
 */
package ru.quavinia.android.ui.common;

public interface OnClickListener<T> {
    void accept(T param);
}
