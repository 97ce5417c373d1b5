/*
 * Text view that moves its left compound drawable up toward the first line of text by changing the
 * drawable's bounds just before the normal drawing.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Текствью с иконкой в верхнем левом углу
 */
public class DrawableTopLeftTextView extends androidx.appcompat.widget.AppCompatTextView {
	private Rect textBounds = new Rect();

	public DrawableTopLeftTextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!TextUtils.isEmpty(getText())) {
			Drawable[] drawables = getCompoundDrawables();
			if (drawables.length > 0) {
				Drawable leftDrawable = drawables[0];
				if (leftDrawable != null) {
					Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
					final String text = getText().toString();
					getPaint().getTextBounds(text, 0, length(), textBounds);

					// сдвигаем левую иконку вверх, к первой строке текста
					int textHeight = Math.round(textBounds.top - fm.top  + fm.descent);
					final int leftDrawableHeight = leftDrawable.getIntrinsicHeight();
					
					// up is how far the drawable moves above its default vertically centred place.
					// For a height of 100, a drawable of 24, a text height of 20 and top padding
					// of 8, up is 38 - 20 - 4 = 14, so the bounds run from -14 to 10.
					int up = (getHeight() - leftDrawableHeight) / 2 - textHeight - getPaddingTop() / 2;
					
					int right = leftDrawable.getIntrinsicWidth();

					leftDrawable.setBounds(0, -up, right, leftDrawableHeight - up);
				}
			}

		}
		super.onDraw(canvas);
	}
}
