package ru.quavinia.android.ui;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.VideoView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.graphics.Insets;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;
import ru.quavinia.android.R;
import ru.quavinia.android.api.model.ShareModel;
import ru.quavinia.android.api.model.ThumbnailModel;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.BiometricUtils;
import ru.quavinia.android.utils.CredentialManagerMy;
import ru.quavinia.android.utils.EdgeToEdgeHelper;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.SmsReceiverBroadcast;
import ru.quavinia.android.vo.UrlPattern;
import ru.quavinia.android.vo.WebviewUrl;

public class AppWebActivity extends AppCompatActivity {

    boolean fileChooserMultiple;

    Context context;
    Activity activity;
    private ProgressDialog progressDialog;

    boolean isLoading;
    boolean isFullscreen;
    ConstraintLayout errorLayout;
    VideoView videoView;
    ProgressBar progressBar;
    private TextureView textureView;
    private WebView webView;
    ConstraintLayout offlineLayout;

    private Gson gson;

    boolean isHistoryLaunch;

    private String callbackId2;


    ArrayList<WebviewUrl> webviewUrlsList;

    private List<UrlPattern> patterns = new ArrayList<>();

    BiometricUtils biometricUtils;

    private boolean biometricAvailable;

    String otpCallbackId;

    HashMap cookiesMap;
    CredentialManagerMy credentialManager;

    String aliasNameToSelect;

    String imageMimeType;

    EdgeToEdgeHelper edgeToEdgeHelper;


    /**
     * Seeds two default endpoints with priorities 0 and 1 on first run and persists them as JSON,
     * so later launches read the saved list instead. A saved list is used as stored, even if it no
     * longer includes the default entries.
     */
    private void initWebviewUrls2() {
        Log.d("AppWebActivity", "----------> initWebviewUrls()");

        String savedWebviewUrlList = AppPreferences.getInstance().getWebviewUrls();

        if (savedWebviewUrlList == null) {
            Log.d("AppWebActivity", "---------> init #1");

            webviewUrlsList = new ArrayList<>();
            webviewUrlsList.add(new WebviewUrl(getAdminWebUrl() + "/system/webview/", 0));
            webviewUrlsList.add(new WebviewUrl("https://app-host.example/system/webview/?domain=" + getAdminWebUrl(), 1));

            String webviewUrlsStr = gson.toJson(webviewUrlsList);

            Log.d("AppWebActivity", "---------> call setWebviewUrls call #2");
            AppPreferences.getInstance().setWebviewUrls(webviewUrlsStr);
        } else {
            Log.d("AppWebActivity", "---------> init #2");
            Type listType = new TypeToken<ArrayList<WebviewUrl>>() {}.getType();
            webviewUrlsList = gson.fromJson(savedWebviewUrlList, listType);
        }

        // Сортируем список
        WebviewUrl.sortByPriority(webviewUrlsList);

        Log.d("AppWebActivity", "---------> #2 webviewUrlsList.size = " + webviewUrlsList.size());
        // The list is sorted a second time here; both calls use the same input, so the second pass
        // only repeats the first order.
        WebviewUrl.sortByPriority(webviewUrlsList);

        for (WebviewUrl webviewUrl : webviewUrlsList) {
            Log.d("AppWebActivity", "---------> #2 webviewUrl.url = " + webviewUrl.getUrl() + " | webviewUrl.priority = " + webviewUrl.getPriority());
        }
    }

    private void checkAndGetLocation2(String messageId, JsLoveApp.LocationTimeout locationTimeout) {
        Log.d("AppWebActivity", "----------> checkAndGetLocation() callbackId = " + messageId + " | locationTimeout = " + locationTimeout);

        // Either fine or coarse location counts as granted; a location is requested only when
        // permission exists and location services are on, otherwise the page gets the status, the
        // rationale flag and the enabled flag with a null location.
        boolean isPermissionFineLocationPermissionGranted = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
        boolean isPermissionCoarseLocationPermissionGranted = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;

        boolean isLocationPermissionGranted = isPermissionFineLocationPermissionGranted || isPermissionCoarseLocationPermissionGranted;
        boolean shouldShowRequestLocationPermissionRationale = needsLocationSettings();

        String status = isLocationPermissionGranted ? "granted" : "denied";
        boolean isLocationEnabled = AndroidUtils.isLocationEnabled(activity);

        Log.d("AppWebActivity", "Permission status: " + status +
                " | Should show rationale: " + shouldShowRequestLocationPermissionRationale +
                " | Location enabled: " + isLocationEnabled);

        if (isLocationPermissionGranted && isLocationEnabled) {
            Log.d("AppWebActivity", "-----------> Requesting location");
            requestLocation(messageId, locationTimeout);
        } else {
            Log.d("AppWebActivity", "-----------> Responding without location");
            sendLocationStatus(messageId, null, status, shouldShowRequestLocationPermissionRationale, isLocationEnabled);
        }
    }

    // Универсальный метод для ответа
    private void respondWithResult(String messageId, Map result) {
        // messageId is inserted into the script without quoting, so it must already be a valid
        // JavaScript literal, such as a number or a quoted string; the result map is serialized to
        // JSON, which is also valid JavaScript.
        evaluateScript(messageId,
                String.format("loveapp.requestResult(%s,%s);",
                        messageId,
                        new Gson().toJson(result)),
                (ValueCallback<String>) responseBody -> onRequestResult(responseBody));
    }

    // Универсальный метод для ответа
    private void respondWithObject(String messageId, Object object) {
        evaluateScript(messageId,
                String.format("loveapp.requestResult(%s,%s);",
                        messageId,
                        new Gson().toJson(object)),
                (ValueCallback<String>) responseBody -> onObjectResult(responseBody));
    }

    // Результат выполнения скрипта не используется
    private static void onObjectResult(String responseBody) {}

    private void sendDeviceUid(String messageId, String deviceUid) {
        String js = String.format("loveapp.requestResult(%s,%s);", messageId,
                new JSONObject(new HashMap<String, String>() {{
                    put("deviceUID", deviceUid);
                }}));
        evaluateScript(messageId, js, (ValueCallback<String>) body -> logDeviceUid(body));
    }

    private static void logDeviceUid(String body) {
        Log.d("AppWebActivity", "sendDeviceUid: " + body);
    }

    private boolean handleSendText2(Intent intent) {
        Log.d("AppWebActivity", "----------> handleSendText()");

        String sharedTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        Log.d("AppWebActivity", "---------> sharedTitle = " + sharedTitle + " | sharedText = " + sharedText);

        // Returns false, loading nothing, when neither extra is present or no share settings are
        // saved, so the caller can fall back to its normal handling.
        if (sharedTitle != null || sharedText != null) {
            ShareModel shareModel = AppPreferences.getInstance().getShareModel();

            if (shareModel != null) {
                String empty = "";
                try {
                    // Добавляем Заголовок к шаре
                    String title = sharedTitle != null
                            ? shareModel.getParamTitle() + "=" + URLEncoder.encode(sharedTitle, "UTF-8")
                            : empty;

                    // Добавляем Текст к шаре; если текста нет, передаётся заголовок
                    String text = sharedText != null
                            ? shareModel.getParamText() + "=" + URLEncoder.encode(sharedText, "UTF-8")
                            : title;

                    // The share action is taken to already contain a query, since the parameter is
                    // joined with '&'. If the title is also null, text is "" and the URL ends in a
                    // bare '&'.
                    String getUrlTest = getAdminWebUrl() + shareModel.getAction() + "&" + text;
                    Log.d("AppWebActivity", "-----------> getUrlTest = " + getUrlTest);
                    webView.loadUrl(getUrlTest);

                    return true;
                } catch (UnsupportedEncodingException e) {
                    // URLEncoder with "UTF-8" does not throw in practice, since UTF-8 is a charset
                    // every Java platform must support; the rethrow only satisfies the checked
                    // exception.
                    throw new RuntimeException(e);
                }
            }
        }

        return false;
    }

    private boolean handleSendImage2(Intent intent) {
        Log.d("AppWebActivity", "----------> handleSendImage()");
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (imageUri != null) {
            imageMimeType = getContentResolver().getType(imageUri);
            Log.d("AppWebActivity", "---------> imageUri = " + imageUri + " | imageMimeType = " + imageMimeType + " | imageUri.getPath() = " + imageUri.getPath());

            if (imageUri.getPath() != null) {
                try {
                    // Конвертируем картинку для отправки в POST
                    String imageInBase64 = Base64.encodeToString(readImageBytes(imageUri), Base64.DEFAULT);
                    imageInBase64 = imageInBase64.replaceAll("\r","");
                    imageInBase64 = imageInBase64.replaceAll("\n","");

                    // Получаем сохраненные настройки шары
                    ShareModel shareModel = AppPreferences.getInstance().getShareModel();

                    if (shareModel != null) {
                        Log.d("AppWebActivity", "--------> shareModel: action = " + shareModel.getAction() + " | method = " + shareModel.getMethod() + " | enctype = " + shareModel.getEnctype());
                        Log.d("AppWebActivity", "--------> paramTitle = " + shareModel.getParamTitle() + " | paramText = " + shareModel.getParamText() + " | paramUrl = " + shareModel.getParamUrl() + " | paramFile = " + shareModel.getParamFile());

                        // The title and text built here, and getUrlTest, are not sent; only the
                        // file parameter goes into the POST below.
                        String title = shareModel.getParamTitle() + "=" + URLEncoder.encode("Title example", "UTF-8");
                        String text = shareModel.getParamText() + "=" + URLEncoder.encode("Text example: lalala", "UTF-8");

                        String getUrlTest = getAdminWebUrl() + shareModel.getAction();

                        String shareImageParams = shareModel.getAction();

                        // Добавляем изображение к шаре
                        String imageParam = "data:" + imageMimeType + ";base64," + imageInBase64;
                        // The whole data URI, base64 included, is URL-encoded, so '+', '/' and '='
                        // from the base64 alphabet become percent escapes; this form body is
                        // posted as-is, with no separate content type set here.
                        String params = shareModel.getParamFile() + "=" + URLEncoder.encode(imageParam, "UTF-8");

                        String url = getAdminWebUrl() + shareImageParams;
                        webView.postUrl(url, params.getBytes());
                        Log.d("AppWebActivity", "--------> postUrl = " + url);

                        return true;
                    } else {
                        Log.e("AppWebActivity", "--------> shareModel: is null !");
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            Log.e("AppWebActivity", "---------> imageUri is null !");
        }

        return false;
    }

    private void sendResultData(String action, Map resultData) {
        sendRequestResult(action, resultData);
    }

    private void sendResultMap(String action, Map resultData) {
        // Same as sendResultData: both pass the map straight to sendRequestResult, so callers can
        // use either name.
        sendRequestResult(action, resultData);
    }

    private void checkFileSystemPermission(String action, String value) {
        // Read permission is the default when value is not "r", "w" or "rw", so an unknown mode is
        // reported as a read check.
        boolean hasPermission = checkReadPermission2();

        if (value.equals("r")) {
            hasPermission = checkReadPermission2();
        } else if (value.equals("w")) {
            hasPermission = hasWriteStoragePermission();
        } else if (value.equals("rw")) {
            hasPermission = checkReadPermission2() && hasWriteStoragePermission();
        }

        Log.d("AppWebActivity", "-----------> fileSystemPermission() hasPermission = " + hasPermission);

        boolean isLimited = hasMediaPermission();
        Log.d("AppWebActivity", "---------> read files access: isLimited = " + isLimited);

        String permissionStatus;

        if (hasPermission) {
            Log.d("AppWebActivity", "--------> hasPermission");
            // "limited" is reported only when access is granted and hasMediaPermission() is true;
            // it never overrides "denied" or "default".
            permissionStatus = isLimited ? "limited" : "granted";
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES) || consumeFirstRun()) {
            permissionStatus = "default";
        } else {
            Log.d("AppWebActivity", "--------> denied permission");
            permissionStatus = "denied";
        }
        Map<String, String> response = new HashMap<>();
        response.put("permission", permissionStatus);
        sendRequestResult(action, response);
    }

    private void sendResultInsets2(String action, Insets systemBars, int topInset, int bottomInset) {
        Log.d("AppWebActivity", "---------> sendResultInsets()");
        Log.d("AppWebActivity", "---------> systemBars.top = " + systemBars.top + " | left  = " + systemBars.left + " | bottom = " + systemBars.bottom + " | right = " + systemBars.right);
        Log.d("AppWebActivity", "---------> maxTop = " + topInset + " | maxBottom  = " + bottomInset);

        // Top and bottom come from the helper's computed insets rather than systemBars, while left
        // and right are raw system bar values.
        Map<String, Integer> map = new HashMap<>();
        map.put("top", topInset);
        map.put("right", systemBars.right);
        map.put("bottom", bottomInset);
        map.put("left", systemBars.left);

        for (String key : map.keySet()) {
            Log.d("AppWebActivity", "---------> " + key + " = " + map.get(key));
        }

        sendRequestResult(action, map);
    }

    private void sendResultInsetsZero2(String action) {
        Log.d("AppWebActivity", "---------> sendResultInsetsZero()");

        Map<String, Integer> map = new HashMap<>();
        map.put("top", 0);
        map.put("right", 0);
        map.put("bottom", 0);
        map.put("left", 0);

        for (String key : map.keySet()) {
            Log.d("AppWebActivity", "---------> " + key + " = " + map.get(key));
        }

        sendRequestResult(action, map);
    }

    private boolean checkIconSwitch2() {
        String currentAliasName = AppPreferences.getInstance().getAliasName() != null ?
                AppPreferences.getInstance().getAliasName() : "ru.quavinia.android.ui.splash.SplashActivity";
        Log.d("AppWebActivity", "----------> checkIconSwitch() currentAliasName = " + currentAliasName + " | aliasNameToSelect = " + aliasNameToSelect);

        // The icon alias is switched only when a different alias was requested.
        // setComponentsEnabled receives the new and old alias names, the new alias is saved before
        // relaunch, and launchMainActivity reads it back from preferences.
        if (aliasNameToSelect != null && !aliasNameToSelect.equals(currentAliasName)) {
            setComponentsEnabled(aliasNameToSelect, currentAliasName);
            AppPreferences.getInstance().setAliasName(aliasNameToSelect);

            launchMainActivity();

            return true;
        }

        return false;
    }

    private void sendSystemBarInsets(String action) {
        // Insets are sent when a previous measurement exists; zeros are sent when edge-to-edge is
        // off, because the page then draws under no system bars. Only "enabled but not yet
        // measured" is reported as an error.
        if (edgeToEdgeHelper.getPreviousSystemBars() != null) {
            sendResultInsets2(action, edgeToEdgeHelper.getPreviousSystemBars(),
                    edgeToEdgeHelper.getTopInset(), edgeToEdgeHelper.getBottomInset());
        } else if (!edgeToEdgeHelper.isEnabled()) {
            sendResultInsetsZero2(action);
        } else {
            Map<String, Object> error = new HashMap<>();
            error.put("message", "Insets is null !");
            postLocationError(action, error);
        }
    }

    private void sendSafeAreaInsets(Insets systemBars) {
        Log.d("AppWebActivity", "-------> sendEventInsets()");


        JSONObject map = new JSONObject(new HashMap<String, Integer>() {{
            put("top", systemBars.top);
            put("right", systemBars.right);
            put("bottom", systemBars.bottom);
            put("left", systemBars.left);
        }});

        String eventName = "safe-area-inset";
        JsonPrimitive eventStr = new JsonPrimitive(eventName);
        // The event name is wrapped in a JsonPrimitive so it prints as a quoted, escaped JS
        // string, e.g. "safe-area-inset"; this call sends no callback id.
        evaluateScript(null, String.format("loveapp.sendEvent(%s,%s);", eventStr, map),
                (ValueCallback<String>) body -> logSafeAreaInset2(body));
    }

    private void sendKeyboardInset(Insets systemBars, int rootWidth, int rootHeight, boolean isKeyboardVisible) {
        try {
            JSONObject insetData = new JSONObject();
            insetData.put("top", systemBars.top);
            insetData.put("right", systemBars.right);
            insetData.put("bottom", systemBars.bottom);
            insetData.put("left", systemBars.left);
            insetData.put("width", rootWidth);
            insetData.put("height", rootHeight);
            insetData.put("isVisible", isKeyboardVisible);

            // Вызов метода sendEvent для передачи события keyboard-inset
            String eventName = "keyboard-inset";
            JsonPrimitive eventStr = new JsonPrimitive(eventName);
            evaluateScript(null, String.format("loveapp.sendEvent(%s, %s);", eventStr, insetData),
                    (ValueCallback<String>) body -> logKeyboardInset2(body));
        } catch (JSONException e) {
            Log.e("AppWebActivity", "Error creating keyboard-inset JSON", e);
        }
    }

    private void requestInsetsUpdate() {
        postInsetsUpdate();
    }

    private void postInsetsUpdate() {
        // Skipped when edge-to-edge is off, matching the zero insets reported in that mode.
        // Posting to the decor view defers the listener until the view is attached and laid out.
        if (!edgeToEdgeHelper.isEnabled()) {
            return;
        }
        View decorView = getWindow().getDecorView();
        decorView.post(() -> addPreDrawListener(decorView));
    }

    private static void logSafeAreaInset2(String body) {
        Log.d("AppWebActivity", "safe-area-inset: " + body);
    }

    private static void logKeyboardInset2(String body) {
        Log.d("AppWebActivity", "keyboard-inset: " + body);
    }

    private void updateViewVisibility() {
        // Views are hidden only in fullscreen when fileChooserMultiple is set, or outside
        // fullscreen while loading; in every other case visibility is left unchanged.
        if (isFullscreen) {
            if (fileChooserMultiple) {
                stopVideoPlayback();
                errorLayout.setVisibility(View.GONE);
                textureView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.GONE);
            }
        } else {
            if (isLoading) {
                errorLayout.setVisibility(View.GONE);
                textureView.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void stopVideoPlayback() {
        // Runs only while the video is visible; clearing the URI and hiding the view releases the
        // player, so calling this again does nothing.
        if (videoView.getVisibility() == View.VISIBLE) {
            videoView.stopPlayback();
            videoView.clearAnimation();
            videoView.suspend();
            videoView.setVideoURI(null);
            videoView.setVisibility(View.GONE);
        }
    }

    private void checkPushCount2() {
        Log.d("AppWebActivity", "------------> checkPushCount()");
        StatusBarNotification[] notiList = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
        Log.d("AppWebActivity", "----------> notiList.length = " + notiList.length);
        // The launcher badge is reset only when no notifications remain, and only on devices whose
        // user agent contains "honor" in either case form.
        if (notiList.length == 0) {
            if (getDeviceFromUserAgent2().contains("honor") || getDeviceFromUserAgent2().contains("HONOR")) {
                Log.d("AppWebActivity", "--------. ShortcutBadger.applyCount(context, 0)");
                ShortcutBadger.applyCount(context, 0);
            }
        }
    }

    private WebResourceResponse handleThumbnailRequest2(Uri requestUri, ThumbnailModel thumbnailModel, Map headers) {
        String mediaId = extractMediaId(requestUri);
        InputStream thumbnailStream = openThumbnail(requestUri, thumbnailModel, mediaId);
        Log.d("AppWebActivity", "--------> handleThumbnailRequest() uri = " + requestUri);
        if (thumbnailStream != null) {
            // The cache headers are built from the URL stored in cookiesMap under this media id;
            // the key may be missing, giving null. A null MIME type leaves the type for WebView to
            // infer.
            String imageUrlFromCache = (String) cookiesMap.get(mediaId);
            String encoding = "UTF-8";
            String reasonPhrase = "OK";

            return new WebResourceResponse(
                    null,
                    encoding,
                    200,
                    reasonPhrase,
                    buildCacheHeaders(imageUrlFromCache),
                    thumbnailStream
            );
        } else {
            Log.e("AppWebActivity", "------------> thumbnail stream is null for mediaId: " + mediaId);
            // A missing thumbnail becomes a 404 with no body, so the page sees a failed image load
            // rather than a blocked request.
            return new WebResourceResponse(null, "UTF-8", 404, "Not Found", null, null);
        }
    }

    private boolean hasWriteStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkReadPermission2() {
        Log.d("AppWebActivity", "--------> checkReadPermission()");

        int sdkInt = Build.VERSION.SDK_INT;

        // On API 33+ only image media is checked. On API 34+, access limited to user-selected
        // photos also counts as read access; below 33 the legacy storage permission decides.
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) { // API 33+
            boolean readImagesGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED;

            // На API 34+ достаточно и частичного доступа к выбранным медиа
            return readImagesGranted
                    || (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && ContextCompat.checkSelfPermission(context,
                            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                            == PackageManager.PERMISSION_GRANTED);
        } else {
            return ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String serverAuthToken = account.getServerAuthCode();
            Log.d("AppWebActivity", "-----------------> handleSignInResult() authCode = " + serverAuthToken);
            Map<String, Object> result = new HashMap<>();
            result.put("status", "success");
            result.put("code", serverAuthToken);
            sendRequestResult(callbackId2, result);
        } catch (ApiException e) {
            e.printStackTrace();
            Log.e("AppWebActivity", "-----------> handleSignInResult() exception = " + e.getMessage() + " | e.getStatusCode = " + e.getStatusCode());
            Map<String, Object> error = new HashMap<>();
            // SIGN_IN_REQUIRED and SIGN_IN_CANCELLED are both reported as "cancel"; SIGN_IN_FAILED
            // uses a localized network message, and any other code passes through the exception
            // message.
            switch (e.getStatusCode()) {
                case GoogleSignInStatusCodes.SIGN_IN_REQUIRED:
                    Log.d("AppWebActivity", "----------> SIGN_IN_REQUIRED");
                    error.put("status", "cancel");
                    error.put("code", e.getStatusCode());
                    break;
                case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                    error.put("status", "error");
                    error.put("code", e.getStatusCode());
                    error.put("message", context.getString(R.string.network_error_message));
                    break;
                case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                    Log.d("AppWebActivity", "----------> SIGN_IN_CANCELED");
                    error.put("status", "cancel");
                    error.put("code", e.getStatusCode());
                    break;
                default:
                    error.put("status", "error");
                    error.put("code", e.getStatusCode());
                    error.put("message", e.getMessage());
                    break;
            }
            postLocationError(callbackId2, error);
        }
    }

    private void launchMainActivity() {
        Intent i = new Intent();
        String packageName = context.getPackageName();
        // Launches through the saved alias component; a null alias here would give a ComponentName
        // with no class.
        i.setComponent(new ComponentName(packageName, AppPreferences.getInstance().getAliasName()));
        startActivity(i);
    }

    private void registerSmsReceiver() {
        SmsReceiverBroadcast.setOtpListener(new SmsReceiverBroadcast.OtpReceivedInterface() {
            @Override
            public void onOtpReceived(String message) {
                String codeText = NumberUtil.extractDigits(message);
                Log.d("AppWebActivity", "----------> otpStatus: onOtpMessageReceived() message = " + message + " | codeText = " + codeText);

                // Codes are forwarded only while isHistoryLaunch is set; otherwise the OTP is
                // dropped.
                if (!TextUtils.isEmpty(codeText)) {
                    if (isHistoryLaunch) {
                        sendCredentialBridge(AppWebActivity.this, otpCallbackId, codeText);
                    }
                }
            }

            @Override
            public void onConsentIntent(Intent consentIntent) {
                Log.d("AppWebActivity", "----------> otpStatus: onOtpIntentReceived() consentIntent = " + consentIntent);

                if (consentIntent != null) {
                    Log.d("AppWebActivity", "-----------> otpStatus: start consentIntent SUCCESS");

                    if (isHistoryLaunch) {
                        // Request code 777 is the key the activity result handler uses to
                        // recognise the SMS consent result.
                        startActivityForResult(consentIntent, 777);
                    }
                } else {
                    Log.e("AppWebActivity", "-----------> otpStatus: start consentIntent FAILED, activity is null !");
                    sendMessageBridge(AppWebActivity.this, otpCallbackId, "start consentIntent FAILED, activity is null");
                }
            }

            @Override
            public void onTimeout() {
                Log.d("AppWebActivity", "---------> otpStatus: onOtpTimeout");
            }
        });
    }

    public static String getCursorStringByColumn(Cursor cursor, String columnName) {
        return getCursorString(cursor, cursor.getColumnIndex(columnName));
    }

    /**
     * The index comes from getColumnIndex, so a missing column gives -1 and the read throws. Any
     * exception is swallowed and gives null.
     */
    public static String getCursorString(Cursor cursor, int rowId) {
        try {
            return cursor.getString(rowId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void dismissProgressDialog() {
        // Dismissing while the activity is finishing is skipped; progressDialog must be non-null
        // when this is called.
        if (!isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void compressBitmap(Bitmap bitmap, String mimeType, ByteArrayOutputStream outputStream) {
        if (bitmap == null) {
            Log.e("AppWebActivity", "Bitmap is null. Cannot compress.");
            return;
        }
        // Quality 100 is the highest setting; the PNG format ignores quality. A failure is only
        // logged, so the output stream may stay empty.
        if (!bitmap.compress(getCompressFormat(mimeType), 100, outputStream)) {
            Log.e("AppWebActivity", "Failed to compress the bitmap.");
        }
    }

    private void authenticateBiometric() {
        biometricUtils.authenticate();
    }

    private String resolveUrlRule(String url, String target) {
        Log.d("AppWebActivity", "-----------> checkRules() url = " + url);
        // Проверяем, загружен ли список паттернов
        if (patterns.isEmpty() || url == null) {
            Log.e("AppWebActivity", "--------> patterns is empty ! return TYPE_WEBVIEW");
            return "webview";
        }
        List<String> targets = new ArrayList<>();
        // "*" targets apply to every target. Patterns are checked in list order, the first find()
        // wins, and each regex is compiled again on every call.
        targets.add("*");
        targets.add(target);
        Log.d("AppWebActivity", "--------> targets = " + targets);
        Log.d("AppWebActivity", "--------> target = " + target);
        for (UrlPattern pattern : patterns) { // Проходим по всем паттернам
            if (pattern == null) {
                continue;
            }

            if (targets.contains(pattern.getTarget())) {
                Pattern compiledPattern = Pattern.compile(pattern.getPattern());
                Matcher matcher = compiledPattern.matcher(url);
                if (matcher.find()) { // Если паттерн соответствует URL
                    return pattern.getType(); // Возвращаем тип паттерна
                }
            }
        }

        return "";
    }

    private void restartApp2() {
        Log.d("AppWebActivity", "-------------> call restartApp #1");
        restartApp(context.getString(R.string.error_restart_message));
    }

    // Статические переходники к закрытым методам для вложенных классов

    static void callHandleMessage(AppWebActivity appWebActivity, String first, String second) {
        appWebActivity.handleMessage(first, second);
    }

    static void callUpdateState(AppWebActivity appWebActivity) {
        appWebActivity.updateState();
    }

    static HashMap callBuildHeaders(AppWebActivity appWebActivity) {
        return appWebActivity.buildHeaders();
    }

    static Map callBuildNavigationParams(AppWebActivity appWebActivity, String url, WebResourceRequest request) {
        return appWebActivity.buildNavigationParams(url, request);
    }

    static WebResourceResponse callInterceptRequest(AppWebActivity appWebActivity, Uri uri, WebResourceRequest request, Map headers) {
        return appWebActivity.interceptRequest(uri, request, headers);
    }

    static WebResourceResponse callHandleIconRequest(AppWebActivity appWebActivity, Uri uri, WebResourceRequest request, Map headers) {
        return appWebActivity.handleIconRequest2(uri, request, headers);
    }

    static void callUpdateViewVisibility(AppWebActivity appWebActivity) {
        appWebActivity.updateViewVisibility();
    }

    static void callRegisterSmsReceiver(AppWebActivity appWebActivity) {
        appWebActivity.registerSmsReceiver();
    }

    static void callRequestInsetsUpdate(AppWebActivity appWebActivity) {
        appWebActivity.requestInsetsUpdate();
    }

    static boolean callIsAdminConfigUri(AppWebActivity appWebActivity, Uri uri) {
        return appWebActivity.isAdminConfigUri(uri);
    }
}
