/*
 * Extends the platform web view so other code can react to scrolling. Each scroll change runs the
 * normal WebView handling first. It then passes the new left and top offsets to one optional
 * registered callback.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollableWebView extends WebView {
    /**
     * Holds at most one listener; a new setter call replaces the old one, and null turns reporting
     * off.
     */
    private OnScrollChangedCallback scrollCallback;

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollCallback != null) {
            // Only the new offsets are passed on; the previous ones are dropped.
            scrollCallback.onScrolled(l, t);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        scrollCallback = callback;
    }

    public interface OnScrollChangedCallback {
        void onScrolled(int l, int t);
    }
}
