/*
 * Lists gallery photos with Universal Image Loader. Each row loads the photo's large avatar URL
 * into its image view. A hint view stays visible until the load completes or fails, and its alpha
 * is updated on progress reports. Rows reuse their GalleryViewHolder through the view tag.
 */
package ru.quavinia.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import ru.quavinia.android.adapters.viewholders.GalleryViewHolder;
import ru.quavinia.android.object.PhotoGallery;

public class GalleryAdapter extends ArrayAdapter<PhotoGallery> {

	/**
	 * Shared load options: the view is cleared before each load so a recycled row never shows the
	 * previous photo, and results are cached in memory and on disk. EXIF orientation is applied,
	 * and bitmaps are decoded as RGB_565 with power-of-two subsampling to cut memory.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	protected int layoutResId;
	protected Context context;
	protected LayoutInflater inflater;

	public GalleryAdapter(Context context, int layoutResourceId, ArrayList<PhotoGallery> list) {
		super(context, layoutResourceId, list);
		layoutResId = layoutResourceId;
		this.context = context;
		inflater = LayoutInflater.from(this.context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
			viewHolder = new GalleryViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GalleryViewHolder) convertView.getTag();
		}
		PhotoGallery photo = getItem(position);

		// The hint is reset to visible on every bind, because a recycled row may have hidden it;
		// with an empty URL no load starts and the hint stays visible.
		viewHolder.avatarViewHint.setVisibility(View.VISIBLE);
		String url = photo.getLargeAvatarUrl();
		if (!TextUtils.isEmpty(url)) {
			// Final copy so the anonymous listeners can capture it; viewHolder itself is
			// reassigned and so cannot be captured.
			final GalleryViewHolder boundHolder = viewHolder;
			ImageLoader.getInstance().displayImage(url, viewHolder.image, displayOptions, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String s, View view) {
						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
							boundHolder.avatarViewHint.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failreason) {
							boundHolder.avatarViewHint.setVisibility(View.GONE);
						}

					}
					, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) {
							boundHolder.avatarViewHint.setAlpha(Math.round(1 - current / total));
						}

					}
			);
		}

		return convertView;
	}
}
