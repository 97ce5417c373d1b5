/*
 * Turns a time value into a presence label: bold "online" text, a "last seen" phrase built from a
 * plural template with the sex marker, or nothing at all. setText parses the time through
 * TimeView's formatting and hides the view when the value is null or older than 730 days. The
 * setTextColor overrides record the caller's colour as the colour for offline text.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dating.mylove.R;

import java.util.Date;

import ru.quavinia.android.utils.PluralHelper;

public class OnlineView extends TimeView {
  private boolean online;
  private String sex;
  private int offlineColor;

  public OnlineView(Context context, AttributeSet attrs) {
    super(context, attrs);
    offlineColor = getResources().getColor(R.color.list_user_info);
  }

  @Override protected final void readAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, ru.quavinia.android.R.styleable.OnlineView);
    if (a.hasValue(1)) {
      online = a.getBoolean(1, false);
    }
    // The sex marker defaults to "b"; the attribute value 0 also maps to "b" and any other value
    // to "g".
    sex = "b";
    if (a.hasValue(2)) {
      int value = a.getInt(2, 0);
      sex = (value == 0) ? "b" : "g";
    }
    format = 1;
    a.recycle();
  }

  public void setOnline(boolean online) {
    this.online = online;
  }

  public void setSex(String sex) {
    this.sex = sex;
  }

  @Override public void setText(CharSequence c, BufferType t) {
    // The typeface is reset to normal first, so bold from an earlier online state does not carry
    // over.
    setTypeface(null, Typeface.NORMAL);
    time = c;
    if (c != null) {
      CharSequence timeString = formatTime(c, 4);
      // An empty formatted time blanks the text but leaves visibility unchanged.
      if (TextUtils.isEmpty(timeString.toString())) {
        super.setText("", t);
        return;
      }
      // The formatted value must be a numeric millisecond timestamp; Long.valueOf throws
      // NumberFormatException otherwise.
      Long seenTime = Long.valueOf(timeString.toString());
      // The threshold is 730 days before now: 2 × 365 × 86,400,000 = 63,072,000,000 ms.
      long yearAgo = new Date().getTime() - 2L * 365 * 24 * 60 * 60 * 1000;
      if (seenTime >= yearAgo) {
        if (online) {
          // super.setTextColor is used here so that the online colour does not replace the stored
          // offlineColor.
          super.setTextColor(getResources().getColor(R.color.online));
          super.setText(getResources().getString(R.string.online_view_online), t);
          setTypeface(null, Typeface.BOLD);
        } else {
          super.setTextColor(offlineColor);
          super.setText(PluralHelper.formatPluralTemplate(
              getResources().getString(R.string.online_view_last_seen), new String[] {(sex == null) ? "b" : sex,
              formatTimeDefault(c).toString()}), t);
        }
        setVisibility(VISIBLE);
        return;
      }
    }
    // A null value or a timestamp older than the threshold clears the text and removes the view
    // from layout.
    super.setTextColor(offlineColor);
    super.setText("", t);
    setVisibility(GONE);
  }

  @Override public void setTextColor(int color) {
    super.setTextColor(color);
    offlineColor = color;
  }

  @Override
  public void setTextColor(ColorStateList color) {
    super.setTextColor(color);
    // This stores the colour the list resolves to for the view's current state.
    offlineColor = getCurrentTextColor();
  }
}
