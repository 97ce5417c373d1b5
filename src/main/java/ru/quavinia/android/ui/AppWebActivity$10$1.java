package ru.quavinia.android.ui;

import ru.quavinia.android.AppExecutors;

class AppWebActivity$10$1 implements AppDebugHelper.SettingsChangeListener {
   final AppWebActivity$10 parent;

   AppWebActivity$10$1(AppWebActivity$10 parent) {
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
