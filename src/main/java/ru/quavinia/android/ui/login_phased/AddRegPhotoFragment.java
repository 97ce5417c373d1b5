/*
 * Runs the photo step that follows sign-up: the user picks a picture from the device, the camera
 * or a social service reached through an OAuth flow, and the picture is previewed and uploaded at
 * once into the first non-couple album of the account. Album loading starts in onViewCreated, and
 * its listener replays an upload or a social-album launch that was parked in the pending fields
 * while the album list was still empty. Chooser, OAuth and social-pick results come back through
 * onActivityResult under request codes 420, 2 and 3333, and a URI that cannot yet be read is kept
 * in pickedUri until the storage-permission callback processes it. A successful upload, a server
 * error, a network failure, a confirmed skip and a returned social pick each end in openApp2,
 * which marks registration complete and opens the main screens. Alongside this, a ViewPager of
 * photo rules advances on a timer, with the dots and the fading rule text kept in step.
 */
package ru.quavinia.android.ui.login_phased;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.ab.TooltipsViewModel;
import ru.quavinia.android.ab.TooltipsViewModelFactory;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.api.vo.UploadPhotoResult;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.login_phased.photo_rules.PhotoRulesAdapter;
import ru.quavinia.android.ui.login_phased.photo_rules.SkipPhotoDialog;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.photo.LoadFromSocial;
import ru.quavinia.android.ui.photo.PhotosFromSocialActivity;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.DrawableUtils;
import ru.quavinia.android.utils.IntentChooserBuilder;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.OauthAlbum;
import ru.quavinia.android.vo.PhotoOauthAlbums;
import ru.quavinia.android.vo.PhotoOauthUrl;
import ru.quavinia.android.widget.CustomViewPager;

/**
 * Fields are shared between main-thread callbacks and the auto-scroll Timer thread;
 * suppressAutoScroll is read and written from the Timer thread, the other fields from UI, request
 * and Retrofit callbacks.
 */
public class AddRegPhotoFragment extends ProgressFragment {

    /**
     * Class.toString() yields "class " followed by the fully qualified name, so every log line
     * carries that whole string as its tag.
     */
    private static final String TAG = AddRegPhotoFragment.class.toString();

    /**
     * URI waiting to be processed; the permission callback reads it after a grant, so
     * onActivityResult stores the URI here before asking for storage access.
     */
    private Uri pickedUri = null;

    /**
     * Holds the connectivity subscription. It is emptied with clear() rather than dispose(), which
     * keeps the container usable, so each onResume can add a fresh subscription after onPause
     * cleared the old one.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches the created state; calling it later from a click handler would throw.
     */
    private ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
                // On a grant the stored pickedUri is processed again; if nothing was stored (for
                // instance after a decode failure in processLocalFile), processPickedUri receives
                // null and shows the incorrect-file toast.
                if (result) {
                    processPickedUri(pickedUri);
                } else {
                    ToastHelper.showToast(getContext(), R.string.need_access_photos);
                }
            });

    {
        // Registered during construction for the same lifecycle reason; its callback handles a
        // true or false result exactly like the permission launcher, reprocessing pickedUri or
        // showing the access toast.
        registerForActivityResult(new ActivityResultContracts.TakePicture(), result -> {
            if (result) {
                processPickedUri(pickedUri);
            } else {
                ToastHelper.showToast(getContext(), R.string.need_access_photos);
            }
        });
    }

    /**
     * Guards against a second upload or opening the chooser while one upload is in flight; reset
     * on every response path and when the upload is parked for want of an album.
     */
    private boolean isUploading = false;
    /**
     * Set once the album request finishes, even if it returned no list; the connectivity receiver
     * uses it to decide whether to retry loading, and uploadPhoto uses it to tell "still loading"
     * from "no albums at all".
     */
    private boolean albumsLoaded = false;

    /**
     * Filled from preferences in onCreateView and sent with the album request and the upload
     * parameters.
     */
    String login = "";
    /**
     * Parallel lists filled by the album listener with only non-couple albums, so index i of each
     * describes the same album; albumIds.get(0) is the upload target and the album passed to the
     * social-photo screen.
     */
    private ArrayList<String> albumTitles = new ArrayList<>();
    private ArrayList<String> albumIds = new ArrayList<>();

    private ConstraintLayout addPhotoLayout; // add_photo_layout
    private ConstraintLayout socialLayout; // social_layout
    private ConstraintLayout addPhotoButton; // add_photo_button
    private ConstraintLayout fromPhoneButton; // from_phone_button
    private ConstraintLayout fromSocialButton; // from_social_button
    private ImageView photoPreviewImageView; // photo_preview_image_view
    private TextView titleTopNameTextView; // title_top_name
    private TextView ruleTitleTextView; // middle_descr_1
    private TextView ruleDescrTextView; // middle_descr_2
    private Button submitPhotoButton; // submit_photo
    private ImageView okButton, vkButton, mailButton;
    private ImageView skipButton; // skip_button
    private ConstraintLayout prevButtonLayout; // prev_button_layout
    private ConstraintLayout nextButtonLayout; // next_button_layout
    private ProgressBar progressBar; // progress_bar
    private CustomViewPager rulesViewPager; // photo_rules_view_pager
    private ArrayList<ImageView> dots; // dots
    private ConstraintLayout descrLayout; // descr_layout
    private ConstraintLayout photoRulesLayout; // photo_rules_layout
    private ImageView plusImageView; // plus_image_view
    private TextView fromPhoneTextView; // from_phone_text_view
    private TextView fromSocialTextView; // from_social_text_view

    /**
     * Set by the prev/next buttons, which animate the rule text themselves, so the next
     * onPageSelected skips its own animation; that callback clears it again.
     */
    boolean suppressRuleUpdate = false;
    /**
     * Set by the prev/next buttons so the timer skips exactly one tick after a manual move; the
     * timer task clears it on every run.
     */
    boolean suppressAutoScroll = false;

    /**
     * Computed from the screen width in onCreateView and handed to the rules adapter in
     * onViewCreated, so it must be ready before the adapter is built.
     */
    int viewPagerHeight = 0;

    /**
     * Decided once in onCreateView; onStart reads it to choose between the delayed resizing for
     * normal screens and the fixed small-screen sizes.
     */
    private boolean isScreenSmall;

    /**
     * Exactly one of photoFilePath and photoUrl must be non-empty for uploadPhoto to proceed;
     * processLocalFile sets the path and clears the URL, the remote branch of processPickedUri
     * does the opposite.
     */
    private String photoFilePath;
    private String photoUrl;

    private PhotoRulesAdapter photoRulesAdapter;
    private TooltipsViewModel tooltipsViewModel;
    AppPreferences preferences;

    ViewPager.OnPageChangeListener pageChangeListener;

    {
        // Keeps the four dots and the rule text in step with whichever page the pager settles on,
        // whether reached by swipe, by the timer or by the buttons.
        pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "------------> onPageSelected() position = " + position);

                // Every dot is reset to gray first so only the selected one stays blue; a position
                // outside the four dots leaves them all gray.
                for (ImageView iv : dots) {
                    iv.setBackgroundResource(R.drawable.dot_gray);
                }
                if (position >= 0 && position < dots.size()) {
                    dots.get(position).setBackgroundResource(R.drawable.dot_blue);
                }

                // Buttons have already animated the text, so animating again here would run the
                // fade twice for one click.
                if (!suppressRuleUpdate) {
                    animateRuleText(position);
                }
                // Cleared on every selection, so the suppression covers only the page change
                // caused by the click that set it.
                suppressRuleUpdate = false;
            }
        };
    }

    public AddRegPhotoFragment() {
    }

    private boolean isConnectionActive;

    /**
     * Timer and its task are created in onViewCreated and cancelled and nulled in onDestroy.
     */
    Timer autoScrollTimer;
    TimerTask autoScrollTask;

    /**
     * Output URI handed to the chooser for a camera shot; onActivityResult falls back to it when
     * the returned Intent carries no data URI.
     */
    Uri cameraPhotoUri = null;

    /**
     * -1 means not yet measured; processLocalFile fills it once from the add-photo layout height
     * and reuses it for later previews.
     */
    int bitmapSize = -1;

    /**
     * Passed to the rules adapter; onCreateView reads it from saved state and then overwrites it
     * with the argument when arguments are present.
     */
    String gender = null;

    /**
     * Sends request 214 with the login through the request manager; the result is handled by
     * PhotoAlbumsLoadRequestListener, which may also resume a parked upload or social-album
     * launch.
     */
    private void loadPhotoAlbums() {
        Request r = new Request(214);
        r.put("login", login);
        MyLoveRequestManager.getInstance(getActivity())
                .execute(r, new PhotoAlbumsLoadRequestListener(getActivity()));
    }

    /**
     * Inner class so it can fill the fragment's album lists and read its pending-work fields
     * directly.
     */
    class PhotoAlbumsLoadRequestListener extends DefaultRequestListener {

        public PhotoAlbumsLoadRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            // A missing "albums" list leaves both lists empty and skips the pending-work replay,
            // yet albumsLoaded is still set below.
            ArrayList<Album> albums = resultData.getParcelableArrayList("albums");
            albumTitles.clear();
            albumIds.clear();
            if (albums != null) {
                for (Album a : albums) {
                    // Couple albums are excluded, so if every album is a couple album the lists
                    // stay empty and uploads report that no albums are available.
                    if (!a.isCouple()) {
                        albumTitles.add(a.getName());
                        albumIds.add(a.getId());
                    }
                }
                // A parked upload takes priority; in that branch any parked social-album request
                // stays stored and is not replayed by this call.
                if (pendingUpload) {
                    uploadPhoto();
                } else {
                    if (pendingService != null) {
                        loadAlbumsFromSocial2(pendingService, pendingOauthCode, pendingOauthState);
                    }
                }
            }

            // Marks the load finished regardless of outcome, which stops the connectivity receiver
            // from requesting albums again.
            albumsLoaded = true;
            Activity activity = getActivity();
            if (activity != null) {
                // Menu is rebuilt so it can react to the finished album load.
                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Arguments of a social-album request that arrived before any album id was known; the album
     * listener replays them through loadAlbumsFromSocial2.
     */
    String pendingService;
    String pendingOauthCode;
    String pendingOauthState;
    boolean pendingUpload;

    /**
     * Exchanges the OAuth code and state for the user's albums on that service, then opens the
     * social photo picker with request code 3333 so its result lands in onActivityResult.
     */
    private void loadAlbumsFromSocial2(final String service, String code, final String state) {
        Application.getApi()
                .getOauthAlbums(
                        service, code, state
                ).enqueue(new Callback<CommandResponse<PhotoOauthAlbums>>() {
            @Override
            public void onResponse(Call<CommandResponse<PhotoOauthAlbums>> call, retrofit2.Response<CommandResponse<PhotoOauthAlbums>> response) {
                Log.d(TAG, "-----------> loadAlbumsFromSocial() onResponse");
                // An empty body ends the call silently, without a toast.
                if (response.body() == null) {
                    return;
                }

                PhotoOauthAlbums result = response.body().getData();
                ErrorApi e = response.body().getError();

                if (result != null) {
                    Log.d(TAG, "-----------> response successful");
                    // Copied into a new ArrayList because startWithAlbums takes an ArrayList while
                    // the response may expose another collection type.
                    ArrayList<OauthAlbum> albums = result.getAlbums() == null ? null : new ArrayList<>(result.getAlbums());
                    if (albums != null) {
                        Log.d(TAG, "----------> albums.size = " + albums.size());

                        for (OauthAlbum a : albums) {
                            Log.d(TAG, "----------> album.title = " + a.getTitle() + " | album.cover = " + a.getCover());
                        }

                        // если список альбомов пустой, сохранить и вызвать потом
                        if (albumIds == null || albumIds.size() <= 0) {
                            // Stored here and replayed by the album listener once albumIds is
                            // filled, since the picker needs a target album id.
                            pendingService = service;
                            pendingOauthCode = code;
                            pendingOauthState = state;
                        } else {
                            // First non-couple album is the destination for the chosen social
                            // photo; the request code 3333 is the one handled in onActivityResult.
                            PhotosFromSocialActivity.startWithAlbums(
                                    AddRegPhotoFragment.this,
                                    albums,
                                    service,
                                    code,
                                    state,
                                    albumIds.get(0),
                                    3333
                            );
                        }
                    } else {
                        Log.e(TAG, "----------> albums is null !");
                        // Data without an album list is treated as "nothing to show" and reported
                        // to the user.
                        ToastHelper.show(getContext(), R.string.no_albums_available);
                    }
                } else if (e != null) {
                    if (e.getMessage() != null) {
                        Log.e(TAG, "------------> getPhotosOauthUrl() error.getMessage = " + e.getMessage());
                        ToastHelper.showText(getContext(), e.getMessage());
                    } else {
                        Log.e(TAG, "---------> getPhotosOauthUrl() unkown error ! #1");
                    }
                }
            }

            @Override
            public void onFailure(Call<CommandResponse<PhotoOauthAlbums>> call, Throwable t) {
                // Network failures are only logged; the user gets no feedback on this path.
                Log.e(TAG, "-----------> loadAlbumsFromSocial() onFailure");
            }
        });
    }

    /**
     * Asks the server for the OAuth URL of the given service key ("vk", "ok" or "mr" from the
     * buttons) and hands it to openPhotoOauth2; errors and failures are only logged.
     */
    private void getPhotosOauthUrl2(final String service) {
        Application.getApi()
                .getPhotoOauthUrl(
                    service,
                    true
                ).enqueue(new Callback<CommandResponse<PhotoOauthUrl>>() {
            @Override
            public void onResponse(Call<CommandResponse<PhotoOauthUrl>> call, retrofit2.Response<CommandResponse<PhotoOauthUrl>> response) {
                Log.d(TAG, "------------> getPhotosOauthUrl() onResponse");
                if (response.body() == null) {
                    Log.e(TAG, "----------> response.body() is null !");
                    return;
                }

                PhotoOauthUrl result = response.body().getData();
                ErrorApi e = response.body().getError();

                if (result != null) {
                    Log.d(TAG, "-------> response successful");
                    Log.d(TAG, "-------> result.getContactUrl = " + result.getUrl()
                            + " | result.muid = " + result.getMuid());

                    String url = result.getUrl();
                    // The URL is parsed for its redirect_uri before the login screen is opened.
                    openPhotoOauth2(service, url);
                } else if (e != null) {
                    if (e.getMessage() != null) {
                        Log.e(TAG, "------------> getPhotosOauthUrl() error.getMessage = " + e.getMessage());
                    } else {
                        Log.e(TAG, "---------> getPhotosOauthUrl() unkown error ! #1");
                    }
                } else {
                    Log.e(TAG, "---------> getPhotosOauthUrl() unkown error ! #2");
                }
            }

            @Override
            public void onFailure(Call<CommandResponse<PhotoOauthUrl>> call, Throwable t) {
                Log.e(TAG, "-----------> getPhotosOauthUrl() onFailure");
            }
        });
    }

    /**
     * Below API 16 nothing is requested, so the stored pickedUri is not processed on that path.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 16) {
            permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Gender travels in the arguments bundle so it survives recreation; onCreateView reads it back
     * under the same "gender" key.
     */
    public static AddRegPhotoFragment newInstance(String gender) {

        Log.d(TAG, "-----------> AddRegPhotoFragment.newInstance");

        Bundle arguments = new Bundle();
        arguments.putString("gender", gender);

        AddRegPhotoFragment frag = new AddRegPhotoFragment();
        frag.setArguments(arguments);
        return frag;
    }

    /**
     * Does nothing while an upload runs. isConnectionActive starts false and only the connectivity
     * receiver sets it, so until that first callback the network error toast is shown instead of
     * the chooser.
     */
    private void openPhotoChooser() {
        if(!isUploading) {
            if(isConnectionActive) {

                // A new temporary camera URI is created on every open and stored so the 420 result
                // can fall back to it.
                cameraPhotoUri = IntentChooserBuilder.getTempPhotoUri(requireContext());
                Intent chooserIntent = IntentChooserBuilder.createPickImageIntent(requireContext(), cameraPhotoUri);
                if (chooserIntent != null) {
                    // Request code 420 is the one handled first in onActivityResult.
                    startActivityForResult(chooserIntent, 420);
                } else {
                    ToastHelper.show(requireContext(), R.string.no_matching_apps);
                }
            } else {
                ToastHelper.showToast(getActivity(), R.string.error_network);
            }
        }
    }

    /**
     * Finishes registration: stops Realplexer if it is running, shows progress, writes the
     * completion flags, logs the sign-up and then opens the main screens.
     */
    private void openApp2() {

        if (Realplexer.isRunning()) {
            Realplexer rlx = Realplexer.getInstance(getContext(), getParentFragmentManager());
            rlx.forceStop();
        }

        // Progress stays visible; nothing in this method hides it again.
        showProgress2();
        // Phase 100, status 0 and the completed flag are written together so that later launches
        // see a finished registration.
        preferences.setRegistrationPhaseScreen(100);
        preferences.setRegistrationStatus(0);
        preferences.setRegistrationCompleted(true);

        ServerLogger.logSignUp("phone");
        tooltipsViewModel.registration2();

        Log.d(TAG, "--------------------> openApp() | context = " + getContext());

        // The preferences and logging above still run even when the fragment is detached and getContext()
        // is null. Only the screen launch is skipped then.
        if (getContext() != null) {
            // Builds a back stack with the navigation screen on tab 4 underneath and the profile
            // on top, so Back from the profile lands on the navigation screen.
            TaskStackBuilder tb = TaskStackBuilder.create(getContext());
            tb.addNextIntent(NavigationActivity.createTabIntent(getContext(), 4));
            tb.addNextIntent(ProfileActivity.createIntent(getContext()));
            tb.startActivities();
        }
    }

    /**
     * Highlights the phone tab and shows the add-photo area and submit button; the preview is
     * hidden, so an already chosen picture disappears from view until a new one is picked.
     */
    private void showFromPhoneTab() {
        fromPhoneTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        fromPhoneTextView.setBackgroundResource(R.drawable.bg_photo_album_border_bottom);
        fromSocialTextView.setTextColor(getResources().getColor(R.color.text_color_gray));
        fromSocialTextView.setBackground(null);

        addPhotoButton.setVisibility(View.VISIBLE);
        addPhotoLayout.setVisibility(View.VISIBLE);
        socialLayout.setVisibility(View.GONE);
        submitPhotoButton.setVisibility(View.VISIBLE);
        photoPreviewImageView.setVisibility(View.GONE);
    }

    /**
     * Mirror of showFromPhoneTab: highlights the social tab, shows the service buttons and hides
     * the phone picking controls and preview.
     */
    private void showFromSocialTab() {
        fromPhoneTextView.setTextColor(getResources().getColor(R.color.text_color_gray));
        fromPhoneTextView.setBackground(null);
        fromSocialTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        fromSocialTextView.setBackgroundResource(R.drawable.bg_photo_album_border_bottom);

        photoPreviewImageView.setVisibility(View.GONE);
        socialLayout.setVisibility(View.VISIBLE);
        addPhotoLayout.setVisibility(View.GONE);
        submitPhotoButton.setVisibility(View.GONE);
    }

    /**
     * redirect_uri is read from the server URL's query; Uri.getQueryParameter returns null when it
     * is absent, and that null is passed on as is.
     */
    private void openPhotoOauth2(String serviceName, String url) {
        Uri uri = Uri.parse(url);
        String redirectUrl = uri.getQueryParameter("redirect_uri");
        Log.d(TAG, "------------> openPhotoOauth()");
        Log.d(TAG, "------------> initialUrl = " + url);
        Log.d(TAG, "------------> redirectUrl = " + redirectUrl);
        // Request code 2 routes the OAuth result back to the case that calls
        // loadAlbumsFromSocial2.
        LoadFromSocial.start(AddRegPhotoFragment.this, url, serviceName, redirectUrl, 2);
    }

    /**
     * Runs after a successful upload. While attached it resets the add-photo trigger, clears
     * isUploading, reports success and finishes the host activity with RESULT_OK.
     */
    private void onPhotoUploaded() {
        AnalyticsUtils.trackEvent("new_photo_uploaded");
        if (getActivity() != null) {
            tooltipsViewModel.resetAddPhotoTrigger();
            isUploading = false;
            ToastHelper.showToast(getActivity(), R.string.photo_is_added);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        // Called even when the fragment is detached, so registration is still marked complete.
        openApp2();
    }

    /**
     * Only restores gender from saved state; onCreateView then lets the arguments override it.
     */
    private void readGender(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            gender = savedInstanceState.getString("gender");
        }
    }

    /**
     * Maps a pager position to the rule title and description strings; positions 0 to 3 have their
     * own strings and any other position falls back to rule 1.
     */
    private void animateRuleText(int position) {
        int ruleStringId = R.string.photo_rule_1;
        int descrStringId = R.string.photo_rule_descr_1;
        switch (position) {
            case 0:
                ruleStringId = R.string.photo_rule_1;
                descrStringId = R.string.photo_rule_descr_1;
                break;
            case 1:
                ruleStringId = R.string.photo_rule_2;
                descrStringId = R.string.photo_rule_descr_2;
                break;
            case 2:
                ruleStringId = R.string.photo_rule_3;
                descrStringId = R.string.photo_rule_descr_3;
                break;
            case 3:
                ruleStringId = R.string.photo_rule_4;
                descrStringId = R.string.photo_rule_descr_4;
                break;
        }

        // Two animations share one duration: fade-out starts at once, fade-in is offset by the
        // same duration, and the text swap is posted with that delay too.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        AlphaAnimation fadeIn  = new AlphaAnimation(0.0f, 1.0f);

        int fadeAnimDuration = 150;
        fadeOut.setDuration(fadeAnimDuration);
        fadeOut.setStartOffset(0);
        fadeOut.setFillAfter(true);
        fadeIn.setDuration(fadeAnimDuration);
        // Start offset of 150 ms equals the fade-out duration, so fade-in is scheduled to begin
        // where fade-out ends.
        fadeIn.setStartOffset(fadeAnimDuration);
        fadeIn.setFillAfter(true);

        ruleTitleTextView.startAnimation(fadeOut);
        final int finalRuleStringId = ruleStringId;
        // Text swap is posted with the same 150 ms delay so it coincides with the switch from
        // fade-out to fade-in.
        ruleTitleTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ruleTitleTextView.setText(finalRuleStringId);
            }
        }, fadeAnimDuration);
        ruleTitleTextView.startAnimation(fadeIn);

        ruleDescrTextView.startAnimation(fadeOut);
        final int finalDescrStringId = descrStringId;
        ruleDescrTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ruleDescrTextView.setText(finalDescrStringId);
            }
        }, fadeAnimDuration);
        ruleDescrTextView.startAnimation(fadeIn);
    }

    /**
     * Builds a preview for a local image and starts its upload. Order matters: EXIF orientation is
     * read first, the file is decoded downsampled, then scaled to the preview box and shown.
     */
    private void processLocalFile(String filePath) {

        // скрыть клавиатуру
        if (getView() != null) {
            AppViewsHelper.hideKeyboard(getView(), null);
        }

        // Clearing photoUrl makes the file the only upload source, which the XOR check in
        // uploadPhoto requires.
        photoFilePath = filePath;
        photoUrl = null;

        // An empty path is rejected before any decoding and photoFilePath is reset so no upload
        // can start.
        if (TextUtils.isEmpty(photoFilePath)) {
            ToastHelper.showToast(getActivity(), R.string.incorrect_file);
            photoFilePath = null;
            return;
        }

        // Any orientation other than 90, 180 or 270 maps to 0 degrees, as does an unreadable EXIF
        // block.
        int deg = 0;
        try {
            ExifInterface exif = new ExifInterface(photoFilePath);
            int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orient) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    deg = 90;
                    FirebaseCrashlytics.getInstance().log("3 ) ORIENTATION: 90");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    deg = 180;
                    FirebaseCrashlytics.getInstance().log("3 ) ORIENTATION: 180");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    deg = 270;
                    FirebaseCrashlytics.getInstance().log("3 ) ORIENTATION: 270");
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                    deg = 0;
                    break;
                default:
                    deg = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            deg = 0;
        }

        // Old preview is dropped before the new decode.
        photoPreviewImageView.setImageBitmap(null);

        // First pass only reads the dimensions; calculateInSampleSize then picks a sample size for
        // a 300x300 target, and the second pass decodes the reduced bitmap.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFilePath, o);
        o.inSampleSize = MediaContentUtil.calculateInSampleSize(o, 300, 300);
        o.inJustDecodeBounds = false;

        Bitmap bm = BitmapFactory.decodeFile(photoFilePath, o);

        // A null decode is treated as a bad file when the storage permission is already granted,
        // and as a permission problem otherwise.
        if (bm == null) {

            if (PermissionUtils.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ToastHelper.showToast(getActivity(), R.string.incorrect_file);
                photoFilePath = null;
            } else {
                // After a grant the launcher callback processes pickedUri, not photoFilePath.
                permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            return;
        }

        Matrix matrix = new Matrix();

        // Rotation is applied to the ImageView rather than to the bitmap pixels.
        photoPreviewImageView.setRotation(deg);

        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

        // Measured once from the layout height minus 20dp, so the layout must be laid out before
        // the first preview; a later resize of the layout is not picked up.
        if (bitmapSize == -1) {
            bitmapSize = addPhotoLayout.getHeight() - ActivityUtils.dpToPx(getContext(), 20);
        }
        Log.d(TAG, "---------------> sizeBmp = " + bitmapSize + " (#2)");
        // Ограничиваю размер картинки квадратиком bitmapSize x bitmapSize
        double scale = (double) bitmapSize * 1.0 / (double)(Math.max(bm.getWidth(), bm.getHeight()));
        // Longest side is scaled to bitmapSize, keeping the aspect ratio: with bitmapSize 600 and
        // a 1200x900 decode, scale is 0.5 and the preview becomes 600x450.
        rotatedBitmap = Bitmap.createScaledBitmap(
                rotatedBitmap,
                (int)((double)bm.getWidth() * scale),
                (int)((double)bm.getHeight() * scale),
                true);

        // Corners use the base_4dp dimension.
        Drawable roundedDrawable = DrawableUtils.createRoundedDrawableWithRadius(photoPreviewImageView.getResources(), rotatedBitmap, R.dimen.base_4dp);

        // Preview replaces the add button in the layout.
        photoPreviewImageView.setVisibility(View.VISIBLE);
        addPhotoButton.setVisibility(View.GONE);

        // Теперь установим наш растровый рисунок в виде Drawable-объекта:
        photoPreviewImageView.setImageDrawable(roundedDrawable);

        showPreviewAndHideKeyboard();
    }

    private void showPreviewAndHideKeyboard() {
        // Submit is hidden because the upload starts immediately below.
        submitPhotoButton.setVisibility(View.GONE);

        // скрыть клавиатуру
        photoPreviewImageView.postDelayed(() -> {
            if (getView() != null) {
                Log.d(TAG, "------------> hide keyboard true");
                AppViewsHelper.hideKeyboard(getView(), null);
            } else {
                Log.e(TAG, "------------> hide keyboard false");
            }
        }, 200);

        // Upload starts as soon as a picture is chosen; there is no separate confirm step.
        uploadPhotoIfReady();
    }

    /**
     * Only makes progressBar visible; hideProgress reverses it.
     */
    private void showProgress2() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Upload reopens the chooser; skip ends registration without a photo through openApp2.
     */
    private void showSkipDialog() {
        new SkipPhotoDialog(new SkipPhotoDialog.SkipLoadPhotoClickListener() {
            @Override
            public void onUploadClicked() {
                // ок, выбрать другое фото
                openPhotoChooser();
            }

            @Override
            public void onSkipClicked() {
                // нет, завершить
                openApp2();
            }
        }).show(getParentFragmentManager(), "SkipLoadPhotoDialog");
    }

    /**
     * Each connectivity broadcast refreshes isConnectionActive and, while the album list has never
     * finished loading, requests it again.
     */
    private void registerConnectivityReceiver() {
        Disposable d = RxReceivers
                .observeBroadcast(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), getActivity())
                .subscribe(intent -> {
                    // Connectivity is re-read through ConnectionUtil rather than taken from the
                    // broadcast Intent.
                    isConnectionActive = ConnectionUtil.isConnected(getActivity());
                    Log.d(TAG, "---------> isConnectionActive = " + isConnectionActive + " | albumsLoaded = " + albumsLoaded);

                    // перезагрузка фоток при восстановлении соединения
                    if (isConnectionActive && !albumsLoaded) {
                        Log.i(TAG, "-----------> request albums load again <<<");
                        loadPhotoAlbums();
                    }
                }, Throwable::printStackTrace);
        // Stored in disposables so onPause and onDestroy can stop it.
        disposables.add(d);
    }

    /**
     * Calls uploadPhoto directly; every check lives there.
     */
    private void uploadPhotoIfReady() {
        uploadPhoto();
    }

    /**
     * Uploads the chosen file or URL to the first album. When no album id is known yet it parks
     * the request in pendingUpload for the album listener, unless albums already finished loading
     * empty.
     */
    private void uploadPhoto() {
        boolean fileExist = !TextUtils.isEmpty(photoFilePath);
        boolean urlExist = !TextUtils.isEmpty(photoUrl);

        // XOR of the negations is true only when exactly one source is set: file only or URL only
        // proceeds; both or neither shows the choose-photo toast.
        if (!fileExist ^ !urlExist && !isUploading) {
            showProgress2();
            isUploading = true;

            // 226: upload by file, 254: upload by url
            int command = fileExist ? 226 : 254;
            Request r = new Request(command);
            if (!urlExist) {
                r.put("file", photoFilePath);
            } else {
                r.put("photo_file_url", photoUrl);
            }
            r.put("login", login);
            // Upload needs an album id; with none yet, the else branch below decides between
            // waiting and giving up.
            if (albumIds.size() > 0) {
                File file = fileExist ? new File(photoFilePath) : null;
                if (file != null) {
                    Log.d(TAG, "----------> file.getName = " + file.getName());
                }

                // album_id, login and a fixed file_name go into the request string built by
                // RequestUtil.
                Map<String, Object> params = new HashMap<>();
                params.put("album_id", albumIds.get(0));
                params.put("login", login);
                // Field name matches the multipart part name created below, both "file_name".
                params.put("file_name", "file_name");

                String unencodeStr = RequestUtil.buildRequest("user/photos", "upload-photo", params);
                // URL uploads add photo_file_url and rebuild the string with the
                // upload-photo-by-url method in place of upload-photo.
                if (urlExist) {
                    params.put("photo_file_url", photoUrl);
                    Log.d(TAG, "------> params.putUrl = " + photoUrl);
                    unencodeStr = RequestUtil.buildRequest("user/photos", "upload-photo-by-url", params);
                }
                Log.d(TAG, "---------> uploadPhoto params: '" + unencodeStr + "'");
                // A multipart part is built only for file uploads; URL uploads send a null part.
                MultipartBody.Part photoPart = fileExist ? MultipartBody.Part.createFormData("file_name", file.getName(), RequestBody.create(MediaType.parse("image/*"), file)) : null;

                // Callback runs on the main thread, as Retrofit does on Android by default, so it
                // can touch views directly.
                Call<UploadPhotoResult> photoCall = Application.getCashModelApi().uploadPhoto(unencodeStr, photoPart);
                photoCall.enqueue(new Callback<UploadPhotoResult>() {
                    @Override
                    public void onResponse(Call<UploadPhotoResult> call, Response<UploadPhotoResult> response) {
                        Log.d(TAG, "----------> onResponse()");
                        UploadPhotoResult result = response.body();

                        Log.d(TAG, "---------> response.body = " + response.body());
                        Log.d(TAG, "---------> response.errorBody = " + response.errorBody());
                        Log.d(TAG, "---------> response.message = " + response.message());
                        if (response.body() != null) {
                            Log.d(TAG, "---------> response.body.toString = " + response.body().toString());
                        }

                        if (result != null) {
                            // A server error ends the step anyway: the message is shown, progress
                            // dismissed and registration finished through openApp2.
                            if (result.getError() != null) {
                                if (!TextUtils.isEmpty(result.getError().getMessage())) {
                                    ToastHelper.showText(getActivity(), result.getError().getMessage());
                                }
                                Log.e(TAG, "--------------> error uploading photo ! error #1 = " + result.getError());
                                Log.e(TAG, "--------------> code = " + result.getError().getCode()
                                        + " | msg = " + result.getError().getMessage());
                                dismissProgress();
                                isUploading = false;
                                openApp2();
                                return;
                            }
                            Log.d(TAG, "----------> photo_id = " + result.getPhotoId() + " | isAvatar = " + result.getAvatar());

                            // Either a photo id or a non-empty result string counts as success.
                            if (!TextUtils.isEmpty(result.getPhotoId()) || !TextUtils.isEmpty(result.getResult())) {
                                onPhotoUploaded();
                                return;
                            } else {
                                Log.e(TAG, "--------------> error uploading photo ! unknown #2");
                                dismissProgress();
                            }
                        } else {
                            Log.e(TAG, "--------------> error uploading photo ! unknown #4");
                            dismissProgress();
                        }
                        // Reached only on the unknown-result paths, so the user can pick again.
                        isUploading = false;
                    }

                    @Override
                    public void onFailure(Call<UploadPhotoResult> call, Throwable t) {
                        Log.e(TAG, "--------------> error uploading photo ! unknown #5");

                        // A timeout, as a ConnectTimeoutException or a "timeout" message, gets its
                        // own toast; other failures get none.
                        if (t instanceof ConnectTimeoutException || (t.getMessage() != null && t.getMessage().equals("timeout"))) {
                            ToastHelper.show(requireContext(), R.string.conn_timeout);
                        }

                        // Even a failed upload finishes registration.
                        openApp2();

                        hideProgress();
                        isUploading = false;
                    }
                });

                // Upload was sent, so any parked upload is cleared.
                pendingUpload = false;
            } else {
                // Not uploading yet: the albums listener calls uploadPhoto() again, which must pass
                // the isUploading check.
                pendingUpload = true;
                isUploading = false;
                // If albums already finished loading and none qualified, waiting is pointless: the
                // parked upload is cancelled and the user is told.
                if (albumsLoaded) {
                    pendingUpload = false;
                    hideProgress();
                    ToastHelper.show(getActivity(), R.string.no_albums_available);
                }
            }
        } else {
            // Reached when both sources or neither are set, or when an upload is already running.
            ToastHelper.show(getActivity(), R.string.choose_photo);
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Rules pager is the screen width minus 70dp on each side, less 10dp padding, and half that as
     * its height: with a 1080 px screen at 3 px per dp, 1080 − 420 = 660, minus 30 gives 630, so
     * the height is 315.
     */
    private void computeViewPagerHeight() {
        if (getActivity() != null) {
            int screenWidth = ActivityUtils.getScreenWidth(getActivity());
            int viewPagerWidth = screenWidth - ActivityUtils.dpToPx(getContext(),70) * 2;
            int dPadding = ActivityUtils.dpToPx(getContext(),10);
            int portraitViewPagerWidth = viewPagerWidth - dPadding;
            viewPagerHeight = Math.round((float) portraitViewPagerWidth * 0.5f);

            Log.d(TAG, "-----------> screenWidth = " + screenWidth + " | viewPagerWidth = " + viewPagerWidth + " | viewPagerHeight = " + viewPagerHeight);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // скрыть клавиатуру
        if (getView() != null) {
            AppViewsHelper.hideKeyboard(getView(), null);
        }

        // Subscribed here and cleared in onPause, so connectivity is watched only while the
        // fragment is resumed.
        registerConnectivityReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On normal screens sizing waits 50 ms so the add button has been measured before its
        // height is compared.
        if (!isScreenSmall) {
            addPhotoButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams addPhotoLayoutParams = addPhotoLayout.getLayoutParams();
                    // If the add button is taller than 190dp, the add-photo layout is fixed at a
                    // 250dp square.
                    int amountOfSpaceDevicesHave = ActivityUtils.dpToPx(getContext(),190);

                    Log.d(TAG, "-----------> adButton.width #2 = " + addPhotoButton.getWidth() + " | height = " + addPhotoButton.getHeight() + " | maxButtonHeight = " + amountOfSpaceDevicesHave);

                    if (addPhotoButton.getHeight() > amountOfSpaceDevicesHave) {
                        addPhotoLayoutParams.width = ActivityUtils.dpToPx(getContext(),250);
                        addPhotoLayoutParams.height = ActivityUtils.dpToPx(getContext(),250);
                        addPhotoLayout.setLayoutParams(addPhotoLayoutParams);
                    }

                    addPhotoButton.setBackgroundResource(R.drawable.bg_album_add_black);
                    plusImageView.setImageResource(R.drawable.ic_plus_black);
                    plusImageView.getLayoutParams().width = ActivityUtils.dpToPx(getContext(), -2.0f);
                    plusImageView.getLayoutParams().height = ActivityUtils.dpToPx(getContext(), -2.0f);

                    // Big screens get 55dp icons for the three social service buttons.
                    if (AndroidUtils.isScreenBig(getActivity())) {
                        Log.d(TAG, "-----------> screen: big");
                        // подогнать размер иконок дополнительных соцсетей
                        int iconSize = ActivityUtils.dpToPx(getContext(), 55.0f);
                        ViewGroup.LayoutParams vkLp = vkButton.getLayoutParams();
                        vkLp.width = iconSize;
                        vkLp.height = iconSize;
                        vkButton.setLayoutParams(vkLp);

                        ViewGroup.LayoutParams okLp = okButton.getLayoutParams();
                        okLp.width = iconSize;
                        okLp.height = iconSize;
                        okButton.setLayoutParams(okLp);

                        ViewGroup.LayoutParams mailLp = mailButton.getLayoutParams();
                        mailLp.width = iconSize;
                        mailLp.height = iconSize;
                        mailButton.setLayoutParams(mailLp);
                    } else {
                        Log.d(TAG, "----------> screen: normal");
                    }
                }
            }, 50);
        } else {
            // Small screens get fixed sizes at once, with no measured height needed.
            addPhotoButton.setBackgroundResource(R.drawable.bg_album_add_black_small);
            plusImageView.setImageResource(R.drawable.ic_plus_black);
            plusImageView.getLayoutParams().width = ActivityUtils.dpToPx(getContext(), 25.0f);
            plusImageView.getLayoutParams().height = ActivityUtils.dpToPx(getContext(), 25.0f);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TooltipsViewModelFactory factory = Injection.provideTooltipsViewModelFactory();
        tooltipsViewModel = new ViewModelProvider(this, factory).get(TooltipsViewModel.class);

        preferences = AppPreferences.getInstance();

        // Album loading starts here, after onCreateView has set login.
        loadPhotoAlbums();

        // Adapter takes viewPagerHeight and gender, both set in onCreateView, which runs before
        // this method.
        photoRulesAdapter = new PhotoRulesAdapter(getParentFragmentManager(), viewPagerHeight, gender);
        rulesViewPager.setAdapter(photoRulesAdapter);
        rulesViewPager.setPagingEnabled(true);
        rulesViewPager.setCurrentItem(0);
        rulesViewPager.addOnPageChangeListener(pageChangeListener);

        // First dot and rule are set by hand because no onPageSelected fires for the initial page.
        dots.get(0).setBackgroundResource(R.drawable.dot_blue);
        animateRuleText(0);

        // Button clicks set both suppress flags: the rule text is animated here directly and the
        // next timer tick is skipped.
        prevButtonLayout.setOnClickListener(v -> {
            suppressRuleUpdate = true;
            suppressAutoScroll = true;
            int prevPos = photoRulesAdapter.previousPosition();
            Log.d(TAG, "----------> prevRule.clicked() prevPos = " + prevPos);
            rulesViewPager.setCurrentItem(prevPos);
            animateRuleText(prevPos);
        });

        nextButtonLayout.setOnClickListener(v -> {
            suppressRuleUpdate = true;
            suppressAutoScroll = true;
            int nextPos = photoRulesAdapter.nextPosition();
            Log.d(TAG, "----------> nextRule.clicked() prevPos = " + nextPos);
            rulesViewPager.setCurrentItem(nextPos);
            animateRuleText(nextPos);
        });

        // Runs on the Timer thread, so the page change is posted to the main thread; the text
        // animation then comes from onPageSelected.
        autoScrollTask = new TimerTask() {
            @Override
            public void run() {
                if (!suppressAutoScroll) {
                    int nextPos = photoRulesAdapter.nextPosition();
                    Log.d(TAG, "------------> timer nextRule() nextPos = " + nextPos);
                    AppExecutors.getInstance().getMainThread().execute(() -> rulesViewPager.setCurrentItem(nextPos));
                }
                // Cleared on every tick, so a click delays the auto-scroll by at most one period.
                suppressAutoScroll = false;
            }
        };
        autoScrollTimer = new Timer();
        // First advance after 3 seconds, then every 3 seconds.
        autoScrollTimer.schedule(autoScrollTask, 3000, 3000);

        // Keeps the soft keyboard hidden while this step is shown.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );
        }

        // Observer is bound to the view lifecycle and only logs when the add-photo trigger fires.
        tooltipsViewModel.
                observeAddPhotoAfterReg().
                observe(getViewLifecycleOwner(), res -> Log.d(TAG, "-------------> addPhotoAfterRegReached: successful #1"));
    }

    /**
     * Resolves a picked URI to a path; http and https paths become a URL upload with a Glide
     * preview, anything else goes through processLocalFile. A null URI clears the file path and
     * shows a toast.
     */
    public void processPickedUri(Uri photoUri) {
        if (photoUri == null) {
            ToastHelper.showToast(getActivity(), R.string.incorrect_file);
            photoFilePath = null;
            return;
        }
        // getPath is tried first and getPathAlternative only when it yields an empty result.
        String selectedPath = MediaContentUtil.getPath(getActivity(), photoUri);
        if (TextUtils.isEmpty(selectedPath)) {
            selectedPath = MediaContentUtil.getPathAlternative(getActivity(), photoUri);
        }
        if (TextUtils.isEmpty(selectedPath)) {
            ToastHelper.show(getActivity(),R.string.incorrect_file_try_other);
        } else {
            Uri selectedPathUri = Uri.parse(selectedPath);
            // Scheme is compared case-insensitively, so "HTTPS" also counts as remote.
            if ("http".equalsIgnoreCase(selectedPathUri.getScheme())
                    || "https".equalsIgnoreCase(selectedPathUri.getScheme())) {
                // remote file
                photoFilePath = null;
                photoUrl = selectedPath;

                // Upload starts before Glide has loaded the preview, since only the URL is needed
                // to send it.
                showPreviewAndHideKeyboard();

                // Прогрузить изображение
                GlideApp
                        .with(getContext())
                        .asBitmap()
                        .load(photoUrl)
                        .placeholder(R.drawable.placeholder_photo)
                        .into(new SimpleTarget<Bitmap>() {
                            // Preview swaps in for the add button only once the bitmap has
                            // arrived.
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                photoPreviewImageView.setVisibility(View.VISIBLE);
                                addPhotoButton.setVisibility(View.GONE);

                                // Теперь установим наш растровый рисунок в виде Drawable-объекта:
                                Drawable roundedDrawable = DrawableUtils.createRoundedDrawableWithRadius(photoPreviewImageView.getResources(), resource, R.dimen.base_4dp);
                                photoPreviewImageView.setImageDrawable(roundedDrawable);
                            }
                        });
            } else {
                // local file
                processLocalFile(selectedPath);
            }
        }
    }

    /**
     * Handles the three request codes this fragment starts; any other code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "--------------> onActivityResult() requestCode = " + requestCode + " | resultCode = " + resultCode);
        switch (requestCode) {

            // A data URI from the returned Intent takes priority; the camera output URI is used
            // only when there is none.
            case 420: // Камера или карта
            {
                Log.d(TAG, "-----------------> intentChooser onActivityResult: code = 420");

                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "-------------> resultCode: OK");

                    // Reset so a stale URI from an earlier pick cannot be used.
                    pickedUri = null;
                    if (data != null) {
                        pickedUri = data.getData();
                        if (pickedUri != null) {
                            if (PermissionUtils.canReadUri(getContext(), pickedUri)) {
                                Log.d(TAG, "------------> fileUri = " + pickedUri);
                                processPickedUri(pickedUri);
                            } else {
                                requestStoragePermission();
                            }
                        } else {
                            Log.e(TAG, "------------> bundle is null !");
                        }
                    }

                    // Also reached when data is null, which is how a camera result without a
                    // returned URI arrives here.
                    if (pickedUri == null) {
                        Log.e(TAG, "-----------> lastOpenUri is null !");
                        if (cameraPhotoUri != null) {
                            if (PermissionUtils.canReadUri(getContext(), cameraPhotoUri)) {
                                processPickedUri(cameraPhotoUri);
                            } else {
                                // Stored so the permission callback processes the camera file once
                                // access is granted.
                                pickedUri = cameraPhotoUri;
                                requestStoragePermission();
                            }
                        } else {
                            ToastHelper.show(requireContext(), R.string.photo_read_error);
                        }
                    }

                } else {
                    Log.d(TAG, "-------------> resultCode: CANCELLED");
                }
            }
            break;

            // Result from LoadFromSocial, started with request code 2 in openPhotoOauth2; service,
            // code and state are passed straight on to the album request.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    String service = data.getStringExtra("service");
                    String code = data.getStringExtra("oauth_code");
                    String state = data.getStringExtra("state");

                    Log.d(TAG, "----------> service = " + service);
                    Log.d(TAG, "----------> code received = " + (code != null));
                    Log.d(TAG, "----------> state = " + state);

                    loadAlbumsFromSocial2(
                            service,
                            code,
                            state
                    );
                }
                break;

            // Result of the social photo picker, started with code 3333 in loadAlbumsFromSocial2;
            // on success the host activity is finished and registration completed, a cancel is
            // only logged.
            case 3333: {
                Log.d(TAG, "--------------> SELECT_SOCIAL_PHOTO_REQUEST");
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "--------------> select photo: ");
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    openApp2();
                } else {
                    Log.e(TAG, "--------------> select photo: user canceled !");
                }
                break;
            }

            // Unknown codes go to the superclass so other results are not swallowed.
            default: super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved state is read first and the arguments afterwards, so a non-null argument bundle
        // wins.
        readGender(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_add_photo_after_reg, container, false);

        Bundle args = getArguments();
        if (args != null) {
            gender = args.getString("gender");
        }

        addPhotoButton = (ConstraintLayout) view.findViewById(R.id.add_photo_button);
        ImageView ph = (ImageView) view.findViewById(R.id.add_photo_image_view);
        fromPhoneButton = (ConstraintLayout) view.findViewById(R.id.from_phone_button);
        fromSocialButton = (ConstraintLayout) view.findViewById(R.id.from_social_button);
        photoPreviewImageView = (ImageView) view.findViewById(R.id.photo_preview_image_view);
        titleTopNameTextView = (TextView) view.findViewById(R.id.title_top_name);
        ruleTitleTextView = (TextView) view.findViewById(R.id.middle_descr_1);
        ruleDescrTextView = (TextView) view.findViewById(R.id.middle_descr_2);
        submitPhotoButton = (Button) view.findViewById(R.id.submit_photo);
        skipButton = (ImageView) view.findViewById(R.id.skip_button);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        prevButtonLayout = (ConstraintLayout) view.findViewById(R.id.prev_button_layout);
        nextButtonLayout = (ConstraintLayout) view.findViewById(R.id.next_button_layout);
        rulesViewPager = (CustomViewPager) view.findViewById(R.id.photo_rules_view_pager);
        addPhotoLayout = (ConstraintLayout) view.findViewById(R.id.add_photo_layout);
        descrLayout = (ConstraintLayout) view.findViewById(R.id.descr_layout);
        photoRulesLayout = (ConstraintLayout) view.findViewById(R.id.photo_rules_layout);
        plusImageView = (ImageView) view.findViewById(R.id.plus_image_view);
        socialLayout = (ConstraintLayout) view.findViewById(R.id.social_layout);
        fromPhoneTextView = (TextView) view.findViewById(R.id.from_phone_text_view);
        fromSocialTextView = (TextView) view.findViewById(R.id.from_social_text_view);
        vkButton = (ImageView) view.findViewById(R.id.btn_vk);
        okButton = (ImageView) view.findViewById(R.id.btn_ok);
        mailButton = (ImageView) view.findViewById(R.id.btn_mail);

        // Exactly four dots, matching the four rule positions in animateRuleText.
        dots = new ArrayList<>();
        dots.add((ImageView) view.findViewById(R.id.dot_1));
        dots.add((ImageView) view.findViewById(R.id.dot_2));
        dots.add((ImageView) view.findViewById(R.id.dot_3));
        dots.add((ImageView) view.findViewById(R.id.dot_4));

        // Login must be set here because onViewCreated sends the album request with it right
        // after.
        login = AppPreferences.getInstance().getLogin();
        titleTopNameTextView.setText(AppPreferences.getInstance().getUserName() + ",");

        // Add button, submit button and preview all reopen the chooser, so tapping the preview
        // picks a new photo.
        addPhotoButton.setOnClickListener(v -> openPhotoChooser());
        submitPhotoButton.setOnClickListener(v -> openPhotoChooser());
        photoPreviewImageView.setOnClickListener(v -> openPhotoChooser());
        skipButton.setOnClickListener(v -> showSkipDialog());

        fromPhoneButton.setOnClickListener(v -> showFromPhoneTab());
        fromSocialButton.setOnClickListener(v -> showFromSocialTab());

        // Each button passes its own service key to the OAuth URL request.
        vkButton.setOnClickListener(v -> {
            getPhotosOauthUrl2("vk");
        });

        okButton.setOnClickListener(v -> {
            getPhotosOauthUrl2("ok");
        });

        mailButton.setOnClickListener(v -> {
            getPhotosOauthUrl2("mr");
        });

        // Initial state: the add button is shown and the preview and progress are hidden.
        addPhotoButton.setVisibility(View.VISIBLE);
        photoPreviewImageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // Computed here so viewPagerHeight is ready when onViewCreated builds the adapter.
        computeViewPagerHeight();

        if (AndroidUtils.isScreenSmall(getActivity())) {
            isScreenSmall = true;
            Log.i(TAG, "-----------> isScreenSmall = true");
            // уменьшенная кнопка для маленьких экранов
            addPhotoButton.setBackgroundResource(R.drawable.bg_album_add_black_small);

            // уменьшить отступ для маленьких экранов
            descrLayout.setMinHeight(ActivityUtils.dpToPx(getContext(),95));

            // Layout params are edited in place without setLayoutParams; they apply because the
            // view has not been laid out yet.
            LinearLayout.LayoutParams mid1Params = (LinearLayout.LayoutParams) ruleDescrTextView.getLayoutParams();
            mid1Params.setMargins(0, 0, 0, 0);

            ConstraintLayout.LayoutParams rulesLayoutLayoutParams = (ConstraintLayout.LayoutParams) photoRulesLayout.getLayoutParams();
            rulesLayoutLayoutParams.setMargins(0, 0, 0,  ActivityUtils.dpToPx(getContext(),10));

            ConstraintLayout.LayoutParams mid1LayoutParams = (ConstraintLayout.LayoutParams) descrLayout.getLayoutParams();
            mid1LayoutParams.setMargins(0, 0, 0,  0);
        } else {
            isScreenSmall = false;
            Log.d(TAG, "-----------> isScreenSmall = false");
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the permission callback; the launcher is not used after this.
        permissionLauncher.unregister();
        hideProgress();

        // Timer is cancelled so no task posts page changes to a destroyed pager.
        autoScrollTimer.cancel();
        autoScrollTask.cancel();
        autoScrollTimer = null;
        autoScrollTask = null;

        // Drops any subscription still held, for the case where onPause did not run.
        disposables.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the connectivity subscription while paused; onResume subscribes again.
        disposables.clear();
    }
}
