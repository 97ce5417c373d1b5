/*
 * Radio button that replaces the theme's button graphic with two app vector drawables, one for the
 * checked state and one for every other state, built when the view is inflated from XML.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dating.mylove.R;

public class AppRadioButton extends AppCompatRadioButton {

	public AppRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStateDrawable();
	}

	private void initStateDrawable() {
		StateListDrawable stateListDrawable = new StateListDrawable();

		final android.graphics.drawable.Drawable selected = VectorDrawableCompat.create(getResources(), R.drawable.btn_radiobutton_checked, getContext().getTheme());
		final android.graphics.drawable.Drawable unselected = VectorDrawableCompat.create(getResources(), R.drawable.btn_radiobutton_unchecked, getContext().getTheme());
		// States are matched in the order they are added, so the checked entry must come before
		// WILD_CARD, which matches any state.
		stateListDrawable.addState(new int[]{android.R.attr.state_checked}, selected);
		stateListDrawable.addState(StateSet.WILD_CARD, unselected);

		setButtonDrawable(stateListDrawable);
	}
}
