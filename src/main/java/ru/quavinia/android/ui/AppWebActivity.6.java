package ru.quavinia.android.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONObject;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.R;
import ru.quavinia.android.utils.AppIcon;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.CredentialManagerMy;
import ru.quavinia.android.utils.EdgeToEdgeHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UriHelper;

public class AppWebActivity extends AppCompatActivity {

    private static ValueCallback fileUploadCallback;
    private AppPreferences preferences;
    private WebView webView;
    private ContentObserver mediaObserver;
    private static String pendingUrl2;

    private List urlPatterns = new ArrayList<>();
    CredentialManagerMy credentialManager;
    HashMap billingArgs;
    HashMap fileUrlToMimeType;
    Activity activity;
    Context context;
    EdgeToEdgeHelper edgeToEdgeHelper;
    String aliasNameToSelect;
    Uri photoUri;
    boolean allowMultiple;
    private boolean stateFlag;
    public interface MediaEventListener {
        void onMediaChanged(String tag, Uri uri, int flags);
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
        Uri normalizeUri = UriHelper.normalizeUri(intent.getData());
        if (normalizeUri == null) {
            Log.d("AppWebActivity", "--------> uri == null | return");
            return false;
        }
        Log.d("AppWebActivity", "--------> handleDeepLink() uri = " + normalizeUri.toString());
        if (normalizeUri.getScheme().equals(getString(R.string.app_open_url_scheme))) {
            Log.d("AppWebActivity", "-------> handeLinkWithAppScheme: " + normalizeUri.getScheme());
            String replace = normalizeUri.toString().replace(getString(R.string.app_open_url_scheme) + "://", "https://");
            Log.d("AppWebActivity", "---------> refactoredUrl (load) = " + replace);
            Log.d("AppWebActivity", "--------> call OpenUrl #3");
            openUrlInJs(Uri.parse(replace), false);
            return true;
        }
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
        hashMap.put("permission", str2);
        hashMap.put("shouldShowRequestPermission", Boolean.valueOf(z));
        hashMap.put("settings", z2 ? "enabled" : "disabled");
        hashMap.put("now", Long.valueOf(System.currentTimeMillis()));
        if (location != null) {
            hashMap.put("latitude", Double.valueOf(location.getLatitude()));
            hashMap.put("longitude", Double.valueOf(location.getLongitude()));
            hashMap.put("accuracy", Float.valueOf(location.getAccuracy()));
            hashMap.put("altitude", Double.valueOf(location.getAltitude()));
            hashMap.put("timestamp", Long.valueOf(location.getTime()));
            // getVerticalAccuracyMeters exists only from API 26, so older devices omit
            // altitudeAccuracy.
            if (Build.VERSION.SDK_INT >= 26) {
                hashMap.put("altitudeAccuracy", Float.valueOf(location.getVerticalAccuracyMeters()));
            }
            hashMap.put("speed", Float.valueOf(location.getSpeed()));
        }
        AppWebActivity appWebActivity = this;
        // The payload is delivered to the page on the UI thread, because the WebView must only be
        // touched there.
        runOnUiThread(() -> appWebActivity.sendResultMap(str, hashMap));
    }

    public boolean areNotificationsEnabled(Context context) {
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
            Cursor query = this.context.getContentResolver().query(uri, strArr, "image_id=?", new String[]{String.valueOf(j)}, null);
            String str2 = null;
            if (query != null) {
                if (query.moveToFirst()) {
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
                    InputStream openInputStream = contentResolver.openInputStream(uri);
                    try {
                        if (openInputStream != null) {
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
                hashMap.put("width", Integer.valueOf(mediaThumbnail2.getWidth()));
                hashMap.put("height", Integer.valueOf(mediaThumbnail2.getHeight()));
                sendRequestResult(str, hashMap);
                return;
            }
            HashMap hashMap2 = new HashMap();
            hashMap2.put("error", "Thumbnail not found");
            postLocationError(str, hashMap2);
        } catch (Exception e3) {
            HashMap hashMap3 = new HashMap();
            hashMap3.put("error", e3.getMessage());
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
        bundle.putInt("android:query-arg-limit", i);
        bundle.putStringArray("android:query-arg-sort-columns", new String[]{str2});
        bundle.putInt("android:query-arg-sort-direction", z ? 0 : 1);
        bundle.putString("android:query-arg-sql-selection", str);
        bundle.putStringArray("android:query-arg-sql-selection-args", strArr);
        return bundle;
    }

    public void stopMediaObserver(String cbId, String message) {
        try {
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
            sendRequestResult(cbId, result);
        } catch (Exception e) {
            Log.e("AppWebActivity", "------------> exception = " + e.getMessage());
            HashMap result = new HashMap();
            result.put("error", e.getMessage());
            sendRequestResult(cbId, result);
            postLocationError(cbId, result);
        }
    }


    public String determineFileChangeOperation2(Uri uri) {
        String str = "delete";
        try {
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
            return "delete";
        }
    }

    public void queryFilesByIds(String str, List list) {
        try {
            // Ids are bound as arguments instead of being written into the SQL
            String[] idArgs = new String[list.size()];
            for (int index = 0; index < list.size(); index++) {
                idArgs[index] = String.valueOf(list.get(index));
            }
            // One "?" is created per id, so the placeholder count always equals the argument
            // count. For example, three ids give "_id IN (?,?,?)".
            Cursor query = this.context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id", "_display_name", "_data", "_size", "date_added", "date_modified", "mime_type", "width", "height"}, "_id IN (" + TextUtils.join(",", Collections.nCopies(list.size(), "?")) + ")", idArgs, null);
            if (query != null) {
                ArrayList arrayList = new ArrayList();
                while (query.moveToNext()) {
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
            String str4 = "mime_type LIKE ?";
            if (str2.contains("/*")) {
                str2 = str2.replace("/*", "/%");
            }
            arrayList.add(str2);
            // The cursor is used only when it carries both media_id and modified. Otherwise the
            // query starts from the first page and filters on mime type alone.
            if (jSONObject != null && jSONObject.has("media_id") && jSONObject.has("modified")) {
                Log.d("AppWebActivity", "--------> cursor.media_id = " + jSONObject.getLong("media_id") + " | modified = " + jSONObject.getLong("modified"));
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
                Uri uri = contentUri.buildUpon().appendQueryParameter("limit", String.valueOf(i)).build();
                Log.d("AppWebActivity", "-----------> uri = " + uri);
                query = contentResolver.query(uri, strArr, str4, strArr2, str7);
            }
            if (query == null) {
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
            hashMap3.put("modified", str9);
            query.close();
            Log.d("AppWebActivity", "---------> cursorMap.media_id = " + hashMap3.get("media_id") + " | modified = " + hashMap3.get("modified"));
            hashMap.put("cursor", hashMap3);
            sendRequestResult(str, hashMap);
        } catch (Exception e2) {
            HashMap hashMap4 = new HashMap();
            Log.e("AppWebActivity", "--------> readMediaFiles() error = " + e2.getMessage());
            hashMap4.put("error", e2.getMessage());
            postLocationError(str, hashMap4);
        }
    }

    public Intent createImageCaptureIntent(final String str) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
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

}
