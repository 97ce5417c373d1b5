/*
 * Text input field that gets its hint by reading TextView's private mHint field through reflection
 * on API levels up to 27, and uses the normal getter on later levels.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.reflect.Field;

public class FixTextInputEditText extends TextInputEditText {

    public FixTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Reads the hint straight from TextView's private field via reflection.
    private CharSequence getMeizuHintHack() throws NoSuchFieldException, IllegalAccessException {
        Field mHint = TextView.class.getDeclaredField("mHint");
        mHint.setAccessible(true);
        return (CharSequence) mHint.get(this);
    }

    @Override
    public CharSequence getHint() {
        // Above O_MR1 (API 27), the superclass getter is used directly and reflection is skipped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            return super.getHint();
        }
        // Any failure, such as a missing field or denied access, falls back to the superclass
        // getter.
        try {
            return getMeizuHintHack();
        } catch (Exception e) {
            //ignore
            return super.getHint();
        }
    }
}
