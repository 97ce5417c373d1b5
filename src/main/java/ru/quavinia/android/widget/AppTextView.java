/*
 * Text view that reads four compound drawables from its custom styleable attributes and places
 * them at the start, top, end and bottom of the text. Relative sides are used, so start and end
 * follow the layout direction, and each drawable keeps its intrinsic size.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import ru.quavinia.android.R;

/**
 * Извлекает drawables из attrs и присоединяет их к TextView
 */
public class AppTextView extends AppCompatTextView {

	public AppTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCompoundDrawables(context, attrs);
	}

	public AppTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyCompoundDrawables(context, attrs);
	}

	void applyCompoundDrawables(Context context, AttributeSet attrs)
	{
		if (attrs == null)
			return;

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppTextView);
		Drawable startOfText = null;
		Drawable topOfText = null;
		Drawable endOfText = null;
		Drawable bottomOfText = null;
		// Styleable indices are used as plain numbers: 2 is start, 1 is end, 0 is bottom and 3 is
		// top. From API 21 the typed array resolves drawables itself; below it, resource ids are
		// resolved through AppCompatResources, and -1 marks an attribute that was not set, which
		// leaves that side null.
		if (Build.VERSION.SDK_INT >= 21) {
			startOfText = typedArray.getDrawable(2);
			endOfText = typedArray.getDrawable(1);
			bottomOfText = typedArray.getDrawable(0);
			topOfText = typedArray.getDrawable(3);
		} else {
			final int startOfTextResId = typedArray.getResourceId(2, -1);
			final int endOfTextResId = typedArray.getResourceId(1, -1);
			final int bottomOfTextResId = typedArray.getResourceId(0, -1);
			final int topOfTextResId = typedArray.getResourceId(3, -1);

			if (startOfTextResId != -1) {
				startOfText = AppCompatResources.getDrawable(context, startOfTextResId);
			}
			if (endOfTextResId != -1) {
				endOfText = AppCompatResources.getDrawable(context, endOfTextResId);
			}
			if (bottomOfTextResId != -1) {
				bottomOfText = AppCompatResources.getDrawable(context, bottomOfTextResId);
			}
			if (topOfTextResId != -1) {
				topOfText = AppCompatResources.getDrawable(context, topOfTextResId);
			}
		}

		TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, startOfText, topOfText, endOfText, bottomOfText);
		// The typed array is recycled only after every read, including the resource id lookups.
		typedArray.recycle();
	}
}
