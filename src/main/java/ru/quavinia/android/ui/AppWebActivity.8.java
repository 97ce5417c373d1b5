package ru.quavinia.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.VideoView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.R;
import ru.quavinia.android.api.model.ThumbnailModel;
import ru.quavinia.android.repository.GooglePayInfoController;
import ru.quavinia.android.repository.PayInfoController;
import ru.quavinia.android.services.GlobalServiceProvider;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.CredentialManagerMy;
import ru.quavinia.android.utils.EdgeToEdgeHelper;
import ru.quavinia.android.utils.InappReviewHelperBase;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.vo.WebviewUrl;

public class AppWebActivity extends AppCompatActivity {
    private static final int REQUEST_ACCESS_LOCATION_PERMISSION = 5;
    private static final int REQUEST_NOTIFICATIONS_PERMISSION = 6;
    private static final int REQUEST_FILE_READ = 9;
    private static final int REQUEST_FILE_WRITE = 10;
    private static final int REQUEST_FILE_READ_AND_WRITE = 11;
    private static final String TAG = "AppWebActivity";
    /**
     * Static, so it outlives the activity instance and decides whether the intro animation plays;
     * onDestroy sets it back to true so the next created instance plays the intro again.
     */
    static boolean isWebViewFirstStart = true;
    private static String pendingUrl2;
    InappReviewHelperBase inappReviewHelper;
    private AppPreferences preferences;
    ConstraintLayout errorLayout;
    VideoView videoView;
    Uri photoUri;
    boolean isSecurePage;
    boolean isFullscreen;
    boolean allowMultiple;
    boolean cameraRequested;
    boolean fileChooserMultiple;
    private boolean isErrorLoad;
    private BroadcastReceiver connectionReceiver = null;
    private List urlPatterns = new ArrayList<>();
    private ProgressDialog progressDialog;
    private View decorView;
    private View contentView;
    String imageMimeType;
    boolean isBiometricEnabled;
    private TextureView textureView;
    String currentUrl2;
    boolean isNotifPermissionGranted;
    private boolean biometricAvailable;
    Uri pendingUri;
    HashMap billingArgs;
    private FusedLocationProviderClient fusedLocationClient;
    private ArrayList locationCallbackIds;
    private ActivityResultLauncher permissionLauncher;
    ArrayList callbackQueue;
    int currentUrlIndex;
    private ArrayList pendingPermissionCallbacks;
    CredentialManagerMy credentialManager;
    GlobalServiceProvider serviceProvider;
    EdgeToEdgeHelper edgeToEdgeHelper;
    String locationUrl;
    PayInfoController payInfoController;

    boolean isShowFileChooser;

    private WebView webView;
    ProgressBar progressBar;
    ConstraintLayout offlineLayout;
    String otpCode;

    Activity activity;
    Context context;
    ArrayList webviewUrls;

    String pendingVideoPath;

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

        context = this;
        activity = this;

        AndroidUtils.setupActivity(this);

        setContentView(R.layout.activity_web_view);

        credentialManager = new CredentialManagerMy(context);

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
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Log.d(TAG, "---------> check: onCreate()");
        pendingUrl2 = WebViewHelper.Companion.getWebViewVersion(getPackageManager());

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
                    setPaymentPending(AppWebActivity.this, connected);
                    // Without biometrics the change is only flagged in isSecurePage rather than
                    // forwarded.
                    if (isBiometricEnabled) {
                        setCallbackBridge(AppWebActivity.this, connected);
                    } else {
                        isSecurePage = true;
                    }
                }
            }
        };

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        preferences = AppPreferences.getInstance();
        urlPatterns = preferences.getUrlPatterns();

        decorView = findViewById(R.id.fl_container);
        contentView = findViewById(R.id.fl_content);
        webView = findViewById(R.id.web_view);
        videoView = findViewById(R.id.video_view);
        progressBar = findViewById(R.id.progress_bar);
        offlineLayout = findViewById(R.id.no_internet_alert_view);
        errorLayout = findViewById(R.id.layout_error);
        textureView = findViewById(R.id.texture_view);

        configWebView2();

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
                                relayV2(AppWebActivity.this);
                                Log.d(TAG, "----------> onSurfaceTextureAvailable() height = " + height);
                                setMediaPlayer(AppWebActivity.this, MediaPlayer.create(AppWebActivity.this, R.raw.dating_logo_835));
                                getMediaPlayer(AppWebActivity.this).setSurface(new Surface(surface));

                                getMediaPlayer(AppWebActivity.this).setLooping(false); // Установите true, если хотите, чтобы видео повторялось

                                // Установка режима масштабирования
                                getMediaPlayer(AppWebActivity.this).setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                                Log.d(TAG, "----------> videoWidth = " + getMediaPlayer(AppWebActivity.this).getVideoWidth() +  " | videoHeight = " + getMediaPlayer(AppWebActivity.this).getVideoHeight());
                                relayA2(AppWebActivity.this, getMediaPlayer(AppWebActivity.this).getVideoWidth(), getMediaPlayer(AppWebActivity.this).getVideoHeight());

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
                                        new Handler().postDelayed(() -> showProgressBar(), 1000);
                                    }
                                });
                            } catch (Exception e) {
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

        contentView.setOnClickListener((View view) -> reloadWebView(view));

        // The portrait lock comes from a resource flag, so it can differ per device configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        payInfoController = new GooglePayInfoController(this);
        initPayInfoController();
        payInfoController.getSkus().i(this, res -> onSkusResponse(res));
        payInfoController.getBillingStatus().i(this, status -> onBillingStatus(status));
        payInfoController.getNewInvoice().i(this, info -> onNewInvoice(info));
        payInfoController.getUnprocessedPayment().i(this, info -> onUnprocessedPayment(info));

        // GlobalServiceProvider
        serviceProvider.getLocationResult().i(this, res -> onLocationResult(res));
        serviceProvider.getTokenResponse().i(this, res -> onTokenResponse(res));
        serviceProvider.getServiceMessage().i(this, res -> onServiceMessage(res));

        // Credential Manager
        credentialManager.getSignInResult().i(this, res -> sendSignInSuccess(res));
        credentialManager.getSignInError().i(this, error -> sendSignInError(error));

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

        inappReviewHelper = new InappReviewHelperBase(this, new InappReviewHelperBase.InappReviewListener() {
        });

        Log.d(TAG, "---------> isWebviewUpdated = " + AppPreferences.getInstance().isWebviewUpdated() +  " | mlsid (cookie) = " + AppPreferences.getInstance().getMlsid());

        Log.d(TAG, "---------> preferences.getUrlPatternsExpire() = " + preferences.getUrlPatternsExpire());

        // The default page loads only if no share or deep link took over. The first configured
        // webview URL wins over admin URL plus "/system/webview/", and a URL restored from saved
        // state wins over both.
        if (!isHandled) {
            currentUrlIndex = 0;
            String urlToLoad = getAdminWebUrl() + "/system/webview/";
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
        webView.onPause();
        // Pairs with registerReceiver in onResume; unregistering without that registration throws
        // IllegalArgumentException, so the two must stay in these callbacks.
        unregisterReceiver(connectionReceiver);
        CookieManager.getInstance().flush();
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
                isNotifPermissionGranted = PermissionUtils.isGranted(grantResults);
                Log.d(TAG, "------------> onRequestPermissionsResult() isNotifPermissionGranted = " + isNotifPermissionGranted);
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
                PermissionUtils.isGranted(grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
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

        webView.onResume();
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        requestInsetsUpdate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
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
        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType(inputType);
        // Multiple selection is offered only through the pick intent.
        if (allowMultiple) {
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Log.d(TAG, "--------> intentList.size #0 = " + intentList.size());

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
        if (uri.getScheme() != null && uri.getScheme().equals(getString(R.string.app_opener_scheme))) {
            Log.d(TAG, "-------> handeLinkWithAppScheme: " + uri.getScheme());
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
        serviceProvider.requestLocation(timeout);
    }

    public void sendPendingCallbacks(String url) {
        serviceProvider.sendPendingCallbacks(url, callbackQueue);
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
        return null;
    }

}
