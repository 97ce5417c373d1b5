/*
 * Binds VideoChatActivity's progressBar and webView fields to the R.id.progress and
 * R.id.videochat_webview views, and clears both in reset. findRequiredView fails if a view is
 * missing, and its message uses the quoted label, which for the WebView is 'videochatView'.
 */
package ru.quavinia.android.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class VideoChatActivity$$ViewInjector<T extends VideoChatActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.progressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.progress, "field 'progressBar'"), R.id.progress, "field 'progressBar'");
    target.webView = (WebView) finder.castView((View) finder.findRequiredView(source, R.id.videochat_webview, "field 'videochatView'"), R.id.videochat_webview, "field 'videochatView'");
  }

  @Override public void reset(T target) {
    target.progressBar = null;
    target.webView = null;
  }
}
