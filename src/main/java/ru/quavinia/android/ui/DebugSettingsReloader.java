/*
 * Reloads the activity's web view at the given base URL plus /system/webview/ when debug settings
 * change. The load is posted to the main thread, where WebView calls have to run.
 */
package ru.quavinia.android.ui;

import ru.quavinia.android.AppExecutors;

class DebugSettingsReloader implements AppDebugHelper.SettingsChangeListener {
   final AppJavascriptInterface parent;

   DebugSettingsReloader(AppJavascriptInterface parent) {
      this.parent = parent;
   }

   @Override
   public final void onSettingsChanged(String baseUrl) {
      AppExecutors.create().getMainThread().execute(() -> {
         this.loadSystemWebview(baseUrl);
      });
   }

   private void loadSystemWebview(String baseUrl) {
      String url = baseUrl + "/system/webview/";
      AppWebActivity.getWebView(this.parent.webActivity).loadUrl(url);
   }
}
