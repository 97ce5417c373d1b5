/*
 * Stand-in for androidx.segmented.SegmentedGroup, a name no published artifact holds: the served
 * segmented control (info.hoang8f:android-segmented) under the package the screens import.
 */
package androidx.segmented;

import android.content.Context;
import android.util.AttributeSet;

public class SegmentedGroup extends info.hoang8f.android.segmented.SegmentedGroup {

    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
