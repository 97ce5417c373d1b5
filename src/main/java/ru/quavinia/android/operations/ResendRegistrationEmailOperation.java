/*
 * Calls registration with method resend-registration-email and adds no parameters of its own.
 */
package ru.quavinia.android.operations;

public class ResendRegistrationEmailOperation extends SingleOperation {

    public ResendRegistrationEmailOperation() {
        super("registration");
    }

    @Override
    public String getMethod() {
        return "resend-registration-email";
    }

}
