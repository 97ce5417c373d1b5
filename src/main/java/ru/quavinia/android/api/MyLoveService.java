/*
 * Declares the app's server API as a Retrofit interface: each method maps one server command to a
 * relative path under the 1/ prefix, its arguments to query parameters and its JSON reply to a
 * typed wrapper. Most replies use CommandResponse, and MyResponse is used where the caller needs a
 * typed error payload. Retrofit generates the implementation at runtime, so the return type alone
 * decides how a request starts: a Call must be executed or enqueued, a Single or Observable sends
 * only when subscribed, and a LiveData return needs a matching call adapter on the Retrofit
 * instance that creates this interface. Because @Query drops null arguments, a boxed parameter
 * passed as null leaves its key out of the URL, while primitive parameters are always sent. The
 * sixteen ads_ attribution keys are repeated in the same order across the login, registration and
 * attribution calls, so adding or renaming one means editing every copy.
 */
package ru.quavinia.android.api;

import androidx.lifecycle.LiveData;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import ru.quavinia.android.api.vo.AbVariant;
import ru.quavinia.android.api.vo.CaptchaRecreate;
import ru.quavinia.android.api.vo.ConfirmPhoneError;
import ru.quavinia.android.api.vo.ContactInfo;
import ru.quavinia.android.api.vo.Contacts;
import ru.quavinia.android.api.vo.FoldersMessagesCount;
import ru.quavinia.android.api.vo.FreeCoinsResponse;
import ru.quavinia.android.api.vo.Guests;
import ru.quavinia.android.api.vo.InfoComet;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.api.vo.Messages;
import ru.quavinia.android.api.vo.OAuthContactUrl;
import ru.quavinia.android.api.vo.PayCashMethods;
import ru.quavinia.android.api.vo.ProfileOAuth;
import ru.quavinia.android.api.vo.RegConfirmation;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.api.vo.ResponseFeedback;
import ru.quavinia.android.api.vo.Stickers;
import ru.quavinia.android.api.vo.Stories;
import ru.quavinia.android.api.vo.Text;
import ru.quavinia.android.api.vo.UserEmail;
import ru.quavinia.android.api.vo.UserInfoResponse;
import ru.quavinia.android.api.vo.UtilConfiguration;
import ru.quavinia.android.comet.vo.MessageDelete;
import ru.quavinia.android.model.search.settings.WhitelistedInterest;
import ru.quavinia.android.model.settings.EmailSettingsResend;
import ru.quavinia.android.vo.Auth;
import ru.quavinia.android.vo.CalendarDate;
import ru.quavinia.android.vo.Captcha;
import ru.quavinia.android.vo.ConfirmPhoneInfo;
import ru.quavinia.android.vo.CustomValue;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.GlobalGallery;
import ru.quavinia.android.vo.Guarantee;
import ru.quavinia.android.vo.ILike;
import ru.quavinia.android.vo.InfoGeoCity;
import ru.quavinia.android.vo.InfoGeoCountry;
import ru.quavinia.android.vo.InfoGeoRegion;
import ru.quavinia.android.vo.Invoice;
import ru.quavinia.android.vo.Location;
import ru.quavinia.android.vo.Login;
import ru.quavinia.android.vo.OauthPhotoList;
import ru.quavinia.android.vo.PayCash;
import ru.quavinia.android.vo.PaySuper;
import ru.quavinia.android.vo.PaySympathy;
import ru.quavinia.android.vo.PhoneInfoSettings;
import ru.quavinia.android.vo.PhotoLimit;
import ru.quavinia.android.vo.PhotoOauthAlbums;
import ru.quavinia.android.vo.PhotoOauthUrl;
import ru.quavinia.android.vo.PhotoVerifyList;
import ru.quavinia.android.vo.Privacy;
import ru.quavinia.android.vo.Registration;
import ru.quavinia.android.vo.ServerTime;
import ru.quavinia.android.vo.SettingsNotifyEmail;
import ru.quavinia.android.vo.SimpleResult;
import ru.quavinia.android.vo.SympathyList;
import ru.quavinia.android.vo.SympathyMutual;
import ru.quavinia.android.vo.SympathyReceive;
import ru.quavinia.android.vo.SympathySend;
import ru.quavinia.android.vo.SympathySent;
import ru.quavinia.android.vo.SympathySettings;
import ru.quavinia.android.vo.SympathyUsers;

/**
 * Every command is a GET except sendFeedback, so arguments, including passwords, codes and
 * receipts, travel in the query string. Several commands have more than one method, differing only
 * in return type or in which keys they send, and some paths differ only in the text after the '#'
 * sign.
 */
public interface MyLoveService {

    /**
     * Takes the country id as a boxed Long, so null omits the country key rather than sending 0;
     * getGeoCities follows the same pattern one level down, keyed by region.
     */
    @GET("1/info/geo/region")
    LiveData<CommandResponse<InfoGeoRegion>> loadGeoRegions(
            @Query("country") final Long country,
            @Query("lang") final String languageFlags
    );

    /**
     * The Boolean goes out as true or false under the key mobile:b, suffix included;
     * getPhotoOauthUrl sends a similar flag under the plain key mobile as a primitive, so there it
     * can never be left out.
     */
    @GET("1/user/profile#oauth-get-contact-url")
    Call<CommandResponse<OAuthContactUrl>> getOAuthContactUrl(
            @Query("service") final String service,
            @Query("mobile:b") final Boolean mobile
    );

    /**
     * Signs in with an auth key instead of a password. The two referrer timestamps are primitive
     * longs, so they are always in the URL and a caller without one must still pass a number such
     * as 0, while each null String of the ads_ block is simply omitted.
     */
    @GET("1/login#login-by-auth-key")
    Single<CommandResponse<Auth>> loginByAuthKey(
            @Query("auth_key") final String authKey,
            @Query("back_to") final String backTo,

            @Query("ads_utm_source") final String utm_source,
            @Query("ads_utm_medium") final String utm_medium,
            @Query("ads_utm_term") final String utm_term,
            @Query("ads_utm_content") final String utm_content,
            @Query("ads_utm_campaign") final String utm_campaign,
            @Query("ads_gclid") final String gclid,
            @Query("ads_install_referrer_timestamp") final long install_referrer_timestamp,
            @Query("ads_click_referrer_timestamp") final long click_referrer_timestamp,

            @Query("ads_ad_event_id") final String ad_event_id,
            @Query("ads_ad_group_id") final String ad_group_id,
            @Query("ads_ad_type") final String ad_type,
            @Query("ads_campaign_id") final String campaign_id,
            @Query("ads_campaign_name") final String campaign_name,
            @Query("ads_campaign_type") final String campaign_type,
            @Query("ads_network_type") final String network_type,
            @Query("ads_referral_link") final String referral_link
    );

    /**
     * A Call starts nothing by itself: the caller chooses between the blocking execute() and the
     * asynchronous enqueue(). A Call instance runs once only, so a retry needs clone().
     */
    @GET("1/info/comet")
    Call<CommandResponse<InfoComet>> getCometInfo();

    /**
     * Sends the display name and answers with the created Folder; renameFolder and deleteFolder
     * address a folder by its sys_name key instead.
     */
    @GET("1/messages/folders#folder-add")
    LiveData<CommandResponse<Folder>> addFolder(@Query("folder_name") final String folderName);

    @GET("1/user/photos#oauth-url")
    Call<CommandResponse<PhotoOauthUrl>> getPhotoOauthUrl(
            @Query("service") final String service,
            @Query("mobile") final boolean mobile
    );

    /**
     * The whole report, including the backtrace, is URL-encoded into the query string by Retrofit,
     * so its size is limited by the URL length the server accepts.
     */
    @GET("1/util#log-error")
    Call<CommandResponse<EmptyResponse>> logError(
            @Query("message") final String message,
            @Query("context") final String context,
            @Query("backtrace") final String backtrace,
            @Query("params") final String params
    );

    /**
     * The lang value is passed through unchanged, as it is for loadGeoRegions and getGeoCities.
     */
    @GET("1/info/geo/country")
    LiveData<CommandResponse<InfoGeoCountry>> loadGeoCountries(
            @Query("lang") final String languageFlags
    );

    /**
     * Looks a profile up by login; a null login leaves the key out entirely.
     */
    @GET("1/user/info")
    LiveData<CommandResponse<UserInfoResponse>> getUserInfo(@Query("login") final String login);

    @GET("1/feedback")
    LiveData<CommandResponse<ResponseFeedback>> getFeedback(
            @Query("flags") final List<String> flags
    );

    /**
     * last_tms_unix:i comes from a boxed Long, so null omits it. The filter is sent as given.
     */
    @GET("1/guests")
    Call<CommandResponse<Guests>> getGuests(
            @Query("last_tms_unix:i") final Long lastTmsUnix,
            @Query("filter") final String filter
    );


    /**
     * With Retrofit's Rx adapter, every subscription makes a new HTTP request, so subscribing
     * twice to one Single calls the server twice.
     */
    @GET("1/feedback#photo-verify-list")
    Single<CommandResponse<PhotoVerifyList>> getPhotoVerifyList();

    /**
     * ServerTime has no built-in string form in Retrofit. It is turned into text by the string
     * converter of a registered factory if one handles it, and otherwise by toString(). Either
     * bound may be null to leave its key out.
     */
    @GET("1/messages/chat")
    Call<CommandResponse<Messages>> getChatMessages(
            @Query("contact") final String contact,
            @Query("last_tms") final ServerTime lastServerTime,
            @Query("first_tms") final ServerTime firstServerTime,
            @Query("format") final String format
    );

    /**
     * The sent, received and mutual lists share one parameter shape and differ in the element type
     * inside SympathyList. ps_next is passed through as given, and null omits it.
     */
    @GET("1/sympathy#list-sent")
    Call<CommandResponse<SympathyList<SympathySent>>> getSympathySent(@Query("ps_next") final String psNext);

    /**
     * Uses the same ps_next key as the three SympathyList calls but answers with SympathyUsers
     * through LiveData.
     */
    @GET("1/sympathy")
    LiveData<CommandResponse<SympathyUsers>> getSympathyUsers(@Query("ps_next") final String psNext);

    @GET("1/sympathy#list-received")
    Call<CommandResponse<SympathyList<SympathyReceive>>> getSympathyReceived(@Query("ps_next") final String psNext);

    /**
     * Takes no arguments; the reply type PayCashMethods is all the caller gets back.
     */
    @GET("1/pay/cash#methods")
    LiveData<CommandResponse<PayCashMethods>> getPayCashMethods();

    /**
     * The body is parsed straight into EmptyResponse rather than wrapped in CommandResponse, as
     * with hidePayHint, hideGalleryPayHint and hideCashBonusPopup. services is a single String,
     * not a List, so any joining of several values is the caller's job.
     */
    @GET("1/user/profile#save-contacts")
    Call<EmptyResponse> saveContacts(@Query("services") final String services);

    /**
     * getGalleryGuarantee shares this reply type but comes from the gallery path.
     */
    @GET("1/pay/up#free-up")
    Call<CommandResponse<Guarantee>> getFreeUpGuarantee();

    /**
     * rejectSympathy, skipSympathy and sendSympathy all send login, cancel:b and update_search:b.
     * acceptSympathy sends no update_search:b, and sendSympathy adds v:i. Every flag is boxed, so
     * null drops that key.
     */
    @GET("1/sympathy#reject")
    LiveData<CommandResponse<Object>> rejectSympathy(
            @Query("login") final String login,
            @Query("cancel:b") final Boolean cancel,
            @Query("update_search:b") final Boolean updateSearch
    );

    /**
     * Password login whose reply is MyResponse<Login, LoginError>, so a failure can be read from
     * getError() as a typed LoginError. The password is URL-encoded into the query string like
     * every other argument. loginSingle calls the same command but maps the reply to Auth through
     * CommandResponse.
     */
    @GET("1/login")
    LiveData<MyResponse<Login, LoginError>> login(
            @Query("login") final String login,
            @Query("password") final String password,

            @Query("ads_utm_source") final String utm_source,
            @Query("ads_utm_medium") final String utm_medium,
            @Query("ads_utm_term") final String utm_term,
            @Query("ads_utm_content") final String utm_content,
            @Query("ads_utm_campaign") final String utm_campaign,
            @Query("ads_gclid") final String gclid,
            @Query("ads_install_referrer_timestamp") final long install_referrer_timestamp,
            @Query("ads_click_referrer_timestamp") final long click_referrer_timestamp,

            @Query("ads_ad_event_id") final String ad_event_id,
            @Query("ads_ad_group_id") final String ad_group_id,
            @Query("ads_ad_type") final String ad_type,
            @Query("ads_campaign_id") final String campaign_id,
            @Query("ads_campaign_name") final String campaign_name,
            @Query("ads_campaign_type") final String campaign_type,
            @Query("ads_network_type") final String network_type,

            @Query("ads_referral_link") final String referral_link
    );

    /**
     * The same 1/login call in the Rx form that LoginRepository.login() reads (the answer's
     * uid, cookie, login and muid as Auth).
     */
    @GET("1/login")
    Single<CommandResponse<Auth>> loginSingle(
            @Query("login") final String login,
            @Query("password") final String password,

            @Query("ads_utm_source") final String utm_source,
            @Query("ads_utm_medium") final String utm_medium,
            @Query("ads_utm_term") final String utm_term,
            @Query("ads_utm_content") final String utm_content,
            @Query("ads_utm_campaign") final String utm_campaign,
            @Query("ads_gclid") final String gclid,
            @Query("ads_install_referrer_timestamp") final long install_referrer_timestamp,
            @Query("ads_click_referrer_timestamp") final long click_referrer_timestamp,

            @Query("ads_ad_event_id") final String ad_event_id,
            @Query("ads_ad_group_id") final String ad_group_id,
            @Query("ads_ad_type") final String ad_type,
            @Query("ads_campaign_id") final String campaign_id,
            @Query("ads_campaign_name") final String campaign_name,
            @Query("ads_campaign_type") final String campaign_type,
            @Query("ads_network_type") final String network_type,

            @Query("ads_referral_link") final String referral_link
    );

    /**
     * birthday is a CalendarDate turned into text by Retrofit's string conversion, while register
     * sends its birthday key as a ready-made String. The two methods therefore format the date
     * independently. city_id and metro_id are boxed here, so either may be omitted.
     */
    @GET("1/registration#set-confirmation-form")
    LiveData<CommandResponse<Object>> setRegistrationConfirmationForm(
            @Query("gender") final String gender,
            @Query("birthday") final CalendarDate birthday,

            @Query("city_id") final Long cityId,
            @Query("metro_id") final Long metroId
    );

    /**
     * code, service and state are the same trio that getProfileOAuth and getOauthAlbums send, and
     * login and email are optional extras. MyResponse<Object, Object> leaves result and error
     * untyped, so Gson fills them with maps, lists, strings, doubles or booleans.
     */
    @GET("1/registration#oauth")
    LiveData<MyResponse<Object, Object>> registerOauth(
            @Query("code") final String code,
            @Query("service") final String service,
            @Query("state") final String state,

            @Query("login") final String login,
            @Query("email") final String email,

            @Query("ads_utm_source") final String utm_source,
            @Query("ads_utm_medium") final String utm_medium,
            @Query("ads_utm_term") final String utm_term,
            @Query("ads_utm_content") final String utm_content,
            @Query("ads_utm_campaign") final String utm_campaign,
            @Query("ads_gclid") final String gclid,
            @Query("ads_install_referrer_timestamp") final long install_referrer_timestamp,
            @Query("ads_click_referrer_timestamp") final long click_referrer_timestamp,

            @Query("ads_ad_event_id") final String ad_event_id,
            @Query("ads_ad_group_id") final String ad_group_id,
            @Query("ads_ad_type") final String ad_type,
            @Query("ads_campaign_id") final String campaign_id,
            @Query("ads_campaign_name") final String campaign_name,
            @Query("ads_campaign_type") final String campaign_type,
            @Query("ads_network_type") final String network_type,

            @Query("ads_referral_link") final String referral_link
    );

    /**
     * One of seven methods on 1/registration#quick. They differ only in which fields they send and
     * how the reply is typed. force is a String here, not a :b Boolean, so its value reaches the
     * URL exactly as the caller writes it.
     */
    @GET("1/registration#quick")
    LiveData<MyResponse<Registration, RegistrationError>> registerQuick(
            @Query("name") final String name,
            @Query("pid") final String pid,
            @Query("flags") final String flags,
            @Query("force") final String forced,

            @Query("ads_utm_source") final String utm_source,
            @Query("ads_utm_medium") final String utm_medium,
            @Query("ads_utm_term") final String utm_term,
            @Query("ads_utm_content") final String utm_content,
            @Query("ads_utm_campaign") final String utm_campaign,
            @Query("ads_gclid") final String gclid,
            @Query("ads_install_referrer_timestamp") final long install_referrer_timestamp,
            @Query("ads_click_referrer_timestamp") final long click_referrer_timestamp,

            @Query("ads_ad_event_id") final String ad_event_id,
            @Query("ads_ad_group_id") final String ad_group_id,
            @Query("ads_ad_type") final String ad_type,
            @Query("ads_campaign_id") final String campaign_id,
            @Query("ads_campaign_name") final String campaign_name,
            @Query("ads_campaign_type") final String campaign_type,
            @Query("ads_network_type") final String network_type,

            @Query("ads_referral_link") final String referral_link
    );

    /**
     * Takes no arguments and expects no payload beyond EmptyResponse; hideGalleryPayHint is the
     * gallery twin.
     */
    @GET("1/pay/up#hide-pay-hint")
    Call<EmptyResponse> hidePayHint();

    /**
     * Returns PhoneInfoSettings, while getPhoneSettings, on a different command, returns
     * ConfirmPhoneInfo.
     */
    @GET("1/settings/phone#info")
    LiveData<CommandResponse<PhoneInfoSettings>> getPhoneInfoSettings();

    /**
     * Same reply type as getFreeUpGuarantee, but reached through the gallery path.
     */
    @GET("1/pay/gallery#guarantee-use")
    Call<CommandResponse<Guarantee>> getGalleryGuarantee();

    /**
     * Identifies the photo by the owner's login plus its id. Both are boxed, so a null id drops
     * photo_id from the URL instead of sending a default.
     */
    @GET("1/user/photos#remove-photo")
    Call<CommandResponse<Object>> removePhoto(
            @Query("login") final String login,
            @Query("photo_id") final Long photoId
    );

    /**
     * Takes no arguments; the FreeCoinsResponse comes back through LiveData.
     */
    @GET("1/pay/cash#free-coins")
    LiveData<CommandResponse<FreeCoinsResponse>> getFreeCoins();

    /**
     * Like hidePayHint, but on the gallery path.
     */
    @GET("1/pay/gallery#hide-pay-hint")
    Call<EmptyResponse> hideGalleryPayHint();

    /**
     * The key with-empty-folders carries no :b suffix, unlike most Boolean keys in this interface.
     * It is still sent as true or false, and null omits it.
     */
    @GET("1/messages/folders#get-messages-count")
    LiveData<CommandResponse<FoldersMessagesCount>> getFoldersMessagesCount(
            @Query("with-empty-folders") final Boolean withEmptyFolders
    );

    /**
     * Same shape as getSympathySent and getSympathyReceived, with SympathyMutual elements.
     */
    @GET("1/sympathy#list-mutual")
    Call<CommandResponse<SympathyList<SympathyMutual>>> getSympathyMutual(@Query("ps_next") final String psNext);

    @Deprecated
    @GET("1/util#location-to-city-id")
    Single<CommandResponse<Location>> getCityIdByLocationLegacy(
            @Query("lon") final Double lon,
            @Query("lat") final Double lat
    );

    /**
     * Like the other hide commands, the body is read as EmptyResponse.
     */
    @GET("1/pay/cash#hide-bonus-popup")
    Call<EmptyResponse> hideCashBonusPopup();

    /**
     * Same as registerQuick with an added phone key placed before pid. Callers pass arguments by
     * position, so inserting a parameter anywhere shifts every call site.
     */
    @GET("1/registration#quick")
    LiveData<MyResponse<Registration, RegistrationError>> registerQuickWithPhone(
            @Query("name") final String name,
            @Query("phone") final String phone,
            @Query("pid") final String pid,
            @Query("flags") final String flags,
            @Query("force") final String forced,

            @Query("ads_utm_source") final String utm_source,
            @Query("ads_utm_medium") final String utm_medium,
            @Query("ads_utm_term") final String utm_term,
            @Query("ads_utm_content") final String utm_content,
            @Query("ads_utm_campaign") final String utm_campaign,
            @Query("ads_gclid") final String gclid,
            @Query("ads_install_referrer_timestamp") final long install_referrer_timestamp,
            @Query("ads_click_referrer_timestamp") final long click_referrer_timestamp,

            @Query("ads_ad_event_id") final String ad_event_id,
            @Query("ads_ad_group_id") final String ad_group_id,
            @Query("ads_ad_type") final String ad_type,
            @Query("ads_campaign_id") final String campaign_id,
            @Query("ads_campaign_name") final String campaign_name,
            @Query("ads_campaign_type") final String campaign_type,
            @Query("ads_network_type") final String network_type,

            @Query("ads_referral_link") final String referral_link
    );

    /**
     * count:i and variant:i are boxed Integers, so null leaves them out and the request then
     * carries only test_name and split_by.
     */
    @GET("1/ab#variant")
    LiveData<CommandResponse<AbVariant>> getAbVariant(@Query("test_name") final String name,
                                                      @Query("count:i") final Integer count,
                                                      @Query("split_by") final String splitBy,
                                                      @Query("variant:i") final Integer variant);

    /**
     * Same command as getUtilConfigurationLive; this form is cold and runs once per subscription.
     */
    @GET("1/util#configuration")
    Single<CommandResponse<UtilConfiguration>> getUtilConfiguration();

    /**
     * Takes no arguments; the PayCash reply arrives through an Rx Single.
     */
    @GET("1/pay/cash")
    Single<CommandResponse<PayCash>> getPayCash();

    /**
     * The value under folder is whatever the caller passes as oldFolderSysName. Every login
     * becomes its own contacts entry, so [a, b] gives contacts=a&contacts=b, and an empty list
     * sends no contacts key.
     */
    @GET("1/messages/contact-list2#contact-move")
    LiveData<CommandResponse<Object>> moveContacts(
            @Query("folder") final String oldFolderSysName,
            @Query("contacts") final List<String> logins
    );

    /**
     * Fetches an Invoice for one login; the same Invoice type is the input shape for nothing else
     * in this interface, only ids are sent back.
     */
    @GET("1/pay/sympathy#pay-info")
    LiveData<CommandResponse<Invoice>> getSympathyPayInfo(@Query("login") final String login);

    /**
     * Age bounds use Integer and place ids use Long under :i keys, so ids above Integer.MAX_VALUE
     * still format correctly. Any null argument leaves its key out, and the reply echoes
     * SympathySettings as getSympathySettings returns it.
     */
    @GET("1/sympathy#set-settings")
    LiveData<CommandResponse<SympathySettings>> setSympathySettings(
            @Query("age_from:i") final Integer from,
            @Query("age_to:i") final Integer to,

            @Query("place_country:i") final Long countryId,
            @Query("place_region:i") final Long regionId,
            @Query("place_city:i") final Long cityId,
            @Query("place_metro:i") final Long metroId,

            @Query("starget") final String starget,
            @Query("target") final String target
    );

    /**
     * Returns a Call for one contact, looked up by login.
     */
    @GET("1/messages/contact-list2#contact-info")
    Call<CommandResponse<ContactInfo>> getContactInfo(@Query("login") final String login);

    /**
     * Marks the chat with the given contact as read; the reply body is untyped Object.
     */
    @GET("1/messages/chat#set-messages-readed")
    LiveData<CommandResponse<Object>> setMessagesRead(@Query("contact") final String contact);

    /**
     * Takes no arguments; the Stickers payload comes back through LiveData.
     */
    @GET("1/util#get-stickers")
    LiveData<CommandResponse<Stickers>> getStickers();

    /**
     * Stores a named string value that getCustomValue reads back by the same name. Both arguments
     * are plain Strings, so non-text values must be encoded by the caller.
     */
    @GET("1/util#set-custom-value")
    Call<CommandResponse<SimpleResult>> setCustomValue(@Query("name") final String name,
                                                       @Query("value") final String value);

    /**
     * Email notification settings come back through an Rx Single.
     */
    @GET("1/settings/notify#get-mail-settings")
    Single<CommandResponse<SettingsNotifyEmail>> getNotifyEmailSettings();

    /**
     * Answers with ConfirmPhoneInfo, the same type setPhoneSettings returns as its result.
     */
    @GET("1/settings/phone#get-settings")
    LiveData<CommandResponse<ConfirmPhoneInfo>> getPhoneSettings();

    /**
     * success is a primitive boolean, so success:b is always present. trackPush sends the same
     * url, native_screen and success:b keys plus reaction.
     */
    @GET("1/util#deep-link")
    Call<CommandResponse<Object>> openDeepLink(@Query("url") final String deepLink,
                                               @Query("native_screen") final String screenName,
                                               @Query("success:b") final boolean success);

    /**
     * The read counterpart of setRegistrationConfirmationForm.
     */
    @GET("1/registration#get-confirmation-form")
    LiveData<CommandResponse<RegConfirmation>> getRegistrationConfirmationForm();

    /**
     * Arguments are lon first, then lat, in that order. Both are boxed Doubles, so a null drops
     * its key, and a non-null value is written with Double.toString, e.g. 37.6 stays 37.6.
     */
    @GET("1/util#location-to-city-id")
    LiveData<CommandResponse<Location>> getCityIdByLocation(
            @Query("lon") final Double lon,
            @Query("lat") final Double lat
    );

    /**
     * v:i is a boxed Integer, so null omits it; paySympathyInvoice sends the same v:i key and
     * returns the same SympathySend type.
     */
    @GET("1/sympathy#send")
    LiveData<CommandResponse<SympathySend>> sendSympathy(
            @Query("login") final String login,
            @Query("cancel:b") final Boolean cancel,
            @Query("update_search:b") final Boolean updateSearch,
            @Query("v:i") final Integer version
    );

    /**
     * Same three keys as rejectSympathy on a different command.
     */
    @GET("1/sympathy#skip")
    LiveData<CommandResponse<Object>> skipSympathy(
            @Query("login") final String login,
            @Query("cancel:b") final Boolean cancel,
            @Query("update_search:b") final Boolean updateSearch
    );

    /**
     * Same command as deleteMessageObservable, delivered through LiveData. A null muid drops
     * muid:i from the URL.
     */
    @GET("1/messages/chat#message-delete")
    LiveData<CommandResponse<MessageDelete>> deleteMessage(@Query("muid:i") Long muid);

    /**
     * Receipt data and its signature are sent in the query string. payCashAndroidInvoice sends the
     * same three keys plus payment_value and payment_currency. invoice_id:i carries the suffix
     * here, while paySympathyInvoice sends plain invoice_id.
     */
    @GET("1/pay/sympathy#android-pay-invoice")
    LiveData<CommandResponse<SimpleResult>> payAndroidSympathyInvoice(
            @Query("invoice_id:i") final Long invoiceId,
            @Query("receipt_data") final String receiptData,
            @Query("receipt_sign") final String receiptSign
    );

    /**
     * story_id has no :i suffix here, while likeStory uses story_id:i for the same Long id.
     * frame_time:i comes from a Long, so a time beyond the int range is still written out in full.
     */
    @GET("1/story#hit")
    LiveData<CommandResponse<Object>> hitStory(
            @Query("story_id") final Long storyId,
            @Query("frame_number:i") final Integer frameNo,
            @Query("frame_time:i") final Long frameTime,
            @Query("direction") final String direction,
            @Query("why") final String why
    );

    /**
     * Read half of the privacy settings; setPrivacySettings writes the two flags.
     */
    @GET("1/settings/privacy#get-settings")
    Single<CommandResponse<Privacy>> getPrivacySettings();

    /**
     * Asks for a new captcha for the given uid; solveCaptcha later sends the same uid with a
     * solution.
     */
    @GET("1/captcha#recreate")
    LiveData<CommandResponse<CaptchaRecreate>> recreateCaptcha(@Query("uid") final String uid);

    /**
     * Sends the service, code and state trio. getOauthPhotos then adds album_id, mobile and page
     * for a chosen album.
     */
    @GET("1/user/photos#oauthAlbums")
    Call<CommandResponse<PhotoOauthAlbums>> getOauthAlbums(
            @Query("service") final String service,
            @Query("code") final String code,
            @Query("state") final String state
    );

    /**
     * The only POST and the only multipart request. A MultipartBody.Part parameter is added as
     * given, so the caller must set its own form name and filename headers when building the part.
     * category_id and file_name still go in the URL query, not in the body.
     */
    @Multipart
    @POST("1/feedback#send")
    Single<EmptyResponse> sendFeedback(
            @Part final MultipartBody.Part body,
            @Query("category_id") final String categoryId,
            @Query("file_name") final String fileName
    );

    /**
     * flags is a single String here, while getFeedback takes a List for a key of the same name.
     */
    @GET("1/story")
    LiveData<CommandResponse<Stories>> getStories(@Query("flags") final String flags);

    /**
     * All five arguments are boxed or String, so any may be null and is then left out. limit:i is
     * written as a plain integer, e.g. 20 becomes limit:i=20.
     */
    @GET("1/messages/contact-list2")
    Call<CommandResponse<Contacts>> getContacts(
            @Query("folder") final String folder,
            @Query("ps_next") final String psNext,
            @Query("limit:i") final Integer limit,
            @Query("filter") final String filter,
            @Query("search") final String search
    );

    /**
     * The Java parameter move is sent under the key fate_users:b.
     */
    @GET("1/messages/folders#folder-delete")
    LiveData<CommandResponse<Object>> deleteFolder(
            @Query("sys_name") final String sysName,
            @Query("fate_users:b") final Boolean move
    );

    /**
     * Sends both page:i and last_item_id:i, plus version:i; each is boxed, so a caller can send
     * any subset.
     */
    @GET("1/global/gallery")
    LiveData<CommandResponse<GlobalGallery>> getGlobalGallery(
            @Query("page:i") final Integer pageIndex,
            @Query("last_item_id:i") final Long lastItemId,
            @Query("version:i") final Integer version
    );

    /**
     * Returns UserEmail; setEmailSettings changes it and answers with EmailSettingsResend.
     */
    @GET("1/settings/email#get-settings")
    LiveData<CommandResponse<UserEmail>> getEmailSettings();

    /**
     * Takes no arguments; the PaySuper reply arrives through an Rx Single.
     */
    @GET("1/pay/super")
    Single<CommandResponse<PaySuper>> getPaySuper();

    /**
     * Takes no arguments and has no typed reply, so the caller can only check the CommandResponse
     * itself.
     */
    @GET("1/messages/contact-list2#clear-trash")
    LiveData<CommandResponse<Object>> clearTrash();

    /**
     * Carries both the code and state pair and the oauth_token and oauth_verifier pair. Each
     * argument may be null and then drops out, so one method covers both reply shapes.
     */
    @GET("1/user/profile#oauth")
    Call<CommandResponse<ProfileOAuth>> getProfileOAuth(
            @Query("service") String service,
            @Query("code") String code,
            @Query("state") String state,
            @Query("oauth_token") String oauthToken,
            @Query("oauth_verifier") String oauthVerifier,
            @Query("mobile:b") Boolean mobile
    );

    /**
     * Sends only the ads_ block, with the same sixteen keys in the same order as the login and
     * registration calls. This makes it a convenient reference when checking that every copy
     * matches.
     */
    @GET("1/util#android-ads-attribution")
    Call<CommandResponse<Object>> sendAdsAttribution(

            @Query("ads_utm_source") final String utm_source,
            @Query("ads_utm_medium") final String utm_medium,
            @Query("ads_utm_term") final String utm_term,
            @Query("ads_utm_content") final String utm_content,
            @Query("ads_utm_campaign") final String utm_campaign,
            @Query("ads_gclid") final String gclid,
            @Query("ads_install_referrer_timestamp") final long install_referrer_timestamp,
            @Query("ads_click_referrer_timestamp") final long click_referrer_timestamp,

            @Query("ads_ad_event_id") final String ad_event_id,
            @Query("ads_ad_group_id") final String ad_group_id,
            @Query("ads_ad_type") final String ad_type,
            @Query("ads_campaign_id") final String campaign_id,
            @Query("ads_campaign_name") final String campaign_name,
            @Query("ads_campaign_type") final String campaign_type,
            @Query("ads_network_type") final String network_type,

            @Query("ads_referral_link") final String referral_link
    );

    /**
     * Only the new address is sent, under new_email, the same key submitRegistrationStage uses.
     */
    @GET("1/settings/email#set-settings")
    Call<CommandResponse<EmailSettingsResend>> setEmailSettings(@Query("new_email") final String email);

    /**
     * Takes the code on its own; the phone it confirms is not part of this request.
     */
    @GET("1/settings/phone#code-confirm")
    LiveData<CommandResponse<Object>> confirmPhoneCode(@Query("code") final String code);

    /**
     * Takes no arguments; the Text payload comes back through LiveData.
     */
    @GET("1/user/photos#texts")
    LiveData<CommandResponse<Text>> getPhotoTexts();

    /**
     * Takes no arguments; the PhotoLimit payload comes back through LiveData.
     */
    @GET("1/user/photos#get-limits")
    LiveData<CommandResponse<PhotoLimit>> getPhotoLimits();

    /**
     * Takes no arguments; the WhitelistedInterest payload comes back through LiveData.
     */
    @GET("1/info/attrs#get-whitelisted-interests")
    LiveData<CommandResponse<WhitelistedInterest>> getWhitelistedInterests();

    /**
     * Observable form of deleteMessage. Retrofit's Rx adapter emits the single response and
     * completes, and every new subscription sends the delete again.
     */
    @GET("1/messages/chat#message-delete")
    Observable<CommandResponse<MessageDelete>> deleteMessageObservable(@Query("muid:i") Long _muid);

    /**
     * Regions are the parent key here, as countries are for loadGeoRegions.
     */
    @GET("1/info/geo/city")
    LiveData<CommandResponse<InfoGeoCity>> getGeoCities(
            @Query("region") final Long regionId,
            @Query("lang") final String languageFlags
    );

    /**
     * mobile is a primitive boolean and always sent. page is a String, so paging values reach the
     * URL exactly as the caller writes them.
     */
    @GET("1/user/photos#oauthPhotos")
    Call<CommandResponse<OauthPhotoList>> getOauthPhotos(
            @Query("service") String service,
            @Query("code") String code,
            @Query("album_id") String albumId,
            @Query("mobile") boolean mobile,
            @Query("state") String state,
            @Query("page") String page
    );

    /**
     * Reads back what setCustomValue stored under the same name.
     */
    @GET("1/util#get-custom-value")
    Call<CommandResponse<CustomValue>> getCustomValue(
            @Query("name") String name
    );

    /**
     * The reply is untyped Object, so the caller decides how to read the reached flag from the raw
     * JSON value.
     */
    @GET("1/ab#reached-by-user-id")
    LiveData<CommandResponse<Object>> isAbTestReached(@Query("test_name") final String testName);

    /**
     * Takes no arguments, and the reply is untyped.
     */
    @GET("1/registration#get-phone-info")
    Call<CommandResponse<Object>> getRegistrationPhoneInfo();

    /**
     * Read counterpart of setSympathySettings, returning the same SympathySettings type.
     */
    @GET("1/sympathy#get-settings")
    LiveData<CommandResponse<SympathySettings>> getSympathySettings();

    /**
     * Both arguments are boxed, so null drops a key. The invoice key carries no :i suffix here,
     * unlike in payAndroidSympathyInvoice.
     */
    @GET("1/pay/sympathy#pay-invoice")
    LiveData<CommandResponse<SympathySend>> paySympathyInvoice(
            @Query("invoice_id") final Long invoiceId,
            @Query("v:i") final Integer version
    );

    /**
     * Takes no arguments, and the count comes back untyped.
     */
    @GET("1/util#get-total-user-count")
    LiveData<CommandResponse<Object>> getTotalUserCount();

    /**
     * Addresses the folder by sys_name and sends the new display name, answering with the updated
     * Folder.
     */
    @GET("1/messages/folders#folder-rename")
    LiveData<CommandResponse<Folder>> renameFolder(
            @Query("sys_name") final String sysName,
            @Query("folder_name") final String folderName
    );

    /**
     * A null name drops the key, leaving the command with no arguments at all.
     */
    @GET("1/settings/profile#set-username")
    LiveData<CommandResponse<Object>> setUsername(@Query("name") final String name);

    /**
     * index is a primitive int and always sent, e.g. 0 when the caller has no better value. The
     * other nine arguments are boxed or String and optional, so the request carries only the
     * fields a given call fills. birthday goes through the same CalendarDate conversion as
     * setRegistrationConfirmationForm.
     */
    @GET("1/registration#submit-stage")
    LiveData<CommandResponse<Object>> submitRegistrationStage(
            @Query("stage_name") final String stageName,
            @Query("index") final int index,
            @Query("code") final String code,
            @Query("gender") final String gender,
            @Query("birthday") final CalendarDate birthday,

            @Query("city_id") final Long cityId,
            @Query("metro_id") final Long metroId,

            @Query("new_email") final String email,
            @Query("is_registration:b") final Boolean isRegistration,
            @Query("next_stage") final String nextStageName
    );

    /**
     * Sends uid, solution and token together; recreateCaptcha issues a fresh captcha for the same
     * uid.
     */
    @GET("1/captcha#solve")
    LiveData<CommandResponse<Captcha>> solveCaptcha(
            @Query("uid") final String uid,
            @Query("solution") final String solution,
            @Query("token") final String token
    );

    /**
     * story_id:i comes from a Long, so ids beyond the int range are still written in full.
     */
    @GET("1/story#ilike")
    LiveData<CommandResponse<ILike>> likeStory(@Query("story_id:i") final Long storyId);

    /**
     * payment_value is a primitive double, always sent and written by Double.toString, so 199
     * becomes 199.0 in the URL.
     */
    @GET("1/pay/cash#android-pay-invoice")
    Call<CommandResponse<SimpleResult>> payCashAndroidInvoice(
            @Query("invoice_id:i") final Long invoiceId,
            @Query("receipt_data") final String receiptData,
            @Query("receipt_sign") final String receiptSign,

            @Query("payment_value") final double paymentValue,
            @Query("payment_currency") final String paymentCurrency
    );

    /**
     * Both flags are boxed, so null leaves a key out and only the given flag is sent.
     * enableUserInSearch is a separate command with no arguments.
     */
    @GET("1/settings/privacy#set-settings ")
    Single<EmptyResponse> setPrivacySettings(
            @Query("in_search:b") final Boolean inSearch,
            @Query("blur_photo:b") final Boolean blurPhoto
    );

    /**
     * LiveData twin of getUtilConfiguration on the same command.
     */
    @GET("1/util#configuration")
    LiveData<CommandResponse<UtilConfiguration>> getUtilConfigurationLive();

    /**
     * Same keys as openDeepLink plus reaction, and success:b is again always present.
     */
    @GET("1/util#track-push")
    Call<CommandResponse<Object>> trackPush(
            @Query("url") final String url,
            @Query("native_screen") final String screen,
            @Query("success:b") final boolean success,
            @Query("reaction") final String reaction
    );

    /**
     * Puts email first and sends no force key, unlike registerQuick and registerQuickWithPhone.
     */
    @GET("1/registration#quick")
    LiveData<MyResponse<Registration, RegistrationError>> registerQuickWithEmail(
            @Query("email") final String email,
            @Query("name") final String name,
            @Query("pid") final String pid,
            @Query("flags") final String flags,

            @Query("ads_utm_source") final String utm_source,
            @Query("ads_utm_medium") final String utm_medium,
            @Query("ads_utm_term") final String utm_term,
            @Query("ads_utm_content") final String utm_content,
            @Query("ads_utm_campaign") final String utm_campaign,
            @Query("ads_gclid") final String gclid,
            @Query("ads_install_referrer_timestamp") final long install_referrer_timestamp,
            @Query("ads_click_referrer_timestamp") final long click_referrer_timestamp,

            @Query("ads_ad_event_id") final String ad_event_id,
            @Query("ads_ad_group_id") final String ad_group_id,
            @Query("ads_ad_type") final String ad_type,
            @Query("ads_campaign_id") final String campaign_id,
            @Query("ads_campaign_name") final String campaign_name,
            @Query("ads_campaign_type") final String campaign_type,
            @Query("ads_network_type") final String network_type,

            @Query("ads_referral_link") final String referral_link
    );


    /**
     * Takes no arguments; the reply body is untyped Object.
     */
    @GET("1/settings/privacy#enable-user-in-search")
    LiveData<CommandResponse<Object>> enableUserInSearch();

    /**
     * Takes no arguments; the PaySympathy reply comes back through LiveData.
     */
    @GET("1/pay/sympathy")
    LiveData<CommandResponse<PaySympathy>> getPaySympathy();

    /**
     * Sends login and cancel:b only, with no update_search:b key.
     */
    @GET("1/sympathy#accept")
    LiveData<CommandResponse<Object>> acceptSympathy(
            @Query("login") final String login,
            @Query("cancel:b") final Boolean cancel
    );

    /**
     * force:b is boxed, so null leaves it out. The reply is typed on both sides: ConfirmPhoneInfo
     * as the result and ConfirmPhoneError inside the error.
     */
    @GET("1/settings/phone#set-settings")
    LiveData<MyResponse<ConfirmPhoneInfo, ConfirmPhoneError>> setPhoneSettings(
            @Query("phone") final String phone,
            @Query("force:b") final Boolean force
    );

    // registration (RegistrationRepository): the quick registration with the phased registration's
    // fields, and its captcha rounds

    @GET("1/registration#quick")
    LiveData<MyResponse<Object, Object>> register(
            @Query("phone") final String phone,
            @Query("name") final String name,
            @Query("gender") final String sex,
            @Query("city_id") final String cityId,
            @Query("birthday") final String birthDate,

            @Query("ads_utm_source") final String utm_source,
            @Query("ads_utm_medium") final String utm_medium,
            @Query("ads_utm_term") final String utm_term,
            @Query("ads_utm_content") final String utm_content,
            @Query("ads_utm_campaign") final String utm_campaign,
            @Query("ads_gclid") final String gclid,
            @Query("ads_install_referrer_timestamp") final long install_referrer_timestamp,
            @Query("ads_click_referrer_timestamp") final long click_referrer_timestamp,

            @Query("ads_ad_event_id") final String ad_event_id,
            @Query("ads_ad_group_id") final String ad_group_id,
            @Query("ads_ad_type") final String ad_type,
            @Query("ads_campaign_id") final String campaign_id,
            @Query("ads_campaign_name") final String campaign_name,
            @Query("ads_campaign_type") final String campaign_type,
            @Query("ads_network_type") final String network_type,

            @Query("ads_referral_link") final String referral_link
    );

    /**
     * Sends gender, phone and search_gender with flags. verifyCaptcha drops phone and adds code,
     * and registerWithCaptchaCode also adds r_code_hash.
     */
    @GET("1/registration#quick")
    LiveData<MyResponse<Registration, RegistrationError>> registerWithCaptcha(
            @Query("gender") final String sex,
            @Query("phone") final String phone,
            @Query("search_gender") final String searchSex,
            @Query("flags") final String flags,

            @Query("ads_utm_source") final String utm_source,
            @Query("ads_utm_medium") final String utm_medium,
            @Query("ads_utm_term") final String utm_term,
            @Query("ads_utm_content") final String utm_content,
            @Query("ads_utm_campaign") final String utm_campaign,
            @Query("ads_gclid") final String gclid,
            @Query("ads_install_referrer_timestamp") final long install_referrer_timestamp,
            @Query("ads_click_referrer_timestamp") final long click_referrer_timestamp,

            @Query("ads_ad_event_id") final String ad_event_id,
            @Query("ads_ad_group_id") final String ad_group_id,
            @Query("ads_ad_type") final String ad_type,
            @Query("ads_campaign_id") final String campaign_id,
            @Query("ads_campaign_name") final String campaign_name,
            @Query("ads_campaign_type") final String campaign_type,
            @Query("ads_network_type") final String network_type,

            @Query("ads_referral_link") final String referral_link
    );

    /**
     * Sends the captcha code with the same gender fields but no phone, so the request carries
     * nothing but the code to tie it to an earlier phone.
     */
    @GET("1/registration#quick")
    LiveData<MyResponse<Registration, RegistrationError>> verifyCaptcha(
            @Query("gender") final String sex,
            @Query("search_gender") final String searchSex,
            @Query("flags") final String flags,
            @Query("code") final String code,

            @Query("ads_utm_source") final String utm_source,
            @Query("ads_utm_medium") final String utm_medium,
            @Query("ads_utm_term") final String utm_term,
            @Query("ads_utm_content") final String utm_content,
            @Query("ads_utm_campaign") final String utm_campaign,
            @Query("ads_gclid") final String gclid,
            @Query("ads_install_referrer_timestamp") final long install_referrer_timestamp,
            @Query("ads_click_referrer_timestamp") final long click_referrer_timestamp,

            @Query("ads_ad_event_id") final String ad_event_id,
            @Query("ads_ad_group_id") final String ad_group_id,
            @Query("ads_ad_type") final String ad_type,
            @Query("ads_campaign_id") final String campaign_id,
            @Query("ads_campaign_name") final String campaign_name,
            @Query("ads_campaign_type") final String campaign_type,
            @Query("ads_network_type") final String network_type,

            @Query("ads_referral_link") final String referral_link
    );

    /**
     * Same as verifyCaptcha plus r_code_hash, placed before flags. Callers pass arguments by
     * position, so the order here must match theirs.
     */
    @GET("1/registration#quick")
    LiveData<MyResponse<Registration, RegistrationError>> registerWithCaptchaCode(
            @Query("gender") final String sex,
            @Query("search_gender") final String searchSex,
            @Query("r_code_hash") final String rCodeHash,
            @Query("flags") final String flags,
            @Query("code") final String code,

            @Query("ads_utm_source") final String utm_source,
            @Query("ads_utm_medium") final String utm_medium,
            @Query("ads_utm_term") final String utm_term,
            @Query("ads_utm_content") final String utm_content,
            @Query("ads_utm_campaign") final String utm_campaign,
            @Query("ads_gclid") final String gclid,
            @Query("ads_install_referrer_timestamp") final long install_referrer_timestamp,
            @Query("ads_click_referrer_timestamp") final long click_referrer_timestamp,

            @Query("ads_ad_event_id") final String ad_event_id,
            @Query("ads_ad_group_id") final String ad_group_id,
            @Query("ads_ad_type") final String ad_type,
            @Query("ads_campaign_id") final String campaign_id,
            @Query("ads_campaign_name") final String campaign_name,
            @Query("ads_campaign_type") final String campaign_type,
            @Query("ads_network_type") final String network_type,

            @Query("ads_referral_link") final String referral_link
    );

    /**
     * Sends only the uid and reads the reply as untyped Object.
     */
    @GET("1/registration#confirm")
    LiveData<CommandResponse<Object>> confirmRegistration(@Query("uid") final String uid);
}
