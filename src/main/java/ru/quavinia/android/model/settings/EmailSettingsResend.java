/*
 * Holds an email address together with details of its mail service: a name, a domain, a web link
 * and a list of Android app entries. Gson fills the fields, and the setters let code replace any
 * of them except the error.
 */
package ru.quavinia.android.model.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.model.common.Error;

public class EmailSettingsResend {

    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("email_service_name")
    @Expose
    private String emailServiceName;
    @SerializedName("email_service_domain")
    @Expose
    private String emailServiceDomain;
    @SerializedName("email_service_url")
    @Expose
    private String emailServiceUrl;
    @SerializedName("email_service_android_app")
    @Expose
    private List<String> emailServiceAndroidApp = null;

    public String getEmail() {
        return email;
    }

    public List<String> getEmailServiceAndroidApp() {
        return emailServiceAndroidApp;
    }

    public String getEmailServiceDomain() {
        return emailServiceDomain;
    }

    public String getEmailServiceName() {
        return emailServiceName;
    }

    public String getEmailServiceUrl() {
        return emailServiceUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Stores the given list reference directly, so later changes to that list show through the
     * getter.
     */
    public void setEmailServiceAndroidApp(List<String> emailServiceAndroidApp) {
        this.emailServiceAndroidApp = emailServiceAndroidApp;
    }

    public void setEmailServiceDomain(String emailServiceDomain) {
        this.emailServiceDomain = emailServiceDomain;
    }

    public void setEmailServiceName(String emailServiceName) {
        this.emailServiceName = emailServiceName;
    }

    public void setEmailServiceUrl(String emailServiceUrl) {
        this.emailServiceUrl = emailServiceUrl;
    }
}
