/*
 * Operation on "messages/contact-list" with method "clear-trash"; it overrides no params.
 */
package ru.quavinia.android.operations;

public class ClearTrashOperation extends SingleOperation {

    public ClearTrashOperation() {
        super("messages/contact-list");
    }

    @Override
    public String getMethod() {
        return "clear-trash";
    }
}
