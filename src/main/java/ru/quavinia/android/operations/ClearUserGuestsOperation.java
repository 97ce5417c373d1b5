/*
 * Operation on "guests" with method "guests-clean"; it adds no params of its own.
 */
package ru.quavinia.android.operations;

public class ClearUserGuestsOperation extends SingleOperation {

    public ClearUserGuestsOperation() {
        super("guests");
    }

    @Override
    public String getMethod() {
        return "guests-clean";
    }
}
