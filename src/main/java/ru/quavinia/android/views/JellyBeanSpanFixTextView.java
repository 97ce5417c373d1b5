package ru.quavinia.android.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView extension that recovers from IndexOutOfBoundsExceptions thrown
 * while measuring spanned text.
 */
public class JellyBeanSpanFixTextView extends EmojiconTextView {
  public JellyBeanSpanFixTextView(Context context) {
    super(context);
  }

  public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Tries to fix the span by detecting when it might not be working properly
   *
   * @param ssb the SpannableStringBuilder that's causing the problem
   * @param widthMeasureSpec widthMeasureSpec from onMeasure()
   * @return List of the offending spans and how we fixed it
   */
  private FixingResult tryFixSpans(SpannableStringBuilder ssb, int widthMeasureSpec,
      int heightMeasureSpec) {
    // Pads the spans one at a time, remeasuring after each, and stops at the first measure that
    // succeeds. Padded spans are recorded so the spaces can later be removed one by one.
    int textLength = ssb.length();
    Object[] spansObjects = ssb.getSpans(0, textLength, Object.class);
    List<Object> startSpansList = new ArrayList<>(spansObjects.length);
    List<Object> endSpansList = new ArrayList<>(spansObjects.length);

    for (Object span : spansObjects) {
      int start = ssb.getSpanStart(span);
      // A span at offset 0 always gets a leading space, since needsSpaceAt returns true for index
      // -1.
      if (needsSpaceAt(ssb, start - 1)) {
        ssb.insert(start, " ");
        startSpansList.add(span);
      }

      // The end is read after the start insert, because that insert shifts the offsets.
      int end = ssb.getSpanEnd(span);
      if (needsSpaceAt(ssb, end)) {
        ssb.insert(end, " ");
        endSpansList.add(span);
      }

      try {
        // retry with new pad
        setTextAndMeasure(ssb, widthMeasureSpec, heightMeasureSpec);
        // IF GOT HERE, then we fixed it
        return FixingResult.success(startSpansList, endSpansList);
      } catch (IndexOutOfBoundsException ignored) {
        // try again after padding the next span
      }
    }

    return FixingResult.failure();
  }

  /**
   * Sets the text without the spans to measure the TextView
   *
   * @param widthMeasureSpec widthMeasureSpec from onMeasure()
   * @param heightMeasureSpec heightMeasureSpec from onMeasure()
   */
  private void measurePlainText(int widthMeasureSpec, int heightMeasureSpec) {
    setTextAndMeasure(getText().toString(), widthMeasureSpec, heightMeasureSpec);
  }

  private void fixAndMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    CharSequence text = getText();
    if (!(text instanceof Spanned)) {
      measurePlainText(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    // note: the source Spanned can be immutable
    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
    fixSpannedText(ssb, widthMeasureSpec, heightMeasureSpec);
  }

  private void fixSpannedText(SpannableStringBuilder ssb, int widthMeasureSpec,
      int heightMeasureSpec) {
    System.currentTimeMillis();

    FixingResult fixingResult = tryFixSpans(ssb, widthMeasureSpec, heightMeasureSpec);
    if (fixingResult.success) {
      applyFixes(widthMeasureSpec, heightMeasureSpec, ssb, fixingResult);
    } else {
      measurePlainText(widthMeasureSpec, heightMeasureSpec);
    }
  }

  private boolean needsSpaceAt(CharSequence text, int index) {
    if (index < 0 || index >= text.length()) return true;
    char charAt = text.charAt(index);
    return charAt != ' ';
  }

  /**
   * Tries to remove each added space, keeping the removal only when the text still measures. End
   * spaces are handled before start spaces.
   */
  private void applyFixes(int widthMeasureSpec, int heightMeasureSpec,
      SpannableStringBuilder ssb, FixingResult fixingResult) {
    // for every end fix that's needed in list, apply it
    for (Object span : fixingResult.endSpans) {
      int end = ssb.getSpanEnd(span);
      ssb.delete(end, end + 1);
      try {
        setTextAndMeasure(ssb, widthMeasureSpec, heightMeasureSpec);
      } catch (IndexOutOfBoundsException ioob) {
        ssb.insert(end, " ");
      }
    }

    // for every start fix that's needed in list, apply it
    boolean needsRemeasure = true;
    for (Object span : fixingResult.startSpans) {
      int spanStart = ssb.getSpanStart(span);
      // Deletes the padding space just before the span start.
      ssb.delete(spanStart - 1, spanStart);

      try {
        setTextAndMeasure(ssb, widthMeasureSpec, heightMeasureSpec);
        needsRemeasure = false;
      } catch (IndexOutOfBoundsException ioob) {
        ssb.insert(spanStart - 1, " ");
        needsRemeasure = true;
      }
    }

    // the last attempt did not leave a measured text behind
    if (needsRemeasure) {
      setText(ssb);
      measure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  private void setTextAndMeasure(CharSequence text, int widthMeasureSpec, int heightMeasureSpec) {
    setText(text);
    measure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * The recovery path calls setText, so after a failed first measure the view's text may keep
   * padding spaces or lose its spans.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    try {
      // try to measure correctly with the least overhead first
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } catch (IndexOutOfBoundsException ioob) {
      // if the ioob is being thrown, then fix and measure
      fixAndMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  /**
   * startSpans and endSpans are null on failure, so they are read only when success is true.
   */
  private static class FixingResult {
    public final boolean success;
    public final List<Object> startSpans;
    public final List<Object> endSpans;

    private FixingResult(boolean success, List<Object> startSpans, List<Object> endSpans) {
      this.success = success;
      this.startSpans = startSpans;
      this.endSpans = endSpans;
    }

    public static FixingResult success(List<Object> startSpans, List<Object> endSpans) {
      return new FixingResult(true, startSpans, endSpans);
    }

    public static FixingResult failure() {
      return new FixingResult(false, null, null);
    }
  }
}
