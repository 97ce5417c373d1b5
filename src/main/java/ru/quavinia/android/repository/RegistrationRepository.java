/*
 * Forwards each registration step to the service. Form loads and saves go through NetworkResource
 * and arrive as Resource values, while confirmation and the account-creating calls return the
 * service's LiveData unchanged. The account-creating calls first parse the stored install referrer
 * as a query string. They send its campaign fields with the install and last-launch times. One
 * shared instance is kept.
 */
package ru.quavinia.android.repository;

import android.net.Uri;

import androidx.lifecycle.LiveData;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.MyResponse;
import ru.quavinia.android.api.vo.RegConfirmation;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.CalendarDate;
import ru.quavinia.android.vo.Location;
import ru.quavinia.android.vo.Registration;
import ru.quavinia.android.vo.Resource;

public class RegistrationRepository {

    private MyLoveService service;

    private static RegistrationRepository instance;

    private RegistrationRepository(MyLoveService service) {
        this.service = service;
    }

    /**
     * Only the first call's service is kept; later calls return that instance.
     */
    public static RegistrationRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new RegistrationRepository(service);
        }
        return instance;
    }

    /**
     * Each call starts a new one-shot request; the form is not cached.
     */
    public LiveData<Resource<RegConfirmation>> getConfirmation() {
        return new NetworkResource<RegConfirmation>() {
            @Override
            protected LiveData<CommandResponse<RegConfirmation>> createCall() {
                return service.getRegistrationConfirmationForm();
            }
        }.getResult();
    }

    /** The city (with its region and country) at the given place. */
    public LiveData<Resource<Location>> getCityByLocation(Double longitude, Double latitude) {
        return new NetworkResource<Location>() {
            @Override
            protected LiveData<CommandResponse<Location>> createCall() {
                // Longitude is passed before latitude, in the same order as this method's
                // parameters.
                return service.getCityIdByLocation(longitude, latitude);
            }
        }.getResult();
    }

    /**
     * Returns the raw CommandResponse LiveData with no Resource mapping, so callers handle errors
     * themselves.
     */
    public LiveData<CommandResponse<Object>> confirmRegistration(String uid) {
        return service.confirmRegistration(uid);
    }

    /**
     * Sends the birthdate, its calendar form and the timestamp; the final service argument is null
     * here.
     */
    public LiveData<Resource<Object>> saveRegistrationDate(String birthdate, CalendarDate calendar, long timestamp) {
        return new NetworkResource<Object>() {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.setRegistrationConfirmationForm(birthdate, calendar, timestamp, null);
            }
        }.getResult();
    }

    public LiveData<Resource<Object>> saveCityDate(String fieldName, CalendarDate city, long id) {
        return new NetworkResource<Object>() {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                // The stage text, the number 4 and the final text are fixed; fieldName, city and
                // id fill their slots and the other optional arguments are null.
                return service.submitRegistrationStage("date_city", 4, null, fieldName, city, id, null, null, null, "email");
            }
        }.getResult();
    }

    public LiveData<MyResponse<Object, Object>> registerUser(String phone, String sex, String name, String birthDate, String cityId) {
        // The referrer is read on every call, so a referrer stored later is picked up.
        String utmUrl = AppPreferences.getInstance().getReferrer();

        // The referrer is taken as an already encoded query, so getQueryParameter decodes each
        // value; for example, "utm_source=ads&utm_medium=cpc" gives utm_source "ads", utm_medium
        // "cpc" and null for every absent key.
        Uri utm_uri = new Uri.Builder().encodedQuery(utmUrl).build();
        String utm_source = utm_uri.getQueryParameter("utm_source");
        String utm_medium = utm_uri.getQueryParameter("utm_medium");
        String utm_term = utm_uri.getQueryParameter("utm_term");
        String utm_content = utm_uri.getQueryParameter("utm_content");
        String utm_campaign = utm_uri.getQueryParameter("utm_campaign");
        // gclid and the ad and campaign keys below come from the same parsed query as the utm
        // keys.
        String gclid = utm_uri.getQueryParameter("gclid");

        long install_time = AppPreferences.getInstance().getInstallTime();
        // update_time is filled with the last-launch time from preferences.
        long update_time = AppPreferences.getInstance().getLastLaunch();
        String ad_event_id  =  utm_uri.getQueryParameter("ad_event_id");
        String ad_group_id =  utm_uri.getQueryParameter("ad_group_id");
        String ad_type =  utm_uri.getQueryParameter("ad_type");
        String campaign_id =  utm_uri.getQueryParameter("campaign_id");
        String campaign_name =  utm_uri.getQueryParameter("campaign_name");
        String campaign_type =  utm_uri.getQueryParameter("campaign_type");
        String network_type =  utm_uri.getQueryParameter("network_type");

       // The service takes name before sex, the reverse of this method's parameters, so the
       // argument order follows the service signature.
       return service.register(phone, name, sex, cityId, birthDate, utm_source, utm_medium,
                utm_term, utm_content, utm_campaign, gclid, install_time, update_time, ad_event_id, ad_group_id, ad_type, campaign_id, campaign_name, campaign_type, network_type, utmUrl
               );
    }

    public LiveData<MyResponse<Registration, RegistrationError>> submitCaptchaRegistration(String phone, String sex, String search_sex){
        String utmUrl = AppPreferences.getInstance().getReferrer();

        // Parsed the same way as in registerUser, so the same keys yield the same values.
        Uri utm_uri = new Uri.Builder().encodedQuery(utmUrl).build();
        String utm_source = utm_uri.getQueryParameter("utm_source");
        String utm_medium = utm_uri.getQueryParameter("utm_medium");
        String utm_term = utm_uri.getQueryParameter("utm_term");
        String utm_content = utm_uri.getQueryParameter("utm_content");
        String utm_campaign = utm_uri.getQueryParameter("utm_campaign");
        String gclid = utm_uri.getQueryParameter("gclid");

        long install_time = AppPreferences.getInstance().getInstallTime();
        long update_time = AppPreferences.getInstance().getLastLaunch();
        String ad_event_id  =  utm_uri.getQueryParameter("ad_event_id");
        String ad_group_id =  utm_uri.getQueryParameter("ad_group_id");
        String ad_type =  utm_uri.getQueryParameter("ad_type");
        String campaign_id =  utm_uri.getQueryParameter("campaign_id");
        String campaign_name =  utm_uri.getQueryParameter("campaign_name");
        String campaign_type =  utm_uri.getQueryParameter("campaign_type");
        String network_type =  utm_uri.getQueryParameter("network_type");

        // Here sex comes before phone, and the literal "captcha" fills the fourth slot.
        return service.registerWithCaptcha(sex, phone, search_sex, "captcha", utm_source, utm_medium,
                utm_term, utm_content, utm_campaign, gclid, install_time, update_time, ad_event_id, ad_group_id, ad_type, campaign_id, campaign_name, campaign_type, network_type, utmUrl);
    }

    public LiveData<MyResponse<Registration, RegistrationError>> submitCaptchaVerification(String sex, String search_sex, String code){
        String utmUrl = AppPreferences.getInstance().getReferrer();

        Uri utm_uri = new Uri.Builder().encodedQuery(utmUrl).build();
        String utm_source = utm_uri.getQueryParameter("utm_source");
        String utm_medium = utm_uri.getQueryParameter("utm_medium");
        String utm_term = utm_uri.getQueryParameter("utm_term");
        String utm_content = utm_uri.getQueryParameter("utm_content");
        String utm_campaign = utm_uri.getQueryParameter("utm_campaign");
        String gclid = utm_uri.getQueryParameter("gclid");

        long install_time = AppPreferences.getInstance().getInstallTime();
        long update_time = AppPreferences.getInstance().getLastLaunch();
        String ad_event_id  =  utm_uri.getQueryParameter("ad_event_id");
        String ad_group_id =  utm_uri.getQueryParameter("ad_group_id");
        String ad_type =  utm_uri.getQueryParameter("ad_type");
        String campaign_id =  utm_uri.getQueryParameter("campaign_id");
        String campaign_name =  utm_uri.getQueryParameter("campaign_name");
        String campaign_type =  utm_uri.getQueryParameter("campaign_type");
        String network_type =  utm_uri.getQueryParameter("network_type");

        // No phone is sent on this step; the user's code follows the fixed "captcha" value.
        return service.verifyCaptcha(sex, search_sex, "captcha", code, utm_source, utm_medium,
                utm_term, utm_content, utm_campaign, gclid, install_time, update_time, ad_event_id, ad_group_id, ad_type, campaign_id, campaign_name, campaign_type, network_type, utmUrl);
    }

    public LiveData<MyResponse<Registration, RegistrationError>> submitCaptchaRegistrationWithCode(String sex, String search_sex, String rCodeHash, String code) {
        String utmUrl = AppPreferences.getInstance().getReferrer();

        Uri utm_uri = new Uri.Builder().encodedQuery(utmUrl).build();
        String utm_source = utm_uri.getQueryParameter("utm_source");
        String utm_medium = utm_uri.getQueryParameter("utm_medium");
        String utm_term = utm_uri.getQueryParameter("utm_term");
        String utm_content = utm_uri.getQueryParameter("utm_content");
        String utm_campaign = utm_uri.getQueryParameter("utm_campaign");
        String gclid = utm_uri.getQueryParameter("gclid");

        long install_time = AppPreferences.getInstance().getInstallTime();
        long update_time = AppPreferences.getInstance().getLastLaunch();
        String ad_event_id  =  utm_uri.getQueryParameter("ad_event_id");
        String ad_group_id =  utm_uri.getQueryParameter("ad_group_id");
        String ad_type =  utm_uri.getQueryParameter("ad_type");
        String campaign_id =  utm_uri.getQueryParameter("campaign_id");
        String campaign_name =  utm_uri.getQueryParameter("campaign_name");
        String campaign_type =  utm_uri.getQueryParameter("campaign_type");
        String network_type =  utm_uri.getQueryParameter("network_type");

        // rCodeHash goes before "captcha" and the code, and the attribution fields keep the same
        // order as in the other captcha calls.
        return service.registerWithCaptchaCode(sex, search_sex, rCodeHash, "captcha", code, utm_source, utm_medium,
                utm_term, utm_content, utm_campaign, gclid, install_time, update_time, ad_event_id, ad_group_id, ad_type, campaign_id, campaign_name, campaign_type, network_type, utmUrl);
    }

    /**
     * The quick registration by name (with the e-mail when one is given), sending the same
     * attribution fields as registerUser; force answers the server's need_force.
     */
    public LiveData<MyResponse<Registration, RegistrationError>> registerQuick(String name, String email, String pid, String force) {
        String utmUrl = AppPreferences.getInstance().getReferrer();
        Uri utm_uri = new Uri.Builder().encodedQuery(utmUrl).build();
        long install_time = AppPreferences.getInstance().getInstallTime();
        long update_time = AppPreferences.getInstance().getLastLaunch();
        // A non-null email selects the e-mail call, which takes no force argument; force is sent
        // only on the name-only path.
        if (email != null) {
            return service.registerQuickWithEmail(email, name, pid, null, utm_uri.getQueryParameter("utm_source"),
                    utm_uri.getQueryParameter("utm_medium"), utm_uri.getQueryParameter("utm_term"), utm_uri.getQueryParameter("utm_content"),
                    utm_uri.getQueryParameter("utm_campaign"), utm_uri.getQueryParameter("gclid"), install_time, update_time,
                    utm_uri.getQueryParameter("ad_event_id"), utm_uri.getQueryParameter("ad_group_id"), utm_uri.getQueryParameter("ad_type"),
                    utm_uri.getQueryParameter("campaign_id"), utm_uri.getQueryParameter("campaign_name"), utm_uri.getQueryParameter("campaign_type"),
                    utm_uri.getQueryParameter("network_type"), utmUrl);
        }
        // Query values are read inline here rather than into locals, and the third service
        // argument is null on both paths.
        return service.registerQuick(name, pid, null, force, utm_uri.getQueryParameter("utm_source"),
                utm_uri.getQueryParameter("utm_medium"), utm_uri.getQueryParameter("utm_term"), utm_uri.getQueryParameter("utm_content"),
                utm_uri.getQueryParameter("utm_campaign"), utm_uri.getQueryParameter("gclid"), install_time, update_time,
                utm_uri.getQueryParameter("ad_event_id"), utm_uri.getQueryParameter("ad_group_id"), utm_uri.getQueryParameter("ad_type"),
                utm_uri.getQueryParameter("campaign_id"), utm_uri.getQueryParameter("campaign_name"), utm_uri.getQueryParameter("campaign_type"),
                utm_uri.getQueryParameter("network_type"), utmUrl);
    }
}
