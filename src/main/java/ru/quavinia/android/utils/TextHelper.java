/*
 * Builds a two-line label: the main text, then on a new line the formatted right text at 80% size
 * in the white54 color.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dating.mylove.R;

public class TextHelper {

    public static CharSequence buildSpannedText(Context context, String text, @Nullable String rightText) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // A null rightText returns the main text alone, with no newline and no spans.
        if (rightText != null) {
            builder.append("\n");
            // Spans start after the newline, so only the second line shrinks and changes color.
            // For main text "Likes", spanStart is 6. EXCLUSIVE_EXCLUSIVE keeps any text appended
            // later outside the spans.
            int spanStart = builder.length();
            builder.append(NumberUtil.format(rightText));

            RelativeSizeSpan relativeSpan = new RelativeSizeSpan(0.8f);
            builder.setSpan(relativeSpan, spanStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan textSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white54));
            builder.setSpan(textSpan, spanStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
