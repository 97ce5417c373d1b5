/*
 * Shows the photo verification screen and lets the user pick a photo, check it, and submit it.
 * Tapping the photo opens a chooser. The result goes through a storage-permission check and then
 * presenter.onPhotoPicked, which calls back into showPickPhoto. showPickPhoto resolves a file
 * path, stores photoUri and draws a rotated, downsampled preview. Submit turns photoUri into a
 * file path for presenter.sendFeedback. photoUri is saved across recreation, and presenter.start
 * in onResume uses it to decide between re-showing that photo and loading the verification status.
 * A view model fills in the title and text from a category.
 */
package ru.quavinia.android.ui.feedback;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.dating.mylove.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Date;

import ru.quavinia.android.Injection;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.utils.GlideHelper;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.IntentChooserBuilder;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.vo.PhotoVerifyList;

public class PhotoConfirmationFragment extends Fragment implements PhotoConfirmationContract$View {

  private static String TAG = PhotoConfirmationFragment.class.toString();

  private TextView titleView, acceptView;

  private HtmlTextView textView;

  private ImageView exampleView, photoView;

  private Button submitButton;

  private PhotoConfirmationContract$Presenter presenter;

  /**
   * Content Uri of the accepted photo; it is null until a picked photo resolves to a file path and
   * decodes, and submit needs it to be set.
   */
  private Uri photoUri;

  /**
   * Загрузка категории
   */
  private PhotoConfirmationViewModel viewModel;

  /**
   * Registered in onCreate and unregistered in onDestroy; its callback works on lastOpenUri.
   */
  private ActivityResultLauncher<String> permissionLauncher;

  /**
   * Temporary Uri made on each chooser open; it is used as the photo when the result Intent
   * carries no data Uri.
   */
  Uri chooserUri = null;

  /**
   * Uri waiting on the permission result, which the permission callback passes to the presenter.
   */
  private Uri lastOpenUri;

  /**
   * Tries getRealPath first and falls back to getPathFromUri when that is empty; the result can
   * still be empty, so callers check it.
   */
  private String getFilePath(Uri contentUri) {
    String filePath = MediaContentUtil.getRealPath(getActivity(), contentUri);
    if (TextUtils.isEmpty(filePath)) {
      filePath = MediaContentUtil.getPathFromUri(getActivity(), contentUri);
    }
    return filePath;
  }

  /**
   * Below API 16 no request is made and the callback never fires, so the picked photo is not
   * processed.
   */
  private void requestStoragePermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      permissionLauncher.launch(READ_EXTERNAL_STORAGE);
    }
  }

  public static PhotoConfirmationFragment newInstance() {
    return new PhotoConfirmationFragment();
  }

  @Deprecated public static PhotoConfirmationFragment newInstanceWithText(String title,
      String text) {
    PhotoConfirmationFragment fragment = new PhotoConfirmationFragment();
    Bundle bundle = new Bundle();
    bundle.putString("title", title);
    bundle.putString("text", text);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * EXIF ROTATE_270, 180 and 90 map to those degrees; any other tag value, or an IOException,
   * leaves 0. For example, a ROTATE_90 file decoded at 400x300 is drawn at 300x400. The image is
   * decoded twice: first for bounds only, then sampled toward 300x300.
   */
  private void showPhotoFromPath(String filePhonePath) {
    int orientation = 0;
    try {
      ExifInterface exif = new ExifInterface(filePhonePath);
      int t = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      if (t == ExifInterface.ORIENTATION_ROTATE_270) {
        FirebaseCrashlytics.getInstance().log("3 ) ORIENTATION: 270");
        orientation = 270;
      } else if (t == ExifInterface.ORIENTATION_ROTATE_180) {
        FirebaseCrashlytics.getInstance().log("3 ) ORIENTATION: 180");
        orientation = 180;
      } else if (t == ExifInterface.ORIENTATION_ROTATE_90) {
        FirebaseCrashlytics.getInstance().log("3 ) ORIENTATION: 90");
        orientation = 90;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    photoView.setImageBitmap(null);

    final BitmapFactory.Options options = new BitmapFactory.Options();
    // A bounds-only decode fills outWidth and outHeight without allocating pixels, and
    // calculateInSampleSize needs those values.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePhonePath, options);

    options.inSampleSize = MediaContentUtil.calculateInSampleSize(options, 300, 300);
    options.inJustDecodeBounds = false;
    Bitmap sampledSrcBitmap = BitmapFactory.decodeFile(filePhonePath, options);

    // A null decode means the file is not a readable image. Clearing photoUri, which showPickPhoto
    // set just before, makes submit ask for a photo again.
    if (sampledSrcBitmap == null) {
      ToastHelper.showError(getActivity(), R.string.incorrect_file);
      photoUri = null;
      return;
    } else {
      Matrix matrix = new Matrix();
      matrix.postRotate(orientation);

      photoView.setImageBitmap(Bitmap.createBitmap(sampledSrcBitmap, 0, 0,
          sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true));
    }
  }

  /**
   * Accepted is three-state: null means still being checked, true means verified, false means
   * rejected. The text is prefixed with the relative date from getTimeMillis.
   */
  @Override public void showVerification(PhotoVerifyList.PhotoVerify verify) {
    GlideApp.with(getContext()).load(verify.getPhotoUrl()).into(photoView);

    acceptView.setVisibility(View.VISIBLE);
    String verifyText;
    if (verify.getAccepted() == null) {
      verifyText = getString(R.string.photo_is_being_verified);
    } else if (verify.getAccepted()) {
      verifyText = getString(R.string.photo_has_been_verified);
    } else {
      verifyText = getString(R.string.photo_was_rejected);
    }
    acceptView.setText(
        String.format("%s %s", TimeUtils.formatRelativeDate(getContext(), new Date(verify.getTimeMillis())),
            verifyText));
  }

  /**
   * start() runs on every resume and pairs with stop() in onPause. viewModel is already set here
   * because onActivityCreated runs earlier.
   */
  @Override public void onResume() {
    super.onResume();
    presenter.start();

    viewModel.setCategoryId(83L);
  }

  /**
   * Restored in onCreate, so presenter.start re-shows this photo instead of loading the
   * verification status.
   */
  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("pick_image_path", photoUri);
  }

  /**
   * Request code 420 must match the check in onActivityResult. A null intent means no app can
   * handle the pick.
   */
  public void openPhotoChooser() {
    chooserUri = IntentChooserBuilder.getTempPhotoUri(requireContext());
    Intent intent = IntentChooserBuilder.createPickImageIntent(requireContext(), chooserUri);
    if (intent != null) {
      startActivityForResult(intent, 420);
    } else {
      ToastHelper.showMessage(requireContext(), R.string.no_matching_apps);
    }
  }

  @Override public void showExample(Uri photoUrl) {
    // The view is made visible even when the context is no longer valid and the load is skipped.
    exampleView.setVisibility(View.VISIBLE);
    if (!GlideHelper.isContextValid(getContext())) {
      return;
    }
    GlideApp.with(getContext())
        .asBitmap()
        .load(photoUrl)
        .transition(BitmapTransitionOptions.withCrossFade())
        .into(exampleView);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Arguments exist only when the fragment came from newInstanceWithText; the category observer
    // may later overwrite the same title and text.
    Bundle arguments = getArguments();
    if (arguments != null) {
      titleView.setText(arguments.getString("title"));
      HtmlTextHelper.setHtmlText(getActivity(), textView, arguments.getString("text"), false, null);
    }

    photoView.setOnClickListener(v -> openPhotoChooser());

    submitButton.setOnClickListener(v -> {
      if (photoUri != null) {
        String filePath = getFilePath(photoUri);
        // A photo whose path no longer resolves is silently not sent.
        if (!TextUtils.isEmpty(filePath)) {
          presenter.sendFeedback(filePath);
        }
      } else {
        showMessage(R.string.choose_photo);
      }
    });
  }

  @Override public void setPresenter(@NonNull PhotoConfirmationContract$Presenter presenter) {
    this.presenter = presenter;
  }

  @Override public Uri getPhotoUri() {
    return photoUri;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    viewModel = ViewModelProviders.of(this, new PhotoConfirmationViewModelFactory(Injection.getFeedbackRepository()))
        .get(PhotoConfirmationViewModel.class);

    // Bound to the view lifecycle, so updates stop once the view is destroyed; null resources or
    // data are ignored.
    viewModel.getCategory().observe(getViewLifecycleOwner(), resource -> {
      if (resource == null) return;
      if (resource.data != null) {
        titleView.setText(resource.data.getName());
        HtmlTextHelper.setHtmlTextWithContext(textView.getContext(), textView,
            resource.data.getText(), false, null);
      }
    });
  }

  /**
   * The data Uri from the result Intent is preferred and chooserUri is the fallback. Either one
   * goes to the presenter right away if storage permission is granted; otherwise it is parked in
   * lastOpenUri for the permission callback. Cancelled results and other request codes are
   * ignored.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 420 && resultCode == Activity.RESULT_OK) {

      lastOpenUri = null;
      if (data != null) {
        lastOpenUri = data.getData();
        if (lastOpenUri != null) {
          if (ContextCompat.checkSelfPermission(getContext(), READ_EXTERNAL_STORAGE)
              == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "------------> fileUri = " + lastOpenUri);
            presenter.onPhotoPicked(lastOpenUri);
          } else {
            requestStoragePermission();
          }
        } else {
          Log.e(TAG, "------------> bundle is null !");
        }
      }

      if (lastOpenUri == null) {
        Log.e(TAG, "-----------> lastOpenUri is null !");
        if (chooserUri != null) {
          if (ContextCompat.checkSelfPermission(getContext(), READ_EXTERNAL_STORAGE)
              == PackageManager.PERMISSION_GRANTED) {
            presenter.onPhotoPicked(chooserUri);
          } else {
            // The permission callback reads only lastOpenUri, so the fallback Uri must be stored
            // there first.
            lastOpenUri = chooserUri;
            requestStoragePermission();
          }
        } else {
          ToastHelper.showMessage(requireContext(), R.string.photo_read_error);
        }
      }
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      photoUri = (Uri) savedInstanceState.get("pick_image_path");
    }

    // registerForActivityResult must be called before the fragment is started, so it happens in
    // onCreate. A null lastOpenUri makes the presenter report an incorrect file.
    permissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
          if (isGranted) {
            presenter.onPhotoPicked(lastOpenUri);
          } else {
            ToastHelper.showError(getContext(), R.string.need_access_photos);
          }
        });
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_photo_confirmition, null);

    titleView = (TextView) root.findViewById(R.id.title);
    exampleView = (ImageView) root.findViewById(R.id.example);
    textView = (HtmlTextView) root.findViewById(R.id.text);
    acceptView = (TextView) root.findViewById(R.id.accept);
    photoView = (ImageView) root.findViewById(R.id.photo);
    submitButton = (Button) root.findViewById(R.id.submit);

    return root;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    permissionLauncher.unregister();
  }

  @Override public void showError(String errorMessage) {
    ToastHelper.showError(getActivity(), errorMessage);
  }

  /**
   * RESULT_OK lets callers of startWithText see success; the activity closes right after the
   * toast.
   */
  @Override public void showSent() {
    ToastHelper.showError(getActivity(), R.string.feedback_was_sent);
    getActivity().setResult(Activity.RESULT_OK);
    getActivity().finish();
  }

  @Override public void showPickPhoto(Uri imageUri) {
    String filePhonePath = getFilePath(imageUri);

    Log.d(TAG, "-------------> showPickPhoto: imageUri = " + imageUri
        + " | filePhonePath = " + filePhonePath);

    // photoUri is set only when a path resolves, and showPhotoFromPath may clear it again if
    // decoding fails.
    if (!TextUtils.isEmpty(filePhonePath)) {
      photoUri = imageUri;
      showPhotoFromPath(filePhonePath);
    } else {
      ToastHelper.showMessage(getActivity(), R.string.incorrect_file_try_other);
    }
  }

  @Override public void setPhotoUri(Uri photoUri) {
    this.photoUri = photoUri;
  }

  @Override public void showMessage(@StringRes int messageId) {
    ToastHelper.showError(getActivity(), messageId);
  }

  /**
   * stop() clears the subscriptions, so an upload or load still in flight has its result dropped.
   */
  @Override public void onPause() {
    super.onPause();
    presenter.stop();
  }
}
