/*
 * Immutable paging keys, set only by the constructors; the three-argument constructor passes null
 * for extra.
 */
package ru.quavinia.android.vo;

/**
 * The paging keys of a list: the keys before and after the loaded part, and extra data.
 */
public class Page {
    private final String name;
    private final String before;
    private final String after;
    private final String extra;

    public Page(String name, String before, String after) {
        this(name, before, after, null);
    }

    public Page(String name, String before, String after, String extra) {
        this.name = name;
        this.before = before;
        this.after = after;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public String getBefore() {
        return before;
    }

    public String getAfter() {
        return after;
    }

    /** The key of the next page to load. */
    public String getNext() {
        // Returns the same value as getAfter: loading goes forward from the after key, and before
        // is never returned here.
        return after;
    }

    public String getExtra() {
        return extra;
    }
}
