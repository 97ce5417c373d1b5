/*
 * Declares two comparisons against any object: same item, and same content.
 */
package ru.quavinia.android.vo;

public interface BaseItem {
    boolean isSameItem(Object o);
    boolean isSameContent(Object o);
}
