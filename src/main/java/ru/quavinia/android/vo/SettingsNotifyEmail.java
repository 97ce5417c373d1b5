/*
 * Gson-mapped email notification settings: the address status, the per-type settings and whether
 * the address still needs confirming.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public class SettingsNotifyEmail {

    @SerializedName("email_status")
    private EmailStatus emailStatus;
    @SerializedName("settings")
    private EmailNotifySettings notifySettings;
    @SerializedName("need_confirm_email")
    private Boolean needConfirmEmail;

    public EmailStatus getEmailStatus() {
        return emailStatus;
    }

    public EmailNotifySettings getNotifySettings() {
        return notifySettings;
    }

    /**
     * A missing need_confirm_email counts as true, so only an explicit false reports that no
     * confirmation is needed.
     */
    public boolean getNeedConfirmEmail() {
        return needConfirmEmail == null || needConfirmEmail;
    }
}
