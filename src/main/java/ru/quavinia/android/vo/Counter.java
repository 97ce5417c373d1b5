package ru.quavinia.android.vo;

/**
 * Immutable counter reading with a time, a key and a count.
 */
@Deprecated
public class Counter {

    public final long time;

    public final String key;

    public final int count;

    public Counter(long time, String key, int count) {
        this.time = time;
        this.key = key;
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof Counter) {

            Counter c = (Counter) o;
            // Equal when key and count match; time is ignored, and key must be non-null.
            return key.equals(c.key) && count == c.count;
        }

        return false;
    }
}
