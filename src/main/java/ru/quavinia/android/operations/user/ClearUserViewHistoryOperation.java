/*
 * Parameterless call that pairs the "hits-history" group given to SingleOperation with the
 * "my-history-clean" method.
 */
package ru.quavinia.android.operations.user;

import ru.quavinia.android.operations.SingleOperation;

public class ClearUserViewHistoryOperation extends SingleOperation {

    public ClearUserViewHistoryOperation() {
        super("hits-history");
    }

    @Override
    public String getMethod() {
        return "my-history-clean";
    }

}
