/*
 * Opens a video chat in a WebView. onCreate takes the contact from the intent and asks the server
 * for a chat URL, either for a new call (call id 0) or to accept an existing call id. The response
 * callback stores videoChatUrl, configures the WebView and loads the page, and the progress bar
 * stays up until a page finishes. EventBus block and close events post block/unblock or reject
 * commands, and the screen finishes once the server answers with an empty result and no error.
 * WebView permission requests are granted only to the chat URL's scheme and host.
 */
package ru.quavinia.android.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.Application;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.eventbus.videochat.VideoChatBlockEvent;
import ru.quavinia.android.model.eventbus.videochat.VideoChatCloseEvent;
import ru.quavinia.android.model.videochat.ResultVideoChat;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;

public class VideoChatActivity extends BaseActivity {
    /**
     * Set by VideoChatActivity$$ViewInjector during ButterKnife.inject in onCreate and set to null
     * by ButterKnife.reset in onDestroy.
     */
    ProgressBar progressBar;
    WebView webView;
    /**Params*/
    private String videoChatUrl;
    private String contact;
    /**
     * Stays 0 unless the "call_id" extra is present; requestVideoChat sends call_id only when it
     * is non-zero.
     */
    private int callId;
    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String logTag = getClass().getSimpleName();

    private class VideoChatWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Fires for every finished page, including later navigations; after the first one it
            // only sets the visible state again.
            unregisterNetworkReceiver();
            logMessage("Finish loading url = " + url);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            Log.d("CHECK", "onReceivedSslError, ask to proceed it");
            logMessage("onReceivedSslError ");
            StringBuilder messageBuilder = new StringBuilder();
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoChatActivity.this);
            messageBuilder.append(String.format("%s\n", getString(R.string.ssl_certificate_error_notification)));
            // A primary error outside the four listed cases gets the same text as SSL_UNTRUSTED.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    messageBuilder.append(getString(R.string.ssl_certificate_notyetvalid_notification));
                    break;
                case SslError.SSL_EXPIRED:
                    messageBuilder.append(getString(R.string.ssl_certificate_expired_notification));
                    break;
                case SslError.SSL_IDMISMATCH:
                    messageBuilder.append(getString(R.string.ssl_certificate_idmismatch_notification));
                    break;
                case SslError.SSL_UNTRUSTED:
                    messageBuilder.append(getString(R.string.ssl_certificate_untrusted_notification));
                    break;
                default:
                    messageBuilder.append(getString(R.string.ssl_certificate_untrusted_notification));
                    break;
            }
            messageBuilder.append(String.format("\n%s", getString(R.string.ssl_certificate_accept_notification)));
            builder.setMessage(messageBuilder.toString());
            builder.setPositiveButton(getString(R.string.continue_operation), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logMessage("Loading url = " + url);
            view.loadUrl(url);
            return false;
        }
    }

    private class VideoChatWebChromClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            // When page script closes its window, the activity finishes, and onDestroy then
            // destroys the WebView.
            super.onCloseWindow(window);
            logMessage("web window is closed" );
            finish();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Only adds logging; the default handling of the alert still runs.
            logMessage("Receive JSAlert = " + message + "");
            return super.onJsAlert(view, url, message, result);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            logMessage("Obtain permissions");
            // Grants every requested resource when the request's origin has the chat URL's scheme
            // and host; any other origin, or a request before the URL is known, is denied.
            // PermissionRequest exists from API 21, hence the TargetApi annotation.
            if (isVideoChatOrigin(request.getOrigin())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }
    }

    /**
     * Compares only scheme and host, ignoring case; port and path are not checked. For example,
     * HTTPS and https with the same host match, while http against https does not. A chat URL
     * without a scheme or host never matches.
     */
    private boolean isVideoChatOrigin(Uri origin) {
        if (origin == null || videoChatUrl == null) {
            return false;
        }
        Uri chat = Uri.parse(videoChatUrl);
        return chat.getScheme() != null && chat.getHost() != null
                && chat.getScheme().equalsIgnoreCase(origin.getScheme())
                && chat.getHost().equalsIgnoreCase(origin.getHost());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void configureWebView(WebView view) {
        // API 19 and later draw the WebView on a hardware layer; earlier versions use a software
        // layer.
        if (Build.VERSION.SDK_INT >= 19) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings settings = view.getSettings();
        // The chat page relies on script and DOM storage; wide viewport with overview mode fits
        // the page width to the screen.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        // Pinch zoom stays on through the built-in controls, but the on-screen zoom buttons are
        // hidden above API 11.
        if (Build.VERSION.SDK_INT > 11) {
            settings.setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // A static setting, so on API 19 and later content debugging is turned on for every
            // WebView in the process.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Both clients must be set before loadUrl. Only VideoChatWebViewClient.onPageFinished
        // swaps the progress bar for the WebView, which registerNetworkReceiver hid in onCreate.
        view.setWebChromeClient(new VideoChatWebChromClient());
        view.setWebViewClient(new VideoChatWebViewClient());
        CookieManager cookieManager = CookieManager.getInstance();
        // setAcceptThirdPartyCookies is an API 21 call, covered by this method's TargetApi
        // annotation; it allows third-party cookies for this WebView only.
        cookieManager.setAcceptThirdPartyCookies(view, true);
    }

    @Override
    protected String getScreenTitle() {
        // Fixed text, also written into the custom action bar by initRealtimeChannels.
        return "Видеочат";
    }

    @Override
    public void onBackPressed() {
        // Back walks through the WebView's history first and closes the screen only when there is
        // none left.
        if(webView.canGoBack()){
            logMessage("WebView go back");
            webView.goBack();
        }else{
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. inject must bind the views before registerNetworkReceiver
        // touches webView and progressBar, and the request goes out only after the progress state
        // is shown.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_videochat);
        ButterKnife.inject(this);
        initRealtimeChannels();
        registerNetworkReceiver();
        Intent intent = getIntent();
        // With a "command" extra, contact and call_id come from the intent. Only the command
        // "accept" (any case) requests the chat; any other command sends no request and leaves the
        // progress bar showing.
        if(intent.hasExtra("command")){
            this.contact = intent.getStringExtra("contact");
            this.callId = intent.getIntExtra("call_id", 0);
            if(intent.getStringExtra("command").equalsIgnoreCase("accept")){
                requestVideoChat(this.callId);
            }
        }else if(intent.hasExtra("contact")){
            this.contact = intent.getStringExtra("contact");
            requestVideoChat(0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logMessage("WebView is Destroyed");
        // Runs before ButterKnife.reset, while the webView field is still bound.
        webView.destroy();
        ButterKnife.reset(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Shows the progress bar while the video chat page is not loaded yet
    private void registerNetworkReceiver() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    // Shows the loaded video chat page
    private void unregisterNetworkReceiver() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    // Sets up the action bar with a custom title view
    private void initRealtimeChannels() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        View customActionBar = LayoutInflater.from(this).inflate(R.layout.action_bar_simple, null);
        TextView title = (TextView) customActionBar.findViewById(ru.quavinia.android.R.id.action_bar_title);
        title.setText(getScreenTitle());
        getSupportActionBar().setCustomView(customActionBar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }
    private void loadVideoChatUrl() {
        // After onDestroy has reset the views, webView is null, so a response that arrives late is
        // ignored here.
        if (webView == null) {
            return;
        }
        configureWebView(webView);
        webView.loadUrl(videoChatUrl);
    }

    /**
     * Builds a "videochat" request with the contact and, when callId is non-zero, call_id, then
     * enqueues it. For example, requestVideoChat(0) sends only contact, while requestVideoChat(42)
     * sends contact and call_id 42. A network failure, a null body or a server error shows a toast
     * and finishes; otherwise the returned URL is loaded.
     */
    public void requestVideoChat(int callId) {
        Map<String, Object> params = new HashMap<>();
        params.put("contact", contact);
        if(callId != 0){
            params.put("call_id", callId);
        }
        String requestUrl = RequestUtil.buildRequest("videochat", null, params);
        Application.getVideochatModelApi()
                .getVideoChat(requestUrl)
                .enqueue(new Callback<ResultVideoChat>() {
                    @Override
                    public void onFailure(Call<ResultVideoChat> call, Throwable t) {
                        ToastHelper.showError(VideoChatActivity.this, "request error.");
                        finish();
                    }
                    @Override
                    public void onResponse(Call<ResultVideoChat> call, Response<ResultVideoChat> response) {
                        // A null body shows an error toast and closes the screen.
                        if(response.body() != null){
                            ResultVideoChat result = response.body();
                            if(result.getError() == null){
                                videoChatUrl = result.getVideochatUrl();
                                loadVideoChatUrl();
                            }else{
                                ToastHelper.showError(VideoChatActivity.this, result.getError().getMessage());
                                finish();
                            }
                        }else{
                            ToastHelper.showError(VideoChatActivity.this, "request error.");
                            finish();
                        }
                    }
                });
    }

    /**
     * Posts videochat-reject with the contact and closeReason sent under the call_id key. The
     * screen finishes only for a body whose result is null or empty and whose error is null. A
     * logged error, a non-empty result or a null body leaves it open.
     */
    private void rejectCall(String contact, int closeReason) {
        Map<String, Object> params = new HashMap<>();
        params.put("contact", contact);
        params.put("call_id", closeReason);
        String requestUrl = RequestUtil.buildRequest("videochat", "videochat-reject", params);
        Application.getVideochatModelApi()
                .postVideochatCommand(requestUrl)
                .enqueue(new Callback<ResultEmpty>() {
                    @Override
                    public void onFailure(Call<ResultEmpty> call, Throwable t) {
                        logMessage("closeVideoChat Error:" + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                        if(response.body() != null) {
                            ResultEmpty result = response.body();
                            if (result.getResult() == null || result.getResult().size() == 0) {
                                if (result.getError() != null) {
                                    logMessage("closeVideoChat Error:" + result.getError().getMessage());
                                } else {
                                    // Clears the global Application.initialized flag before
                                    // finishing.
                                    Application.initialized = false;
                                    logMessage("closeVideoChat after finished");
                                    finish();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Chooses videochat-block or videochat-unblock by shouldBlock and posts it with the contact.
     * Success is judged as in rejectCall and leads to clearing the flag and finishing. shouldBlock
     * is final so the callback can read it.
     */
    private void setContactBlocked(String contact, final boolean shouldBlock) {
        Map<String, Object> params = new HashMap<>();
        params.put("contact", contact);
        String requestUrl;
        if(shouldBlock){
            requestUrl = RequestUtil.buildRequest("videochat", "videochat-block", params);
        } else {
            requestUrl = RequestUtil.buildRequest("videochat", "videochat-unblock", params);
        }

        Application.getVideochatModelApi()
                .postVideochatAction(requestUrl)
                .enqueue(new Callback<ResultEmpty>() {
                    @Override
                    public void onFailure(Call<ResultEmpty> call, Throwable t) {
                        logMessage("blockVideoChat Error:" + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                        if(response.body() != null) {
                            ResultEmpty result = response.body();
                            if (result.getResult() == null || result.getResult().size() == 0) {
                                if (result.getError() != null) {
                                    logMessage("blockVideoChat Error:" + result.getError().getMessage());
                                } else {
                                    if (shouldBlock) {
                                        logMessage("Close after block/unblock: BLOCK SUCCESS");
                                    } else {
                                        logMessage("Close after block/unblock: UNBLOCK SUCCESS");
                                    }
                                    Application.initialized = false;
                                    finish();
                                }
                            }
                        }
                    }
                });
    }

    void logMessage(String message){
        // Every trace goes out at error level under logTag, with a fixed prefix on its own line.
        Log.e(logTag, "MyLove VideoChat:\n " + message);
    }

    /**
     * Изменить статус блокировки пользователем {user_id}
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onVideoChatBlock(VideoChatBlockEvent event) {
        // Delivered on the main thread. The event's userId is sent as the contact, and blocked
        // chooses block or unblock.
        logMessage("Videochat is blocked notification");
        setContactBlocked(event.userId, event.blocked);
    }
    /**
     * Закрыть видеочат
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onVideoChatClose(VideoChatCloseEvent event) {
        // The event's message is sent as the contact and its closeReason as the call_id value.
        logMessage("Videochat is ended notification");
        rejectCall(event.message, event.closeReason);
    }
}
