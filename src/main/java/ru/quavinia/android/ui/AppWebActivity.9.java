package ru.quavinia.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.snackbar.Snackbar;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import ru.quavinia.android.utils.EdgeToEdgeHelper;
import ru.quavinia.android.utils.PermissionUtils;

public class AppWebActivity extends AppCompatActivity {

    private static final int PERMISSION_CAMERA_FOR_VIDEO = 2222;

    Activity activity;

    String imageMimeType;

    EdgeToEdgeHelper edgeToEdgeHelper;

    ArrayList callbackQueue;
    boolean isShowFileChooser;
    Uri photoUri;

    boolean isBiometricEnabled;

    boolean allowMultiple;

    private boolean internalFlag;

    /**
     * Scales so the longer side becomes 1920 px, keeping the aspect ratio. 4000x3000 becomes
     * 1920x1440 and 800x600 becomes 1920x1440 too, so small images are enlarged.
     */
    public byte[] resizeBitmap(byte[] content, int width, int height) {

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
        return outStream.toByteArray();
    }

    boolean fileChooserCancelled;

    boolean isSecurePage;

    class AppChromeClient extends WebChromeClient {

        private final String tag = WebChromeClient.class.getName();

        private void handleBlankTarget2(WebView webView, String url, int type) {

            // A hit test with no link yields no URL, and nothing is opened.
            if (url == null) {
                return;
            }
            Log.d(tag, "-------> handleBlankTarget() url = " + url);

            String res = resolveJsValue(AppWebActivity.this, url, "blank");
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
            WebView.HitTestResult result = view.getHitTestResult();
            final int type = result.getType();
            Log.d(tag, "--------> onCreateWindow() type = " + type);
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

            notifyChromeEvent(AppWebActivity.this, tag, "onPermissionRequest");
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            super.onPermissionRequestCanceled(request);
            notifyChromeEvent(AppWebActivity.this, tag, "onPermissionRequestCanceled");
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress can reach 100 more than once per page, so the steps below may repeat.
            if (newProgress == 100) {

                Log.d(tag, "---------> onProgressChanged: 100");

                reportFullyDrawn();
                activity.reportFullyDrawn();
                isBiometricEnabled = true;

                if (isSecurePage) {
                    // The flag is cleared first so the callback bridge is set only once per secure
                    // page.
                    isSecurePage = false;
                    boolean isPaymentPending = isPaymentPending(AppWebActivity.this);
                    setCallbackBridge(AppWebActivity.this, isPaymentPending);
                }

                onPageFullyLoaded(AppWebActivity.this);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d(tag, "onShowFileChooser");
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
            setFileUploadCallback(filePathCallback);
            if (isShowFileChooser) {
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

    public interface MediaEventListener {

        void onMediaChanged(String mediaId, Uri mediaUri, int isDeleted);

    }


}
