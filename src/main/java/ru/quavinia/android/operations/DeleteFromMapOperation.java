/*
 * Operation on "user/profile" with method "map-del-me"; it sends no params of its own.
 */
package ru.quavinia.android.operations;

public class DeleteFromMapOperation extends SingleOperation {

    public DeleteFromMapOperation() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "map-del-me";
    }

}
