/*
 * Declares an empty abstract class with no members or behavior.
 */
package ru.quavinia.android.ui;

public abstract class PlaceholderBaseG {
}
