/*
 * Builds a feedback screen for one category, collects the user's text and an optional photo, and
 * sends them with a device-info JSON string through the app's request manager. onCreateView reads
 * the category from the arguments, fills the form and captures the device info once. onViewCreated
 * then wires the photo and submit clicks. A picked image passes from the content launcher, through
 * an optional storage-permission request, to handleImageUri and loadImage, which store the path
 * that sendFeedback later attaches. The imageUri and filePath fields carry that state between the
 * callbacks.
 */
package ru.quavinia.android.ui.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.GetGrantedContent;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.EmailUtils;
import ru.quavinia.android.views.HtmlTextView;

public class SendFeedbackFragment extends BaseFragment {

    /**
     * Minute-precision timestamp in the default locale and time zone, used only for the "time" key
     * of the device info.
     */
    private static final SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Path of the attached image; a non-empty value makes sendFeedback build a file request
     * instead of a plain one, and loadImage or handleImageUri clear it when decoding fails or the
     * URI is null.
     */
    private String filePath;
    /**
     * Holds the URI from the content result so the permission callback, which receives only a
     * boolean, can still load it.
     */
    private Uri imageUri;
    /**
     * True when a non-empty auth token is stored and the user is logged in; it hides the
     * name/email block and skips their checks and request keys.
     */
    private boolean noAuth;

    /**
     * Built once in onCreateView, so its time and memory figures describe the moment the screen
     * opened, not the moment of sending.
     */
    private String jsonInfo;
    private String categoryId;

    private TextView titleView;
    private HtmlTextView textView;

    private EditText emailEdit;
    private EditText nameEdit;
    private EditText messageEdit;
    private ImageView photoView;

    private View noAuthForm;
    private View form;
    private View submitButton;

    private ActivityResultLauncher<String> permissionLauncher;
    private ActivityResultLauncher<GetGrantedContent.Options> contentLauncher;

    // Наполнение формы на совершенно определенную категорию
    public static SendFeedbackFragment newInstanceByCategoryId(String categoryId) {
        Bundle bundle = new Bundle();
        bundle.putString("category_id", categoryId);

        SendFeedbackFragment sendFeedbackFragment = new SendFeedbackFragment();
        sendFeedbackFragment.setArguments(bundle);
        return sendFeedbackFragment;
    }

    /**
     * Passes the whole category as a Parcelable; onCreateView checks this key first and takes the
     * category id from its title.
     */
    public static SendFeedbackFragment newInstanceByCategory(FeedbackCategory category) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);

        SendFeedbackFragment sendFeedbackFragment = new SendFeedbackFragment();
        sendFeedbackFragment.setArguments(bundle);
        return sendFeedbackFragment;
    }

    private void showCategory(final FeedbackCategory category) {
        titleView.setText(category.getDescription());

        // The regex escapes make the colon and slashes literal, so only the exact scheme prefix is
        // matched before the hint is rendered as HTML.
        String hint = category.getHint()
                .replaceAll("mylove\\:\\/\\/", String.format("%s://", "mylove"));

        HtmlTextHelper.setHtmlText(getActivity(), textView, hint, false, null);

        // The message form appears only for a category whose code is "textarea",
        // case-insensitively; any other code leaves just the title and hint.
        form.setVisibility(category.getCode().equalsIgnoreCase("textarea") ? View.VISIBLE : View.GONE);
        noAuthForm.setVisibility(noAuth ? View.GONE : View.VISIBLE);
    }

    private String buildDeviceInfoJson() {
        String currentDateTime = dateFormat.format(Calendar.getInstance().getTime());

        // For example a 1080 by 1920 pixel display gives the screen value "1080x1920".
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        String dimensions = dm.widthPixels + "x" + dm.heightPixels;

        JSONObject deviceInfoJson = new JSONObject();

        try {
            deviceInfoJson.put("android", Build.VERSION.RELEASE);
            deviceInfoJson.put("device", Build.DEVICE);
            deviceInfoJson.put("screen", dimensions);
            deviceInfoJson.put("time", currentDateTime);
            deviceInfoJson.put("internal_memory", internalMemory());
            deviceInfoJson.put("external_memory", externalMemory());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceInfoJson.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both launchers are registered in onCreate because the Activity Result API requires
        // registration before the fragment is started.
        contentLauncher = registerForActivityResult(new GetGrantedContent(),
                result -> {
                    // A null result means nothing usable came back, so the user is told the file
                    // is incorrect.
                    if(result == null) {
                        ToastHelper.show(getActivity(), R.string.incorrect_file);
                        return;
                    }

                    imageUri = result.getUri();
                    // The image is loaded at once only if the picker granted access and the URI
                    // permission is actually held; otherwise the storage permission is requested
                    // and the stored imageUri is loaded later from that callback.
                    if(result.getGranted() && PermissionUtils.hasUriPermission(getContext(), imageUri)) {
                        handleImageUri(result.getUri());
                    } else {
                        // Below SDK 16 this branch does nothing, so the picked image is neither
                        // loaded nor reported.
                        if (Build.VERSION.SDK_INT >= 16) {
                            permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                    }
                });

        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if(isGranted) {
                        handleImageUri(imageUri);
                    } else {
                        ToastHelper.show(getContext(), R.string.need_access_photos);
                    }
                });
    }

    private void loadImage(String filePath) {
        this.filePath = filePath;

        if (TextUtils.isEmpty(this.filePath)) {
            ToastHelper.show(getActivity(), R.string.incorrect_file);
            return;
        }

        // Stays 0 when the Exif data cannot be read or holds any value other than the three
        // rotations below, such as a mirrored orientation.
        int orientation = 0;

        try {
            ExifInterface ei = new ExifInterface(this.filePath);
            int orientationAttribute = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if(orientationAttribute == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
                FirebaseCrashlytics.getInstance().log("3 ) ORIENTATION: 180");
            } else if(orientationAttribute == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
                FirebaseCrashlytics.getInstance().log("3 ) ORIENTATION: 90");
            } else if(orientationAttribute == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
                FirebaseCrashlytics.getInstance().log("3 ) ORIENTATION: 270");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Clears the previous preview before the new image is decoded.
        photoView.setImageBitmap(null);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so the sample size can be picked before any
        // pixels are allocated.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(this.filePath, options);
        // Asks MediaContentUtil for a sample size for a 300 by 300 target, which keeps the preview
        // bitmap small.
        options.inSampleSize = MediaContentUtil.calculateInSampleSize(options, 300, 300);
        options.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeFile(this.filePath, options);
        if(bmp != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            // Applying the Exif rotation makes the preview upright; with an orientation of 0 the
            // matrix leaves the image unrotated.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            photoView.setImageBitmap(rotatedBitmap);
        } else {
            ToastHelper.show(getActivity(), R.string.incorrect_file);
            // Clearing the path keeps an undecodable file from being attached when feedback is
            // sent.
            this.filePath = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are set here because onCreateView has already assigned photoView and
        // submitButton.
        photoView.setOnClickListener(view1 -> contentLauncher.launch(
                new GetGrantedContent.Options("image/*", false)));

        submitButton.setOnClickListener(view12 -> sendFeedback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent returns the layout root itself, which becomes the
        // fragment's view.
        View view = inflater.inflate(R.layout.fragment_send_feedback, null);

        titleView = (TextView) view.findViewById(R.id.title);
        textView = (HtmlTextView) view.findViewById(R.id.text);
        emailEdit = (EditText) view.findViewById(R.id.email);
        nameEdit = (EditText) view.findViewById(R.id.login);
        messageEdit = (EditText) view.findViewById(R.id.message);
        noAuthForm = view.findViewById(R.id.noauth_form);
        form = view.findViewById(R.id.form);
        photoView = (ImageView) view.findViewById(R.id.photo);
        submitButton = view.findViewById(R.id.submit);

        initActionBar();

        Bundle homeBundle = getArguments();
        if(homeBundle != null) {
            FeedbackCategory category;

            // A parcelled category takes precedence; otherwise a textarea category is built from
            // the bare id with the advice title and text resources.
            if (homeBundle.containsKey("category")) {
                category = (FeedbackCategory) homeBundle.getParcelable("category");
                categoryId = category.getTitle();
            } else {
                categoryId = homeBundle.getString("category_id");
                category = new FeedbackCategory();
                category.setTitle(categoryId);
                category.setDescription(getResources().getString(R.string.send_admin_advice_title));
                category.setHint(getResources().getString(R.string.send_admin_advice_text));
                category.setCode("textarea");
            }

            // Without arguments none of this runs, so no category is shown and categoryId and
            // jsonInfo stay null.
            noAuth = !TextUtils.isEmpty(AppPreferences.getInstance().getAuthToken()) && AppPreferences.getInstance().isLoggedIn();
            jsonInfo = buildDeviceInfoJson();

            showCategory(category);
        }

        return view;
    }

    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Divides by 1024 at most twice with integer truncation and then groups digits by threes, so
     * 1023 gives "1,023" with no suffix and 5,368,709,120 gives 5120 after two divisions and so
     * "5,120MB".
     */
    public String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // The first comma goes three digits from the right and later ones go further left, so
        // inserting never shifts a position still to be used.
        int commaOffset = resultBuffer.length() - 3;

        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) {
            resultBuffer.append(suffix);
        }

        return resultBuffer.toString();
    }

    /**
     * Reports total capacity, block count times block size, not free space; an unmounted card
     * yields an empty string.
     */
    public String externalMemory() {
        if (isExternalStorageMounted()) {
            File root = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(root.getPath());

            long blockSize = stat.getBlockSize();
            long blocks = stat.getBlockCount();

            // For example 1,000,000 blocks of 4096 bytes are 4,096,000,000 bytes, which formatSize
            // turns into "3,906MB".
            return formatSize(blocks * blockSize);
        }

        return "";
    }

    public String internalMemory() {
        File root = Environment.getDataDirectory();
        StatFs stat = new StatFs(root.getPath());

        long blockSize = stat.getBlockSize();
        long blocks = stat.getBlockCount();

        return formatSize(blocks * blockSize);
    }

    /**
     * Leaves the action bar untouched when the host is not an AppCompatActivity.
     */
    public void initActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            setupActionBar((AppCompatActivity) getActivity());
        }
    }

    public void setupActionBar(AppCompatActivity activity) {
        // The home icon and default title are hidden so the custom bar showing the help title is
        // the only header.
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        View actionBar = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);
        ((TextView)actionBar.findViewById(R.id.action_bar_title)).setText(getString(R.string.page_help));
        activity.getSupportActionBar().setCustomView(actionBar);

        // Without enabling custom display the view set above would not be shown.
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * Resolves the URI to a file path, trying getPathAlternative when getPath yields nothing, and
     * hands the path to loadImage.
     */
    public void handleImageUri(Uri imageUri) {
        if(imageUri == null) {
            ToastHelper.show(getActivity(), R.string.incorrect_file);
            filePath = null;
            return;
        }

        String path = MediaContentUtil.getPath(getActivity(), imageUri);

        if (TextUtils.isEmpty(path)) {
            path = MediaContentUtil.getPathAlternative(getActivity(), imageUri);
        }

        if (!TextUtils.isEmpty(path)) {
            loadImage(path);
        } else {
            // Here filePath is left as it was, so an image attached earlier is still sent.
            ToastHelper.showMessage(getActivity(), R.string.incorrect_file_try_other);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The launchers are released when the fragment is destroyed so their callbacks do not
        // outlive it.
        contentLauncher.unregister();
        permissionLauncher.unregister();
    }

    /**
     * Checks run in order and stop at the first failure with a toast; when noAuth is true only the
     * message is required.
     */
    public void sendFeedback() {
        String email = emailEdit.getText().toString();
        String login = nameEdit.getText().toString();
        String message = messageEdit.getText().toString();

        if (TextUtils.isEmpty(email) && !noAuth) {
            ToastHelper.showToast(getActivity(), getResources().getString(R.string.input_email));
            return;
        }

        if (!EmailUtils.isValidEmail(email) && !noAuth) {
            ToastHelper.showToast(getActivity(), getResources().getString(R.string.input_correct_email));
            return;
        }

        if (TextUtils.isEmpty(login) && !noAuth) {
            ToastHelper.showToast(getActivity(), getResources().getString(R.string.input_your_name));
            return;
        }

        if (TextUtils.isEmpty(message)) {
            ToastHelper.showToast(getActivity(), getResources().getString(R.string.input_message_text));
            return;
        }

        Request request = null;

        // A stored image path selects request type 604 with the path under "file"; otherwise type
        // 601 is sent without an attachment.
        if (!TextUtils.isEmpty(filePath)) {
            request = new Request(604);
            request.put("file", filePath);
        } else {
            request = new Request(601);
        }

        if (!noAuth) {
            request.put("uname", login);
            request.put("email", email);
        }

        request.put("message", message);
        request.put("category_id", categoryId);
        request.put("json_info", jsonInfo);

        // Only the finished callback is overridden here; it hides the keyboard, shows the result
        // toast, and closes the host activity with RESULT_OK.
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);

                Activity activity = SendFeedbackFragment.this.getActivity();

                // The fragment may be detached by the time the request finishes, and then nothing
                // on screen is touched.
                if (activity != null) {
                    InputMethodManager imm = (InputMethodManager)SendFeedbackFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (activity.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(SendFeedbackFragment.this.getActivity().getCurrentFocus().getWindowToken(), 0);
                    }

                    // Category id "77" shows the ready text; every other category shows the
                    // feedback-sent text.
                    ToastHelper.show(SendFeedbackFragment.this.getActivity(), categoryId.equalsIgnoreCase("77") ? R.string.ready : R.string.feedback_was_sent);

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
    }
}
