package ru.quavinia.android.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import com.google.common.base.CharMatcher;
import com.google.gson.JsonPrimitive;
import com.tenjin.android.TenjinSDK;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.model.ThumbnailModel;
import ru.quavinia.android.repository.PayInfoController;
import ru.quavinia.android.repository.ResponseSkus;
import ru.quavinia.android.services.GlobalServiceProvider;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.BiometricUtils;
import ru.quavinia.android.utils.CredentialManagerMy;
import ru.quavinia.android.utils.EdgeToEdgeHelper;
import ru.quavinia.android.utils.ImageLoader;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.SMSAutoHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.GpsStatus;

public class AppWebActivity extends AppCompatActivity {

    private static ValueCallback fileUploadCallback;
    private static TenjinSDK tenjinSdk;
    private static String webViewInfo;

    int currentUrlIndex = 0;
    private AppPreferences preferences;
    private WebView webView;
    String pendingVideoPath;
    private ArrayList pendingPermissionCallbacks;
    String locationUrl;
    HashMap cookieMap;
    private String cameraCallback;

    private String cookieDomain;
    private String billingCallbackId;
    private String purchaseCallbackId;
    String lastSmsText;
    private String callbackId2;
    HashMap billingArgs;
    HashMap headersMap;

    Context context;
    CredentialManagerMy credentialManager;
    Activity activity;
    EdgeToEdgeHelper edgeToEdgeHelper;
    private MediaPlayer mediaPlayer;
    Uri pendingUri;
    private List urlPatterns = new ArrayList<>();
    private Handler handler = new Handler();
    private boolean isErrorLoad;

    String aliasNameToSelect;
    String pendingCallbackId;
    HashMap locationArgs;
    private ArrayList locationCallbackIds;
    private boolean paymentPending;
    private boolean biometricAvailable;
    private ArrayList downloadQueue;
    private AtomicInteger requestCounter2;
    private ActivityResultLauncher fileChooserLauncher2;
    boolean isTransparentStatus;
    boolean isPageLoaded;
    boolean isKeyboardShown;

    ActivityResultLauncher permissionLauncher;
    SMSAutoHelper.SMSListener smsListener;
    String lastUrlToOpenFromPush;
    ArrayList callbackQueue;

    BiometricUtils.BiometricListener biometricListener;

    private void onSkusResponse(ResponseSkus responseSkus) {
        Log.d("AppWebActivity", "----------> getResponseSkus().observe:");
        if (responseSkus == null) {
            Log.e("AppWebActivity", "----------> responseSkus is null !");
            return;
        }

        Log.d("AppWebActivity", "-----------> responseSkus.skus.size = " + responseSkus.skus.size());
        // Results go out only when a callback id for the SKU request has been stored.
        if (!TextUtils.isEmpty(cookieDomain)) {
            Log.d("AppWebActivity", "----------> requestResult (inapps and subs) #2");
            postResult(cookieDomain, responseSkus);
        }
    }

    private void notifyConnectionChanged(boolean isOnline) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("is_online", isOnline);
        JSONObject json = new JSONObject(params);
        Log.d("AppWebActivity", "----------> receivedOnline: isOnline = " + isOnline);
        evaluateScript(null, String.format("loveapp.sendEvent(%s,%s);", new JsonPrimitive("connection"), json),
                (ValueCallback<String>) status -> logOnline(status));
    }

    static AtomicInteger getRequestCounter(AppWebActivity receiver) {
        return receiver.requestCounter2;
    }

    static void invokeRequestError(AppWebActivity receiver, String callbackId, Map args) {
        receiver.runRequestScript(callbackId, args);
    }

    private Bitmap.CompressFormat getCompressFormat(String mimeType) {
        // From API 30 the plain WEBP format is replaced by WEBP_LOSSY; below 30 the older constant
        // is used. mimeType must not be null, because switching on a null String throws
        // NullPointerException.
        if (Build.VERSION.SDK_INT >= 30) {
            switch (mimeType) {
                case "image/png":
                    return Bitmap.CompressFormat.PNG;
                case "image/webp":
                    return Bitmap.CompressFormat.WEBP_LOSSY;
                default:
                    // Every type other than PNG or WebP, including unknown ones, is encoded as
                    // JPEG.
                    return Bitmap.CompressFormat.JPEG;
            }
        }
        switch (mimeType) {
            case "image/png":
                return Bitmap.CompressFormat.PNG;
            case "image/webp":
                return Bitmap.CompressFormat.WEBP;
            default:
                return Bitmap.CompressFormat.JPEG;
        }
    }

    private void onBillingStatus(PayInfoController.Status status) {
        if (status == null) {
            return;
        }
        String statusText = status.getState() + " " + status.getMessage();
        Log.d("AppWebActivity", "getBillingStatus.observe: " + statusText);

        switch (status.getState()) {
            case PROCESSING:
                showProgressDialog();
                break;
            case SUCCESS:
                dismissProgressDialog();
                Log.d("AppWebActivity", "-------------> BillingStatus: SUCCESS");
                sendRequestResult(purchaseCallbackId, new HashMap<>());
                break;
            case USER_CANCELED:
                Log.d("AppWebActivity", "---------> BillingStatus: USER_CANCELED");
                status.getMessage();
                notifyPaymentCanceled();
                break;
            case ERROR:
                String errorMessage = status.getMessage();
                sendBillingError(billingCallbackId, errorMessage, status.getCode());
                dismissProgressDialog();
                break;
            case NETWORK_ERROR:
                dismissProgressDialog();
                ToastHelper.show(this, 2131755574);
                break;
            case UNAVAILABLE:
                showPermissionDialog();
                break;
            default:
                break;
        }
    }

    private void sendPurchaseResult(String callbackId, PayInfoController.PurchaseInfo info) {
        // Double-brace initialization makes an anonymous HashMap subclass that holds a reference
        // to this activity.
        HashMap<String, String> data = new HashMap<String, String>() {{
            put("invoice_id", info.getOrderId());
            put("receipt_data", info.getPurchaseToken());
            put("receipt_sign", info.getPackageName());

            if (!TextUtils.isEmpty(info.getPrice())) {
                put("market", info.getPrice());
            }
            if (!TextUtils.isEmpty(info.getCurrency())) {
                put("price", info.getCurrency());
            }
            // Only added when the value is non-null, since String.valueOf would otherwise store
            // the text "null".
            if (info.getPurchaseTime() != null) {
                put("price_amount_micros", String.valueOf(info.getPurchaseTime()));
            }
            if (!TextUtils.isEmpty(info.getReceipt())) {
                put("price_currency_code", info.getReceipt());
            }
        }};

        JSONObject resultJson = new JSONObject(data);

        Runnable timeoutRunnable = () -> dismissProgressDialog();
        // If the page never answers, the dialog is dismissed after 5 seconds anyway.
        handler.postDelayed(timeoutRunnable, 5000L);

        // The callback id is inserted raw into the script, so it has to already be a valid
        // JavaScript literal or expression. The payload is serialized as JSON.
        evaluateScript(callbackId,
                String.format("loveapp.requestResult(%s,%s);", callbackId, resultJson),
                (ValueCallback<String>) scriptResult -> cancelPurchaseTimeout(timeoutRunnable, scriptResult));
    }

    static boolean isProcessingPayment(AppWebActivity receiver) {
        return receiver.isErrorLoad;
    }

    static void invokeStoragePermissions(AppWebActivity receiver, String permission) {
        receiver.requestStoragePermissions(permission);
    }

    private HashMap createDateParams() {
        HashMap params = new HashMap();
        params.put("Date", getHttpDate());
        return params;
    }

    private void onNewInvoice(PayInfoController.PurchaseInfo purchaseInfo) {
        Log.d("AppWebActivity", "----------> getNewInvoice().observe:");
        if (purchaseInfo == null) {
            Log.e("AppWebActivity", "----------> purchaseInfo is null !");
            return;
        }

        Log.d("AppWebActivity", "newInvoice: " + purchaseInfo.getOrderId() + " callback: " + billingCallbackId);
        // With no stored billing callback id the invoice is only logged, never sent.
        if (billingCallbackId != null) {
            sendPurchaseResult(billingCallbackId, purchaseInfo);
        }
    }

    private void sendUnprocessedPayment(PayInfoController.PurchaseInfo info) {
        JSONObject json;
        HashMap<String, String> data = new HashMap<String, String>() {{
            put("invoice_id", info.getOrderId());
            put("receipt_data", info.getPurchaseToken());
            put("receipt_sign", info.getPackageName());
            put("price", info.getCurrency());

            if (!TextUtils.isEmpty(info.getPrice())) {
                put("market", info.getPrice());
            }
        }};

        json = new JSONObject(data);
        Runnable timeoutRunnable = () -> dismissProgressDialog();
        handler.postDelayed(timeoutRunnable, 5000L);

        evaluateScript(null,
                String.format("loveapp.sendEvent(%s,%s);", new JsonPrimitive("unprocessed_payment"), json),
                (ValueCallback<String>) scriptResult -> cancelUnprocessedTimeout(timeoutRunnable, scriptResult));
    }

    static boolean isPaymentPending(AppWebActivity receiver) {
        return receiver.paymentPending;
    }

    static void invokePushPermissions(AppWebActivity receiver, String permission) {
        receiver.requestPushPermissions2(permission);
    }

    private void onUnprocessedPayment(PayInfoController.PurchaseInfo purchaseInfo) {
        Log.d("AppWebActivity", "----------> getUnprocessedPayments()().observe:");
        if (purchaseInfo == null) {
            Log.e("AppWebActivity", "----------> purchaseInfo is null !");
            return;
        }

        sendUnprocessedPayment(purchaseInfo);
    }

    private void notifyPaymentCanceled() {
        Log.d("AppWebActivity", "------------> paymentCanceled");
        new JSONObject(new HashMap<String, Object>() {
            {
                put("payment_canceled", Boolean.TRUE);
            }
        });
    }

    static ArrayList getPendingResponseIds(AppWebActivity receiver) {
        return receiver.pendingPermissionCallbacks;
    }

    static void invokePostResult(AppWebActivity receiver, String callbackId, Object result) {
        receiver.postResult(callbackId, result);
    }

    private void onLocationResult(Pair result) {
        boolean hasFineLocation = ContextCompat.checkSelfPermission(this,
                "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarseLocation = ContextCompat.checkSelfPermission(this,
                "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        boolean hasPermission = hasFineLocation || hasCoarseLocation;

        String permissionStatus = hasPermission ? "granted" : "denied";
        boolean locationServicesEnabled = AndroidUtils.isLocationEnabled(this);
        boolean needsPermissionRequest = needsLocationSettings();

        Log.d("AppWebActivity", "---------> getLocation().observe:");
        Log.d("AppWebActivity", "---------> permissionStatus = " + permissionStatus);
        Log.d("AppWebActivity", "---------> settingsEnabled = " + locationServicesEnabled);
        Log.d("AppWebActivity", "---------> gpsStatus = " + result.first);
        Log.d("AppWebActivity", "---------> location = " + result.second);
        Log.d("AppWebActivity", "-------------> responseLocation call #3 | locationRequestCallbackList.size = " + locationCallbackIds.size());

        // Handled ids are gathered first and removed after the loop, because removing from
        // locationCallbackIds while iterating it would throw ConcurrentModificationException.
        // Every branch marks its id, so the list ends up empty.
        ArrayList processedIds = new ArrayList();

        // Entries are assumed to be Strings; any other element type fails with ClassCastException
        // here.
        for (String currentCallbackId : (ArrayList<String>) locationCallbackIds) {
            Log.d("AppWebActivity", "----------> responseLocation: #1 callbackId = " + currentCallbackId + " | gpsStatus = " + result.first + " | location = " + result.second);

            // A null status in result.first makes this switch throw NullPointerException.
            switch ((GpsStatus) result.first) {
                case DISABLED:
                    sendLocationStatus(currentCallbackId, null, permissionStatus, needsPermissionRequest, locationServicesEnabled);
                    processedIds.add(currentCallbackId);
                    break;
                case ERROR:
                case ERROR_AFTER_TIMER:
                    HashMap errorMap = new HashMap();
                    errorMap.put("error", ((GpsStatus) result.first).name());
                    Log.e("AppWebActivity", "----------> locationError = " + ((GpsStatus) result.first).name());

                    postLocationError(currentCallbackId, errorMap);
                    processedIds.add(currentCallbackId);
                    break;
                default:
                    // A fix is passed on only when some location permission is granted and
                    // location services are on; otherwise the page gets the status with a null
                    // location.
                    if (hasPermission && locationServicesEnabled) {
                        sendLocationStatus(currentCallbackId, (Location) result.second, permissionStatus, false, locationServicesEnabled);
                    } else {
                        sendLocationStatus(currentCallbackId, null, permissionStatus, false, locationServicesEnabled);
                    }
                    processedIds.add(currentCallbackId);
                    break;
            }
        }

        for (String id : (ArrayList<String>) processedIds) {
            // remove(Object) drops only the first match, so each duplicate id in the queue is
            // removed by its own entry in processedIds.
            locationCallbackIds.remove(id);
        }

    }

    private void sendBillingError(String callbackId, String errorMessage, int errorCode) {
        HashMap<String, String> errorMap = new HashMap<String, String>() {{
            put("error", errorMessage);
            put("error_code", String.valueOf(errorCode));
        }};

        JSONObject json = new JSONObject(errorMap);

        Runnable timeoutRunnable = () -> dismissProgressDialog();
        // Here the timeout is never removed by the script callback, so the dialog is always
        // dismissed 5 seconds later, on top of the immediate dismiss done by the caller.
        handler.postDelayed(timeoutRunnable, 5000L);

        evaluateScript(callbackId,
                String.format("loveapp.requestError(%s,%s);", callbackId, json),
                (ValueCallback<String>) script -> logPaymentError(script));
    }

    static ArrayList getRequestResultIds(AppWebActivity receiver) {
        return receiver.downloadQueue;
    }

    static void invokeRequestResult(AppWebActivity receiver, String callbackId, Map args) {
        receiver.sendRequestResult(callbackId, args);
    }

    private static Uri createCameraUri(Context context) {
        // Must match the FileProvider authority declared in the manifest and a path it exposes
        // under the external cache dir, or getUriForFile throws IllegalArgumentException.
        File cameraFile = new File(context.getExternalCacheDir(), "camera.jpg");

        return FileProvider.getUriForFile(context, "com.dating.mylove.provider", cameraFile);
    }

    private void onTokenResponse(GlobalServiceProvider.TokenResponse response) {
        Log.d("AppWebActivity", "---------> getTokenResponseLiveData.observe: " + response.getToken());
        sendPushPermissionInfo(response.getToken(), response.getAppId());
    }

    private void sendSmsCode(String callbackId, String smsCode) {
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("sms_code", smsCode);
        }};
        JSONObject json = new JSONObject(params);

        evaluateScript(callbackId,
                String.format("loveapp.requestResult(%s,%s);", callbackId, json),
                (ValueCallback<String>) script -> logSmsCode(script));
    }

    static String getLocationCallbackId(AppWebActivity receiver) {
        return receiver.callbackId2;
    }

    static void invokeProcessToken(AppWebActivity receiver, String token, String userId) {
        receiver.sendPushPermissionInfo(token, userId);
    }

    private void sendEmptyResult(String callbackId) {
        sendRequestResult(callbackId, new HashMap<>());
    }

    private void sendErrorMessage(String callbackId, String errorMessage) {
        HashMap<String, String> errorMap = new HashMap<String, String>() {{
            put("error", errorMessage);
        }};
        JSONObject json = new JSONObject(errorMap);
        sendRequestError(callbackId, json);
    }

    static List getCallbacks(AppWebActivity receiver) {
        return receiver.urlPatterns;
    }

    static void invokeClearState(AppWebActivity receiver) {
        receiver.postDelayedRefresh();
    }

    private void openUrl(Uri url, boolean isTransparent, String scheme) {
        Log.d("AppWebActivity", "openURL: " + scheme);

        // A URL is only opened when scheme is null or the literal "null" or "false"; any other
        // value does nothing.
        if (scheme == null || scheme.equals("null") || scheme.equals("false")) {
            Log.e("AppWebActivity", "---------> value is null ! open: " + url);
            Log.d("AppWebActivity", "---------> targetBlank = " + isTransparent);

            String newTarget = isTransparent ? "blank" : "self";
            Log.d("AppWebActivity", "----------> target = " + newTarget);

            lastSmsText = resolveUrlRule(url.toString(), newTarget);
            isTransparentStatus = true;
            Log.d("AppWebActivity", "-------> typeRule = " + lastSmsText);

            // The rule result is stored in lastSmsText and must be non-null, or equals throws.
            // "webview" loads the URL in place and remembers it; any other rule hands it to
            // scheduleUriTask.
            if (lastSmsText.equals("webview")) {
                lastUrlToOpenFromPush = url.toString();
                webView.loadUrl(url.toString());
            } else {
                scheduleUriTask(Uri.parse(url.toString()));
            }
        }
    }

    private void sendAck(String callbackId) {
        evaluateScript(callbackId,
                String.format("loveapp.requestResult(%s);", callbackId),
                (ValueCallback<String>) script -> logRequestResult(script));
    }
    static AppPreferences getPreferences(AppWebActivity receiver) {
        return receiver.preferences;
    }

    static void invokeHandleCallback(AppWebActivity receiver, String callbackId, String userId) {
        receiver.sendDeviceUid(callbackId, userId);
    }

    private InputStream openThumbnailStream(Uri photoUri, ThumbnailModel thumbnailModel) {
        // Widths up to and including 96 ask for the micro kind; anything wider asks for the mini
        // kind. The kind only picks a target size; the provider may return a different one.
        int thumbnailType = (thumbnailModel.getWidth() <= 96) ? MediaStore.Images.Thumbnails.MICRO_KIND :
                MediaStore.Images.Thumbnails.MINI_KIND;

        Size thumbnailSize = MediaStore.Images.Thumbnails.getKindSize(thumbnailType);

        CancellationSignal signal = new CancellationSignal();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Bundle bundleExtras = new Bundle();
            bundleExtras.putParcelable(
                    ContentResolver.EXTRA_SIZE,
                    new Point(thumbnailSize.getWidth(), thumbnailSize.getHeight())
            );
            // The requested size travels as a Point in EXTRA_SIZE. The signal is never cancelled
            // here, so the call runs to completion.
            AssetFileDescriptor assetDescriptor = contentResolver.openTypedAssetFile(photoUri, "image/*", bundleExtras, signal);

            // The stream owns the descriptor; the caller has to close the stream to release it.
            return assetDescriptor.createInputStream();
        } catch (IOException exception) {
            Log.w("AppWebActivity", "Failed to obtain thumbnail for " + photoUri, exception);
        }

        // Null is returned when opening fails with IOException. Other exceptions propagate to the
        // caller.
        return null;
    }

    private void readFileSystem2(String fileType, String id) {
        if (!checkReadPermission2()) {
            requestStoragePermissions("r");
        } else {
            List fileDataList = ImageLoader.getAllFiles2(context, fileType);
            Log.d("AppWebActivity", "--------> readFileSystem() fileDataList.size = " + fileDataList.size());

            postResult(id, fileDataList);
        }
    }

    private Uri normalizeUri(Uri inputUri) {
        String uriString = inputUri.toString();

        // The start index is found before the blob check but only used on the non-blob path.
        int startIndex = uriString.indexOf("/content_Ej6ohgha7a");
        return uriString.contains("blob:") ? Uri.parse(uriString) : Uri.parse(uriString.substring(startIndex).replace("/content_Ej6ohgha7a", "file://").split("\\?")[0]);
    }

    static WebView getWebView(AppWebActivity receiver) {
        return receiver.webView;
    }

    static void invokeApplyInsets(AppWebActivity receiver, Insets insets) {
        receiver.sendSafeAreaInsets(insets);
    }

    private String extractDigits(Uri uri) {
        String uriString = uri.toString();
        // lastIndexOf returns -1 when there is no "/", so the whole string is used as the last
        // part.
        String uriLastPart = uriString.substring(uriString.lastIndexOf("/") + 1);
        // Keeps only ASCII digits from the last path segment, e.g. ".../media/img_42.jpg?x=7"
        // gives "427", so digits in a query attached to that segment are kept as well. An empty
        // string comes back when the segment has no digits or the URI ends with "/".
        return CharMatcher.inRange('0', '9').retainFrom(uriLastPart);
    }

    private static void logAppHash(String hash) {
        Log.d("AppWebActivity", "receivedAppHash: " + hash);
    }

    private void postLocationError(String callbackId, Map data) {
        AppExecutors.create().getMainThread().execute(() -> respondWithError(data, callbackId));
    }

    static void setMediaPlayer(AppWebActivity receiver, MediaPlayer player) {
        receiver.mediaPlayer = player;
    }

    static void invokeHandleUrl(AppWebActivity receiver, String id) {
        receiver.sendSystemBarInsets(id);
    }

    public static Uri getPhotoUri(Context context) {
        File photoFile;
        Uri photoUri = null;

        // Any failure, including a null external cache dir, is logged and null is returned.
        try {
            photoFile = new File(context.getExternalCacheDir(), "camera.jpg");
            Log.d("AppWebActivity", "--------> getPhotoFile()");
            photoUri = FileProvider.getUriForFile(context, "com.dating.mylove.provider", photoFile);

            if (photoUri == null) {
                Log.e("AppWebActivity", "--------> getPhotoFile() uri is null #1");
                photoUri = getTempPhotoUri(context);
            }
            Log.d("AppWebActivity", "--------> photoUri = " + photoUri);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AppWebActivity", "-----------> getPhotoFile exception = " + e.getMessage());
        }

        return photoUri;
    }

    private static void logBiometricError(String errorMessage) {
        Log.d("AppWebActivity", "receivedBiometricError: " + errorMessage);
    }

    private void sendRequestError(String callbackId, JSONObject jsonObject) {
        evaluateScript(callbackId,
                String.format("loveapp.requestError(%s,%s);", callbackId, jsonObject),
                (ValueCallback<String>) script -> logRequestError(script));
    }

    static void setPendingFileType(AppWebActivity receiver, String type) {
        receiver.cameraCallback = type;
    }

    static void invokeApplyInsetsFlags(AppWebActivity receiver, Insets insets, int flags, int id, boolean navigationBar) {
        receiver.sendKeyboardInset(insets, flags, id, navigationBar);
    }

    private static void logBiometricSuccess(String result) {
        Log.d("AppWebActivity", "receivedBiometricSuccess: " + result);
    }

    /**
     * Despite its name this always sends a requestError call to the page. The script is run on the
     * main thread because WebView calls must happen there.
     */
    private void runRequestScript(String callbackId, Map requestData) {
        String requestScript = String.format("loveapp.requestError(%s,%s);",
                callbackId,
                new JSONObject(requestData));
        try {
            Log.d("AppWebActivity", "requestScript: " + requestScript);
            AppExecutors.create().getMainThread().execute(() -> runJavascript(requestScript));
        } catch (Exception exception) {
            Log.e("AppWebActivity", "-------> requestScript exception = " + exception.getMessage());
        }
    }

    static void setRequestCounter(AppWebActivity receiver, AtomicInteger counter) {
        receiver.requestCounter2 = counter;
    }

    static void invokeSetFlag(AppWebActivity receiver, boolean visible) {
        receiver.setPlaceholderVisible(visible);
    }

    private static void logInitSettings(String settings) {
        Log.d("AppWebActivity", "receivedInitSettingsApp: " + settings);
    }

    /**
     * The permission set depends on the SDK level: API 34+ also asks for partial media access, API
     * 33 asks only for images, and older versions ask for legacy storage. Request codes are 9 for
     * read, 10 for write and 11 for both; any other type string asks for nothing.
     */
    private void requestStoragePermissions(String permissionType) {
        if (permissionType.equals("r")) {
            if (Build.VERSION.SDK_INT >= 33) {
                if (Build.VERSION.SDK_INT >= 34) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"},
                            9);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.READ_MEDIA_IMAGES"},
                            9);
                }
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                        9);
            }
        } else if (permissionType.equals("w")) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 10);
        } else if (permissionType.equals("rw")) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 11);
        }
    }

    static void setUserCallbackId(AppWebActivity receiver, String callbackId) {
        receiver.billingCallbackId = callbackId;
    }

    static void invokeSetState(AppWebActivity receiver, boolean progressing) {
        receiver.setProgressVisible(progressing);
    }

    private Map buildNavigationParams(String url, WebResourceRequest request) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", url);

        String currentWebViewInfo = webViewInfo;
        if (currentWebViewInfo != null) {
            params.put("WebView", currentWebViewInfo);
        }

        try {
            // The headers lookup is wrapped so a null request or headers map just leaves out the
            // referer.
            String referer = (String) request.getRequestHeaders().get("Referer");
            if (referer != null) {
                params.put("referer", referer);
            }
        } catch (Exception exception) {
        }

        return params;
    }

    private static void logOnline(String status) {
        Log.d("AppWebActivity", "receivedOnline: " + status);
    }

    static void setPurchaseCallbackId(AppWebActivity receiver, String id) {
        receiver.purchaseCallbackId = id;
    }

    static void invokeSetPending(AppWebActivity receiver, String type) {
        receiver.requestStoragePermission(type);
    }

    private boolean needsLocationSettings() {
        // True when location permission has never been asked for, or when the system would show no
        // rationale for either fine or coarse. Because && binds tighter than ||, the two rationale
        // checks form a single term.
        return !AppPreferences.getInstance().isLocationPermissionAsked() ||
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION") &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * A "null" result from the script is ignored and the 5-second timeout is left to run. Any
     * other result cancels the pending timeout and dismisses the dialog right away, so the dialog
     * is dismissed only once.
     */
    private void cancelPurchaseTimeout(Runnable timeoutRunnable, String scriptResult) {
        if ("null".equals(scriptResult)) {
            return;
        }
        handler.removeCallbacks(timeoutRunnable);
        timeoutRunnable.run();
    }

    private void requestPushPermissions2(String url) {
        Log.d("AppWebActivity", "------------> requestPushPermissions()");
        this.locationUrl = url;

        // When the helper reports the permission as already granted, the pending callbacks are
        // sent at once. Otherwise the result arrives through request code 6.
        if (PermissionUtils.requestPermissionsIfNeeded(this, 6, "android.permission.POST_NOTIFICATIONS")) {
            sendPendingCallbacks(url);
        }
    }

    static void setSkusCallbackId(AppWebActivity receiver, String id) {
        receiver.cookieDomain = id;
    }

    static void invokeOpenUri(AppWebActivity receiver, Uri uri) {
        receiver.scheduleUriTask(uri);
    }

    public static TenjinSDK getTenjinSdk() {
        return tenjinSdk;
    }

    /**
     * Same rule as the purchase timeout: only a non-"null" result from the page dismisses the
     * dialog early.
     */
    private void cancelUnprocessedTimeout(Runnable timeoutRunnable, String scriptResult) {
        if ("null".equals(scriptResult)) {
            return;
        }
        handler.removeCallbacks(timeoutRunnable);
        timeoutRunnable.run();
    }

    static void setProcessingPayment(AppWebActivity receiver, boolean processing) {
        receiver.isErrorLoad = processing;
    }

    static void invokeRunScript(AppWebActivity receiver, String scriptPath, String mimeType) {
        receiver.startFileChooser2(scriptPath, mimeType);
    }

    private static void logPaymentError(String error) {
        Log.d("AppWebActivity", "receivedPaymentError: " + error);
    }

    private void postResult(String callbackId, Object result) {
        AppExecutors.create().getMainThread().execute(() -> respondWithObject(callbackId, result));
    }

    static void setPaymentPending(AppWebActivity receiver, boolean pending) {
        receiver.paymentPending = pending;
    }

    static void invokeRefresh(AppWebActivity receiver) {
        receiver.startGoogleAuth2();
    }

    private InputStream openThumbnail(Uri photoUri, ThumbnailModel model, String id) {
        // API 30 and up use ContentResolver's sized asset file. Older versions go through the
        // media ID, so there id must parse as a long or NumberFormatException is thrown.
        if (Build.VERSION.SDK_INT >= 30) {
            return openThumbnailStream(photoUri, model);
        } else {
            return getThumbnailInputStream2(Long.parseLong(id), model);
        }
    }

    private static void logSmsCode(String code) {
        Log.d("AppWebActivity", "receivedSmsCode: " + code);
    }

    private void sendRequestResult(String callbackId, Map data) {
        Log.d("AppWebActivity", "----------> requestResult() callbackId = " + callbackId + " | args = " + data);
        AppExecutors.create().getMainThread().execute(() -> respondWithResult(callbackId, data));
    }

    static void setLocationCallbackId(AppWebActivity receiver, String id) {
        receiver.callbackId2 = id;
    }

    static ValueCallback getFileChooserCallback() {
        return fileUploadCallback;
    }

    private Uri buildThumbnailUri(Long fileId, int thumbnailSize) {
        String cachePath = context.getCacheDir().getPath();
        // A size of exactly 1 gives the "b" suffix and any other value "s", e.g. id 42, size 1 ->
        // "<cacheDir>/42b.jpg".
        String suffix = (thumbnailSize == 1) ? "b" : "s";
        String fileName = cachePath + "/" + fileId + suffix + ".jpg";

        Uri thumbnailUri = Uri.parse(fileName);
        Log.d("AppWebActivity", "----------> thumbnailUri = " + thumbnailUri);
        return thumbnailUri;
    }
}
