/*
 * Shows a profile screen either for the signed-in user or for another user, chosen by comparing
 * the login from the arguments with the stored login. d() binds every section's views, inflates
 * the action stubs for own or other-user profiles and calls loadProfileData, which sends six
 * requests as one batch. ProfileRequestListener stores each result by matching the request object,
 * and once all six have answered it runs every fill method, since these need profile and user
 * together. Own profiles also read cash and message counters through a CursorLoader and load
 * bonus, rank, settings and VIP time by separate requests, and the section editors are started
 * with request code 3, whose OK result reloads the batch. A connectivity receiver swaps the
 * content for an error view while offline and restarts loading on reconnect, and an actions dialog
 * lets the viewer favorite, block, report or subscribe to another user.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import ru.quavinia.android.R;
import ru.quavinia.android.activities.AbuseUserActivity;
import ru.quavinia.android.activities.BuyVipActivityWithHistory;
import ru.quavinia.android.activities.CashActivityWithHistory;
import ru.quavinia.android.activities.ChatContactsActivity;
import ru.quavinia.android.activities.CompetitionActivity;
import ru.quavinia.android.activities.CreateNewPhotoActivity;
import ru.quavinia.android.activities.EmailSettingsActivity;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.activities.PhotoViewerActivity;
import ru.quavinia.android.activities.PhotosActivity;
import ru.quavinia.android.activities.ProfileContactsEditActivity;
import ru.quavinia.android.activities.ProfileInfoEditActivity;
import ru.quavinia.android.activities.ProfileInterestsEditActivity;
import ru.quavinia.android.activities.ProfilePropertyEditActivity;
import ru.quavinia.android.activities.ProfileSettingsActivity;
import ru.quavinia.android.activities.ProfileTypeEditActivity;
import ru.quavinia.android.activities.PutOnMapActivity;
import ru.quavinia.android.activities.SearchOnMapActivity;
import ru.quavinia.android.activities.SendGiftActivity;
import ru.quavinia.android.activities.SexSettingsActivity;
import ru.quavinia.android.activities.UpPositionActivityWithHistory;
import ru.quavinia.android.activities.UserGiftsActivityWithHistory;
import ru.quavinia.android.activities.VipSettingsActivity;
import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.database.contentprovider.CountersContentProvider;
import ru.quavinia.android.database.contentprovider.UserInfoContentProvider;
import ru.quavinia.android.database.tables.CountersTable;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Contest;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.ProfileContact;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.object.User;
import ru.quavinia.android.object.UserCommon;
import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.Attributes;
import ru.quavinia.android.utils.CollectionsUtil;
import ru.quavinia.android.utils.I18n;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.views.FlowLayout;
import ru.quavinia.android.views.HorizontalListView;
import ru.quavinia.android.views.OnlineView;

/**
 * The View.OnClickListener method near the end is empty; every click in this class is wired
 * through its own listener, and onBackPressed finishes i() when it is non-null.
 */
public class ProfileFragment  extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, BaseActivity.OnBackPressedListener {

    /**
     * Set once in d() by a case-insensitive comparison of the stored login with the target login,
     * and a null target login makes it false. It decides which header stubs inflate, whether edit
     * buttons get listeners or are hidden, and whether an empty section shows a placeholder (own
     * profile) or disappears (other user).
     */
    boolean isOwnProfile;
    /**
     * Becomes true only inside the promote stub's inflate listener, which runs for own profiles;
     * the rank, VIP and settings callbacks check it because rankText, upText and the VIP views
     * stay null until that listener has run.
     */
    boolean extraViewsBound = false;
    boolean walletViewsBound = false;

    /**
     * Filled from the albums result and then reordered by preparePhotos; its order must stay in
     * step with photoViews because a tap in the photo strip passes the adapter position to
     * openPhotoViewer.
     */
    private Photo[] photos = null;
    /**
     * profile, contacts, interests and user are set by ProfileRequestListener and dereferenced by
     * the fill methods without null checks, which is why filling waits until the whole batch has
     * answered.
     */
    private Profile profile = null;
    private ProfileContacts contacts = null;
    private ProfileInterest[] interests = null;
    User user = null;

    private String source;
    ProfileSettings profileSettings;
    /**
     * Kept as fields so ProfileRequestListener can tell which result it received by comparing the
     * incoming request with each of them through equals; loadProfileData replaces the six batch
     * requests on every reload, so results are matched against the newest batch.
     */
    private Request userRequest, profileRequest, contactsRequest, interestsRequest, albumsRequest, vipRequest, settingsRequest;

    String login;
    /**
     * True from loadProfileData until the batch completes. The connectivity receiver skips
     * starting a new batch while it is true, and going offline clears it so the next reconnect
     * starts a fresh load.
     */
    private boolean loading = false;
    /**
     * requestCount is the batch size set by requestProfileData and requestsDone counts handled
     * successes; when they meet, requestsDone returns to 0 and the fill methods run. Example:
     * after five results requestsDone is 5 and nothing is drawn; the sixth makes it 6 and triggers
     * filling.
     */
    private int requestCount = 0;
    private int requestsDone = 0;
    /**
     * Whether profile.getAbout() holds real text; an empty value and a single space both count as
     * no text.
     */
    private boolean hasAboutMe = false;
    /**
     * True while the status view shows the placeholder string rather than a real status, so the
     * edit dialog does not prefill the placeholder.
     */
    private boolean statusEmpty = false;
    /**
     * One ImageView per ordered photo, rebuilt by preparePhotos and handed as is to
     * ProfilePhotosAdapter, which returns these same views as its rows.
     */
    private ArrayList<ImageView> photoViews = new ArrayList<>();

    @InjectView(R.id.email_confirm_view) View emailConfirmView;

    @InjectView(R.id.birthday_banner) View birthdayBanner;
    @InjectView(R.id.tv_birthday_text) TextView birthdayText;

    @InjectView(R.id.refresh_view) SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.scroll_view_content) View contentView;
    @InjectView(R.id.progress_bar) ProgressBar progressBar;
    @InjectView(R.id.error_view) View errorView;

    private LinearLayout giftsBlockUnused;
    private HorizontalListView giftsList;
    private TextView giftHeaderText;
    private LinearLayout noGiftsBlock;
    private TextView noGiftsText;
    private LinearLayout interestsBlock;
    private FlowLayout interestsFlow;
    private View interestsEditButton;
    private TextView emptyInterestsText;
    private LinearLayout contactsBlock;
    private LinearLayout contactsList;
    private TextView contactsEmptyText;
    private TextView fbText;
    private TextView okText;
    private TextView vkText;
    private LinearLayout fbLayout;
    private LinearLayout okLayout;
    private LinearLayout vkLayout;
    private LinearLayout phoneLayout;
    private View contactsEditButton;
    private View statusEditButton;
    private LinearLayout statusBlock;
    private TextView statusText;
    private LinearLayout znakomstvaBlock;
    private LinearLayout sexStateLayout;
    private LinearLayout partnerLinkLayout;
    private LinearLayout acquaintanceLayout;
    private LinearLayout targetLayout;
    private LinearLayout targetDescriptionLayout;
    private LinearLayout weddingLayout;
    private LinearLayout moneyLayout;
    private TextView sexStateText;
    private TextView partnerLinkText;
    private TextView acquaintanceText;
    private TextView targetText;
    private TextView targetDescriptionText;
    private TextView weddingText;
    private TextView moneyText;
    private View znakomstvaEditButton;
    private LinearLayout propertyBlock;
    private LinearLayout propertyLayout;
    private LinearLayout animalLayout;
    private LinearLayout carLayout;
    private TextView propertyText;
    private TextView carText;
    private TextView animalText;
    private View propertyEditButton;
    private View propertyEmptyText;
    private LinearLayout propertyContainer;
    private LinearLayout aboutMeBlock;
    private TextView aboutMeText;
    private View aboutMeEditButton;
    private LinearLayout aboutSexBlock;
    private LinearLayout aboutSexInfoLayout;
    private LinearLayout orientationLayout;
    private LinearLayout sexFrequentlyLayout;
    private LinearLayout breastLayout;
    private LinearLayout dickLayout;
    private LinearLayout hivLayout;
    private LinearLayout exciteLayout;
    private TextView orientationText;
    private TextView sexFrequentlyText;
    private TextView breastText;
    private TextView dickText;
    private TextView hivText;
    private TextView exciteText;
    private View aboutSexEmptyView;
    private View aboutSexEditButton;
    private ImageView onlineIndicator;
    private ViewGroup photosContainer;
    private View setLocationMarker;
    private View showLocationMarker;
    private View activeContestView;
    private LinearLayout typeBlock;
    private LinearLayout constitutionLayout;
    private LinearLayout heightLayout;
    private LinearLayout weightLayout;
    private LinearLayout bodyArtLayout;
    private LinearLayout hairLayout;
    private LinearLayout hairOnBodyLayout;
    private LinearLayout eyeColorLayout;
    private LinearLayout opticsLayout;
    private LinearLayout dreamtimeLayout;
    private LinearLayout religionLayout;
    private LinearLayout sociotypeLayout;
    private LinearLayout educationLayout;
    private LinearLayout languagesLayout;
    private LinearLayout appearanceLayout;
    private LinearLayout professionLayout;
    private LinearLayout incomeLayout;
    private LinearLayout habitationLayout;
    private LinearLayout personChildLayout;
    private LinearLayout partnerChildLayout;
    private LinearLayout commonChildLayout;
    private LinearLayout addictionLayout;
    private TextView constitutionText;
    private TextView heightText;
    private TextView weightText;
    private TextView bodyArtText;
    private TextView hairText;
    private TextView hairOnBodyText;
    private TextView eyeColorText;
    private TextView opticsText;
    private TextView dreamtimeText;
    private TextView religionText;
    private TextView sociotypeText;
    private TextView educationText;
    private TextView languagesText;
    private TextView appearanceText;
    private TextView professionText;
    private TextView incomeText;
    private TextView habitationText;
    private TextView personChildText;
    private TextView partnerChildText;
    private TextView commonChildText;
    private TextView addictionText;
    private View typeEditButton;

    /*
     * wallet views
     */
    ImageView walletImage;
    ImageView bonusImage;
    TextView cashAmountText;
    TextView messagesCounterText;

    /*
     * Actions views
     */
    TextView rankText;
    TextView upText;
    TextView vipTimeLeftText;
    View vipTimeLeftPanel;

    /*
     * Utility classes
     */
    AppPreferences appPreferences;
    AppViewsHelper viewsHelper;
    /**
     * Toggles between the content and the error view on connectivity broadcasts; it checks the
     * error view's current visibility first, so repeated broadcasts in the same state change
     * nothing.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reconnect only acts while the error view is showing, and only reloads when no batch
            // is running; rank and VIP are requested here as well because they are not part of the
            // batch.
            if (ConnectionUtil.isConnected(context)) {
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    if (!loading) {
                        showProgress();
                        loadProfileData();
                        loadRankPlace();
                        loadVipStatus();
                    }
                }
            } else {
                // Clearing loading lets the next reconnect reload even if a batch was cut off
                // before it finished.
                loading = false;
                if (errorView.getVisibility() == View.GONE) {
                    errorView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    };



    /**
     * Called from d() and s() and undone in u(); the filter matches
     * ConnectivityManager.CONNECTIVITY_ACTION only.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        i().registerReceiver(connectivityReceiver, filter);
    }

    /**
     * showProgress and hideProgress swap the content view and the progress bar; batch completion
     * in ProfileRequestListener is the only caller of hideProgress.
     */
    private void showProgress() {
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        contentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }


    private DisplayImageOptions photoDisplayOptions = new DisplayImageOptions.Builder()
            .a((Drawable) null)
            .a(true)
            .b(true)
            .c(true)
            .a(new FadeInBitmapDisplayer(150))
                    // показвает картинку крассиво
            .a(Bitmap.Config.RGB_565) // установка RGB_565 уменьшает потребление памяти в 2 раза
            .a(ImageScaleType.IN_SAMPLE_POWER_OF_2) // тип сжатия
            .a(); // билдим

    /**
     * Shows the e-mail confirmation banner only when the stored preferences say the address is
     * unconfirmed. Status values 0 and 5 get the fixed header and description with the address
     * line as a link; any other status shows the stored status text as the header and a button
     * that opens EmailSettingsActivity with request code 3.
     */
    private void bindEmailConfirmation() {
        // Hidden first so that a confirmed address, or a repeated call after confirmation, leaves
        // the banner hidden.
        emailConfirmView.setVisibility(View.GONE);
        TextView tvMessage = (TextView) ButterKnife.a(emailConfirmView, R.id.tv_confirm_email_message);
        TextView tvHeader = (TextView) ButterKnife.a(emailConfirmView, R.id.tv_confirm_email_header);
        TextView tvEmail = (TextView) ButterKnife.a(emailConfirmView, R.id.tv_confirm_email_link);
        Button btnResend = (Button) ButterKnife.a(emailConfirmView, R.id.btn_resend_email);
        if (!appPreferences.isEmailConfirmed()) {
            emailConfirmView.setVisibility(View.VISIBLE);
            int emailStatus = appPreferences.getEmailStatus();
            if (emailStatus == 0 || emailStatus == 5) {
                btnResend.setVisibility(View.GONE);
                tvHeader.setText(j().getString(com.dating.mylove.R.string.confirm_email_header));
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(j().getString(com.dating.mylove.R.string.confirm_email_description));
                // The stored link is prefixed with "http:", so a link value starting with "//"
                // becomes a full http URL; with no stored link the address line gets no click
                // listener.
                if (!TextUtils.isEmpty(appPreferences.getEmailLink())) {
                    tvEmail.setOnClickListener(v -> a(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("http:%s", appPreferences.getEmailLink()))), 3));
                }
            } else {
                tvHeader.setText(appPreferences.getEmailStatusText());
                tvMessage.setVisibility(View.GONE);
                btnResend.setVisibility(View.VISIBLE);
                btnResend.setText(a(com.dating.mylove.R.string.settings_email));
                btnResend.setOnClickListener(v -> {
                    Intent intent = new Intent(i(), EmailSettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    a(intent, 3);
                });
            }
            // The address line appears in both status branches whenever an address is stored,
            // filled through the current_email_with_param format.
            if (!TextUtils.isEmpty(appPreferences.getEmail())) {
                tvEmail.setVisibility(View.VISIBLE);
                tvEmail.setText(j().getString(com.dating.mylove.R.string.current_email_with_param, appPreferences.getEmail()));
            } else {
                tvEmail.setVisibility(View.GONE);
            }

        } else {
            emailConfirmView.setVisibility(View.GONE);
        }

    }

    /**
     * Sends request type 243 and applies the returned "settings" parcel. It is started only from
     * the end of loadRankPlace's success callback, so the rank text is written before
     * applySettings may replace it with the not-in-search text.
     */
    private void loadSettings() {
        settingsRequest = new Request(243);
        MyLoveRequestManager.getInstance(i()).a(settingsRequest, new DefaultRequestListener(i()) {
            @Override
            public void a(Request request, Bundle resultData) {
                super.a(request, resultData);
                // applySettings writes to upText and rankText, which exist only once the promote
                // stub has inflated, hence the extraViewsBound check next to the i() and n()
                // checks.
                if (ProfileFragment.this.i() != null && ProfileFragment.this.n() && extraViewsBound) {
                    profileSettings = (ProfileSettings) resultData.getParcelable("settings");
                    applySettings(profileSettings);
                }
            }
        });
    }

    /**
     * Passes loader id 1 with this fragment to q().a and fires the bonus and rank requests; it is
     * reached only for own profiles, from bindHeader and again from s().
     */
    private void initLoaders() {
        q().a(1, null, this);
        loadBonusCoef();
        loadRankPlace();
    }


    /**
     * Fills the about-me block in one of four ways depending on whether text exists and whose
     * profile this is, and for own profiles wires a dialog that edits the text.
     */
    private void fillAboutMe() {
        String text_about = profile.getAbout();
        if (!TextUtils.isEmpty(text_about)) {
            // TextUtils.isEmpty already rejects the empty string, so the extra rule this adds is
            // that a lone space counts as no text.
            if (!text_about.equalsIgnoreCase(" ") && !text_about.equalsIgnoreCase("")) {
                hasAboutMe = true;
            } else {
                hasAboutMe = false;
            }
        } else {
            hasAboutMe = false;
        }

        // Other user without text: the whole block disappears. Other user with text, or own
        // profile with text: the text is shown. Own profile without text: the
        // profile_aboutme_empty placeholder is shown.
        if (!hasAboutMe && !isOwnProfile) { // It's not my profile, and about me is empty
            aboutMeBlock.setVisibility(View.GONE);
        } else if (hasAboutMe && !isOwnProfile) { // It's not my profile, but there is aboutme
            aboutMeText.setText(text_about);
        } else if (!hasAboutMe && isOwnProfile) { // It's my profile, but there is no 'about me'
            aboutMeText.setText(com.dating.mylove.R.string.profile_aboutme_empty);
        } else if (hasAboutMe && isOwnProfile) {  // It's my profile and there is some text
            aboutMeText.setText(text_about);
        }

        if (isOwnProfile) {
            aboutMeEditButton.setOnClickListener(v -> {
                final AlertDialog.Builder builder = new AlertDialog.Builder(i());
                builder.setTitle(a(com.dating.mylove.R.string.profile_aboutme_empty));
                View view2 = View.inflate(i(), com.dating.mylove.R.layout.dialog_status_edit,
                        null);

                final EditText input = (EditText) ButterKnife.a(view2, R.id.input);

                // The placeholder is compared case-insensitively so the dialog opens empty instead
                // of prefilled with it; real text is prefilled with the cursor at its end.
                CharSequence aboutMe = aboutMeText.getText();
                if (!TextUtils.isEmpty(aboutMe) && !aboutMe.toString().equalsIgnoreCase(a(com.dating.mylove.R.string.profile_aboutme_empty))) {
                    input.setText(aboutMe);
                    input.setSelection(aboutMe.length());
                }

                builder.setView(view2);

                // On OK the view is updated at once and request type 215 is sent with the login
                // and the new text; the listener only does the default handling, so
                // profile.getAbout() keeps its old value until the next reload.
                builder.setPositiveButton(com.dating.mylove.R.string.ok,
                        (dialog, whichButton) -> {
                            String new_about = input.getText().toString();
                            aboutMeText.setText(new_about);
                            hasAboutMe = TextUtils.isEmpty(new_about);
                            Request request = new Request(215);
                            request.a("login", login);
                            request.a("about", new_about);
                            MyLoveRequestManager.getInstance(i()).a(request,
                                    new DefaultRequestListener(i()));
                        }
                );

                builder.setNegativeButton(com.dating.mylove.R.string.cancel, null);

                builder.show();

            });
        } else {
            // Clearing the listener as well as hiding the button removes any own-profile listener
            // left from an earlier fill.
            aboutMeEditButton.setOnClickListener(null);
            aboutMeEditButton.setVisibility(View.GONE);
        }

    }

    /**
     * Shows up to five rows (orientation, frequency, one body row chosen by sex, the hiv flag, the
     * excite list), hiding each one whose value is missing or translates to nothing, then hides
     * the inner layout when none remain.
     */
    private void fillAboutSex() {
        // Starts at the number of rows that can be shown and drops by one for each hidden row.
        // Example: orientation and hiv present with the other three empty gives 5 - 3 = 2, so the
        // info layout stays visible; all five empty gives 0.
        int nonEmptyPropertyCount = 5;

        String orientation = profile.getOrientation();
        if (orientation != null && !TextUtils.isEmpty(orientation)) {
            String orientationString;
            // Orientation goes through separate tables chosen by UserUtil.isMale; a value that
            // translates to an empty string hides the row just like a missing value.
            if (UserUtil.isMale(user.getSex())) {
                orientationString = I18n.translate(Attributes.menOrientations, orientation);
            } else {
                orientationString = I18n.translate(Attributes.womenOrientations, orientation);
            }

            if (TextUtils.isEmpty(orientationString)) {
                orientationLayout.setVisibility(View.GONE);
                nonEmptyPropertyCount--;
            } else {
                orientationLayout.setVisibility(View.VISIBLE);
                orientationText.setText(orientationString);
            }
        } else {
            orientationLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        }

        String sexFrequently = profile.getSexFrequently();
        if (sexFrequently == null || TextUtils.isEmpty(sexFrequently.trim())) {
            sexFrequentlyLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            String sexFrequentlyString = I18n.translate(Attributes.sexFrequently, sexFrequently);
            sexFrequentlyText.setText(sexFrequentlyString);
            sexFrequentlyLayout.setVisibility(View.VISIBLE);
        }

        // Sex "b" shows the dick row and hides the breast row; every other sex value, and a null
        // user, takes the breast branch. Only the chosen row can lower the counter, which keeps
        // the count at five possible rows.
        if (this.user != null && this.user.getSex().equals("b")) {
            String dick = profile.getDick();
            if (dick == null || TextUtils.isEmpty(dick.trim())) {
                dickLayout.setVisibility(View.GONE);
                nonEmptyPropertyCount--;
            } else {
                String dickString = I18n.translate(Attributes.dick, dick);
                dickText.setText(dickString);
                dickLayout.setVisibility(View.VISIBLE);
            }
            this.breastLayout.setVisibility(View.GONE);
        } else {
            String breast = profile.getBreast();
            if (breast == null || TextUtils.isEmpty(breast.trim())) {
                breastLayout.setVisibility(View.GONE);
                nonEmptyPropertyCount--;
            } else {
                String breastString = I18n.translate(Attributes.breast, breast);
                breastText.setText(breastString);
                breastLayout.setVisibility(View.VISIBLE);
            }
            this.dickLayout.setVisibility(View.GONE);
        }

        // The hiv row has no text to fill; the boolean alone shows or hides it.
        if (!profile.hasHiv()) {
            hivLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            hivLayout.setVisibility(View.VISIBLE);
        }

        // A non-empty raw list can still translate to nothing, and the row then survives only if
        // excite-other text exists. That text is appended only when the raw list contains
        // "excite_edit_toggle". Example: translated ["A", "B"], other text "C" and the toggle
        // present give "A,\nB,\nC".
        ArrayList<String> excite = profile.getExcite();
        if (excite.isEmpty()) {
            exciteLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            List<String> niceExcite = I18n.translateList(Attributes.excite, excite);
            String exciteEdit = profile.getExciteOther();
            if (!(niceExcite.isEmpty() && TextUtils.isEmpty(exciteEdit))) {
                StringBuilder exciteText = new StringBuilder(TextUtils.join(",\n", niceExcite));
                if (exciteEdit != null && excite.contains("excite_edit_toggle")) {
                    if (!TextUtils.isEmpty(exciteText)) {
                        exciteText.append(",\n");
                    }
                    exciteText.append(exciteEdit);
                    this.exciteText.setText(exciteText);
                } else {
                    this.exciteText.setText(exciteText);
                }
                exciteLayout.setVisibility(View.VISIBLE);
            } else {
                exciteLayout.setVisibility(View.GONE);
                nonEmptyPropertyCount--;
            }
        }

        // With no rows left, own profiles keep the block and show the empty hint so the edit
        // button stays reachable, while other users' profiles drop the block entirely.
        if (nonEmptyPropertyCount == 0) {
            aboutSexInfoLayout.setVisibility(View.GONE);
            if (isOwnProfile) {
                aboutSexEmptyView.setVisibility(View.VISIBLE);
            } else {
                aboutSexBlock.setVisibility(View.GONE);
            }
        } else {
            aboutSexInfoLayout.setVisibility(View.VISIBLE);
            aboutSexEmptyView.setVisibility(View.GONE);
        }

        // The editor receives every current value plus the sex; the breast value is put under the
        // key "beast".
        if (isOwnProfile) {
            aboutSexEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (i() != null) {
                        Intent i = new Intent(i(), SexSettingsActivity.class);
                        i.putExtra("login", login);
                        i.putExtra("orientation", profile.getOrientation());
                        i.putExtra("sex_frequently", profile.getSexFrequently());
                        i.putExtra("dick", profile.getDick());
                        i.putExtra("hiv", profile.hasHiv());
                        i.putStringArrayListExtra("excite", profile.getExcite());
                        i.putExtra("excite_edit", profile.getExciteOther());
                        i.putExtra("beast", profile.getBreast());
                        i.putExtra("sex", user.getSex());

                        a(i, 3);
                    }
                }
            });
        } else {
            aboutSexEditButton.setVisibility(View.GONE);
        }

    }

    /**
     * Shifts a millisecond time by the device zone's raw offset minus Moscow's raw offset.
     * Example: with the device at UTC+2 and Moscow at UTC+3 the result is the input minus one
     * hour. Raw offsets leave daylight saving out.
     */
    private long toMoscowTime(long decadeTime) {
        return Calendar.getInstance().getTimeZone().getRawOffset()
                + decadeTime
                - TimeZone.getTimeZone("Europe/Moscow").getRawOffset();
    }

    /**
     * Formats a height with the height_dimentions unit. The value 1000 shows the more_that_210
     * text and 1 shows less_that_140; anything else prints as a number, so 175 gives "175"
     * followed by a space and the unit.
     */
    private String formatHeight(short height) {
        String heightMeasure = j().getString(com.dating.mylove.R.string.height_dimentions);
        return String.format("%s %s", height == 1000
                ? a(com.dating.mylove.R.string.more_that_210)
                : height == 1 ? a(com.dating.mylove.R.string.less_that_140)
                : Short.toString(height), heightMeasure);
    }

    /**
     * Puts login and source into the arguments read by d(); the source is later sent with the
     * profile request when non-empty.
     */
    public static ProfileFragment newInstance(String login, String source) {
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("source", source);

        ProfileFragment fragment = new ProfileFragment();
        fragment.g(args);

        return fragment;
    }

    /**
     * Counter helper that hides the view for a zero or negative value.
     */
    private void setCount(TextView textView, int value) {
        setCountText(textView, value, true);
    }

    /**
     * Positive values are formatted by NumberUtil.format and shown. For zero or negative values
     * the view is hidden only when isHide is true; otherwise it keeps its previous text and
     * visibility.
     */
    private void setCountText(TextView textView, int value, boolean isHide) {
        if (value > 0) {
            textView.setText(String.valueOf(NumberUtil.format(value)));
            textView.setVisibility(View.VISIBLE);
        } else {
            if (isHide) {
               textView.setVisibility(View.GONE);
           }
        }
    }

    /**
     * Own profiles with no contacts keep the block with an empty-text hint, while other users'
     * empty contacts hide the block. Each link row is shown only when its contact object exists.
     */
    private void fillContacts() {
        Log.d("CONTACTS", Boolean.toString(contacts.isEmpty()));
        if (contacts.isEmpty()) {
            if (isOwnProfile) {
                contactsList.setVisibility(View.GONE);
                contactsEmptyText.setVisibility(View.VISIBLE);
            } else {
                contactsBlock.setVisibility(View.GONE);
            }
        } else {
            contactsList.setVisibility(View.VISIBLE);
            contactsEmptyText.setVisibility(View.GONE);

            // The URL is both the visible text and the URLSpan target, with the span covering the
            // whole string.
            ProfileContact vkContact = contacts.getVk();
            if (vkContact != null) {
                vkLayout.setVisibility(View.VISIBLE);
                SpannableString content = new SpannableString(vkContact.getUrl());
                content.setSpan(new URLSpan(vkContact.getUrl()), 0, vkContact.getUrl().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                vkText.setText(content);
            } else {
                vkLayout.setVisibility(View.GONE);
            }

            ProfileContact okContact = contacts.getOk();
            if (okContact != null) {
                okLayout.setVisibility(View.VISIBLE);
                SpannableString content = new SpannableString(okContact.getUrl());
                content.setSpan(new URLSpan(okContact.getUrl()), 0, okContact.getUrl().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                okText.setText(content);
            } else {
                okLayout.setVisibility(View.GONE);
            }

            ProfileContact fbContact = contacts.getFb();
            if (fbContact != null) {
                fbLayout.setVisibility(View.VISIBLE);
                SpannableString content = new SpannableString(fbContact.getUrl());
                content.setSpan(new URLSpan(fbContact.getUrl()), 0, fbContact.getUrl().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fbText.setText(content);
            } else {
                fbLayout.setVisibility(View.GONE);
            }
        }

        // The editor receives the login and the loaded contacts object; an OK result with request
        // code 3 reloads the batch.
        if (isOwnProfile) {
            contactsEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(i(), ProfileContactsEditActivity.class);
                    i.putExtra("login", login);
                    i.putExtra("contacts", contacts);
                    a(i, 3);
                }
            });
        } else {
            contactsEditButton.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between the gift strip and the no-gifts state using profile.getGifts(). A null list
     * with a known user shows a send-gift prompt for other users and hides the whole gifts block
     * for the own profile. Any other case, including a null list with a null user, goes to the
     * adapter, whose count treats null as zero.
     */
    private void fillGifts() {
        ArrayList<Gift> gifts = this.profile.getGifts();
        View view = r().findViewById(R.id.block_profile_gifts);

        if (gifts == null && this.user != null) {
            if (!isOwnProfile) {
                giftsList.setVisibility(View.GONE);
                // Sex "b" picks the no_gift_b wording and anything else no_gift_g; the user's name
                // fills the format argument.
                int tipstringId = "b".equals(user.getSex()) ? com.dating.mylove.R.string.no_gift_b : com.dating.mylove.R.string.no_gift_g;
                this.giftHeaderText.setVisibility(View.GONE);
                noGiftsText.setText(a(tipstringId, new Object[]{user.getName()}));
                this.noGiftsBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(i(), SendGiftActivity.class);
                        i.putExtra("login", login);
                        i.putExtra("avatar", PhotosUtils.hasAvatar(user)
                                ? user.getAvatarUrl(i())
                                : null
                        );
                        i.putExtra("sex", user.getSex());
                        a(i, 3);
                    }
                });
            } else {
                giftsList.setVisibility(View.GONE);
                this.noGiftsBlock.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        } else {
            this.noGiftsBlock.setVisibility(View.GONE);
            giftsList.setVisibility(View.VISIBLE);
            GiftsArrayAdapter giftsArrayAdapter = new GiftsArrayAdapter(com.dating.mylove.R.layout.list_gift_item, gifts);
            giftsList.setAdapter(giftsArrayAdapter);
        }
    }

    /**
     * Gift strip adapter that keeps its own list instead of handing it to ArrayAdapter, so counts
     * and items come from the overridden methods.
     */
    private class GiftsArrayAdapter extends ArrayAdapter {

        private ArrayList<Gift> gifts = null;
        private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .a(true)
                .b(true)
                .c(true)
                .a(new FadeInBitmapDisplayer(150))
                        // показвает картинку крассиво
                .a(Bitmap.Config.RGB_565) // установка RGB_565 уменьшает потребление памяти в 2 раза
                .a(ImageScaleType.IN_SAMPLE_POWER_OF_2) // тип сжатия
                .a(); // билдим
        private LayoutInflater inflater;

        /**
         * The superclass gets no data list; getCount, getItem and getView all read this.gifts.
         */
        public GiftsArrayAdapter(int resource, ArrayList<Gift> data) {
            super(ProfileFragment.this.i(), resource);

            this.gifts = data;
            this.inflater = LayoutInflater.from(ProfileFragment.this.i());
        }

        public Gift getGift(int position) {
            return this.gifts.get(position);
        }

        @Override
        public int getCount() {
            // A null list reports zero items, which is how a null gift list with a null user ends
            // up as an empty strip.
            return this.gifts != null ? this.gifts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getGift(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates list_gift_item only for new rows and keeps the image view in a ViewHolder tag;
         * reused rows skip the lookup and the listener setup.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(com.dating.mylove.R.layout.list_gift_item, parent, false);

                holder = new ViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.gift);
                // Tapping any gift opens the gift list with every gift of the profile, not only
                // the tapped one, using request code 3.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getContext(), UserGiftsActivityWithHistory.class);
                        i.putExtra("isme", isOwnProfile);
                        i.putParcelableArrayListExtra("gifts", profile.getGifts());
                        ProfileFragment.this.a(i, 3);
                    }
                });
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            Gift gift = getGift(position);
            // Images load only for non-empty URLs, through Universal Image Loader with this
            // adapter's display options.
            if (!TextUtils.isEmpty(gift.getImageUrl())) {
                ImageLoader.a().a(gift.getImageUrl(), holder.image, displayOptions);
            }
            return view;
        }
    }

    private static class ViewHolder {
        ImageView image;
    }

    /**
     * Rebuilds the interest chips from the interests array. Other users' chips open a dialog that
     * adds that interest to the signed-in user's list; own chips are not clickable.
     */
    private void fillInterests() {

        // Removing old chips first keeps a reload from stacking a second set on top of the first.
        interestsFlow.removeAllViews();
        if (interests.length > 0) {
            emptyInterestsText.setVisibility(View.GONE);
            for (int i = 0; i < interests.length; i++) {
                final String interestName = interests[i].getName();
                Button button = (Button) View.inflate(i(), com.dating.mylove.R.layout.list_item_profile_interest, null);
                button.setText(interestName);
                if (!isOwnProfile) {
                 button.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         showAddInterestDialog(interestName);
                     }
                 });
                } else {
                    button.setClickable(false);
                }
                interestsFlow.addView(button);
            }

            interestsFlow.setVisibility(View.VISIBLE);

        } else {
            // Empty list: the own profile shows the empty hint, another user's profile hides the
            // block.
            if (isOwnProfile) {
               emptyInterestsText.setVisibility(View.VISIBLE);
            } else {
                interestsBlock.setVisibility(View.GONE);
            }
        }


        if (isOwnProfile) {
            interestsEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(i(), ProfileInterestsEditActivity.class);
                    i.putExtra("interests", interests);
                    i.putExtra("login", login);
                    a(i, 3);
                }
            });
        } else {
            interestsEditButton.setVisibility(View.GONE);
        }
    }



    /**
     * Fills three rows (property, animals, car) from translated lists plus free-text extras, then
     * hides the container when all three are empty.
     */
    private void fillProperty() {
        // Counts the three rows and drops one per hidden row. Example: property and car shown with
        // no animals leaves 2; all three hidden leaves 0, and the empty hint or block hiding
        // applies.
        short nonEmptyPropertyCount = 3;


        ArrayList<String> property = profile.getProperty();
        if ((property != null && !property.isEmpty())) {
            List<String> nicePropertyList = I18n.translateList(Attributes.property, property);
            String otherText = profile.getPropertyOther();
            // The row is kept if translations exist or free text exists. Free text joins only when
            // the raw list contains "property_edit_toggle", appended after ",\n" when translated
            // items exist and standing alone otherwise; the animal row below follows the same rule
            // with "animal_edit_toggle".
            if (nicePropertyList.size() > 0 || !TextUtils.isEmpty(otherText)) {
                StringBuilder sb = new StringBuilder(TextUtils.join(",\n", nicePropertyList));
                if (otherText != null && property.contains("property_edit_toggle")) {
                    if (TextUtils.isEmpty(sb)) {
                        sb.append(otherText);
                    } else {
                        sb.append(",\n").append(otherText);
                    }
                }
                this.propertyText.setText(sb);
                this.propertyText.setVisibility(View.VISIBLE);
                propertyLayout.setVisibility(View.VISIBLE);
            } else {
                propertyLayout.setVisibility(View.GONE);
                nonEmptyPropertyCount--;
            }
        } else {
            propertyLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        }

        ArrayList<String> animalList = profile.getAnimals();
        if ((animalList != null && !animalList.isEmpty())) {
            List<String> niceAnimalList = I18n.translateList(Attributes.animals, animalList);
            String animalOtherText = profile.getAnimalOther();
            if (niceAnimalList.size() > 0 || !TextUtils.isEmpty(animalOtherText)) {
                StringBuilder sb = new StringBuilder(TextUtils.join(",\n", niceAnimalList));
                if (animalOtherText != null && animalList.contains("animal_edit_toggle")) {
                    if (TextUtils.isEmpty(sb)) {
                        sb.append(animalOtherText);
                    } else {
                        sb.append(",\n").append(animalOtherText);
                    }
                }
                this.animalText.setText(sb);
                this.animalText.setVisibility(View.VISIBLE);
                animalLayout.setVisibility(View.VISIBLE);
            } else {
                animalLayout.setVisibility(View.GONE);
                nonEmptyPropertyCount--;
            }
        } else {
            animalLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        }

        // The car row needs the property list to contain "car_i_have". Firm and model names go
        // into a two-item list that passes through CollectionsUtil.removeEmpty before being joined
        // with ", "; an empty joined text hides the row.
        if (profile.getProperty() != null) {
            if (profile.getProperty().contains("car_i_have")) {
                final String[] model = {profile.getCarFirmName(), profile.getCarModelName()};
                ArrayList<String> arrayList = new ArrayList<String>(){{
                    for (String item : model) {
                        add(item);
                    }
                }};
                String hasCar = TextUtils.join(", ", CollectionsUtil.removeEmpty(arrayList));
                if (!TextUtils.isEmpty(hasCar)) {
                    carText.setText(hasCar);
                    carLayout.setVisibility(View.VISIBLE);
                } else {
                    carLayout.setVisibility(View.GONE);
                    nonEmptyPropertyCount--;
                }
            } else {
                carLayout.setVisibility(View.GONE);
                nonEmptyPropertyCount--;
            }
        } else {
            carLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        }

        // The property list is copied into a new ArrayList for the intent; firm and model are sent
        // as getCarFirm and getCarModel, not the name values shown in the car row.
        if (isOwnProfile) {
            propertyEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> propertyList = new ArrayList<>();
                    if (profile.getProperty() != null) {
                        for (String item : profile.getProperty()) {
                            propertyList.add(item);
                        }
                    }
                    Intent i = new Intent(i(), ProfilePropertyEditActivity.class);
                    i.putStringArrayListExtra("data", propertyList);
                    i.putStringArrayListExtra("animals", profile.getAnimals());
                    i.putExtra("other", profile.getPropertyOther());
                    i.putExtra("animal_other", profile.getAnimalOther());
                    i.putExtra("login", login);
                    i.putExtra("firm", profile.getCarFirm());
                    i.putExtra("model", profile.getCarModel());
                    a(i, 3);
                }
            });
        } else {
            propertyEditButton.setVisibility(View.GONE);
        }

        if (nonEmptyPropertyCount == 0) {
            propertyContainer.setVisibility(View.GONE);
            if (isOwnProfile) {
                propertyEmptyText.setVisibility(View.VISIBLE);
            } else {
                propertyBlock.setVisibility(View.GONE);
            }
        } else {
            propertyContainer.setVisibility(View.VISIBLE);
            propertyEmptyText.setVisibility(View.GONE);
        }

    }


    /**
     * Shows the status line or a placeholder depending on whose profile it is, and for own
     * profiles wires a dialog that sets or deletes the status.
     */
    private void fillStatus() {
        String status = profile.getStatus();
        // Recorded here so the edit dialog knows whether statusText holds a real status.
        statusEmpty = TextUtils.isEmpty(status);

        if (TextUtils.isEmpty(status) && !isOwnProfile) { // It's not my profile, and status is empty
            statusBlock.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(status) && !isOwnProfile) { // It's not my profile, but status is not empty
            statusText.setText(status);
        } else if (TextUtils.isEmpty(status) && isOwnProfile) { // It's my profile, but there is no status
            statusText.setText(com.dating.mylove.R.string.profile_status_empty);
        } else if (!TextUtils.isEmpty(status) && isOwnProfile) {  // It's my profile and there is some text
            statusText.setText(status);
        }

        if (isOwnProfile) {
            statusEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(i());
                    builder.setTitle(a(com.dating.mylove.R.string.profile_status_empty));
                    View view2 = View.inflate(i(), com.dating.mylove.R.layout.dialog_status_edit,
                            null);

                    final EditText input = (EditText) ButterKnife.a(view2, R.id.input);

                    CharSequence currentStatus = ProfileFragment.this.statusText.getText();
                    // Prefill is skipped while the placeholder is shown, because statusText then
                    // holds the placeholder string.
                    if (!statusEmpty && !TextUtils.isEmpty(currentStatus)) {
                        input.setText(currentStatus);
                        input.setSelection(currentStatus.length());
                    }

                    builder.setView(view2);

                    builder.setPositiveButton(com.dating.mylove.R.string.ok,
                            (dialog, whichButton) -> {
                                // The view and statusEmpty change before the server answers. An
                                // empty input sends request type 217 with the stored status id;
                                // any other text sends type 216 with the text.
                                String new_status = input.getText().toString();
                                boolean emptyStatus = TextUtils.isEmpty(new_status);
                                if (emptyStatus) {
                                    statusText.setText(com.dating.mylove.R.string.profile_status_empty);
                                } else {
                                    statusText.setText(new_status);
                                }
                                statusEmpty = emptyStatus;
                                if (emptyStatus) {
                                    Request request = new Request(217);
                                    request.a("login", login);
                                    request.a("id", profile.getStatusId());
                                    MyLoveRequestManager.getInstance(i()).a(request, new DefaultRequestListener(i(), false));
                                } else {
                                    Request request = new Request(216);
                                    request.a("login", login);
                                    request.a("status", new_status);
                                    MyLoveRequestManager.getInstance(i()).a(request, new DefaultRequestListener(i()) {
                                        @Override
                                        public void a(Request request, Bundle resultData) {
                                            super.a(request, resultData);
                                            // The success result carries the new status id, stored
                                            // with the text in profile, so a later delete in the
                                            // same session sends the id of the status just set.
                                            String status_id = resultData.getString("id");
                                            ProfileFragment.this.profile.setStatus(new_status);
                                            ProfileFragment.this.profile.setStatusId(status_id);
                                        }
                                    });
                                }

                            }
                    );

                    builder.setNegativeButton(com.dating.mylove.R.string.cancel, null);

                    builder.show();
                }
            });
        } else {
            statusEditButton.setOnClickListener(null);
            statusEditButton.setVisibility(View.GONE);
        }
    }


    /**
     * Fills 21 attribute rows, each hidden when missing and translated through its Attributes
     * table where one is used (profession is shown as typed). Only other users' profiles hide the
     * whole block when every row is empty; own profiles keep it.
     */
    private void fillType() {
        // Equals the number of rows below, and each hidden row subtracts one. Example: only height
        // and religion filled leaves 2.
        int nonEmptyPropertyCount = 21;

        String constitution = profile.getConstitution();
        if (constitution == null || TextUtils.isEmpty(constitution.trim())) {
            constitutionLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            constitutionLayout.setVisibility(View.VISIBLE);
            String constitutionString = I18n.translate(Attributes.constitution, constitution);
            constitutionText.setText(constitutionString);
        }

        // Height and weight use 0 for no value; other values go through formatHeight and
        // formatWeight.
        short height = profile.getHeight();
        if (height == 0) {
            heightLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            heightText.setText(formatHeight(height));
            heightLayout.setVisibility(View.VISIBLE);
        }

        short weight = profile.getWeight();
        if (weight == 0) {
            weightLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            weightText.setText(formatWeight(weight));
            weightLayout.setVisibility(View.VISIBLE);
        }

        // bodyArt and addictions are used without a null check, while hairOnBody and languages
        // test for null first.
        List<String> bodyArt = profile.getBodyArt();
        if (bodyArt.isEmpty()) {
            bodyArtLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            List<String> bodyArtNiceList = I18n.translateList(Attributes.bodyArt, bodyArt);
            bodyArtText.setText(TextUtils.join(",\n", bodyArtNiceList));
            bodyArtLayout.setVisibility(View.VISIBLE);
        }

        String hair = profile.getHair();
        if (hair == null || TextUtils.isEmpty(hair.trim())) {
            hairLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            hairLayout.setVisibility(View.VISIBLE);
            String hairString = I18n.translate(Attributes.hair, hair);
            hairText.setText(hairString);
        }

        List<String>  hair_on_body = profile.getHairOnBody();
        if (hair_on_body == null || hair_on_body.isEmpty()) {
            hairOnBodyLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            hairOnBodyText.setText(TextUtils.join(",\n", I18n.translateList(Attributes.hairOnBody, hair_on_body)));
            hairOnBodyLayout.setVisibility(View.VISIBLE);
        }

        String eye_color = profile.getEyeColor();
        if (eye_color == null || TextUtils.isEmpty(eye_color.trim())) {
            eyeColorLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            String eyeColorString = I18n.translate(Attributes.eyeColor, eye_color);
            eyeColorText.setText(eyeColorString);
            eyeColorLayout.setVisibility(View.VISIBLE);
        }

        String optics = profile.getOptics();
        if (optics == null || TextUtils.isEmpty(optics.trim())) {
            opticsLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            String opticsString  = I18n.translate(Attributes.optics, optics);
            opticsText.setText(opticsString);
            opticsLayout.setVisibility(View.VISIBLE);
        }

        String dreamtime = profile.getDreamTime();
        if (dreamtime == null || TextUtils.isEmpty(dreamtime.trim())) {
            dreamtimeLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            dreamtimeText.setText(I18n.translate(Attributes.dreamTime, dreamtime));
            dreamtimeLayout.setVisibility(View.VISIBLE);
        }

        String religion = profile.getReligion();
        if (religion == null || TextUtils.isEmpty(religion.trim())) {
            religionLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            String religionString = I18n.translate(Attributes.religion, religion);
            religionText.setText(religionString);
            religionLayout.setVisibility(View.VISIBLE);
        }

        String sociotype = profile.getSociotype();
        if (sociotype == null || TextUtils.isEmpty(sociotype.trim())) {
            sociotypeLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            String sociotypeString =  I18n.translate(Attributes.sociotype, sociotype);
            sociotypeText.setText(sociotypeString);
            sociotypeLayout.setVisibility(View.VISIBLE);
        }

        String education = profile.getEducation();
        if (education == null || TextUtils.isEmpty(education.trim())) {
            educationLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
          String educationString = I18n.translate(Attributes.education, education);
          educationText.setText(educationString);
            educationLayout.setVisibility(View.VISIBLE);
        }

        // A null list and an empty list both hide the row. Free text is added only when the raw
        // list contains "language_edit_toggle" and the text is neither empty nor a single space.
        List<String> languages = profile.getLanguages();
        if (languages == null) {
            languagesLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            List<String> niceLanguagesList = I18n.translateList(Attributes.languages, languages);
            if (languages.size() > 0) {
                String languageEdit = profile.getLanguageOther();
                if (languages.contains("language_edit_toggle") && !" ".equals(languageEdit) && !TextUtils.isEmpty(languageEdit)) {
                    niceLanguagesList.add(languageEdit);
                }
                String languageString = TextUtils.join(",\n", niceLanguagesList);
                languagesText.setText(languageString);
                languagesLayout.setVisibility(View.VISIBLE);
            } else {
                languagesLayout.setVisibility(View.GONE);
                nonEmptyPropertyCount--;
            }
        }

        String appearance = profile.getAppearance();
        if (appearance == null || TextUtils.isEmpty(appearance.trim())) {
            appearanceLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            String appearanceString = I18n.translate(Attributes.appearance, appearance);
            appearanceText.setText(appearanceString);
            appearanceLayout.setVisibility(View.VISIBLE);
        }

        String profession = profile.getProfession();
        if (profession == null || TextUtils.isEmpty(profession.trim())) {
            professionLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            professionText.setText(profession);
            professionLayout.setVisibility(View.VISIBLE);
        }

        String income = profile.getIncome();
        if (income == null || TextUtils.isEmpty(income.trim())) {
            incomeLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            String incomeString = I18n.translate(Attributes.income, income);
            incomeText.setText(incomeString);
            incomeLayout.setVisibility(View.VISIBLE);
        }

        String habitation = profile.getHabitation();
        if (habitation == null || TextUtils.isEmpty(habitation.trim())) {
            habitationLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
           String habitationString  = I18n.translate(Attributes.habitation, habitation);
            habitationText.setText(habitationString);
            habitationLayout.setVisibility(View.VISIBLE);
        }

        // For "y" or "g" in any case, the translated phrase is split at its comma and the child
        // count is inserted between the halves. Example: phrase "P1,P2" with count text "3" gives
        // "P1, 3,P2". If the phrase does not split into exactly two parts, childString stays null
        // and null is set as the text.
        String haveChild = profile.getHaveChildren();
        if (haveChild == null || TextUtils.isEmpty(haveChild.trim())) {
            personChildLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            String childString = null;
            if (haveChild.equalsIgnoreCase("y") || haveChild.equalsIgnoreCase("g")) {
                final String childCount = I18n.translate(Attributes.babyCount, profile.getChildrenCount());
                String natureString = I18n.translate(Attributes.haveBaby, haveChild);
               String[] strings = natureString.split(Pattern.quote(","));
               if (strings.length == 2) {
                    childString = strings[0] + ", " + childCount + "," + strings[1];
               }
            } else {
                childString = I18n.translate(Attributes.haveBaby, haveChild);
            }
            personChildText.setText(childString);
            personChildLayout.setVisibility(View.VISIBLE);
        }

        String partnerHaveChild = profile.getPartnerChildren();
        if (partnerHaveChild == null || TextUtils.isEmpty(partnerHaveChild.trim())) {
            partnerChildLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            String childTextString = I18n.translate(Attributes.partnerChildrenStatus, partnerHaveChild);
            partnerChildText.setText(childTextString);
            partnerChildLayout.setVisibility(View.VISIBLE);
        }

        String willingHaveChild = profile.getWillingChildren();
        if (willingHaveChild == null || TextUtils.isEmpty(willingHaveChild.trim())) {
            commonChildLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
           String childStatus = I18n.translate(Attributes.willingChildrenStatus, willingHaveChild);
            commonChildText.setText(childStatus);
            commonChildLayout.setVisibility(View.VISIBLE);
        }

        List<String> addiction = profile.getAddictions();
        if (addiction.isEmpty()) {
            addictionLayout.setVisibility(View.GONE);
            nonEmptyPropertyCount--;
        } else {
            List<String> addictionNiceList = I18n.translateList(Attributes.addiction, addiction);
            addictionText.setText(TextUtils.join(",\n", addictionNiceList));
            addictionLayout.setVisibility(View.VISIBLE);
        }

        // Own profiles keep the block even when every row is empty so the edit button stays
        // reachable.
        if (!isOwnProfile && nonEmptyPropertyCount == 0) {
            typeBlock.setVisibility(View.GONE);
        }

        // The type editor receives the whole profile and user objects and returns through request
        // code 3.
        if (isOwnProfile) {
            typeEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(i(), ProfileTypeEditActivity.class);
                    i.putExtra("profile", profile);
                    i.putExtra("user", user);
                    a(i, 3);
                }
            });
        } else {
            typeEditButton.setVisibility(View.GONE);
        }

    }


    /**
     * Fills the name in a sex-based color, the age-city-country line, the location marker and the
     * online view; it runs at the end of every batch.
     */
    private void fillHeader() {
        ((TextView) ButterKnife.a(r(), R.id.name)).setText(user.getName());
        ((TextView) ButterKnife.a(r(), R.id.name)).setTextColor(getSexColor(user.getSex()));
        // Own profiles show the online indicator, which opens VipSettingsActivity with request
        // code 2; an OK result there reloads the batch.
        if (isOwnProfile) {
            onlineIndicator = (ImageView) r().findViewById(R.id.online_indicator);
            onlineIndicator.setVisibility(View.VISIBLE);
            onlineIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(i(), VipSettingsActivity.class);
                    a(i, 2);
                }
            });
        }

        // Only parts that exist are joined with ", ". Example: age 30 with a city and no country
        // gives the age plural and the city separated by one comma.
        List<Object> info = new ArrayList<>();
        if (this.user.getAge() > 0) {
            info.add(PluralHelper.getPlural(i(), com.dating.mylove.R.plurals.ages, this.user.getAge()));
        }

        if (this.user.getCity() != null) {
            info.add(this.user.getCity());
        }

        if (this.user.getCountry() != null) {
            info.add(this.user.getCountry());
        }

        ((TextView) ButterKnife.a(r(), R.id.short_info)).setText(TextUtils.join(", ", info));

        // Other users get the show-on-map marker only when both coordinates are non-zero; if
        // either is 0.0 both markers stay hidden as bindHeader left them.
        if (!isOwnProfile && (profile.getLongitude() != 0.0 && profile.getLatitude() != 0.0)) {
            setLocationMarker.setVisibility(View.GONE);
            TextView text = (TextView) showLocationMarker.findViewById(R.id.text);
            text.setText(j().getString(com.dating.mylove.R.string.show_on_map));
            showLocationMarker.setVisibility(View.VISIBLE);
            showLocationMarker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(i(), SearchOnMapActivity.class)
                            .putExtra("lng", profile.getLongitude())
                            .putExtra("lat", profile.getLatitude())
                            .putExtra("login", user.getLogin())
                            .putExtra("name", user.getName())
                            .putExtra("sex", user.getSex())
                            .putExtra("avatar", user.getAvatar())
                            .putExtra("strawberry", user.getStrawberry())
                            .putExtra("moderated", user.isModerated())
                            .putExtra("source", "profile");
                    a(i, 3);
                }
            });
        } else {
            if (isOwnProfile && profile.getLatitude() == 0.0 && profile.getLongitude() == 0.0) {
            }

           // An own profile without a location (both coordinates 0.0) gets the set-location marker
           // opening PutOnMapActivity; any other own location shows the same show-on-map marker
           // other users see.
           if (isOwnProfile) {
               if (profile.getLatitude() == 0.0 && profile.getLongitude() == 0.0) {
                  showLocationMarker.setVisibility(View.GONE);
                  setLocationMarker.setVisibility(View.VISIBLE);
                  setLocationMarker.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          Intent i = new Intent(i(), PutOnMapActivity.class)
                                  .putExtra("city", profile.getCity())
                                  .putExtra("lng", profile.getLongitude())
                                  .putExtra("lat", profile.getLatitude());
                          a(i, 3);
                      }
                  });
               } else {
                   setLocationMarker.setVisibility(View.GONE);
                   showLocationMarker.setVisibility(View.VISIBLE);
                   showLocationMarker.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           Intent i = new Intent(i(), SearchOnMapActivity.class)
                                   .putExtra("lng", profile.getLongitude())
                                   .putExtra("lat", profile.getLatitude())
                                   .putExtra("login", user.getLogin())
                                   .putExtra("name", user.getName())
                                   .putExtra("sex", user.getSex())
                                   .putExtra("avatar", user.getAvatar())
                                   .putExtra("strawberry", user.getStrawberry())
                                   .putExtra("moderated", user.isModerated())
                                   .putExtra("source", "profile");
                           a(i, 3);
                       }
                   });
               }
           }
        }

        // Cleared here and refilled by fillPhotos, which runs later in the same completion step.
        photosContainer.removeAllViews();

        // Once a ViewStub has inflated it is no longer in the hierarchy, so on the first batch the
        // stub is found and inflated with a listener that fills the online view, and on later
        // batches the lookup yields no stub and the inflated online_view is filled directly.
        if (!isOwnProfile) {
            ViewStub onlineStub = (ViewStub) ButterKnife.a(r(), R.id.online_stub);
            if (onlineStub != null) {
                onlineStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                    @Override
                    public void onInflate(ViewStub stub, View inflated) {
                        OnlineView online = (OnlineView) ButterKnife.a(inflated, R.id.online_view);
                        UserCommon userCommon = (UserCommon) user;
                        online.setSex(userCommon.getSex());
                        online.setOnline(userCommon.isOnline());
                        online.setText(userCommon.getLastVisit());
                    }
                });
                onlineStub.inflate();
            } else {
                OnlineView online = (OnlineView) ButterKnife.a(r(), R.id.online_view);
                UserCommon userCommon = (UserCommon) user;
                online.setSex(userCommon.getSex());
                online.setOnline(userCommon.isOnline());
                online.setText(userCommon.getLastVisit());
            }
        }
    }


    /**
     * Result listener shared by the six batch requests. Each success stores its part of the data,
     * and the counter at the end starts the fill methods after the last one; a failure shows the
     * error message and finishes i().
     */
    class ProfileRequestListener extends DefaultRequestListener {

        ProfileRequestListener(Context c) {
            super(c);
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }

        @Override
        public void a(Request request, Bundle resultData) {
            // When n() is false the result is dropped before requestsDone is incremented, so that
            // batch never reaches the fill step.
            if (!ProfileFragment.this.n()) {
                return;
            }
            // Photos from all albums are flattened into one array sized by the sum of the album
            // sizes. Example: albums of 3 and 2 photos give an array of 5, filled album by album.
            // For other users PhotosUtils.filterPhotos runs before preparePhotos orders them.
            if (request.equals(albumsRequest)) {
                ArrayList<Album> albums = resultData.getParcelableArrayList("albums");
                int photosCount = 0;
                for (Album album : albums) {
                    photosCount += album.size();
                }
                photos = new Photo[photosCount];
                int i = 0;
                for (Album album : albums) {
                    for (Photo photo : album) {
                        photos[i] = photo;
                        i++;
                    }
                }
                photos = isOwnProfile ? photos : PhotosUtils.filterPhotos(photos);
                preparePhotos();
            } else if (request.equals(profileRequest)) {
                // fillContest runs as soon as the profile arrives rather than at batch completion,
                // since it needs only profile and appPreferences.
                profile = (Profile) resultData.getParcelable("profile");
                fillContest();

            } else if (request.equals(contactsRequest)) {
                contacts = (ProfileContacts) resultData.getParcelable("profile_contacts");
            } else if (request.equals(interestsRequest)) {
                interests = (ProfileInterest[]) resultData.getParcelableArray("profile_interset_parcelable");

            } else if (request.equals(vipRequest)) {

            // The VIP time panel exists only for own profiles after the promote stub inflated.
            // With an "interval" key the remaining time is formatted; without it the generic
            // vip_status_info text is shown.
            if (isOwnProfile && extraViewsBound) {
                    if (resultData.containsKey("interval")) {
                        int interval = resultData.getInt("interval");
                        showVipTimeLeft(interval);
                    } else {
                        vipTimeLeftPanel.setVisibility(View.VISIBLE);
                        vipTimeLeftText.setText(ProfileFragment.this.a(com.dating.mylove.R.string.vip_status_info));
                        vipTimeLeftText.setVisibility(View.VISIBLE);
                    }
                }
            } else if (request.equals(userRequest)) {
                // The user result also drives parts that need only the user: the action bar title,
                // the stored VIP status for own profiles, the e-mail banner and the birthday
                // check.
                user = (User) resultData.getParcelable("user");
                updateActionBar();
                if (isOwnProfile) {
                    appPreferences.setVipStatus(user.getVipStatus());
                }
                bindEmailConfirmation();
                checkBirthday(ProfileFragment.this.r());
            }

            // Every handled success counts, including results whose branch changed nothing, such
            // as the VIP result on another user's profile. Among the fill calls, fillHeader clears
            // photosContainer before fillPhotos adds to it.
            requestsDone++;
            if (requestsDone == requestCount) {
                requestsDone = 0;
                fillAboutMe();
                fillAboutSex();
                fillContacts();
                fillGifts();
                fillInterests();
                fillProperty();
                fillStatus();
                fillType();
                fillHeader();
                fillZnakomstva();
                fillPhotos();
                hideProgress();
                refreshLayout.setRefreshing(false);
                loading = false;
            }
        }


        /**
         * When any batch request fails, the "error_message" text is shown and i() is finished,
         * closing the screen instead of showing partial data.
         */
        @Override
        public void b(Request request, Bundle resultData) {
            if (ProfileFragment.this.i() != null) {
                String errorMessage = resultData.getString("error_message");
                ToastHelper.showError(ProfileFragment.this.i(), errorMessage);
                ProfileFragment.this.i().finish();
            }
        }
    }


    /**
     * Fills the acquaintance block: relationship state with an optional partner link, the
     * interests sentence with ages, targets with styled free text, target description, wedding and
     * money rows, and the edit button.
     */
    private void fillZnakomstva() {
        String sexState = profile.getSexState();
        if (sexState == null) {
            sexStateLayout.setVisibility(View.GONE);
        } else {
            try {
                // An empty state string makes charAt throw; the catch below hides both the state
                // and link rows, as it does for a null user.
                char sexStateFirst = sexState.charAt(0);

                String sexStateNice;
                if ("b".equals(user.getSex())) {
                    sexStateNice = I18n.translate(Attributes.boySexState, sexState);
                } else {
                    sexStateNice = I18n.translate(Attributes.girlSexState, sexState);
                }

                if (!TextUtils.isEmpty(sexStateNice)) {
                    sexStateText.setText(sexStateNice);
                } else {
                    sexStateLayout.setVisibility(View.GONE);
                }

                // Only states whose first letter is 'l', 'm' or 'g' can show a partner link, and
                // only when the link text is non-empty.
                if (sexStateFirst == 'l' || sexStateFirst == 'm'
                        || (sexStateFirst == 'g')) {
                    String link = profile.getPartnerLink();
                    if (!TextUtils.isEmpty(link)) {
                        partnerLinkLayout.setVisibility(View.VISIBLE);
                        SpannableString ss = new SpannableString(link);
                        // The whole link text is one ClickableSpan that hands the link to
                        // NavigationUtils.openLink; LinkMovementMethod is what lets the span
                        // receive taps.
                        ClickableSpan cs = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                NavigationUtils.openLink(i(), link);
                            }
                        };
                        ss.setSpan(cs, 0, link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        partnerLinkText.setMovementMethod(LinkMovementMethod.getInstance());
                        partnerLinkText.setText(ss);
                    } else {
                        partnerLinkLayout.setVisibility(View.GONE);
                    }
                } else {
                    partnerLinkLayout.setVisibility(View.GONE);
                }
            } catch (StringIndexOutOfBoundsException | NullPointerException e) {
                sexStateLayout.setVisibility(View.GONE);
                partnerLinkLayout.setVisibility(View.GONE);
            }
        }

        // The interests come from user, not profile; a null user or an empty list hides the row.
        ArrayList<String> interestsList = null;
        if (user != null) {
            interestsList = user.getAcquaintanceInterests();
        }


        if (interestsList != null && !interestsList.isEmpty()) {
            List<String> niceList = I18n.translateList(Attributes.acquaintanceInterests, interestsList);

            if (!niceList.isEmpty()) {
                String interestsString = "";
                // All items but the last are joined with ", " and the last follows the localized
                // "or". Example: ["A", "B", "C"] gives "A, B <or> C"; a single item is used alone.
                if (niceList.size() > 1) {
                    String last = niceList.get(niceList.size() - 1);
                    String[] others = new String[niceList.size() - 1];
                    for (int i = 0; i < niceList.size() - 1; i++) {
                        others[i] = niceList.get(i);
                    }
                    interestsString = TextUtils.join(", ", others)
                            + " " + a(com.dating.mylove.R.string.or)
                            + " " + last;
                } else {
                    interestsString = niceList.get(0);
                }

                // Commas in the ages text become the localized "or", and the result fills the
                // in_ages format. Example: "18-25,30-35" becomes "18-25 <or> 30-35".
                String ages = user.getAcquaintanceAges();
                if (!TextUtils.isEmpty(ages)) {
                    ages = ages.replace(",", " " + a(com.dating.mylove.R.string.or) + " ");
                    interestsString += " " + a(com.dating.mylove.R.string.in_ages, new Object[]{ages});
                }
                acquaintanceText.setText(interestsString);
            } else {
                acquaintanceLayout.setVisibility(View.GONE);
            }
        } else {
            acquaintanceLayout.setVisibility(View.GONE);
        }

        // The row hides only when the target list is null or empty and the other text is empty or
        // blank.
        ArrayList<String> targetList = profile.getTargets();
        if ((targetList == null || targetList.isEmpty())
                && (TextUtils.isEmpty(profile.getTargetOther())
                || TextUtils.isEmpty(profile.getTargetOther().trim()))) {
            targetLayout.setVisibility(View.GONE);
        } else {
            List<String> targetNiceList = I18n.translateList(Attributes.target, targetList);
            // Past the empty check, the row shows when translations exist or any other text is
            // set, even blank.
            if (targetNiceList.size() > 0 || profile.getTargetOther() != null) {
                targetLayout.setVisibility(View.VISIBLE);
                String targetString = TextUtils.join(",\n", targetNiceList);
                String customTarget = profile.getTargetOther();
                // When free text applies it is appended after ",\n", and a MetricAffectingSpan
                // skews it by -0.25. The span starts one character before the free text to cover
                // the newline, clamped at 0. Example: "A,\nB" with free text "B" has length 4, so
                // the span runs from 2 to 4; with no list items the text is just "B" and the start
                // clamps from -1 to 0.
                if (profile.hasTargetOther() && customTarget != null) {
                    if (!TextUtils.isEmpty(targetString)) {
                        targetString += ",\n";
                    }
                    targetString += customTarget;
                    SpannableString spannable = new SpannableString(targetString);
                    final MetricAffectingSpan span = new MetricAffectingSpan() {
                        @Override
                        public void updateDrawState(TextPaint tp) {
                            tp.setTextSkewX(- 0.25f);
                        }

                        @Override
                        public void updateMeasureState(TextPaint tp) {
                            updateDrawState(tp);
                        }
                    };
                    spannable.setSpan(span, Math.max(targetString.length() - customTarget.length() - 1, 0),
                            targetString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    targetText.setText(spannable);
                } else {
                    targetText.setText(targetString);
                }
            } else {
                targetLayout.setVisibility(View.GONE);
            }
        }

        String sexTarget = profile.getTargetDescription();
        if (TextUtils.isEmpty(sexTarget) || TextUtils.isEmpty(sexTarget.trim())) {
            targetDescriptionLayout.setVisibility(View.GONE);
        } else {
            targetDescriptionLayout.setVisibility(View.VISIBLE);
            targetDescriptionText.setText(sexTarget);
        }

        String wedding = profile.getWeddingStatus();
        if (wedding == null || TextUtils.isEmpty(wedding.trim())) {
            weddingLayout.setVisibility(View.GONE);
        } else {
            // Wedding and money values are translated with separate men's and women's tables
            // chosen by UserUtil.isMale.
            Attributes weddingAttrs = UserUtil.isMale(user.getSex())
                    ? Attributes.menWeddingStatus : Attributes.womenWeddingStatus;
            String weddingString = I18n.translate(weddingAttrs, wedding);
            weddingText.setText(weddingString);
            weddingLayout.setVisibility(View.VISIBLE);

        }

        String money = profile.getMoney();
        if (money == null || TextUtils.isEmpty(money.trim())) {
              moneyLayout.setVisibility(View.GONE);
        } else {
            moneyLayout.setVisibility(View.VISIBLE);
            Attributes moneyAttrs = UserUtil.isMale(user.getSex())
                    ? Attributes.menMoney : Attributes.womenMoney;
            String moneyString = I18n.translate(moneyAttrs, money);
            moneyText.setText(moneyString);
        }


        // The acquaintance editor receives the profile and user objects and returns through
        // request code 3.
        if (isOwnProfile) {
            znakomstvaEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(i(), ProfileInfoEditActivity.class);
                    i.putExtra("profile", profile);
                    i.putExtra("user", user);
                    a(i, 3);
                }
            });
        } else {
            znakomstvaEditButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds fresh request objects for the login and starts them as one batch. It is called on
     * setup, pull-to-refresh, reconnect, orientation change and OK results for request codes 2 and
     * 3.
     */
    final void loadProfileData() {
        loading = true;

        profileRequest = new Request(210);
        profileRequest.a("login", login);
        if (!TextUtils.isEmpty(source)) {
            profileRequest.a("source", source);
        }

        contactsRequest = new Request(211);
        contactsRequest.a("login", login);

        interestsRequest = new Request(212);
        interestsRequest.a("login", login);

        userRequest = new Request(209);
        userRequest.a("login", login);
        userRequest.a("my", isOwnProfile);

        albumsRequest = new Request(213);
        albumsRequest.a("login", login);
        
        // The VIP request carries no login, unlike the other five.
        vipRequest = new Request(275);

        requestProfileData();
    }

    /**
     * Syncs the stored contest with the profile. No contests clears the stored contest and hides
     * the view; exactly one is stored and shown; more than one leaves the stored values and the
     * view as they were.
     */
    private void fillContest() {
        if (profile.getContests() == null || profile.getContests().size() == 0) {
            activeContestView.setVisibility(View.GONE);
            appPreferences.clearContest();
        } else if (profile.getContests().size() == 1) {
            Contest contest = (Contest) profile.getContests().get(0);
            appPreferences.setContestTitle(contest.title);
            appPreferences.setContestUrl(contest.url);
            // The contest id is stored only when the URL path has exactly one segment. Example: a
            // path "/abc" yields id "abc", while "/a/b" stores no id and leaves any earlier id in
            // place.
            List<String> paths = Uri.parse(contest.url).getPathSegments();
            if (paths.size() == 1) {
             appPreferences.setContestId(paths.get(0));
            }

            // The view shows the stored title, so it appears only when that title is non-empty; a
            // tap opens CompetitionActivity with the stored title and id.
            if (!TextUtils.isEmpty(appPreferences.getContestTitle())) {
                activeContestView.setVisibility(View.VISIBLE);
                TextView contestText = (TextView) activeContestView.findViewById(R.id.contest_text);
                contestText.setText(appPreferences.getContestTitle());
                contestText.setOnClickListener(v -> CompetitionActivity.start(i(),
                        appPreferences.getContestTitle(), appPreferences.getContestId()));
            }
        }
    }
    /**
     * Lays out the photo area by photo count, sizing the container from half the screen width.
     * More than one photo gives a horizontal strip, one photo a single large image, and none an
     * add-photo panel for own profiles or the default avatar for others.
     */
    private void fillPhotos() {
        RelativeLayout.LayoutParams params;
        if (photos != null && photos.length > 1) {
            HListView photosList = (HListView) View.inflate(i(), com.dating.mylove.R.layout.block_profile_photos, null);

            // Example: on a screen 1080 px wide the strip is 540 px tall, while the single-photo
            // and no-photo layouts are 1080 px tall.
            int photoSize = getPhotoSize();
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, photoSize);

            // The adapter is built from photoViews, so the strip shows the Glide-loaded views in
            // the same order as photos.
            photosList.setAdapter(new ProfilePhotosAdapter(i(), com.dating.mylove.R.layout.block_photo, photoViews));
            photosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void a(AdapterView<?> parent, View view, int position, long id) {
                    openPhotoViewer(position);
                }
            });
            photosContainer.addView(photosList);
        } else {
            int doubleSidePhotoSize = getPhotoSize();
            doubleSidePhotoSize = doubleSidePhotoSize * 2;
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, doubleSidePhotoSize);

            // Exactly one photo: it loads through Universal Image Loader and a tap opens the
            // viewer at position 0.
            if (photos.length != 0 && photos.length < 2) {
                for (Photo photo : photos) {
                    ImageView photoView = (ImageView) View.inflate(i(), com.dating.mylove.R.layout.block_photo, null);
                    ImageLoader.a().a(photo.getUrl(), photoView);
                    photoView.setBackgroundColor(j().getColor(com.dating.mylove.R.color.single_alien_user_foto_bkg));

                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPhotoViewer(0);
                        }
                    });

                    photosContainer.addView(photoView);
                }
            } else {
                // No photos: own profiles get block_photo_settings, whose add_photo button opens
                // CreateNewPhotoActivity with code 3; others see the default avatar for the user's
                // sex.
                if (isOwnProfile) {
                    View photoAddView = View.inflate(i(), com.dating.mylove.R.layout.block_photo_settings, null);
                    ButterKnife.a(photoAddView, R.id.add_photo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(i(), CreateNewPhotoActivity.class);
                            a(i, 3);
                        }
                    });

                    photosContainer.addView(photoAddView);
                } else {
                    ImageView photoView = (ImageView) View.inflate(i(), com.dating.mylove.R.layout.block_photo, null);
                    photoView.setImageResource(UserUtil.getDefaultAvatar(user.getSex()));
                    photoView.setBackgroundColor(j().getColor(com.dating.mylove.R.color.single_alien_user_foto_bkg));
                    photosContainer.addView(photoView);
                }
            }
        }

        // Applying the params last gives the container the height chosen by whichever branch ran.
        photosContainer.setLayoutParams(params);
        photosContainer.requestLayout();

    }

    /**
     * Orders photos as open ones first, then closed, then VIP, skipping repeats within each group
     * as judged by contains, and builds one ImageView per kept photo for the strip.
     */
    private void preparePhotos() {
        Photo[] resultingPhotos;

        if (isOwnProfile) {
            resultingPhotos = photos;
        } else {
            resultingPhotos = PhotosUtils.filterPhotos(photos);
        }
        ArrayList<Photo> normalPhotos = new ArrayList<>();
        ArrayList<Photo> closedPhotos = new ArrayList<>();
        ArrayList<Photo> vipPhotos = new ArrayList<>();

        for (Photo photo : resultingPhotos) {
            // Open photos (neither closed nor VIP) from other users are kept only if moderated;
            // closed and VIP photos are kept regardless of moderation.
            if ((!photo.isClosed() && !photo.isVip()) && !normalPhotos.contains(photo)) {
                if (isOwnProfile) {
                    normalPhotos.add(photo);
                } else {
                    if (photo.isModerated()) {
                        normalPhotos.add(photo);
                    }
                }
            } else if (photo.isClosed() && !photo.isVip() && !closedPhotos.contains(photo)) {
                closedPhotos.add(photo);
            } else if (photo.isVip() && !vipPhotos.contains(photo)) {
                vipPhotos.add(photo);
            }
        }

        // Appending the closed and VIP groups after the open ones fixes the final order. Example:
        // [vip1, open1, closed1] becomes [open1, closed1, vip1].
        normalPhotos.addAll(closedPhotos);
        normalPhotos.addAll(vipPhotos);

        // photos is replaced by the ordered array so positions match photoViews and the viewer
        // opens the tapped photo.
        photos = normalPhotos.toArray(new Photo[normalPhotos.size()]);
        photoViews.clear();

        // Each view is inflated from block_photo and loaded with Glide from the photo URL.
        for (Photo photo : normalPhotos) {
            ImageView imageView = (ImageView) View.inflate(i(), com.dating.mylove.R.layout.block_photo, null);
            photoViews.add(imageView);
            Glide.a(i())
                    .a(photo.getUrl())
                    .a(150)
                    .a(imageView);
        }
    }

    /**
     * Half of the display width in pixels.
     */
    private int getPhotoSize() {
        return j().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * Builds one of three item lists for the other user's actions. The positions in each array
     * must match the switch cases in its listener, because the listener acts on the index alone.
     */
    final void showActionsDialog() {
        if (user == null || i() == null) {
            return;
        }

        // For a user that is not a UserCommon, online stays false and hasVisitText stays true,
        // which selects the four-item dialog.
        boolean online = false;
        boolean hasVisitText = true;
        if (user instanceof UserCommon) {
            ((UserCommon) user).getVipStatus();
            online = ((UserCommon) user).isOnline();
            hasVisitText = ((UserCommon) user).getLastVisit().trim().length() > 0;
        }

        boolean subscribed = user.isSubscribed();
        String userLogin = user.getLogin();
        // Logins "admin" and "news", in any case, get a list without the abuse report.
        boolean isMirror = userLogin.equalsIgnoreCase("admin") || userLogin.equalsIgnoreCase("news");

        // Items: favorite toggle, block toggle, subscription toggle.
        if (isMirror) {
            AlertDialog.Builder builder = new AlertDialog.Builder(i());
            builder.setItems(new CharSequence[]
                            {user.isFavorite() ? a(com.dating.mylove.R.string.delete_from_favorites) : a(com.dating.mylove.R.string.add_to_favorites),
                                    user.isBlocked() ? a(com.dating.mylove.R.string.unblock) : a(com.dating.mylove.R.string.block),
                                    subscribed ? a(com.dating.mylove.R.string.stop_when_return) : a(com.dating.mylove.R.string.when_return)},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    toggleFavorite();
                                    break;
                                case 1:
                                    toggleBlock();
                                    break;
                                case 2:
                                    setSubscribed(subscribed);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            builder.setNegativeButton(com.dating.mylove.R.string.cancel, null);
            builder.show();
        } else if (hasVisitText && !online) {
            // Offline users with a last-visit text: favorite, block, abuse report and subscription
            // toggle; the report opens AbuseUserActivity with the login.
            AlertDialog.Builder builder = new AlertDialog.Builder(i());
            builder.setItems(new CharSequence[]
                            {user.isFavorite() ? a(com.dating.mylove.R.string.delete_from_favorites) : a(com.dating.mylove.R.string.add_to_favorites),
                                    user.isBlocked() ? a(com.dating.mylove.R.string.unblock) : a(com.dating.mylove.R.string.block),
                                    a(com.dating.mylove.R.string.abuse),
                                    subscribed ? a(com.dating.mylove.R.string.stop_when_return) : a(com.dating.mylove.R.string.when_return)},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    toggleFavorite();
                                    break;
                                case 1:
                                    toggleBlock();
                                    break;
                                case 2:
                                    a(new Intent(i(), AbuseUserActivity.class)
                                            .putExtra("login", user.getLogin()));
                                    break;
                                case 3:
                                    setSubscribed(subscribed);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            builder.setNegativeButton(com.dating.mylove.R.string.cancel, null);
            builder.show();
        } else {
            // Online users, or users without a last-visit text: favorite, block and abuse report,
            // with no subscription item.
            AlertDialog.Builder builder = new AlertDialog.Builder(i());
            builder.setItems(new CharSequence[]
                            {user.isFavorite() ? a(com.dating.mylove.R.string.delete_from_favorites) : a(com.dating.mylove.R.string.add_to_favorites),
                                    user.isBlocked() ? a(com.dating.mylove.R.string.unblock) : a(com.dating.mylove.R.string.block),
                                    a(com.dating.mylove.R.string.abuse)},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    toggleFavorite();
                                    break;
                                case 1:
                                    toggleBlock();
                                    break;
                                case 2:
                                    a(new Intent(i(), AbuseUserActivity.class)
                                            .putExtra("login", user.getLogin()));
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            builder.setNegativeButton(com.dating.mylove.R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Same scheme as formatHeight: 1000 shows more_that_130, 1 shows less_that_40, and other
     * values print as numbers before the weight_dimentions unit.
     */
    private String formatWeight(short weight) {
        String weightDimentions = j().getString(com.dating.mylove.R.string.weight_dimentions);
        return String.format("%s %s", weight == 1000
                ? a(com.dating.mylove.R.string.more_that_130)
                : weight == 1 ? a(com.dating.mylove.R.string.less_that_40)
                : Short.toString(weight), weightDimentions);
    }

    /**
     * Like newInstance but without a source, so the profile request is sent without one.
     */
    public static ProfileFragment newInstanceForLogin(String login) {
        Bundle args = new Bundle();
        args.putString("login", login);

        ProfileFragment fragment = new ProfileFragment();
        fragment.g(args);

        return fragment;
    }

    /**
     * Puts the six requests in a list, records its size as requestCount, resets requestsDone and
     * hands the list with one ProfileRequestListener to executeAll.
     */
    private void requestProfileData() {
        List<Request> requests = new LinkedList<Request>() {{
            add(userRequest);
            add(profileRequest);
            add(contactsRequest);
            add(interestsRequest);
            add(albumsRequest);
            add(vipRequest);
        }};

        // Resetting requestsDone lets a new batch count from zero even if the previous one was cut
        // short.
        requestCount = requests.size();
        requestsDone = 0;

        MyLoveRequestManager.getInstance(i()).executeAll(requests, new ProfileRequestListener(i()));

    }

    /**
     * Sends request type 275 on its own, outside the batch, and shows the VIP time the same way
     * the batch listener does. It runs on reconnect and after an OK result for request code 4.
     */
    private void loadVipStatus() {
        Request requestVipStatus = new Request(275);
        MyLoveRequestManager.getInstance(i()).a(requestVipStatus, new DefaultRequestListener(i()) {
            @Override
            public void a(Request request, Bundle resultData) {
                super.a(request, resultData);

                // Same checks as the batch branch except isOwnProfile, since extraViewsBound is
                // only set for own profiles.
                if (ProfileFragment.this.n() && extraViewsBound) {
                    if (resultData.containsKey("interval")) {
                        int interval = resultData.getInt("interval");
                        showVipTimeLeft(interval);
                    } else {
                        vipTimeLeftPanel.setVisibility(View.VISIBLE);
                        vipTimeLeftText.setText(ProfileFragment.this.a(com.dating.mylove.R.string.vip_status_info));
                        vipTimeLeftText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Reads the bonus coefficient for the wallet area. Nothing happens unless the result has a
     * "money" key, n() is true and bonusImage has been bound by the my-actions stub.
     */
    private void loadBonusCoef() {
        Request request = new Request(260);
        MyLoveRequestManager.getInstance(i()).a(request, new DefaultRequestListener(i()) {
            @Override
            public void a(Request request, Bundle resultData) {
                super.a(request, resultData);
                if (resultData.containsKey("money")) {
                    if (!ProfileFragment.this.n()) {
                        return;
                    }

                    if (bonusImage == null) {
                        return;
                    }
                    // A missing coefficient defaults to 1.0, which hides the image. Exactly 2.0,
                    // 3.0 or 4.0 choose a matching drawable; any other value above 1.0, such as
                    // 2.5, shows the image with whatever drawable it already had.
                    double bonusCoef = resultData.getDouble("bonus_coef", 1.0);
                    if (bonusCoef > 1.0) {
                        // From Lollipop on, the getDrawable overload that takes the theme of i()
                        // is used; older versions use the overload without a theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (bonusCoef == 2.0) {
                                bonusImage.setImageDrawable(ProfileFragment.this.j().getDrawable(com.dating.mylove.R.drawable.bonus_2, ProfileFragment.this.i().getTheme()));
                            } else if (bonusCoef == 3.0) {
                                bonusImage.setImageDrawable(ProfileFragment.this.j().getDrawable(com.dating.mylove.R.drawable.bonus_3, ProfileFragment.this.i().getTheme()));
                            } else if (bonusCoef == 4.0) {
                                bonusImage.setImageDrawable(ProfileFragment.this.j().getDrawable(com.dating.mylove.R.drawable.bonus_4, ProfileFragment.this.i().getTheme()));
                            }
                        } else {
                            if (bonusCoef == 2.0) {
                                bonusImage.setImageDrawable(ProfileFragment.this.j().getDrawable(com.dating.mylove.R.drawable.bonus_2));
                            } else if (bonusCoef == 3.0) {
                                bonusImage.setImageDrawable(ProfileFragment.this.j().getDrawable(com.dating.mylove.R.drawable.bonus_3));
                            } else if (bonusCoef == 4.0) {
                                bonusImage.setImageDrawable(ProfileFragment.this.j().getDrawable(com.dating.mylove.R.drawable.bonus_4));
                            }
                        }
                        bonusImage.setVisibility(View.VISIBLE);
                    } else {
                        bonusImage.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Fetches the rank place, stores it in preferences, writes it into the UserInfoContentProvider
     * row typed "place" and then starts loadSettings. The preference write happens even when the
     * fragment is gone; the rest needs i() non-null and n() true.
     */
    private void loadRankPlace() {
        Request requestRankStatus = new Request(270);
        MyLoveRequestManager.getInstance(i()).a(requestRankStatus, new DefaultRequestListener(i()) {
            @Override
            public void a(Request request, Bundle resultData) {
                super.a(request, resultData);
                int place = resultData.getInt("place");
                appPreferences.setRankPlace(place);
                String value = NumberUtil.format(place);
                Activity act = ProfileFragment.this.i();
                if (act != null && ProfileFragment.this.n()) {
                    // rankText exists only after the promote stub inflated.
                    if (extraViewsBound) {
                        rankText.setText(ProfileFragment.this.a(com.dating.mylove.R.string.rank_string, new Object[]{value}));
                    }
                    ContentResolver cr = act.getContentResolver();
                    ContentValues cv = new ContentValues();
                    cv.put("value", Integer.toString(place));
                    cr.update(UserInfoContentProvider.contentUri, cv, "type = ?", new String[] {"place"});
                    ProfileFragment.this.loadSettings();
                }
            }
        });
    }

    /**
     * Creates a CursorLoader over CountersContentProvider with the CountersTable columns and no
     * selection or sort order.
     */
    @Override
    public Loader<Cursor> a(int id, Bundle args) {
        return new CursorLoader(i(),
                CountersContentProvider.contentUri, CountersTable.columns,
                null, null, null);
    }

    /**
     * Registers the connectivity receiver and, for own profiles, calls initLoaders again for the
     * counters, bonus and rank.
     */
    @Override
    public void s() {
        super.s();
        registerConnectivityReceiver();
        if (isOwnProfile) {
            initLoaders();
        }
    }

    /**
     * Resetting zeroes the messages counter, which hides it.
     */
    @Override
    public void a(Loader<Cursor> loader) {
        setCount(messagesCounterText, 0);
    }

    /**
     * Inflates fragment_profile_alien for own and other users alike and passes this fragment and
     * the view to ButterKnife; d() later uses the annotated fields.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.dating.mylove.R.layout.fragment_profile_alien, container, false);
        ButterKnife.a(this, view);
        return view;
    }

    /**
     * Walks every counter row: "cash" writes the formatted balance into the page_cash_string text,
     * "messages" updates the messages counter (hidden at zero), and any other type is only logged.
     */
    @Override
    public void a(Loader<Cursor> loader, Cursor data) {
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            while (!data.isAfterLast()) {
                String type = data.getString(data.getColumnIndex("type"));
                int count = data.getInt(data.getColumnIndex("count"));
                TextView counterView = null;
                switch (type) {
                    case "cash":
                        String balance = NumberUtil.format(count);
                        cashAmountText.setText(a(com.dating.mylove.R.string.page_cash_string, new Object[]{balance}));
                        break;
                    case "messages":
                        counterView = messagesCounterText;
                        break;
                    default:
                        Log.d("ProfileFragment", String.format("Found unexpected type: %s", type));
                }
                if (counterView != null) {
                    setCount(counterView, count);
                }
                data.moveToNext();
            }

        }
    }


    /**
     * The custom action bar view differs by owner: own profiles get the simple layout titled
     * page_account, others get the layout with the user's name and an overflow image opening
     * showActionsDialog. The other-user branch reads user, so it is called once the user result
     * has arrived.
     */
    public void setupActionBar(ActionBarActivity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        activity.g().c(false);
        View view;
        if (isOwnProfile) {
            activity.g().a(true);
            view = inflater.inflate(com.dating.mylove.R.layout.action_bar_simple, null);
            ((TextView) ButterKnife.a(view, R.id.action_bar_title)).setText(a(com.dating.mylove.R.string.page_account));
        } else {
            activity.g().a(false);
            view = inflater.inflate(com.dating.mylove.R.layout.action_bar_with_images, null);
            ((TextView) ButterKnife.a(view, R.id.action_bar_title)).setText(user.getName());
            ImageView image = (ImageView) ButterKnife.a(view, R.id.second_image);
            image.setImageResource(com.dating.mylove.R.drawable.ic_action_overflow);
            image.setOnClickListener(v -> showActionsDialog());
        }

        activity.g().a(view);
        activity.g().d(true);
    }

    /**
     * NavigationDrawerActivity is tested first and both branches call setupActionBar; any other
     * host leaves the action bar as it is.
     */
    public void updateActionBar() {
        if (i() instanceof NavigationDrawerActivity) {
            setupActionBar((NavigationDrawerActivity) i());
        } else if (i() instanceof ActionBarActivity) {
            setupActionBar((ActionBarActivity) i());
        }
    }

    /**
     * Sends an add or remove favorite request; adding a blocked user first calls toggleBlock. The
     * two toggles call each other only from their add branches, and only when the other flag is
     * set, so the other toggle takes its remove branch and the chain stops after one step.
     */
    public void toggleFavorite() {
        Request request;
        if (user.isFavorite()) {
            request = new Request(257);
        } else {
            request = new Request(256);
            if (user.isBlocked()) {
                toggleBlock();
            }
        }

        request.a("login", user.getLogin());
        MyLoveRequestManager.getInstance(i()).a(request, new DefaultRequestListener(i()) {
            @Override
            public void a(Request request, Bundle resultData) {
                super.a(request, resultData);
                // On success the favorite flag flips and the blocked flag is cleared locally,
                // keeping the two states exclusive. The toast wording depends on sex, and a
                // removal sets RESULT_OK on i().
                if (user != null) {
                    user.setFavorite(!user.isFavorite());
                    user.setBlocked(false);
                    boolean isMale = UserUtil.isMale(user.getSex());
                    Activity act = ProfileFragment.this.i();
                    if (act != null) {
                        if (user.isFavorite()) {
                            if (isMale) {
                                ToastHelper.showMessage(act, ProfileFragment.this.a(com.dating.mylove.R.string.add_to_favorites_b, new Object[]{user.getName()}));
                            } else {
                                ToastHelper.showMessage(act, ProfileFragment.this.a(com.dating.mylove.R.string.add_to_favorites_g, new Object[]{user.getName()}));
                            }
                        } else {
                            if (isMale) {
                                ToastHelper.showMessage(act, ProfileFragment.this.a(com.dating.mylove.R.string.delete_from_favorites_b, new Object[]{user.getName()}));
                            } else {
                                ToastHelper.showMessage(act, ProfileFragment.this.a(com.dating.mylove.R.string.delete_from_favorites_g, new Object[]{user.getName()}));
                            }
                            act.setResult(Activity.RESULT_OK);
                        }
                    }
                }
            }
        });
    }

    /**
     * Counterpart of toggleFavorite for blocking: blocking a favorite first removes the favorite.
     */
    public void toggleBlock() {
        Request request;
        if (user.isBlocked()) {
            request = new Request(259);
        } else {
            request = new Request(258);
            if (user.isFavorite()) {
                toggleFavorite();
            }
        }

        request.a("login", user.getLogin());
        MyLoveRequestManager.getInstance(i()).a(request, new DefaultRequestListener(i()) {
            @Override
            public void a(Request request, Bundle resultData) {
                super.a(request, resultData);
                if (user != null) {
                    // On success the blocked flag flips, favorite is cleared, a broadcast carries
                    // the new state and login, and a toast confirms; unblocking sets RESULT_OK on
                    // i().
                    user.setBlocked(!user.isBlocked());
                    user.setFavorite(false);

                    boolean isMale = UserUtil.isMale(user.getSex());
                    Activity act = ProfileFragment.this.i();

                    if (act != null) {
                        // Bouncing changes to messages contacts
                        act.sendBroadcast(new Intent("ru.quavinia.android.fragments.MessagesChatFragment.BLOCK_CONTACT_ACTION")
                                .putExtra("isBlocked", user.isBlocked())
                                .putExtra("userLogin", user.getLogin()));

                        if (user.isBlocked()) {
                            if (isMale) {
                                ToastHelper.showMessage(act, ProfileFragment.this.a(com.dating.mylove.R.string.add_to_block_b, new Object[]{user.getName()}));
                            } else {
                                ToastHelper.showMessage(act, ProfileFragment.this.a(com.dating.mylove.R.string.add_to_block_g, new Object[]{user.getName()}));
                            }
                        } else {
                            if (isMale) {
                                ToastHelper.showMessage(act, ProfileFragment.this.a(com.dating.mylove.R.string.delete_from_block_b, new Object[]{user.getName()}));
                            } else {
                                ToastHelper.showMessage(act, ProfileFragment.this.a(com.dating.mylove.R.string.delete_from_block_g, new Object[]{user.getName()}));
                            }
                            act.setResult(Activity.RESULT_OK);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);

    }

    @Override
    public boolean a(MenuItem item) {
        return super.a(item);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Adapter whose items are the prepared ImageViews; getView returns the stored view for the
     * position and ignores convertView, so each photo keeps its own view.
     */
    static class ProfilePhotosAdapter extends ArrayAdapter {
        private ArrayList<ImageView> photos;

        ProfilePhotosAdapter(Context context, int layoutResId, ArrayList<ImageView> photos) {
            super(context, layoutResId, photos);
            this.photos = photos;
        }

        public ImageView getPhoto(int position) {
            return (ImageView) super.getItem(position);
        }

        @Override
        public Object getItem(int position) {
            return getPhoto(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getPhoto(position);
        }
    }

    /**
     * Landscape and portrait both reload the whole batch; other orientation values change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            loadProfileData();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            loadProfileData();
        }

    }

    /**
     * OK results for request codes 2 and 3 reload the batch, 4 reloads the VIP time, 5 reloads the
     * rank (which then reloads settings) and 6 does nothing. Other codes, and any result other
     * than OK, go to super.
     */
    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    loadProfileData();
                    break;
                case 3:
                    loadProfileData();
                    break;
                case 4:
                    loadVipStatus();
                    break;
                case 5:
                    loadRankPlace();
                    break;
                case 6:
                    break;
                default:
                    super.a(requestCode, resultCode, data);
            }
        } else {
            super.a(requestCode, resultCode, data);
        }
    }

    /**
     * Computes the birthday offset on a new thread and posts the banner update to birthdayText's
     * queue. The banner shows only on other users' profiles and only for offsets -2 to 2; the
     * fallback offset 4 hides it.
     */
    public void checkBirthday(View v) {
        new Thread(() -> {
            int days = daysFromBirthday(user.getBirthday());
            final String text;
            final boolean showBanner;
            // Negative offsets use user_birthday_before with the positive day count, positive ones
            // user_birthday_after, and 0 the user_birthday_today text. Example: -2 formats the
            // days plural for 2 into the before text.
            if (!isOwnProfile && days > -3 && days < 3) {
                if (days < 0) {
                    String daysString = PluralHelper.getPlural(i(), com.dating.mylove.R.plurals.days, days * -1);
                    text = String.format(a(com.dating.mylove.R.string.user_birthday_before), daysString);
                } else if (days > 0) {
                    String daysString = PluralHelper.getPlural(i(), com.dating.mylove.R.plurals.days, days);
                    text = String.format(a(com.dating.mylove.R.string.user_birthday_after), daysString);
                } else {
                    text = a(com.dating.mylove.R.string.user_birthday_today);
                }
                showBanner = true;
            } else {
                text = "";
                showBanner = false;
            }
            birthdayText.post(() -> {
                birthdayText.setText(text);
                birthdayBanner.setVisibility(showBanner ? View.VISIBLE : View.GONE);
                // A banner tap opens SendGiftActivity with the login, the avatar URL when
                // PhotosUtils.hasAvatar is true, and the sex.
                birthdayBanner.setOnClickListener(view -> {
                    Intent intent = new Intent(i(), SendGiftActivity.class);
                    intent.putExtra("login", login);
                    intent.putExtra("avatar", PhotosUtils.hasAvatar(user) ? user.getAvatarUrl(i()) : null);
                    intent.putExtra("sex", user.getSex());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    a(intent, 3);
                });
            });
        }).start();
    }

    /**
     * Stores the in-search flag and sets the promote texts: in search shows up_profile, otherwise
     * add_in_search with not_in_search as the rank text. In the in-search case the rank text keeps
     * the value loadRankPlace wrote.
     */
    void applySettings(ProfileSettings settings) {
        boolean inSearch = settings.isInSearch();
        appPreferences.setInSearch(inSearch);
        if (inSearch) {
            upText.setText(a(com.dating.mylove.R.string.up_profile));
        } else {
            upText.setText(a(com.dating.mylove.R.string.add_in_search));
            rankText.setText(a(com.dating.mylove.R.string.not_in_search));
        }
        rankText.setVisibility(View.VISIBLE);
    }

    /**
     * Sends request type 292 asking for the opposite of the current subscription state. On success
     * the user's flag takes that new state, a toast confirms and RESULT_OK is set on i(); on
     * failure the error message is shown.
     */
    public void setSubscribed(boolean subscribed) {
        Request request = new Request(292);
        request.a("login", user.getLogin());
        request.a("subscribe", !subscribed);
        MyLoveRequestManager.getInstance(i()).a(request, new DefaultRequestListener(i()) {
            @Override
            public void a(Request request, Bundle resultData) {
                super.a(request, resultData);
                Activity act = ProfileFragment.this.i();
                if (act != null) {
                    if (!subscribed) {
                        user.setSubscribed(true);
                        ToastHelper.showMessage(act, ProfileFragment.this.a(com.dating.mylove.R.string.when_return_subscribe_on));
                    } else {
                        user.setSubscribed(false);
                        ToastHelper.showMessage(act, ProfileFragment.this.a(com.dating.mylove.R.string.when_return_subscribe_off));
                    }
                    act.setResult(Activity.RESULT_OK);
                }
            }

            @Override
            public void b(Request request, Bundle resultData) {
                super.b(request, resultData);
                String errorMessage = resultData.getString("error_message");
                ToastHelper.showError(ProfileFragment.this.i(), errorMessage);
            }
        });
    }

    /**
     * Turns the interval into days and hours with TimeUtils.toTimeInfo and shows the non-zero
     * parts after the vip_status_left text. Example: 2 days and 5 hours gives the days plural and
     * the hours plural joined by a space; when both are 0 the generic vip_status_info text is
     * shown instead. The panel is made visible either way.
     */
    public void showVipTimeLeft(int interval) {
        String vipLeft = j().getString(com.dating.mylove.R.string.vip_status_left);
        TimeUtils.TimeAgoInfo info = TimeUtils.toTimeInfo(interval);
        List<String> parts = new LinkedList<>();
        if (info.getDays() > 0) {
            parts.add(PluralHelper.getPlural(i(), com.dating.mylove.R.plurals.days, info.getDays()));
        }
        if (info.getHours() > 0) {
            parts.add(PluralHelper.getPlural(i(), com.dating.mylove.R.plurals.hours, info.getHours()));
        }
        if (parts.size() > 0) {
            String timeLeft = NumberUtil.formatText(TextUtils.join(" ", parts));
            vipTimeLeftText.setText(String.format("%s %s", vipLeft, timeLeft));
            vipTimeLeftText.setVisibility(View.VISIBLE);
        } else {
            vipTimeLeftText.setText(a(com.dating.mylove.R.string.vip_status_info));
            vipTimeLeftText.setVisibility(View.VISIBLE);
        }
        vipTimeLeftPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Unregisters the connectivity receiver registered in d() and s().
     */
    @Override
    public void u() {
        super.u();
        ButterKnife.a(this);
        i().unregisterReceiver(connectivityReceiver);

    }

    /**
     * Main setup: registers the receiver, handles one-off intent extras, resolves the login and
     * ownership, then binds views and starts the batch. isOwnProfile must be known before
     * bindViews chooses the stubs, and views must be bound before loadProfileData's results fill
     * them.
     */
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        View view = r();

        /*
        * register broadcast receivers
        * */

        registerConnectivityReceiver();

        // The error view and e-mail banner start hidden; the receiver and bindEmailConfirmation
        // reveal them later.
        errorView.setVisibility(View.GONE);
        emailConfirmView.setVisibility(View.GONE);

        appPreferences = AppPreferences.getInstance();
        viewsHelper = AppViewsHelper.getInstance();
        String myLogin = appPreferences.getLogin();

        Intent intent = i().getIntent();
        // A "confirm" extra shows its message with a raise button opening
        // UpPositionActivityWithHistory; an "anchor" of "pay/super" opens the VIP purchase with
        // request code 3; a "linkPath" extra asks the server for a URL to open.
        if (intent.hasExtra("confirm")) {
            String confirmMsg = intent.getStringExtra("confirm");
            final AlertDialog.Builder builder = new AlertDialog.Builder(i());
            builder.setMessage(confirmMsg);
            builder.setPositiveButton(j().getString(com.dating.mylove.R.string.raise),
                    (dialog, whichButton) -> a(new Intent(i(), UpPositionActivityWithHistory.class), 3)
            );
            builder.setNegativeButton(com.dating.mylove.R.string.cancel, null);
            builder.create().show();
        } else if (intent.hasExtra("anchor")){
            String fragment = intent.getStringExtra("anchor");
            if (fragment.equalsIgnoreCase("pay/super")) {
                BuyVipActivityWithHistory.startForResult(this, myLogin, true, 3);
            }
        } else if (intent.hasExtra("linkPath")) {
            // Request type 650 sends the path and a fixed domain; the returned "url" opens in a
            // new, cleared task.
            Request request = new Request(650);
            request.a("url_path", intent.getStringExtra("linkPath"));
            request.a("domain", "dating.example");
            MyLoveRequestManager.getInstance(i()).a(request, new DefaultRequestListener(i()) {
                @Override
                public void a(Request request, Bundle resultData) {
                    super.a(request, resultData);
                    if (ProfileFragment.this.i() != null) {
                        String url = resultData.getString("url");
                        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); redirect.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The intent is first pinned to one browser package; if the call throws
                        // ActivityNotFoundException, the package is cleared and the call is
                        // repeated so the system picks a handler.
                        redirect.setPackage("com.android.chrome");
                        try {
                            ProfileFragment.this.a(redirect);
                        } catch (ActivityNotFoundException ex) {
                            redirect.setPackage(null);
                            ProfileFragment.this.a(redirect);
                        }
                    }
                }
            });
        }

        showProgress();

        Bundle arguments = g();
        // Arguments without "login" leave login null, which makes isOwnProfile false; absent
        // arguments fall back to the stored login, making the profile own.
        if (arguments != null) {
            if (arguments.containsKey("login")) {
                login = g().getString("login");
            }

            if (arguments.containsKey("source")) {
                source = g().getString("source");
            }

        } else {
            login = myLogin;
        }

        isOwnProfile = (myLogin.equalsIgnoreCase(login));

        ((ActionBarActivity) i()).g().c(false);

        initRefresh(view);

        bindViews(view);

        loadProfileData();


        e(!isOwnProfile);

    }


    /**
     * Pull-to-refresh restarts the whole batch; ProfileRequestListener stops the spinner when the
     * batch completes.
     */
    private void initRefresh(final View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setColorSchemeResources(com.dating.mylove.R.color.blue, com.dating.mylove.R.color.secondary_action,
                com.dating.mylove.R.color.yellow, com.dating.mylove.R.color.red);
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            loadProfileData();
        });
    }

    /**
     * Looks up every section's views; bindHeader also inflates the action stubs, so this must run
     * before any fill method.
     */
    public void bindViews(View view) {
        bindAboutMe(view);
        bindAboutSex(view);
        bindContacts(view);
        bindGifts(view);
        bindInterests(view);
        bindProperty(view);
        bindStatus(view);
        bindType(view);
        bindHeader(view);
        bindZnakomstva(view);
    }

    private void bindAboutMe(View view) {
        aboutMeBlock = (LinearLayout) view.findViewById(R.id.block_profile_aboutme);
        aboutMeText = (TextView) view.findViewById(R.id.aboutme_about);
        aboutMeEditButton = view.findViewById(R.id.profile_btn_edit_aboutme);
    }

    private void bindAboutSex(View view) {
        aboutSexBlock = (LinearLayout) view.findViewById(R.id.block_profile_aboutsex);
        aboutSexInfoLayout = (LinearLayout) view.findViewById(R.id.profile_block_aboutsex_info);
        orientationLayout = (LinearLayout) view.findViewById(R.id.profile_aboutsex_orientation_layout);
        sexFrequentlyLayout = (LinearLayout) view.findViewById(R.id.profile_aboutsex_sex_frequently_layout);
        breastLayout = (LinearLayout) view.findViewById(R.id.profile_aboutsex_breast_layout);
        dickLayout = (LinearLayout) view.findViewById(R.id.profile_aboutsex_dick_layout);
        hivLayout = (LinearLayout) view.findViewById(R.id.profile_aboutsex_hiv_layout);
        exciteLayout = (LinearLayout) view.findViewById(R.id.profile_aboutsex_excite_layout);
        orientationText = (TextView) view.findViewById(R.id.profile_aboutsex_orientation);
        sexFrequentlyText = (TextView) view.findViewById(R.id.profile_aboutsex_sex_frequently);
        breastText = (TextView) view.findViewById(R.id.profile_aboutsex_breast);
        dickText = (TextView) view.findViewById(R.id.profile_aboutsex_dick);
        hivText =  (TextView) view.findViewById(R.id.profile_aboutsex_hiv);
        exciteText = (TextView) view.findViewById(R.id.profile_aboutsex_excite);
        aboutSexEmptyView = view.findViewById(R.id.profile_aboutsex_empty);
        aboutSexEditButton = view.findViewById(R.id.profile_btn_edit_aboutsex);
    }

    private void bindContacts(View view) {
        contactsBlock = (LinearLayout) view.findViewById(R.id.block_profile_contacts);
        contactsList = (LinearLayout) view.findViewById(R.id.profile_contacts_list);
        fbText = (TextView) view.findViewById(R.id.contacts_fb);
        okText = (TextView) view.findViewById(R.id.contacts_ok);
        vkText = (TextView) view.findViewById(R.id.contacts_vk);
        fbLayout = (LinearLayout) view.findViewById(R.id.contacts_fb_layout);
        okLayout = (LinearLayout) view.findViewById(R.id.contacts_ok_layout);
        vkLayout = (LinearLayout) view.findViewById(R.id.contacts_vk_layout);
        phoneLayout = (LinearLayout) view.findViewById(R.id.contacts_phone_layout);
        // All four contact rows start hidden; fillContacts reveals the ones that exist, and
        // nothing here reveals the phone row.
        fbLayout.setVisibility(View.GONE);
        okLayout.setVisibility(View.GONE);
        vkLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
        contactsEmptyText = (TextView) view.findViewById(R.id.profile_contacts_empty_text);
        contactsEditButton = view.findViewById(R.id.profile_btn_edit_contacts);
    }

    private void bindGifts(View view) {
        giftsList = (HorizontalListView) view.findViewById(R.id.profile_gifts);
        giftHeaderText = (TextView) view.findViewById(R.id.gift_header_text);
        noGiftsBlock = (LinearLayout) view.findViewById(R.id.profile_nogifts);
        noGiftsText = (TextView) view.findViewById(R.id.profile_nogifts_text);
    }

    private void bindInterests(View view) {
        interestsBlock = (LinearLayout) view.findViewById(R.id.block_profile_interest);
        interestsFlow = (FlowLayout) view.findViewById(R.id.profile_interests);
        interestsEditButton = view.findViewById(R.id.profile_btn_edit_interest);
        emptyInterestsText = (TextView) view.findViewById(R.id.empty_interest_list_text);
    }

    private void bindProperty(View view) {
        propertyBlock = (LinearLayout) view.findViewById(R.id.block_profile_property);
        propertyLayout = (LinearLayout) view.findViewById(R.id.profile_property_property_layout);
        animalLayout = (LinearLayout) view.findViewById(R.id.profile_property_animal_layout);
        carLayout = (LinearLayout) view.findViewById(R.id.profile_property_car_layout);
        propertyText = (TextView) view.findViewById(R.id.profile_property_property);
        carText = (TextView) view.findViewById(R.id.profile_property_car);
        animalText = (TextView) view.findViewById(R.id.profile_property_animal);
        propertyEditButton = view.findViewById(R.id.profile_btn_edit_property);
        propertyEmptyText = view.findViewById(R.id.property_empty_text);
        propertyContainer = (LinearLayout) view.findViewById(R.id.profile_property_layout);
    }

    private void bindStatus(View view) {
        statusBlock = (LinearLayout) ButterKnife.a(view, R.id.block_profile_status);
        statusText = (TextView) ButterKnife.a(view, R.id.status_mood);
        statusEditButton = ButterKnife.a(view, R.id.profile_btn_edit_status);
    }

    private void bindType(View view) {
        typeBlock = (LinearLayout) view.findViewById(R.id.block_profile_type);
        constitutionLayout = (LinearLayout) view.findViewById(R.id.profile_type_constitution_layout);
        heightLayout = (LinearLayout) view.findViewById(R.id.profile_type_height_layout);
        weightLayout = (LinearLayout) view.findViewById(R.id.profile_type_weight_layout);
        bodyArtLayout = (LinearLayout) view.findViewById(R.id.profile_type_bodyart_layout);
        hairLayout = (LinearLayout) view.findViewById(R.id.profile_type_hair_layout);
        hairOnBodyLayout = (LinearLayout) view.findViewById(R.id.profile_type_hair_on_body_layout);
        eyeColorLayout = (LinearLayout) view.findViewById(R.id.profile_type_eye_color_layout);
        opticsLayout = (LinearLayout) view.findViewById(R.id.profile_type_optics_layout);
        dreamtimeLayout = (LinearLayout) view.findViewById(R.id.profile_type_dreamtime_layout);
        religionLayout = (LinearLayout) view.findViewById(R.id.profile_type_religion_layout);
        sociotypeLayout = (LinearLayout) view.findViewById(R.id.profile_type_sociotype_layout);
        educationLayout = (LinearLayout) view.findViewById(R.id.profile_type_education_layout);
        languagesLayout = (LinearLayout) view.findViewById(R.id.profile_type_languages_layout);
        appearanceLayout = (LinearLayout) view.findViewById(R.id.profile_type_appearance_layout);
        professionLayout = (LinearLayout) view.findViewById(R.id.profile_type_profession_layout);
        incomeLayout = (LinearLayout) view.findViewById(R.id.profile_type_income_layout);
        habitationLayout = (LinearLayout) view.findViewById(R.id.profile_type_habitation_layout);
        addictionLayout = (LinearLayout) view.findViewById(R.id.profile_type_addiction_layout);
        personChildLayout = (LinearLayout) view.findViewById(R.id.profile_type_person_child_layout);
        partnerChildLayout = (LinearLayout) view.findViewById(R.id.profile_type_partner_child_layout);
        commonChildLayout = (LinearLayout) view.findViewById(R.id.profile_type_common_child_layout);
        constitutionText = (TextView) view.findViewById(R.id.profile_type_constitution);
        heightText = (TextView) view.findViewById(R.id.profile_type_height);
        weightText = (TextView) view.findViewById(R.id.profile_type_weight);
        bodyArtText = (TextView) view.findViewById(R.id.profile_type_bodyart);
        hairText = (TextView) view.findViewById(R.id.profile_type_hair);
        hairOnBodyText = (TextView) view.findViewById(R.id.profile_type_hair_on_body);
        eyeColorText = (TextView) view.findViewById(R.id.profile_type_eye_color);
        opticsText = (TextView) view.findViewById(R.id.profile_type_optics);
        dreamtimeText = (TextView) view.findViewById(R.id.profile_type_dreamtime);
        religionText = (TextView) view.findViewById(R.id.profile_type_religion);
        sociotypeText = (TextView) view.findViewById(R.id.profile_type_sociotype);
        educationText = (TextView) view.findViewById(R.id.profile_type_education);
        languagesText = (TextView) view.findViewById(R.id.profile_type_languages);
        appearanceText = (TextView) view.findViewById(R.id.profile_type_appearance);
        professionText = (TextView) view.findViewById(R.id.profile_type_profession);
        incomeText = (TextView) view.findViewById(R.id.profile_type_income);
        habitationText = (TextView) view.findViewById(R.id.profile_type_habitation);
        addictionText = (TextView) view.findViewById(R.id.profile_type_addiction);
        personChildText = (TextView) view.findViewById(R.id.profile_type_person_child);
        partnerChildText = (TextView) view.findViewById(R.id.profile_type_partner_child);
        commonChildText = (TextView) view.findViewById(R.id.profile_type_common_child);
        typeEditButton = view.findViewById(R.id.profile_btn_edit_type);
    }

    /**
     * Own profiles inflate the promote stub, call initLoaders, then inflate the wallet stub; other
     * users get the alien actions stub. The markers and contest view start hidden and are revealed
     * by fillHeader and fillContest.
     */
    private void bindHeader(View view) {
        if (isOwnProfile) {
            inflatePromoteStub(view);
            initLoaders();
            inflateMyActionsStub(view);
        } else {
            inflateAlienActionsStub(view);
        }
        photosContainer = (ViewGroup) ButterKnife.a(view, R.id.photos_container);
        setLocationMarker = ButterKnife.a(view, R.id.set_location_marker);
        showLocationMarker = ButterKnife.a(view, R.id.show_location_marker);
        activeContestView = ButterKnife.a(view, R.id.show_active_contest_view);
        setLocationMarker.setVisibility(View.GONE);
        activeContestView.setVisibility(View.GONE);
        showLocationMarker.setVisibility(View.GONE);
    }

    /**
     * The inflate listener binds the VIP and promote views and sets extraViewsBound; inflate()
     * right after runs it, so the flag is set by the time bindHeader returns.
     */
    private void inflatePromoteStub(View view) {
        ViewStub stub = (ViewStub) ButterKnife.a(view, R.id.promote_paid_service_stub);
        stub.setOnInflateListener((viewStub, inflated) -> {
            vipTimeLeftPanel = ButterKnife.a(view, R.id.profile_time_left_panel);
            vipTimeLeftText = (TextView) ButterKnife.a(view, R.id.profile_vip_time_left);
            ButterKnife.a(view, R.id.extend_vip).setOnClickListener(v -> viewsHelper.perform(
                    () -> BuyVipActivityWithHistory.startForResult(this, login, isOwnProfile, 4)));
            upText = (TextView) ButterKnife.a(view, R.id.rise_profile_up);
            rankText = (TextView) ButterKnife.a(view, R.id.profile_rating_place);
            ButterKnife.a(view, R.id.rating_me_up).setOnClickListener(v -> viewsHelper.perform(() -> {
                // The rating button does nothing until settings have loaded; then it opens the
                // up-position screen when the profile is in search and the settings screen
                // otherwise, both with request code 5.
                if (profileSettings != null) {
                    a(profileSettings.isInSearch()
                            ? new Intent(i(), UpPositionActivityWithHistory.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            : new Intent(i(), ProfileSettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 5);
                }
            }));
            extraViewsBound = true;
        });
        stub.inflate();
    }

    /**
     * Binds the wallet, bonus and messages views and their buttons: cash uses request code 6,
     * messages and photos use 3.
     */
    private void inflateMyActionsStub(View view) {
        ViewStub stub = (ViewStub) ButterKnife.a(view, R.id.my_actions_stub);
        stub.setOnInflateListener((viewStub, inflated) -> {
            walletImage = (ImageView) ButterKnife.a(inflated, R.id.wallet_img);
            cashAmountText = (TextView) ButterKnife.a(inflated, R.id.user_cash_amount);
            bonusImage = (ImageView) ButterKnife.a(inflated, R.id.profile_has_bonus);
            messagesCounterText = (TextView) ButterKnife.a(inflated, R.id.profile_messages_counter);
            ButterKnife.a(inflated, R.id.user_cash).setOnClickListener(v -> viewsHelper.perform(
                    () -> a(new Intent(i(), CashActivityWithHistory.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 6)));
            ButterKnife.a(inflated, R.id.user_messages).setOnClickListener(v -> viewsHelper.perform(() -> {
                Intent intent = new Intent(i(), ChatContactsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                a(intent, 3);
            }));
            ButterKnife.a(inflated, R.id.user_photos).setOnClickListener(v -> viewsHelper.perform(() -> {
                Intent intent = new Intent(i(), PhotosActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("login", login);
                a(intent, 3);
            }));
            walletViewsBound = true;
        });
        stub.inflate();
    }

    /**
     * Actions for another user's profile: write calls NavigationUtils.openChat with the login and
     * code 3, gift opens SendGiftActivity, and VIP starts the purchase for that user after a 250
     * ms delay on a new Handler.
     */
    private void inflateAlienActionsStub(View view) {
        ViewStub stub = (ViewStub) ButterKnife.a(view, R.id.alien_actions_stub);
        stub.setOnInflateListener((viewStub, inflated) -> {
            ButterKnife.a(inflated, R.id.alien_action_write).setOnClickListener(v -> viewsHelper.perform(
                    () -> NavigationUtils.openChat(i(), user.getLogin(), 3)));
            ButterKnife.a(inflated, R.id.alien_action_gift).setOnClickListener(v -> viewsHelper.perform(() -> {
                Intent intent = new Intent(i(), SendGiftActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("login", login);
                intent.putExtra("avatar", PhotosUtils.hasAvatar(user) ? user.getAvatarUrl(i()) : null);
                intent.putExtra("sex", user.getSex());
                a(intent, 3);
            }));
            ButterKnife.a(inflated, R.id.alien_action_vip).setOnClickListener(v -> viewsHelper.perform(
                    () -> new Handler().postDelayed(
                            () -> BuyVipActivityWithHistory.startForUserResult(this, login, isOwnProfile, user.getName(), 3),
                            250L)));
        });
        stub.inflate();
    }

    private void bindZnakomstva(View view) {
        znakomstvaBlock = (LinearLayout) view.findViewById(R.id.block_profile_znakomstva);
        sexStateLayout = (LinearLayout) view.findViewById(R.id.znakomstva_sex_state_layout);
        partnerLinkLayout = (LinearLayout) view.findViewById(R.id.znakomstva_partner_link_layout);
        acquaintanceLayout = (LinearLayout) view.findViewById(R.id.znakomstva_acquaintance_interests_layout);
        targetLayout = (LinearLayout) view.findViewById(R.id.znakomstva_target_layout);
        targetDescriptionLayout = (LinearLayout) view.findViewById(R.id.znakomstva_target_description_layout);
        weddingLayout = (LinearLayout) view.findViewById(R.id.znakomstva_in_wedding_layout);
        moneyLayout = (LinearLayout) view.findViewById(R.id.znakomstva_money_layout);
        sexStateText = (TextView) view.findViewById(R.id.znakomstva_sex_state);
        partnerLinkText = (TextView) view.findViewById(R.id.znakomstva_partner_link);
        acquaintanceText = (TextView) view.findViewById(R.id.znakomstva_acquaintance_interests);
        targetText = (TextView) view.findViewById(R.id.znakomstva_target);
        targetDescriptionText = (TextView) view.findViewById(R.id.znakomstva_target_description);
        weddingText = (TextView) view.findViewById(R.id.znakomstva_in_wedding);
        moneyText = (TextView) view.findViewById(R.id.znakomstva_money);
        znakomstvaEditButton = view.findViewById(R.id.profile_btn_edit_znakomstva);
    }

    /**
     * Opens the viewer at the given position with the owner's login, name and age; for other users
     * PhotosUtils.filterPhotos is applied to photos again before they are passed.
     */
    private void openPhotoViewer(int position) {
        Photo[] shownPhotos = isOwnProfile ? photos : PhotosUtils.filterPhotos(photos);
        PhotoViewerActivity.startForResult(this, position, isOwnProfile, user.getLogin(), user.getName(), user.getAge(), shownPhotos, 3);
    }

    /**
     * Asks whether to copy a tapped interest into the signed-in user's own list. On confirm it
     * loads that user's interests (type 212 with the stored login), appends the tapped name and
     * saves the whole list with type 220.
     */
    private void showAddInterestDialog(String interestName) {
        String added = String.format(a(com.dating.mylove.R.string.add_alien_interest), interestName);
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(i());
        dialog.setMessage(added);
        dialog.setPositiveButton(com.dating.mylove.R.string.add_interest, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final List<String> interests = new ArrayList<>();
                Request request = new Request(212);
                request.a("login", appPreferences.getLogin());
                MyLoveRequestManager.getInstance(i()).a(request, new DefaultRequestListener(i()) {
                    @Override
                    public void a(Request request, Bundle resultData) {
                        super.a(request, resultData);
                        ProfileInterest[] responseInterests = (ProfileInterest[]) resultData.getParcelableArray("profile_interset_parcelable");
                        if (responseInterests.length > 0) {
                            for (int i = 0; i < responseInterests.length; i++) {
                                String interest = responseInterests[i].getName();
                                interests.add(interest);
                            }
                        }

                        interests.add(interestName);

                        Request requestSave = new Request(220);
                        // Names are joined with "___". Example: existing "A" and "B" plus tapped
                        // "C" give "A___B___C". The tapped name is appended even if the list
                        // already contains it.
                        requestSave.a("interests", TextUtils.join("___", interests));
                        requestSave.a("login", appPreferences.getLogin());
                        MyLoveRequestManager.getInstance(ProfileFragment.this.i()).a(requestSave, new DefaultRequestListener(ProfileFragment.this.i()) {
                            @Override
                            public void a(Request request, Bundle resultData) {
                                super.a(request, resultData);
                                ToastHelper.showSaved(context);
                            }
                        });
                    }
                });

            }
        });

        dialog.setNegativeButton(com.dating.mylove.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.show();

    }

    @Override
    public void onBackPressed() {
        if (i() != null) {
            i().finish();
        }
    }

    void registerReceivers() {
        registerConnectivityReceiver();
    }

    /**
     * Returns how far the birthday's month and day lie from today: 0 today, -1 yesterday, -2 the
     * day before, 1 tomorrow, 2 the day after; anything else, or an unparseable date, returns 4.
     * The year never matters because only month and day are compared.
     */
    public int daysFromBirthday(String date) {
        int offset = 4;
        try {
            // Expects a "yyyy-mm-dd" date; the fixed 06:00 time keeps the Moscow shift from moving
            // the date to another day. A bad format leaves the offset at 4.
            Timestamp timestamp = Timestamp.valueOf(date + " 06:00:00");
            long decadeTime = toMoscowTime(timestamp.getTime());
            Date toCompare = new Date(decadeTime);
            Date now = new Date();
            if (!(toCompare.getMonth() == now.getMonth() && toCompare.getDate() == now.getDate())) {
                // Neighbouring days come from adding or subtracting whole 24-hour spans to the
                // current time, each shifted with toMoscowTime before its month and day are
                // compared.
                long decadeYesterday = now.getTime() - 1000 * 60 * 60 * 24;
                Date dateYesterday = new Date(toMoscowTime(decadeYesterday));
                if (toCompare.getMonth() == dateYesterday.getMonth() && toCompare.getDate() == dateYesterday.getDate()) {
                    offset = -1;
                } else {
                    long decadeBeforeYesterday = now.getTime() - 1000 * 60 * 60 * 48;
                    Date dateBeforeYesterday = new Date(toMoscowTime(decadeBeforeYesterday));
                    if (toCompare.getMonth() == dateBeforeYesterday.getMonth() && toCompare.getDate() == dateBeforeYesterday.getDate()) {
                        offset = -2;
                    } else {
                        long decadeTomorrow = now.getTime() + 1000 * 60 * 60 * 24;
                        Date dateTomorrow = new Date(toMoscowTime(decadeTomorrow));
                        if (toCompare.getMonth() == dateTomorrow.getMonth() && toCompare.getDate() == dateTomorrow.getDate()) {
                            offset = 1;
                        } else {
                            long decadeDayAfterTomorrow = now.getTime() + 1000 * 60 * 60 * 48;
                            Date dateDayAfterTomorrow = new Date(toMoscowTime(decadeDayAfterTomorrow));
                            if (toCompare.getMonth() == dateDayAfterTomorrow.getMonth() && toCompare.getDate() == dateDayAfterTomorrow.getDate()) {
                                offset = 2;
                            }
                        }
                    }
                }
            } else {
                offset = 0;
            }
        } catch (Exception e) { }

        return offset;
    }

    /**
     * Sex "b", in any case, colors the name blue; every other value uses red.
     */
    public int getSexColor(String sex) {
        if (sex.equalsIgnoreCase("b")) {
            return j().getColor(com.dating.mylove.R.color.blue);
        } else {
            return j().getColor(com.dating.mylove.R.color.red);
        }
    }

}
