package ru.quavinia.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.gson.Gson;
import com.tenjin.android.TenjinSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.R;
import ru.quavinia.android.api.model.ThumbnailModel;
import ru.quavinia.android.repository.PayInfoController;
import ru.quavinia.android.services.GlobalServiceProvider;
import ru.quavinia.android.ui.appsettings.BiometricActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.BiometricUtils;
import ru.quavinia.android.utils.CredentialManagerMy;
import ru.quavinia.android.utils.EdgeToEdgeHelper;
import ru.quavinia.android.utils.InappReviewHelperBase;
import ru.quavinia.android.utils.SMSAutoHelper;
import ru.quavinia.android.utils.network.CookieUtil;

public class AppWebActivity extends AppCompatActivity {

    static boolean isWebViewFirstStart = true;
    private static String pendingUrl2 = null;
    PayInfoController payInfoController;
    private AppPreferences preferences;
    private Runnable progressRunnable = this::showProgressBar;
    private WebView webView;
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private ContentObserver mediaObserver;
    private boolean isErrorLoad = false;
    private boolean isRefreshing = false;
    private Gson gson = new Gson();
    private ArrayList<String> locationCallbackIds = new ArrayList<>();
    private ArrayList<String> pendingPermissionCallbacks = new ArrayList<>();
    private ArrayList<String> downloadQueue = new ArrayList<>();
    Uri photoUri = null;
    boolean fileChooserCancelled = false;
    boolean isLoginPending = false;
    boolean credentialsLoaded = false;
    private BroadcastReceiver connectionReceiver = null;
    private List<String> urlPatterns = new ArrayList<>();
    private WebChromeClient chromeClient = new AppChromeClient();
    private Handler handler = new Handler();
    boolean captureEnabled = false;
    boolean isSplashShown = false;
    ArrayList<String> jsLogQueue = new ArrayList<>();
    boolean isSecurePage = false;
    boolean isBiometricEnabled = false;
    boolean captureMode = false;
    boolean isFullscreen = false;
    private String cookieDomain;
    boolean isLoading = false;
    private String purchaseCallbackId;
    private String callbackId2;
    private String cameraCallback;
    private FusedLocationProviderClient fusedLocationClient;
    private String billingCallbackId;
    private String pendingCallbackId;
    boolean isNotifPermissionGranted = true;
    boolean isExternalLink = false;
    boolean isHistoryLaunch = false;
    boolean isBiometricOnLogin = false;
    boolean isFirstAuthAttempt = true;
    long lastRequestTime = 0;
    String imageMimeType = "";
    private ProgressDialog progressDialog;
    boolean clearHistoryOnLoad = false;
    String currentUrl2 = null;
    String pageTitle;
    String aliasNameToSelect;
    boolean isShowFileChooser = true;
    String lastSmsText = "";
    boolean isTransparentStatus = false;
    String lastUrlToOpenFromPush = "";
    String otpCode;
    boolean isKeyboardOpen = false;
    String callbackFunction;
    String baseUrl = null;
    boolean isCallbackSent = false;
    String filesRequestId;
    String filesRequestData = "r";
    String otpCallbackId;
    String uploadPath;
    private static ValueCallback fileUploadCallback;
    String bioSetupCallbackId;
    String biometricCallbackId;
    String loadingUrl;
    private static TenjinSDK tenjinSdk;
    String pendingDeepLink = "";
    GlobalServiceProvider serviceProvider;
    private AtomicInteger requestCounter = new AtomicInteger(0);
    HashMap<String, String> pendingRequests = new HashMap<>();
    String currentUrl = null;
    boolean allowMultiple = false;
    InappReviewHelperBase inAppReviewHelper;
    int currentUrlIndex = 0;
    boolean cameraRequested = false;
    Context context;
    JsLoveApp.Credentials credentials;
    ArrayList<String> webviewUrls;
    String locationUrl;
    Activity activity;
    BiometricUtils biometricUtils;
    String jsBridgeName;
    ArrayList<String> callbackQueue = new ArrayList<>();
    private View contentView;
    VideoView videoView;
    private View decorView;
    ProgressBar progressBar;
    ConstraintLayout rootLayout;
    ConstraintLayout contentLayout;
    CredentialManagerMy credentialManager;


    HashMap<String, Object> billingArgs = new HashMap<>();
    HashMap<String, String> fileUrlToMimeType = new HashMap<>();
    HashMap<String, Object> locationArgs = new HashMap<>();
    HashMap<String, String> cookieMap = new HashMap<>();
    EdgeToEdgeHelper edgeToEdgeHelper;
    String pendingVideoPath = null;
    String navBarStyle = null;
    boolean fileChooserMultiple = true;
    private boolean splashCompletedInSession = false;
    Uri pendingUri;

    // Вызов applySystemBarAppearance из вложенных классов
    static void callApplySystemBarAppearance(AppWebActivity activity, View view) {
        activity.applySystemBarAppearance(view);
    }

    /**
     * Масштабирует TextureView под пропорции видео.
     */
    private void fitVideoToView(int videoWidth, int videoHeight) {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;
        Log.v("AppWebActivity", "video=" + videoWidth + "x" + videoHeight +
                   " view=" + viewWidth + "x" + viewHeight +
                   " newView=" + newWidth + "x" + newHeight +
                   " off=" + xoff + "," + yoff);

        Matrix txform = new Matrix();
        textureView.getTransform(txform);

        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
        textureView.setTransform(txform);
    }

    /**
     * Метод для обработки перехвата запросов.
     *
     * @param uri       URL перехватываемого запроса.
     * @param request   Web resource request
     * @param headerMap HTTP-заголовки ответа
     * @return WebResourceResponse
     */
    private WebResourceResponse interceptRequest(@NonNull Uri uri,
                                                 @NonNull WebResourceRequest request,
                                                 @NonNull Map<String, String> headerMap) {

        boolean contains = uri.toString().contains("/content_Ej6ohgha7a/fileConvert");

        Uri targetUri = null;
        if (contains) {
            targetUri = extractRedirectUrl(uri);
        } else {
            targetUri = uri;
        }
        targetUri = normalizeUri(targetUri);

        Log.d("AppWebActivity", "-----------> uri replaced #2 = " + targetUri);

        try {
            ThumbnailModel thumbnailModel  = (ThumbnailModel) locationArgs.get(targetUri.toString());
            String acceptHeader            = request.getRequestHeaders().get("Accept");

            if (thumbnailModel  != null) {
                String mediaId = extractDigits(targetUri);
                Log.d("AppWebActivity", "-------> mediaId ## = " + mediaId);
                Uri fullImageUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Long.parseLong(mediaId));

                return handleThumbnailRequest2(fullImageUri,
                                               thumbnailModel,
                                               headerMap);

            } else if (targetUri.toString().contains("blob:")){
                String url = targetUri.toString().replace("blob:", "") + "/blob_8sadj21q23";
                String blobUrl = targetUri.toString();
                Log.d("AppWebActivity", "--------> uploadUrl = " + url);

                AppExecutors.create()
                        .getMainThread()
                        .execute(() -> sendBlobToJs(blobUrl, url));

                return new WebResourceResponse("text/plain",
                                               "UTF-8",
                                               500,
                                               "Internal Server Error",
                                               null,
                                               null);
            } else {
                if (!fileUrlToMimeType.containsKey(targetUri.toString())) {
                    return new WebResourceResponse("text/plain",
                                                   "UTF-8",
                                                   404,
                                                   "Not Found",
                                                   null,
                                                   null);
                }

                InputStream inputStream = getContentResolver()
                        .openInputStream(targetUri);

                String mimeType = fileUrlToMimeType.get(targetUri.toString());

                if (!contains) {
                    return new WebResourceResponse(
                            mimeType,
                            "UTF-8",
                            200,
                            "OK",
                            headerMap,
                            inputStream
                    );
                } else {
                    return convertFileResponse(inputStream,
                                               mimeType,
                                               acceptHeader,
                                               headerMap);
                }
            }
        } catch (FileNotFoundException e) {
            Log.e("AppWebActivity", "---------> FileNotFoundException e = " + e.getMessage());
            return new WebResourceResponse("text/plain",
                                           "UTF-8",
                                           404,
                                           "Not Found",
                                           null,
                                           null);
        }
    }

    private static void logRequestError(String s) {
        Log.d("AppWebActivity", "requestError#2: " + s);
    }

    // Вызов requestLocation из вложенных классов
    static void callRequestLocation(AppWebActivity activity, String s, JsLoveApp.LocationTimeout timeout) {
        activity.requestLocation(s, timeout);
    }

    /**
     * Устанавливает параметры статус-бара и навигационного бара
     * в зависимости от заданных стилей ("light" или иной)
     */
    private void applySystemBarAppearance(View decorView) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            var controller = decorView.getWindowInsetsController();
            if (controller != null) {
                int appearance = 0;
                int mask = 0;

                if (pendingVideoPath != null) {

                    boolean isLight = "light".equals(pendingVideoPath);
                    mask = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
                    if (isLight) {
                        appearance |= WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
                    }
                }

                if (navBarStyle != null) {
                    mask |= WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
                    if ("light".equals(navBarStyle)) {
                        appearance |= WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
                    }
                }

                controller.setSystemBarsAppearance(appearance, mask);

                var window = getWindow();

                window.setNavigationBarColor(Color.TRANSPARENT);
                window.setStatusBarColor(Color.TRANSPARENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    window.setNavigationBarContrastEnforced(false);
                    window.setDecorFitsSystemWindows(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        window.setNavigationBarDividerColor(Color.TRANSPARENT);
                    }
                }
            }

        } else {

            int systemUiVisibility = decorView.getSystemUiVisibility();
            int flags = systemUiVisibility;

            if (pendingVideoPath != null) {
                if ("light".equals(pendingVideoPath)) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }

            if (navBarStyle != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if ("light".equals(navBarStyle)) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            if (flags != systemUiVisibility) {
                decorView.setSystemUiVisibility(flags);
            }
        }
    }


    private WebResourceResponse convertFileResponse(InputStream inputStream,
                                                    String mimeType,
                                                    String acceptHeader,
                                                    Map<String, String> headerMap) {

        WebResourceResponse webResourceResponse;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        String mimeTypeSelected = chooseImageMimeType(mimeType, acceptHeader);

        Log.d("AppWebActivity", "---------> handleFileConversion: mimeType = " + mimeType + " | mimeTypeSelected = " + mimeTypeSelected);

        if (mimeTypeSelected != null) {
            if (mimeTypeSelected.equals(mimeType)) {
                webResourceResponse = new WebResourceResponse(mimeType,
                                                              "UTF-8",
                                                              200,
                                                              "OK",
                                                              headerMap,
                                                              inputStream);

            } else {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                compressBitmap(bitmap, mimeType, byteArrayOutputStream);

                InputStream convertedStream =
                        new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

                webResourceResponse = new WebResourceResponse(mimeTypeSelected,
                                                              "UTF-8",
                                                              200,
                                                              "OK",
                                                              headerMap,
                                                              convertedStream);
            }


        } else {
            webResourceResponse = new WebResourceResponse(mimeTypeSelected,
                                                          "UTF-8",
                                                          404,
                                                          "Not Found",
                                                          null,
                                                          null);
        }

        return webResourceResponse;
    }

    private static void logJsResult(String s) {
        Log.d("AppWebActivity", "requestError#2: " + s);
    }

    private void sendPushPermissionInfo(String token,
                                        String callBackId) {

        boolean areEnabled = NotificationManagerCompat
                .from(this).areNotificationsEnabled();

        HashMap<String, String> map = new HashMap<>();

        String permission = "default";
        if (areEnabled) {
            permission = "granted";
        } else {

            boolean shouldShow = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        "android.permission.POST_NOTIFICATIONS");

            } else {
                shouldShow = areNotificationsEnabled(context);
            }
            if (shouldShow) {
                permission = "denied";
            }
        }


        map.put("permission", permission);
        if (token == null) {
            map.put("deviceToken", "");

        } else {
            map.put("deviceToken", token);
        }

        map.put("dataOnly", "1");
        map.put("permissionFixed", "1");
        map.put("tokenType", GlobalServiceProvider.pushType);

        AppExecutors.create().getMainThread().execute(

                () -> sendResultData(
                        callBackId,
                        map
                )
        );
    }

    // Вызов processJsRequest из вложенных классов
    static void callProcessJsRequest(AppWebActivity activity, String s, String s1) {
        activity.processJsRequest(s, s1);
    }

    private boolean handleLaunchIntent(Intent intent, boolean isOnStart) {
        if (intent != null) {
            String scheme = intent.getStringExtra("scheme");
            String domain = intent.getStringExtra("domain");
            String path = intent.getStringExtra("uri");
            String target = intent.getStringExtra("target");
            Log.d("AppWebActivity", "---------------> handleFirebaseMessage: scheme = " + scheme + " | domain = " + domain + " | url = " + path);
            Log.d("AppWebActivity", "---------> onStart = " + isOnStart);

            Uri data = intent.getData();
            Log.d("AppWebActivity", "----------> intentData = " + data);

            Log.d("AppWebActivity", "----------> target = " + target);

            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Log.e("AppWebActivity", key + " : " + (extras
                            .get(key) != null ? extras
                            .get(key) : "NULL"));
                }
            }

            if (isOnStart && (getIntent().getFlags()
                              & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                             == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                Log.e("AppWebActivity", "--------> intent was launched from history !");

                return true;
            }

            if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(path)) {
                if (data != null) {
                    String url = getRefactoredUrl2(data.toString());
                    checkPushCount2();
                    if (!isOnStart) {
                        Log.d("AppWebActivity", "--------> call OpenUrl #2");

                        openUrlInJs(

                                Uri.parse(

                                        intent.hasExtra("extrasOpenSandboxUrl")
                                        && AppPreferences.getInstance().getProfile() != null ? getAdminWebUrl() : url
                                ),
                                false
                        );
                    } else {
                        pendingUri = Uri.parse(url);
                    }
                    return true;
                }
            } else {
                Uri uri = Uri.parse(scheme + "://" + domain + path);
                Log.d("AppWebActivity", "---------------> handleFirebaseMessage: uri = " + uri);
                Log.d("AppWebActivity", "----------> firebaseMessage: text = " + intent.getStringExtra("text"));
                checkPushCount2();
                if (!isOnStart) {
                    Log.d("AppWebActivity", "--------> call OpenUrl #1");
                    openUrlInJs(uri, target != null && target.equals("blank"));
                } else {
                    pendingUri = uri;
                }
                return true;
            }
        }
        return false;
    }

    private void runJavascript(String jsBridgeName) {
        webView.evaluateJavascript(jsBridgeName, value -> {

            logJsResult(value);
        });
    }

    private void postDelayedRefresh() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            restartApp();
        }, 0);

    }

    // Вызов resolveJsRequest из вложенных классов
    static String callResolveJsRequest(AppWebActivity activity, String s, String s1) {
        return activity.resolveJsRequest(s, s1);
    }

    private String buildReauthUrl2() {

        String cookieString = CookieUtil.getCookieString(getAdminWebUrl());
        Log.d("AppWebActivity", "-----------> buildReauthUrl() cookieString = " + cookieString);

        Log.d("AppWebActivity", "-----------> return: "
                   + String.format("%s/system/reauth/?%s", getAdminWebUrl(), cookieString));
        return String.format("%s/system/reauth/?%s", getAdminWebUrl(), cookieString);
    }


    private WebResourceResponse handleIconRequest(Uri uri,
                                                  WebResourceRequest request,
                                                  Map<String, String> headerMap) {

        Log.d("AppWebActivity", "---------> handleIconFakeUrl()");
        String iconName = uri.getQueryParameter("name");
        Log.d("AppWebActivity", "---------> iconName = " + iconName);

        int resId = R.drawable.ic_app_icon_default;

        if (iconName != null) {
            if (!iconName.equals("default")) {
                if (iconName.equals("calculator")) {
                    resId = R.drawable.ic_app_icon_calculator;
                } else if (iconName.equals("book")) {
                    resId = R.drawable.ic_app_icon_book;

                } else if (iconName.equals("note")) {
                    resId = R.drawable.ic_app_icon_note;

                }
            }
        }

        return getIconResponse(resId);
    }

    private static void logRequestResult(String s) {
        Log.d("AppWebActivity", "requestResult#--2: " + s);
    }

    private void restartApp(String baseUrl) {

        Log.d("AppWebActivity", "--------> restartApp2() " + "appHost = " + baseUrl);

        String currentIcon = AppPreferences.getInstance().getCurrentDeviceIconName();
        Log.d("AppWebActivity", "----------> getCurrentDeviceIconName = " + currentIcon);

        Intent intent = new Intent(this, AppWebActivity.class);
        startActivity(intent);
        finish();
    }

    // Вызов handleItemList из вложенных классов
    static void callHandleItemList(AppWebActivity activity, ArrayList list) {
        activity.handleItemList(list);
    }

    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                onReadPermissionResult(isGranted);
            }
    );

    SMSAutoHelper.SMSListener smsListener = new SMSAutoHelper.SMSListener() {
        @Override
        public void onRetrieverStarted() {
            Log.d("AppWebActivity", "--------> otpStatus: oneTapSmsSuccess()");
        }

        @Override
        public void onRetrieverFailed(Exception exception) {
            Log.d("AppWebActivity", "--------> otpStatus: oneTapSmsFailure() " + "e = " + exception.getMessage());
            sendMessageBridge(AppWebActivity.this, otpCallbackId, exception.getMessage());
        }
    };


    BiometricUtils.BiometricListener biometricListener = new BiometricUtils.BiometricListener() {
        @Override
        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
            Toast.makeText(getApplicationContext(), "Authentication succeeded!", Toast.LENGTH_SHORT)
                    .show();
            Log.d("AppWebActivity", "---------> onAuthenticationSucceeded()");
            AppPreferences.getInstance().setBiometricAuthenticated(true);
            Log.d("AppWebActivity", "------------> isBiometricOnLogin = " + isBiometricOnLogin);
            if (!isBiometricOnLogin) {
                sendRequestResultBridge(AppWebActivity.this, biometricCallbackId, true);
            } else {
                sendRequestResultBridge(AppWebActivity.this, bioSetupCallbackId, true);
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            Toast.makeText(getApplicationContext(), "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
            Log.e("AppWebActivity", "----------> onAuthenticationError() errorCode = " + errorCode + " | errString = "
                       + errString + " | isBiometricOnLogin = " + isBiometricOnLogin);

            if (!isBiometricOnLogin) {
                sendErrorBridge(AppWebActivity.this, biometricCallbackId, errorCode, errString.toString());
            } else {
                if (errorCode == 10 || errorCode == 13) {
                    Log.d("AppWebActivity", "--------> start BiometricActivity < #1");
                    Intent intent = new Intent(activity, BiometricActivity.class);
                    intent.putExtra("isInitBiometric", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, 8);
                }
            }


        }

        @Override
        public void onAuthenticationFailed() {
            Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
            Log.e("AppWebActivity", "---------> onAuthenticationFailed() isBiometricOnLogin = " + isBiometricOnLogin);

            if (!isBiometricOnLogin) {
                sendErrorBridge(AppWebActivity.this, biometricCallbackId, -1, "Authentication failed");
            } else {
                if (isFirstAuthAttempt) {
                    isFirstAuthAttempt = false;
                    biometricUtils.cancelAuthentication();
                }
                Log.d("AppWebActivity", "--------> start BiometricActivity < #2");
                Intent intent = new Intent(activity, BiometricActivity.class);
                intent.putExtra("isInitBiometric", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 8);
            }
        }
    };


    ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    Log.d("AppWebActivity", "--------> onActivityResult() photo isShowFileChooser = " +
                               isShowFileChooser + " | result.getResultCode() = " + result.getResultCode());

                    if (AppWebActivity.this.isShowFileChooser) {

                        Uri[] results = null;

                        if (result.getResultCode() == RESULT_OK) {

                            Intent data = result.getData();

                            if (getFileChooserCallback() == null) {
                                Log.e("AppWebActivity", "---------> mFilePathCallback is null !");
                                return;
                            }

                            ArrayList<Uri> list = new ArrayList<>();

                            Log.d("AppWebActivity", "---------> RESULT_OK");
                            if (allowMultiple && data != null && data.getClipData() != null) {

                                ClipData clipData = data.getClipData();

                                int i = 0;

                                while (i < clipData.getItemCount()) {


                                    Uri itemUri = clipData.getItemAt(i).getUri();

                                    list.add(itemUri);

                                    i++;
                                }

                                results = list.toArray(new Uri[list.size()]);

                            } else if (data != null && data.getData() != null) {

                                String dataString = data.getDataString();
                                if (dataString != null) {
                                    results = new Uri[]{Uri.parse(dataString)};
                                }
                            } else {
                                if (photoUri != null) {
                                    results = new Uri[]{photoUri};
                                }
                            }

                            if (results != null && results[0]
                                    != null) {
                                if (results.length > 1) {
                                    int index = 0;
                                    for (Uri resultUri : results) {
                                        Log.d("AppWebActivity", "---------> results[" + index + "] = " + resultUri);
                                        index++;
                                    }
                                } else {
                                    Log.d("AppWebActivity", "-----------> results[0] = " + results[0].toString());
                                }
                            } else {
                                Log.e("AppWebActivity", "------------> results is null !");
                            }
                        } else {
                            Log.e("AppWebActivity", "--------------> results is canceled");
                        }
                        getFileChooserCallback().onReceiveValue(results);


                        setFileUploadCallback(null);
                    } else {

                        Intent data = result.getData();

                        if (data != null && data.getData() != null) {
                            String dataString = data.getDataString();

                            AppWebActivity.this.photoUri = Uri.parse(dataString);
                        }
                        Log.d("AppWebActivity", "----------> uriToPhotoPicture ## = " + AppWebActivity.this.photoUri);

                    }

                }
            }
    );
}
