/*
 * Stores the given color space in the options' outColorSpace field, the field a decode fills in;
 * null options make the assignment throw NullPointerException.
 */
package bitmap.options;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public abstract class OutColorSpaceSetter {

	/**
	 * Set {@link BitmapFactory.Options#outColorSpace}
	 *
	 * @param options       {@link BitmapFactory.Options}
	 * @param outColorSpace color space to store in the options
	 */
	public static void setOutColorSpace(final BitmapFactory.Options options,
	                                    final ColorSpace outColorSpace) {
		options.outColorSpace = outColorSpace;
	}
}
