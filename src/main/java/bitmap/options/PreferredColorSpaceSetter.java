/*
 * Asks for a color space in later decodes by writing inPreferredColorSpace into the options in
 * place, so reusing the same options carries the request into each following decode.
 */
package bitmap.options;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public abstract class PreferredColorSpaceSetter {

	/**
	 * Set {@link BitmapFactory.Options#inPreferredColorSpace}
	 *
	 * @param options               {@link BitmapFactory.Options}
	 * @param inPreferredColorSpace color space to store in the options
	 */
	public static void setPreferredColorSpace(final BitmapFactory.Options options,
	                                          final ColorSpace inPreferredColorSpace) {
		options.inPreferredColorSpace = inPreferredColorSpace;
	}
}
