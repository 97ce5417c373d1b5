/*
 * Connects a WebView's JavaScript to native code: the page calls call() with a method name, a JSON
 * argument string and a message id, and the switch turns each known name into one Listener call
 * with parsed arguments. The class never replies to the page itself; the Listener receives the
 * message id for each request, and any reply goes through it. Gson, org.json and string stripping
 * parse the arguments, and missing optional keys fall back to defaults. The other bridge methods
 * answer simple queries, forward analytics events or toggle WebView debugging.
 */
package ru.quavinia.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.analytic.AnalyticsUtils;
import ru.quavinia.android.api.model.ShareModel;
import ru.quavinia.android.api.model.ShortcutModel;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.vo.UrlPattern;
import ru.quavinia.android.vo.WebviewUrl;

public class JsLoveApp {
    /**
     * A single Gson instance shared by the location, in-app and init branches of call().
     */
    private final Gson gson;
    /**
     * Receives every parsed request; call() does no work of its own beyond parsing and dispatch.
     */
    private Listener listener;
    /**
     * Used only for its Context in isNightMode and isOnline, and to post the debug toggle onto its
     * thread.
     */
    private WebView webView;
    private static final String TAG = "JsLoveApp";
    /**
     * auth.native rejects every social network name not in this list, so "gp" is currently the
     * only accepted value.
     */
    List<String> allowedSocialNetworks = Arrays.asList("gp");

    /**
     * Filled by Gson from the arguments of inapp.consume and inapp.buy; a missing invoice_id or
     * product_id key leaves that field null.
     */
    class Invoice {

        @SerializedName("invoice_id")
        String invoiceId;

        @SerializedName("product_id")
        String productId;

        Invoice() {
        }
    }

    /**
     * Gson fills this from location.request arguments; the no-arg instance used for empty
     * arguments has accuracy null and both timeout and age 0.
     */
    public class LocationTimeout {

        @SerializedName("accuracy")
        Boolean accuracy;

        @SerializedName("timeout")
        long timeout;

        @SerializedName("age")
        long age;

        LocationTimeout() {
        }

        public Boolean getAccuracy() {
            return this.accuracy;
        }

        public long getAge() {
            return this.age;
        }

        public long getTimeout() {
            return this.timeout;
        }
    }

    /**
     * Gson target for inapp.init; if the skus key is absent, skus stays null and is passed on as
     * null.
     */
    public class RequestSkus {

        @SerializedName("skus")
        List<String> skus;

        public RequestSkus() {
        }
    }

    /**
     * Every request method except showPanelDebug and initWebview gets the caller's messageId, so
     * the implementation can match its result to the JavaScript call that asked for it.
     */
    public interface Listener {
        void appRestart(String messageId);

        void biometricAuthOnLogin(String str, boolean z);

        void biometricAuthSetup(String messageId, boolean isSetupAuth);

        void closeFile(String messageId, String file);

        void fileSystemPermission(String messageId, String mode);

        void fileSystemReadDirectory(String messageId, String directory);

        void fileSystemRequestPermission(String messageId, String mode);

        void fileSystemRequestSettings(String messageId, String mode);

        void getDeviceUID(String messageId);

        void initSettingsApp(String messageId);

        void initWebview(List<UrlPattern> list, String jsForEmbed, String startUrl, ArrayList<ShortcutModel> shortcutModels, ShareModel share, ArrayList<String> pushPriorities, ArrayList<WebviewUrl> webviewUrls, Boolean safeAreaFlag);

        void mediaConvertUrl(String messageId);

        void mediaFiles(String messageId, String mediaType, int pageSize, JSONObject cursor, String dateChange);

        void mediaFilesById(String messageId, JSONArray mediaIds);

        void mediaOff(String messageId, String eventName, String callback);

        void mediaOn(String messageId, String eventName, String callback);

        void mediaThumbnail(String messageId, long mediaId, int preferedWidth, int preferedHeight);

        void onInAppBuy(String messageId, String productId, String developerPayload);

        void onInAppConsume(String messageId, String sku, String invoiceId);

        void onInAppInit(String messageId, List<String> skus);

        void onInAppQueryPurchases(String messageId);

        void onInAppReview(String messageId);

        void onLocationGet(String messageId, LocationTimeout locationTimeout);

        void onLocationRequestPermission(String messageId);

        void onLocationRequestSettings(String messageId);

        void onNativeOauth(String social, Credentials credentials, String messageId);

        void onPushPermission(String messageId);

        void onPushRequestPermission(String messageId);

        void onPushRequestSettings(String messageId);

        void onPushResetPermission(String messageId);

        void onReceivedJavaException(String messageId, Exception e);

        void onSavePasswordManagerCreds(String messageId, String login, String password);

        void openFile(String messageId, String fullYandexPath, String mode);

        void openTab(String messageId, String url);

        void passManagerKeychain(String messageId, String login);

        void passManagerLogins(String messageId);

        void pushNotifClose(String messageId, String tag);

        void readFile(String messageId, String file, Integer length);

        void safeAreaInset(String messageId);

        void selectAppIcon(String messageId, String iconName);

        void setSystemBarsAppearance(String messageId, String statusBar, String navbar);

        void showCameraChooser(String messageId);

        void showPanelDebug();

        void smsOtpStart(String messageId);

        void smsOtpStop(String messageId);

        void smsRetrieveHash(String messageId);

        void smsRetrieveStart(String messageId);

        void smsRetrieveStop(String messageId);

        void updatePushBadge(String messageId, int pushNotifBadge);
    }

    /**
     * Package-private, so only code in this package builds the bridge; a new Gson is made per
     * bridge instance.
     */
    JsLoveApp(WebView webView, Listener listener) {
        this.webView = webView;
        this.listener = listener;
        this.gson = new Gson();
    }

    /**
     * Exceptions from the static WebView setting are only logged, so a failed toggle never reaches
     * the page.
     */
    private static void enableWebDebugging(boolean enabled) {
        try {
            WebView.setWebContentsDebuggingEnabled(enabled);
        } catch (Exception e) {
            Log.e(TAG, "------> exception = " + e.getMessage());
        }
    }

    /**
     * Each branch parses args in its own format: usually a JSON object, sometimes a JSON array, a
     * bare integer or bracketed text. Required keys are read with getString/getJSONObject, so
     * their absence throws JSONException out of this method and no listener call is made. Optional
     * keys fall back to defaults such as "", 0, "r" or null.
     */
    @JavascriptInterface
    public void call(String method, String args, String messageId) throws Exception {
        // the password manager receives a plain password in its arguments
        String loggedArgs = "passwordManager.store".equals(method) ? "***" : args;
        // Log.d runs before the switch, so even unknown methods are logged with their arguments.
        Log.d(TAG, String.format("call: %s , args: %s , callbackId: %s", method, loggedArgs, messageId));
        switch (method) {
            case "fs.readFile": {
                // The file defaults to "" and the length to null when the keys are absent, so the
                // listener must treat null as no length given.
                String file = "";
                JSONObject jsonArray = new JSONObject(args);
                if (jsonArray.has("file")) {
                    file = jsonArray.getString("file");
                }
                String path = file;
                Integer length = null;
                if (jsonArray.has("length")) {
                    length = Integer.valueOf(jsonArray.getInt("length"));
                }
                this.listener.readFile(messageId, path, length);
                break;
            }
            case "inapp.queryPurchases":
                this.listener.onInAppQueryPurchases(messageId);
                break;
            case "fs.openFile": {
                String file3 = "";
                // The mode defaults to "r"; the filename key is read here, while fs.readFile uses
                // the key file.
                String mode3 = "r";
                JSONObject jsonArray4 = new JSONObject(args);
                if (jsonArray4.has("filename")) {
                    file3 = jsonArray4.getString("filename");
                }
                String fullYandexPath = file3;
                if (jsonArray4.has("mode")) {
                    mode3 = jsonArray4.getString("mode");
                }
                this.listener.openFile(messageId, fullYandexPath, mode3);
                break;
            }
            case "pushNotification.requestPermission":
                this.listener.onPushRequestPermission(messageId);
                break;
            case "bio.setup_auth": {
                // Removes one leading "[" and one trailing "]" before parsing, so "[true]" becomes
                // "true" and gives true. Anything else, such as "[1]" or "[\"true\"]", gives
                // false, because parseBoolean accepts only "true" in any case.
                boolean isSetupAuth = Boolean.parseBoolean(args.replaceAll("^\\[|]$", ""));
                Log.d(TAG, "---------> isSetupAuth (BIOMETRIC_AUTH_SETUP) = " + isSetupAuth);
                this.listener.biometricAuthSetup(messageId, isSetupAuth);
                break;
            }
            case "inapp.initsettingsapp":
                this.listener.initSettingsApp(messageId);
                break;
            case "util.restart":
                this.listener.appRestart(messageId);
                break;
            case "media.files": {
                Log.d(TAG, "----------> MEDIA_FILES");
                JSONObject jsonArray6 = new JSONObject(args);
                // The defaults are mime "", limit 0 and cursor null. The order key is passed in
                // the dateChange position.
                String mimeTypes = jsonArray6.has("mime") ? jsonArray6.getString("mime") : "";
                int limit = jsonArray6.has("limit") ? jsonArray6.getInt("limit") : 0;
                String dateChange = jsonArray6.has("order") ? jsonArray6.getString("order") : "";
                JSONObject cursorObj = jsonArray6.has("cursor") ? jsonArray6.getJSONObject("cursor") : null;
                this.listener.mediaFiles(messageId, mimeTypes, limit, cursorObj, dateChange);
                break;
            }
            case "media.convertURL":
                Log.d(TAG, "---------> MEDIA_CONVERT_URL");
                this.listener.mediaConvertUrl(messageId);
                break;
            case "media.filesByID": {
                Log.d(TAG, "---------> MEDIA_FILES_BY_ID");
                JSONObject jsonArray7 = new JSONObject(args);
                // A missing media_ids key gives an empty array rather than null, so the listener
                // always receives a JSONArray.
                JSONArray mediaIdsList = jsonArray7.has("media_ids") ? jsonArray7.getJSONArray("media_ids") : new JSONArray();
                this.listener.mediaFilesById(messageId, mediaIdsList);
                break;
            }
            case "openTab": {
                Log.d(TAG, "---------> OPEN_TAB");
                JSONObject jsonArray16 = new JSONObject(args);
                // The url is null when the key is absent and is passed on unchanged.
                String url = jsonArray16.has("url") ? jsonArray16.getString("url") : null;
                this.listener.openTab(messageId, url);
                break;
            }
            case "auth.native": {
                Log.d(TAG, "--------> native_oauth");
                JSONObject jsonArray8 = new JSONObject(args);
                // Without a social key, the branch ends without calling the listener, so the page
                // gets no reply through this path.
                if (jsonArray8.has("social")) {
                    String socialNetworkName = jsonArray8.getString("social");
                    // An empty name throws before the allow-list check, so "" reports a different
                    // message from an unknown name.
                    if (TextUtils.isEmpty(socialNetworkName)) {
                        Log.e(TAG, "------> oauth social network name is null !");
                        throw new Exception("oauth social network name is null !");
                    }
                    // getString("credentials") here also requires the key to exist, so a missing
                    // credentials object throws at this log line.
                    Log.d(TAG, "-------------> social = " + socialNetworkName + " | credentials = " + jsonArray8.getString("credentials"));
                    // The allow-list check is an exact, case-sensitive List.contains, so "GP" is
                    // rejected.
                    if (!this.allowedSocialNetworks.contains(socialNetworkName)) {
                        Log.e(TAG, "Unknown oauth social network name: " + socialNetworkName);
                        throw new Exception("Unknown oauth social network name: " + socialNetworkName);
                    }
                    Log.d(TAG, "---------> lol #1");
                    // credentials must be a JSON object holding all five string keys; a missing
                    // key throws JSONException before Credentials is built.
                    JSONObject credentialsJsonObj = jsonArray8.getJSONObject("credentials");
                    Log.d(TAG, "-----------> credentialsJson = " + credentialsJsonObj);
                    Log.d(TAG, "-----------> client_id = " + credentialsJsonObj.getString("client_id") + " | response_type = " + credentialsJsonObj.getString("response_type") + " | scope = " + credentialsJsonObj.getString("scope") + " | state = " + credentialsJsonObj.getString("state") + " | redirect_uri = " + credentialsJsonObj.getString("redirect_uri"));
                    Credentials credentials = new Credentials();
                    credentials.setClient_id(credentialsJsonObj.getString("client_id"));
                    credentials.setResponse_type(credentialsJsonObj.getString("response_type"));
                    credentials.setScope(credentialsJsonObj.getString("scope"));
                    credentials.setState(credentialsJsonObj.getString("state"));
                    credentials.setRedirect_uri(credentialsJsonObj.getString("redirect_uri"));
                    Log.d(TAG, "---------> lol #2");
                    Log.d(TAG, "------> call: onNativeOauth()");
                    this.listener.onNativeOauth(socialNetworkName, credentials, messageId);
                }
                break;
            }
            case "fs.closeFile": {
                JSONObject jsonArray5 = new JSONObject(args);
                // The file key is required here, unlike fs.readFile where it defaults to "".
                this.listener.closeFile(messageId, jsonArray5.getString("file"));
                break;
            }
            case "otp.stop":
                this.listener.smsOtpStop(messageId);
                break;
            case "media.on": {
                Log.d(TAG, "----------> MEDIA_ON");
                JSONObject jsonArray9 = new JSONObject(args);
                // The eventName and callback keys default to "" and are passed to mediaOn as
                // given.
                String action = jsonArray9.has("eventName") ? jsonArray9.getString("eventName") : "";
                String callback = jsonArray9.has("callback") ? jsonArray9.getString("callback") : "";
                this.listener.mediaOn(messageId, action, callback);
                break;
            }
            case "pushNotification.requestSettings":
                this.listener.onPushRequestSettings(messageId);
                break;
            case "otp.start":
                this.listener.smsOtpStart(messageId);
                break;
            case "location.request": {
                Log.d(TAG, "-------> args = '" + args + "'");
                // Empty args, "{}" or "undefined" (any case) skip Gson and use the default
                // LocationTimeout. For example, {"timeout":5000} gives timeout 5000, age 0 and
                // accuracy null.
                if (!TextUtils.isEmpty(args) && !args.equalsIgnoreCase("{}") && !args.equalsIgnoreCase("undefined")) {
                    LocationTimeout locationTimeout = this.gson.fromJson(args, LocationTimeout.class);
                    this.listener.onLocationGet(messageId, locationTimeout);
                    break;
                }
                Log.e(TAG, "---------> locationTimeout is null !");
                // The listener is called in both paths, so it always gets a non-null
                // LocationTimeout.
                this.listener.onLocationGet(messageId, new LocationTimeout());
                break;
            }
            case "location.requestSettings":
                this.listener.onLocationRequestSettings(messageId);
                break;
            case "pushNotification.close":
                // The tag key is required; its absence throws before the listener is called.
                this.listener.pushNotifClose(messageId, new JSONObject(args).getString("tag"));
                break;
            case "pushNotification.resetPermission":
                this.listener.onPushResetPermission(messageId);
                break;
            // start_url, patterns and embed_js are required and throw when absent. push,
            // webview_urls, edge_to_edge, shortcuts and share are optional.
            case "init": {
                Log.d(TAG, "---------> INIT_WEBVIEW args = " + args);
                JSONObject jsonArray15 = new JSONObject(args);
                List<UrlPattern> realmList = new ArrayList<>();
                String startUrl = jsonArray15.getString("start_url");
                JSONArray patternsJsonArray = jsonArray15.getJSONArray("patterns");
                String jsForEmbed = jsonArray15.getString("embed_js");
                String pushPriorities = jsonArray15.has("push") ? jsonArray15.getString("push") : null;
                Log.d(TAG, "----------> pushValue = " + pushPriorities);
                ArrayList<String> priorityList = new ArrayList<>();
                if (pushPriorities != null) {
                    // push is split on commas with no trimming, so "high,low" gives [high, low]
                    // and "high, low" gives [high, " low"]. When push is absent the list stays
                    // empty, never null.
                    priorityList = new ArrayList<>(Arrays.asList(pushPriorities.split(",")));
                    for (String value : priorityList) {
                        Log.d(TAG, "-----------> pushPriority = " + value);
                    }
                }
                // The value is read as text and then parsed by Gson as a list, so both a JSON
                // array and a string holding one are accepted.
                String webviewUrls = jsonArray15.has("webview_urls") ? jsonArray15.getString("webview_urls") : "";
                Log.d(TAG, "------------> webviewUrls = " + webviewUrls);
                // Stays null when webview_urls is absent or empty, and initWebview then receives
                // null rather than an empty list.
                ArrayList<WebviewUrl> webviewUrlsList = null;
                if (!webviewUrls.isEmpty()) {
                    ArrayList<WebviewUrl> webviewUrlsList2 = (ArrayList) this.gson.fromJson(webviewUrls, new TypeToken<ArrayList<WebviewUrl>>() {
                    }.getType());
                    Log.d(TAG, "---------> webviewUrlsList.size = " + webviewUrlsList2.size());
                    // Sorting changes only the in-memory list. The preferences below get the
                    // original webviewUrls text in its original order.
                    WebviewUrl.sortByPriority(webviewUrlsList2);
                    Iterator<WebviewUrl> it = webviewUrlsList2.iterator();
                    while (it.hasNext()) {
                        WebviewUrl webviewUrl = it.next();
                        Log.d(TAG, "---------> webviewUrl.url = " + webviewUrl.getUrl() + " | webviewUrl.priority = " + webviewUrl.getPriority());
                    }
                    // The text is stored only when the parsed list has elements, so "[]" leaves
                    // any earlier stored value in place.
                    if (!webviewUrlsList2.isEmpty()) {
                        Log.d(TAG, "---------> call setWebviewUrls call #1");
                        AppPreferences.getInstance().setWebviewUrls(webviewUrls);
                    }
                    webviewUrlsList = webviewUrlsList2;
                }
                // Stays null when edge_to_edge is absent and is passed as initWebview's
                // safeAreaFlag.
                Boolean isEdgeToEdge = jsonArray15.has("edge_to_edge") ? Boolean.valueOf(jsonArray15.getBoolean("edge_to_edge")) : null;
                Log.d(TAG, "---------> edgeToEdgeFlag = " + isEdgeToEdge);
                ArrayList<WebviewUrl> arrayList = webviewUrlsList;
                // Each pattern must have priority, target, type and pattern. One missing key
                // aborts the whole init, and the listener is never called.
                for (int i = 0; i < patternsJsonArray.length(); i++) {
                    JSONObject patternJsonObject = patternsJsonArray.getJSONObject(i);
                    UrlPattern pattern = new UrlPattern();
                    pattern.setPriority(patternJsonObject.getInt("priority"));
                    pattern.setTarget(patternJsonObject.getString("target"));
                    pattern.setType(patternJsonObject.getString("type"));
                    pattern.setPattern(patternJsonObject.getString("pattern"));
                    realmList.add(pattern);
                }
                // Each shortcut must have name, url and an icon with src, sizes and type, because
                // the log lines read them with getString before ShortcutModel is built.
                ArrayList<ShortcutModel> shortcutModels = new ArrayList<>();
                if (jsonArray15.has("shortcuts")) {
                    JSONArray shortcutsJsonArray = jsonArray15.getJSONArray("shortcuts");
                    Log.d(TAG, "---------> shortcutsJsonArray.length = " + shortcutsJsonArray.length());
                    for (int i2 = 0; i2 < shortcutsJsonArray.length(); i2++) {
                        JSONObject shortCutElement = shortcutsJsonArray.getJSONObject(i2);
                        JSONObject shortCutIcon = shortCutElement.getJSONObject("icon");
                        Log.d(TAG, "--------> shortcutName = " + shortCutElement.getString("name") + " | shortcutUrl = " + shortCutElement.getString("url"));
                        Log.d(TAG, "--------> shortCutIcon.src = " + shortCutIcon.getString("src") + " | icon.size = " + shortCutIcon.getString("sizes") + " | icon.type = " + shortCutIcon.getString("type"));
                        Log.d(TAG, "-------------------------------------------------------------------");
                        shortcutModels.add(new ShortcutModel(shortCutElement));
                    }
                }
                // shareModel stays null when the share key is absent.
                ShareModel shareModel = null;
                if (jsonArray15.has("share")) {
                    JSONObject shareJsonObject = jsonArray15.getJSONObject("share");
                    shareModel = new ShareModel(shareJsonObject);
                }
                this.listener.initWebview(realmList, jsForEmbed, startUrl, shortcutModels, shareModel, priorityList, arrayList, isEdgeToEdge);
                break;
            }
            case "getDeviceUID":
                this.listener.getDeviceUID(messageId);
                break;
            case "badge": {
                // args must be a bare integer such as "3"; "[3]" or "" throws
                // NumberFormatException.
                int pushNotifBadge = Integer.parseInt(args);
                Log.d(TAG, "--------> notifBadge: " + pushNotifBadge);
                this.listener.updatePushBadge(messageId, pushNotifBadge);
                break;
            }
            case "fs.requestSettings": {
                Log.d(TAG, "-----------> FS_REQUEST_SETTINGS args = " + args);
                JSONObject jsonArray12 = new JSONObject(args);
                // The mode defaults to "r", the same as fs.permission and fs.requestPermission.
                String mode5 = jsonArray12.has("mode") ? jsonArray12.getString("mode") : "r";
                this.listener.fileSystemRequestSettings(messageId, mode5);
                break;
            }
            case "smsRetriever.start":
                this.listener.smsRetrieveStart(messageId);
                break;
            case "panel.debug":
                this.listener.showPanelDebug();
                break;
            case "passwordManager.keychain": {
                // The login key is required; its absence throws JSONException.
                String login = new JSONObject(args).getString("login");
                this.listener.passManagerKeychain(messageId, login);
                break;
            }
            case "location.requestPermission":
                this.listener.onLocationRequestPermission(messageId);
                break;
            case "smsRetriever.hash":
                this.listener.smsRetrieveHash(messageId);
                break;
            case "smsRetriever.stop":
                this.listener.smsRetrieveStop(messageId);
                break;
            case "fs.permission": {
                Log.d(TAG, "-----------> FS_PERMISSION args = " + args);
                JSONObject jsonArray13 = new JSONObject(args);
                String mode6 = jsonArray13.has("mode") ? jsonArray13.getString("mode") : "r";
                this.listener.fileSystemPermission(messageId, mode6);
                break;
            }
            case "fs.readDirectory": {
                // The directory key is required.
                String directory = new JSONObject(args).getString("directory");
                this.listener.fileSystemReadDirectory(messageId, directory);
                break;
            }
            case "inapp.init": {
                // A JSON object with a skus array is expected, for example {"skus":["a","b"]}
                // gives [a, b].
                RequestSkus requestSkus = this.gson.fromJson(args, RequestSkus.class);
                this.listener.onInAppInit(messageId, requestSkus.skus);
                break;
            }
            case "util.inapp-review":
                this.listener.onInAppReview(messageId);
                break;
            case "inapp.safeAreaInset":
                Log.d(TAG, "---------> INAPP_SAFE_AREA_INSET");
                this.listener.safeAreaInset(messageId);
                break;
            case "fs.requestPermission": {
                Log.d(TAG, "-----------> FS_REQUEST_PERMISSION args = " + args);
                JSONObject jsonArray11 = new JSONObject(args);
                String mode4 = jsonArray11.has("mode") ? jsonArray11.getString("mode") : "r";
                this.listener.fileSystemRequestPermission(messageId, mode4);
                break;
            }
            case "inapp.consume": {
                // The invoice_id and product_id keys are read from the same Invoice shape as
                // inapp.buy.
                Invoice invoice = this.gson.fromJson(args, Invoice.class);
                this.listener.onInAppConsume(messageId, invoice.productId, invoice.invoiceId);
                break;
            }
            case "passwordManager.store": {
                JSONObject jsonArray2 = new JSONObject(args);
                String login = jsonArray2.getString("login");
                String password = jsonArray2.getString("password");
                this.listener.onSavePasswordManagerCreds(messageId, login, password);
                break;
            }
            case "inapp.buy": {
                // The invoice_id value is passed in onInAppBuy's developerPayload position.
                Invoice invoice = this.gson.fromJson(args, Invoice.class);
                this.listener.onInAppBuy(messageId, invoice.productId, invoice.invoiceId);
                break;
            }
            case "pushNotification.permission":
                this.listener.onPushPermission(messageId);
                break;
            case "bio.init_on_login": {
                // Uses the same bracket stripping and parsing as bio.setup_auth, with the result
                // passed to biometricAuthOnLogin.
                boolean isSetupAuth = Boolean.parseBoolean(args.replaceAll("^\\[|]$", ""));
                Log.d(TAG, "---------> isSetupAuth (BIOMETRIC_AUTH_LOGIN) = " + isSetupAuth);
                this.listener.biometricAuthOnLogin(messageId, isSetupAuth);
                break;
            }
            case "passwordManager.logins":
                this.listener.passManagerLogins(messageId);
                break;
            case "media.thumbnail": {
                Log.d(TAG, "----------> MEDIA_THUMBNAIL");
                // Missing keys leave 0 for the id, width and height, so the listener must treat 0
                // as unset.
                long mediaId = 0;
                int imageWidth = 0;
                int imageHeight = 0;
                JSONObject jsonArray3 = new JSONObject(args);
                if (jsonArray3.has("media_id")) {
                    mediaId = jsonArray3.getLong("media_id");
                }
                if (jsonArray3.has("preferredWidth")) {
                    imageWidth = jsonArray3.getInt("preferredWidth");
                }
                if (jsonArray3.has("preferredHeight")) {
                    imageHeight = jsonArray3.getInt("preferredHeight");
                }
                this.listener.mediaThumbnail(messageId, mediaId, imageWidth, imageHeight);
                break;
            }
            case "camera.show_chooser":
                this.listener.showCameraChooser(messageId);
                break;
            case "inapp.setSystemBarsAppearance": {
                Log.d(TAG, "---------> INAPP_SET_SYSTEM_BARS_APPEARANCE");
                String statusBarsMode = null;
                String navBarMode = null;
                // args must be a JSON array; only its first object is read. An empty array leaves
                // both modes null.
                JSONArray jsonArray14 = new JSONArray(args);
                Log.d(TAG, "--------> jsonObject = " + args);
                if (jsonArray14.length() > 0) {
                    JSONObject jsonObject = jsonArray14.getJSONObject(0);
                    if (jsonObject.has("top")) {
                        statusBarsMode = jsonObject.getString("top");
                    }
                    if (jsonObject.has("bottom")) {
                        navBarMode = jsonObject.getString("bottom");
                    }
                }
                this.listener.setSystemBarsAppearance(messageId, statusBarsMode, navBarMode);
                break;
            }
            case "inapp.seticon": {
                Log.d(TAG, "---------> SELECT_APP_ICON: args = " + args);
                // Removes every "[\"" and "\"]", so ["dark"] becomes dark. Other JSON escaping
                // inside the name is left as is.
                String iconName = args.replace("[\"", "").replace("\"]", "");
                Log.d(TAG, "---------> args #2 = " + iconName);
                this.listener.selectAppIcon(messageId, iconName);
                break;
            }
            case "media.off": {
                Log.d(TAG, "----------> MEDIA_OFF");
                JSONObject jsonArray10 = new JSONObject(args);
                String action2 = jsonArray10.has("eventName") ? jsonArray10.getString("eventName") : "";
                String callback2 = jsonArray10.has("callback") ? jsonArray10.getString("callback") : "";
                this.listener.mediaOff(messageId, action2, callback2);
                break;
            }
            // The listener is told about the unknown method before the exception is thrown, so it
            // can reply for this messageId even though call() fails.
            default: {
                Exception exception = new Exception("Unknown " + method);
                this.listener.onReceivedJavaException(messageId, exception);
                throw exception;
            }
        }
    }

    /**
     * Copies each top-level key of data into the Bundle as a string; nested objects and arrays
     * become their JSON text. For null or unparsable data the event is still logged to analytics,
     * with an empty Bundle or the keys copied before the error.
     */
    @JavascriptInterface
    public void fireAppEvent(String registration, String data) {
        Log.d(TAG, "-------------> fireAppEvent: registration = " + registration + " | data = " + data);
        Bundle bundle = new Bundle();
        if (data != null) {
            try {
                JSONObject dataJsonObject = new JSONObject(data);
                if (dataJsonObject.names() != null) {
                    for (int i = 0; i < dataJsonObject.names().length(); i++) {
                        String key = dataJsonObject.names().getString(i);
                        String value = dataJsonObject.getString(key);
                        bundle.putString(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AnalyticsUtils.logAppEvent(registration, bundle);
    }

    @JavascriptInterface
    public void fireEvent(String eventName) {
        Log.d(TAG, "-------------> eventFire: registration = " + eventName);
    }

    @JavascriptInterface
    public boolean isNightMode() {
        // Keeps only the bits of uiMode under mask 48 and returns true only when they equal 32.
        // Any other value, including 0, gives false.
        int currentNightMode = this.webView.getContext().getResources().getConfiguration().uiMode & 48;
        return currentNightMode == 32;
    }

    @JavascriptInterface
    public boolean isOnline() {
        // Reports what ConnectionUtil says for the WebView's Context at the moment of the call.
        return ConnectionUtil.isConnected(this.webView.getContext());
    }

    @JavascriptInterface
    public void setDebug(final boolean debug) {
        // Bridge calls arrive on a background thread, so the toggle is posted to the WebView's
        // thread instead of being run directly.
        this.webView.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                JsLoveApp.enableWebDebugging(debug);
            }
        });
    }

    /**
     * Built field by field in the auth.native branch of call(); the SerializedName keys match the
     * JSON keys read there.
     */
    public static class Credentials {

        @SerializedName("client_id")
        String client_id;

        @SerializedName("redirect_uri")
        String redirect_uri;

        @SerializedName("response_type")
        String response_type;

        @SerializedName("scope")
        String scope;

        @SerializedName("state")
        String state;

        public Credentials() {
        }

        public String getClient_id() {
            return this.client_id;
        }

        public String getRedirect_uri() {
            return this.redirect_uri;
        }

        public String getResponse_type() {
            return this.response_type;
        }

        public String getScope() {
            return this.scope;
        }

        public String getState() {
            return this.state;
        }

        public void setClient_id(String client_id) {
            this.client_id = client_id;
        }

        public void setRedirect_uri(String redirect_uri) {
            this.redirect_uri = redirect_uri;
        }

        public void setResponse_type(String response_type) {
            this.response_type = response_type;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public void setState(String state) {
            this.state = state;
        }

        /**
         * The parameter order is client_id, response_type, scope, state, redirect_uri, which
         * differs from the field order above.
         */
        public Credentials(String client_id, String response_type, String scope, String state, String redirect_uri) {
            this.client_id = client_id;
            this.response_type = response_type;
            this.scope = scope;
            this.state = state;
            this.redirect_uri = redirect_uri;
        }
    }
}
