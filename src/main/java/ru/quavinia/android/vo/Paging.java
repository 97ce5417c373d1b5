/*
 * Immutable result of one page load. hasMore is stored apart from next, so the end of the list is
 * read from the flag, not from a null key.
 */
package ru.quavinia.android.vo;

import java.util.List;

/**
 * One loaded page of a list and the key of the next one.
 */
public class Paging<T> {
    public final List<T> items;
    public final String next;
    public final boolean hasMore;

    public Paging(List<T> items, String next, boolean hasMore) {
        this.items = items;
        this.next = next;
        this.hasMore = hasMore;
    }
}
