/*
 * Filter map from names to values, with a subset test between two sets; nothing in the class
 * assigns values.
 */
package ru.quavinia.android.vo;

/**
 * A set of user filters that a bonus or gallery item applies to.
 */
public class FilterSet {
    private java.util.Map<String, String> values;

    public java.util.Map<String, String> getValues() {
        return values;
    }

    /**
     * True when every value of the other set is also in this one.
     */
    public boolean matches(FilterSet other) {
        // For example, this {age: 25, city: x} against other {age: 25} gives true, and against
        // {age: 30} gives false. A null or empty other always matches.
        if (other == null || other.values == null) {
            return true;
        }
        for (java.util.Map.Entry<String, String> entry : other.values.entrySet()) {
            if (values == null || !entry.getValue().equals(values.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
