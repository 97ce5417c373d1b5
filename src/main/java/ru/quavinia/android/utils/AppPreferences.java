package ru.quavinia.android.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import com.google.common.collect.EvictingQueue;
import com.google.common.collect.ForwardingCollection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.api.model.ShareModel;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.vo.HostsApi;
import ru.quavinia.android.vo.UrlPattern;

/**
 * The app's settings and session state, kept in SharedPreferences.
 */
public class AppPreferences {

    private static final String PREFERENCES_NAME = "app_preferences";
    private static final int SENT_MESSAGE_IDS_MAX = 50;

    private static AppPreferences instance;

    private final SharedPreferences preferences;
    private final MutableLiveData<String> nameLiveData = new MutableLiveData<>();
    private final Gson gson = new Gson();

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppPreferences(context);
        appContext = context.getApplicationContext();
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    private String getString(String key) {
        return preferences.getString(key, null);
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private <T> T getObject(String key, java.lang.reflect.Type type) {
        String json = getString(key);
        return json == null ? null : gson.fromJson(json, type);
    }

    private void putObject(String key, Object value) {
        putString(key, value == null ? null : gson.toJson(value));
    }

    /** The web shell's host: the server set in the debug settings, null until one is set. */
    public String getAdminUrlString() {
        return getServerUrl();
    }

    /** The server, set in the debug settings. */
    public String getServerUrl() {
        return getString("server_url");
    }

    public void setServerUrl(String serverUrl) {
        putString("server_url", serverUrl);
    }

    public String getSandboxUrl() {
        return getString("sandbox_url");
    }

    public boolean isSandbox() {
        return getBoolean("sandbox");
    }

    public boolean isTestMode() {
        return getBoolean("test_mode");
    }

    /** The web shell's start addresses as JSON, [{"url":..,"priority":..}]. */
    public String getWebviewUrls() {
        return getString("webview_urls");
    }

    public void setWebviewUrls(String webviewUrls) {
        putString("webview_urls", webviewUrls);
    }

    public boolean isWebviewUpdated() {
        return getBoolean("webview_updated");
    }

    /** The web app's URL rules from its init settings. */
    public List<UrlPattern> getUrlPatterns() {
        List<UrlPattern> patterns = getObject("url_patterns", new TypeToken<ArrayList<UrlPattern>>() {}.getType());
        return patterns == null ? new ArrayList<>() : patterns;
    }

    public void setUrlPatterns(List<UrlPattern> patterns) {
        putObject("url_patterns", patterns);
    }

    /** When the URL rules were stored to last, in ms. */
    public long getUrlPatternsExpire() {
        return preferences.getLong("url_patterns_expire", 0);
    }

    public void setExpirationTime(long expirationTime) {
        preferences.edit().putLong("url_patterns_expire", expirationTime).apply();
    }

    /** The script run on each loaded page, as a javascript: URL. */
    public String getEmbedJs() {
        return getString("embed_js");
    }

    public void setInjectScript(String script) {
        putString("embed_js", script);
    }

    /** What a share into the app is sent to (the web app's share target). */
    public ShareModel getShareModel() {
        return getObject("share_model", ShareModel.class);
    }

    public void setShareModel(ShareModel shareModel) {
        putObject("share_model", shareModel);
    }

    public String getXdebugSession() {
        return getString("xdebug_session");
    }

    public void setXdebugSession(String session) {
        putString("xdebug_session", session);
    }

    public androidx.core.util.Pair<String, String> getDebugCookie() {
        String name = getString("debug_cookie_name");
        return name == null ? null : new androidx.core.util.Pair<>(name, getString("debug_cookie_value"));
    }

    public void setDebugCookie(String name, String value) {
        putString("debug_cookie_name", name);
        putString("debug_cookie_value", value);
    }

    public void clearDebugCookies() {
        preferences.edit().remove("debug_cookie_name").remove("debug_cookie_value").apply();
    }

    public Pair<String, String> getHttpAuthCredentials() {
        String user = getString("http_auth_user");
        return user == null ? null : new Pair<>(user, getString("http_auth_password"));
    }

    public String getAuthToken() {
        return getString("auth_token");
    }

    public String getMlsid() {
        return getString("mlsid");
    }

    public String getProfile() {
        return getString("profile");
    }

    public boolean isReauthDone() {
        return getBoolean("reauth_done");
    }

    public void setReauthDone(boolean done) {
        putBoolean("reauth_done", done);
    }

    public boolean isFirstRunHandled() {
        return getBoolean("first_run_handled");
    }

    public void setFirstRunHandled(boolean handled) {
        putBoolean("first_run_handled", handled);
    }

    public boolean isLocationPermissionAsked() {
        return getBoolean("location_permission_asked");
    }

    public void setLocationPermissionRequested(boolean requested) {
        putBoolean("location_permission_asked", requested);
    }

    public boolean isIdentityEnabled() {
        return getBoolean("identity_enabled");
    }

    public boolean isBiometricEnabled() {
        return getBoolean("biometric_enabled");
    }

    public void setBiometricEnabled(boolean enabled) {
        putBoolean("biometric_enabled", enabled);
    }

    public void setBiometricAuthenticated(boolean authenticated) {
        putBoolean("biometric_authenticated", authenticated);
    }

    public void setBiometricType(int type) {
        preferences.edit().putInt("biometric_type", type).apply();
    }

    public byte[] getIv() {
        String iv = getString("iv");
        return iv == null ? null : Base64.decode(iv, Base64.NO_WRAP);
    }

    public void setIv(byte[] iv) {
        putString("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
    }

    public byte[] getEncryptedData() {
        String data = getString("encrypted_data");
        return data == null ? null : Base64.decode(data, Base64.NO_WRAP);
    }

    public byte[] getEncryptedDeviceCredential() {
        String data = getString("encrypted_device_credential");
        return data == null ? null : Base64.decode(data, Base64.NO_WRAP);
    }

    /** The install source, login and auth key from the install referrer. */
    public void setSource(String source) {
        putString("source", source);
    }

    /** The height of the status bar stored for full-screen pages; 0 until one is stored. */
    public int getTopOffset() {
        return preferences.getInt("top_offset", 0);
    }

    /** The user's login: the signed-in one's (AuthHelper keeps it), or the install referrer's. */
    public String getLogin() {
        return getString("login");
    }

    public void setLogin(String login) {
        putString("login", login);
    }

    /** Whether a session is stored: the one rule of CookieUtil.hasCredentials. */
    public boolean isLoggedIn() {
        return CookieUtil.hasCredentials(this);
    }

    public void setAuth(String auth) {
        putString("auth", auth);
    }

    /** The launcher component chosen for the app icon; null means the default. */
    public String getAliasName() {
        return getString("alias_name");
    }

    public void setAliasName(String aliasName) {
        putString("alias_name", aliasName);
    }

    public String getAppIcon() {
        return getAliasName();
    }

    public String getCurrentDeviceIconName() {
        return AppIcon.getIconName(getAliasName());
    }

    public HostsApi getHostsApi() {
        return getObject("hosts_api", HostsApi.class);
    }

    public void setHostsApi(HostsApi hostsApi) {
        putObject("hosts_api", hostsApi);
    }

    /** Invoice id by product id, for purchases not yet consumed. */
    public HashMap<String, String> getUnconsumedInvoices() {
        HashMap<String, String> invoices = getObject("unconsumed_invoices", new TypeToken<HashMap<String, String>>() {}.getType());
        return invoices == null ? new HashMap<>() : invoices;
    }

    public void saveUnconsumedInvoices(HashMap<String, String> invoices) {
        putObject("unconsumed_invoices", invoices);
    }

    /** The ids of the last pushes shown, so that a repeated push is shown once. */
    public ForwardingCollection<String> getSentMessageIds() {
        EvictingQueue<String> ids = EvictingQueue.create(SENT_MESSAGE_IDS_MAX);
        List<String> saved = getObject("sent_message_ids", new TypeToken<ArrayList<String>>() {}.getType());
        if (saved != null) {
            ids.addAll(saved);
        }
        return ids;
    }

    public void addSentMessageId(String messageId) {
        ForwardingCollection<String> ids = getSentMessageIds();
        ids.add(messageId);
        putObject("sent_message_ids", new ArrayList<>(ids));
    }

    // ---- the data layer (repositories, Retrofit client) ----

    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    /** The API server (Retrofit), e.g. http://127.0.0.1:8080; null until one is set. */
    public String getApiUrl() {
        return getString("api_url");
    }

    public void setApiUrl(String apiUrl) {
        putString("api_url", apiUrl);
    }

    /** On a dev server the Retrofit client keeps the configured host (no production host rewrite). */
    public boolean isDevServer() {
        return getBoolean("dev_server");
    }

    public void setDevServer(boolean devServer) {
        putBoolean("dev_server", devServer);
    }

    /** The session cookie of the last login: the same value as getMlsid(). */
    public String getCookie() {
        return getMlsid();
    }

    /** The session cookie of the login answer, kept as the "mlsid" the shell reads. */
    public void setCookie(String cookie) {
        putString("mlsid", cookie);
    }

    public String getMuid() {
        return getString("muid");
    }

    public void setMuid(String muid) {
        putString("muid", muid);
    }

    public long getUid() {
        return preferences.getLong("uid", 0);
    }

    public void setUserId(long uid) {
        preferences.edit().putLong("uid", uid).apply();
    }

    /** The install referrer, an encoded query string (utm_source=...&gclid=...). */
    public String getReferrer() {
        return getString("referrer");
    }

    public long getInstallTime() {
        return preferences.getLong("install_time", 0);
    }

    public long getLastLaunch() {
        return preferences.getLong("last_launch", 0);
    }

    /** When set, DataDroid requests keep their host (no endpoint rewrite). */
    public boolean isProduction() {
        return getBoolean("production");
    }

    public void setProduction(boolean production) {
        putBoolean("production", production);
    }

    /** The app's language for the API requests' headers; the device language until one is set. */
    public String getLanguage() {
        String language = getString("language");
        return language == null ? java.util.Locale.getDefault().getLanguage() : language;
    }

    /** The language chosen in the settings (its symbol, e.g. "ru"); null until one is chosen. */
    public String getLocale() {
        return getString("lang_symbol");
    }

    /** The language chosen in the profile settings (getLocale's value); the device language until one is chosen. */
    public String getLangSymbol() {
        String symbol = getString("lang_symbol");
        return symbol == null ? java.util.Locale.getDefault().getLanguage() : symbol;
    }

    public void setLangSymbol(String langSymbol) {
        putString("lang_symbol", langSymbol);
    }

    /** The site's host: the one of the stored server URL (of the API URL when none is stored). */
    public String getDomain() {
        String url = getServerUrl() != null ? getServerUrl() : getApiUrl();
        String host = url == null ? null : android.net.Uri.parse(url).getHost();
        return host == null ? "service.example" : host;
    }

    // what a logout from the help screen leaves behind (FeedbackGroupsFragment)

    public void setLoggedOut(boolean loggedOut) {
        putBoolean("logged_out", loggedOut);
    }

    public void setAuthState(int state) {
        preferences.edit().putInt("auth_state", state).apply();
    }

    public void clearAuthState() {
        preferences.edit().remove("auth_state").apply();
    }

    /** The user whose page the competition screen shows (its URL's one path segment). */
    public String getCurrentUser() {
        return getString("current_user");
    }

    public void setCurrentUser(String login) {
        putString("current_user", login);
    }

    public void setFirstRun(boolean firstRun) {
        putBoolean("first_run", firstRun);
    }

    public void setAuthToken(String token) {
        putString("auth_token", token);
    }

    public void setLegacyVisible(boolean visible) {
        putBoolean("legacy_visible", visible);
    }

    /** A new e-mail address sent for confirmation and not yet confirmed. */
    public void setPendingEmail(String email) {
        putString("pending_email", email);
    }

    // push settings, as sent with the push token (the string ones as spinner values)

    public String getPushAction() {
        return getString("push_action");
    }

    public String getPushMessage() {
        return getString("push_message");
    }

    public String getPushSympathy() {
        return getString("push_sympathy");
    }

    public String getPushCommentPhoto() {
        return getString("push_comment_photo");
    }

    public String getPushSurprise() {
        return getString("push_surprise");
    }

    public boolean getPushPeoples() {
        return getBoolean("push_peoples");
    }

    public boolean getPushVisitors() {
        return getBoolean("push_visitors");
    }

    public boolean getPushBirthday() {
        return getBoolean("push_birthday");
    }

    public boolean getPushSiteBonus() {
        return getBoolean("push_site_bonus");
    }

    public boolean getPushSiteGift() {
        return getBoolean("push_site_gift");
    }

    public void setPushAction(String value) {
        putString("push_action", value);
    }

    public void setPushMessage(String value) {
        putString("push_message", value);
    }

    public void setPushSympathy(String value) {
        putString("push_sympathy", value);
    }

    public void setPushCommentPhoto(String value) {
        putString("push_comment_photo", value);
    }

    public void setPushSurprise(String value) {
        putString("push_surprise", value);
    }

    public void setPushPeoples(boolean value) {
        putBoolean("push_peoples", value);
    }

    public void setPushVisitors(boolean value) {
        putBoolean("push_visitors", value);
    }

    public void setPushBirthday(boolean value) {
        putBoolean("push_birthday", value);
    }

    public void setPushSiteBonus(boolean value) {
        putBoolean("push_site_bonus", value);
    }

    public void setPushSiteGift(boolean value) {
        putBoolean("push_site_gift", value);
    }

    /**
     * The signed-in user's sex ("b" or "g"). It is stored as sex by the comet user info and as
     * gender by the confirmation form; both names read the one value.
     */
    public String getSex() {
        return getString("sex");
    }

    public void setSex(String sex) {
        putString("sex", sex);
    }

    public String getGender() {
        return getSex();
    }

    public void setGender(String gender) {
        setSex(gender);
    }

    public void setPlace(int place) {
        preferences.edit().putInt("place", place).apply();
    }

    /** When this device registered an account (ms), for the A/B tests; 0 when not recorded. */
    public long getRegistrationTime() {
        return preferences.getLong("registration_time", 0);
    }

    public void setRegistrationTime(long time) {
        preferences.edit().putLong("registration_time", time).apply();
    }

    /** When the app last asked for a review (ms); 0 when it never asked. */
    public long getLastAskTime() {
        return preferences.getLong("last_ask_time", 0);
    }

    public void setLastAskTime(long time) {
        preferences.edit().putLong("last_ask_time", time).apply();
    }

    public void setLastReviewTime(long time) {
        preferences.edit().putLong("last_review_time", time).apply();
    }

    /** Vibration on incoming notifications; on until the user turns it off. */
    public boolean isVibrationEnabled() {
        return preferences.getBoolean("vibration_enabled", true);
    }

    public void setVibrationEnabled(boolean enabled) {
        putBoolean("vibration_enabled", enabled);
    }

    /** Sound on incoming notifications; on until the user turns it off. */
    public boolean isSoundEnabled() {
        return preferences.getBoolean("sound_enabled", true);
    }

    public void setSoundEnabled(boolean enabled) {
        putBoolean("sound_enabled", enabled);
    }

    /**
     * Called when the app's notification is cancelled. This version keeps no notification state
     * of its own (pushes go through FcmService, which stores nothing), so there is nothing to clear.
     */
    public void clearNotificationState() {
    }

    /** The signed-in user's profile as the comet's user info and counters report it. */
    public void setCash(int cash) {
        preferences.edit().putInt("cash", cash).apply();
    }

    public void setVip(boolean vip) {
        putBoolean("vip", vip);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        putString("name", name);
        nameLiveData.postValue(name);
    }

    /** The stored name, and each new one that setName stores. */
    public LiveData<String> getNameLiveData() {
        if (nameLiveData.getValue() == null) {
            nameLiveData.postValue(getString("name"));
        }
        return nameLiveData;
    }

    public int getAge() {
        return preferences.getInt("age", 0);
    }

    public void setAge(int age) {
        preferences.edit().putInt("age", age).apply();
    }

    /** The profile setting ProfileSettings.isVerified (hide_sex_on_money). */
    public void setVerified(boolean verified) {
        putBoolean("verified", verified);
    }

    public boolean isIgnoreChanged() {
        return getBoolean("ignore_changed");
    }

    /** The settings block of the util configuration. */
    public void setSettings(Map<String, Object> settings) {
        putObject("settings", settings);
    }

    /** The path of the chat menu's first entry, from the util configuration. */
    public void setChatMenuPath(String path) {
        putString("chat_menu_path", path);
    }

    /**
     * The main screen's page that the menu asked for (1 search, 2 sympathy); the login screens
     * store their own values (100, 101) under it.
     */
    public int getSelectedTab() {
        return preferences.getInt("selected_tab", 0);
    }

    public void setSelectedTab(int tab) {
        preferences.edit().putInt("selected_tab", tab).apply();
    }

    /** What the main screen's home tab shows: 1 search (the default), 2 sympathy. */
    public int getHomeScreenPage() {
        return preferences.getInt("home_screen_page", 1);
    }

    public void setHomeScreenPage(int page) {
        preferences.edit().putInt("home_screen_page", page).apply();
    }

    /** The home tab's page on show (1 search, 2 sympathy), as the page itself records it. */
    public void setCurrentPage(int page) {
        setHomeScreenPage(page);
    }

    // ---- login and registration ----

    private int getInt(String key, int fallback) {
        return preferences.getInt(key, fallback);
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** The partner id that a registration is counted for (the install referrer's source). */
    public String getPid() {
        return getString("source");
    }

    public void clearReferrerAuth() {
        setAuth(null);
    }

    public boolean isReferrerChecked() {
        return getBoolean("referrer_checked");
    }

    public void setReferrerChecked() {
        putBoolean("referrer_checked", true);
    }

    public void setReferrer(String referrer) {
        putString("referrer", referrer);
    }

    public void setInstallTime(long seconds) {
        preferences.edit().putLong("install_time", seconds).apply();
    }

    public void setLastLaunch(long seconds) {
        preferences.edit().putLong("last_launch", seconds).apply();
    }

    public void setAuthorized(boolean authorized) {
        putBoolean("authorized", authorized);
    }

    public boolean isAuthorized() {
        return getBoolean("authorized");
    }

    // the last login typed, by its kind, to fill the field in next time
    public String getSavedEmail() {
        return getString("saved_email");
    }

    public void setSavedEmail(String email) {
        putString("saved_email", email);
    }

    public String getSavedPhone() {
        return getString("saved_phone");
    }

    public void setSavedPhone(String phone) {
        putString("saved_phone", phone);
    }

    public String getSavedLogin() {
        return getString("saved_login");
    }

    public void setSavedLogin(String login) {
        putString("saved_login", login);
    }

    public void setVkUserId(int vkUserId) {
        putInt("vk_user_id", vkUserId);
    }

    /** The registration in phases is allowed (registration#get-phone-info's allow_phone). */
    public boolean isPhaseReg() {
        return getBoolean("phase_reg");
    }

    public void setIsPhaseReg(Boolean phaseReg) {
        putBoolean("phase_reg", Boolean.TRUE.equals(phaseReg));
    }

    public String getPhonePrefix() {
        return getString("phone_prefix");
    }

    public void setPhonePrefix(String prefix) {
        putString("phone_prefix", prefix);
    }

    /**
     * Where the registration in phases stands: its page (0 name ... 5 e-mail), or 111 for the
     * photo step.
     */
    public int getRegistrationPhaseScreen() {
        return getInt("registration_phase", 0);
    }

    public void setRegistrationPhaseScreen(int phase) {
        putInt("registration_phase", phase);
    }

    public void setRegistrationStatus(int status) {
        putInt("registration_status", status);
    }

    public void setRegistrationCompleted(boolean completed) {
        putBoolean("registration_completed", completed);
    }

    public void setRegistrationInProgress(boolean inProgress) {
        putBoolean("registration_in_progress", inProgress);
    }

    public void setNewRegistration(boolean isNew) {
        putBoolean("new_registration", isNew);
    }

    public void setRegistrationScreenOpened(boolean opened) {
        putBoolean("registration_screen_opened", opened);
    }

    public void setRegistrationData(ru.quavinia.android.model.data.RegistrationData data) {
        putObject("registration_data", data);
    }

    public String getUserName() {
        return getString("user_name");
    }

    public void setUserName(String name) {
        putString("user_name", name);
    }

    public boolean isNeedClearNickName() {
        return getBoolean("need_clear_nick_name");
    }

    public void setNeedClearNickName(boolean need) {
        putBoolean("need_clear_nick_name", need);
    }

    public long getTotalUsersCount() {
        return preferences.getLong("total_users_count", 0);
    }

    public void setTotalUsersCount(long count) {
        preferences.edit().putLong("total_users_count", count).apply();
    }

    public String getTgConfirmLink() {
        return getString("tg_confirm_link");
    }

    public void setTgConfirmLink(String link) {
        putString("tg_confirm_link", link);
    }

    public String getCometChannel() {
        return getString("comet_channel");
    }

    // the phone being confirmed and its code (the activation page keeps them across its views)
    public String getPhone() {
        return getString("phone");
    }

    public void setPhone(String phone) {
        putString("phone", phone);
    }

    public String getConfirmPhone() {
        return getString("confirm_phone");
    }

    public void setConfirmPhone(String phone) {
        putString("confirm_phone", phone);
    }

    public int getCodeLength() {
        return getInt("code_length", 4);
    }

    public void setCodeLength(int length) {
        putInt("code_length", length);
    }

    public String getCodeType() {
        return getString("code_type");
    }

    public void setCodeType(String type) {
        putString("code_type", type);
    }

    public int getCodeTimeLeft() {
        return getInt("code_time_left", -1);
    }

    public void setCodeTimeLeft(int seconds) {
        putInt("code_time_left", seconds);
    }

    public boolean getIsCodeExpired() {
        return preferences.getBoolean("code_expired", true);
    }

    public void setIsCodeExpired(boolean expired) {
        putBoolean("code_expired", expired);
    }

    // the place chosen in the confirmation form
    public long getCountryId() {
        return preferences.getLong("country_id", -1);
    }

    public void setCountryId(long id) {
        preferences.edit().putLong("country_id", id).apply();
    }

    public String getCountryName() {
        return getString("country_name");
    }

    public void setCountryName(String name) {
        putString("country_name", name);
    }

    public long getRegionId() {
        return preferences.getLong("region_id", -1);
    }

    public void setRegionId(long id) {
        preferences.edit().putLong("region_id", id).apply();
    }

    public long getCityId() {
        return preferences.getLong("city_id", -1);
    }

    public void setCityId(long id) {
        preferences.edit().putLong("city_id", id).apply();
    }

    public String getCityName() {
        return getString("city_name");
    }

    public void setCityName(String name) {
        putString("city_name", name);
    }

    // the geo lists of the registration data (model/data)
    public void setCountryIds(List<String> ids) {
        putObject("country_ids", ids);
    }

    public void setCountryNames(List<String> names) {
        putObject("country_names", names);
    }

    public void setRegionIds(List<String> ids) {
        putObject("region_ids", ids);
    }

    public void setRegionNames(List<String> names) {
        putObject("region_names", names);
    }

    public void setCityIds(List<String> ids) {
        putObject("city_ids", ids);
    }

    public void setCityNames(List<String> names) {
        putObject("city_names", names);
    }

    // payments: what the comet's user info and counters stored above, read back by the pay screens

    /** The user's place in search (setPlace); 0 when not known yet. */
    public int getPlace() {
        return preferences.getInt("place", 0);
    }

    public boolean isVip() {
        return getBoolean("vip");
    }

    /** Ads switched off for this user (AdsRepository); off until set. */
    public boolean isAdFree() {
        return getBoolean("ad_free");
    }

    public boolean isAdsEnabled() {
        return getBoolean("ads_enabled");
    }

    // the tooltips that an A/B test offers once (ab/TooltipsViewModel)

    public boolean tooltipGiftHasBeenShown() {
        return getBoolean("tooltip_gift_shown");
    }

    public void setTooltipGiftHasBeenShown(boolean shown) {
        putBoolean("tooltip_gift_shown", shown);
    }

    public boolean tooltipUpProfileHasBeenShown() {
        return getBoolean("tooltip_up_profile_shown");
    }

    public void setTooltipUpProfileHasBeenShown(boolean shown) {
        putBoolean("tooltip_up_profile_shown", shown);
    }

    public boolean tooltipVipSearchHasBeenShown() {
        return getBoolean("tooltip_vip_search_shown");
    }

    public void setTooltipVipSearchHasBeenShown(boolean shown) {
        putBoolean("tooltip_vip_search_shown", shown);
    }

    public boolean tooltipWalletHasBeenShown() {
        return getBoolean("tooltip_wallet_shown");
    }
}
