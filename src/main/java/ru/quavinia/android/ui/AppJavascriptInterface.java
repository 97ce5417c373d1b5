/*
 * Answers requests from the web page loaded in AppWebActivity. Each JsLoveApp.Listener method
 * receives a callback id from the page, does the native work and replies through AppWebActivity's
 * static invoke and access helpers, keyed by that id. All shared state lives in fields of the one
 * activity held here, such as the open file handles in pendingRequests and the callback ids kept
 * for later replies. Blocking file work runs on the network IO executor, and most replies and UI
 * changes are posted to the main thread, so a reply may come after the method returns.
 */
package ru.quavinia.android.ui;

import android.app.NotificationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.model.ShareModel;
import ru.quavinia.android.repository.PayInfoController;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppSignatureHelper;
import ru.quavinia.android.utils.EdgeToEdgeHelper;
import ru.quavinia.android.utils.SMSAutoHelper;
import ru.quavinia.android.vo.UrlPattern;

class AppJavascriptInterface implements JsLoveApp.Listener {
   /**
    * The activity whose fields hold all the state these handlers share and whose helpers send
    * every reply. It is final, so it is never replaced after construction.
    */
   final AppWebActivity webActivity;

   AppJavascriptInterface(AppWebActivity webActivity) {
      this.webActivity = webActivity;
   }

   @Override
   public final void appRestart(String callbackId) {
      // The page gets its success reply first; invokeClearState runs only afterwards, so the reply
      // is sent before the state is cleared.
      HashMap result = new HashMap();
      result.put("status", "success");
      AppWebActivity.invokeRequestResult(this.webActivity, callbackId, result);
      AppWebActivity.invokeClearState(this.webActivity);
   }

   @Override
   public final void biometricAuthSetup(String callbackId, boolean enabled) {
      // Enabling clears isBiometricOnLogin before starting the prompt, the opposite of
      // biometricAuthOnLogin. Disabling shows no prompt: it turns the preference off and answers
      // false on the main thread.
      if (enabled) {
         this.webActivity.isBiometricOnLogin = false;
         AppWebActivity.accessStartBiometricAuth(this.webActivity, callbackId);
      } else {
         AppPreferences.getInstance().setBiometricEnabled(false);
         AppExecutors.create().getMainThread().execute(() -> {
            this.replyBiometricDisabled(callbackId);
         });
      }
   }

   @Override
   public final void biometricAuthOnLogin(String callbackId, boolean enabled) {
      // Only the enabled case does anything. The id is kept in bioSetupCallbackId and the login
      // flag is set before the prompt starts. A false argument gets no reply from here.
      if (enabled) {
         this.webActivity.bioSetupCallbackId = callbackId;
         this.webActivity.isBiometricOnLogin = true;
         AppWebActivity.accessStartBiometricAuth(this.webActivity, callbackId);
      }
   }

   private void replyBiometricDisabled(String callbackId) {
      AppWebActivity.accessSendBooleanResult(this.webActivity, callbackId, false);
   }

   @Override
   public final void closeFile(String callbackId, String fileIndex) {
      String message = "--------> closeFile() fileIndex = " + fileIndex;
      Log.d("AppWebActivity", message);
      // Closing runs on the network IO executor, and the reply comes from closeFileHandle on that
      // thread.
      AppExecutors.create().getNetworkIO().execute(() -> {
         this.closeFileHandle(fileIndex, callbackId);
      });
   }

   private void closeFileHandle(String fileIndex, String callbackId) {
      // fileIndex must be the decimal string that openFile returned. Integer.valueOf throws
      // NumberFormatException on anything else, before any reply is sent. An unknown index gets a
      // "not found" error.
      RandomAccessFile file = (RandomAccessFile) this.webActivity.pendingRequests.get(Integer.valueOf(fileIndex));
      if (file != null) {
         try {
            // A failed close answers with the IOException's message under "error". A successful
            // close answers with "success" set to the string "true".
            file.close();
            HashMap result = new HashMap();
            result.put("success", "true");
            AppWebActivity.invokeRequestResult(this.webActivity, callbackId, result);
         } catch (IOException e) {
            HashMap error = new HashMap();
            error.put("error", e.getMessage());
            AppWebActivity.invokeRequestError(this.webActivity, callbackId, error);
         }
      } else {
         HashMap error = new HashMap();
         String message = "File '" + fileIndex + "' not found!";
         error.put("error", message);
         AppWebActivity.invokeRequestError(this.webActivity, callbackId, error);
      }
   }

   @Override
   public final void fileSystemPermission(String callbackId, String data) {
      AppWebActivity.callProcessJsRequest(this.webActivity, callbackId, data);
      this.webActivity.billingArgs = new HashMap<>();
   }

   @Override
   public final void fileSystemReadDirectory(String callbackId, String path) {
      // Starting a directory read resets the counter to 0 and replaces pendingRequests with an
      // empty map. Later openFile calls therefore number handles from 0 again, and handles opened
      // earlier can no longer be reached by index.
      this.webActivity.pendingDeepLink = path;
      AppWebActivity.setRequestCounter(this.webActivity, new AtomicInteger(0));
      this.webActivity.pendingRequests = new HashMap<>();
      this.webActivity.readDirectory(callbackId, path);
   }

   @Override
   public final void fileSystemRequestPermission(String callbackId, String data) {
      // The id and data are stored on the activity and no reply is sent here; the permission
      // request then starts with the data.
      this.webActivity.otpCode = callbackId;
      this.webActivity.filesRequestData = data;
      AppWebActivity.invokeStoragePermissions(this.webActivity, data);
   }

   @Override
   public final void fileSystemRequestSettings(String callbackId, String data) {
      // As with the permission request, the id and data are kept on the activity, and the app
      // settings screen opens without a reply from here.
      this.webActivity.filesRequestId = callbackId;
      this.webActivity.filesRequestData = data;
      AppWebActivity.accessOpenAppSettings(this.webActivity);
   }

   @Override
   public final void getDeviceUID(String callbackId) {
      // The secure settings lookup runs on the calling thread; only the reply carrying the
      // ANDROID_ID string is posted to the main thread.
      String androidId = Settings.Secure.getString(this.webActivity.activity.getContentResolver(), "android_id");
      AppExecutors.create().getMainThread().execute(() -> {
         this.replyDeviceUid(callbackId, androidId);
      });
   }

   private void replyDeviceUid(String callbackId, String androidId) {
      AppWebActivity.invokeHandleCallback(this.webActivity, callbackId, androidId);
   }

   @Override
   public final void initSettingsApp(String callbackId) {
      AppExecutors.create().getMainThread().execute(() -> {
         this.replySettingsInit(callbackId);
      });
   }

   private void replySettingsInit(String callbackId) {
      AppWebActivity.accessReceivedInitSettingsApp(this.webActivity, callbackId);
   }

   @Override
   public final void initWebview(List urlPatterns, String jsCode, String startUrl, ArrayList list, ShareModel shareModel, ArrayList callbackQueue, ArrayList webviewUrls, Boolean edgeToEdge) {
      // urlPatterns must not be null, because its size is read for logging before anything else.
      String message = "--------> initWebview() callback: urlPatterns.size = " + urlPatterns.size();
      Log.d("AppWebActivity", message);
      this.webActivity.cameraRequested = true;
      this.webActivity.uploadPath = startUrl;
      AppWebActivity.setFileList(this.webActivity, urlPatterns);
      this.webActivity.callbackQueue = callbackQueue;
      // webviewUrls replaces the stored list only when it has entries. A null or empty list keeps
      // the previous value.
      if (webviewUrls != null && !webviewUrls.isEmpty()) {
         this.webActivity.webviewUrls = webviewUrls;
      }

      // The list from getCallbacks is sorted in place, highest priority first, and that order is
      // what gets saved to preferences.
      Collections.sort(AppWebActivity.getCallbacks(this.webActivity), (pattern, otherPattern) -> comparePatternPriority(pattern, otherPattern));
      AppWebActivity.getPreferences(this.webActivity).setUrlPatterns(AppWebActivity.getCallbacks(this.webActivity));
      // The script is stored with the javascript: URL prefix already attached.
      message = "javascript:" + jsCode;
      AppWebActivity.getPreferences(this.webActivity).setInjectScript(message);
      // Expiry is 600000 ms, ten minutes after now. A call at 1000000 ms stores 1600000.
      long expirationTime = 600000L;
      expirationTime = System.currentTimeMillis() + expirationTime;
      AppWebActivity.getPreferences(this.webActivity).setExpirationTime(expirationTime);
      message = "--------> startUrl = " + startUrl;
      Log.d("AppWebActivity", message);
      message = "--------> call loadWebView()";
      Log.d("AppWebActivity", message);
      // Loading the start URL and the edge-to-edge change are each posted to the main thread. The
      // item list and the share model are handled on the calling thread between the two posts.
      AppExecutors.create().getMainThread().execute(() -> {
         this.loadWebView3(startUrl);
      });
      AppWebActivity.callHandleItemList(this.webActivity, list);
      AppPreferences.getInstance().setShareModel(shareModel);
      message = "----------> edgeToEdgeFlag ## = " + edgeToEdge;
      Log.d("AppWebActivity", message);
      AppExecutors.create().getMainThread().execute(() -> {
         this.applyEdgeToEdge(edgeToEdge);
      });
   }

   // sorts patterns by descending priority
   private static int comparePatternPriority(UrlPattern pattern, UrlPattern otherPattern) {
      // The arguments are swapped to sort in descending order, so priorities 1, 5, 3 become 5, 3,
      // 1. Integer.compare avoids the overflow a plain subtraction could hit with extreme values.
      return Integer.compare(otherPattern.getPriority(), pattern.getPriority());
   }

   private void loadWebView3(String startUrl) {
      AppWebActivity.accessLoadWebView(this.webActivity, startUrl);
      // clearHistoryOnLoad is set right after the load starts, in the same main-thread task.
      this.webActivity.clearHistoryOnLoad = true;
   }

   private void applyEdgeToEdge(Boolean edgeToEdge) {
      // A null flag counts as false and restores the system bars.
      if (edgeToEdge != null && edgeToEdge) {
         Log.d("AppWebActivity", "---------> enableEdgeToEdge call #");
         this.webActivity.edgeToEdgeHelper.enableEdgeToEdge2(this.webActivity.activity);
      } else {
         Log.d("AppWebActivity", "---------> disableEdgeToEdge call #");
         EdgeToEdgeHelper.restoreSystemBars(this.webActivity.activity);
      }
   }

   @Override
   public final void mediaConvertUrl(String callbackId) {
      // Replies at once with a fixed relative path under "url"; no native work is done.
      HashMap result = new HashMap();
      result.put("url", "/content_Ej6ohgha7a/fileConvert");
      AppWebActivity.invokeRequestResult(this.webActivity, callbackId, result);
   }

   @Override
   public final void mediaFiles(String callbackId, String mime, int limit, JSONObject cursor, String order) {
      String message = "---------> mediaFiles() mime = " + mime + " | limit = " + limit + " | cursor = " + cursor + " | order = " + order;
      Log.d("AppWebActivity", message);
      this.webActivity.readMediaFiles2(callbackId, mime, limit, cursor, order);
   }

   @Override
   public final void mediaFilesById(String callbackId, JSONArray mediaIds) {
      String message = "---------> mediaFilesById() mediaIds.size = " + mediaIds.length();
      Log.d("AppWebActivity", message);
      ArrayList ids = new ArrayList();
      int index = 0;

      // The outer loop runs exactly once. The inner loop copies every id as a string, then the
      // query starts and the method returns. A bad element aborts with a RuntimeException and no
      // reply.
      while (true) {
         while (index < mediaIds.length()) {
            try {
               String id = mediaIds.getString(index);
               ids.add(id);
            } catch (JSONException e) {
               throw new RuntimeException(e);
            }

            ++index;
         }

         this.webActivity.queryFilesByIds(callbackId, ids);
         return;
      }
   }

   @Override
   public final void mediaOff(String callbackId, String eventName, String functionName) {
      this.webActivity.stopMediaObserver(callbackId, eventName);
   }

   @Override
   public final void mediaOn(String callbackId, String eventName, String functionName) {
      String message = "---------> mediaOn() eventName = " + eventName;
      Log.d("AppWebActivity", message);
      // The JS function name goes into a MediaChangeForwarder together with this interface, and
      // the forwarder is handed to the observer started for eventName.
      this.webActivity.startMediaObserver(callbackId, eventName, new MediaChangeForwarder(this, functionName));
   }

   @Override
   public final void mediaThumbnail(String callbackId, long mediaId, int width, int height) {
      this.webActivity.readThumbnail(callbackId, mediaId, width, height);
   }

   @Override
   public final void onInAppBuy(String callbackId, String productId, String payload) {
      // The id is stored on the activity first. No branch of this method sends a reply itself.
      AppWebActivity.setUserCallbackId(this.webActivity, callbackId);
      String message = "--------> onInAppBuy: productId = " + productId;
      Log.d("AppWebActivity", message);
      // For a product that isPremium accepts, a connection state of 0 or below calls
      // restorePurchase with the payload, and a state above 0 shows the dialog. Any other product
      // goes to subscribe.
      boolean isSubscription = PayInfoController.isPremium(productId);
      if (isSubscription) {
         message = "--------> product is subscription";
         Log.d("AppWebActivity", message);
         String subscriptionsUrl = "https://play.google.com/store/account/subscriptions?package=com.dating.mylove";
         if (this.webActivity.payInfoController.getConnectionState() <= 0) {
            this.webActivity.payInfoController.restorePurchase(productId, payload);
         } else {
            String tag = "new_album_tag";
            // an active subscription exists: point the user to the store's subscription page once
            ActiveSubDialog dialog = (ActiveSubDialog)this.webActivity.getSupportFragmentManager().findFragmentByTag(tag);
            // Looking the dialog up by its tag first keeps repeated calls from stacking a second
            // copy while one is showing.
            if (dialog == null) {
               dialog = new ActiveSubDialog();
               dialog.setUrl(subscriptionsUrl);
               dialog.show(this.webActivity.getSupportFragmentManager(), tag);
            }
         }
      } else {
         message = "--------> product is inapp";
         Log.d("AppWebActivity", message);
         this.webActivity.payInfoController.subscribe(productId, payload);
      }
   }

   @Override
   public final void onInAppConsume(String callbackId, String productId, String payload) {
      String message = "---------> onInAppConsume: productId = " + productId;
      Log.d("AppWebActivity", message);
      // The id is stored before startPurchase runs; this method does not reply itself.
      AppWebActivity.setPurchaseCallbackId(this.webActivity, callbackId);
      this.webActivity.payInfoController.startPurchase(productId);
   }

   @Override
   public final void onInAppInit(String callbackId, List skus) {
      AppWebActivity.setSkusCallbackId(this.webActivity, callbackId);
      String message = "---------> onInAppInit(): skus.length = " + skus.size();
      Log.d("AppWebActivity", message);
      // Each element is cast to String only for logging. A non-String element throws
      // ClassCastException before querySkuDetails runs.
      Iterator iterator = skus.iterator();
      while (iterator.hasNext()) {
         String productId = (String)iterator.next();
         String productMessage = "---------> productId: = " + productId;
         Log.d("AppWebActivity", productMessage);
      }

      this.webActivity.payInfoController.querySkuDetails(skus);
   }

   @Override
   public final void onInAppQueryPurchases(String callbackId) {
      String message = "-----------> onInAppQueryPurchases():";
      Log.d("AppWebActivity", message);
      // The first readiness check only feeds the log; the second one picks the branch.
      boolean ready = this.webActivity.payInfoController.isReady();
      message = "-----------> isBillingConnected = " + ready;
      Log.d("AppWebActivity", message);
      ready = this.webActivity.payInfoController.isReady();
      if (!ready) {
         // When billing is not ready, purchases are not queried; connectBilling runs on the UI
         // thread instead.
         this.webActivity.runOnUiThread(() -> {
            this.connectBilling();
         });
      } else {
         this.webActivity.payInfoController.queryPurchases();
      }

      // The page always gets an empty success result right away, not the purchases. runOnUiThread
      // runs the task at once when already on the UI thread; otherwise it is queued after any
      // connectBilling posted above.
      this.webActivity.runOnUiThread(() -> {
         this.resolveCallback(callbackId);
      });
   }

   private void connectBilling() {
      this.webActivity.payInfoController.disconnect();
   }

   private void resolveCallback(String callbackId) {
      AppWebActivity.invokeRequestResult(this.webActivity, callbackId, new HashMap());
   }

   @Override
   public final void onInAppReview(String callbackId) {
      String message = "-------------> receive inAppReview callback id = " + callbackId;
      Log.d("AppWebActivity", message);
      // Only logs the id and asks the review helper; no reply is sent to the page from here.
      this.webActivity.inappReviewHelper.requestReview();
   }

   @Override
   public final void onLocationGet(String callbackId, JsLoveApp.LocationTimeout timeout) {
      Log.d("AppWebActivity", "---------------> onLocationGet()");
      AppWebActivity.notifyLocationTimeout(this.webActivity, callbackId, timeout);
   }

   @Override
   public final void onLocationRequestPermission(String callbackId) {
      // The id is queued before the request so that the permission result, delivered to the
      // activity under request code 5, can be answered. The preference then records that the
      // request was made.
      AppWebActivity.getPendingResponseIds(this.webActivity).add(callbackId);
      String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
      ActivityCompat.requestPermissions(this.webActivity, permissions, 5);
      AppPreferences.getInstance().setLocationPermissionRequested(true);
   }

   @Override
   public final void onLocationRequestSettings(String callbackId) {
      AppWebActivity.getRequestResultIds(this.webActivity).add(callbackId);
      String message = "-------------> onLocationRequestSettings() callbackId = " + callbackId;
      Log.d("AppWebActivity", message);
      boolean locationEnabled = AndroidUtils.isLocationEnabled(this.webActivity.activity);
      message = "-------------> locationSettingsEnabled " + locationEnabled;
      Log.d("AppWebActivity", message);
      // With location on, the app settings screen opens under request code 3; with it off, the
      // system location settings open under 333. The id is stored first for the later reply.
      if (locationEnabled) {
         AndroidUtils.openAppSettings(this.webActivity.activity, 3);
      } else {
         AndroidUtils.openLocationSettings(this.webActivity.activity, 333);
      }
   }

   @Override
   public final void onNativeOauth(String social, JsLoveApp.Credentials credentials, String callbackId) {
      String message = "-------> onNativeOauth() social = " + social;
      Log.d("AppWebActivity", message);
      // Neither credentials nor social may be null, because both are dereferenced before any
      // check.
      message = "-------> credentials.responseType = " + credentials.response_type;
      Log.d("AppWebActivity", message);
      this.webActivity.credentials = credentials;
      this.webActivity.jsBridgeName = social;
      // The id is stored with setLocationCallbackId, and sendResultToPage reads it back from
      // there.
      AppWebActivity.setLocationCallbackId(this.webActivity, callbackId);
      // only Google sign-in with an id token is handled natively
      boolean isGoogle = social.equals("gp");
      // "gp" with responseType "idToken", in any letter case, starts invokeRefresh. "gp" with any
      // other responseType, or a null one, gets an error. Any other social value gets no reply
      // here.
      if (isGoogle) {
         String responseType = credentials.response_type;
         if (responseType != null) {
            boolean isIdToken = responseType.equalsIgnoreCase("idToken");
            if (isIdToken) {
               AppWebActivity.invokeRefresh(this.webActivity);
               return;
            }
         }

         HashMap error = new HashMap();
         error.put("status", "error");
         error.put("message", "Not acceptable responseType!");
         this.webActivity.runOnUiThread(() -> {
            this.sendResultToPage(error);
         });
      }
   }

   private void sendResultToPage(HashMap result) {
      AppWebActivity activity = this.webActivity;
      // The id is read from the activity when the task runs, not captured earlier, so it answers
      // whichever id setLocationCallbackId stored last.
      String callbackId = AppWebActivity.getLocationCallbackId(activity);
      AppWebActivity.invokeRequestError(activity, callbackId, result);
   }

   @Override
   public final void onPushPermission(String callbackId) {
      this.webActivity.sendPendingCallbacks(callbackId);
   }

   @Override
   public final void onPushRequestPermission(String callbackId) {
      int sdkInt = Build.VERSION.SDK_INT;
      String message = "--------> onPushRequestPermission: Build.VERSION.SDK_INT = " + sdkInt;
      Log.d("AppWebActivity", message);
      // API 33 added the runtime notification permission, so the permission is requested only from
      // that level up. Older versions just check whether notifications are on. They answer through
      // sendPendingCallbacks if so, and through invokeProcessToken with a null token if not.
      if (sdkInt >= 33) {
         AppWebActivity.invokePushPermissions(this.webActivity, callbackId);
      } else {
         boolean notificationsEnabled = NotificationManagerCompat.from(this.webActivity.context).areNotificationsEnabled();
         if (notificationsEnabled) {
            this.webActivity.sendPendingCallbacks(callbackId);
         } else {
            AppWebActivity.invokeProcessToken(this.webActivity, null, callbackId);
         }
      }
   }

   @Override
   public final void onPushRequestSettings(String callbackId) {
      // Opens the app settings; the callback id is neither stored nor answered here.
      AppWebActivity.accessOpenAppSettings(this.webActivity);
   }

   @Override
   public final void onPushResetPermission(String callbackId) {
      this.webActivity.serviceProvider.resetPermission(callbackId);
   }

   @Override
   public final void onReceivedJavaException(String callbackId, Exception exception) {
      // A null exception message goes into the map as null under "exception".
      Map error = new HashMap();
      String message = exception.getMessage();
      error.put("exception", message);
      AppWebActivity.invokeRequestError(this.webActivity, callbackId, error);
   }

   @Override
   public final void onSavePasswordManagerCreds(String callbackId, String login, String password) {
      this.webActivity.loadingUrl = callbackId;
   }

   @Override
   public final void openFile(String callbackId, String filename, String mode) {
      String message = "-----------> openFile() filename = " + filename;
      Log.d("AppWebActivity", message);
      // Opening runs on the network IO executor, and the reply comes from openFileHandle on that
      // thread.
      AppExecutors.create().getNetworkIO().execute(() -> {
         this.openFileHandle(filename, mode, callbackId);
      });
   }

   private void openFileHandle(String filePath, String mode, String callbackId) {
      try {
         String message = "----------> filePath = " + filePath;
         Log.d("AppWebActivity", message);
         // mode is passed straight to RandomAccessFile, which accepts only "r", "rw", "rws" or
         // "rwd". Any other value throws IllegalArgumentException. That exception is not caught
         // here, so no reply is sent.
         RandomAccessFile file = new RandomAccessFile(filePath, mode);
         AtomicInteger counter = AppWebActivity.getRequestCounter(this.webActivity);
         // getAndIncrement hands out 0, 1, 2 and so on per counter, so the first file opened after
         // fileSystemReadDirectory gets index 0 and the second gets 1. The page receives the index
         // as a decimal string and passes it back to readFile and closeFile.
         int fileIndex = counter.getAndIncrement();
         this.webActivity.pendingRequests.put(fileIndex, file);
         String fileIndexString = String.valueOf(fileIndex);
         AppWebActivity.invokePostResult(this.webActivity, callbackId, fileIndexString);
      } catch (FileNotFoundException e) {
         HashMap error = new HashMap();
         String message = e.getMessage();
         error.put("error", message);
         AppWebActivity.invokeRequestError(this.webActivity, callbackId, error);
      }
   }

   @Override
   public final void openTab(String callbackId, String url) {
      String message = "---------> openTab() url = " + url;
      Log.d("AppWebActivity", message);
      // A null url gets no reply at all. Otherwise parsing happens here, and the open and the
      // success reply happen on the main thread.
      if (url != null) {
         Uri uri = Uri.parse(url);
         AppExecutors.create().getMainThread().execute(() -> {
            this.saveUriAndReplySuccess(uri, callbackId);
         });
      }
   }

   private void saveUriAndReplySuccess(Uri uri, String callbackId) {
      AppWebActivity.invokeOpenUri(this.webActivity, uri);
      // Success is reported right after invokeOpenUri returns, without any result from the opened
      // screen.
      HashMap result = new HashMap();
      result.put("result", "success");
      AppWebActivity.invokeRequestResult(this.webActivity, callbackId, result);
   }

   @Override
   public final void passManagerKeychain(String callbackId, String data) {
      this.webActivity.baseUrl = callbackId;
   }

   @Override
   public final void passManagerLogins(String callbackId) {
      this.webActivity.pendingUrl = callbackId;
   }

   @Override
   public final void pushNotifClose(String callbackId, String notifTag) {
      String message = "----------> pushNotifClose() notifTag = " + notifTag;
      Log.d("AppWebActivity", message);
      // getActiveNotifications lists only this app's notifications that are still showing.
      NotificationManager notificationManager = (NotificationManager)this.webActivity.context.getSystemService("notification");
      StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
      message = "----------> notiList.size = " + notifications.length;
      Log.d("AppWebActivity", message);
      int index = 0;

      while (index < notifications.length) {
         String tag = notifications[index].getTag();
         message = "-----------> notiList[i].getTag() = " + tag;
         Log.d("AppWebActivity", message);
         tag = notifications[index].getTag();
         // Tags are compared exactly, and a null notifTag matches nothing. Example: active tags
         // "a", "b", "a" with notifTag "a" cancel two notifications and post two badge resets.
         boolean matches = tag != null && tag.equals(notifTag);
         if (matches) {
            message = "-----------> ";
            Log.d("AppWebActivity", message);
            int notifId = notifications[index].getId();
            String clearMessage = "---------> clear notif: notifTag = " + notifTag + " | notifId = " + notifId;
            Log.d("AppWebActivity", clearMessage);
            // Cancelling needs both tag and id, because several notifications with different ids
            // can share one tag.
            notificationManager.cancel(notifTag, notifId);
            AppExecutors.create().getMainThread().execute(() -> {
               this.clearHonorBadge();
            });
         }

         ++index;
      }
   }

   private void clearHonorBadge() {
      // The device string is checked for two fixed spellings, one all lowercase and one all
      // uppercase. contains is case-sensitive, so a mixed-case spelling returns without touching
      // the badge.
      String device = this.webActivity.getDeviceFromUserAgent2();
      if (!device.contains("honor")) {
         device = this.webActivity.getDeviceFromUserAgent2();
         if (!device.contains("HONOR")) {
            return;
         }
      }

      String message = "--------. ShortcutBadger.applyCount(context, 0)";
      Log.d("AppWebActivity", message);
      // A count of 0 clears the launcher badge.
      ShortcutBadger.applyCount(this.webActivity.context, 0);
   }

   @Override
   public final void readFile(String callbackId, String fileIndex, Integer length) {
      // Reading runs on the network IO executor, and the reply comes from readFileChunk.
      AppExecutors.create().getNetworkIO().execute(() -> {
         this.readFileChunk(fileIndex, length, callbackId);
      });
   }

   private void readFileChunk(String fileIndex, Integer length, String callbackId) {
      RandomAccessFile file = (RandomAccessFile) this.webActivity.pendingRequests.get(Integer.valueOf(fileIndex));
      if (file != null) {
         // A handle keeps its file pointer between calls, so repeated reads on one index return
         // consecutive chunks.
         try {
            // without a length the rest of the file is read
            byte[] buffer = new byte[length != null ? length.intValue() : (int) file.length()];
            // read may return fewer bytes than the buffer holds; only the bytes actually read are
            // turned into the string.
            int read = file.read(buffer);
            // -1 means the pointer was already at the end. It is reported as an error rather than
            // as an empty result.
            if (read == -1) {
               HashMap error = new HashMap();
               error.put("error", "End of file reached.");
               AppWebActivity.invokeRequestError(this.webActivity, callbackId, error);
            } else {
               // ISO-8859-1 maps every byte to exactly one char
               String data = new String(buffer, 0, read, "ISO-8859-1");
               AppWebActivity.invokePostResult(this.webActivity, callbackId, data);
            }
         } catch (IOException e) {
            e.printStackTrace();
            HashMap error = new HashMap();
            String message = e.getMessage();
            error.put("error", message);
            AppWebActivity.invokeRequestError(this.webActivity, callbackId, error);
         }
      } else {
         HashMap error = new HashMap();
         String message = "File '" + fileIndex + "' not found!";
         error.put("error", message);
         AppWebActivity.invokeRequestError(this.webActivity, callbackId, error);
      }
   }

   @Override
   public final void safeAreaInset(String callbackId) {
      String message = "-------> safeAreaInset() callbackId = " + callbackId;
      EdgeToEdgeHelper helper = this.webActivity.edgeToEdgeHelper;
      String withState = message + " | edgeToEdgeHelper.isEdgeToEdge() = " + helper.isEnabled();
      String fullMessage = withState + " | edgeToEdgeHelper.getPreviousSystemBars() = " + this.webActivity.edgeToEdgeHelper.getPreviousSystemBars2();
      Log.d("AppWebActivity", fullMessage);
      // The log records the edge-to-edge state; the reply itself comes from invokeHandleUrl.
      AppWebActivity.invokeHandleUrl(this.webActivity, callbackId);
   }

   @Override
   public final void selectAppIcon(String callbackId, String iconName) {
      this.webActivity.selectAppIcon2(iconName);
   }

   @Override
   public final void setSystemBarsAppearance(String callbackId, String top, String bottom) {
      String message = "-------------> setSystemBarsAppearance() top = " + top + " | bottom = " + bottom;
      boolean edgeToEdge = this.webActivity.edgeToEdgeHelper.isEnabled();
      message = message + " | isEdgeToEdge = " + edgeToEdge;
      Log.d("AppWebActivity", message);
      // The top and bottom styles are stored on the activity before the appearance is applied to
      // the decor view.
      this.webActivity.pendingVideoPath = top;
      this.webActivity.navBarStyle = bottom;
      AppWebActivity.callApplySystemBarAppearance(this.webActivity, this.webActivity.getWindow().getDecorView());
   }

   @Override
   public final void showCameraChooser(String callbackId) {
      Log.d("AppWebActivity", "----------> showCameraChooser()");
      // Only stores the id and sets captureMode; nothing opens and no reply is sent from here.
      AppWebActivity.setPendingFileType(this.webActivity, callbackId);
      this.webActivity.captureMode = true;
   }

   @Override
   public final void showPanelDebug() {
      // The debug dialog is built on the main thread. Its reload action loads getAdminWebUrl into
      // the web view, and settings changes go to a DebugSettingsReloader tied to this interface.
      AppExecutors.create().getMainThread().execute(() -> {
         this.openDebugPanel();
      });
   }

   private void openDebugPanel() {
      DebugSettingsReloader settingsListener = new DebugSettingsReloader(this);
      AppDebugHelper.newInstance().showDebugDialog(this.webActivity.context, () -> this.reloadPage(), settingsListener, this.webActivity.activity);
   }

   private void reloadPage() {
      AppWebActivity.getWebView(this.webActivity).loadUrl(this.webActivity.getAdminWebUrl());
   }

   @Override
   public final void smsOtpStart(String callbackId) {
      String message = "-----------> otpStatus: smsOtpStart() callbackId = " + callbackId;
      Log.d("AppWebActivity", message);
      // Both start methods set isHistoryLaunch, store the id in otpCallbackId and register the SMS
      // receiver before the helper starts listening. This one uses the one-tap start;
      // smsRetrieveStart uses the automatic one.
      this.webActivity.isHistoryLaunch = true;
      this.webActivity.otpCallbackId = callbackId;
      AppWebActivity.callRegisterSmsReceiver(this.webActivity);
      AppWebActivity activity = this.webActivity;
      SMSAutoHelper smsHelper = new SMSAutoHelper(activity.smsListener, activity.context);
      smsHelper.startOneTapSmsReceive2();
   }

   @Override
   public final void smsOtpStop(String callbackId) {
      Log.d("AppWebActivity", "-----------> otpStatus: smsOtpStop()");
      // Stopping one-tap only clears the flag and, unlike smsRetrieveStop, sends no reply.
      this.webActivity.isHistoryLaunch = false;
   }

   @Override
   public final void smsRetrieveHash(String callbackId) {
      Log.d("AppWebActivity", "-----------> otpStatus: smsRetrieveHash()");
      // Takes the first signature hash the helper returns; an empty list throws
      // IndexOutOfBoundsException on the calling thread before any reply. The lookup runs here,
      // and only the reply is posted to the main thread.
      String otpHash = (String) new AppSignatureHelper(this.webActivity.context).getAppSignatures().get(0);
      String message = "-----------> otpStatus: otpHash = " + otpHash;
      Log.d("AppWebActivity", message);
      AppExecutors.create().getMainThread().execute(() -> {
         this.replyOtpHash(callbackId, otpHash);
      });
   }

   private void replyOtpHash(String callbackId, String otpHash) {
      AppWebActivity.invokeHandleCallback(this.webActivity, callbackId, otpHash);
   }

   @Override
   public final void smsRetrieveStart(String callbackId) {
      Log.d("AppWebActivity", "-----------> otpStatus: smsRetrieveStart()");
      this.webActivity.isHistoryLaunch = true;
      this.webActivity.otpCallbackId = callbackId;
      AppWebActivity.callRegisterSmsReceiver(this.webActivity);
      AppWebActivity activity = this.webActivity;
      SMSAutoHelper smsHelper = new SMSAutoHelper(activity.smsListener, activity.context);
      smsHelper.startAutoSmsReceive2();
   }

   @Override
   public final void smsRetrieveStop(String callbackId) {
      Log.d("AppWebActivity", "-----------> otpStatus: smsRetrieveStop()");
      // The flag is cleared at once, and the page is answered through invokeSetPending on the main
      // thread.
      this.webActivity.isHistoryLaunch = false;
      AppExecutors.create().getMainThread().execute(() -> {
         this.notifySmsStopped(callbackId);
      });
   }

   private void notifySmsStopped(String callbackId) {
      AppWebActivity.invokeSetPending(this.webActivity, callbackId);
   }

   @Override
   public final void updatePushBadge(String callbackId, int count) {
   }
}
