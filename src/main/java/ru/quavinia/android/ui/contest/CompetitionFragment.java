/*
 * Shows a contest page in a WebView and links it to native screens. onCreateView reads the
 * arguments built by newInstance, configures the WebView and loads the page through the URL from
 * buildReauthUrl. The WebViewClient sends in-page link clicks to an external app, to a native
 * profile or cash screen, or lets the WebView load them. Downloads go through DownloadManager,
 * with a permission round trip via onRequestPermissionsResult that reuses fields stored by the
 * download listener. A share flow driven through setShareOpen, setShareSuccess, setJsArgument and
 * setJsCallbackName reports its result to a page JavaScript function in onResume, and
 * MenuChatData, when supplied, positions the WebView through applyMargins.
 */
package ru.quavinia.android.ui.contest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.dating.mylove.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;
import ru.quavinia.android.views.ScrollableWebView;
import ru.quavinia.android.vo.MenuChatData;

public class CompetitionFragment extends ProgressFragment implements CompetitionActivity.OnBackPressedListener {

    private String logTag = CompetitionFragment.class.getSimpleName();

    /**
     * Keys shared by the activity's intent extras and this fragment's arguments bundle.
     */
    public static final String EXTRA_TITLE = "competition_title";
    public static final String EXTRA_URL = "source_url";
    public static final String EXTRA_USER = "user_login";
    public static final String EXTRA_IS_TEXT_AUTO_SIZING = "is_text_auto_sizing";
    public static final String EXTRA_IS_HAVE_TOOLBAR = "is_have_toolbar";


    /**
     * Page path or URL from the arguments. buildReauthUrl combines it with userLogin.
     */
    private String sourceUrl;
    private String userLogin;
    /**
     * Login of the page being shown. onCreateView sets it from a single path segment of the start
     * URL, and onResume rereads it from AppPreferences. shouldOverrideUrlLoading compares
     * single-segment links against it.
     */
    private String currentUser;
    private AppPreferences preferences;

    ScrollableWebView webView;
    /**
     * Last download request, kept so onRequestPermissionsResult can start it once the storage
     * permission is granted.
     */
    String downloadUrl;
    String downloadContentDisposition;
    String downloadMimeType;
    MenuChatData menuChatData;
    /**
     * isShareOpen marks a pending share whose result onResume must report. isShareSuccess and
     * jsArgument decide the value passed, and jsCallbackName names the page function that receives
     * it.
     */
    boolean isShareSuccess = false;
    boolean isShareOpen = false;
    String jsCallbackName = "";
    String jsArgument = "";
    /**
     * True from the end of a successful onCreateView until closeWebView runs.
     */
    boolean webViewOpen = false;
    /**
     * Set by applyMargins when both horizontal margins are given. resize then leaves the width
     * alone.
     */
    boolean fullWidth = false;
    boolean textAutoSizing = false;


    /**
     * Stores the request before checking permission. If the permission has to be requested, the
     * download resumes later from onRequestPermissionsResult with request code 3.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            Log.d(logTag, "------------> onDownloadStart() | url = " + url);
            downloadUrl = url;
            downloadContentDisposition = contentDisposition;
            downloadMimeType = mimetype;
            if (PermissionUtils.checkAndRequest(CompetitionFragment.this, 3, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                downloadFile2(url, contentDisposition, mimetype);
            }

            // Turns multiple-window support back on, because onCreateWindow switches it off before
            // loading a download link in this WebView.
            webView.getSettings().setSupportMultipleWindows(true);

        }
    };

    private String buildReauthUrl() {
        // When a login is set it becomes the first path segment: login u1 and source /contest give
        // /u1/contest. With no login the source is used as is. The cookie query is appended to the
        // reauth endpoint on the configured domain.
        final String cookieQuery = CookieUtil.buildCookieQuery(TextUtils.isEmpty(userLogin) ? sourceUrl : String.format("/%s%s", userLogin, sourceUrl));
        return String.format("https://%s/system/reauth/?%s",
                preferences.getDomain(),
                cookieQuery);
    }

    /**
     * Saves into the public Downloads directory under a name guessed from the URL,
     * Content-Disposition and MIME type. A system notification stays after completion. Callers
     * check the WRITE_EXTERNAL_STORAGE permission before calling.
     */
    private void downloadFile2(String url, String contentDisposition, String mimeType) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        Log.d(logTag, "---------------> downloadFile():");
        Log.d(logTag, "---------> url = " + url);
        Log.d(logTag, "---------> contentDisposition = " + contentDisposition);
        Log.d(logTag, "---------> mimetype = " + mimeType);
        request.allowScanningByMediaScanner();

        String fileName = URLUtil.guessFileName(url,
                contentDisposition,
                mimeType);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager =  (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        ToastHelper.showToast(getContext(), getString(R.string.downloading_file));
    }

    public CompetitionFragment() {
    }

    /**
     * The values go into the arguments bundle so they survive fragment recreation.
     */
    public static CompetitionFragment newInstance(String title, String url, String user, Boolean textAutoSizing, Boolean isHaveToolbar) {

        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_TITLE, title);
        arguments.putString(EXTRA_URL, url);
        arguments.putString(EXTRA_USER, user);
        arguments.putBoolean(EXTRA_IS_TEXT_AUTO_SIZING, textAutoSizing);
        arguments.putBoolean(EXTRA_IS_HAVE_TOOLBAR, isHaveToolbar);

        CompetitionFragment fragment = new CompetitionFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Keeps every digit anywhere in the string and parses them as one number. 12px gives 12, 12.5%
     * gives 125, and a string with no digits gives 0. A digit run beyond the int range makes
     * Integer.parseInt throw NumberFormatException.
     */
    private int parseDigits(String string) {
        char[] charArray = string.toCharArray();
        String resultString = "";
        for (char c : charArray) {
            if (Character.isDigit(c)) {
                resultString += c;
            }
        }
        if (!TextUtils.isEmpty(resultString)) {
            return Integer.parseInt(resultString);
        } else {
            return 0;
        }
    }

    /**
     * Converts a percentage to pixels of the current display height: 10 on a 1920 pixel high
     * screen gives 1920 / 100 * 10 = 192.
     */
    private int heightPercent(int value) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return (int) (displayMetrics.heightPixels/100f * value);
    }

    /**
     * Works like heightPercent but uses the width: 10 on a 1080 pixel wide screen gives 108.
     */
    private int widthPercent(int value) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return (int) (displayMetrics.widthPixels/100f * value);
    }

    /**
     * From KitKat the script runs through evaluateJavascript, and the callback receives its
     * result. On older versions it is loaded as a javascript: URL and the callback is never
     * called. Failures are only logged to the server.
     */
    private void evaluateScript(final String script, final ValueCallback<String> callback) {
        try {
            Log.d(logTag, "requestScript: " + script);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, callback);
            } else {
                webView.loadUrl("javascript:" + script);
            }
        } catch (Exception e) {
            ServerLogger.logToServer(Log.ERROR, logTag, "requestScript: " + e.getMessage());
        }
    }

    /**
     * Builds a call to the page function named by jsCallbackName. With callback onShare, success
     * and argument abc it runs onShare('abc'). Success without an argument runs onShare(true), and
     * failure runs onShare(false).
     */
    private void notifyShareResult(boolean isShareSuccess) {
        String callbackData;
        if (isShareSuccess) {
            if (!TextUtils.isEmpty(jsArgument)) {
                callbackData = "'" + jsArgument + "'";
            } else {
                callbackData = "true";
            }
        } else {
            callbackData = "false";
        }

        String script = String.format(jsCallbackName + "(%s);", callbackData);
        Log.d(logTag, "-----------> js script = " + script);
        evaluateScript(script, result -> Log.d(logTag, jsCallbackName + ": " + result));
    }


        @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Code 3 matches the code the download listener passes, so the stored download fields
            // are reused here.
            switch (requestCode) {
                case 3: {
                    if (PermissionUtils.isGranted(grantResults)) {
                        downloadFile2(downloadUrl, downloadContentDisposition, downloadMimeType);
                    } else {
                        ToastHelper.showToastRes(getContext(), R.string.need_access_files);
                    }
                    break;
                }
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        currentUser = AppPreferences.getInstance().getCurrentUser();
        Log.d(logTag, "---------> onResume(): CompetitionFragment | isShareOpen = " + isShareOpen  + " | isShareSuccess = " + isShareSuccess);
        // Reports a pending share when the screen comes back, then clears the flag so a later
        // resume does not call the page again.
        if (isShareOpen) {
            notifyShareResult(isShareSuccess);
            isShareOpen = false;
        }
    }

    @Override
    protected int getProgressViewId() {
        return 0;
    }

    @Override
    protected int getContentViewId() {
        return R.id.progress;
    }

    /**
     * With menu data, the fragment removes only itself through a transaction posted to the network
     * executor and committed with state loss allowed. Without menu data the whole activity
     * finishes.
     */
    public void closeWebView() {
        Log.d(logTag, "-----------> closeWebView");
        webViewOpen = false;
        if (menuChatData != null) {
            CompetitionFragment fragment = this;
            AppExecutors.getInstance().getNetworkIO().execute(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    public boolean isWebViewOpen() {
        return webViewOpen;
    }

    /**
     * Adds a Crashlytics breadcrumb prefixed with the numeric error level and the tag.
     */
    void logToCrashlytics(String text) {
        FirebaseCrashlytics.getInstance().log(Log.ERROR + " ) " + logTag + ": " + text);
    }

    public void applyLayout(FrameLayout frame) {

    }

    /**
     * Opening a share clears the previous argument and result. setJsArgument and setShareSuccess
     * must therefore be called after setShareOpen(true), or their values are lost.
     */
    public void setShareOpen(boolean shareOpen) {
        this.isShareOpen = shareOpen;
        if (shareOpen) {
            jsArgument = "";
            isShareSuccess = false;
        }
        Log.d(logTag, "-----------> setIsShareOpen = " + shareOpen);
    }

    public void setShareSuccess(boolean shareSuccess) {
        this.isShareSuccess = shareSuccess;
        Log.d(logTag, "-----------> setIsShareSuccess = " + shareSuccess);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = AppPreferences.getInstance();
    }

    /**
     * Must be set before onCreateView runs, because only that method calls applyMargins with this
     * data.
     */
    public void setMenuChatData2(MenuChatData data) {
        Log.d(logTag, "-----------> setMenuChatData()");
        this.menuChatData = data;
    }

    public void setTitleText(String text) {}

    public void setJsCallbackName(String callbackName) {
        this.jsCallbackName = callbackName;
    }

    public void setJsArgument(String argument) {
        this.jsArgument = argument;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            sourceUrl = getArguments().getString(EXTRA_URL);
            getArguments().getString(EXTRA_TITLE);
            userLogin = getArguments().getString(EXTRA_USER);
            textAutoSizing = getArguments().getBoolean(EXTRA_IS_TEXT_AUTO_SIZING);
            getArguments().getBoolean(EXTRA_IS_HAVE_TOOLBAR);

            // A URL whose path is exactly one segment, such as /u1, is taken as the current user's
            // page, and that login is saved to AppPreferences.
            Uri uri = Uri.parse(sourceUrl);
            List<String> pathList = uri.getPathSegments();
            if (pathList.size() == 1) {
                currentUser = pathList.get(0);
                AppPreferences.getInstance().setCurrentUser(currentUser);
            }
        } else {
            // Without arguments sourceUrl stays null, and an error toast is shown before the view
            // is built.
            ToastHelper.showError(getActivity(), "Ошибка при загрузке страницы, попробуйте позже");
        }

        try {
            View fragmentView = inflater.inflate(R.layout.fragment_competition, container, false);
            Log.d(logTag, "-------------> onCreateView");

            showContent();

            webView = fragmentView.findViewById(R.id.web_content_panel);

            // Remote debugging of web contents is switched on only on KitKat or later, and only
            // when a certain package is installed.
            if (AndroidUtils.isPackageInstalled("com.dating.dev", getContext().getPackageManager()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            String userAgent = webView.getSettings().getUserAgentString();
            // The app's product token is appended to the default user agent string.
            userAgent += " " + UserAgentUtils.getProductToken();
            webView.getSettings().setUserAgentString(userAgent);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Registers a JavaScript bridge object wrapping this fragment. From
                // JELLY_BEAN_MR1, pages can call only methods annotated with @JavascriptInterface.
                webView.addJavascriptInterface(new JsMyLoveApp(this), "myloveapp");
            }
            webView.getSettings().setDomStorageEnabled(true);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Text autosizing is applied only when the arguments request it and the device runs
            // KitKat or later.
            if (textAutoSizing && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookies are accepted only above LOLLIPOP, since the check is
                // strictly greater.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            webView.setDownloadListener(downloadListener);

            webView.setWebViewClient(new WebViewClient() {

                // A path whose first segment is g is never intercepted and always loads in the
                // WebView.
                private boolean isSpecialPath(List<String> pathSegments) {
                    boolean isSpecialPath = false;
                    if (pathSegments.size() > 0) {
                        isSpecialPath = pathSegments.get(0).equals("g");
                    }
                    return isSpecialPath;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    // Runs after every page load, including each reload triggered from
                    // shouldOverrideUrlLoading.
                    webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().width)");
                    logToCrashlytics("Finish loading url = " + url);
                    showProgress();
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
                {
                    Log.d(logTag, "----------> WebView: onReceivedHttpAuthRequest()");
                    if (preferences.isTestMode() && String.valueOf(preferences.getDomain()).equalsIgnoreCase(host)) {
                        Pair<String, String> credentials = Pair.create("admin", "PASSWORD_PLACEHOLDER");

                        preferences.clearAuthState();
                        if (credentials != null) {
                            handler.proceed(credentials.first, credentials.second);
                        } else {
                            handler.cancel();
                        }
                    } else {
                        super.onReceivedHttpAuthRequest(view, handler, host, realm);
                    }
                }

                @Override
                public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
                    if (AppPreferences.getInstance().isTestMode()) {
                        handler.proceed(); // Ignore SSL certificate errors
                    } else {
                        super.onReceivedSslError(view, handler, error);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d(logTag, "------------> shouldOverrideUrlLoading() | url = " + url);
                    // External hosts open in another app, and the click is consumed even when no
                    // app can handle it. For internal links, a single segment that differs from
                    // currentUser, ignoring case, opens a native screen: /cash opens CashActivity,
                    // and /u2 while u1 is current opens that profile. The WebView then reloads and
                    // the click is consumed. /u1 itself, multi-segment paths and g paths return
                    // false and load in place.
                    Uri uri = Uri.parse(url);
                    Log.d(logTag, "----------> shouldOverrideUrlLoading() url = " + url);
                    if (!CompetitionActivity.isInternalUri(uri)) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(logTag, "No activity to open url = " + url);
                        }
                        return true;
                    }
                    List<String> pathList = uri.getPathSegments();
                    if (!isSpecialPath(pathList)) {
                        if (pathList.size() == 1 && !(pathList.get(0).equalsIgnoreCase(currentUser))) {
                            String user = pathList.get(0);
                            if (user.equalsIgnoreCase("cash")){
                                CashActivity.start(CompetitionFragment.this);
                            } else {
                                NavigationUtils.openProfileFromSource(getActivity(), user, NavigationSource.contest);
                            }
                            view.reload();
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

            });

            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onCloseWindow(WebView window) {
                    // A page closing its window ends the whole activity.
                    super.onCloseWindow(window);
                    logToCrashlytics("web window is closed");
                    getActivity().finish();
                }

                @Override
                public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                    // The new window's target comes from the link under the last touch, not from
                    // resultMsg. When there is no link, returning false refuses the request.
                    WebView.HitTestResult result = view.getHitTestResult();
                    String data = result.getExtra();
                    Log.d(logTag, "----------> onCreateWindow() | data = " + data);
                    if (data == null) {
                        return false;
                    }
                    Context context = view.getContext();

                    Uri uri = Uri.parse(data);
                    Log.d(logTag, "----------------> uri = " + uri.toString());
                    // A content-disposition query parameter marks a download. Multiple windows are
                    // turned off and the link loads in this WebView, so the download listener
                    // fires and turns them back on. Returning false means no new window is
                    // created.
                    String contentDisposition = uri.getQueryParameter("content-disposition");
                    if (contentDisposition != null) {
                        Log.d(logTag, "------------> download file: " + contentDisposition);
                        webView.getSettings().setSupportMultipleWindows(false);
                        webView.loadUrl(data);
                        return false;
                    } else {
                        Log.d(logTag, "-----------> open link in new tab");
                        // Any other new-window link opens in an external app.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                        context.startActivity(browserIntent);
                        return true;
                    }
                }

            });

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept-Language", LangHelper.getCurrentLanguage());
            headers.put("X-Client-Device-Language", LangHelper.getCurrentLanguage());
            // The first load always goes through the reauth URL, not sourceUrl directly.
            webView.loadUrl(buildReauthUrl());

            // Margins apply only when menu data was set before the view was created. Otherwise the
            // layout's own parameters stay.
            if (menuChatData != null) {
                Log.d(logTag, "-----------> setMargin from menuChatData");
                applyMargins(menuChatData);
            } else {
                Log.d(logTag, "---------> setMargin failed ! menuChatData is null !");
            }

            // Set only after setup succeeds, so an InflateException leaves the flag unchanged.
            webViewOpen = true;
            return fragmentView;

        } catch (InflateException e) {
            // If the layout cannot be inflated, the user is offered to open the reauth URL in a
            // browser, and no view is returned.
            String url = buildReauthUrl();
            showOpenInWebDialog(url);
            return null;
        }
    }

    /**
     * Each side is parsed on its own. A value containing % becomes a share of the screen width for
     * left and right, or of the height for top and bottom. A value containing px is used as
     * pixels, one containing dp is converted from dp, and anything else stays -1, meaning unset. %
     * is checked first, so 10%px counts as a percentage. With no position, the WebView fills its
     * parent.
     */
    public void applyMargins(MenuChatData menuChatData2) {
        MenuChatData.WebViewData.Position position;
        ViewGroup.MarginLayoutParams params;
        fullWidth = false;
        if (menuChatData2.getWebView() != null) {
            position = menuChatData2.getWebView().getPosition();
        } else {
            position = null;
        }
        if (position != null) {
            int leftMargin = -1;
            int rightMargin = -1;
            int bottomMargin = -1;
            int topMargin = -1;
            if (position.getLeft() != null) {
                if (position.getLeft().contains("%")) {
                    // Example: 10% on a 1080 pixel wide screen gives 108.
                    leftMargin = widthPercent(parseDigits(position.getLeft()));
                } else {
                    if (position.getLeft().contains("px")) {
                        leftMargin = parseDigits(position.getLeft());
                    } else {
                        if (position.getLeft().contains("dp")) {
                            leftMargin = ActivityUtils.dpToPx(getContext(), parseDigits(position.getLeft()));
                        }
                    }

                }
                Log.d(logTag, "-----------> leftMargin = " + leftMargin + " | getLeft = " + position.getLeft());
            }

            if (position.getRight() != null) {
                if (position.getRight().contains("%")) {
                    rightMargin = widthPercent(parseDigits(position.getRight()));
                } else {
                    if (position.getRight().contains("px")) {
                        rightMargin = parseDigits(position.getRight());
                    } else {
                        if (position.getRight().contains("dp")) {
                            rightMargin = ActivityUtils.dpToPx(getContext(), parseDigits(position.getRight()));
                        }
                    }

                }
                Log.d(logTag, "-----------> rightMargin = " + rightMargin + " | getRight = " + position.getRight());
            }

            if (position.getBottom() != null) {
                if (position.getBottom().contains("%")) {
                    bottomMargin = heightPercent(parseDigits(position.getBottom()));
                } else {
                    if (position.getBottom().contains("px")) {
                        bottomMargin = parseDigits(position.getBottom());
                    } else {
                        if (position.getBottom().contains("dp")) {
                            bottomMargin = ActivityUtils.dpToPx(getContext(), parseDigits(position.getBottom()));
                        }
                    }

                }
                Log.d(logTag, "-----------> bottomMargin = " + bottomMargin + " | getBottom = " + position.getBottom());
            }

            if (position.getTop() != null) {
                if (position.getTop().contains("%")) {
                    topMargin = heightPercent(parseDigits(position.getTop()));
                } else {
                    if (position.getTop().contains("px")) {
                        topMargin = parseDigits(position.getTop());
                    } else {
                        if (position.getTop().contains("dp")) {
                            topMargin = ActivityUtils.dpToPx(getContext(), parseDigits(position.getTop()));
                        }
                    }

                }
                Log.d(logTag, "-----------> topMargin = " + topMargin + " | getTop = " + position.getTop());
            }

            ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // Top and bottom both set makes the view span the parent's height between the two
            // margins. Only top anchors it to the top, and only bottom anchors it to the bottom.
            if (topMargin != -1 && bottomMargin != -1) {
                constraintParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            } else {
                if (topMargin != -1) {
                    constraintParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    // Without a bottom margin the view is centered vertically
                    if (bottomMargin == -1) {
                        constraintParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    }
                    constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                }
            }
            // Horizontal placement follows the same scheme. When both sides are set, fullWidth is
            // raised so resize no longer overrides the width.
            if (leftMargin != -1 && rightMargin != -1) {
                constraintParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                fullWidth = true;
            } else {
                if (leftMargin != -1) {
                    constraintParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    // Without a right margin the view is centered horizontally
                    if (rightMargin == -1) {
                        constraintParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    }
                    constraintParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                }
            }
            webView.setLayoutParams(constraintParams);
            // The cast holds because ConstraintLayout.LayoutParams extends MarginLayoutParams.
            // Only sides that were set, with values of 0 or more, receive a margin, and unset
            // sides keep 0.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            if (leftMargin >= 0) {
                marginParams.leftMargin = leftMargin;
            }
            if (rightMargin >= 0) {
                marginParams.rightMargin = rightMargin;
            }
            if (bottomMargin >= 0) {
                marginParams.bottomMargin = bottomMargin;
            }
            if (topMargin >= 0) {
                marginParams.topMargin = topMargin;
            }
            // Start and end margins are also set from the left and right values. These setters
            // exist only from JELLY_BEAN_MR1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (leftMargin >= 0) {
                    marginParams.setMarginStart(leftMargin);
                }
                if (rightMargin >= 0) {
                    marginParams.setMarginEnd(rightMargin);
                }
            }
            params = marginParams;
        } else {
            params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        }
        // Setting the params again after their margins changed makes the view pick up the new
        // margins.
        webView.setLayoutParams(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores portrait on the host activity when this fragment is destroyed.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void showOpenInWebDialog(String url) {
        Uri uri = Uri.parse(url);
        DialogFragment dialogFragment =
                (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("URI_DIALOG_TAG");
        // The tag lookup stops a second dialog from being shown while one is already on screen.
        // Both buttons finish the activity, and OK first opens the URL through
        // NavigationUtils.openInChrome.
        if (dialogFragment == null) {
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
            confirmDialog.setMessageId(R.string.want_open_in_web);
            confirmDialog.setPositiveButton(R.string.ok, view -> {
                NavigationUtils.openInChrome(getContext(), uri);
                getActivity().finish();
            });
            confirmDialog.setNegativeButton(R.string.cancel, view -> getActivity().finish());

            confirmDialog.show(getActivity().getSupportFragmentManager(), "URI_DIALOG_TAG");
        }
    }


    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. Only when no earlier page is left does the
        // activity finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().finish();
        }
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void resize(final float width) {
        // JavascriptInterface calls arrive off the main thread, so the layout change is posted to
        // the UI thread. The width is capped at the screen's pixel width and multiplied by
        // density: 360 on a density 3 screen gives 1080. The change is skipped when applyMargins
        // set fullWidth.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float correctWidth = width <= getResources().getDisplayMetrics().widthPixels ? width : getResources().getDisplayMetrics().widthPixels;
                if (!fullWidth) {
                    webView.getLayoutParams().width = (int) (correctWidth * getResources().getDisplayMetrics().density);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "---------> onPause(): CompetitionFragment");
    }

}
