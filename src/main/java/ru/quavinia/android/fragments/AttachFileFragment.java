/*
 * Screen for picking one image and uploading it to a contact as a chat attachment. Once the view
 * exists it opens a system image chooser. onActivityResult turns the returned URI into one of two
 * things: a local path, previewed after EXIF rotation and a downscaled decode, or an http/https
 * URL, previewed through ImageLoader. sendAttachment sends whichever is set through
 * MyLoveRequestManager, guarded by uploadInProgress. UploadRequestListener clears that guard and
 * the progress dialog, and on success finishes the activity with the returned message as its
 * result.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import ru.quavinia.android.object.Message;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.ToastHelper;

public class AttachFileFragment extends BaseFragment {

	/**
	 * Filled by the ButterKnife injector when onCreateView runs.
	 */
	ImageView imagePreview;

	private String contact;

	/**
	 * At most one of filePath and photoUrl is non-empty at a time, because each successful pick
	 * clears the other.
	 */
	private String filePath;
	private String photoUrl;

	/**
	 * Set when an upload request goes out and cleared by the listener callbacks, so further send
	 * taps while an upload runs are ignored.
	 */
	private boolean uploadInProgress = false;

	public static AttachFileFragment newInstance(String contact) {
		Bundle args = new Bundle();
		args.putString("contact", contact);
		AttachFileFragment fragment = new AttachFileFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attach_file, container, false);
		ButterKnife.inject(this, view);

		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("contact")) {
				contact = args.getString("contact");
			}
		}

		// Enables the menu that holds the attach_file item, which reopens the chooser.
		setHasOptionsMenu(true);

		return view;
	}

	public void sendAttachment() {
		boolean havePicture = !TextUtils.isEmpty(this.filePath);
		boolean haveUrl = !TextUtils.isEmpty(this.photoUrl);

		// exactly one source (local file or remote URL) must be selected
		if (havePicture ^ haveUrl) {
			// With a file path and no URL, true XOR false passes. With both empty the result is
			// false, and the choose-photo toast is shown instead.
			if (!uploadInProgress) {
				uploadInProgress = true;

				// Request type 315 is used for a local file and 316 for a remote URL, and the
				// payload key below changes to match.
				Request request = new Request(havePicture ? 315 : 316);
				request.put("contact", contact);
				if (haveUrl) {
					request.put("photo_file_url", this.photoUrl);
				} else {
					request.put("file", this.filePath);
				}

				setProgressMessageRes(R.string.uploading);
				showProgress();

				MyLoveRequestManager.getInstance(getActivity()).execute(request, new UploadRequestListener(getActivity()));
			}
		} else {
			ToastHelper.showToast(getActivity(), R.string.choose_photo);
		}
	}

	public void closeFragment() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.chat_send_image, menu);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		openFileChooser();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data == null) {
					ToastHelper.showToast(getActivity(), R.string.incorrect_file_try_other);
				} else {
					Uri uri = data.getData();
					if (uri == null) {
						ToastHelper.showAlertToast(getActivity(), R.string.incorrect_file);
						this.filePath = null;
					} else {
						// getPathFallback is tried only when getPath yields null or an empty
						// string.
						String selectedImagePath = MediaContentUtil.getPath(getActivity(), uri);
						if (TextUtils.isEmpty(selectedImagePath)) {
							selectedImagePath = MediaContentUtil.getPathFallback(getActivity(), uri);
						}
						if (!TextUtils.isEmpty(selectedImagePath)) {
							Uri imagePathUri = Uri.parse(selectedImagePath);
							// A path with an http or https scheme is treated as a remote photo.
							// Anything else, such as a plain file path with no scheme (getScheme
							// returns null), goes to showImageFile.
							if ("http".equalsIgnoreCase(imagePathUri.getScheme())
									|| "https".equalsIgnoreCase(imagePathUri.getScheme())) {
								// remote location
								this.filePath = null;
								this.photoUrl = selectedImagePath;
								ImageLoader.getInstance().displayImage(this.photoUrl, this.imagePreview);
							} else {
								showImageFile(selectedImagePath);
							}
						} else {
							ToastHelper.showToast(getActivity(), R.string.incorrect_file_try_other);
						}
					}
				}
				break;

			default:
				break;
			}
		} else {
			// A cancelled or failed pick closes the host activity only when nothing was chosen
			// before. Cancelling the first, automatic chooser leaves the screen, while cancelling
			// a reopened chooser keeps the earlier image.
			Activity activity = getActivity();
			if (activity != null) {
				if (TextUtils.isEmpty(this.filePath) && TextUtils.isEmpty(this.photoUrl)) {
					activity.finish();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case ru.quavinia.android.R.id.attach_file:
			openFileChooser();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Asks openable content providers for any image type through a titled chooser. Request code 1
	 * routes the pick back to the case 1 branch of onActivityResult.
	 */
	private void openFileChooser() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_source)), 1);
	}

	private void showImageFile(String filePath) {
		this.filePath = filePath;
		this.photoUrl = null;

		if (TextUtils.isEmpty(this.filePath)) {
			ToastHelper.showAlertToast(getActivity(), R.string.incorrect_file);
			this.filePath = null;
		} else {
			// Stays 0 for normal or unlisted orientations and when the EXIF data cannot be read.
			int degrees = 0;

			try {
				ExifInterface exif = new ExifInterface(this.filePath);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch(orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					Log.d("ORIENTATION", degrees+"");
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					Log.d("ORIENTATION", degrees+"");
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					Log.d("ORIENTATION", degrees+"");
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			imagePreview.setImageBitmap(null);

			// Two-pass decode. The first pass, with inJustDecodeBounds, reads only the dimensions
			// into options. calculateInSampleSize compares those with half the preview's current
			// width and height to choose a reduction factor for the second, real decode.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(this.filePath, options);
			options.inSampleSize = MediaContentUtil.calculateInSampleSize(options, imagePreview.getWidth() / 2, imagePreview.getHeight() / 2);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(this.filePath, options);

			// decodeFile returns null for unreadable or non-image files, and the path is then
			// dropped so sendAttachment refuses to send.
			if (bitmap == null) {
				ToastHelper.showAlertToast(getActivity(), R.string.incorrect_file);
				this.filePath = null;
			} else {
				Matrix matrix = new Matrix();
				// For example, ORIENTATION_ROTATE_90 gives 90 degrees and turns a sideways photo
				// upright. Only the preview bitmap is rotated, and the file path sent stays the
				// same.
				matrix.postRotate(degrees);
				imagePreview.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
			}
		}
	}

	private class UploadRequestListener extends DefaultRequestListener {

		private UploadRequestListener(Context context) {
			super(context);
		}

		@Override
		public void onRequestConnectionError(Request request, int statusCode) {
			super.onRequestConnectionError(request, statusCode);

			hideProgress();

			uploadInProgress = false;
		}

		@Override
		public void onRequestFinished(Request request, Bundle resultData) {
			super.onRequestFinished(request, resultData);

			hideProgress();

			// Without an attached activity there is nothing to finish, so the result and the guard
			// reset are skipped.
			Activity activity = getActivity();
			if (activity != null) {
				uploadInProgress = false;

				Intent data = new Intent();
				if (resultData != null) {
					// The message parcelable from the response goes back, in the result Intent, to
					// whichever activity started this one.
					data.putExtra("message", (Message) resultData.getParcelable("message"));
				}
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		}

		@Override
		public void onRequestCustomError(Request request, Bundle resultData) {
			super.onRequestCustomError(request, resultData);

			hideProgress();

			String message = resultData.getString("error_message");
			// Shows the server-supplied error text, and the guard reset below allows a retry.
			ToastHelper.showToast(getActivity(), message);

			uploadInProgress = false;
		}
	}
}
