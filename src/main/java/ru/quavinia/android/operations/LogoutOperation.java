/*
 * Issues the "logout" method against "login", with no params or reply handling of its own.
 */
package ru.quavinia.android.operations;

public class LogoutOperation extends SingleOperation {

    public LogoutOperation() {
        super("login");
    }

    @Override
    public String getMethod() {
        return "logout";
    }
}
