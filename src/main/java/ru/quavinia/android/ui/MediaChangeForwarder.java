/*
 * Turns one media content change into a one-element JSON array and passes it to the page by
 * calling the JavaScript function named by the callback id in the activity's web view. The flag
 * bits give the operation; when no bit is set, the activity decides. Inserts and updates attach
 * the row's media info, read back through the content resolver. Deletes attach only the id taken
 * from the URI's last path segment.
 */
package ru.quavinia.android.ui;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

class MediaChangeForwarder implements AppWebActivity.MediaEventListener {
   final String val$callbackId;
   final AppJavascriptInterface parent;

   MediaChangeForwarder(AppJavascriptInterface parent, String callbackId) {
      this.parent = parent;
      this.val$callbackId = callbackId;
   }

   @Override
   public void onMediaChanged(String eventName, Uri uri, int flags) {
      String message = "---------> onEvent(): eventName = " + eventName + " | uri = " + uri;
      Log.d("AppWebActivity", message);
      String operation;
      // The bits are tested in this order and the first match wins, so flags 12 (4 and 8 both set)
      // count as insert.
      if ((flags & 4) != 0) {
         message = "Insert operation detected: " + uri;
         Log.d("ContentObserver", message);
         operation = "insert";
      } else if ((flags & 8) != 0) {
         message = "Update operation detected: " + uri;
         Log.d("ContentObserver", message);
         operation = "update";
      } else if ((flags & 16) != 0) {
         message = "Delete operation detected: " + uri;
         Log.d("ContentObserver", message);
         operation = "delete";
      } else {
         // Whatever string comes back becomes the action. A value other than insert, update or
         // delete produces an event that has only its action.
         operation = this.parent.webActivity.determineFileChangeOperation2(uri);
         message = "Unknown operation detected: " + uri + " | operation = " + operation;
         Log.d("ContentObserver", message);
      }

      ArrayList events = new ArrayList();
      HashMap event = new HashMap<>();
      event.put("action", operation);
      if (!operation.equals("insert") && !operation.equals("update")) {
         if (operation.equals("delete")) {
            Map file = new HashMap();
            String uriString = uri.toString();
            int lastSlash = uri.toString().lastIndexOf("/");
            String mediaId = uriString.substring(lastSlash + 1);
            Pattern digitPattern = Pattern.compile("([0-9])");
            // only report the deletion when the last path segment looks like a media id
            if (digitPattern.matcher(mediaId).find()) {
               String deletedMessage = "----------> mediaId deleted = " + mediaId;
               Log.d("AppWebActivity", deletedMessage);
               file.put("media_id", mediaId);
               event.put("file", file);
            }
         }
      } else {
         // A null or empty cursor leaves the event without a file entry, but the event is still
         // sent.
         Cursor cursor = this.parent.webActivity.context.getContentResolver().query(uri, null, null, null, null);
         if (cursor != null && cursor.moveToFirst()) {
            event.put("file", this.parent.webActivity.buildMediaInfo(cursor));
         }
      }

      events.add(event);
      Gson gson = new Gson();
      String json = gson.toJson(events);
      // The callback id is used verbatim as the function name. Example: id cb with a delete of 42
      // builds javascript:cb([{"action":"delete","file":{"media_id":"42"}}]);
      String call = this.val$callbackId + "(" + json + ");";
      String script = "javascript:" + call;
      message = "----------> loadJavascriptFunc = " + script;
      Log.d("AppWebActivity", message);
      AppWebActivity.getWebView(this.parent.webActivity).loadUrl(script);
   }
}
