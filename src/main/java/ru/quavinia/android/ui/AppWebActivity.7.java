package ru.quavinia.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import ru.quavinia.android.api.model.ThumbnailModel;
import ru.quavinia.android.repository.PayInfoController;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.BiometricUtils;
import ru.quavinia.android.utils.NumberUtil;

public class AppWebActivity extends AppCompatActivity {

    private static final String TAG = "AppWebActivity";

    private static final int RC_SIGN_IN = 102;
    private static final int REQUEST_PUSH_SETTINGS = 2;
    private static final int REQUEST_LOCATION_ENABLE = 333;
    private static final int REQUEST_LOCATION_SETTINGS = 3;
    private static final int REQUEST_INPUT_CAMERA = 111;
    private static final int REQUEST_INPUT_FILE = 1;
    private static final int REQUEST_FILES_SETTINGS = 12;
    private static final int REQUEST_BIO_AUTH = 7;
    private static final int REQUEST_BIO_SETUP = 8;
    private static final int REQUEST_DISABLE_BIO = 222;
    private static final int REQUEST_OTP = 777;

    private static final String PREFIX_EMBED = "file://";

    private static final String LOCATION_GRANTED = "granted";
    private static final String LOCATION_DENIED = "denied";
    private static final String LOCATION_DISABLED = "disabled";
    private static final String LOCATION_ENABLED = "enabled";

    private static final int MAX_SIZE = 512;
    private static final int MIN_SIZE = 96;
    private static final String MIME_TYPE_JPG = "image/jpeg";
    private static final String CWD_CONTENT = "/content_Ej6ohgha7a";

    Uri photoUri;
    private String cameraCallback;
    String filesRequestData;
    String filesRequestId;
    private ArrayList downloadQueue;

    private static ValueCallback fileUploadCallback;

    private boolean biometricAvailable;

    boolean isBiometricEnabled;
    private String currentUrl;
    String currentUrl2;

    String biometricCallbackId;
    String bioSetupCallbackId;

    private WebView webView;
    BiometricUtils biometricUtils;

    HashMap cookieMap;
    HashMap locationArgs;
    HashMap billingArgs;

    ConstraintLayout errorLayout;

    String otpCallbackId;

    HashMap fileUrlToMimeType;

    Activity activity;
    Context context;
    PayInfoController payInfoController;

    public String getDeviceFromUserAgent2() {
        String userAgentString = webView.getSettings().getUserAgentString();
        int indexUaStart = userAgentString.indexOf("(");
        int indexUaEnd = userAgentString.indexOf(")");
        String userAgentSub1 = "";
        // indexOf finds the first '(' and the first ')'; when either is missing or ')' comes
        // first, nothing is cut and the method returns an empty string.
        if (indexUaStart < indexUaEnd){
            userAgentSub1 = userAgentString.substring(indexUaStart, indexUaEnd);

            Log.d(TAG, "----------> getDeviceFromUserAgent() userAgentSub1 = " + userAgentSub1);
            // the device part lies between the first '/' and the last ';' inside the parentheses
            int indexDeviceStart = 0;

            if (userAgentSub1.contains("/")) {
                indexDeviceStart = userAgentSub1.indexOf("/");
            }

            // Ending at the last ';' means a device segment that itself contains ';' stays whole;
            // if no '/' precedes it, the cut starts at index 0, the '(' itself.
            int indexDeviceEnd = userAgentSub1.lastIndexOf(";");
            if (indexDeviceStart < indexDeviceEnd) {
                // The cut keeps the leading '/' (or '(') and drops the trailing ';', so callers
                // receive those edge characters as they stand.
                String userAgentSub2 = userAgentSub1.substring(indexDeviceStart, indexDeviceEnd);
                Log.d(TAG, "----------> userAgentSub2 = " + userAgentSub2);
                return userAgentSub2;
            }
        }

        return "";
    }

    Map buildMediaInfo(Cursor cursor) {
        Map<String, Object> dataItem = new HashMap<>();
        String mediaId = getCursorStringByColumn(cursor, MediaStore.Images.Media._ID);
        String modified = getCursorStringByColumn(cursor, MediaStore.Images.Media.DATE_MODIFIED);
        String mimeType = getCursorStringByColumn(cursor, MediaStore.Images.Media.MIME_TYPE);
        String data = getCursorStringByColumn(cursor, MediaStore.Images.Media.DATA);
        // The modification time is appended as a query string, so the URL changes whenever the
        // file changes and a cached copy under the old URL is not reused.
        String urlStr = CWD_CONTENT + data + "?" + modified;

        dataItem.put("media_id", mediaId);
        dataItem.put("name", getCursorStringByColumn(cursor, MediaStore.Images.Media.DISPLAY_NAME));
        dataItem.put("path", data);
        dataItem.put("size", getCursorStringByColumn(cursor, MediaStore.Images.Media.SIZE));
        dataItem.put("created", getCursorStringByColumn(cursor, MediaStore.Images.Media.DATE_ADDED));
        dataItem.put("modified", modified);
        dataItem.put("mime", mimeType);
        dataItem.put("url", urlStr);
        dataItem.put("width", getCursorStringByColumn(cursor, MediaStore.Images.Media.WIDTH));
        dataItem.put("height", getCursorStringByColumn(cursor, MediaStore.Images.Media.HEIGHT));


        ArrayList<ThumbnailModel> thumbnailModels = new ArrayList<>();
        // Long.parseLong throws NumberFormatException on a null or non-numeric _ID, which aborts
        // this entry before any of the maps below are touched.
        Uri thumbnailUriSmall = buildThumbnailUri(Long.parseLong(mediaId),
                MediaStore.Images.Thumbnails.MICRO_KIND);
        Uri thumbnailUriLarge = buildThumbnailUri(Long.parseLong(mediaId),
                MediaStore.Images.Thumbnails.MINI_KIND);

        ThumbnailModel thumbnailModelSmall = new ThumbnailModel(
                CWD_CONTENT + thumbnailUriSmall.toString() + "?" + modified,
                MIN_SIZE, MIN_SIZE, MIME_TYPE_JPG);
        ThumbnailModel thumbnailModelLarge = new ThumbnailModel(
                CWD_CONTENT + thumbnailUriLarge.toString() + "?" + modified,
                MAX_SIZE, MAX_SIZE, MIME_TYPE_JPG);
        Log.d(TAG, "---------> thumbnailModelSmall.url = " + thumbnailModelSmall.getUrl());
        thumbnailModels.add(thumbnailModelSmall);
        thumbnailModels.add(thumbnailModelLarge);
        Log.d(TAG, "------> thumbnailModels.size = " + thumbnailModels.size());

        dataItem.put("thumbnails", thumbnailModels);
        locationArgs.put(PREFIX_EMBED + thumbnailUriSmall, thumbnailModelSmall);
        locationArgs.put(PREFIX_EMBED + thumbnailUriLarge, thumbnailModelLarge);


        // Keyed by media id, so a second row with the same id overwrites the earlier modification
        // time.
        cookieMap.put(mediaId, modified);


        Log.d(TAG, "--------> path = " + data + " | mediaId = " + mediaId);

        billingArgs.put(Long.parseLong(mediaId), mimeType);
        fileUrlToMimeType.put(PREFIX_EMBED + data, mimeType);

        return dataItem;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "-----------> onActivityResult() requestCode = " + requestCode + " | resultCode = " + resultCode);

        if (requestCode == REQUEST_INPUT_FILE) {
            Log.d(TAG, "onActivityResult REQUEST_INPUT_FILE: "
                    + "API >= 21" + " | requestCode = " + requestCode + " | resultCode = " + resultCode);

            // A second picker result arriving after the callback was cleared falls through to the
            // shared handling at the end instead of being delivered twice.
            if (fileUploadCallback != null) {
                Uri[] results = null;

                if (resultCode == Activity.RESULT_OK) {

                    Log.d(TAG, "---------> RESULT_OK");
                    // Camera capture returns no data URI, so the URI prepared beforehand in
                    // photoUri is used; a gallery pick returns its own URI.
                    if (intent == null || intent.getData() == null) {
                        if (photoUri != null) {
                            results = new Uri[]{photoUri};
                        }
                    } else {
                        String dataString = intent.getDataString();

                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};

                        }
                    }

                    if (results != null && results[0] != null) {
                        Log.d(TAG, "-----------> results[0] = " + results[0].toString());
                    } else {
                        Log.e(TAG, "------------> results is null !");
                    }
                } else {
                    Log.e(TAG, "--------------> results is canceled");
                }
                // The callback is always answered, with null on cancel or empty result, so the
                // page's file input is released; clearing it afterwards keeps a stale callback
                // from receiving a later result.
                fileUploadCallback.onReceiveValue(results);
                fileUploadCallback = null;
                // Returning here skips payInfoController and the super call for a delivered file
                // result.
                return;
            }
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            Log.d(TAG, "------------> result REQUEST_LOCATION_SETTINGS");
            boolean geoRequest = false;
            boolean netRequest = false;
            // Either fine or coarse permission counts as granted; only when both are missing is
            // every queued id answered with "denied".
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                geoRequest = true;
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                netRequest = true;
            }
            Log.d(TAG, "---------> hasLocationPermission = " + ( geoRequest || netRequest ));
            HashMap message;
            // Every queued id gets exactly one answer, and the queue is cleared afterwards so the
            // next settings return does not answer them again.
            for (String id : (ArrayList<String>) downloadQueue) {
                if (!geoRequest && !netRequest) {
                    message = new HashMap<String, String>();
                    message.put("permission", LOCATION_DENIED);
                    Log.d(TAG, "--------> requestError() call ###1 permission:denied");
                    postLocationError(id, message);
                } else {
                    message = new HashMap<String, String>();
                    message.put("permission", LOCATION_GRANTED);
                    sendRequestResult(id, message);
                }
            }
            downloadQueue.clear();
            return;
        } else if (requestCode == REQUEST_LOCATION_ENABLE) {
            Log.d(TAG, "------------> result REQUEST_LOCATION_ENABLE");
            // The settings screen's resultCode is not used; the current location state is read
            // again and decides the answer.
            boolean isLocationEnabled = AndroidUtils.isLocationEnabled(context);
            HashMap message;
            for (String id : (ArrayList<String>) downloadQueue) {
                if (isLocationEnabled) {
                    message = new HashMap<String, String>();
                    message.put("settings", LOCATION_ENABLED);
                    sendRequestResult(id, message);
                } else {
                    message = new HashMap<String, String>();
                    message.put("settings", LOCATION_DISABLED);
                    Log.d(TAG, "--------> requestError() call ###3 settings:disabled");
                    postLocationError(id, message);
                }
            }
            downloadQueue.clear();
            return;
        } else if (requestCode == REQUEST_FILES_SETTINGS) {
            Log.d(TAG, "-----------> REQUEST_FILES_SETTINGS()");
            // Permission is checked again with the id and data saved before the settings screen
            // opened, since that screen returns no payload.
            checkFileSystemPermission(filesRequestId, filesRequestData);
        } else if (requestCode == REQUEST_PUSH_SETTINGS) {
            Log.d(TAG, "---------> onActivityResult: requestPushSettings() resultCode = " + resultCode);
            sendPendingCallbacks(currentUrl);
            return;
        } else if (requestCode == REQUEST_INPUT_CAMERA) {
            Log.d(TAG, "---------> onActivityResult REQUEST_INPUT_CAMERA");

            // Without a stored callback there is nothing to answer, so the result is dropped,
            // including the payInfoController step below.
            if (cameraCallback == null) {
                Log.e(TAG, "---------> cameraCallback is null !");
                return;
            }
            if (intent == null || intent.getData() == null) {
                Log.e(TAG, "--------> data is null !");
            } else {
                String dataString = intent.getDataString();
                Log.d(TAG, "--------> dataString = " + dataString);
                Uri.parse(dataString);
            }
        } else if (requestCode == REQUEST_BIO_SETUP) {

            Log.d(TAG, "-----------> onActivityResult() REQUEST_BIO_SETUP resultCode = " + resultCode);
            // Any result other than RESULT_OK counts as a failed setup: the page gets error -1 and
            // the activity closes.
            if (resultCode != Activity.RESULT_OK) {
                Log.e(TAG, "---------> bio is not accepted, close AppWebActivity!");
                sendRequestError(bioSetupCallbackId, -1, "Biometric verification failed");
                activity.finish();
            } else {
                // The preference is saved before the page is told, so a reload already sees
                // biometrics as enabled.
                AppPreferences.getInstance().setBiometricEnabled(true);
                sendBooleanResult(bioSetupCallbackId, true);
            }
        } else if (requestCode == REQUEST_DISABLE_BIO) {

            // The biometric flag is reset whatever the result, before success and failure are told
            // apart.
            biometricUtils.setActive(false);
            if (resultCode == Activity.RESULT_OK) {
                scheduleBackgroundTask();
            } else {
                sendBooleanResult(biometricCallbackId, false);
            }

        } else if (requestCode == REQUEST_BIO_AUTH) {

            Log.d(TAG, "-----------> onActivityResult() REQUEST_BIO_AUTH resultCode = " + resultCode + " | isWebViewFullyLoaded = " + isBiometricEnabled);
            // Without a passed biometric check the activity is closed, so the web content is never
            // shown.
            if ((resultCode != Activity.RESULT_OK)) {
                // закрываем активити в противном случае

                Log.e(TAG, "---------> bio is not accepted, close AppWebActivity!");
                activity.finish();
            } else {
                Log.d(TAG, "----------> bio is accepted");
                if (intent != null){
                    Bundle extras = intent.getExtras();
                    // The auth screen can report that the user turned biometrics off; the stored
                    // preference follows that extra.
                    if (extras != null && extras.getBoolean("biometricDisabled")) {
                        AppPreferences.getInstance().setBiometricEnabled(false);
                    }
                }

                // The web view is made visible again only after a successful check.
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == RC_SIGN_IN) {
            Log.d(TAG, "--------------> RC_SIGN_IN success");

            // getSignedInAccountFromIntent receives the intent as delivered, which may be null on
            // cancel; the returned task carries the outcome either way.
            handleSignInResult2(GoogleSignIn.getSignedInAccountFromIntent(intent));
            return;
        } else if (requestCode == REQUEST_OTP) {
            if (resultCode == RESULT_OK) {
                // Get SMS message content
                String message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);

                if (message != null) {
                    // A message with no extractable code gets no reply at all; only a null message
                    // or a cancel sends an error.
                    String codeText = NumberUtil.extractCode(message);
                    // Extract the one-time code from the message and pass it on
                    Log.d(TAG, "----------> otpStatus: Consent SUCCESS");
                    if (!TextUtils.isEmpty(codeText)){
                        sendSmsCode(otpCallbackId, codeText);

                    }
                } else {
                    // message is null, send error message
                    Log.e(TAG, "----------> otpStatus: error ! message is null !");
                    sendErrorMessage(otpCallbackId, "message is null in onActivityResult");
                }
            } else {
                // Consent canceled, handle the error ...
                Log.e(TAG, " ---------> Consent canceled, handle the error ...");
                sendErrorMessage(otpCallbackId, "Consent canceled");
            }
        }

        // All other request codes, and those that did not return early, also reach
        // payInfoController, but only when an intent came back.
        if (intent != null)
            payInfoController.onActivityResult(context, requestCode, resultCode, intent);

        if (requestCode == REQUEST_INPUT_FILE && fileUploadCallback != null)
            super.onActivityResult(requestCode, resultCode, intent);
        else
            super.onActivityResult(requestCode, resultCode, intent);

    }

    // переопределяем действие при нажатии Back
    @Override
    public void onBackPressed() {
        Log.d(TAG, "----------> onBackPressed() webView.canGoBack() = " + webView.canGoBack() + " | lastUrlLoaded = " + currentUrl2);
        // Back first walks the web view history; only at its start does the activity handle Back
        // and close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public int[] getImageSize(Uri imageUri) throws FileNotFoundException {
        int[] snapshotSizeArray = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated for large images.
        options.inJustDecodeBounds = true;
        // openInputStream throws FileNotFoundException for a URI that cannot be opened; the
        // exception reaches the caller.
        BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);
        int imageHeight = options.outWidth;
        int imageWidth = options.outHeight;
        snapshotSizeArray[0] = imageHeight;
        snapshotSizeArray[1] = imageWidth;


        return snapshotSizeArray;
    }

}
