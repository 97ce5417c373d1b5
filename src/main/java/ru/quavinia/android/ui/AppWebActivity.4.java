package ru.quavinia.android.ui;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONObject;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.model.ShortcutModel;
import ru.quavinia.android.ui.appsettings.BiometricActivity;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppIcon;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.BiometricUtils;
import ru.quavinia.android.utils.CookieUriConverter;
import ru.quavinia.android.utils.CredentialManagerMy;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.WebviewUrl;

public class AppWebActivity extends AppCompatActivity {

    private static ValueCallback fileUploadCallback;
    private WebView webView;
    BiometricUtils biometricUtils;
    String biometricCallbackId;
    private String currentUrl;
    private View decorView;
    ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private String callbackId2;
    Context context;
    CredentialManagerMy credentialManager;
    JsLoveApp.Credentials credentials;
    ArrayList webviewUrls;
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Handler handler = new Handler();
    private Runnable progressRunnable;
    private boolean isErrorLoad;
    boolean fileChooserCancelled;
    boolean captureEnabled;
    boolean captureMode;
    int currentUrlIndex;
    HashMap billingArgs;
    private boolean biometricAvailable;
    BiometricUtils.BiometricListener biometricListener;
    ActivityResultLauncher fileChooserLauncher;

    private void loadWebView(final String startUrl) {
        Log.d("AppWebActivity", "-------> loadWebView()");

        if (TextUtils.isEmpty(AppPreferences.getInstance().getAuthToken())) {
            AppPreferences.getInstance().setReauthDone(true);
        }

        if (!AppPreferences.getInstance().isReauthDone()) {
            AppPreferences.getInstance().setReauthDone(true);
            Log.d("AppWebActivity", "---------> webview.loadUrl #1");
            webView.loadUrl(buildReauthUrl());
        } else if (startUrl != null && !startUrl.isEmpty()) {
            Log.d("AppWebActivity", "---------> webview.loadUrl #2 startUrl = " + startUrl);
            webView.loadUrl(startUrl);
        } else {
            Log.d("AppWebActivity", "---------> webview.loadUrl #3");
            webView.loadUrl(getAdminWebUrl());
        }
    }

    private void receivedInitSettingsApp3(String callbackId) {
        int biometricAvailable = getBiometricType(false);

        Log.d("AppWebActivity", "---------> receivedInitSettingsApp()");

        Map<String, Object> settingsInitMap = new HashMap<String, Object>() {{

            put("enable_identity", String.valueOf(AppPreferences.getInstance().isIdentityEnabled()));

            if (biometricAvailable == -1) {
                put("identity_type", "null");
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                put("icon", AppIcon.getIconName(AppPreferences.getInstance().getAppIcon()));
                put("icons_list", AppIcon.getIconsList());
            } else {
                put("icons_list", new ArrayList<String>());
            }
        }};

        JSONObject responseObject = new JSONObject(settingsInitMap);

        String execCallbackId = String.format("loveapp.requestResult(%s,%s);", JSONObject.quote(callbackId), responseObject);

        this.evaluateScript(callbackId, execCallbackId, (ValueCallback<String>) value -> logInitSettingsResult(value));
    }

    private int getBiometricType(boolean showPopup) {

        if (biometricUtils == null) {
            biometricUtils = new BiometricUtils(this, biometricListener);
        }

        return biometricUtils.getBiometricType(showPopup);
    }

    private void startBiometricAuth(String callbackId) {
        this.biometricCallbackId = callbackId;

        int bioType = getBiometricType(true);
        AppPreferences.getInstance().setBiometricType(bioType);

        if (bioType != -1) {
            if (!biometricUtils.isAuthenticating()) {
                biometricUtils.authenticate(bioType);
                scheduleBackgroundTask();
            }
        } else {
            sendBooleanResult(callbackId, false);
        }
    }

    private void sendBooleanResult(String callbackId, boolean isSuccessful) {
        Map<String, String> resultMap = new HashMap<String, String>() {{
            put("is_successful", String.valueOf(isSuccessful));
        }};

        JSONObject responseObject = new JSONObject(resultMap);

        String execCallbackId = String.format("loveapp.requestResult(%s,%s);", JSONObject.quote(callbackId), responseObject);

        this.evaluateScript(callbackId, execCallbackId, (ValueCallback<String>) value -> logBooleanResult(value));
    }

    private void sendRequestError(String callbackId, int errorCode, String errorMessage) {
        Map<String, String> errorMap = new HashMap<String, String>() {{
            put("is_successful", "false");
            put("error_code", String.valueOf(errorCode));
            put("error_msg", errorMessage);
        }};

        JSONObject responseObject = new JSONObject(errorMap);

        String execCallbackId = String.format("loveapp.requestError(%s,%s);", JSONObject.quote(callbackId), responseObject);

        this.evaluateScript(callbackId, execCallbackId, (ValueCallback<String>) value -> logRequestError(value));
    }

    private void sendHomeOnUiThread(String url) {
        runOnUiThread(() -> sendHome(url));
    }

    private void startGoogleAuth2() {
        Log.d("AppWebActivity", "-----------> startGoogleAuth() authCredentials.clientId = " + credentials.client_id);
        credentialManager.signIn(credentials.client_id);
    }

    private void startBiometricActivity() {
        Intent intent = new Intent(this, BiometricActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.d("AppWebActivity", "--------> start bio activity for result");
        startActivityForResult(intent, 7);
    }

    private void sendSignInError(CredentialManagerMy.CredentialError errorMsg) {
        Log.d("AppWebActivity", "-----------> getSignInExceptionLiveData().observe: credentialError = " + errorMsg.getType() + " | msg = " + errorMsg.getMessage() + " | errorMsg = " + errorMsg.getMessage());

        Map<String, String> signInResultMap = new HashMap<>();

        switch (errorMsg.getType()) {
            case "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL":
                Log.e("AppWebActivity", "----------> sign in exception: TYPE_NO_CREDENTIAL");
                signInResultMap.put("status", "error");
                signInResultMap.put("type", "TYPE_NO_CREDENTIAL");
                break;
            case "android.credentials.GetCredentialException.TYPE_USER_CANCELED":
                Log.e("AppWebActivity", "----------> sign in exception: TYPE_USER_CANCELED ");
                signInResultMap.put("status", "error");
                signInResultMap.put("type", "TYPE_USER_CANCELED");
                break;
            case "android.credentials.GetCredentialException.TYPE_INTERRUPTED":
                Log.e("AppWebActivity", "----------> sign in exception:TYPE_INTERRUPTED ");
                signInResultMap.put("status", "error");
                signInResultMap.put("type", "TYPE_INTERRUPTED");
                break;
            case "android.credentials.GetCredentialException.TYPE_UNKNOWN":
                Log.e("AppWebActivity", "----------> sign in exception:TYPE_UNKNOWN ");
                signInResultMap.put("status", "error");
                signInResultMap.put("type", "TYPE_UNKNOWN");
                break;
            default:
                Log.e("AppWebActivity", "----------> sign in exception: Unexpected error msg = " + errorMsg);
                signInResultMap.put("status", "error");
                signInResultMap.put("type", "Unexpected error");
                signInResultMap.put("message", errorMsg.getMessage());
                signInResultMap.put("errorMessage", errorMsg.getErrorMessage());
        }

        postLocationError(callbackId2, signInResultMap);
    }

    private void logToCrashlytics(String message, String callbackIgnore) {
        Crashlytics.log(3, message, callbackIgnore);
    }

    private void requestResult(String callbackId, String typeIdentity) {

        final String execCallbackId = String.format("loveapp.requestResult(%s,%s);", JSONObject.quote(callbackId), JSONObject.quote(typeIdentity));

        this.evaluateScript(callbackId, execCallbackId, (ValueCallback<String>) value -> logRequestResult(value));
    }

    private void loadNextUrl() {
        currentUrlIndex = currentUrlIndex + 1;

        if (currentUrlIndex < webviewUrls.size()) {
            String nextUrl = ((WebviewUrl) webviewUrls.get(currentUrlIndex)).getUrl();
            Log.d("AppWebActivity", "---------> webview.loadUrl #88 url = " + nextUrl);

            Uri loadUri = Uri.parse(nextUrl);
            Uri currentUri = Uri.parse(getAdminWebUrl());

            String loadDomain  = loadUri.getHost();
            String currentDomain  = currentUri.getHost();

            Log.d("AppWebActivity", "----------> loadDomain = " + loadDomain + " | currentDomain = " + currentDomain);

            if (loadDomain != null && currentDomain != null && !loadDomain.equals(currentDomain)) {

                String currentCookies = CookieManager.getInstance().getCookie(getAdminWebUrl());
                Log.d("AppWebActivity", "-----------> currentCookies received");

                try {
                    loadUri = CookieUriConverter.appendCookies(currentCookies, loadUri.toString());
                    Log.d("AppWebActivity", "----------> loadUri ## host = " + loadUri.getHost());
                } catch (URISyntaxException e) {
                    throw new RuntimeException(e);
                }
            }

            Uri finalLoadUri = loadUri;
            AppExecutors.getInstance().mainThread().execute(() -> {
                loadUri(finalLoadUri);
            });

        } else {
            Log.d("AppWebActivity", "---------> webview.loadUrl #88 error ! currentStartUrlIndex = " + currentUrlIndex + " | webviewUrlsList.size = " + webviewUrls.size());
        }
    }

    private void showProgressDialog() {
        progressDialog.setMessage(context.getString(2131755427));
        progressDialog.show();
    }

    private boolean isInsideWebview(String uri) {
        Log.d("AppWebActivity", "---------> checkRules() call #2 isInside");
        String rule = resolveUrlRule(uri, "self");
        return "webview".equals(rule);
    }

    private WebResourceResponse createErrorResponse(int statusCode, String message) {
        return new WebResourceResponse("text/plain", "UTF-8", statusCode, message, null, new ByteArrayInputStream(message.getBytes()));
    }

    private boolean isIconUri(Uri uri) {
        return uri.toString().contains("/icon_2j4fj1wad");
    }

    private boolean isContentUri(Uri uri) {
        return uri.toString().contains("/content_Ej6ohgha7a");
    }

    private boolean isAdminConfigUri(Uri uri) {
        return uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("admin") && uri.getPathSegments().get(1).equals("config") && AndroidUtils.isPackageInstalled("com.dating.dev", getPackageManager());
    }

    private Uri extractRedirectUrl(Uri uri) {
        Uri uri1 = Uri.parse(decodeUrl(uri.toString()));
        Log.d("AppWebActivity", "--------> uri replaced ## 1 = " + uri1);
        Uri uri2 = Uri.parse(uri1.getQueryParameter("url"));
        return  uri2;
    }

    private void setPlaceholderVisible(boolean visible) {
        webView.setVisibility(visible ? View.GONE : View.VISIBLE);
        decorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private Bitmap getMediaThumbnail(Long imageId, int kind) {
        Bitmap bitmap = null;

        if (billingArgs.get(imageId) != null) {
            if (((String) billingArgs.get(imageId)).contains("video")) {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), imageId, kind, null);
            } else if (((String) billingArgs.get(imageId)).contains("image")) {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId, kind, null);
            }
        } else {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId, kind, null);
        }

        return bitmap;
    }

    private void sendSignInSuccess(String idToken) {

        Log.d("AppWebActivity", "-----------> getSignInResponseLiveData().observe: tokenId received");

        Map<String, String> signInResultMap = new HashMap<>();
        signInResultMap.put("status", "success");
        signInResultMap.put("token", idToken);

        sendRequestResult(callbackId2, signInResultMap);
    }

    private static Uri createCachePhotoUri(Context context) {

        Log.d("AppWebActivity", "--------> getCachePhotoFile()");

        File photoDir = context.getCacheDir();

        try {
            File outputFile = File.createTempFile("camera", ".jpg", photoDir);
            Log.d("AppWebActivity", "--------> return outputFile.URI outputFile = " + outputFile.getPath());

            Uri photoUri = FileProvider.getUriForFile(context, "com.dating.mylove.provider", outputFile);
            return photoUri;
        } catch (IOException ex) {
            Log.e("AppWebActivity", "--------> return NULL");
            ex.printStackTrace();

            return null;
        }
    }

    private void startFileChooser2(String callbackId, String fileChooserMode) {

        Log.d("AppWebActivity", "startFileChooser() with capture: " + fileChooserMode);
        Intent chooserIntent;

        if (fileChooserMode != null) {
            chooserIntent = createImageCaptureIntent(fileChooserMode);
        } else if (captureMode) {
            chooserIntent = createImageCaptureIntent(null);
        } else {
            chooserIntent = getPickImageIntent2(this, callbackId);
        }

        captureMode = false;

        if (chooserIntent != null) {
            Log.d("AppWebActivity", "chooserIntent = " + chooserIntent);
            fileChooserLauncher.launch(chooserIntent);
        } else {
            Log.e("AppWebActivity", "No matching apps");
            if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(null);
                fileChooserCancelled = true;
            }
            ToastHelper.show(this, 2131755467);
        }
    }

    private Bitmap drawableToBitmap(int xmlId) {

        Drawable drawable = ContextCompat.getDrawable(context, xmlId);

        if (drawable instanceof VectorDrawable) {
            Bitmap bmp = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bmp;
        }

        return BitmapFactory.decodeResource(getResources(),xmlId);
    }

    private void openUrlInJs(Uri uri, boolean openExternal) {
        Log.d("AppWebActivity", "-----------> openURL: " + uri);

        // The URL is passed as a quoted JS string literal
        String callbackExec = String.format("loveapp.openURL(%s);", JSONObject.quote(uri.toString()));

        Log.d("AppWebActivity", "-----------> script: " + callbackExec);

        this.evaluateScriptUrl(callbackExec, (ValueCallback<String>) value -> openUrl(uri, openExternal, value));
    }

    private void createShortcuts(ArrayList shortcutModels) {

        ShortcutManagerCompat.g(context);

        Log.d("AppWebActivity", "------------> createTestShortcut()");

        String callbackUrl = this.getAdminWebUrl();

        int i = 0;

        for (ShortcutModel shortcut : (ArrayList<ShortcutModel>) shortcutModels) {
            Log.d("AppWebActivity", "-------> createShortcut: " + shortcut.getName());

            String url = callbackUrl + shortcut.getUrl();
            String fullIconUrl = "https://site.example" + shortcut.getIconSrc();
            String shortcutId = "id" + String.valueOf(i);

            Glide.with(context).asBitmap().load(fullIconUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    Log.d("AppWebActivity", "----------> onResourceReady() shortcutId = " + shortcutId);

                    ShortcutInfoCompat pinShortcutInfo =
                            new ShortcutInfoCompat.Builder(context, shortcutId)
                                    .e(shortcut.getName())
                                    .setIcon(IconCompat.c(resource))
                                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, AppWebActivity.class))
                                    .build();

                    ShortcutManagerCompat.f(context, pinShortcutInfo);
                }
            });

            i++;
        }
    }

    private Map buildCacheHeaders(String fileTimestamp) {
        long currentTimeMillis = System.currentTimeMillis();
        long MAX_AGE_MILLIS = 86400000L; // 1 день = 24 часа * 60 минут * 60 секунд * 1000 миллисекунд
        long CACHE_LIFETIME_SECONDS = 86400L;
        long expiresMillis = currentTimeMillis + MAX_AGE_MILLIS;
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String lastModifiedDate = fileTimestamp == null ?
                dateFormat.format(new Date(currentTimeMillis)) :
                dateFormat.format(new Date(Long.parseLong(fileTimestamp) * 1000L));
        String expiresDate = dateFormat.format(new Date(expiresMillis));
        String etag = "\"" + currentTimeMillis + "\"";
        Map headers = new HashMap();
        headers.put("Cache-Control", "max-age=" + CACHE_LIFETIME_SECONDS);
        headers.put("Last-Modified", lastModifiedDate);
        headers.put("Expires", expiresDate);
        headers.put("ETag", etag);
        headers.put("Pragma", "");
        headers.put("Date", getHttpDate());

        return headers;
    }

    private void setComponentsEnabled(final String activate, final String deactivate) {
        PackageManager packageManager = getPackageManager();
        packageManager.setComponentEnabledSetting(new ComponentName(getPackageName(), deactivate), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(new ComponentName(getPackageName(), "ru.quavinia.android.ui.splash.SplashActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(new ComponentName(getPackageName(), activate), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    static MediaPlayer getMediaPlayer(AppWebActivity activity) {
        return activity.mediaPlayer;
    }

    static TextureView getTextureView(AppWebActivity activity) {
        return activity.textureView;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void openAppSettings() {
        startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null)), 12);
    }

    private void showPermissionDialog() {
        new AlertDialog.Builder(this).setTitle(2131755248).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPermissionDialogDismissed(AppWebActivity.this);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onPermissionDialogDismissed(AppWebActivity.this);
            }
        }).setMessage(2131755263).create().show();
    }

    private void requestStoragePermission(String url) {
        currentUrl = url;
        AndroidUtils.requestMediaPermission(this, 2);
    }

    private boolean hasMediaPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        if (Build.VERSION.SDK_INT >= 34) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;

    }

    private void onReadPermissionResult(Boolean isSuccess) {
        Log.d("AppWebActivity", "----------> readPermission(): result = " + isSuccess);

        if (!isSuccess) {
            ToastHelper.showMessage(context, 2131755454);
        }
    }

    private void reloadWebView(View view) {
        webView.reload();
    }

    private void addPreDrawListener(View view) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void scheduleUriTask(final Uri uri) {
        AppExecutors.getInstance().mainThread().execute(() -> startCustomTabs2(uri));
    }

    private void scheduleBackgroundTask() {
        AppExecutors.getInstance().mainThread().execute(() -> runBiometricTask());
    }

    private void sendBlobToJs(String jsScript, String callbackId) {
        String script = "javascript:loveapp.blob(" + JSONObject.quote(jsScript) + ", " + JSONObject.quote(callbackId) + ");";

        webView.loadUrl(script);
    }

    private void reloadHomeUrl() {
        webView.loadUrl(getAdminWebUrl());
    }

    private void loadUri(Uri uri) {
        webView.loadUrl(uri.toString());
    }

    private void setProgressVisible(boolean isVisible) {
        handler.removeCallbacks(progressRunnable);

        if (isVisible) {
            if (isErrorLoad) {
                progressRunnable.run();
            } else {
                handler.postDelayed(progressRunnable, 2000L);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private byte[] readStreamBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int bytesRead;
        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }

        return outputStream.toByteArray();
    }

    public static String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return url;
        }
    }

    private byte[] readImageBytes(Uri imageUri) {
        InputStream inputStream = null;
        byte[] byteArray = new byte[0];

        Log.d("AppWebActivity", "---------> getByte() uri = " + imageUri);

        try {
            AssetFileDescriptor fileDescriptor = getApplicationContext().getContentResolver().openAssetFileDescriptor(imageUri, "r");
            long fileSize = 0;

            if (fileDescriptor != null) {
                fileSize = fileDescriptor.getLength();
                fileDescriptor.close();
                Log.d("AppWebActivity", "-------> fileSize = " + fileSize);
            } else {
                Log.e("AppWebActivity", "-------> fileDescriptor is null !");
            }

            byteArray = new byte[(int) fileSize];
            inputStream = getContentResolver().openInputStream(imageUri);

            int[] getSize = getImageSize(imageUri);

            Log.d("AppWebActivity", "---------> image.width = " + getSize[0] + " | image.height = " + getSize[1]);

            if (inputStream != null) {
                Log.d("AppWebActivity", "-------> inputStream ok, readBytes");
                inputStream.read(byteArray);
                inputStream.close();
            } else {
                Log.e("AppWebActivity", "-------> inputStream is null !");
            }

            if (getSize[0] > 1920 || getSize[1] > 1920) {
                byteArray = resizeBitmap2(byteArray, getSize[0], getSize[1]);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return byteArray;
    }

    static boolean accessIsIconUri(AppWebActivity activity, Uri uri) {
        return activity.isIconUri(uri);
    }

    static boolean accessIsInsideWebview(AppWebActivity activity, String uri) {
        return activity.isInsideWebview(uri);
    }

    static void accessStartBiometricAuth(AppWebActivity activity, String callbackId) {
        activity.startBiometricAuth(callbackId);
    }

    static void accessLoadNextUrl(AppWebActivity activity) {
        activity.loadNextUrl();
    }

    static void accessLoadWebView(AppWebActivity activity, String startUrl) {
        activity.loadWebView(startUrl);
    }

    static void accessOpenAppSettings(AppWebActivity activity) {
        activity.openAppSettings();
    }

    static void accessOpenUrlInJs(AppWebActivity activity, Uri uri, boolean openExternal) {
        activity.openUrlInJs(uri, openExternal);
    }

    static void accessRequestResult(AppWebActivity activity, String callbackId, String typeIdentity) {
        activity.requestResult(callbackId, typeIdentity);
    }

    static void accessSendRequestError(AppWebActivity activity, String callbackId, int errorCode, String errorMessage) {
        activity.sendRequestError(callbackId, errorCode, errorMessage);
    }

    static void accessSendBooleanResult(AppWebActivity activity, String callbackId, boolean isSuccessful) {
        activity.sendBooleanResult(callbackId, isSuccessful);
    }

    static void accessReceivedInitSettingsApp(AppWebActivity activity, String callbackId) {
        activity.receivedInitSettingsApp3(callbackId);
    }

    static void accessHandleToggle(AppWebActivity activity, boolean enabled) {
        activity.handleToggle(enabled);
    }

    static void accessSendJson(AppWebActivity activity, String callbackId, String jsonMap) {
        activity.sendJson(callbackId, jsonMap);
    }

    static void accessSendMessage(AppWebActivity activity, String callbackId, String data) {
        activity.sendMessage(callbackId, data);
    }

    static void accessSetWebType(AppWebActivity activity, String webType) {
        activity.setWebType(webType);
    }

    static void accessPostLocationError(AppWebActivity activity, String callbackId, Map resultMap) {
        activity.postLocationError(callbackId, resultMap);
    }

}
