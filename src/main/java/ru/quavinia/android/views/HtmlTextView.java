/*
 * Only gives JellyBeanSpanFixTextView, which recovers from IndexOutOfBoundsException during
 * measurement, a second class name.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.util.AttributeSet;

public class HtmlTextView extends JellyBeanSpanFixTextView {
  public HtmlTextView(Context context) {
    super(context);
  }

  public HtmlTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
