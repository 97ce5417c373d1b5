/*
 * Lets the user pick an image, preview it, choose one of their albums and set several flags, then
 * uploads the photo. onCreateView reads the login and an optional album id, builds the action bar
 * and calls initViews, which starts the album-list request. PhotoAlbumsLoadRequestListener fills
 * the spinner and sets albumsLoaded, which the accept button checks. A picked image comes back
 * through onActivityResult: a remote URL is kept as-is, and a local file goes through
 * loadPhotoFromPath for a downsampled, rotated preview. uploadPhoto sends exactly one of the two
 * sources, and UploadRequestListener closes the activity on success or clears the uploading flag
 * on error, which back presses also check.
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
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.ui.photo.CreateNewPhotoActivity;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Back presses are routed here through handleBackPress, so the fragment can ignore them while an
 * upload runs.
 */
public class CreateNewPhotoFragment extends ProgressFragment implements CreateNewPhotoActivity.OnBackPressedListener {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("H-m-s F-MM-y");
    private Button addPhotoButton;
    private EditText descriptionEdit;
    private ImageView previewImage;
    private String login;
    private Uri photoUri;
    /**
     * filePath and photoUrl are the two possible photo sources; each loading path clears the
     * other, and uploadPhoto accepts only the case where exactly one is non-empty.
     */
    private String filePath;
    private String photoUrl;
    private String photoPath;
    private Spinner albumSpinner;
    /**
     * Album to preselect, taken from the fragment arguments; it stays null when none was passed.
     */
    private String albumId;
    private boolean uploading = false;
    /**
     * Parallel lists filled together: index i of albumTitles names the album whose id is at index
     * i of albumIds, and spinner positions index into both.
     */
    private ArrayList<String> albumTitles = new ArrayList<String>();
    private ArrayList<String> albumIds = new ArrayList<String>();
    /**
     * Keys are the checkbox tags found in initViews, each starting as false; uploadPhoto reads
     * "block_comments", "block_rate" and "set_default", so a tag missing from the layout reaches
     * the request as null.
     */
    Map<String, Boolean> additionalProperties = new HashMap<String, Boolean>();
    /**
     * Set only after the album list arrives; the accept button does nothing until then because
     * uploadPhoto needs an album id for the selected position.
     */
    private boolean albumsLoaded = false;

    /**
     * Only switches the button and shows the image view; each caller sets the picture itself, as a
     * decoded bitmap or through ImageLoader.
     */
    private void showPhotoPreview() {
        addPhotoButton.setBackgroundResource(R.drawable.btn_green);
        addPhotoButton.setText(R.string.change_photo);
        previewImage.setVisibility(View.VISIBLE);
    }

    /**
     * Broadcasts a media scan so the gallery indexes the file at photoPath; photoPath must be
     * non-null here, since new File(null) throws NullPointerException.
     */
    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    private class UploadRequestListener extends DefaultRequestListener {
        private UploadRequestListener(Context context) {
            super(context);
        }

        public void onStart() {
            showContent();
            // The flag stays set while the request runs, so a repeat tap or a back press during
            // the upload is ignored.
            uploading = true;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // The result can arrive after the fragment has been detached, in which case there is
            // no activity to finish and nothing is done.
            if (getActivity() != null) {
                showContent();
                uploading = false;
                ToastHelper.showToastRes(getActivity(), R.string.photo_is_added);
                // RESULT_OK tells the calling screen that a photo was added before this one
                // closes.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            // The server's text is read from the "error_message" key of the result bundle and
            // shown as a toast.
            super.onRequestCustomError(request, resultData);
            uploading = false;
            showContent();
            ToastHelper.showToast(getActivity(), resultData.getString("error_message"));
        }

        @Override
        public void handleGenericError() {
            uploading = false;
            showContent();
        }
    }

    /**
     * Builds the spinner from albumTitles, showing the default album name in place of a blank
     * title so every position still matches albumIds. If albumId is found, that album is
     * preselected: with albumIds ["a", "b"] and albumId "b", indexOf gives 1 and the second entry
     * is selected; an unknown id leaves the adapter's default selection.
     */
    private void fillAlbumSpinner() {
        if (getActivity() == null) {
            return;
        }
        showContent();

        List<String> spinnerList = new LinkedList<String>();
        for (String title : albumTitles) {
            if (!TextUtils.isEmpty(title)) {
                spinnerList.add(title);
            } else {
                spinnerList.add(getString(R.string.default_album_name));
            }
        }
        if (albumSpinner != null && spinnerList != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_right_item, spinnerList);
            adapter.setDropDownViewResource(R.layout.spinner_text_right_item);
            albumSpinner.setAdapter(adapter);
            if (albumId != null) {
                int position = albumIds.indexOf(albumId);
                if (position != -1) {
                    albumSpinner.setSelection(position);
                }
            }
        }
    }

    /**
     * Does nothing when the album list is empty. The XOR requires exactly one source, so both set
     * or neither set falls to the toast. The same else branch also runs when an upload is already
     * in progress.
     */
    private void uploadPhoto() {
        if (albumIds.isEmpty()) {
            return;
        }
        boolean isContainsFile = !TextUtils.isEmpty(filePath);
        boolean isContainsUrl = !TextUtils.isEmpty(photoUrl);

        if ((isContainsFile ^ isContainsUrl) && !uploading) {
            showProgress();
            uploading = true;

            // 226 — загрузка локального файла, 254 — загрузка по URL
            Request request = new Request(isContainsFile ? 226 : 254);
            if (isContainsUrl) {
                request.put("photo_file_url", photoUrl);
            } else {
                request.put("file", filePath);
            }
            request.put("login", login);
            // The selected spinner position indexes albumIds, which is valid because the adapter
            // was built from albumTitles in the same order.
            request.put("album_id", albumIds.get(albumSpinner.getSelectedItemPosition()));
            request.put("description", descriptionEdit.getText().toString());
            request.put("block_comments", additionalProperties.get("block_comments"));
            request.put("block_rate", additionalProperties.get("block_rate"));
            request.put("set_default", additionalProperties.get("set_default"));

            UploadRequestListener listener = new UploadRequestListener(getActivity());
            MyLoveRequestManager.getInstance(getActivity()).execute(request, listener);
            // onStart is called by hand right after execute to set the uploading flag for this
            // request.
            listener.onStart();
        } else {
            ToastHelper.showToastRes(getActivity(), R.string.choose_photo);
        }
    }

    class PhotoAlbumsLoadRequestListener extends DefaultRequestListener {
        public PhotoAlbumsLoadRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle data) {
            super.onRequestFinished(request, data);
            ArrayList<Album> albumList = data.getParcelableArrayList("albums");
            albumTitles.clear();
            albumIds.clear();
            for (Album album : albumList) {
                if (!album.isCouple()) {
                    albumTitles.add(album.getName());
                    albumIds.add(album.getId());
                }
            }
            fillAlbumSpinner();
            albumsLoaded = true;
            Activity context = getActivity();
            if (context != null) {
                context.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Resolves the URI with MediaContentUtil.getPath only, without the fallback that
     * onActivityResult tries.
     */
    private void setPhotoFromUri(Uri uri) {
        loadPhotoFromPath(MediaContentUtil.getPath(getActivity(), uri));
    }

    /**
     * Shows progress until the album list arrives, then wires the picker button and sends the
     * album request. That request uses login, so onCreateView must set login before this call.
     */
    private void initViews(View view) {
        showProgress();
        previewImage = (ImageView) view.findViewById(ru.quavinia.android.R.id.add_photo_preview);

        addPhotoButton = (Button) view.findViewById(ru.quavinia.android.R.id.btn_add_photo);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                // Код запроса 1 — выбор файла с фото
                startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_source)), 1);
            }
        });
        descriptionEdit = (EditText) view.findViewById(ru.quavinia.android.R.id.add_photo_description);
        albumSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.add_photo_album);

        // 214 — загрузка списка альбомов
        Request albumRequest = new Request(214);
        albumRequest.put("login", login);
        MyLoveRequestManager.getInstance(getActivity()).execute(albumRequest, new PhotoAlbumsLoadRequestListener(getActivity()));

        LinearLayout checkboxLayout = (LinearLayout) view.findViewById(ru.quavinia.android.R.id.add_photo_additional_properties);
        int count = checkboxLayout.getChildCount();
        // Each child of the properties layout is expected to be a LinearLayout whose last child is
        // a tagged CheckBox; the tag becomes the key in additionalProperties.
        for (int index = 0; index < count; index++) {
            LinearLayout child = (LinearLayout) checkboxLayout.getChildAt(index);
            CheckBox checkBox = (CheckBox) child.getChildAt(child.getChildCount() - 1);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                String tag = buttonView.getTag().toString();
                additionalProperties.put(tag, isChecked);
            });
            additionalProperties.put(checkBox.getTag().toString(), false);
        }
    }

    /**
     * albumId may be null; it is stored under the "album_id" key, which onCreateView reads back.
     */
    public static CreateNewPhotoFragment newInstance(String albumId) {
        Bundle bundle = new Bundle();
        bundle.putString("album_id", albumId);
        CreateNewPhotoFragment createNewPhotoFragment = new CreateNewPhotoFragment();
        createNewPhotoFragment.setArguments(bundle);
        return createNewPhotoFragment;
    }

    /**
     * Makes the local file the only source by clearing photoUrl. An empty path or an undecodable
     * file resets filePath to null, so uploadPhoto will refuse it and the previous preview is not
     * restored.
     */
    private void loadPhotoFromPath(String path) {
        filePath = path;
        photoUrl = null;
        if (TextUtils.isEmpty(filePath)) {
            ToastHelper.showToastRes(getActivity(), R.string.incorrect_file);
            filePath = null;
        } else {
            // rotate stays 0 when the EXIF data cannot be read, so the preview is then shown
            // unrotated.
            int rotate = 0;
            try {
                ExifInterface exif = new ExifInterface(filePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        Log.d("ORIENTATION", "90");
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        Log.d("ORIENTATION", "180");
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        Log.d("ORIENTATION", "270");
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    default:
                        rotate = 0;
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clears the old preview first so a failed decode does not leave the previous photo on
            // screen.
            previewImage.setImageBitmap(null);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Two-pass decode: the first pass reads only the image bounds, and the sample size for
            // a 300 by 300 target is then chosen from those bounds, so the full-size image is
            // never loaded into memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = MediaContentUtil.calculateInSampleSize(options, 300, 300);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                ToastHelper.showToastRes(getActivity(), R.string.incorrect_file);
                filePath = null;
            } else {
                Matrix matrix = new Matrix();
                // Applies the EXIF rotation to the decoded bitmap. For ROTATE_90 and a 400 by 300
                // bitmap, rotate is 90 and createBitmap returns a 300 by 400 image.
                matrix.postRotate(rotate);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                previewImage.setImageBitmap(bitmap);
                showPhotoPreview();
            }
        }
    }

    // ID ProgressBar
    @Override
    protected int getProgressViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    // ID Content Layout
    @Override
    protected int getContentViewId() {
        return ru.quavinia.android.R.id.content;
    }

    // Устанавливаем ActionBar
    public void setupActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            setupCustomActionBar((AppCompatActivity) getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_add_photo, container, false);

        login = AppPreferences.getInstance().getLogin();
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("album_id")) {
            albumId = bundle.getString("album_id");
        }
        additionalProperties.clear();
        // Устанавливаем ActionBar
        setupActionBar();
        // Инициализируем вьюхи
        initViews(v);

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void handleBackPress() {
        // Ignored while uploading, so the activity cannot be closed while the request is running.
        if (!uploading && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here and keeps the current source and preview.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 1) {
            Uri uri = data.getData();
            if (uri == null) {
                ToastHelper.showToastRes(getActivity(), R.string.incorrect_file);
                filePath = null;
            } else {
                String path = MediaContentUtil.getPath(getActivity(), uri);

                // Не смогли получить путь к файлу - пробуем другим способом
                if (TextUtils.isEmpty(path)) {
                    path = MediaContentUtil.getPathAlternative(getActivity(), uri);
                }

                if (TextUtils.isEmpty(path)) {
                    ToastHelper.showToastRes(getActivity(), R.string.incorrect_file_try_other);
                } else {
                    Uri parsedUri = Uri.parse(path);
                    // A resolved path with an http or https scheme is treated as a remote photo:
                    // filePath is cleared so only the URL is sent, and ImageLoader fetches the
                    // preview.
                    if ("http".equalsIgnoreCase(parsedUri.getScheme()) || "https".equalsIgnoreCase(parsedUri.getScheme())) {
                        filePath = null;
                        photoUrl = path;

                        showPhotoPreview();
                        ImageLoader.getInstance().displayImage(photoUrl, previewImage);
                    } else {
                        loadPhotoFromPath(path);
                    }
                }
            }
        } else if (requestCode == 2) {
            setPhotoFromUri(photoUri);
            scanMediaFile();
        }
    }

    /**
     * Replaces the title with a custom view whose accept icon starts the upload;
     * getSupportActionBar must return a bar for this to work.
     */
    public void setupCustomActionBar(AppCompatActivity context) {
        context.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        context.getSupportActionBar().setDisplayShowTitleEnabled(false);

        View actionBarView = LayoutInflater.from(context).inflate(R.layout.action_bar_with_images, null);
        TextView tvTitle = (TextView) actionBarView.findViewById(ru.quavinia.android.R.id.action_bar_title);
        tvTitle.setText(getString(R.string.add_user_photo));
        ImageView ivAccept = (ImageView) actionBarView.findViewById(ru.quavinia.android.R.id.second_image);
        ivAccept.setImageResource(R.drawable.ic_action_accept);
        ivAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks are needed: before the albums load there is no album id to send, and
                // during an upload a second tap would start another request.
                if (albumsLoaded && !uploading) {
                    uploadPhoto();
                }
            }
        });
        context.getSupportActionBar().setCustomView(actionBarView);
        context.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
