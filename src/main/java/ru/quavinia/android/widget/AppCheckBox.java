/*
 * Check box that replaces its button image with two vector drawables, one shown when checked and
 * one otherwise. Both constructors build the image after the superclass constructor has run, so it
 * replaces any button drawable set from layout attributes.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ru.quavinia.android.R;

public class AppCheckBox extends AppCompatCheckBox {

    public AppCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtonDrawables();
    }

    public AppCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initButtonDrawables();
    }

    private void initButtonDrawables() {
        final StateListDrawable buttonDrawable = new StateListDrawable();
        final Drawable checkedDrawable = VectorDrawableCompat.create(getResources(), R.drawable.crile_square_checked_24dp, getContext().getTheme());
        // StateListDrawable shows the first entry whose state matches, so the checked entry must
        // be added before the wildcard.
        buttonDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        final Drawable unCheckedDrawable = VectorDrawableCompat.create(getResources(), R.drawable.crile_square_unchecked_24dp, getContext().getTheme());
        // WILD_CARD matches every state, so it covers the unchecked case. If it were added first,
        // the checked image would never show.
        buttonDrawable.addState(StateSet.WILD_CARD, unCheckedDrawable);

        setButtonDrawable(buttonDrawable);
    }

}
