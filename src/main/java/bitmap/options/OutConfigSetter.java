/*
 * Writes a Bitmap.Config into the options' outConfig field, which a decode fills in; null options
 * make the assignment throw NullPointerException.
 */
package bitmap.options;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class OutConfigSetter {

	/**
	 * Set {@link BitmapFactory.Options#outConfig}
	 *
	 * @param options   {@link BitmapFactory.Options}
	 * @param outConfig {@link Bitmap.Config} to store in the options
	 */
	public static void setOutConfig(final BitmapFactory.Options options, final Bitmap.Config outConfig) {
		options.outConfig = outConfig;
	}
}
