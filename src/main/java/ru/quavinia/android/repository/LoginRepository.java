/*
 * Sends login requests to the remote service along with attribution data. The stored referrer
 * string is parsed as a URL query, and a fixed set of utm, gclid and ad/campaign parameters is
 * read from it. These values go out with the install and last-launch times from AppPreferences.
 * The two login methods differ only in the service call and the result type: an RxJava Single of
 * CommandResponse versus LiveData of MyResponse. Because the parsing steps are written out in
 * both, a new parameter must be added to each.
 */
package ru.quavinia.android.repository;

import android.net.Uri;

import androidx.lifecycle.LiveData;

import io.reactivex.Single;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.MyResponse;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Auth;
import ru.quavinia.android.vo.Login;

public class LoginRepository {
    private MyLoveService service;
    /**
     * Shared instance created by getInstance; later calls return it and ignore the service they
     * pass, though the public constructor can still build separate repositories.
     */
    private static LoginRepository instance;

    public LoginRepository(final MyLoveService service) {
        this.service = service;
    }

    public static LoginRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new LoginRepository(service);
        }
        return instance;
    }

    public Single<CommandResponse<Auth>> login(String login, String password) {
        String referrer = AppPreferences.getInstance().getReferrer();
        // The referrer is treated as an already encoded query, so getQueryParameter decodes each
        // value; e.g. referrer "utm_source=a&gclid=x%20y" yields utm_source "a" and gclid "x y",
        // while every key not present comes back null and is passed on as null.
        Uri uri = new Uri.Builder().encodedQuery(referrer).build();
        String utm_source = uri.getQueryParameter("utm_source");
        String utm_medium = uri.getQueryParameter("utm_medium");
        String utm_term = uri.getQueryParameter("utm_term");
        String utm_content = uri.getQueryParameter("utm_content");
        String utm_campaign = uri.getQueryParameter("utm_campaign");
        String gclid = uri.getQueryParameter("gclid");
        long installTime = AppPreferences.getInstance().getInstallTime();
        long lastLaunch = AppPreferences.getInstance().getLastLaunch();
        String ad_event_id = uri.getQueryParameter("ad_event_id");
        String ad_group_id = uri.getQueryParameter("ad_group_id");
        String ad_type = uri.getQueryParameter("ad_type");
        String campaign_id = uri.getQueryParameter("campaign_id");
        String campaign_name = uri.getQueryParameter("campaign_name");
        String campaign_type = uri.getQueryParameter("campaign_type");
        String network_type = uri.getQueryParameter("network_type");
        // Argument order has to match the service method's parameter list; the raw referrer is
        // sent last alongside the values parsed from it.
        return service.loginSingle(login, password, utm_source, utm_medium, utm_term, utm_content, utm_campaign, gclid, installTime, lastLaunch, ad_event_id, ad_group_id, ad_type, campaign_id, campaign_name, campaign_type, network_type, referrer);
    }

    /**
     * Same request and parameters as login, but the result is returned as LiveData for observers
     * instead of a Single to subscribe to.
     */
    public LiveData<MyResponse<Login, LoginError>> loginLive(String login, String password) {
        String referrer = AppPreferences.getInstance().getReferrer();
        Uri uri = new Uri.Builder().encodedQuery(referrer).build();
        String utm_source = uri.getQueryParameter("utm_source");
        String utm_medium = uri.getQueryParameter("utm_medium");
        String utm_term = uri.getQueryParameter("utm_term");
        String utm_content = uri.getQueryParameter("utm_content");
        String utm_campaign = uri.getQueryParameter("utm_campaign");
        String gclid = uri.getQueryParameter("gclid");
        long installTime = AppPreferences.getInstance().getInstallTime();
        long lastLaunch = AppPreferences.getInstance().getLastLaunch();
        String ad_event_id = uri.getQueryParameter("ad_event_id");
        String ad_group_id = uri.getQueryParameter("ad_group_id");
        String ad_type = uri.getQueryParameter("ad_type");
        String campaign_id = uri.getQueryParameter("campaign_id");
        String campaign_name = uri.getQueryParameter("campaign_name");
        String campaign_type = uri.getQueryParameter("campaign_type");
        String network_type = uri.getQueryParameter("network_type");
        return service.login(login, password, utm_source, utm_medium, utm_term, utm_content, utm_campaign, gclid, installTime, lastLaunch, ad_event_id, ad_group_id, ad_type, campaign_id, campaign_name, campaign_type, network_type, referrer);
    }


}
