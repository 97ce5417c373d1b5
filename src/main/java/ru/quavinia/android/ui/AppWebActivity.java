/*
 * Hosts the app's web content in one WebView and acts as the native side of a JavaScript bridge
 * named "loveapp". The page's calls arrive through the JsLoveApp interface and the static access
 * helpers; answers go back as evaluated scripts such as loveapp.requestResult,
 * loveapp.requestError and loveapp.sendEvent, always posted to the main thread. Startup reads a
 * priority-sorted list of start URLs, and load errors or a 30-second timer move to the next entry
 * through loadNextUrl. Media listings made by buildMediaInfo fill several maps (locationArgs,
 * fileUrlToMimeType, billingArgs, cookieMap), and requests under the content marker path are later
 * served from those maps by interceptRequest. Share, push and deep-link intents, billing,
 * location, biometrics, SMS codes, icons and system-bar insets each feed their results to the page
 * by callback id.
 */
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
import com.google.gson.JsonParseException;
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
import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.graphics.Insets;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.leolin.shortcutbadger.ShortcutBadger;
import org.json.JSONException;
import org.json.JSONObject;
import ru.quavinia.android.api.model.ShareModel;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.SmsReceiverBroadcast;
import ru.quavinia.android.vo.UrlPattern;
import ru.quavinia.android.vo.WebviewUrl;
import android.content.ActivityNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import java.util.TimerTask;
import ru.quavinia.android.BuildConfig;
import ru.quavinia.android.analytic.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.TrustManagerMy;
import ru.quavinia.android.utils.network.ConnectionUtil;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.view.ViewTreeObserver;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import ru.quavinia.android.api.model.ShortcutModel;
import ru.quavinia.android.utils.AppIcon;
import ru.quavinia.android.utils.CookieUriConverter;
import android.content.ContentResolver;
import android.graphics.Point;
import android.location.Location;
import android.os.CancellationSignal;
import android.util.Pair;
import android.util.Size;
import com.google.common.base.CharMatcher;
import ru.quavinia.android.repository.ResponseSkus;
import ru.quavinia.android.utils.ImageLoader;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.vo.GpsStatus;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import ru.quavinia.android.utils.UriHelper;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.view.Surface;
import com.google.android.gms.location.LocationServices;
import ru.quavinia.android.repository.GooglePayInfoController;
import android.os.Message;
import android.webkit.PermissionRequest;

/**
 * Most private members are also reached through static helpers that take the activity as their
 * first argument; the anonymous WebViewClient, the chrome client and the listeners call these
 * rather than the private members directly.
 */
public class AppWebActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance in the process: onCreate clears it when the intro
     * plays and onDestroy sets it again, so only the first activity after a destroy shows the
     * intro.
     */
    static boolean isWebViewFirstStart = true;
    /**
     * Holds the WebView version string read in onCreate; it is attached to crash reports under
     * "web_view_ver" when not null.
     */
    private static String pendingUrl2 = null;
    PayInfoController payInfoController;
    private AppPreferences preferences;
    /**
     * One Runnable instance is kept so setProgressVisible can cancel a pending delayed show with
     * removeCallbacks before posting it again.
     */
    private Runnable progressRunnable = this::showProgressBar;
    private WebView webView;
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private ContentObserver mediaObserver;
    /**
     * The flag behind isProcessingPayment and setProcessingPayment: load errors and form submits
     * set it, each page start clears it, and when set setProgressVisible shows the bar at once
     * instead of after the 2-second delay.
     */
    private boolean isErrorLoad = false;
    private boolean isRefreshing = false;
    private Gson gson = new Gson();
    /**
     * Callback ids waiting for a location fix; requestLocation appends one per request and
     * onLocationResult answers and removes them all when the fix or error arrives.
     */
    private ArrayList<String> locationCallbackIds = new ArrayList<>();
    /**
     * Callback ids waiting for the location permission dialog; onRequestPermissionsResult answers
     * every entry with the same result and then clears the list.
     */
    private ArrayList<String> pendingPermissionCallbacks = new ArrayList<>();
    /**
     * Callback ids answered when the location settings screens return (REQUEST_LOCATION_SETTINGS
     * and REQUEST_LOCATION_ENABLE); onActivityResult answers each one once and then clears the
     * list. getRequestResultIds exposes it to the bridge.
     */
    private ArrayList<String> downloadQueue = new ArrayList<>();
    /**
     * Output URI of the last camera capture; it is returned to the file chooser when the capture
     * result carries no data URI, and it is saved in the instance state so a recreated activity
     * still finds the photo.
     */
    Uri photoUri = null;
    /**
     * Set when no app could handle the chooser intent and the callback was already answered with
     * null; onShowFileChooser then does not answer that same callback a second time.
     */
    boolean fileChooserCancelled = false;
    boolean isLoginPending = false;
    boolean credentialsLoaded = false;
    private BroadcastReceiver connectionReceiver = null;
    private List<UrlPattern> urlPatterns = new ArrayList<>();
    private WebChromeClient chromeClient = new AppChromeClient();
    /**
     * Created on the thread that builds the activity, which is the main thread, so the progress
     * and payment timeouts posted here run on the UI thread.
     */
    private Handler handler = new Handler();
    boolean captureEnabled = false;
    boolean isSplashShown = false;
    ArrayList<String> jsLogQueue = new ArrayList<>();
    boolean isSecurePage = false;
    boolean isBiometricEnabled = false;
    boolean captureMode = false;
    boolean isFullscreen = false;
    /**
     * Despite the name, this stores the callback id for the SKU request set through
     * setSkusCallbackId; onSkusResponse answers it.
     */
    private String cookieDomain;
    boolean isLoading = false;
    /**
     * Callback id answered with an empty result when billing reports SUCCESS.
     */
    private String purchaseCallbackId;
    /**
     * Callback id for Google sign-in and Credential Manager results, both success and error;
     * getLocationCallbackId also returns it.
     */
    private String callbackId2;
    /**
     * Set through setPendingFileType; a REQUEST_INPUT_CAMERA result is dropped while this is null.
     */
    private String cameraCallback;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Callback id for a started purchase: new invoices and billing errors are sent to it, and with
     * no id set the invoice is only logged.
     */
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
    /**
     * The page to reopen after recreation; it is written to and read from the instance state under
     * "lastUrl", and when present onCreate loads it instead of the start URL.
     */
    String currentUrl2 = null;
    /**
     * Holds the full user-agent string built in configWebView2, not a page title.
     */
    String pageTitle;
    /**
     * Alias chosen by selectAppIcon2; checkIconSwitch2 applies it when the activity pauses.
     */
    String aliasNameToSelect;
    boolean isShowFileChooser = true;
    /**
     * Holds the rule string that openUrl resolved for the last URL ("webview", "native", "ignore"
     * or "").
     */
    String lastSmsText = "";
    boolean isTransparentStatus = false;
    /**
     * URL that openUrl loaded in place; onPageFinished and onReceivedError compare page URLs
     * against it.
     */
    String lastUrlToOpenFromPush = "";
    /**
     * Used as the callback id when the file permission request codes 9, 10 and 11 come back in
     * onRequestPermissionsResult.
     */
    String otpCode;
    /**
     * Set by onReceivedError when a pushed URL must open outside; the next onPageFinished on a
     * different URL consumes and clears it.
     */
    boolean isKeyboardOpen = false;
    String callbackFunction;
    String baseUrl = null;
    boolean isCallbackSent = false;
    /**
     * filesRequestId and filesRequestData are replayed through checkFileSystemPermission when the
     * app settings screen (request code 12) returns; the mode defaults to "r".
     */
    String filesRequestId;
    String filesRequestData = "r";
    String otpCallbackId;
    String uploadPath;
    /**
     * Static, so the WebView file chooser callback outlives a recreated activity; it must receive
     * exactly one onReceiveValue call and is then set to null.
     */
    private static ValueCallback fileUploadCallback;
    String bioSetupCallbackId;
    String biometricCallbackId;
    String loadingUrl;
    /**
     * Exposed through getTenjinSdk; static, so one instance is shared by every activity.
     */
    private static TenjinSDK tenjinSdk;
    String pendingDeepLink = "";
    GlobalServiceProvider serviceProvider;
    private AtomicInteger requestCounter = new AtomicInteger(0);
    HashMap pendingRequests = new HashMap<>();
    private String currentUrl;
    boolean allowMultiple = false;
    InappReviewHelperBase inAppReviewHelper;
    /**
     * Index into webviewUrls of the start URL now in use; loadNextUrl increments it before
     * reading.
     */
    int currentUrlIndex = 0;
    /**
     * While false, HTTP errors, load errors and the 30-second timer after each finished page all
     * advance to the next start URL; onDestroy resets it.
     */
    boolean cameraRequested = false;
    Context context;
    /**
     * Only client_id is read, by startGoogleAuth2, so this must be set before that call.
     */
    JsLoveApp.Credentials credentials;
    /**
     * Start URLs in priority order, filled once by initWebviewUrls2 in onCreate before any
     * fallback can read them.
     */
    ArrayList<WebviewUrl> webviewUrls;
    /**
     * URL given to requestPushPermissions2; the notification permission result resends the pending
     * callbacks with it.
     */
    String locationUrl;
    /**
     * Set to this in onCreate; listeners and anonymous classes use it where an Activity is needed.
     */
    Activity activity;
    BiometricUtils biometricUtils;
    String jsBridgeName;
    /**
     * Passed to serviceProvider.initPushToken2 together with the URL when pending push callbacks
     * are sent.
     */
    ArrayList<String> callbackQueue = new ArrayList<>();
    private View contentView;
    VideoView videoView;
    /**
     * The fl_container view; setPlaceholderVisible shows it and hides the WebView, or the reverse.
     */
    private View decorView;
    ProgressBar progressBar;
    ConstraintLayout rootLayout;
    ConstraintLayout contentLayout;
    CredentialManagerMy credentialManager;


    /**
     * Media id as a Long mapped to its MIME type, filled by buildMediaInfo; the thumbnail code
     * reads it to choose between the video and image thumbnail tables.
     */
    HashMap billingArgs = new HashMap<>();
    HashMap<String, String> fileUrlToMimeType = new HashMap<>();
    HashMap<String, Object> locationArgs = new HashMap<>();
    /**
     * Media id mapped to its date_modified string, written by buildMediaInfo.
     */
    HashMap<String, String> cookieMap = new HashMap<>();
    /**
     * Created in onCreate; its last measured insets and its enabled flag decide what
     * sendSystemBarInsets reports.
     */
    EdgeToEdgeHelper edgeToEdgeHelper;
    /**
     * Read by applySystemBarAppearance as the status-bar style: "light" asks for light-bar (dark
     * icon) appearance, any other non-null value clears it, and null leaves the status bar bit
     * untouched.
     */
    String pendingVideoPath = null;
    /**
     * Navigation-bar style with the same rules as the status-bar style: "light", other, or null
     * for untouched.
     */
    String navBarStyle = null;
    String pendingUrl;
    /**
     * False while the intro video plays and set true when it completes; updateViewVisibility hides
     * the intro views only once it is true.
     */
    boolean fileChooserMultiple = true;
    private boolean splashCompletedInSession = false;
    /**
     * A URI from a launch intent or the sandbox extra, held until the page has loaded;
     * onPageFinished opens it through the page when clearHistoryOnLoad is set.
     */
    Uri pendingUri;

    // Вызов applySystemBarAppearance из вложенных классов
    static void callApplySystemBarAppearance(AppWebActivity activity, View view) {
        activity.applySystemBarAppearance(view);
    }

    /**
     * Масштабирует TextureView под пропорции видео.
     */
    private void fitVideoToView(int videoWidth, int videoHeight) {
        // The view size is read at call time, so this has to run after layout; a view not yet
        // measured reports 0 and every scaled size comes out 0.
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        // Height over width of the video; for a 1920x1080 video this is 0.5625.
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        // Fits the video inside the view keeping its proportions. With a 1080x1920 view and that
        // video, 1080 × 0.5625 = 607 is less than 1920, so the width is kept: 1080x607, offset (0,
        // 656).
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
        // The current transform is fetched, but setScale below replaces the whole matrix, so
        // nothing from it is kept.
        textureView.getTransform(txform);

        // The scale factors are relative to the view, because a TextureView first stretches the
        // content to fill it; for the example above this is (1.0, 607/1920).
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        // postTranslate applies after the scale, so the offsets are in view pixels and centre the
        // picture.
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

        // Requests through the fileConvert endpoint carry the real file URL in a "url" query
        // parameter and may be re-encoded to a type the page accepts.
        boolean contains = uri.toString().contains("/content_Ej6ohgha7a/fileConvert");

        Uri targetUri = null;
        if (contains) {
            // For the conversion endpoint the whole URL is decoded once and then the "url"
            // parameter is taken from it.
            targetUri = extractRedirectUrl(uri);
        } else {
            targetUri = uri;
        }
        targetUri = normalizeUri(targetUri);

        Log.d("AppWebActivity", "-----------> uri replaced #2 = " + targetUri);

        try {
            // A hit here means the URL is one of the two thumbnail URLs buildMediaInfo built,
            // since only those are stored in locationArgs.
            ThumbnailModel thumbnailModel  = (ThumbnailModel) locationArgs.get(targetUri.toString());
            // Read before the branch choice but only used when the file is re-encoded, where it
            // picks the output type.
            String acceptHeader            = request.getRequestHeaders().get("Accept");

            if (thumbnailModel  != null) {
                // The digits of the thumbnail file name are the media id: "42s.jpg" gives "42". A
                // name with no digits gives "", and Long.parseLong then throws
                // NumberFormatException, which the catch below does not handle.
                String mediaId = extractDigits(targetUri);
                Log.d("AppWebActivity", "-------> mediaId ## = " + mediaId);
                // The image's MediaStore content URI is rebuilt from the id;
                // handleThumbnailRequest2 reads the id back from its last segment.
                Uri fullImageUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Long.parseLong(mediaId));

                return handleThumbnailRequest2(fullImageUri,
                                               thumbnailModel,
                                               headerMap);

            } else if (targetUri.toString().contains("blob:")){
                // The blob URL is handed back to the page together with a derived URL that ends in
                // the blob marker; the request itself gets no body.
                String url = targetUri.toString().replace("blob:", "") + "/blob_8sadj21q23";
                String blobUrl = targetUri.toString();
                Log.d("AppWebActivity", "--------> uploadUrl = " + url);

                // shouldInterceptRequest runs off the UI thread, while loadUrl must run on it, so
                // the script is posted to the main thread.
                AppExecutors.create()
                        .getMainThread()
                        .execute(() -> sendBlobToJs(blobUrl, url));

                // The 500 answer ends the intercepted load; the data is delivered through the
                // page's loveapp.blob call instead.
                return new WebResourceResponse("text/plain",
                                               "UTF-8",
                                               500,
                                               "Internal Server Error",
                                               null,
                                               null);
            } else {
                // Only URLs that buildMediaInfo recorded are opened; any other path under the
                // marker returns 404 before the content resolver is touched.
                if (!fileUrlToMimeType.containsKey(targetUri.toString())) {
                    return new WebResourceResponse("text/plain",
                                                   "UTF-8",
                                                   404,
                                                   "Not Found",
                                                   null,
                                                   null);
                }

                // The stream is handed to the WebView in the response, and the WebView reads and
                // closes it; a missing file throws FileNotFoundException, which the catch below
                // turns into 404.
                InputStream inputStream = getContentResolver()
                        .openInputStream(targetUri);

                String mimeType = fileUrlToMimeType.get(targetUri.toString());

                // `contains` was computed from the original URL, before the redirect was resolved,
                // so only conversion-endpoint requests go through re-encoding.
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
            // Only FileNotFoundException is caught here; other runtime exceptions, such as the
            // NumberFormatException noted above, propagate to the WebView client.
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

    static void notifyLocationTimeout(AppWebActivity activity, String callbackId, JsLoveApp.LocationTimeout timeout) {
        activity.checkAndGetLocation2(callbackId, timeout);
    }

    /**
     * Устанавливает параметры статус-бара и навигационного бара
     * в зависимости от заданных стилей ("light" или иной)
     */
    private void applySystemBarAppearance(View decorView) {

        // From API 30 the appearance is set through WindowInsetsController; older versions change
        // systemUiVisibility flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            var controller = decorView.getWindowInsetsController();
            if (controller != null) {
                // appearance holds the bits to turn on and mask the bits this call may touch. If
                // only navBarStyle is "light", mask and appearance are both LIGHT_NAVIGATION_BARS
                // and the status bar is left alone.
                int appearance = 0;
                int mask = 0;

                if (pendingVideoPath != null) {

                    // pendingVideoPath is read as the status-bar style here.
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

                // Bits outside the mask keep their current values, so a style that is null leaves
                // its bar as it was.
                controller.setSystemBarsAppearance(appearance, mask);

                var window = getWindow();

                // Transparent bar colours let the content, which is laid out under the bars, show
                // through.
                window.setNavigationBarColor(Color.TRANSPARENT);
                window.setStatusBarColor(Color.TRANSPARENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // No contrast scrim is drawn behind the navigation bar, and the window stops
                    // fitting system windows, so the page receives the insets itself.
                    window.setNavigationBarContrastEnforced(false);
                    window.setDecorFitsSystemWindows(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        window.setNavigationBarDividerColor(Color.TRANSPARENT);
                    }
                }
            }

        } else {

            // Starts from the current flags so the bits this method does not manage are kept.
            int systemUiVisibility = decorView.getSystemUiVisibility();
            int flags = systemUiVisibility;

            if (pendingVideoPath != null) {
                if ("light".equals(pendingVideoPath)) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }

            // The light navigation-bar flag exists only from API 26, hence the extra version
            // check.
            if (navBarStyle != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if ("light".equals(navBarStyle)) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Lets the content extend under the navigation bar, which the transparent colour
                // below then shows.
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // The fullscreen layout flag is always added, so the content extends under the status
            // bar whatever style was chosen.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            // The flags are written only when they changed, so repeated calls cause no extra
            // layout pass.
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
            // When the chosen type equals the file's own type the bytes are passed through
            // unchanged.
            if (mimeTypeSelected.equals(mimeType)) {
                webResourceResponse = new WebResourceResponse(mimeType,
                                                              "UTF-8",
                                                              200,
                                                              "OK",
                                                              headerMap,
                                                              inputStream);

            } else {
                // The whole image is decoded into memory; a stream that is not an image gives a
                // null bitmap, compressBitmap then writes nothing, and the response below is a 200
                // with an empty body.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                // The encoder format comes from the source mimeType through getCompressFormat,
                // which maps every type except PNG and WebP to JPEG, while the response below
                // declares mimeTypeSelected.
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
            // This 404 path runs only when chooseImageMimeType returns null.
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

        // Enabled notifications always report "granted", whatever the permission API level.
        boolean areEnabled = NotificationManagerCompat
                .from(this).areNotificationsEnabled();

        HashMap<String, String> map = new HashMap<>();

        String permission = "default";
        if (areEnabled) {
            permission = "granted";
        } else {

            boolean shouldShow = true;
            // On API 33 and up, a rationale the system would still show means the user refused
            // once, which is reported as "denied"; if no rationale would show, "default" is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        "android.permission.POST_NOTIFICATIONS");

            } else {
                // Below API 33 this repeats the check that already returned false, so the status
                // there stays "default".
                shouldShow = areNotificationsEnabled(context);
            }
            if (shouldShow) {
                permission = "denied";
            }
        }


        map.put("permission", permission);
        // A missing token is sent as an empty string so the key is always present.
        if (token == null) {
            map.put("deviceToken", "");

        } else {
            map.put("deviceToken", token);
        }

        // dataOnly and permissionFixed are always "1", and tokenType comes from the static
        // GlobalServiceProvider.pushType.
        map.put("dataOnly", "1");
        map.put("permissionFixed", "1");
        map.put("tokenType", GlobalServiceProvider.pushType);

        // The answer is posted to the main thread because this can be reached from a LiveData
        // observer or a bridge call.
        AppExecutors.create().getMainThread().execute(

                () -> sendResultData(
                        callBackId,
                        map
                )
        );
    }

    // Вызов processJsRequest из вложенных классов
    static void callProcessJsRequest(AppWebActivity activity, String s, String s1) {
        // The static helpers here let the anonymous and inner classes call private members; the
        // helper name does not always match the method it reaches, so follow the call.
        activity.checkFileSystemPermission(s, s1);
    }

    /**
     * Returns true when the intent was consumed, either opened, parked in pendingUri or skipped as
     * a history relaunch; false lets the caller try the intent as a deep link.
     */
    private boolean handleLaunchIntent(Intent intent, boolean isOnStart) {
        if (intent != null) {
            // Push notifications put the link into separate extras: scheme, domain and the path
            // under "uri", plus an optional "target".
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

            // A task relaunched from recents gets its old intent again; at startup such an intent
            // counts as handled and nothing is reopened.
            if (isOnStart && (getIntent().getFlags()
                              & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                             == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                Log.e("AppWebActivity", "--------> intent was launched from history !");

                return true;
            }

            // If any push part is missing, the intent data URI is used instead; with no data as
            // well, the method returns false.
            if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(path)) {
                if (data != null) {
                    // The app's opener scheme is rewritten to https; any other URL passes through
                    // unchanged.
                    String url = getRefactoredUrl2(data.toString());
                    checkPushCount2();
                    if (!isOnStart) {
                        Log.d("AppWebActivity", "--------> call OpenUrl #2");

                        // On a running activity the URL goes to the page's openURL; an intent
                        // carrying the sandbox extra, with a profile stored, opens the admin URL
                        // instead.
                        openUrlInJs(

                                Uri.parse(

                                        intent.hasExtra("extrasOpenSandboxUrl")
                                        && AppPreferences.getInstance().getProfile() != null ? getAdminWebUrl() : url
                                ),
                                false
                        );
                    } else {
                        // During onCreate the page is not loaded yet, so the URI waits in
                        // pendingUri.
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
                    // Only target "blank" asks for external opening; a missing target or any other
                    // value opens in place.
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
        // The parameter is the script to run, and the result is only logged.
        webView.evaluateJavascript(jsBridgeName, value -> {

            logJsResult(value);
        });
    }

    private void postDelayedRefresh() {
        // A zero delay still defers the restart until the current main-thread message finishes.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            restartApp2();
        }, 0);

    }

    // Вызов resolveJsRequest из вложенных классов
    static String callResolveJsRequest(AppWebActivity activity, String s, String s1) {
        return activity.resolveUrlRule(s, s1);
    }

    private String buildReauthUrl2() {

        // The cookie string for the admin URL is put after "?" exactly as CookieUtil returns it,
        // so the reauth endpoint receives the session cookies in the query.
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
        // Any name not listed, including a missing one, keeps the default icon; the request and
        // headers are not used.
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

        // baseUrl and the icon name are only logged; the restart starts a new AppWebActivity and
        // finishes this one.
        Log.d("AppWebActivity", "--------> restartApp2() " + "appHost = " + baseUrl);

        String currentIcon = AppPreferences.getInstance().getCurrentDeviceIconName();
        Log.d("AppWebActivity", "----------> getCurrentDeviceIconName = " + currentIcon);

        Intent intent = new Intent(this, AppWebActivity.class);
        startActivity(intent);
        finish();
    }

    // Вызов handleItemList из вложенных классов
    static void callHandleItemList(AppWebActivity activity, ArrayList list) {
        activity.createShortcuts(list);
    }

    /**
     * registerForActivityResult has to run before the activity is started, which is why this is a
     * field initializer; the only result handling is a toast on denial.
     */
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
            // The failure message goes to the page as an error on otpCallbackId.
            accessSendMessage(AppWebActivity.this, otpCallbackId, exception.getMessage());
        }
    };


    BiometricUtils.BiometricListener biometricListener = new BiometricUtils.BiometricListener() {
        @Override
        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
            Toast.makeText(getApplicationContext(), "Authentication succeeded!", Toast.LENGTH_SHORT)
                    .show();
            Log.d("AppWebActivity", "---------> onAuthenticationSucceeded()");
            // Success is saved before the page is told, so the page sees the stored flag when it
            // checks.
            AppPreferences.getInstance().setBiometricAuthenticated(true);
            Log.d("AppWebActivity", "------------> isBiometricOnLogin = " + isBiometricOnLogin);
            // isBiometricOnLogin decides which waiting callback gets the result: the plain
            // authentication id or the setup id.
            if (!isBiometricOnLogin) {
                accessSendBooleanResult(AppWebActivity.this, biometricCallbackId, true);
            } else {
                accessSendBooleanResult(AppWebActivity.this, bioSetupCallbackId, true);
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            Toast.makeText(getApplicationContext(), "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
            Log.e("AppWebActivity", "----------> onAuthenticationError() errorCode = " + errorCode + " | errString = "
                       + errString + " | isBiometricOnLogin = " + isBiometricOnLogin);

            if (!isBiometricOnLogin) {
                accessSendRequestError(AppWebActivity.this, biometricCallbackId, errorCode, errString.toString());
            } else {
                // 10 and 13 are BiometricPrompt's user-cancelled and negative-button codes; during
                // setup either one reopens BiometricActivity, and other errors send nothing.
                if (errorCode == 10 || errorCode == 13) {
                    Log.d("AppWebActivity", "--------> start BiometricActivity < #1");
                    Intent intent = new Intent(activity, BiometricActivity.class);
                    intent.putExtra("isInitBiometric", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 8 is REQUEST_BIO_SETUP, whose result enables biometrics or
                    // closes the activity.
                    startActivityForResult(intent, 8);
                }
            }


        }

        @Override
        public void onAuthenticationFailed() {
            Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
            Log.e("AppWebActivity", "---------> onAuthenticationFailed() isBiometricOnLogin = " + isBiometricOnLogin);

            if (!isBiometricOnLogin) {
                accessSendRequestError(AppWebActivity.this, biometricCallbackId, -1, "Authentication failed");
            } else {
                // Only the first failed attempt cancels the running prompt; BiometricActivity is
                // started after every failure.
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

                    // When false, the activity was recreated during a capture, so the result is
                    // only kept in photoUri for the next onShowFileChooser instead of answering a
                    // callback.
                    if (AppWebActivity.this.isShowFileChooser) {

                        Uri[] results = null;

                        if (result.getResultCode() == RESULT_OK) {

                            Intent data = result.getData();

                            // With no callback waiting there is nothing to answer; the method
                            // returns without touching the stored callback.
                            if (getFileChooserCallback() == null) {
                                Log.e("AppWebActivity", "---------> mFilePathCallback is null !");
                                return;
                            }

                            ArrayList<Uri> list = new ArrayList<>();

                            Log.d("AppWebActivity", "---------> RESULT_OK");
                            // Several files are returned only when multiple selection was
                            // requested and the picker filled ClipData; otherwise a single data
                            // URI or the capture URI is used.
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
                                // A camera capture returns no data URI, so the output URI prepared
                                // for the capture is used.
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
                        // The callback is answered on every path here, with null on cancel or
                        // empty result, so the page's file input is released.
                        getFileChooserCallback().onReceiveValue(results);


                        // Cleared so the next onShowFileChooser does not answer an old callback.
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
    /**
     * errorLayout doubles as the intro container: onCreate shows it while the logo video plays,
     * and successful biometrics hide it.
     */
    ConstraintLayout errorLayout;
    ConstraintLayout offlineLayout;



    private List<UrlPattern> patterns = new ArrayList<>();

    private boolean biometricAvailable;

    HashMap cookiesMap;


    /**
     * Seeds two default endpoints with priorities 0 and 1 on first run and persists them as JSON,
     * so later launches read the saved list instead. A saved list is used as stored, even if it no
     * longer includes the default entries.
     */
    private void initWebviewUrls2() {
        Log.d("AppWebActivity", "----------> initWebviewUrls()");

        // The list is stored as JSON in preferences; null means none was saved yet.
        String savedWebviewUrlList = AppPreferences.getInstance().getWebviewUrls();

        if (savedWebviewUrlList != null) {
            Log.d("AppWebActivity", "---------> init #2");
            Type listType = new TypeToken<ArrayList<WebviewUrl>>() {}.getType();
            try {
                webviewUrls = gson.fromJson(savedWebviewUrlList, listType);
            } catch (JsonParseException e) {
                // A list that does not parse is replaced by the defaults below.
                Log.e("AppWebActivity", "---------> saved webview urls do not parse: " + e.getMessage());
            }
        }

        if (webviewUrls == null) {
            Log.d("AppWebActivity", "---------> init #1");

            webviewUrls = new ArrayList<>();
            // The admin URL is resolved at seeding time, so a saved list keeps that host even if
            // the admin URL later changes.
            webviewUrls.add(new WebviewUrl(getAdminWebUrl() + "/system/webview/", 0));
            webviewUrls.add(new WebviewUrl("https://app-host.example/system/webview/?domain=" + getAdminWebUrl(), 1));

            String webviewUrlsStr = gson.toJson(webviewUrls);

            Log.d("AppWebActivity", "---------> call setWebviewUrls call #2");
            AppPreferences.getInstance().setWebviewUrls(webviewUrlsStr);
        }

        // Сортируем список
        WebviewUrl.sortByPriority(webviewUrls);

        Log.d("AppWebActivity", "---------> #2 webviewUrls.size = " + webviewUrls.size());
        // The list is sorted a second time here; both calls use the same input, so the second pass
        // only repeats the first order.
        WebviewUrl.sortByPriority(webviewUrls);

        for (WebviewUrl webviewUrl : webviewUrls) {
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
        // This value is sent to the page as shouldShowRequestPermission.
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
                (ValueCallback<String>) responseBody -> logRequestResult(responseBody));
    }

    // Универсальный метод для ответа
    private void respondWithObject(String messageId, Object object) {
        // Gson serialises the object as given, so a String argument such as the one from
        // accessSendJson arrives as a quoted JSON string, not as an object.
        evaluateScript(messageId,
                String.format("loveapp.requestResult(%s,%s);",
                        messageId,
                        new Gson().toJson(object)),
                (ValueCallback<String>) responseBody -> onObjectResult(responseBody));
    }

    // Результат выполнения скрипта не используется
    private static void onObjectResult(String responseBody) {}

    private void sendDeviceUid(String messageId, String deviceUid) {
        // The id is inserted raw and the value goes through JSONObject, giving for example
        // loveapp.requestResult(5,{"deviceUID":"abc"}).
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
            // The share settings (action and parameter names) were saved earlier; without them the
            // share cannot be mapped to a URL.
            ShareModel shareModel = AppPreferences.getInstance().getShareModel();

            if (shareModel != null) {
                String empty = "";
                try {
                    // Добавляем Заголовок к шаре
                    String title = sharedTitle != null
                            ? shareModel.getTitle() + "=" + URLEncoder.encode(sharedTitle, "UTF-8")
                            : empty;

                    // Добавляем Текст к шаре; если текста нет, передаётся заголовок
                    String text = sharedText != null
                            ? shareModel.getText() + "=" + URLEncoder.encode(sharedText, "UTF-8")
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
        // EXTRA_STREAM holds the shared image URI; a share without it is logged and returns false.
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (imageUri != null) {
            // The resolver's type may be null, in which case resizeBitmap encodes WebP and records
            // "image/webp".
            imageMimeType = getContentResolver().getType(imageUri);
            Log.d("AppWebActivity", "---------> imageUri = " + imageUri + " | imageMimeType = " + imageMimeType + " | imageUri.getPath() = " + imageUri.getPath());

            if (imageUri.getPath() != null) {
                try {
                    // Конвертируем картинку для отправки в POST
                    String imageInBase64 = Base64.encodeToString(readImageBytes(imageUri), Base64.DEFAULT);
                    // Base64.DEFAULT wraps lines every 76 characters, so the line breaks are
                    // removed to give one continuous value.
                    imageInBase64 = imageInBase64.replaceAll("\r","");
                    imageInBase64 = imageInBase64.replaceAll("\n","");

                    // Получаем сохраненные настройки шары
                    ShareModel shareModel = AppPreferences.getInstance().getShareModel();

                    if (shareModel != null) {
                        Log.d("AppWebActivity", "--------> shareModel: action = " + shareModel.getAction() + " | method = " + shareModel.getMethod() + " | enctype = " + shareModel.getEnctype());
                        Log.d("AppWebActivity", "--------> paramTitle = " + shareModel.getTitle() + " | paramText = " + shareModel.getText() + " | paramUrl = " + shareModel.getUrl() + " | paramFile = " + shareModel.getFileName());

                        // The title and text built here, and getUrlTest, are not sent; only the
                        // file parameter goes into the POST below.
                        String title = shareModel.getTitle() + "=" + URLEncoder.encode("Title example", "UTF-8");
                        String text = shareModel.getText() + "=" + URLEncoder.encode("Text example: lalala", "UTF-8");

                        String getUrlTest = getAdminWebUrl() + shareModel.getAction();

                        String shareImageParams = shareModel.getAction();

                        // Добавляем изображение к шаре
                        String imageParam = "data:" + imageMimeType + ";base64," + imageInBase64;
                        // The whole data URI, base64 included, is URL-encoded, so '+', '/' and '='
                        // from the base64 alphabet become percent escapes; this form body is
                        // posted as-is, with no separate content type set here.
                        String params = shareModel.getFileName() + "=" + URLEncoder.encode(imageParam, "UTF-8");

                        String url = getAdminWebUrl() + shareImageParams;
                        // postUrl sends the bytes as the request body to the share action under
                        // the admin URL.
                        webView.postUrl(url, params.getBytes());
                        Log.d("AppWebActivity", "--------> postUrl = " + url);

                        return true;
                    } else {
                        Log.e("AppWebActivity", "--------> shareModel: is null !");
                    }
                } catch (IOException e) {
                    // URLEncoder's UnsupportedEncodingException is an IOException, which is why it
                    // is caught here and rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        } else {
            Log.e("AppWebActivity", "---------> imageUri is null !");
        }

        return false;
    }

    private void sendResultData(String action, Map resultData) {
        // sendRequestResult serialises the map and posts the script to the main thread.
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

        // The name says isLimited, but the value is hasMediaPermission(). On API 34 with only
        // user-selected photos allowed, read access is true and this is true, so the page gets
        // "limited".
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
        // The action string is the callback id.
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

        // HashMap iteration order is not fixed; the loop only logs.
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
        // With no alias saved, the base SplashActivity component counts as the current one.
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
        if (edgeToEdgeHelper.getPreviousSystemBars2() != null) {
            sendResultInsets2(action, edgeToEdgeHelper.getPreviousSystemBars2(),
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


        // JSONObject turns the map into text such as {"top":24,"right":0,"bottom":48,"left":0}.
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

    /**
     * rootWidth and rootHeight receive the IME size passed by EdgeToEdgeHelper through
     * invokeApplyInsetsFlags.
     */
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
        // Kept as a separate entry point for callers that reach it through
        // callRequestInsetsUpdate.
        postInsetsUpdate();
    }

    private void postInsetsUpdate() {
        // Skipped when edge-to-edge is off, matching the zero insets reported in that mode.
        // Posting to the decor view defers the listener until the view is attached and laid out.
        if (!edgeToEdgeHelper.isEnabled()) {
            return;
        }
        View decorView = getWindow().getDecorView();
        // The listener itself, SystemBarsPreDrawListener, is given this activity and the decor
        // view.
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
                // The video is stopped before its container is hidden so playback does not
                // continue unseen.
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
        // The active notifications of this app are counted; an empty list means nothing is left
        // for the badge.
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
        // The content URI's last segment is the media id, so these are the same digits
        // interceptRequest found.
        String mediaId = extractDigits(requestUri);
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
        // Only the legacy write permission is checked, at any API level.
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
            // getResult with ApiException.class rethrows the task's failure as that type, which
            // the catch below reads.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // The server auth code, not an ID token, is sent to the page under "code".
            String serverAuthToken = account.getServerAuthCode();
            Log.d("AppWebActivity", "-----------------> handleSignInResult() authCode = " + serverAuthToken);
            Map<String, Object> result = new HashMap<>();
            result.put("status", "success");
            result.put("code", serverAuthToken);
            // Success and failure both go to callbackId2, success as requestResult and failure as
            // requestError.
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
            // Despite its name postLocationError is the general error route: it posts
            // loveapp.requestError with the raw id to the main thread.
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
                // The code is the message's digits as NumberUtil extracts them; an empty result
                // sends nothing.
                String codeText = NumberUtil.extractDigits(message);
                Log.d("AppWebActivity", "----------> otpStatus: onOtpMessageReceived() message = " + message + " | codeText = " + codeText);

                // Codes are forwarded only while isHistoryLaunch is set; otherwise the OTP is
                // dropped.
                if (!TextUtils.isEmpty(codeText)) {
                    if (isHistoryLaunch) {
                        sendSmsCode(otpCallbackId, codeText);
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
                    // A null consent intent is reported to the page as an error on otpCallbackId.
                    accessSendMessage(AppWebActivity.this, otpCallbackId, "start consentIntent FAILED, activity is null");
                }
            }

            @Override
            public void onTimeout() {
                Log.d("AppWebActivity", "---------> otpStatus: onOtpTimeout");
            }
        });
    }

    public static String getCursorStringByColumn(Cursor cursor, String columnName) {
        // getColumnIndex gives -1 for a missing column, and getCursorString turns the resulting
        // failure into null.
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
        // Starts authentication with no explicit type; startBiometricAuth posts this call right
        // after its typed call.
        biometricUtils.authenticate();
    }

    private String resolveUrlRule(String url, String target) {
        Log.d("AppWebActivity", "-----------> checkRules() url = " + url);
        // Проверяем, загружен ли список паттернов
        if (urlPatterns.isEmpty() || url == null) {
            // An empty pattern list or a null URL allows everything in the WebView.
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
        for (UrlPattern pattern : urlPatterns) { // Проходим по всем паттернам
            if (pattern == null) {
                continue;
            }

            if (targets.contains(pattern.getTarget())) {
                // An invalid pattern makes Pattern.compile throw PatternSyntaxException, which is
                // not caught here.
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
        // The string passed is only logged by restartApp.
        restartApp(context.getString(R.string.error_restart_message));
    }

    // Статические переходники к закрытым методам для вложенных классов

    static void callHandleMessage(AppWebActivity appWebActivity, String first, String second) {
        // Crashlytics.log takes priority, tag and message; 3 is Log.DEBUG.
        appWebActivity.logToCrashlytics(first, second);
    }

    static void callUpdateState(AppWebActivity appWebActivity) {
        appWebActivity.updateViewVisibility();
    }

    static HashMap callBuildHeaders(AppWebActivity appWebActivity) {
        // The result is assigned to Map<String, List<String>> by callers through the raw type, but
        // its values are Strings.
        return appWebActivity.buildHeaders();
    }

    /**
     * Response headers of what the app serves to the page itself: the page's origin may read it.
     */
    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        return headers;
    }

    static Map callBuildNavigationParams(AppWebActivity appWebActivity, String url, WebResourceRequest request) {
        return appWebActivity.buildNavigationParams(url, request);
    }

    static WebResourceResponse callInterceptRequest(AppWebActivity appWebActivity, Uri uri, WebResourceRequest request, Map headers) {
        return appWebActivity.interceptRequest(uri, request, headers);
    }

    static WebResourceResponse callHandleIconRequest(AppWebActivity appWebActivity, Uri uri, WebResourceRequest request, Map headers) {
        return appWebActivity.handleIconRequest(uri, request, headers);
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
    /**
     * Counter for visual-state request ids; every finished page takes the next value.
     */
    long callbackId;
    /**
     * Set after a URL is handed to custom tabs; the next onPageFinished reads and resets it.
     */
    boolean customTabsStarted;


    private void startCustomTabs2(Uri uri) {
        Log.d("AppWebActivity", "---------> startCustomTabs() packageName = " + this.getPackageName());

        Log.d("AppWebActivity", "---------> uri = " + uri.toString());
        // A default CustomTabsIntent; the package loop below may pin it to a specific browser.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        Log.d("AppWebActivity", "------------> uri.getScheme = " + uri.getScheme());
        Uri uriToOpenIntent = uri;
        // Any scheme containing "http" (http or https) is swapped for a fixed https URI. The
        // package query then lists apps that handle ordinary web links rather than this specific
        // URL.
        if (uri.getScheme() != null && uri.getScheme().contains("http")) {

            uriToOpenIntent = Uri.parse("https://google.com");
        }
        Log.d("AppWebActivity", "---------> uriToOpenIntent = " + uriToOpenIntent);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriToOpenIntent);
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Log.d("AppWebActivity", "-------> resInfoList.size = " + resInfoList.size());
        // Each iteration overwrites the package, so the last resolved activity wins. With an empty
        // list no package is set and the system picks a handler.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            Log.d("AppWebActivity", "------------> packageName = " + packageName);
            Log.d("AppWebActivity", "---------> setPackage: " + packageName);
            customTabsIntent.intent.setPackage(packageName);
        }
        // NEW_TASK is added because launchUrl is called with the stored context, which may not be
        // an Activity.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("AppWebActivity", "-------> customTabsIntent.launchUrl() = " + uri);
        try {
            customTabsIntent.launchUrl(context, uri);
            // This flag makes the next onPageFinished clear currentUrl instead of recording the
            // page, and it is reset there.
            customTabsStarted = true;
        } catch (ActivityNotFoundException e) {
            Log.e("AppWebActivity", "---------> ActivityNotFoundException e = " + e.getMessage());
            ToastHelper.showToastRes(context, R.string.note_there_is_no_app_for_this_type_of_action);
        }
    }

    /**
     * The bytes are mapped one-to-one into chars through ISO-8859-1. Every byte value 0–255
     * survives the round trip, so the receiver can rebuild the exact binary.
     */
    private void sendJpegData(String filePath, byte[] data) throws UnsupportedEncodingException {
        HashMap<String, String> map = new HashMap<>();
        // ISO-8859-1 maps each byte to one char 0–255; the JSON serialisation then escapes as
        // needed.
        map.put("binary", new String(data, "ISO-8859-1"));
        map.put("mime", "image/jpeg");

        sendRequestResult(filePath, map);
    }

    static boolean matchesAppUri(AppWebActivity activity, Uri uri) {
        return activity.isContentUri(uri);
    }

    private void configWebView2() {
        Log.d("AppWebActivity", "-------> configWebView()");
        // Force-dark settings are applied only from API 29 up to but excluding 33. Outside that
        // range the WebView is left to its own defaults.
        if (Build.VERSION.SDK_INT >= 29 && Build.VERSION.SDK_INT < 33) {
            Log.d("AppWebActivity", "----------> WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK = " + WebViewFeature.isFeatureSupported("FORCE_DARK"));
            boolean isDarkTheme = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
            Log.d("AppWebActivity", "--------> isDarkTheme = " + isDarkTheme);
            if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                if (isDarkTheme) {
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    Log.d("AppWebActivity", "--------> setForceDark: FORCE_DARK_ON");
                } else {
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    Log.d("AppWebActivity", "--------> setForceDark: FORCE_DARK_OFF");
                }
            }
            if (WebViewFeature.isFeatureSupported("FORCE_DARK_STRATEGY")) {
                // This darkens only pages that declare a dark theme, so pages are never
                // algorithmically inverted.
                WebSettingsCompat.setForceDarkStrategy(webView.getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
                Log.d("AppWebActivity", "--------> setForceDarkStrategy: DARK_STRATEGY_WEB_THEME_DARKENING_ONLY");
            }

        }

        // This sets the process-wide night mode to follow the system, not just this activity's
        // mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        webView.setWebViewClient(new WebViewClient() {
            // The description string compared in handleReceivedError; only this exact text
            // triggers the delayed goBack.
            private String cacheMissError = "net::ERR_CACHE_MISS";


            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // The progress bar is cancelled as soon as the page is visible, and the
                // placeholder follows the error flag.
                invokeSetState(AppWebActivity.this, false);
                invokeSetFlag(AppWebActivity.this, isProcessingPayment(AppWebActivity.this));
                Log.d("AppWebActivity", "  onPageCommitVisible: " + url);
                Log.d("AppWebActivity", "lastUrlToOpenFromPush: " + lastUrlToOpenFromPush);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("AppWebActivity", "onPageFinished: " + url);
                super.onPageFinished(view, url);
                CookieManager cookieManager = CookieManager.getInstance();
                // Cookies are flushed to disk after every page so a process kill keeps the
                // session.
                cookieManager.flush();
                // Unless the camera is in use, a fallback to the next URL is scheduled 30 s after
                // each finished page. The flag is read again on the timer thread because the
                // camera may have been requested in the meantime. Each finished page starts its
                // own Timer, and none of them is cancelled.
                if (!cameraRequested) {
                    new java.util.Timer().schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    if (!cameraRequested) {
                                        accessLoadNextUrl(AppWebActivity.this);
                                    }
                                }
                            }, 30000);
                }
                // Each visual-state request gets a fresh id, so only the callback that matches
                // this page load runs the embed script.
                long requestId = callbackId++;
                getWebView(AppWebActivity.this).postVisualStateCallback(requestId, new WebView.VisualStateCallback() {
                    @Override
                    public void onComplete(long requestId2) {
                        Log.d("AppWebActivity", "----------> VisualStateCallback: onComplete() requestId = " + requestId2 + " | callbackId = " + requestId);
                        if (requestId2 == requestId) {
                            // The embed script is loaded as a URL, so it is expected to be a
                            // javascript: URL.
                            if (AppPreferences.getInstance().getEmbedJs() != null) {
                                Log.d("AppWebActivity", "-----------> webView.loadUrl(embedJS)");
                                getWebView(AppWebActivity.this).loadUrl(AppPreferences.getInstance().getEmbedJs());
                            } else {
                                Log.e("AppWebActivity", "-----------> webView.loadUrl(embedJS) error: embedJS is null !");

                            }
                        }
                    }
                });

                // Same progress and placeholder update as onPageCommitVisible, repeated in case
                // the commit callback did not run.
                invokeSetState(AppWebActivity.this, false);
                invokeSetFlag(AppWebActivity.this, isProcessingPayment(AppWebActivity.this));
                progressBar.setVisibility(View.GONE);
                Log.d("AppWebActivity", "isLoadInitialPageAfterError: " + isKeyboardOpen);
                Log.d("AppWebActivity", "clearHistory: " + clearHistoryOnLoad);
                Log.d("AppWebActivity", "getDeviceFromUserAgent = " + getDeviceFromUserAgent2());
                // A pushed URL is handed to the external opener once the WebView lands on a
                // different page. Both the pushed URL and the flag are then reset so it fires only
                // once.
                if (isKeyboardOpen && lastUrlToOpenFromPush != null && !url.equals(lastUrlToOpenFromPush)) {
                    Log.d("AppWebActivity", "---------> startCustomTabs()");
                    invokeOpenUri(AppWebActivity.this, Uri.parse(lastUrlToOpenFromPush));
                    lastUrlToOpenFromPush = "";
                    isKeyboardOpen = false;
                }
                // History is cleared only on the first load after the flag is set. A pending URI
                // is then opened with its flag set to true, and pendingUri is dropped.
                if (clearHistoryOnLoad) {
                    clearHistoryOnLoad = false;
                    getWebView(AppWebActivity.this).clearHistory();
                    if (AppWebActivity.this.pendingUri != null) {
                        Log.d("AppWebActivity", "--------> call openUrl ###");
                        Log.d("AppWebActivity", "--------> call OpenUrl #6");
                        accessOpenUrlInJs(AppWebActivity.this, pendingUri,true);
                        pendingUri = null;
                    }
                }

                // Pages finished while custom tabs were being started are not recorded as the
                // current URL.
                if (!customTabsStarted) {
                    // currentUrl is the URL kept after each finished page; custom tabs loads clear
                    // it.
                    currentUrl = url;
                }else {
                    currentUrl = null;
                }

                customTabsStarted = false;


            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("AppWebActivity", "onPageStarted: " + url);
                super.onPageStarted(view, url, favicon);
                // Each page start records the URL as the "last_url" crash key, so a crash shows
                // the page it happened on.
                Crashlytics.setString("last_url",url);
                // Each new page shows the progress bar after its delay and clears the error flag
                // set by a previous failure.
                invokeSetState(AppWebActivity.this, true);
                setProcessingPayment(AppWebActivity.this, false);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                                  String host, String realm) {
                // Stored HTTP credentials are used only in test mode. If none are stored, the
                // request is cancelled rather than left pending.
                if (getPreferences(AppWebActivity.this).isTestMode()) {
                    // A null pair means no credentials are stored.
                    Pair<String, String> userPassword = getPreferences(AppWebActivity.this).getHttpAuthCredentials();
                    if (userPassword != null) {
                        handler.proceed(userPassword.first, userPassword.second);
                    } else {
                        handler.cancel();
                    }
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }


            // Certificate errors on a page outside the app's own URLs are cancelled outright,
            // while test mode accepts every certificate error wherever it occurs. Both paths
            // return before the trust-manager check below.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors are only accepted in test mode; outside the app's pages the load is cancelled
                boolean testMode = AppPreferences.getInstance().isTestMode();
                if (!accessIsInsideWebview(AppWebActivity.this, view.getUrl()) || testMode) {
                    if (testMode) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                    return;
                }

                // This check runs only on API 25 and below. On newer versions every error that
                // reaches this point is cancelled.
                if (Build.VERSION.SDK_INT <= 25) {
                    try {

                        java.security.cert.X509Certificate[] certificates = new java.security.cert.X509Certificate[1];

                        // The certificate is taken as DER bytes from the bundle saved by
                        // SslCertificate. If the key is absent, certificates[0] stays null and the
                        // load is cancelled.
                        byte[] derBytes = SslCertificate.saveState(error.getCertificate()).getByteArray("x509-certificate");
                        if (derBytes != null) {
                            try {
                                java.security.cert.CertificateFactory factory = java.security.cert.CertificateFactory.getInstance("X.509");
                                java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(derBytes);
                                certificates[0] = (java.security.cert.X509Certificate) factory.generateCertificate(bis);
                            } catch (java.security.cert.CertificateException e) {
                                // A parse failure leaves the slot null, so the trust-manager loop
                                // is skipped and the load is cancelled.
                                certificates[0] = null;
                            }
                        }

                        if (certificates[0] != null) {
                            // The first X509TrustManager that accepts the single-certificate chain
                            // lets the load proceed. If every manager rejects it, control falls
                            // through to cancel.
                            javax.net.ssl.TrustManagerFactory trustManagerFactory = TrustManagerMy.createTrustManagerFactory(activity);

                            for (javax.net.ssl.TrustManager manager : trustManagerFactory.getTrustManagers()) {
                                if (manager instanceof javax.net.ssl.X509TrustManager) {
                                    javax.net.ssl.X509TrustManager trustManager = (javax.net.ssl.X509TrustManager) manager;
                                    try {
                                        // The chain holds only the leaf certificate, and "RSA" is
                                        // passed as the auth type whatever key type the
                                        // certificate has.
                                        trustManager.checkServerTrusted(certificates, "RSA");
                                        handler.proceed();
                                        return;
                                    } catch (java.security.cert.CertificateException e) {
                                        //ignore
                                    }
                                }
                            }
                        }
                    } catch (java.security.NoSuchAlgorithmException
                            | java.security.KeyStoreException
                            | java.io.IOException
                            | java.security.cert.CertificateException e) {
                        //ignore
                    }
                }

                // When the page has no back history, the payment-processing flag is set so the
                // screen can show its error state.
                handler.cancel();
                if (!getWebView(AppWebActivity.this).canGoBack()) {
                    setProcessingPayment(AppWebActivity.this, true);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request){
                Uri uri = request.getUrl();
                Log.d("AppWebActivity", "------------> shouldInterceptRequest() uri = " + uri);
                // App content URIs and icon URIs are served by the app with its own request
                // headers. Every other request goes to the network as usual.
                if (matchesAppUri(AppWebActivity.this, uri)) {
                    // The header map from callBuildHeaders is passed as the response headers of
                    // the served file.
                    Map<String, List<String>> headersRequestMap = callBuildHeaders(AppWebActivity.this);
                    WebResourceResponse webResourceResponse = callInterceptRequest(AppWebActivity.this,uri, request, headersRequestMap);
                    return webResourceResponse;
                } else if (accessIsIconUri(AppWebActivity.this, uri)) {
                    Map<String, List<String>> headersRequestMap = callBuildHeaders(AppWebActivity.this);
                    WebResourceResponse webResourceResponse = callHandleIconRequest(AppWebActivity.this,uri, request, headersRequestMap);
                    return webResourceResponse;
                } else {
                    String userAgent = request.getRequestHeaders().get("User-Agent");

                    return super.shouldInterceptRequest(view, request);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
            // The request overload is routed to the String overload so both WebView API paths
            // share the same rules.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                Log.d("AppWebActivity", "shouldOverrideUrlLoading: " + url);
                // With no connection, every navigation is blocked and the lost-connection handler
                // runs.
                if (!ConnectionUtil.isConnected(AppWebActivity.this)) {
                    ToastHelper.showLongToastRes(AppWebActivity.this, R.string.no_internet_connection);
                    // The page also receives a "connection" event with is_online false.
                    notifyConnectionChanged(false);
                    return true;
                }

                Uri uri = Uri.parse(url);
                if (uri != null && uri.getScheme().equals(getString(R.string.app_scheme))) {
                    Log.d("AppWebActivity", "-------> handeLinkWithAppScheme: " + uri.getScheme());
                    String uriString = uri.toString().replace(getString(R.string.app_scheme) + "://", "https://");
                    Log.d("AppWebActivity", "shouldOverrideUrlLoading: " + uriString);
                    Log.d("AppWebActivity", "--------> call OpenUrl #5");
                    accessOpenUrlInJs(AppWebActivity.this, Uri.parse(uriString), false);
                    return true;
                }
                Log.d("AppWebActivity", "---------> checkRules() call #1");
                // The rule string decides routing. "webview" loads in place, "native" opens
                // externally or shows the debug dialog, and "ignore" swallows the link. Any other
                // value falls back to the default behaviour. A null result would throw in the
                // switch.
                String typeRule = callResolveJsRequest(AppWebActivity.this,url, "self");
                Log.d("AppWebActivity", "-------> typeRule = " + typeRule);
                switch (typeRule) {
                    case "webview":
                        // Returning false lets the WebView load the link itself; the progress bar
                        // is scheduled first.
                        invokeSetState(AppWebActivity.this, true);
                        Log.d("AppWebActivity", "----------> TYPE_WEBVIEW: isSetUserAgentApp = " + isCallbackSent);
                        return false;
                    case "native":
                        try {
                            Log.d("AppWebActivity", "----------> UrlPattern.TYPE_NATIVE");
                            if (callIsAdminConfigUri(AppWebActivity.this, Uri.parse(url))) {
                                Log.d("AppWebActivity", "-----------> isConfigUrl: true");
                                // The debug dialog can reload the start URL or load
                                // "/system/webview/" on a new settings URL.
                                AppDebugHelper.newInstance().showDebugDialog(context, this::reloadStartUrl, new AppDebugHelper.SettingsChangeListener() {
                                    private void loadSettingsPage(String urlSettings) {
                                        getWebView(AppWebActivity.this).loadUrl(urlSettings + "/system/webview/");
                                    }

                                    @Override
                                    public void onSettingsChanged(String urlSettings) {
                                        AppExecutors.create().getMainThread().execute(() -> loadSettingsPage(urlSettings));
                                    }
                                }, activity);
                            } else {
                                Log.d("AppWebActivity", "----------> isConfigUrl: false");

                                // invokeOpenUri posts the URL to custom tabs on the main thread.
                                invokeOpenUri(AppWebActivity.this, Uri.parse(url));
                            }

                        } catch (ActivityNotFoundException e) {
                            Snackbar.make(view, R.string.note_there_is_no_app_for_this_type_of_action, Snackbar.LENGTH_LONG).show();
                        }
                        return true;
                    case "ignore":
                        return true;
                    default:
                        return super.shouldOverrideUrlLoading(view, url);
                }

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                // The log text says main frame, but the request may be for any resource; the
                // main-frame check comes below.
                String log = "-----> Http error in main frame: " + errorResponse.getStatusCode() + " " + request.getUrl();

                Log.e("AppWebActivity", log);

                // Unless the camera is in use or the last URL in the list is current, any HTTP
                // error, including one on a subresource, moves straight to the next URL.
                if (!cameraRequested|| currentUrlIndex >= webviewUrls.size() - 1) {
                    accessLoadNextUrl(AppWebActivity.this);
                    return;
                }

                if (request.isForMainFrame()) {
                    // Only 5xx answers on the app's own pages set the error flag and are logged to
                    // analytics.
                    if (accessIsInsideWebview(AppWebActivity.this, request.getUrl().toString())
                            && errorResponse.getStatusCode() >= 500) {
                        setProcessingPayment(AppWebActivity.this, true);
                        AnalyticsUtils.logEvent("error_webview", Param.create("method", "onReceivedHttpError"),
                                Param.create("content", log));
                        callBuildNavigationParams(AppWebActivity.this,request.getUrl().toString(), request);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // The deprecated overload has no request, so the navigation params carry only the
                // URL and WebView version.
                Map<String, List<String>> headers = callBuildNavigationParams(AppWebActivity.this,failingUrl, null);

                handleReceivedError(errorCode, description, failingUrl, headers);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                Uri uri = request.getUrl();
                Log.d("AppWebActivity", "onReceivedError:  isForMainFrame=" + request.isForMainFrame() + " " + request.getUrl() + " " + error.getErrorCode() + " " + error.getDescription());

                Log.d("AppWebActivity", "------> request.getUrl() = " + request.getUrl());
                Log.d("AppWebActivity", "------> lastUrlToOpenFromPush = " + lastUrlToOpenFromPush);
                // Trailing slashes are trimmed from both URLs before comparing, so "…/x/" and
                // "…/x" count as equal.
                if (lastUrlToOpenFromPush != null && lastUrlToOpenFromPush.endsWith("/")) {
                    lastUrlToOpenFromPush = lastUrlToOpenFromPush.substring(0, lastUrlToOpenFromPush.length() - 1);
                }
                if (uri.toString().endsWith("/")) {
                    uri = Uri.parse(uri.toString().substring(0, uri.toString().length() - 1));
                }
                boolean isUrlEquals = lastUrlToOpenFromPush != null && lastUrlToOpenFromPush.equals(uri.toString());
                Log.d("AppWebActivity", "-------> isUrlEquals = " + isUrlEquals);
                // An ERROR_UNKNOWN on the pushed URL itself is rerouted by its rule instead of
                // being reported as an error.
                if (lastUrlToOpenFromPush != null && isUrlEquals && error.getErrorCode() == ERROR_UNKNOWN) {

                    // The pushed URL is re-checked with target "blank", the rules for links
                    // opening a new window.
                    String typeRule = callResolveJsRequest(AppWebActivity.this,lastUrlToOpenFromPush, "blank");
                    Log.d("AppWebActivity", "-----------> lastUrlToOpenFromPush = " + lastUrlToOpenFromPush + " | typeRule = " + typeRule);

                    if (typeRule.equals("native")) {
                        Log.d("AppWebActivity", "----------> startCustomTabs() webView.canGoBack() = " + getWebView(AppWebActivity.this).canGoBack());
                        // Setting this flag makes the next onPageFinished open the pushed URL
                        // externally once the WebView has moved to another page.
                        isKeyboardOpen=true;
                        if (getWebView(AppWebActivity.this).canGoBack()) {
                            Log.d("AppWebActivity", "----------> webView.goBack()");
                            getWebView(AppWebActivity.this).goBack();
                        } else {
                            Log.d("AppWebActivity", "----------> webView.loadUrl()");
                            // With no history to go back to, the admin URL is loaded so the page
                            // under it can open the link.
                            getWebView(AppWebActivity.this).loadUrl(getAdminWebUrl());
                        }

                    }else if (typeRule.equals("webview")) {
                        Log.d("AppWebActivity", "----------> oldUri: " + uri);
                        // The path and query are re-rooted on the admin URL. When there is no
                        // query, the literal "?null" is appended.
                        Uri uriReplace = Uri.parse(getAdminWebUrl() + uri.getPath() + "?" + uri.getQuery());
                        Log.d("AppWebActivity", "---------> uriReplace = " + uriReplace);
                        getWebView(AppWebActivity.this).loadUrl(uriReplace.toString());
                    }
                } else {
                    if (request.isForMainFrame()) {
                        Map<String, List<String>> headers = callBuildNavigationParams(AppWebActivity.this,request.getUrl().toString(), request);
                        // Only main-frame failures reach the error handler; subresource failures
                        // are logged and dropped.
                        handleReceivedError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString(), headers);
                    }
                }
            }

            private void handleReceivedError(int errorCode, String description, String failingUrl, Map<String, List<String>> headers) {
                String log = "------> onReceivedError: " + errorCode + " " + description + " | isInside(failingUrl) = " + accessIsInsideWebview(AppWebActivity.this, failingUrl);
                Log.e("AppWebActivity", log);

                // This check mirrors onReceivedHttpError: without the camera, or on the last URL,
                // the next URL is loaded instead of the error being handled.
                if (!cameraRequested || currentUrlIndex >= webviewUrls.size() - 1) {
                    accessLoadNextUrl(AppWebActivity.this);
                    return;
                }

                if (accessIsInsideWebview(AppWebActivity.this, failingUrl)) {

                    // On a cache-miss error, the WebView goes back after a 100 ms delay, and only
                    // when there is history to return to.
                    if (cacheMissError.equals(description)
                            && getWebView(AppWebActivity.this).canGoBack()) {
                        // The back step is posted with a 100 ms delay instead of being made during
                        // the error callback.
                        getWebView(AppWebActivity.this).postDelayed(this::goBackNow, 100);
                    }

                    setProcessingPayment(AppWebActivity.this, true);
                    AnalyticsUtils.logEvent("error_webview", Param.create("method", "handleReceivedError"),
                            Param.create("content", log));

                    // Only host-lookup and connect failures count as lost connectivity. Other
                    // errors are logged and flagged only.
                    if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT) {
                        ToastHelper.showLongToastRes(AppWebActivity.this, R.string.no_internet_connection);
                        notifyConnectionChanged(false);
                    }
                }
            }

            private void goBackNow() {
                getWebView(AppWebActivity.this).goBack();
            }

            private void reloadStartUrl() {
                getWebView(AppWebActivity.this).loadUrl(getAdminWebUrl());
            }

        });

        webView.setWebChromeClient(chromeClient);
        // The object is exposed to page scripts under the name "loveapp", the same name the
        // evaluated scripts call into.
        webView.addJavascriptInterface(new JsLoveApp(webView, new AppJavascriptInterface(this) {
            public void onDeviceUrlError(String message) {
            }

            public void onUnauthorizedError() {
                // An unauthorized response clears the WebView cache, disk files included.
                getWebView(AppWebActivity.this).clearCache(true);
            }

            public void onGuestLogin(String url) {
            }

            public void onError(String url) {

            }

            public void onResponse(String filePath, String binary) {
            }

            public void onResponseImage(String callbackId, String binary) {
                try {
                    // ARGB_8888 keeps full colour and alpha when the image is decoded for
                    // re-encoding.
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // Malformed base64 throws IllegalArgumentException, which the outer catch
                    // turns into an error result.
                    final byte[] data = Base64.decode(binary, Base64.DEFAULT);

                    final HashMap<String, String> result = new HashMap<>();
                    result.put("width", "0");
                    result.put("height", "0");

                    // The bitmap is decoded before the size check, so even a payload passed
                    // through unchanged is decoded once.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    try {
                        // Payloads under 2 MiB (2,097,152 bytes) are passed on unchanged as JPEG,
                        // without re-encoding. Larger ones are re-encoded to WebP at quality 70
                        // and sent only if the result is under 4 MiB. Otherwise an error is
                        // returned along with the decoded size, or 0×0 if decoding failed.
                        if (data.length < 2 * 1024 * 1024) {
                            // The bytes are sent with mime "image/jpeg" whatever format they
                            // actually are. Example: a 1.5 MiB PNG passes through unchanged as
                            // "image/jpeg".
                            sendJpegData(callbackId, data);
                            return;
                        }

                        if (bitmap != null) {

                            result.put("width", String.valueOf(bitmap.getWidth()));
                            result.put("height", String.valueOf(bitmap.getHeight()));

                            {
                                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // WebP at quality 70; a 3 MiB photo of 4000x3000 is sent as WebP
                                // if the result stays under 4 MiB.
                                bitmap.compress(Bitmap.CompressFormat.WEBP, 70, stream);

                                if (stream.size() < 4 * 1024 * 1024) {

                                    final byte[] webpData = stream.toByteArray();
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("binary", new String(webpData, "ISO-8859-1"));
                                    map.put("mime", "image/webp");

                                    sendRequestResult(callbackId, map);

                                    stream.close();
                                    return;
                                }

                                stream.close();
                            }
                        }

                        // Reached when the WebP result is 4 MiB or more, or the bitmap could not
                        // be decoded; width and height are then the decoded size or the initial
                        // "0".
                        result.put("error", "the resulting image file is larger than 4M");

                    } finally {
                        // The bitmap is recycled on every path, including the early returns,
                        // because this runs in finally.
                        if (bitmap != null) bitmap.recycle();
                    }

                    // This failure goes to the page through requestResult with an "error" key, not
                    // through requestError.
                    sendRequestResult(callbackId, result);

                } catch (Exception e) {

                    final HashMap<String, String> result = new HashMap<>();
                    // Any exception, including a failed decode or an encoding error, is reported
                    // as its toString() under "error".
                    result.put("error", e.toString());

                    sendRequestResult(callbackId, result);

                    if (BuildConfig.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }

            public void onLogout() {

            }

            public void onSubmitForm() {
                setProcessingPayment(AppWebActivity.this, true);
            }
        }), "loveapp");

        // A hardware layer renders the WebView through the GPU.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Sets navigator.onLine true at startup; later connectivity changes reach the page only as
        // "connection" events.
        webView.setNetworkAvailable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // On API 29 and up, view-level force dark is turned off. Dark rendering then comes
            // only from the WebSettingsCompat settings above.
            webView.setForceDarkAllowed(false);
        }

        WebSettings settings = webView.getSettings();

        // The user agent is the WebView's default string plus an app token with fixed numbers. The
        // build variant is added in parentheses when one is set.
        pageTitle = webView.getSettings().getUserAgentString() + String.format(" %s/%s/%s/%s",
                "androidloveruwapp",
                4161,
                "3.0.0",
                1092006);

        String variant = BuildConfig.variant;
        if (!TextUtils.isEmpty(variant)) {
            pageTitle += " (" + variant + ")";
        }

        Log.d("AppWebActivity", "------------> userAgentApp = " + pageTitle);

        settings.setUserAgentString(pageTitle);

        // The bridge and every evaluated script need JavaScript enabled.
        settings.setJavaScriptEnabled(true);

        settings.setLoadWithOverviewMode(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // With multiple windows enabled, window.open and target=_blank go through the chrome
        // client's onCreateWindow.
        settings.setSupportMultipleWindows(true);

        // DOM storage lets the page keep data such as localStorage.
        settings.setDomStorageEnabled(true);

        // Media on pages may start without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);

        Log.d("AppWebActivity", "-------> setCookies onStart:");

        // Text zoom is pinned to 100 so the system font-size setting does not rescale page text.
        webView.getSettings().setTextZoom(100);

    }

    private void loadWebView(final String startUrl) {
        Log.d("AppWebActivity", "-------> loadWebView()");

        // Without an auth token there is nothing to re-authenticate, so the reauth step is marked
        // done and skipped.
        if (TextUtils.isEmpty(AppPreferences.getInstance().getAuthToken())) {
            AppPreferences.getInstance().setReauthDone(true);
        }

        if (!AppPreferences.getInstance().isReauthDone()) {
            // The flag is set before loading so a reload does not run the reauth URL again.
            AppPreferences.getInstance().setReauthDone(true);
            Log.d("AppWebActivity", "---------> webview.loadUrl #1");
            webView.loadUrl(buildReauthUrl2());
        } else if (startUrl != null && !startUrl.isEmpty()) {
            Log.d("AppWebActivity", "---------> webview.loadUrl #2 startUrl = " + startUrl);
            webView.loadUrl(startUrl);
        } else {
            Log.d("AppWebActivity", "---------> webview.loadUrl #3");
            webView.loadUrl(getAdminWebUrl());
        }
    }

    private void receivedInitSettingsApp3(String callbackId) {
        // -1 means no biometric type is available.
        int biometricAvailable = getBiometricType(false);

        Log.d("AppWebActivity", "---------> receivedInitSettingsApp()");

        Map<String, Object> settingsInitMap = new HashMap<String, Object>() {{

            // All values are strings, for example "true" rather than a JSON boolean.
            put("enable_identity", String.valueOf(AppPreferences.getInstance().isIdentityEnabled()));

            if (biometricAvailable == -1) {
                put("identity_type", "null");
            }

            // Icon data is sent only above API 23; older devices get an empty icons_list and no
            // "icon" key.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                put("icon", AppIcon.getIconName(AppPreferences.getInstance().getAppIcon()));
                put("icons_list", AppIcon.getIconsList());
            } else {
                put("icons_list", new ArrayList<String>());
            }
        }};

        JSONObject responseObject = new JSONObject(settingsInitMap);

        // Unlike respondWithResult, the id is quoted here, so 17 arrives as the JS string "17".
        String execCallbackId = String.format("loveapp.requestResult(%s,%s);", JSONObject.quote(callbackId), responseObject);

        this.evaluateScript(callbackId, execCallbackId, (ValueCallback<String>) value -> logInitSettings(value));
    }

    private int getBiometricType(boolean showPopup) {

        // BiometricUtils is created on first use with the shared listener.
        if (biometricUtils == null) {
            biometricUtils = new BiometricUtils(this, biometricListener);
        }

        return biometricUtils.getBiometricType(showPopup);
    }

    private void startBiometricAuth(String callbackId) {
        // Stored so the listener knows where to send the outcome.
        this.biometricCallbackId = callbackId;

        int bioType = getBiometricType(true);
        AppPreferences.getInstance().setBiometricType(bioType);

        if (bioType != -1) {
            // A prompt already running is not started again.
            if (!biometricUtils.isAuthenticating()) {
                biometricUtils.authenticate(bioType);
                // After the typed authenticate call, a second, parameterless authenticate call is
                // posted to the main thread.
                scheduleBackgroundTask();
            }
        } else {
            sendBooleanResult(callbackId, false);
        }
    }

    private void sendBooleanResult(String callbackId, boolean isSuccessful) {
        Map<String, String> resultMap = new HashMap<String, String>() {{
            // Sent as {"is_successful":"true"} or "false", a string.
            put("is_successful", String.valueOf(isSuccessful));
        }};

        JSONObject responseObject = new JSONObject(resultMap);

        String execCallbackId = String.format("loveapp.requestResult(%s,%s);", JSONObject.quote(callbackId), responseObject);

        this.evaluateScript(callbackId, execCallbackId, (ValueCallback<String>) value -> logBiometricSuccess(value));
    }

    private void sendRequestError(String callbackId, int errorCode, String errorMessage) {
        Map<String, String> errorMap = new HashMap<String, String>() {{
            put("is_successful", "false");
            put("error_code", String.valueOf(errorCode));
            // Error codes go as strings, e.g.
            // {"is_successful":"false","error_code":"-1","error_msg":"..."}.
            put("error_msg", errorMessage);
        }};

        JSONObject responseObject = new JSONObject(errorMap);

        String execCallbackId = String.format("loveapp.requestError(%s,%s);", JSONObject.quote(callbackId), responseObject);

        this.evaluateScript(callbackId, execCallbackId, (ValueCallback<String>) value -> logRequestError(value));
    }

    private void sendHomeOnUiThread(String url) {
        // loadWebView touches the WebView, so it is run on the UI thread.
        runOnUiThread(() -> loadWebView(url));
    }

    private void startGoogleAuth2() {
        Log.d("AppWebActivity", "-----------> startGoogleAuth() authCredentials.clientId = " + credentials.client_id);
        credentialManager.startGoogleSignIn(credentials.client_id);
    }

    private void startBiometricActivity() {
        Intent intent = new Intent(this, BiometricActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.d("AppWebActivity", "--------> start bio activity for result");
        // Request code 7 is REQUEST_BIO_AUTH: a failure there closes the activity, success reveals
        // the WebView.
        startActivityForResult(intent, 7);
    }

    private void sendSignInError(CredentialManagerMy.CredentialError errorMsg) {
        Log.d("AppWebActivity", "-----------> getSignInExceptionLiveData().observe: credentialError = " + errorMsg.getType() + " | msg = " + errorMsg.getMessage() + " | errorMsg = " + errorMsg.getMessage());

        Map<String, String> signInResultMap = new HashMap<>();

        // The known Credential Manager error types are reported by short name; anything else also
        // carries both messages.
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
                signInResultMap.put("errorMessage", errorMsg.getErrorMsg());
        }

        postLocationError(callbackId2, signInResultMap);
    }

    private void logToCrashlytics(String message, String callbackIgnore) {
        Crashlytics.log(3, message, callbackIgnore);
    }

    private void requestResult(String callbackId, String typeIdentity) {

        // Both arguments are quoted, so the page gets two JS strings.
        final String execCallbackId = String.format("loveapp.requestResult(%s,%s);", JSONObject.quote(callbackId), JSONObject.quote(typeIdentity));

        this.evaluateScript(callbackId, execCallbackId, (ValueCallback<String>) value -> logRequestResult(value));
    }

    private void loadNextUrl() {
        // The index is raised before the bounds check: with two URLs, index 0 goes to 1 and loads
        // the second; the next call makes it 2 and only logs.
        currentUrlIndex = currentUrlIndex + 1;

        if (currentUrlIndex < webviewUrls.size()) {
            String nextUrl = ((WebviewUrl) webviewUrls.get(currentUrlIndex)).getUrl();
            Log.d("AppWebActivity", "---------> webview.loadUrl #88 url = " + nextUrl);

            Uri loadUri = Uri.parse(nextUrl);
            Uri currentUri = Uri.parse(getAdminWebUrl());

            String loadDomain  = loadUri.getHost();
            String currentDomain  = currentUri.getHost();

            Log.d("AppWebActivity", "----------> loadDomain = " + loadDomain + " | currentDomain = " + currentDomain);

            // Cookies for the admin host are carried over only when the next URL is on another
            // host.
            if (loadDomain != null && currentDomain != null && !loadDomain.equals(currentDomain)) {

                String currentCookies = CookieManager.getInstance().getCookie(getAdminWebUrl());
                Log.d("AppWebActivity", "-----------> currentCookies received");

                try {
                    // CookieUriConverter builds the new URI from the cookie string and the target
                    // URL.
                    loadUri = CookieUriConverter.appendCookies(currentCookies, loadUri.toString());
                    Log.d("AppWebActivity", "----------> loadUri ## host = " + loadUri.getHost());
                } catch (URISyntaxException e) {
                    throw new RuntimeException(e);
                }
            }

            Uri finalLoadUri = loadUri;
            AppExecutors.create().getMainThread().execute(() -> {
                // This can run on a Timer thread, so the load is posted to the main thread.
                loadUri(finalLoadUri);
            });

        } else {
            Log.d("AppWebActivity", "---------> webview.loadUrl #88 error ! currentStartUrlIndex = " + currentUrlIndex + " | webviewUrls.size = " + webviewUrls.size());
        }
    }

    private void showProgressDialog() {
        // The message comes from a string resource given by its numeric id.
        progressDialog.setMessage(context.getString(2131755427));
        progressDialog.show();
    }

    private boolean isInsideWebview(String uri) {
        Log.d("AppWebActivity", "---------> checkRules() call #2 isInside");
        String rule = resolveUrlRule(uri, "self");
        // Only "webview" counts as inside; "" from no match counts as outside.
        return "webview".equals(rule);
    }

    private WebResourceResponse createErrorResponse(int statusCode, String message) {
        // The body is the message itself, encoded with the platform default charset.
        return new WebResourceResponse("text/plain", "UTF-8", statusCode, message, null, new ByteArrayInputStream(message.getBytes()));
    }

    private boolean isIconUri(Uri uri) {
        // The marker may appear anywhere in the URL, the query included.
        return uri.toString().contains("/icon_2j4fj1wad");
    }

    private boolean isContentUri(Uri uri) {
        return uri.toString().contains("/content_Ej6ohgha7a");
    }

    private boolean isAdminConfigUri(Uri uri) {
        // Exactly two path segments, "admin" then "config", and the debug package must be
        // installed; otherwise the URI is treated as an ordinary link.
        return uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("admin") && uri.getPathSegments().get(1).equals("config") && AndroidUtils.isPackageInstalled("com.dating.dev", getPackageManager());
    }

    private Uri extractRedirectUrl(Uri uri) {
        Uri uri1 = Uri.parse(decodeUrl(uri.toString()));
        Log.d("AppWebActivity", "--------> uri replaced ## 1 = " + uri1);
        // Uri.parse(null) throws, so the URL must carry a "url" parameter.
        Uri uri2 = Uri.parse(uri1.getQueryParameter("url"));
        return  uri2;
    }

    private void setPlaceholderVisible(boolean visible) {
        // The WebView and the placeholder are always in opposite states.
        webView.setVisibility(visible ? View.GONE : View.VISIBLE);
        decorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private Bitmap getMediaThumbnail(Long imageId, int kind) {
        Bitmap bitmap = null;

        // Ids with no recorded type use the images table.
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
            // createTempFile gives a unique name such as "camera123.jpg" in the cache dir, so
            // captures do not overwrite each other.
            File outputFile = File.createTempFile("camera", ".jpg", photoDir);
            Log.d("AppWebActivity", "--------> return outputFile.URI outputFile = " + outputFile.getPath());

            // The authority must match the FileProvider in the manifest, or getUriForFile throws
            // IllegalArgumentException.
            Uri photoUri = FileProvider.getUriForFile(context, "com.dating.mylove.provider", outputFile);
            return photoUri;
        } catch (IOException ex) {
            Log.e("AppWebActivity", "--------> return NULL");
            ex.printStackTrace();

            return null;
        }
    }

    /**
     * invokeRunScript passes the MIME type as callbackId and the camera-facing choice as
     * fileChooserMode, so callbackId becomes the picker's input type.
     */
    private void startFileChooser2(String callbackId, String fileChooserMode) {

        Log.d("AppWebActivity", "startFileChooser() with capture: " + fileChooserMode);
        Intent chooserIntent;

        // A facing value ("user" or "environment") goes straight to the camera, skipping the
        // chooser.
        if (fileChooserMode != null) {
            chooserIntent = createImageCaptureIntent(fileChooserMode);
        } else if (captureMode) {
            chooserIntent = createImageCaptureIntent(null);
        } else {
            chooserIntent = getPickImageIntent2(this, callbackId);
        }

        // captureMode applies to one request only.
        captureMode = false;

        if (chooserIntent != null) {
            Log.d("AppWebActivity", "chooserIntent = " + chooserIntent);
            fileChooserLauncher.launch(chooserIntent);
        } else {
            Log.e("AppWebActivity", "No matching apps");
            // Without any matching app, the waiting input is answered with null so the page is not
            // left waiting.
            if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(null);
                fileChooserCancelled = true;
            }
            ToastHelper.show(this, 2131755467);
        }
    }

    private Bitmap drawableToBitmap(int xmlId) {

        Drawable drawable = ContextCompat.getDrawable(context, xmlId);

        // A vector must be drawn onto a bitmap of its intrinsic size, because decodeResource
        // cannot read XML drawables.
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

        // For a drawable that is neither a vector nor a bitmap file this may return null, which
        // getIconResponse answers with 500.
        return BitmapFactory.decodeResource(getResources(),xmlId);
    }

    private void openUrlInJs(Uri uri, boolean openExternal) {
        Log.d("AppWebActivity", "-----------> openURL: " + uri);

        // The URL is passed as a quoted JS string literal
        String callbackExec = String.format("loveapp.openURL(%s);", JSONObject.quote(uri.toString()));

        Log.d("AppWebActivity", "-----------> script: " + callbackExec);

        // The page's openURL result decides: null, "null" or "false" means the page did not take
        // the link and openUrl opens it natively.
        this.evaluateScriptUrl(callbackExec, (ValueCallback<String>) value -> openUrl(uri, openExternal, value));
    }

    private void createShortcuts(ArrayList shortcutModels) {

        // Dynamic shortcuts are replaced wholesale on every call.
        ShortcutManagerCompat.removeAllDynamicShortcuts(context);

        Log.d("AppWebActivity", "------------> createTestShortcut()");

        String callbackUrl = this.getAdminWebUrl();

        int i = 0;

        for (ShortcutModel shortcut : (ArrayList<ShortcutModel>) shortcutModels) {
            Log.d("AppWebActivity", "-------> createShortcut: " + shortcut.getName());

            String url = callbackUrl + shortcut.getUrl();
            // The icon path is appended to a fixed host.
            String fullIconUrl = "https://site.example" + shortcut.getIconSrc();
            // Ids follow list position: id0, id1 and so on.
            String shortcutId = "id" + String.valueOf(i);

            // Icons load asynchronously, so each shortcut is pushed once its own icon arrives; an
            // icon that fails to load leaves its shortcut out.
            Glide.with(context).asBitmap().load(fullIconUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    Log.d("AppWebActivity", "----------> onResourceReady() shortcutId = " + shortcutId);

                    ShortcutInfoCompat pinShortcutInfo =
                            new ShortcutInfoCompat.Builder(context, shortcutId)
                                    .setShortLabel(shortcut.getName())
                                    .setIcon(IconCompat.createWithBitmap(resource))
                                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, AppWebActivity.class))
                                    .build();

                    ShortcutManagerCompat.pushDynamicShortcut(context, pinShortcutInfo);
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
        // The timestamp is in seconds: "1700000000" becomes 1,700,000,000,000 ms. A non-numeric
        // value throws NumberFormatException.
        String lastModifiedDate = fileTimestamp == null ?
                dateFormat.format(new Date(currentTimeMillis)) :
                dateFormat.format(new Date(Long.parseLong(fileTimestamp) * 1000L));
        String expiresDate = dateFormat.format(new Date(expiresMillis));
        // The ETag is the serve time, so it changes on every response.
        String etag = "\"" + currentTimeMillis + "\"";
        Map headers = new HashMap();
        headers.put("Cache-Control", "max-age=" + CACHE_LIFETIME_SECONDS);
        headers.put("Last-Modified", lastModifiedDate);
        headers.put("Expires", expiresDate);
        headers.put("ETag", etag);
        headers.put("Pragma", "");
        // getHttpDate gives the same RFC 1123 format in GMT.
        headers.put("Date", getHttpDate());

        return headers;
    }

    private void setComponentsEnabled(final String activate, final String deactivate) {
        PackageManager packageManager = getPackageManager();
        // The old alias and the base SplashActivity are disabled before the new one is enabled.
        // When the new alias is SplashActivity itself, it is disabled and then enabled again and
        // ends enabled.
        packageManager.setComponentEnabledSetting(new ComponentName(getPackageName(), deactivate), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(new ComponentName(getPackageName(), "ru.quavinia.android.ui.splash.SplashActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // DONT_KILL_APP keeps the process running while the components change.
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
            // stop comes before release; the field is then cleared so a second call does nothing.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void openAppSettings() {
        // Request code 12 is REQUEST_FILES_SETTINGS; on return the file permission is checked
        // again.
        startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null)), 12);
    }

    private void showPermissionDialog() {
        // Title and message come from string resources by numeric id.
        new AlertDialog.Builder(this).setTitle(2131755248).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                accessOpenAppSettings(AppWebActivity.this);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Closing the dialog also opens the settings screen.
                accessOpenAppSettings(AppWebActivity.this);
            }
        }).setMessage(2131755263).create().show();
    }

    private void requestStoragePermission(String url) {
        currentUrl = url;
        // Request code 2 has no case in onRequestPermissionsResult, so this result goes to the
        // default branch.
        AndroidUtils.requestMediaPermission(this, 2);
    }

    private boolean hasMediaPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Full image or video access returns false right away, on API 33 and up.
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        if (Build.VERSION.SDK_INT >= 34) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED) {
                // On API 34+, only user-selected access returns true, the "limited" case.
                return true;
            }
        }

        // Otherwise the result is true when the legacy read permission is missing. On API 33 with
        // images denied and no legacy read permission, this gives true.
        return ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;

    }

    private void onReadPermissionResult(Boolean isSuccess) {
        Log.d("AppWebActivity", "----------> readPermission(): result = " + isSuccess);

        if (!isSuccess) {
            ToastHelper.showMessage(context, 2131755454);
        }
    }

    private void reloadWebView(View view) {
        // The clicked view is ignored; tapping the content view reloads the page.
        webView.reload();
    }

    private void addPreDrawListener(View view) {
        view.getViewTreeObserver().addOnPreDrawListener(new SystemBarsPreDrawListener(this, view));
    }

    private void scheduleUriTask(final Uri uri) {
        // Custom tabs are started from the main thread.
        AppExecutors.create().getMainThread().execute(() -> startCustomTabs2(uri));
    }

    private void scheduleBackgroundTask() {
        AppExecutors.create().getMainThread().execute(() -> authenticateBiometric());
    }

    private void sendBlobToJs(String jsScript, String callbackId) {
        // Both arguments are quoted JS strings and the call goes through a javascript: URL.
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
        // Any pending delayed show is cancelled first, so at most one is queued.
        handler.removeCallbacks(progressRunnable);

        if (isVisible) {
            if (isErrorLoad) {
                progressRunnable.run();
            } else {
                // The bar shows only if loading still runs after 2 seconds, so fast loads never
                // show it.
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
        // Reads until end of stream in 1 KiB chunks; the caller closes the stream.
        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }

        return outputStream.toByteArray();
    }

    public static String decodeUrl(String url) {
        try {
            // URLDecoder decodes form encoding, so "+" also becomes a space: "a%20b+c" gives "a b
            // c".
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
            // The descriptor is used only for the length and is closed right away.
            AssetFileDescriptor fileDescriptor = getApplicationContext().getContentResolver().openAssetFileDescriptor(imageUri, "r");
            long fileSize = 0;

            if (fileDescriptor != null) {
                fileSize = fileDescriptor.getLength();
                fileDescriptor.close();
                Log.d("AppWebActivity", "-------> fileSize = " + fileSize);
            } else {
                Log.e("AppWebActivity", "-------> fileDescriptor is null !");
            }

            // The array is sized from the reported length; with no descriptor it has length 0 and
            // nothing is read into it.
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

            // Either side above 1920 px triggers resizeBitmap, which re-encodes the image.
            if (getSize[0] > 1920 || getSize[1] > 1920) {
                byteArray = resizeBitmap(byteArray, getSize[0], getSize[1]);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On any I/O error the array as it stands is returned, possibly empty.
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
        activity.setPlaceholderVisible(enabled);
    }

    static void accessSendJson(AppWebActivity activity, String callbackId, String jsonMap) {
        activity.respondWithObject(callbackId, jsonMap);
    }

    static void accessSendMessage(AppWebActivity activity, String callbackId, String data) {
        activity.sendErrorMessage(callbackId, data);
    }

    static void accessSetWebType(AppWebActivity activity, String webType) {
        // The activity argument is not used: the value goes into the static webViewInfo, shared by
        // every instance and added by buildNavigationParams.
        webViewInfo = webType;
    }

    static void accessPostLocationError(AppWebActivity activity, String callbackId, Map resultMap) {
        activity.postLocationError(callbackId, resultMap);
    }
    private static String webViewInfo;
    HashMap headersMap;
    private boolean paymentPending;
    private AtomicInteger requestCounter2;
    private ActivityResultLauncher fileChooserLauncher2;
    boolean isPageLoaded;
    boolean isKeyboardShown;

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
        // The page receives loveapp.sendEvent("connection",{"is_online":true}) or false.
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
        // runRequestScript always sends loveapp.requestError.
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

        // A status with an unlisted state is logged only.
        switch (status.getState()) {
            case PROCESSING:
                // The dialog cannot be cancelled by the user, so dismissProgressDialog or a
                // timeout must close it.
                showProgressDialog();
                break;
            case SUCCESS:
                dismissProgressDialog();
                Log.d("AppWebActivity", "-------------> BillingStatus: SUCCESS");
                // purchaseCallbackId gets an empty object on success.
                sendRequestResult(purchaseCallbackId, new HashMap<>());
                break;
            case USER_CANCELED:
                Log.d("AppWebActivity", "---------> BillingStatus: USER_CANCELED");
                status.getMessage();
                notifyPaymentCanceled();
                break;
            case ERROR:
                String errorMessage = status.getMessage();
                // The error goes to billingCallbackId with its code; the dialog is dismissed right
                // after.
                sendBillingError(billingCallbackId, errorMessage, status.getCode());
                dismissProgressDialog();
                break;
            case NETWORK_ERROR:
                dismissProgressDialog();
                ToastHelper.show(this, 2131755574);
                break;
            case UNAVAILABLE:
                // The unavailable state shows the dialog whose buttons open the app settings.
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
            // The keys are filled from the getters exactly as written, for example "market" from
            // getPrice and "price" from getCurrency.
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
        // Returns isErrorLoad, the load-error flag.
        return receiver.isErrorLoad;
    }

    static void invokeStoragePermissions(AppWebActivity receiver, String permission) {
        receiver.requestStoragePermissions(permission);
    }

    private HashMap createDateParams() {
        HashMap params = new HashMap();
        // Only a Date header, in getHttpDate format.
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
            // Same key mapping as sendPurchaseResult, without the optional fields.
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
        // The dialog is dismissed after 5 seconds unless the page answers first.
        handler.postDelayed(timeoutRunnable, 5000L);

        // Sent as an "unprocessed_payment" event with no callback id.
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

        // Each unprocessed purchase becomes its own event.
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
        // The list answered by the location-permission result.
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

    /**
     * The id goes raw into requestError, like the other raw-id senders.
     */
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
        // getAppId() is used as the callback id for the permission info.
        sendPushPermissionInfo(response.getToken(), response.getAppId());
    }

    private void sendSmsCode(String callbackId, String smsCode) {
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("sms_code", smsCode);
        }};
        JSONObject json = new JSONObject(params);

        // Sent as {"sms_code":"..."} on the raw callback id.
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
        // The page gets an empty object, e.g. loveapp.requestResult(5,{}).
        sendRequestResult(callbackId, new HashMap<>());
    }

    private void sendErrorMessage(String callbackId, String errorMessage) {
        HashMap<String, String> errorMap = new HashMap<String, String>() {{
            put("error", errorMessage);
        }};
        JSONObject json = new JSONObject(errorMap);
        // The JSON is {"error":"..."} on requestError with the raw id.
        sendRequestError(callbackId, json);
    }

    static List<UrlPattern> getCallbacks(AppWebActivity receiver) {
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
        // A one-argument requestResult, so the page gets only the id.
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

        // getKindSize gives the nominal size for the chosen kind, which is then requested.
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
            // Without permission nothing is sent now; the grant comes back on request code 9,
            // which rechecks permission with otpCode instead of returning the file list.
            requestStoragePermissions("r");
        } else {
            // The list is sent as built; ImageLoader decides its contents.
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
        // The arguments are swapped to match the (map, id) overload.
        AppExecutors.create().getMainThread().execute(() -> sendRequestError(data, callbackId));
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
            // Always the same file name, so each capture replaces the last one.
            photoFile = new File(context.getExternalCacheDir(), "camera.jpg");
            Log.d("AppWebActivity", "--------> getPhotoFile()");
            photoUri = FileProvider.getUriForFile(context, "com.dating.mylove.provider", photoFile);

            if (photoUri == null) {
                Log.e("AppWebActivity", "--------> getPhotoFile() uri is null #1");
                // getTempPhotoUri falls back to a unique cache file.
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
            // runJavascript touches the WebView and must run on the main thread.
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
            // API 34 also asks for user-selected media so the user can grant partial access.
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
            // Read and write are requested together with code 11.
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
        // The failing URL is always included; the WebView version and referer only when known.
        params.put("url", url);

        String currentWebViewInfo = webViewInfo;
        if (currentWebViewInfo != null) {
            // The static value set through accessSetWebType.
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
        // The timeout's own runnable is run here, so the dialog is dismissed exactly as the
        // timeout would.
        timeoutRunnable.run();
    }

    private void requestPushPermissions2(String url) {
        Log.d("AppWebActivity", "------------> requestPushPermissions()");
        // Stored so the permission result can reuse it.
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
        // The object goes through Gson in respondWithObject.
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
            // From API 30 the thumbnail comes from the content resolver and id is not parsed.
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
        // respondWithResult touches the WebView, so it is posted to the main thread.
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
        // Example: id 42 with MINI_KIND (1) gives "<cacheDir>/42b.jpg", and MICRO_KIND gives
        // "42s.jpg".
        String fileName = cachePath + "/" + fileId + suffix + ".jpg";

        Uri thumbnailUri = Uri.parse(fileName);
        Log.d("AppWebActivity", "----------> thumbnailUri = " + thumbnailUri);
        return thumbnailUri;
    }
    private boolean stateFlag;

    /**
     * Implemented by the bridge; startMediaObserver calls it with the tag, the changed URI and the
     * change flags.
     */
    public interface MediaEventListener {

        /**
         * isDeleted receives the observer's change flags.
         */
        void onMediaChanged(String mediaId, Uri mediaUri, int isDeleted);

    }
    private static void logSmsRetrieveStop(String message) {
        Log.d("AppWebActivity", "receivedSmsRetrieveStop: " + message);
    }

    /**
     * If evaluateJavascript throws and a callback id was given, the exception message is reported
     * back through runRequestScript. Without an id the failure is only logged.
     */
    private void evaluateScript(String str, String str2, ValueCallback<String> valueCallback) {
        try {
            Log.d("AppWebActivity", "requestScript: " + str2);
            // evaluateJavascript has to be called on the UI thread; callers post here through the
            // main-thread executor.
            this.webView.evaluateJavascript(str2, valueCallback);
        } catch (Exception e) {
            Log.e("AppWebActivity", "-------> requestScript exception = " + e.getMessage());
            if (str != null) {
                HashMap hashMap = new HashMap();
                hashMap.put("exception", e.getMessage());
                runRequestScript(str, hashMap);
            }
        }
    }

    static void setFileList(AppWebActivity appWebActivity, List list) {
        appWebActivity.urlPatterns = list;
    }

    static void setFileUploadCallback(ValueCallback valueCallback) {
        fileUploadCallback = valueCallback;
    }

    /**
     * Tries the cache location first and falls back to a camera location when that returns null.
     * Can still return null if both fail.
     */
    public static Uri getTempPhotoUri(Context context) {
        Log.d("AppWebActivity", "--------> getUriToTempPhoto()");
        Uri createCachePhotoUri = createCachePhotoUri(context);
        Log.d("AppWebActivity", "----------> uriToPhotoPicture #1 = " + createCachePhotoUri);
        if (createCachePhotoUri == null) {
            createCachePhotoUri = createCameraUri(context);
            Log.d("AppWebActivity", "----------> uriToPhotoPicture #2 = " + createCachePhotoUri);
        }
        return createCachePhotoUri;
    }

    private static void logRequestError2(String str) {
        Log.d("AppWebActivity", "requestError#2: " + str);
    }

    private void evaluateScriptUrl(String str, ValueCallback<String> valueCallback) {
        Log.d("AppWebActivity", "--------> requestScriptURL() script = " + str);
        try {
            Log.d("AppWebActivity", "requestScript: " + str);
            this.webView.evaluateJavascript(str, valueCallback);
        } catch (Exception e) {
            // Failures are only logged; no error reaches the page.
            Log.e("AppWebActivity", "--------> requestScriptURL() exception: " + str + " not exist ! e = " + e.getMessage());
        }
    }

    static void relayFitVideoToView(AppWebActivity appWebActivity, int i, int i2) {
        appWebActivity.fitVideoToView(i, i2);
    }

    /**
     * Creates one copy of the intent per activity that can handle it, each pinned to its package.
     * This lets a chooser list every handler, and each copy carries ALLOW_MULTIPLE when multiple
     * selection is on.
     */
    private List addPackageIntents(Context context, List list, Intent intent) {
        // Flag 0 lists all matching activities, not only default ones.
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
            String str = resolveInfo.activityInfo.packageName;
            Intent intent2 = new Intent(intent);
            if (this.allowMultiple) {
                intent2.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            }
            intent2.setPackage(str);
            list.add(intent2);
        }
        return list;
    }

    private boolean handleDeepLink2(Intent intent) {
        Log.d("AppWebActivity", "--------> handleDeepLink() #1");
        if (intent == null) {
            Log.d("AppWebActivity", "--------> intent == null | return");
            return false;
        }
        // UriHelper may return null, for example for an intent with no data.
        Uri normalizeUri = UriHelper.normalizeUri(intent.getData());
        if (normalizeUri == null) {
            Log.d("AppWebActivity", "--------> uri == null | return");
            return false;
        }
        Log.d("AppWebActivity", "--------> handleDeepLink() uri = " + normalizeUri.toString());
        // Links with the app's open-URL scheme are rewritten to https and opened by the page.
        if (normalizeUri.getScheme().equals(getString(R.string.app_open_url_scheme))) {
            Log.d("AppWebActivity", "-------> handeLinkWithAppScheme: " + normalizeUri.getScheme());
            String replace = normalizeUri.toString().replace(getString(R.string.app_open_url_scheme) + "://", "https://");
            Log.d("AppWebActivity", "---------> refactoredUrl (load) = " + replace);
            Log.d("AppWebActivity", "--------> call OpenUrl #3");
            openUrlInJs(Uri.parse(replace), false);
            return true;
        }
        // Config URIs open the debug dialog rather than a page.
        if (isAdminConfigUri(normalizeUri)) {
            Log.d("AppWebActivity", "-----------> isConfigUrl: true");
            AppDebugHelper.newInstance().showDebugDialog(this, () -> reloadHomeUrl(), new AppDebugHelper.SettingsChangeListener() {
                private void loadSystemWebview(String str2) {
                    getWebView(AppWebActivity.this).loadUrl(str2 + "/system/webview/");
                }

                @Override
                public void onSettingsChanged(String str2) {
                    // Settings callbacks may arrive off the main thread, and WebView calls must
                    // run on it.
                    AppExecutors.create().getMainThread().execute(() -> loadSystemWebview(str2));
                }
            }, this.activity);
            return true;
        }
        if (isInsideWebview(normalizeUri.toString())) {
            Log.d("AppWebActivity", "-----------> isInside: true");
            // In sandbox mode only the authority is replaced with the admin URL's host. The
            // scheme, path and query stay the same.
            if (this.preferences.isSandbox()) {
                Log.d("AppWebActivity", "----------> preferences.isSandbox = true");
                Uri parse = Uri.parse(this.preferences.getAdminUrlString());
                normalizeUri = normalizeUri.buildUpon().authority(parse.getAuthority()).build();
            } else {
                Log.d("AppWebActivity", "----------> preferences.isSandbox = false");
            }
            Log.d("AppWebActivity", "-----------> webView.loadUrl = " + normalizeUri.toString());
            Log.d("AppWebActivity", "--------> call OpenUrl #4");
            // Inside links go through the page's openURL too, so the page can decide first.
            openUrlInJs(normalizeUri, false);
            return true;
        }
        Log.d("AppWebActivity", "----------> lastLine");
        // Returns false when the URI matches none of the handled cases, which leaves the intent to
        // the caller.
        return false;
    }

    private void sendRequestError(Map hashMap, String str) {
        // The callback id is written straight into the script as the first argument, and the map
        // is serialised as a JSON object.
        evaluateScript(str, String.format("loveapp.requestError(%s,%s);", str, new JSONObject(hashMap)), (ValueCallback<String>) result -> logRequestError2(result));
    }

    public void sendLocationStatus(String str, Location location, String str2, boolean z, boolean z2) {
        HashMap hashMap = new HashMap();
        // Always sent: permission status, the rationale flag, "enabled" or "disabled" settings and
        // "now" in epoch ms.
        hashMap.put("permission", str2);
        hashMap.put("shouldShowRequestPermission", Boolean.valueOf(z));
        hashMap.put("settings", z2 ? "enabled" : "disabled");
        hashMap.put("now", Long.valueOf(System.currentTimeMillis()));
        if (location != null) {
            hashMap.put("latitude", Double.valueOf(location.getLatitude()));
            hashMap.put("longitude", Double.valueOf(location.getLongitude()));
            hashMap.put("accuracy", Float.valueOf(location.getAccuracy()));
            hashMap.put("altitude", Double.valueOf(location.getAltitude()));
            // The fix's own time in epoch ms, next to "now".
            hashMap.put("timestamp", Long.valueOf(location.getTime()));
            // getVerticalAccuracyMeters exists only from API 26, so older devices omit
            // altitudeAccuracy.
            if (Build.VERSION.SDK_INT >= 26) {
                hashMap.put("altitudeAccuracy", Float.valueOf(location.getVerticalAccuracyMeters()));
            }
            // Speed is in m/s as Location reports it; 0 when unknown.
            hashMap.put("speed", Float.valueOf(location.getSpeed()));
        }
        AppWebActivity appWebActivity = this;
        // The payload is delivered to the page on the UI thread, because the WebView must only be
        // touched there.
        runOnUiThread(() -> appWebActivity.sendResultMap(str, hashMap));
    }

    public boolean areNotificationsEnabled(Context context) {
        // Same check as used elsewhere through NotificationManagerCompat.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public WebResourceResponse getIconResponse(int i) {
        try {
            // Resource id 0 is never valid, so it is answered with a 404 instead of being decoded.
            if (i == 0) {
                Log.e("AppWebActivity", "Ресурс не найден: " + i);
                return createErrorResponse(404, "Icon not found");
            }
            Bitmap drawableToBitmap = drawableToBitmap(i);
            if (drawableToBitmap == null || drawableToBitmap.isRecycled()) {
                return createErrorResponse(500, "Bitmap decoding failed");
            }
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored. A false return means no usable
            // bytes were written.
            if (!drawableToBitmap.compress(compressFormat, 100, byteArrayOutputStream)) {
                return createErrorResponse(500, "Bitmap compression failed");
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            // The status-code constructor used here requires a non-null headers map.
            Map emptyMap = Collections.emptyMap();
            // The body is the PNG bytes; the page may read it through the CORS header set
            // elsewhere.
            WebResourceResponse webResourceResponse = new WebResourceResponse("image/png", "UTF-8", 200, "OK", emptyMap, byteArrayInputStream);
            return webResourceResponse;
        } catch (Exception e) {
            Log.e("AppWebActivity", "Ошибка обработки иконки: ", e);
            return createErrorResponse(500, "Internal error: " + e.getMessage());
        }
    }

    public String getAdminWebUrl() {
        Log.d("AppWebActivity", "-----------> checkWebUrl() preferences.getAdminUrlString() = " + this.preferences.getAdminUrlString());
        // A fixed default is used when no admin URL is stored.
        return this.preferences.getAdminUrlString() == null ? "https://site.example" : this.preferences.getAdminUrlString();
    }

    public String chooseImageMimeType(String str, String str2) {
        switch (str) {
            case "image/avif":
                // Falls back from AVIF to WebP to PNG, depending on which types the accept string
                // lists. JPEG and PNG are returned unchanged, and any unknown type becomes JPEG.
                return str2.contains("image/avif") ? str : str2.contains("image/webp") ? "image/webp" : "image/png";
            case "image/jpeg":
            case "image/png":
                return str;
            case "image/webp":
                return str2.contains("image/webp") ? str : "image/png";
            default:
                // Example: "image/gif" is mapped to "image/jpeg", so it is re-encoded in
                // conversion.
                return "image/jpeg";
        }
    }

    public void readThumbnail(String str, long j, int i, int i2) {
        try {
            ContentResolver contentResolver = this.context.getContentResolver();
            // Requests no larger than 96 px on both sides get thumbnail kind 3. A larger width or
            // height gets kind 1.
            int i3 = (i > 96 || i2 > 96) ? 1 : 3;
            String[] strArr = {"_data"};
            // The thumbnail table is chosen from the mime type stored for this id. Only ids
            // recorded with a "video" mime use the video thumbnails table; everything else,
            // including unknown ids, uses images.
            Uri uri = (this.fileUrlToMimeType.get(Long.valueOf(j)) == null || !((String) this.fileUrlToMimeType.get(Long.valueOf(j))).contains("video")) ? MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI : MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
            // The selection column is image_id for both tables.
            Cursor query = this.context.getContentResolver().query(uri, strArr, "image_id=?", new String[]{String.valueOf(j)}, null);
            String str2 = null;
            if (query != null) {
                if (query.moveToFirst()) {
                    // A missing _data column gives -1, and getCursorString then returns null.
                    str2 = getCursorString(query, query.getColumnIndex("_data"));
                }
                query.close();
            }
            // The literal string "null" is treated the same as a missing path.
            if (str2 == null || str2.equals("null")) {
                Log.e("AppWebActivity", "--------> thumbnailPath is null!");
            } else {
                Log.d("AppWebActivity", "--------> thumbnailPath = " + str2);
                try {
                    // The stream is opened on the table URI in uri; the path in str2 is only
                    // checked and logged.
                    InputStream openInputStream = contentResolver.openInputStream(uri);
                    try {
                        if (openInputStream != null) {
                            // Sent as ISO-8859-1 binary marked "image/jpeg" through sendJpegData.
                            sendJpegData(str, readStreamBytes(openInputStream));
                            if (openInputStream != null) {
                                openInputStream.close();
                                return;
                            }
                            return;
                        }
                        Log.e("AppWebActivity", "Thumbnail not found in cache, generating... #1");
                        if (openInputStream != null) {
                            openInputStream.close();
                        }
                    } catch (Throwable th) {
                        if (openInputStream != null) {
                            try {
                                openInputStream.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                        }
                        throw th;
                    }
                } catch (FileNotFoundException e) {
                    Log.e("AppWebActivity", "Thumbnail not found in cache, generating... #2");
                }
            }
            // Reached when no cached thumbnail could be read. This asks for one to be generated,
            // then tries the cache once more.
            Bitmap mediaThumbnail2 = getMediaThumbnail(Long.valueOf(j), i3);
            if (mediaThumbnail2 != null) {
                Uri uri2 = uri;
                // Same query as above, run again after generation.
                Cursor query2 = this.context.getContentResolver().query(uri2, strArr, "image_id=?", new String[]{String.valueOf(j)}, null);
                if (query2 != null) {
                    if (query2.moveToFirst()) {
                        str2 = getCursorString(query2, query2.getColumnIndex("_data"));
                    }
                    query2.close();
                }
                if (str2 != null) {
                    try {
                        InputStream openInputStream2 = contentResolver.openInputStream(uri2);
                        if (openInputStream2 != null) {
                            try {
                                sendJpegData(str, readStreamBytes(openInputStream2));
                                if (openInputStream2 != null) {
                                    openInputStream2.close();
                                    return;
                                }
                                return;
                            } catch (Throwable th3) {
                                if (openInputStream2 != null) {
                                    try {
                                        openInputStream2.close();
                                    } catch (Throwable th4) {
                                        th3.addSuppressed(th4);
                                    }
                                }
                                throw th3;
                            }
                        } else if (openInputStream2 != null) {
                            openInputStream2.close();
                        }
                    } catch (FileNotFoundException e2) {
                        Log.d("AppWebActivity", "Thumbnail still not found in cache after generation, converting bitmap to JPEG...");
                    }
                }
                // Final fallback: the generated bitmap itself is encoded as JPEG at quality 100.
                Log.d("AppWebActivity", "Thumbnail still not found in cache after generation, converting bitmap to JPEG...");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                mediaThumbnail2.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] bytes = byteArrayOutputStream.toByteArray();
                HashMap hashMap = new HashMap();
                hashMap.put("binary", new String(bytes, "ISO-8859-1"));
                hashMap.put("mime", "image/jpeg");
                // The generated bitmap's real size is sent, which may differ from the request.
                hashMap.put("width", Integer.valueOf(mediaThumbnail2.getWidth()));
                hashMap.put("height", Integer.valueOf(mediaThumbnail2.getHeight()));
                sendRequestResult(str, hashMap);
                return;
            }
            HashMap hashMap2 = new HashMap();
            hashMap2.put("error", "Thumbnail not found");
            // Reached only when no thumbnail could be produced at all.
            postLocationError(str, hashMap2);
        } catch (Exception e3) {
            HashMap hashMap3 = new HashMap();
            hashMap3.put("error", e3.getMessage());
            // Any exception above, the cursor calls included, becomes an error for the page.
            postLocationError(str, hashMap3);
        }
    }

    public void selectAppIcon2(String str) {
        // This only records the chosen alias and shows a toast. The icon itself is not switched
        // here.
        this.aliasNameToSelect = AppIcon.getAliasName(str);
        Log.d("AppWebActivity", "-------> selectAppIcon() iconName = " + str + " | aliasNameToSelect = " + this.aliasNameToSelect);
        Log.d("AppWebActivity", "-------> AppPreferences.getInstance().getCurrentDeviceIconName() = " + AppPreferences.getInstance().getCurrentDeviceIconName());
        ToastHelper.showLongToastRes(this.context, R.string.caption_icon_changed);
    }

    /**
     * The sort direction uses ContentResolver's constants: 0 is ascending and 1 is descending. The
     * selection and arguments are passed separately so they are bound, not concatenated.
     */
    public Bundle createQueryArgs(String str, String[] strArr, String str2, boolean z, int i) {
        Bundle bundle = new Bundle();
        // The keys are ContentResolver's QUERY_ARG_* names, used by the API 30+ query.
        bundle.putInt("android:query-arg-limit", i);
        bundle.putStringArray("android:query-arg-sort-columns", new String[]{str2});
        bundle.putInt("android:query-arg-sort-direction", z ? 0 : 1);
        bundle.putString("android:query-arg-sql-selection", str);
        bundle.putStringArray("android:query-arg-sql-selection-args", strArr);
        return bundle;
    }

    public void stopMediaObserver(String cbId, String message) {
        try {
            // With no observer registered, nothing is sent at all.
            if (mediaObserver != null) {
                Context context = this.context;
                ContentResolver cr = context.getContentResolver();
                cr.unregisterContentObserver(mediaObserver);
                // Clearing the reference makes a second stop call do nothing and send no result.
                mediaObserver = null;
                HashMap arg = new HashMap<String,Object>();
                arg.put("success", "true");
                sendRequestResult(cbId, arg);
            }
        } catch (Exception e) {
            Log.e("AppWebActivity", "------------> exception = " + e.getMessage());
            HashMap arg = new HashMap();
            arg.put("error", e.getMessage());
            // On failure the page gets both a result and an error for the same id.
            sendRequestResult(cbId, arg);
            postLocationError(cbId, arg);
        }
    }

    /**
     * Each call replaces the stored observer reference. Changes are delivered on the main looper.
     */
    public void startMediaObserver(final String cbId, final String tag, final MediaEventListener listener) {
        try {
            mediaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri, int flags) {
                    // Only the two-argument super is called; the flags are logged and passed on.
                    super.onChange(selfChange, uri);
                    Log.d("AppWebActivity", "----------> mediaObserver.onChange: selfChange = " + selfChange + " | uri = " + uri + " | flags = " + flags);
                    // Only plain item URIs are reported, not ones with query parameters
                    if (uri.toString().indexOf("?") < 0) {
                        listener.onMediaChanged(tag, uri, flags);
                    }
                }
            };

            Context context = this.context;
            ContentResolver cr = context.getContentResolver();
            // The "true" flag also watches descendant URIs, so changes to individual images are
            // reported.
            cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);

            HashMap result = new HashMap();
            result.put("success", "true");
            // Success is reported right after registration.
            sendRequestResult(cbId, result);
        } catch (Exception e) {
            Log.e("AppWebActivity", "------------> exception = " + e.getMessage());
            HashMap result = new HashMap();
            result.put("error", e.getMessage());
            sendRequestResult(cbId, result);
            // Failures send both a result and an error, as in stopMediaObserver.
            postLocationError(cbId, result);
        }
    }


    public String determineFileChangeOperation2(Uri uri) {
        String str = "delete";
        try {
            // A deleted item usually has no row, so "delete" is the default answer.
            Cursor query = this.context.getContentResolver().query(uri, null, null, null, null);
            Log.d("AppWebActivity", "---------> determineFileChangeOperation()");
            if (query != null) {
                if (query.moveToFirst()) {
                    String cursorString = getCursorString(query, query.getColumnIndex("date_modified"));
                    String cursorString2 = getCursorString(query, query.getColumnIndex("date_added"));
                    Log.d("AppWebActivity", "---------> dateModified = " + cursorString + " | dateAdded = " + cursorString2);
                    // With no readable row the result stays "delete". A row counts as "update"
                    // only when date_modified is present and differs from date_added; otherwise it
                    // is "insert". For example, added=100 and modified=100 gives "insert", while
                    // modified=150 gives "update".
                    str = (cursorString != null && !cursorString.equals(cursorString2)) ? "update" : "insert";
                } else {
                    Log.e("AppWebActivity", "---------> !cursor.moveToFirst()");
                }
            } else {
                Log.e("AppWebActivity", "---------> cursor is null !");
            }
            return str;
        } catch (IllegalStateException e) {
            Log.e("AppWebActivity", "-------> determineFileChangeOperation exception = " + e.getMessage());
            // Only IllegalStateException is caught; other exceptions reach the caller.
            return "delete";
        }
    }

    public void queryFilesByIds(String str, List list) {
        try {
            // Ids are bound as arguments instead of being written into the SQL
            String[] idArgs = new String[list.size()];
            for (int index = 0; index < list.size(); index++) {
                // Each id becomes its string form.
                idArgs[index] = String.valueOf(list.get(index));
            }
            // One "?" is created per id, so the placeholder count always equals the argument
            // count. For example, three ids give "_id IN (?,?,?)".
            Cursor query = this.context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id", "_display_name", "_data", "_size", "date_added", "date_modified", "mime_type", "width", "height"}, "_id IN (" + TextUtils.join(",", Collections.nCopies(list.size(), "?")) + ")", idArgs, null);
            if (query != null) {
                ArrayList arrayList = new ArrayList();
                while (query.moveToNext()) {
                    // buildMediaInfo also fills the serve maps, so every listed file can then be
                    // loaded through its URL.
                    arrayList.add(buildMediaInfo(query));
                }
                query.close();
                HashMap hashMap = new HashMap();
                hashMap.put("files", arrayList);
                // If the resolver returns a null cursor, no result and no error are sent.
                sendRequestResult(str, hashMap);
            }
        } catch (Exception e) {
            Log.e("AppWebActivity", "---------> exception: " + e.getMessage());
            HashMap hashMap2 = new HashMap();
            hashMap2.put("error", e.getMessage());
            // Failures go to the page as requestError.
            postLocationError(str, hashMap2);
        }
    }

    /**
     * Returns true exactly once, on the first call ever, because the flag is saved before
     * returning. Every later call returns false.
     */
    public boolean consumeFirstRun() {
        if (AppPreferences.getInstance().isFirstRunHandled()) {
            return false;
        }
        AppPreferences.getInstance().setFirstRunHandled(true);
        return true;
    }

    public void readDirectory(String str, String str2) {
        Log.d("AppWebActivity", "--------> readFileSystem() directory = " + str2);
        // File-system reading runs on the network executor so it stays off the UI thread. The
        // arguments are passed to readFileSystem2 in the order directory, then callback id.
        AppExecutors.create().getNetworkIO().execute(() -> readFileSystem2(str2, str));
    }

    public void readMediaFiles2(String str, String str2, int i, JSONObject jSONObject, String str3) {
        try {
            Log.d("AppWebActivity", "-----------> files() currentCursor = " + jSONObject + " | mime = " + str2 + " | order = " + str3);
            ContentResolver contentResolver = this.context.getContentResolver();
            Uri contentUri = MediaStore.Files.getContentUri("external");
            String[] strArr = {"_id", "_display_name", "_data", "_size", "date_added", "date_modified", "mime_type", "width", "height"};
            ArrayList arrayList = new ArrayList();
            // Always filters by MIME type with LIKE.
            String str4 = "mime_type LIKE ?";
            if (str2.contains("/*")) {
                str2 = str2.replace("/*", "/%");
            }
            arrayList.add(str2);
            // The cursor is used only when it carries both media_id and modified. Otherwise the
            // query starts from the first page and filters on mime type alone.
            if (jSONObject != null && jSONObject.has("media_id") && jSONObject.has("modified")) {
                Log.d("AppWebActivity", "--------> cursor.media_id = " + jSONObject.getLong("media_id") + " | modified = " + jSONObject.getLong("modified"));
                // Example for "desc": cursor id 812 and modified 1700000000 give rows with _id <
                // 812 and date_modified equal to or below that time.
                String str5 = str3.toLowerCase().contains("desc") ? "<" : ">";
                // Keyset paging: the selection resumes after the last row of the previous page,
                // using the cursor the page returned. The comparison follows the sort direction,
                // so "desc" asks for smaller ids and older dates and anything else asks for larger
                // ones. The modified value is bound twice, once for the equality branch and once
                // for the range branch.
                str4 = "mime_type LIKE ? AND ((_id " + str5 + " ?) AND (date_modified = ? OR date_modified " + str5 + " ?))";
                arrayList.add(String.valueOf(jSONObject.getLong("media_id")));
                arrayList.add(String.valueOf(jSONObject.getLong("modified")));
                arrayList.add(String.valueOf(jSONObject.getLong("modified")));
            }
            String[] strArr2 = (String[]) arrayList.toArray(new String[0]);

            Log.d("AppWebActivity", "----------> selection = " + str4 + " | selectionArgs = " + Arrays.toString(strArr2));
            String str6 = "date_added";
            // The sort column is date_modified whenever the order string contains "modified", and
            // date_added otherwise.
            if (str3.contains("modified")) {
                str6 = "date_modified";
            }
            // Example: "modified_desc" gives "date_modified DESC"; an order string with neither
            // part gives "date_added ASC".
            String str7 = str3.toLowerCase().contains("desc") ? str6 + " DESC" : str6 + " ASC";
            Log.d("AppWebActivity", "-----------> sortOrder = " + str7);
            Cursor query;
            // From API 30 the limit, sort and selection go in a query-args Bundle. Older versions
            // pass the limit as a "limit" URI parameter and the sort as an ORDER BY string.
            if (Build.VERSION.SDK_INT >= 30) {
                // Ascending is chosen only when the order string contains "asc". This works
                // because "desc" does not contain "asc".
                query = contentResolver.query(contentUri, strArr, createQueryArgs(str4, strArr2, str6, str3.toLowerCase().contains("asc"), i), null);
            } else {
                // Before API 30 the limit travels as a URI parameter that the provider reads.
                Uri uri = contentUri.buildUpon().appendQueryParameter("limit", String.valueOf(i)).build();
                Log.d("AppWebActivity", "-----------> uri = " + uri);
                query = contentResolver.query(uri, strArr, str4, strArr2, str7);
            }
            if (query == null) {
                // A null cursor ends the call with no answer to the page.
                return;
            }
            ArrayList arrayList2 = new ArrayList();
            // These hold the id and date_modified of the last row read and become the next page's
            // cursor. On an empty page both stay "".
            String str8 = "";
            String str9 = "";
            while (query.moveToNext()) {
                try {
                    str8 = getCursorStringByColumn(query, "_id");
                    str9 = getCursorStringByColumn(query, "date_modified");
                    arrayList2.add(buildMediaInfo(query));
                } catch (Exception e) {
                    HashMap hashMap2 = new HashMap();
                    Log.e("AppWebActivity", "--------> readMediaFiles() error = " + e.getMessage());
                    hashMap2.put("error", e.getMessage());
                    postLocationError(str, hashMap2);
                    // One bad row ends the whole call with an error, and no partial list is sent.
                    return;
                }
            }
            Log.d("AppWebActivity", "-----------> files.size = " + arrayList2.size());
            HashMap hashMap = new HashMap();
            hashMap.put("files", arrayList2);
            Map hashMap3 = new HashMap();
            hashMap3.put("media_id", str8);
            // The page passes this map back as the cursor for the next page.
            hashMap3.put("modified", str9);
            query.close();
            Log.d("AppWebActivity", "---------> cursorMap.media_id = " + hashMap3.get("media_id") + " | modified = " + hashMap3.get("modified"));
            hashMap.put("cursor", hashMap3);
            // Sent as {"files":[...],"cursor":{"media_id":"812","modified":"1700000000"}}, with
            // the values as strings.
            sendRequestResult(str, hashMap);
        } catch (Exception e2) {
            HashMap hashMap4 = new HashMap();
            Log.e("AppWebActivity", "--------> readMediaFiles() error = " + e2.getMessage());
            hashMap4.put("error", e2.getMessage());
            // A failure anywhere, a bad cursor object included, becomes an error.
            postLocationError(str, hashMap4);
        }
    }

    public Intent createImageCaptureIntent(final String str) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // "return-data" asks the camera app to also return image data, and "output" below is
        // EXTRA_OUTPUT.
        intent.putExtra("return-data", true);
        // When no output URI is available, the capture intent is sent without EXTRA_OUTPUT.
        Uri photoUri = getPhotoUri(this.context);
        if (photoUri != null) {
            this.photoUri = photoUri;
            intent.putExtra("output", photoUri);
        } else {
            Log.e("AppWebActivity", "photoFile is null!");
        }
        // "user" selects the front camera (1) and "environment" the back camera (0). Any other
        // value leaves the choice to the camera app.
        if ("user".equals(str)) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        } else if ("environment".equals(str)) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        }
        return intent;
    }

    public Intent createVideoCaptureIntent() {
        // No output URI is set, so the camera app decides where the video goes.
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Produces an RFC 1123 HTTP date, for example "Tue, 05 Mar 2024 10:00:00 GMT". Locale.US keeps
     * the day and month names in English whatever the device language is.
     */
    public String getHttpDate() {
        DateFormat simpleDateFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(new Date());
    }

    private static final String TAG = "AppWebActivity";

    /**
     * These request codes must match the numbers used by the callers, for example 7 in
     * startBiometricActivity, 8 in the biometric listener, 12 in openAppSettings and 777 for SMS
     * consent.
     */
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

    /**
     * Prefix of the keys in locationArgs and fileUrlToMimeType; it matches what normalizeUri
     * produces.
     */
    private static final String PREFIX_EMBED = "file://";

    /**
     * Values sent to the page in the permission and settings fields.
     */
    private static final String LOCATION_GRANTED = "granted";
    private static final String LOCATION_DENIED = "denied";
    private static final String LOCATION_DISABLED = "disabled";
    private static final String LOCATION_ENABLED = "enabled";

    /**
     * Thumbnail sizes in the models; 96 is also the boundary for the thumbnail kind.
     */
    private static final int MAX_SIZE = 512;
    private static final int MIN_SIZE = 96;
    private static final String MIME_TYPE_JPG = "image/jpeg";
    /**
     * The same marker that isContentUri looks for and that normalizeUri replaces.
     */
    private static final String CWD_CONTENT = "/content_Ej6ohgha7a";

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

        // billingArgs is keyed by Long and fileUrlToMimeType by file URL; the thumbnail and serve
        // code look them up in those forms.
        billingArgs.put(Long.parseLong(mediaId), mimeType);
        fileUrlToMimeType.put(PREFIX_EMBED + data, mimeType);

        return dataItem;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes that return early never reach payInfoController or super.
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
                    // A cancel still answers the callback below, with null.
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
                    // Denied is sent as an error carrying the "permission" key.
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
                    // Disabled settings go as an error, enabled ones as a result.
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
            // The pending push callbacks are resent with currentUrl.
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
                // Failed setup closes the activity after telling the page.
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
                // On success authentication is started again.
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
                // Leaving through finish keeps the WebView hidden.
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
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(intent));
            return;
        } else if (requestCode == REQUEST_OTP) {
            if (resultCode == RESULT_OK) {
                // Get SMS message content
                String message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);

                if (message != null) {
                    // A message with no extractable code gets no reply at all; only a null message
                    // or a cancel sends an error.
                    String codeText = NumberUtil.extractDigits(message);
                    // Extract the one-time code from the message and pass it on
                    Log.d(TAG, "----------> otpStatus: Consent SUCCESS");
                    if (!TextUtils.isEmpty(codeText)){
                        // The code goes to otpCallbackId.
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
        // currentUrl2 is logged as the last loaded URL.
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
        // Despite the variable names, index 0 gets outWidth and index 1 outHeight, so the array is
        // [width, height].
        int imageHeight = options.outWidth;
        int imageWidth = options.outHeight;
        snapshotSizeArray[0] = imageHeight;
        snapshotSizeArray[1] = imageWidth;


        return snapshotSizeArray;
    }
    /**
     * Request codes for permissions, matched in onRequestPermissionsResult; 9, 10 and 11 are also
     * used by requestStoragePermissions.
     */
    private static final int REQUEST_ACCESS_LOCATION_PERMISSION = 5;
    private static final int REQUEST_NOTIFICATIONS_PERMISSION = 6;
    private static final int REQUEST_FILE_READ = 9;
    private static final int REQUEST_FILE_WRITE = 10;
    private static final int REQUEST_FILE_READ_AND_WRITE = 11;
    InappReviewHelperBase inappReviewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "------------> onCreate() AppWebActivity");

        // A non-null bundle means the activity is being recreated; the restored URL is loaded
        // later instead of the start URL.
        if (savedInstanceState != null) {
            Log.d(TAG, "---------> savedInstanceState (onCreate): " + savedInstanceState.getString("lastUrl") + " | photoUri = " + savedInstanceState.getString("photoUri"));
            currentUrl2 = savedInstanceState.getString("lastUrl");
            // A saved photoUri means a camera capture was in progress when the activity was
            // destroyed, so the file chooser must not be reopened over it.
            if (savedInstanceState.getString("photoUri") != null) {
                photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
                isShowFileChooser = false;
            }
        } else {
            Log.e(TAG, "---------> savedInstanceState (onCreate) is null !");
        }

        // context and activity must be set before the helpers below, which read them.
        context = this;
        activity = this;

        // AndroidUtils applies its own window setup before the layout is set.
        AndroidUtils.setupActivity(this);

        setContentView(R.layout.activity_web_view);

        credentialManager = new CredentialManagerMy(context);

        // Insets changes reach the page as "safe-area-inset" and "keyboard-inset" events.
        edgeToEdgeHelper = new EdgeToEdgeHelper(new EdgeToEdgeHelper.InsetsChangeListener() {
            @Override
            public void onInsetsChanged2(Insets insets) {
                Log.d(TAG, "---------> onInsetsChanged() insets.top = " + insets.top +  " | insets.bottom = " + insets.bottom);
                invokeApplyInsets(AppWebActivity.this, insets);
            }

            @Override
            public void onImeInsetsChanged(Insets imeInsets, int imeWidth, int imeHeight, boolean isVisible) {
                Log.d(TAG, "---------> onImeInsetsChanged() imeInsets.top = " + imeInsets.top +  " | imeInsets.bottom = " + imeInsets.bottom  + " | width = " + imeWidth  + " | height = " + imeHeight + " | isVisible = " + isVisible);
                invokeApplyInsetsFlags(AppWebActivity.this, imeInsets, imeWidth, imeHeight, isVisible);
            }
        });

        serviceProvider = new GlobalServiceProvider(activity, context);

        // Включить дебаг для WebView
        if (AndroidUtils.isPackageInstalled("com.dating.dev", getPackageManager())) {
            // Remote debugging of the WebView is turned on only when the debug package is
            // installed.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Log.d(TAG, "---------> check: onCreate()");
        // The WebView version is read through WebViewHelper and kept for crash reports.
        pendingUrl2 = WebViewHelper.INSTANCE.getWebViewVersion(getPackageManager());

        if (pendingUrl2 != null) {
            Crashlytics.setString("web_view_ver", pendingUrl2);
        }

        // BroadcastReceiver - ловит момент, когда интернет включился или выключился
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = ConnectionUtil.isConnected(context);
                // Acts only when connectivity differs from the stored state, so repeated
                // broadcasts with the same state are ignored.
                if (connected != isPaymentPending(AppWebActivity.this)) {
                    // The stored state is the paymentPending field, read and written through its
                    // accessors.
                    setPaymentPending(AppWebActivity.this, connected);
                    // Without biometrics the change is only flagged in isSecurePage rather than
                    // forwarded.
                    if (isBiometricEnabled) {
                        notifyConnectionChanged(connected);
                    } else {
                        isSecurePage = true;
                    }
                }
            }
        };

        // The fused location client is created once per activity.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // The progress dialog can only be closed by code.
        progressDialog.setCancelable(false);

        preferences = AppPreferences.getInstance();
        // URL patterns are loaded before any navigation so resolveUrlRule has them.
        urlPatterns = preferences.getUrlPatterns();

        decorView = findViewById(R.id.fl_container);
        contentView = findViewById(R.id.fl_content);
        webView = findViewById(R.id.web_view);
        videoView = findViewById(R.id.video_view);
        progressBar = findViewById(R.id.progress_bar);
        offlineLayout = findViewById(R.id.no_internet_alert_view);
        errorLayout = findViewById(R.id.layout_error);
        textureView = findViewById(R.id.texture_view);

        // configWebView2 needs the views found above.
        configWebView2();

        // isFullscreen true with fileChooserMultiple false keeps the intro views up until the
        // video finishes.
        isFullscreen = true;
        fileChooserMultiple = false;

        Log.d(TAG, "----------> isWebViewFirstStart = " + isWebViewFirstStart +  " | isErrorLoad = " + isErrorLoad);
        offlineLayout.setVisibility(View.GONE);
        // The intro runs only once per static lifetime; the flag is cleared before anything else
        // so a failure below cannot replay it.
        if (isWebViewFirstStart) {
            isWebViewFirstStart = false;
            if (!isErrorLoad) {
                errorLayout.setVisibility(View.VISIBLE);
                // VideoView.setAudioFocusRequest exists only from API 26, so older devices play
                // the same clip through a MediaPlayer on a TextureView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.d(TAG, "------------> showLogo: videoView");
                    videoView.setVisibility(View.VISIBLE);
                    textureView.setVisibility(View.GONE);

                    // AUDIOFOCUS_NONE lets the silent intro play without pausing the user's music
                    // or other audio.
                    videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                    // The clip is a raw resource read through an android.resource URI.
                    String videoUrl = "android.resource://" + getPackageName() + "/" + R.raw.dating_logo_835;
                    Uri uri = Uri.parse(videoUrl);
                    // The dark clip replaces the light one only when the dark theme is active; the
                    // light clip is the default.
                    if (AndroidUtils.isDarkTheme(context)) {
                        videoUrl = "android.resource://" + getPackageName() + "/" + R.raw.dating_logo_835_dark;
                        uri = Uri.parse(videoUrl);
                    }

                    videoView.setVideoURI(uri);
                    // The video surface is drawn above the window, otherwise it would be hidden
                    // behind the layout.
                    videoView.setZOrderOnTop(true);
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        private void showProgressBar() {
                            if (!isBiometricEnabled) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCompletion(final MediaPlayer mediaPlayer) {
                            Log.d(TAG, "------------> videoView.onComplete()");
                            fileChooserMultiple = true;
                            // With biometrics enabled the web view is revealed as soon as the
                            // intro ends; otherwise only the progress bar appears.
                            if (isBiometricEnabled) {
                                errorLayout.setVisibility(View.GONE);
                                getWebView(AppWebActivity.this).setVisibility(View.VISIBLE);
                            }
                            // The progress bar appears one second after the intro ends, and only
                            // when biometrics are off.
                            new Handler().postDelayed(() -> showProgressBar(), 1000);
                        }
                    });

                    videoView.start();
                } else {
                    textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                        @Override
                        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                            try {
                                releaseMediaPlayer();
                                Log.d(TAG, "----------> onSurfaceTextureAvailable() height = " + height);
                                // MediaPlayer.create loads and prepares the clip; a failure lands
                                // in the catch below.
                                setMediaPlayer(AppWebActivity.this, MediaPlayer.create(AppWebActivity.this, R.raw.dating_logo_835));
                                getMediaPlayer(AppWebActivity.this).setSurface(new Surface(surface));

                                getMediaPlayer(AppWebActivity.this).setLooping(false); // Установите true, если хотите, чтобы видео повторялось

                                // Установка режима масштабирования
                                getMediaPlayer(AppWebActivity.this).setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                                Log.d(TAG, "----------> videoWidth = " + getMediaPlayer(AppWebActivity.this).getVideoWidth() +  " | videoHeight = " + getMediaPlayer(AppWebActivity.this).getVideoHeight());
                                // The TextureView is sized to the video's aspect ratio through its
                                // transform.
                                relayFitVideoToView(AppWebActivity.this, getMediaPlayer(AppWebActivity.this).getVideoWidth(), getMediaPlayer(AppWebActivity.this).getVideoHeight());

                                // Hidden until the player is prepared so the texture does not show
                                // an empty or black frame first.
                                getTextureView(AppWebActivity.this).setVisibility(View.GONE);
                                getMediaPlayer(AppWebActivity.this).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    private void showTextureView() {
                                        getTextureView(AppWebActivity.this).setVisibility(View.VISIBLE);
                                    }

                                    private void postShowTextureView() {
                                        // Visibility must change on the main thread, so the show
                                        // step is posted there.
                                        AppExecutors.create().getMainThread().execute(() -> showTextureView());
                                    }

                                    @Override
                                    public void onPrepared(final MediaPlayer mediaPlayer) {
                                        mediaPlayer.start(); // Начинаем воспроизведение
                                        // Откладываем показ анимации на 500 мсек на старых устройствах
                                        new Handler().postDelayed(() -> postShowTextureView(), 500);
                                    }
                                });

                                getMediaPlayer(AppWebActivity.this).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    private void showProgressBar() {
                                        if (!isBiometricEnabled) {
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onCompletion(final MediaPlayer mediaPlayer) {
                                        Log.d(TAG, "------------> videoView.onComplete()");
                                        // Like the VideoView path, the bar appears a second after
                                        // the end, and only without biometrics.
                                        new Handler().postDelayed(() -> showProgressBar(), 1000);
                                    }
                                });
                            } catch (Exception e) {
                                // Errors go to standard error; the intro is simply skipped.
                                System.err.println("Error playing intro video: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                        }

                        @Override
                        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                            // Returning false tells the framework not to release the
                            // SurfaceTexture on destroy.
                            return false;
                        }

                        @Override
                        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                        }
                    });

                    videoView.setVisibility(View.GONE);
                    textureView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Tapping the content view reloads the page.
        contentView.setOnClickListener((View view) -> reloadWebView(view));

        // The portrait lock comes from a resource flag, so it can differ per device configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        payInfoController = new GooglePayInfoController(this);
        // Each LiveData is observed with this activity as lifecycle owner, so updates stop when it
        // is destroyed.
        payInfoController.getSkusLiveData().observe(this, res -> onSkusResponse((ResponseSkus) res));
        payInfoController.getStatusLiveData().observe(this, status -> onBillingStatus((PayInfoController.Status) status));
        payInfoController.getProductsLiveData().observe(this, info -> onNewInvoice((PayInfoController.PurchaseInfo) info));
        payInfoController.getErrorLiveData().observe(this, info -> onUnprocessedPayment((PayInfoController.PurchaseInfo) info));

        // GlobalServiceProvider
        serviceProvider.getLocationLiveData().observe(this, res -> onLocationResult((Pair) res));
        serviceProvider.getTokenResponseLiveData().observe(this, res -> onTokenResponse((GlobalServiceProvider.TokenResponse) res));
        // Messages from the service provider are acknowledged with a bare requestResult.
        serviceProvider.getMessageLiveData().observe(this, res -> sendAck((String) res));

        // Credential Manager
        credentialManager.getIdTokenLiveData().observe(this, res -> sendSignInSuccess(res));
        credentialManager.getErrorLiveData().observe(this, error -> sendSignInError(error));

        boolean isHandled = false;
        boolean isLaunchedIntent = false;

        Intent intent = getIntent();
        if (intent != null) {
            Log.d(TAG, "--------> getIntent()");
            String action = intent.getAction();
            String type = intent.getType();
            Log.d(TAG, "---------> action = " + action + " | type = " + type);
            // Share intents are only handled when a MIME type is present; images and text take
            // separate paths and other types are left unhandled.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    // isHandled true prevents the default start URL from loading over the share.
                    isHandled = handleSendImage2(intent);
                } else if (type.startsWith("text/")) {
                    isHandled = handleSendText2(intent);
                }
            } else {
                // A deep link is tried only when the intent was not taken as a launch intent, so
                // one intent is never handled twice.
                isLaunchedIntent = handleLaunchIntent(getIntent(), true);
                if (!isLaunchedIntent) {
                    isHandled = handleDeepLink2(getIntent());
                }
            }

            // When a sandbox URL is stored, the URL in the extra is replaced by getAdminWebUrl()
            // and kept in pendingUri rather than loaded here.
            boolean isSandboxEnabled = AppPreferences.getInstance().getSandboxUrl() != null;
            if (isSandboxEnabled) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("extrasOpenSandboxUrl")) {
                        String scheme = bundle.getString("extrasOpenSandboxUrl");
                        if (preferences.getSandboxUrl() != null) {
                            scheme = getAdminWebUrl();
                        }
                        Log.d(TAG, "----------> openSandboxUrl = " + scheme);
                        pendingUri = Uri.parse(scheme);
                    }
                }
            }

        }

        // The review helper is created with an empty listener.
        inappReviewHelper = new InappReviewHelperBase(this, new InappReviewHelperBase.InappReviewListener() {
        });

        Log.d(TAG, "---------> isWebviewUpdated = " + AppPreferences.getInstance().isWebviewUpdated() +  " | mlsid (cookie) = " + AppPreferences.getInstance().getMlsid());

        Log.d(TAG, "---------> preferences.getUrlPatternsExpire() = " + preferences.getUrlPatternsExpire());

        // The default page loads only if no share or deep link took over. The first configured
        // webview URL wins over admin URL plus "/system/webview/", and a URL restored from saved
        // state wins over both.
        initWebviewUrls2();
        if (!isHandled) {
            currentUrlIndex = 0;
            String urlToLoad = getAdminWebUrl() + "/system/webview/";
            // An empty URL list keeps the admin URL plus "/system/webview/".
            if (currentUrlIndex < webviewUrls.size()) {
                urlToLoad = ((WebviewUrl) webviewUrls.get(currentUrlIndex)).getUrl();
            }
            Log.d(TAG, "---------> webview.loadUrl #3 url = " + urlToLoad);
            Log.d(TAG, "---------> lastUrlLoaded = " + currentUrl2);
            if (currentUrl2 == null) {
                Log.d(TAG, "---------> loadUrl ## = " + urlToLoad);
                webView.loadUrl(urlToLoad);
            } else {
                webView.loadUrl(currentUrl2);
            }
        }

        if (AppPreferences.getInstance().isBiometricEnabled()) {
            // Biometric screen opens 500 ms after start, after the first page load has been
            // requested.
            new Handler().postDelayed(() -> startBiometricActivity(), 500);
        }

        Log.d(TAG, "---------> testVideoFiles() call");
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; the cleanup follows.
        super.onDestroy();
        Log.d(TAG, "------------> AppWebViewActivity: onDestroy()");
        // The launcher is unregistered here, so it must have been registered before onDestroy.
        permissionLauncher.unregister();
        // Reset so a freshly created activity plays the intro again.
        isWebViewFirstStart = true;
        cameraRequested = false;
        // Flushes cookies to storage so the session survives the process being killed.
        CookieManager.getInstance().flush();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Log.d(TAG, "--------> getIntent()");
            String action = intent.getAction();
            String type = intent.getType();
            Log.d(TAG, "---------> action = " + action + " | type = " + type);
            // Share intents are handled the same way as in onCreate.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    handleSendImage2(intent);
                } else if (type.startsWith("text/")) {
                    handleSendText2(intent);
                }
            } else {
                // Unlike onCreate, a new non-share intent is not tried as a deep link.
                handleLaunchIntent(intent, false);
                // Cleared so a later getIntent() call does not process the same intent a second
                // time.
                activity.setIntent(null);
            }
        } else {
            Log.e(TAG, "---------> intent is null !");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "------------> AppWebViewActivity: onPause()");
        // webView.onPause pauses page activity while the app is in the background.
        webView.onPause();
        // Pairs with registerReceiver in onResume; unregistering without that registration throws
        // IllegalArgumentException, so the two must stay in these callbacks.
        unregisterReceiver(connectionReceiver);
        CookieManager.getInstance().flush();
        // The icon alias is switched when leaving the screen, where the launcher change and
        // relaunch interrupt least.
        checkIconSwitch2();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request codes 4 and 2222 need no follow-up; the result is read and dropped.
            case 4:
                // No result handling for this request
                break;
            case REQUEST_NOTIFICATIONS_PERMISSION:
                // The result is stored before the pending callbacks are sent.
                isNotifPermissionGranted = PermissionUtils.isGranted(grantResults);
                Log.d(TAG, "------------> onRequestPermissionsResult() isNotifPermissionGranted = " + isNotifPermissionGranted);
                // Pending callbacks are sent whether or not the permission was granted.
                sendPendingCallbacks(locationUrl);
                break;
            case REQUEST_ACCESS_LOCATION_PERMISSION:
                boolean isGranted = PermissionUtils.isGranted(grantResults);
                Log.d(TAG, "-------------> responseLocation call #2");
                // Every waiting location-permission callback gets the same "granted" or "denied"
                // answer, then the list is emptied so none is answered twice.
                for (String callbackId : (ArrayList<String>) pendingPermissionCallbacks) {
                    Log.d(TAG, "-------------> responseLocation: #2 callbackId = " + callbackId);
                    HashMap<String, Object> res = new HashMap<>();
                    res.put("permission", isGranted ?  "granted" : "denied");
                    sendRequestResult(callbackId, res);
                }
                // Cleared so each waiting id is answered only once.
                pendingPermissionCallbacks.clear();
                break;
            case REQUEST_FILE_READ:
                // The file request codes rerun the check with the mode that was asked for: "r",
                // "w" or "rw".
                checkFileSystemPermission(otpCode, "r");
                break;
            case REQUEST_FILE_WRITE:
                checkFileSystemPermission(otpCode, "w");
                break;
            case REQUEST_FILE_READ_AND_WRITE:
                checkFileSystemPermission(otpCode, "rw");
                break;
            case 2222:
                // The grant result is read but not used.
                PermissionUtils.isGranted(grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs only when a saved state exists.
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "---------> instanceState onRestore: ");
        // Runs after onCreate; overwrites the same fields from the bundle, with the same photoUri
        // rule as in onCreate.
        currentUrl2 = savedInstanceState.getString("lastUrl");
        if (savedInstanceState.getString("photoUri") != null) {
            photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
            isShowFileChooser = false;
        }
        Log.d(TAG, "----------> lastUrlLoaded = " + currentUrl2 + " | uriToPhotoPicture = " + photoUri);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "-------------> onResume()");

        // Resumes what webView.onPause paused.
        webView.onResume();
        // Paired with unregisterReceiver in onPause; connectivity changes reach the page only
        // while resumed.
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Insets are re-sent on every resume.
        requestInsetsUpdate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super stores the view hierarchy state before the fields are added.
        super.onSaveInstanceState(outState);
        Log.d(TAG, "----------> instanceState onSave: lastUrl = " + currentUrl2);
        Log.d(TAG, "----------> uriToPhotoPicture = " + photoUri);
        // Saved so a recreated activity reloads the page the user was on instead of the start
        // page.
        outState.putString("lastUrl", currentUrl2);
        // Only stored while a capture is pending; its absence on restore means no capture was in
        // progress.
        if (photoUri != null) {
            outState.putString("photoUri", photoUri.toString());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Lets content lay out under the status and navigation bars; reapplied on each focus
            // gain because the system can reset these flags.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Builds the chooser for a web file input. Capture intents come first, then GET_CONTENT, then
     * OPEN_DOCUMENT handlers; returns null when no app handles any of them.
     */
    public Intent getPickImageIntent2(Context context, String inputType) {
        Log.d(TAG, "-----------> getPickImageIntent() inputType = " + inputType);
        // Capture, GET_CONTENT and OPEN_DOCUMENT handlers go into this list.
        List<Intent> intentList = new ArrayList<>();

        // pickIntent becomes the chooser's main intent, and the list fills EXTRA_INITIAL_INTENTS.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType(inputType);
        // Multiple selection is offered only through the pick intent.
        if (allowMultiple) {
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Log.d(TAG, "--------> intentList.size #0 = " + intentList.size());

        // Only image or video types add a capture option.
        if (inputType.contains("image")) {
            intentList = addPackageIntents(context, intentList, createImageCaptureIntent(null));
        } else if (inputType.contains("video")) {
            intentList = addPackageIntents(context, intentList, createVideoCaptureIntent());
        }
        Log.d(TAG, "--------> intentList.size #1 = " + intentList.size());

        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType(inputType);
        getContentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<Intent> intentList2 = addPackageIntents(context, intentList, getContentIntent);
        Log.d(TAG, "--------> intentList.size #2 = " + intentList2.size());

        Intent getDocIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        getDocIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getDocIntent.setType(inputType);
        List<Intent> intentList3 = addPackageIntents(context, intentList2, getDocIntent);
        Log.d(TAG, "--------> intentList.size #3 = " + intentList3.size());

        Intent mediaIntent = null;
        Log.d(TAG, "----------->  Intent.createChooser: intentList.size = " + intentList3.size());
        for (Intent intent : intentList3) {
            Log.d(TAG, "-----------> intent.getPackage = " + intent.getPackage());
            // If several copies belong to the system media provider module, the last one wins.
            if (intent.getPackage().equals("com.google.android.providers.media.module")) {
                mediaIntent = intent;
            }
        }
        if (intentList3.size() > 0) {
            if (inputType.equals("image/*") && mediaIntent != null) {
                return mediaIntent;
            } else {
                Intent intent = Intent.createChooser(pickIntent, context.getString(R.string.label_choose_file));
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList3.toArray(new Parcelable[] {}));
                return intent;
            }
        }
        return null;
    }


    public String getRefactoredUrl2(String url) {
        Uri uri = Uri.parse(url);
        Log.d(TAG, "-----------> getRefactoredUrl() uri.getScheme() = " + uri.getScheme());
        // The opener scheme is swapped for https; other schemes are left as they are.
        if (uri.getScheme() != null && uri.getScheme().equals(getString(R.string.app_opener_scheme))) {
            Log.d(TAG, "-------> handeLinkWithAppScheme: " + uri.getScheme());
            // String.replace replaces every occurrence, not just the first.
            url = uri.toString().replace(getString(R.string.app_opener_scheme) + "://", "https://");
        }
        return url;
    }

    /**
     * The callback id is queued and the location arrives later through the service provider, so
     * the id must be added before the request starts.
     */
    public void requestLocation(String callbackId, JsLoveApp.LocationTimeout timeout) {
        Log.d(TAG, "------------> requestLocation: callbackId = " + callbackId);
        locationCallbackIds.add(callbackId);
        // timeout is passed through to the service provider.
        serviceProvider.requestLocation(timeout);
    }

    public void sendPendingCallbacks(String url) {
        // initPushToken2 receives the URL and the whole callbackQueue.
        serviceProvider.initPushToken2(url, callbackQueue);
    }

    /**
     * Returns a thumbnail stream for a media item, or null when none can be found or any step
     * throws.
     */
    public InputStream getThumbnailInputStream2(Long itemId, ThumbnailModel thumbnailSize) {
        try {
            Log.d(TAG, "-----------> getThumbnailInputStream() mediaId = " + itemId);
            int thumbnailKind = MediaStore.Images.Thumbnails.MICRO_KIND;
            // Either side above 96 switches to the larger kind: 120x80 gives MINI_KIND, 96x96
            // stays MICRO_KIND.
            if (thumbnailSize.getWidth() > 96 || thumbnailSize.getHeight() > 96) {
                thumbnailKind = MediaStore.Images.Thumbnails.MINI_KIND;
            }
            String thumbnailPath = null;
            Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
            String columnMediaId = android.provider.MediaStore.Images.Thumbnails.IMAGE_ID;
            // The item's stored type string picks the table; an entry containing "video" uses the
            // video thumbnails, anything else including no entry uses images.
            if (billingArgs.get(itemId) != null && ((String) billingArgs.get(itemId)).contains("video")) {
                uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
                columnMediaId = android.provider.MediaStore.Video.Thumbnails.VIDEO_ID;
            }
            String[] filePathColumn = { android.provider.MediaStore.Images.Thumbnails.DATA };
            Cursor thumbCursor = context.getContentResolver().query(uri, filePathColumn, columnMediaId + "=?",
                    new String[]{String.valueOf(itemId)}, null);
            if (thumbCursor != null) {
                if (thumbCursor.moveToFirst()) {
                    int fileNameIndex = thumbCursor.getColumnIndex(android.provider.MediaStore.Images.Thumbnails.DATA);
                    thumbnailPath = getCursorString(thumbCursor, fileNameIndex);
                }
                // Closed whether or not a row was found.
                thumbCursor.close();
            }

            Log.d(TAG, "-------------> thumbnailPath #2 = " + thumbnailPath);
            // A thumbnail already on disk is streamed from its file; otherwise one is generated
            // and encoded in memory.
            if (thumbnailPath != null) {
                ContentResolver cr = getContentResolver();
                Log.d(TAG, "----------> return thumbnail from cache");
                // The file path from the thumbnails table is opened as a file URI.
                return cr.openInputStream(Uri.parse("file://" + thumbnailPath));
            } else {
                Bitmap bitmapThumbnail = getMediaThumbnail(itemId, thumbnailKind);
                if (bitmapThumbnail != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Encoded with the current imageMimeType into memory, so the whole image is
                    // held as a byte array.
                    compressBitmap(bitmapThumbnail, imageMimeType, stream);
                    Log.d(TAG, "----------> return thumbnail from getThumbnail");
                    return new ByteArrayInputStream(stream.toByteArray());
                } else {
                    Log.e(TAG, "--------> thumbnail is null !");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "----------> getThumbnailInputStream() exception = " + e.getMessage());
        }
        // Every failure gives null; handleThumbnailRequest2 turns null into a 404.
        return null;
    }

    /**
     * Request code for the camera permission asked for by onPermissionRequest; its result is not
     * used.
     */
    private static final int PERMISSION_CAMERA_FOR_VIDEO = 2222;

    private boolean internalFlag;

    /**
     * Scales so the longer side becomes 1920 px, keeping the aspect ratio. 4000x3000 becomes
     * 1920x1440 and 800x600 becomes 1920x1440 too, so small images are enlarged.
     */
    public byte[] resizeBitmap(byte[] content, int width, int height) {

        // The original bytes are decoded at full size before scaling.
        Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);

        Log.d("AppWebActivity", "----------> resizeBitmap() width = " + width + " | height = " + height);

        int logicalSize = 1920;

        // A square image takes the portrait branch, so 1000x1000 becomes 1920x1920.
        boolean isLandscape = width > height;
        int widthResized;
        int heightResized;
        if (isLandscape) {
            widthResized = logicalSize;
            float scaleW = (float) widthResized / width;
            heightResized = Math.round(height * scaleW);
        } else {
            heightResized = logicalSize;
            float scaleH = (float) heightResized / height;
            widthResized = Math.round(width * scaleH);
        }

        Log.d("AppWebActivity", "---------> widthResized = " + widthResized + " | heightResized = " + heightResized);

        // false turns off bilinear filtering, so scaling uses nearest-neighbour sampling.
        Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, widthResized, heightResized, false);

        // WEBP is the default, so a null imageMimeType still yields WEBP bytes.
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.WEBP;
        if (imageMimeType != null) {
            if (imageMimeType.contains("png")) {
                compressFormat = Bitmap.CompressFormat.PNG;
            } else if (!imageMimeType.contains("webp")) {
                if (imageMimeType.contains("jpeg")) {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                } else {
                    // The field is rewritten so the stored type matches the WEBP bytes returned.
                    imageMimeType = "image/webp";
                }
            }
        }

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Quality 100 is the highest setting; PNG is lossless and ignores it.
        bitmapScaled.compress(compressFormat, 100, outStream);
        // The returned bytes replace the original image in the caller.
        return outStream.toByteArray();
    }

    /**
     * An inner class, so it reads and writes the activity's fields directly.
     */
    class AppChromeClient extends WebChromeClient {

        /**
         * The log tag is WebChromeClient's class name.
         */
        private final String tag = WebChromeClient.class.getName();

        private void handleBlankTarget2(WebView webView, String url, int type) {

            // A hit test with no link yields no URL, and nothing is opened.
            if (url == null) {
                return;
            }
            Log.d(tag, "-------> handleBlankTarget() url = " + url);

            // "blank" selects the rules for new-window links.
            String res = callResolveJsRequest(AppWebActivity.this, url, "blank");
            // Only "native" and "webview" trigger an action; any other result leaves the link
            // unopened.
            switch (res) {
                case "native": {
                    try {
                        Uri uri = Uri.parse(url);
                        invokeOpenUri(AppWebActivity.this, uri);
                    } catch (ActivityNotFoundException e) {
                        Snackbar sb = Snackbar.make(webView, ru.quavinia.android.R.string.err_tools_is_not_installed, Snackbar.LENGTH_LONG);
                        sb.show();
                    }
                    break;
                }
                case "webview": {
                    getWebView(AppWebActivity.this).loadUrl(url);
                    break;
                }
            }


        }

        /**
         * {@link android.webkit.WebChromeClient#onCreateWindow(WebView, boolean, boolean, Message)}
         * @return true -- принимаем решение сами об открытии ссылки
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                      final Message resultMsg) {
            final WebView _view = view;
            // The hit test reflects the last touch, which is what opened the window.
            WebView.HitTestResult result = view.getHitTestResult();
            final int type = result.getType();
            Log.d(tag, "--------> onCreateWindow() type = " + type);
            // For a plain link the URL is in the hit test extra; for a link around an image the
            // extra holds the image URL, so the link is fetched with requestFocusNodeHref.
            if (type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                String data = result.getExtra();
                handleBlankTarget2(view, data, type);
            } else {
                // The link URL is delivered asynchronously in the message data
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        String url = (String) msg.getData().get("url");
                        handleBlankTarget2(_view, url, type);
                    }
                };
                Message msg = handler.obtainMessage();
                // The WebView fills the message bundle with "url" and sends it to the handler.
                view.requestFocusNodeHref(msg);
            }
            // Returning false means no new WebView is created; the link is opened only through
            // handleBlankTarget2.
            return false; //true -- принимаем решение сами
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Only the first video capture resource is handled; other resources are neither
            // granted nor denied here.
            for (String r : request.getResources()) { //[android.webkit.resource.VIDEO_CAPTURE]
                Log.d(tag, "------------> r = " + r);
                if (r.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    boolean isGrantedRequested = PermissionUtils.requestPermissionsIfNeeded(
                            activity, PERMISSION_CAMERA_FOR_VIDEO, Manifest.permission.CAMERA);
                    // The request is granted only when requestPermissionsIfNeeded returns true.
                    if (isGrantedRequested) {
                        request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                    }
                    break;
                }
            }

            // Each permission request is logged to Crashlytics.
            callHandleMessage(AppWebActivity.this, tag, "onPermissionRequest");
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            super.onPermissionRequestCanceled(request);
            callHandleMessage(AppWebActivity.this, tag, "onPermissionRequestCanceled");
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress can reach 100 more than once per page, so the steps below may repeat.
            if (newProgress == 100) {

                Log.d(tag, "---------> onProgressChanged: 100");

                // Fully drawn is reported each time progress reaches 100.
                reportFullyDrawn();
                activity.reportFullyDrawn();
                // isBiometricEnabled is set true once a page is fully loaded, which the intro and
                // connection paths then check.
                isBiometricEnabled = true;

                if (isSecurePage) {
                    // The flag is cleared first so the callback bridge is set only once per secure
                    // page.
                    isSecurePage = false;
                    boolean isPaymentPending = isPaymentPending(AppWebActivity.this);
                    notifyConnectionChanged(isPaymentPending);
                }

                // The intro views are hidden once loading is complete, through
                // updateViewVisibility.
                callUpdateViewVisibility(AppWebActivity.this);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d(tag, "onShowFileChooser");
            // Multiple selection is on only in MODE_OPEN_MULTIPLE.
            allowMultiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
            String mimeType = "image/*";
            if (fileChooserParams.getAcceptTypes() != null) {
                String lastAcceptType = mimeType;
                boolean matched = false;
                for (String acceptType : fileChooserParams.getAcceptTypes()) {
                    lastAcceptType = acceptType;

                    Log.d(tag, "acceptType: " + acceptType);

                    if (acceptType.contains("image")) {
                        matched = true;
                        break;
                    } else if (acceptType.contains("video")) {
                        mimeType = "video/*";
                        matched = true;
                        break;
                    }
                }
                // Without an image or video type the last accept type is used as is
                if (!matched) {
                    mimeType = lastAcceptType;
                }
            }

            String accept = null;

            if (fileChooserParams.isCaptureEnabled()) {
                // With capture enabled, the first accept type chooses the front camera ("user") or
                // the back camera ("environment").
                String p = fileChooserParams.getAcceptTypes()[0];
                accept = p.equals("user") ? "user" : "environment";
            }
            // A previous callback still pending is answered with null, so the WebView is not left
            // waiting before the new one replaces it.
            if (getFileChooserCallback() != null && !fileChooserCancelled) {
                getFileChooserCallback().onReceiveValue(null);
            }
            // The new callback is stored before the chooser starts so the result handlers can find
            // it.
            setFileUploadCallback(filePathCallback);
            if (isShowFileChooser) {
                // invokeRunScript starts the chooser with the MIME type and the facing choice.
                invokeRunScript(AppWebActivity.this, mimeType, accept);

                Log.d(tag, "onShowFileChooser() #1");

            } else {
                // When the chooser is not to be shown, the saved photo URI, or null if there is
                // none, is returned at once and the chooser is re-enabled for the next request.
                Uri[] results = photoUri != null ? new Uri[]{photoUri} : null;
                getFileChooserCallback().onReceiveValue(results);
                setFileUploadCallback(null);
                isShowFileChooser = true;
            }
            // Returning true tells the WebView this activity owns the callback and will answer it.
            return true;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A 10x10 ARGB_8888 bitmap starts fully transparent, so no poster image shows before a
            // video plays.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

    }
}
