/*
 * Draws the navigation drawer arrow with a red circular badge at its top-right corner, plus
 * centered white bold text in the badge when badgeText is non-empty. The setters change the color
 * or visibility and redraw only when the value actually changes.
 */
package ru.quavinia.android.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {
    private Paint textPaint, badgePaint;
    private boolean showBadge = true;
    private String badgeText;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);

        badgePaint = new Paint();
        badgePaint.setColor(Color.RED);
        badgePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size follows the drawable's intrinsic height, at 16% of it.
        textPaint.setTextSize(0.16f * getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!showBadge) {
            return;
        }

        Rect rect = getBounds();
        // Positions scale with the bounds: for 48x48 bounds the center is (44.16, 3.84) and the
        // radius is 7.68.
        float x = rect.width() * 0.92f;
        float y = rect.height() * 0.08f;
        float radius = rect.width() * 0.16f;

        // Draw badge circle
        canvas.drawCircle(x, y, radius, badgePaint);

        if (badgeText == null || badgeText.length() == 0) {
            return;
        }

        // Draw badge text
        Rect textBounds = new Rect();
        textPaint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);
        float textX = x;
        // Adds half the text height, using integer division, to the baseline so the text sits
        // about centered on y.
        float textY = y + textBounds.height() / 2;
        canvas.drawText(badgeText, textX, textY, textPaint);
    }

    public void setBadgeColor(int color) {
        if (badgePaint.getColor() == color) {
            return;
        }

        badgePaint.setColor(color);
        invalidateSelf();
    }

    public void setBadgeVisible(boolean visible) {
        if (this.showBadge != visible) {
            this.showBadge = visible;
            invalidateSelf();
        }
    }
}
