/*
 * Sends the "reset" method to "messages/filter", with no parameters or reply parsing defined here.
 */
package ru.quavinia.android.operations.filter;

import ru.quavinia.android.operations.SingleOperation;

public class ClearChatFilterOperation extends SingleOperation {
    public ClearChatFilterOperation() {
        super("messages/filter");
    }

    @Override
    public String getMethod() {
        return "reset";
    }
}
