/*
 * Converts dp to whole pixels by multiplying by display density and rounding up, so 10 dp at
 * density 1.5 gives 15 and 10.2 dp gives 16.
 */
package ru.quavinia.android.utils.swipetoreply;

import android.content.Context;

public class DimensionUtils {

    public static int dpToPx(float dp, Context context) {
        if (dp == 0) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) Math.ceil(dp * scale);
    }


}
