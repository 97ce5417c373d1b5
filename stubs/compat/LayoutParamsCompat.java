/*
 * Stand-in for compat.LayoutParamsCompat (in no library): sets the display cutout mode, a field
 * of WindowManager.LayoutParams from API 28 on.
 */
package compat;

import android.os.Build;
import android.view.WindowManager;

public class LayoutParamsCompat {

    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = mode;
        }
    }
}
