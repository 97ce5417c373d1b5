/*
 * Carries an email-settings reply that Gson fills from the SerializedName keys. It holds an
 * optional error and, for both the old and the new address, the address, a service link, a numeric
 * status and an error text.
 */
package ru.quavinia.android.model.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.Error;

public class EmailSettings {

    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("old_email_service_url")
    @Expose
    private String oldEmailServiceUrl;
    /**
     * Boxed Long so that a missing key stays null instead of silently becoming 0.
     */
    @SerializedName("old_email_status")
    @Expose
    private Long oldEmailStatus;
    @SerializedName("old_email_error_text")
    @Expose
    private String oldEmailErrorText;
    @SerializedName("old_email")
    @Expose
    private String oldEmail;
    @SerializedName("new_email_service_url")
    @Expose
    private String newEmailServiceUrl;
    @SerializedName("new_email_status")
    @Expose
    private Long newEmailStatus;
    @SerializedName("new_email_error_text")
    @Expose
    private String newEmailErrorText;
    @SerializedName("new_email")
    @Expose
    private String newEmail;

    public Error getError() {
        return error;
    }

    public String getNewEmail() {
        return newEmail;
    }

    public String getNewEmailErrorText() {
        return newEmailErrorText;
    }

    public String getNewEmailServiceUrl() {
        return newEmailServiceUrl;
    }

    public Long getNewEmailStatus() {
        // A null status, for example when new_email_status was absent, is reported as 0, so
        // callers never unbox null. A present value such as 2 is returned unchanged.
        return newEmailStatus != null ? newEmailStatus : new Long(0);
    }

    public String getOldEmail() {
        return oldEmail;
    }

    public String getOldEmailErrorText() {
        return oldEmailErrorText;
    }

    public String getOldEmailServiceUrl() {
        return oldEmailServiceUrl;
    }

    public Long getOldEmailStatus() {
        // Applies the same null-to-0 rule as the new-address status, keeping both getters
        // consistent.
        return oldEmailStatus != null ? oldEmailStatus : new Long(0);
    }
}
