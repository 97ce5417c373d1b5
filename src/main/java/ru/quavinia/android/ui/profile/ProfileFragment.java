/*
 * Everything hangs on the login argument: onCreate compares it with the stored login to set
 * isOwnProfile, and addSections builds every section once, hidden, in a fixed order. loadProfile
 * sends one batch of requests. onLoaded stores each answer as it arrives, and the photos answer,
 * last in the batch, triggers showProfile, which fills and shows the sections from user, profile,
 * contacts and photos. Editors are started with REQUEST_EDIT, REQUEST_PHOTO or REQUEST_GIFT, and
 * any of them returning RESULT_OK reloads the batch. Another's profile gets a menu whose titles
 * follow the favorite and blocked flags.
 */
package ru.quavinia.android.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.AbuseUserActivity;
import ru.quavinia.android.activities.ProfileContactsEditActivity;
import ru.quavinia.android.activities.ProfileInfoEditActivity;
import ru.quavinia.android.activities.ProfilePropertyEditActivity;
import ru.quavinia.android.activities.ProfileTypeEditActivity;
import ru.quavinia.android.activities.SexSettingsActivity;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.ProfileContact;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.object.User;
import ru.quavinia.android.object.UserCommon;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.common.EditDialog;
import ru.quavinia.android.ui.gift.SendGiftActivity;
import ru.quavinia.android.ui.gift.slide.GiftPagerAdapter;
import ru.quavinia.android.ui.gift.slide.GiftsPagerFragment;
import ru.quavinia.android.ui.photo.CreateNewPhotoActivity;
import ru.quavinia.android.ui.photo.PhotoViewerActivity;
import ru.quavinia.android.ui.profile.interests.ProfileInterestsEditActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.Attributes;
import ru.quavinia.android.utils.I18n;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.widget.SectionedRecyclerAdapter;

/**
 * A user's profile, the signed-in user's own or another's (by login): photos, status, about me,
 * the dating, type, sex and property information, interests, gifts and contacts, loaded in one
 * batch (user/info, user/profile, its contacts and interests, user/photos). On the own profile
 * each block opens its editor and the blocks still empty are offered to fill in; on another's
 * the user can be liked, added to favourites or blocked.
 */
public class ProfileFragment extends Fragment implements FillingBlockSection.FillingBlockOnClickListener {

    /**
     * Any of these three codes returning RESULT_OK reloads the whole profile in onActivityResult.
     */
    static final int REQUEST_EDIT = 3;
    static final int REQUEST_PHOTO = 4;
    static final int REQUEST_GIFT = 5;

    /**
     * These fields are package-visible so that save listeners such as AboutSaveListener can update
     * the profile and the sections.
     */
    Profile profile;
    SectionedRecyclerAdapter sectionAdapter;
    FillingBlockSection fillingBlockSection;
    NoteSection noteSection;
    StatusSection statusSection;

    private String login;
    /**
     * Sent with the profile request only when it is not empty.
     */
    private String source;
    private boolean isOwnProfile;
    /**
     * Null until the user answer arrives; sendGift checks for that before using it.
     */
    private User user;
    private ProfileContacts contacts;
    private ArrayList<Photo> photos;
    /**
     * Taken from the user in showProfile and flipped by toggle after each successful request. The
     * menu titles read them.
     */
    private boolean favorite;
    private boolean blocked;

    private BoostProfileSection boostSection;
    private InfoSection datingSection;
    private InfoSection typeSection;
    private InfoSection aboutSexSection;
    private InfoSection propertySection;
    private InterestSection interestSection;
    private GiftSection giftSection;
    private ContactSection contactSection;
    private BirthdaySection birthdaySection;
    private ProfilePhotosAdapter photosAdapter;
    private ProfileViewModel viewModel;

    private Toolbar toolbar;
    private TextView infoView;
    private SwipeRefreshLayout refreshLayout;
    private View progressView;
    private View likeButton;

    public static ProfileFragment newInstance(String login) {
        return newInstanceWithSource(login, null);
    }

    /**
     * source is stored even when null; loadProfile checks it before sending.
     */
    public static ProfileFragment newInstanceWithSource(String login, String source) {
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("source", source);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The own profile opened from a link (a single-segment path such as /profile/), kept in its arguments. */
    public static ProfileFragment newInstanceWithDeeplink(String login, Uri deeplink) {
        ProfileFragment fragment = newInstanceWithSource(login, null);
        fragment.requireArguments().putParcelable("deeplink", deeplink);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        login = requireArguments().getString("login");
        source = requireArguments().getString("source");
        // The comparison ignores case, and a null login is never treated as the own profile.
        isOwnProfile = login != null && login.equalsIgnoreCase(AppPreferences.getInstance().getLogin());
        // The options menu (favourite, block, report) exists only on another's profile.
        setHasOptionsMenu(!isOwnProfile);
        // The view model is scoped to this fragment and carries the like, search-place and
        // enable-in-search results.
        viewModel = new ViewModelProvider(this, Injection.provideViewModelFactory()).get(ProfileViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());

        infoView = view.findViewById(R.id.user_info);
        progressView = view.findViewById(R.id.progress);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setOnChildScrollUpCallback(new ProfileScrollUpCallback(this));
        // Pull to refresh reruns the whole batch. showProfile or a custom error stops the spinner.
        refreshLayout.setOnRefreshListener(this::loadProfile);

        RecyclerView photosList = view.findViewById(R.id.photos);
        photosList.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        // onPhotoClick treats a null photo as a request to add one.
        photosAdapter = new ProfilePhotosAdapter(GlideApp.with(this), this::onPhotoClick);
        photosList.setAdapter(photosAdapter);

        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setOnTouchListener(new TooltipsTouchListener(this));
        sectionAdapter = new SectionedRecyclerAdapter();
        // Sections are added before the adapter is attached, so the list starts with all of them,
        // hidden.
        addSections();
        list.setAdapter(sectionAdapter);

        View actions = view.findViewById(R.id.alien_actions);
        actions.setVisibility(isOwnProfile ? View.GONE : View.VISIBLE);
        likeButton = view.findViewById(R.id.action_like);
        // The like goes through the view model, and its answer comes back in onSympathySent.
        likeButton.setOnClickListener(v -> viewModel.requestLogin(login));
        view.findViewById(R.id.action_message).setOnClickListener(v ->
                startActivity(ChatActivity.createIntent(v.getContext(), login)));
        view.findViewById(R.id.action_gift).setOnClickListener(v -> sendGift());
        return view;
    }

    private void addSections() {
        // Each section gets isOwnProfile. The lambdas read profile, user and contacts at tap time,
        // not when they are created.
        statusSection = new StatusSection(isOwnProfile, this::editStatus);
        boostSection = new BoostProfileSection(null, v -> viewModel.enableInSearch());
        fillingBlockSection = new FillingBlockSection(isOwnProfile, this);
        noteSection = new NoteSection(R.string.about_me, isOwnProfile, this::editAbout);
        datingSection = new InfoSection(R.string.i_find, isOwnProfile, new ArrayList<>(),
                () -> ProfileInfoEditActivity.start(this, profile, user, REQUEST_EDIT));
        typeSection = new InfoSection(R.string.type, isOwnProfile, new ArrayList<>(),
                () -> ProfileTypeEditActivity.start(this, profile, user, REQUEST_EDIT));
        aboutSexSection = new InfoSection(R.string.sexual_preferences, isOwnProfile, new ArrayList<>(), this::onBlockSevenClick);
        propertySection = new InfoSection(R.string.edit_properties, isOwnProfile, new ArrayList<>(),
                () -> ProfilePropertyEditActivity.start(this, profile, login, REQUEST_EDIT));
        interestSection = new InterestSection(isOwnProfile, new InterestSection.InterestSectionOnClick() {
            @Override
            public void onInterestClick(ProfileInterest interest) {
                // Tapping an interest does nothing on another's profile; on the own one it opens
                // the interests editor, as a tap on the section does.
                if (isOwnProfile) {
                    onSectionClick();
                }
            }

            @Override
            public void onSectionClick() {
                onBlockFourClick();
            }
        });
        giftSection = new GiftSection(isOwnProfile, new GiftSection.GiftOnClickListener() {
            @Override
            public void onGiftClick(Gift gift) {
                showGifts(gift);
            }

            @Override
            public void onEmptyNoteClick() {
                sendGift();
            }
        });
        contactSection = new ContactSection(isOwnProfile,
                v -> ProfileContactsEditActivity.start(this, login, contacts, REQUEST_EDIT), null,
                this::openContact);
        // The birthday dialog reads user when tapped. showProfile shows this section only on
        // another's profile, after user is set.
        birthdaySection = new BirthdaySection(v -> BirthdayFragment.newInstance(user.getName(),
                UserUtil.isMale(user.getSex()), user.getBirth(), user.getAge())
                .setSendListener(view -> sendGift())
                .show(getChildFragmentManager(), "birthday"));
        // The order of this list is the order on screen. Every section starts hidden until
        // showProfile decides what to show.
        for (ru.quavinia.android.widget.Section section : Arrays.asList(statusSection, birthdaySection, boostSection,
                fillingBlockSection, noteSection, datingSection, typeSection, aboutSexSection, propertySection,
                interestSection, giftSection, contactSection)) {
            section.setVisible(false);
            sectionAdapter.addSection(section);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getLoginResults().observe(getViewLifecycleOwner(), this::onSympathySent);
        viewModel.getSearchPlace().observe(getViewLifecycleOwner(), place -> {
            boostSection.setBoostPlace(Boolean.TRUE.equals(place.first), place.second);
            if (isViewReady()) sectionAdapter.notifyDataSetChanged();
        });
        viewModel.getEnableResult().observe(getViewLifecycleOwner(), event -> {
            Resource<Object> result = event.getContentIfNotHandled();
            if (result != null && result.status == Resource.Status.ERROR) {
                ToastHelper.showToast(getContext(), result.message);
            }
        });
        loadProfile();
    }

    /** One batch: the user, the profile, its contacts and interests, and the photos. */
    void loadProfile() {
        // The full-screen progress appears only on the first load; a refresh relies on the pull
        // indicator.
        progressView.setVisibility(profile == null ? View.VISIBLE : View.GONE);
        List<Request> requests = new ArrayList<>();
        Request userRequest = new Request(209);
        userRequest.put("login", login);
        // "my" tells the server whether the own profile is being asked for.
        userRequest.put("my", isOwnProfile);
        requests.add(userRequest);
        Request profileRequest = new Request(210);
        profileRequest.put("login", login);
        if (!TextUtils.isEmpty(source)) {
            profileRequest.put("source", source);
        }
        requests.add(profileRequest);
        // 211, 212 and 213 are contacts, interests and photos, as onLoaded reads them. 213 must
        // stay last because its answer triggers showProfile.
        for (int type : new int[]{211, 212, 213}) {
            Request request = new Request(type);
            request.put("login", login);
            requests.add(request);
        }
        // With five requests, index 4 is the photos request, so 270 is inserted at 4 and the
        // photos move to index 5, still last.
        if (isOwnProfile) {
            // the place in search (pay/up), before the photos that end the batch
            requests.add(requests.size() - 1, new Request(270));
        }
        MyLoveRequestManager.getInstance(requireContext()).execute(requests, new DefaultRequestListener(getContext()) {
            @Override
            public void onRequestFinished(Request request, Bundle data) {
                super.onRequestFinished(request, data);
                // Answers that arrive after the view is gone are dropped, and a null bundle stores
                // nothing for that request.
                if (data != null && isViewReady()) {
                    onLoaded(request.getRequestType(), data);
                }
            }

            @Override
            public void onRequestCustomError(Request request, Bundle bundle) {
                // The spinners stop on a custom error, so a failed request does not leave the
                // screen loading.
                if (isViewReady()) {
                    refreshLayout.setRefreshing(false);
                    progressView.setVisibility(View.GONE);
                }
                super.onRequestCustomError(request, bundle);
            }
        });
    }

    private void onLoaded(int type, Bundle data) {
        switch (type) {
            case 209:
                user = data.getParcelable("user");
                break;
            case 210:
                profile = data.getParcelable("profile");
                break;
            case 211:
                contacts = data.getParcelable("profile_contacts");
                break;
            case 212:
                // The key is spelled as the operation stores it. A null or empty array marks the
                // interests block as still to fill.
                ProfileInterest[] interests = (ProfileInterest[]) data.getParcelableArray("profile_interset_parcelable");
                interestSection.setInterests(interests == null ? null : Arrays.asList(interests));
                fillingBlockSection.setBlockFourSelected(interests == null || interests.length == 0);
                break;
            case 213:
                photos = data.getParcelableArrayList("photos");
                break;
            case 270:
                viewModel.setPlace(data.getInt("place"));
                viewModel.setInSearch(data.getBoolean("in_search"));
                break;
        }
        // Only the photos answer renders, and only once user and profile both exist; if either is
        // missing, nothing is shown for this batch.
        if (type == 213 && user != null && profile != null) {
            showProfile();
        }
    }

    private void showProfile() {
        refreshLayout.setRefreshing(false);
        progressView.setVisibility(View.GONE);
        toolbar.setTitle(user.getName());
        // The age chooses the plural form and fills it. The city and, for a UserCommon, the online
        // state are then appended with their separators.
        StringBuilder info = new StringBuilder(getResources().getQuantityString(R.plurals.ages, user.getAge(), (int) user.getAge()));
        if (!TextUtils.isEmpty(user.getCity())) {
            info.append(", ").append(user.getCity());
        }
        // For a UserCommon the favourite and blocked flags are taken from the user, and the menu
        // is rebuilt so its titles match.
        if (user instanceof UserCommon) {
            info.append(" · ").append(getString(((UserCommon) user).isOnline() ? R.string.online : R.string.offline));
            favorite = user.isFavorite();
            blocked = user.isBlocked();
            requireActivity().invalidateOptionsMenu();
        }
        infoView.setText(info);

        photosAdapter.setGender(user.getSex());
        photosAdapter.setPhotoId(user.getAvatar());
        photosAdapter.setPhotos(photos);

        // The status is the profile's firstName. An empty status is replaced by a prompt only on
        // the own profile, and on another's profile the section is hidden when empty.
        statusSection.setStatus(TextUtils.isEmpty(profile.getFirstName()) && isOwnProfile
                ? getString(R.string.profile_status_empty) : profile.getFirstName());
        statusSection.setVisible(isOwnProfile || !TextUtils.isEmpty(profile.getFirstName()));

        // About me is the profile's userId field, trimmed. An empty value hides the note and marks
        // block one to fill.
        String about = profile.getUserId() == null ? "" : profile.getUserId().trim();
        noteSection.setNote(about);
        noteSection.setVisible(!about.isEmpty());
        // The filling block appears only on the own profile. Each setBlock…Selected call here
        // marks a block as still empty.
        fillingBlockSection.setVisible(isOwnProfile);
        fillingBlockSection.setBlockOneSelected(about.isEmpty());

        List<InfoSection.Info> dating = datingInfo();
        datingSection.setInfos(dating);
        // The own profile always shows the dating, type and property sections, even when empty, so
        // they can be edited. The about-sex section shows only when it has content.
        datingSection.setVisible(!dating.isEmpty() || isOwnProfile);
        List<InfoSection.Info> type = typeInfo();
        typeSection.setInfos(type);
        typeSection.setVisible(!type.isEmpty() || isOwnProfile);
        // An empty type list marks the photo block in the filling section.
        fillingBlockSection.setPhotoBlockSelected(type.isEmpty());
        List<InfoSection.Info> aboutSex = aboutSexInfo();
        aboutSexSection.setInfos(aboutSex);
        aboutSexSection.setVisible(!aboutSex.isEmpty());
        fillingBlockSection.setBlockSevenSelected(aboutSex.isEmpty());
        List<InfoSection.Info> property = propertyInfo();
        propertySection.setInfos(property);
        propertySection.setVisible(!property.isEmpty() || isOwnProfile);
        fillingBlockSection.setBlockSixSelected(property.isEmpty());
        interestSection.setVisible(true);

        giftSection.setGifts(profile.getGifts(), user);
        giftSection.setVisible(true);

        // The birthday section is only for another's profile.
        if (!isOwnProfile) {
            birthdaySection.setBirthdayText(UserUtil.getBirthdayAgesText(requireContext(), user.getBirth(),
                    UserUtil.isMale(user.getSex()), user.getAge()));
            birthdaySection.setVisible(true);
        }
        contactSection.setContacts(contactList());
        contactSection.setLocation(profile.getLocation(), profile.getLatitude(), profile.getLongitude());

        // The boost section is shown only on the own profile, matching the 270 request sent only
        // for it.
        if (isOwnProfile) {
            boostSection.setRegionName(user.getRegion());
            boostSection.setVisible(true);
        }
        // One full refresh after every section is set, rather than one per section.
        sectionAdapter.notifyDataSetChanged();
    }

    /** The "I look for" rows: aim of acquaintance, its description, marital status and money. */
    private List<InfoSection.Info> datingInfo() {
        List<InfoSection.Info> infos = new ArrayList<>();
        boolean male = UserUtil.isMale(user.getSex());
        // The acquaintance row joins the translated interests with commas and, when a wanted age
        // is set, adds the in_ages text for it.
        if (user.getInterest() != null && !user.getInterest().isEmpty()) {
            String text = TextUtils.join(", ", I18n.translateList(Attributes.acquaintanceInterests, user.getInterest()));
            if (!TextUtils.isEmpty(user.getInterestAge())) {
                text += " " + getString(R.string.in_ages, user.getInterestAge());
            }
            infos.add(InfoSection.Info.of(R.string.profile_acquaintance, text));
        }
        // Each row takes the profile field used here, whatever its name: religion gives the target
        // description, hairColor the marital status and birthday the money. The gender chooses the
        // men's or women's list.
        addInfo(infos, R.string.profile_target, TextUtils.join(", ", I18n.translateList(Attributes.target, profile.getInterests())));
        addInfo(infos, R.string.profile_target_description, profile.getReligion());
        addInfo(infos, R.string.profile_wedding,
                I18n.translate(male ? Attributes.menWeddingStatus : Attributes.womenWeddingStatus, profile.getHairColor()));
        addInfo(infos, R.string.profile_money, I18n.translate(male ? Attributes.menMoney : Attributes.womenMoney, profile.getBirthday()));
        return infos;
    }

    /** The type rows: build, height, weight, hair, eyes, education, languages, profession. */
    private List<InfoSection.Info> typeInfo() {
        List<InfoSection.Info> infos = new ArrayList<>();
        addInfo(infos, R.string.profile_constitution, I18n.translate(Attributes.constitution, profile.getZipCode()));
        // Height and weight come from minAge and maxAge. A zero or negative value adds no row.
        if (profile.getMinAge() > 0) {
            addInfo(infos, R.string.profile_height, getString(R.string.format_height, (int) profile.getMinAge()));
        }
        if (profile.getMaxAge() > 0) {
            addInfo(infos, R.string.profile_weight, getString(R.string.format_weight, (int) profile.getMaxAge()));
        }
        addInfo(infos, R.string.profile_hair, I18n.translate(Attributes.hair, profile.getHeadline()));
        addInfo(infos, R.string.profile_eye_color, I18n.translate(Attributes.eyeColor, profile.getWebsite()));
        addInfo(infos, R.string.profile_education, I18n.translate(Attributes.education, profile.getEmail()));
        addInfo(infos, R.string.profile_languages, TextUtils.join(", ", I18n.translateList(Attributes.languages, profile.getLanguages())));
        addInfo(infos, R.string.profile_profession, profile.getWeight());
        return infos;
    }

    /** Orientation, frequency and what excites. */
    private List<InfoSection.Info> aboutSexInfo() {
        List<InfoSection.Info> infos = new ArrayList<>();
        addInfo(infos, R.string.profile_orientation, I18n.translate(
                UserUtil.isMale(user.getSex()) ? Attributes.menOrientations : Attributes.womenOrientations, profile.getStatus()));
        addInfo(infos, R.string.profile_sex_frequently, I18n.translate(Attributes.sexFrequently, profile.getSearchGoal()));
        addInfo(infos, R.string.profile_excite, profile.getQuote());
        return infos;
    }

    /** What the user owns (property, pets) and the car. */
    private List<InfoSection.Info> propertyInfo() {
        List<InfoSection.Info> infos = new ArrayList<>();
        addInfo(infos, R.string.profile_property, TextUtils.join(", ", I18n.translateList(Attributes.property, profile.getMovies())));
        addInfo(infos, R.string.profile_animals, TextUtils.join(", ", I18n.translateList(Attributes.animals, profile.getSports())));
        // The car row is lastSeen, followed by a space and avatarUrl when that is set. Without
        // lastSeen there is no row, even if avatarUrl is set.
        if (!TextUtils.isEmpty(profile.getLastSeen())) {
            addInfo(infos, R.string.profile_car, profile.getLastSeen()
                    + (TextUtils.isEmpty(profile.getAvatarUrl()) ? "" : " " + profile.getAvatarUrl()));
        }
        return infos;
    }

    /**
     * Values are trimmed before the test and before storing, so an all-blank value adds no row and
     * padding never shows.
     */
    private static void addInfo(List<InfoSection.Info> infos, int titleRes, String value) {
        if (value != null && !value.trim().isEmpty()) {
            infos.add(InfoSection.Info.of(titleRes, value.trim()));
        }
    }

    /**
     * The six contact slots map by position onto the six icons. An empty slot is skipped without
     * shifting the other icons.
     */
    private List<ContactSection.Contact> contactList() {
        List<ContactSection.Contact> list = new ArrayList<>();
        // Before the contacts answer, or when it held none, the section gets an empty list.
        if (contacts == null) {
            return list;
        }
        ProfileContact[] slots = {contacts.getContact1(), contacts.getContact2(), contacts.getContact3(),
                contacts.getContact4(), contacts.getContact5(), contacts.getContact6()};
        int[] icons = {R.drawable.ic_contact_vk, R.drawable.ic_contact_ok, R.drawable.ic_contact_fb,
                R.drawable.ic_contact_mr, R.drawable.ic_contact_in, R.drawable.ic_contact_tw};
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && !TextUtils.isEmpty(slots[i].getUrl())) {
                list.add(new ContactSection.Contact(icons[i], slots[i].getUrl()));
            }
        }
        return list;
    }

    /** The gift screen for this user (from the gift button, the empty gift block or the birthday). */
    private void sendGift() {
        // Before the user is loaded the tap does nothing, since the gift screen needs the avatar
        // and sex.
        if (user != null) {
            SendGiftActivity.startForResult(this, login, user.getAvatar180(), user.getSex(), REQUEST_GIFT);
        }
    }

    /** The profile's gifts one by one, from the one tapped; the owner may delete a gift or its text. */
    private void showGifts(Gift clicked) {
        // The pager is added over the content with a back stack entry, so back or onDismiss
        // removes it.
        GiftsPagerFragment pager = GiftsPagerFragment.newInstance(profile.getGifts(), isOwnProfile);
        pager.setClickedGift(clicked);
        pager.setActionListener(new GiftPagerAdapter.GiftActionListener() {
            @Override
            public void onGiftDelete(Gift gift) {
                // Deleting the whole gift closes the pager and reloads the profile, because the
                // gift list changes. Deleting only the text keeps the pager and updates it in
                // place.
                deleteGift(670, gift, () -> {
                    getParentFragmentManager().popBackStack();
                    loadProfile();
                });
            }

            @Override
            public void onGiftDeleteText(Gift gift) {
                deleteGift(671, gift, () -> pager.onGiftRemoved(gift));
            }

            @Override
            public void onDismiss() {
                getParentFragmentManager().popBackStack();
            }
        });
        getParentFragmentManager().beginTransaction().add(R.id.content, pager).addToBackStack("gifts").commit();
    }

    private void deleteGift(int type, Gift gift, Runnable done) {
        Request request = new Request(type);
        request.put("login", login);
        request.put("id", gift.getGiftId());
        MyLoveRequestManager.getInstance(requireContext()).execute(request, new DefaultRequestListener(getContext()) {
            @Override
            public void onRequestFinished(Request request, Bundle bundle) {
                super.onRequestFinished(request, bundle);
                // isAdded keeps the follow-up from running after this fragment has left its
                // activity.
                if (bundle != null && isAdded()) {
                    done.run();
                }
            }
        });
    }

    private void openContact(String value) {
        // A value without "://" is opened with the https scheme prepended to it; a value that has
        // one is opened as it is.
        Uri uri = Uri.parse(value.contains("://") ? value : "https://" + value);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void onPhotoClick(Photo photo) {
        // A null photo opens photo creation on the own profile and is ignored on another's.
        if (photo == null) {
            if (isOwnProfile) {
                startActivityForResult(CreateNewPhotoActivity.createIntent(requireContext()), REQUEST_PHOTO);
            }
            return;
        }
        // A photo not found in the list falls back to position 0. The photo id is sent as well,
        // and the viewer prefers it over the position.
        PhotoViewerActivity.startForResult(this, Math.max(photos.indexOf(photo), 0), isOwnProfile, login,
                user == null ? null : user.getName(), photo.getUrlLarge(), (int) photo.getUserId(), REQUEST_PHOTO);
    }

    /** The status: typed in a dialog; an empty one removes it. */
    private void editStatus() {
        EditDialog.createDialog()
                .setTitleId(R.string.profile_status_title)
                .setInitialText(profile == null ? null : profile.getFirstName())
                .setListener(status -> {
                    Request request;
                    // An empty status removes the current one through request 217, sent with the
                    // id held in lastName. A non-empty status is set through 216.
                    if (TextUtils.isEmpty(status)) {
                        request = new Request(217);
                        request.put("id", profile.getLastName());
                    } else {
                        request = new Request(216);
                        request.put("status", status);
                    }
                    request.put("login", login);
                    MyLoveRequestManager.getInstance(requireContext())
                            .execute(request, new StatusUpdateListener(this, getContext(), status));
                })
                .show(getChildFragmentManager(), "status");
    }

    /** About me: typed in a dialog and saved as it is. */
    private void editAbout() {
        EditDialog.createDialog()
                .setTitleId(R.string.about_me)
                .setHintId(R.string.words_about_yourself)
                .setInitialText(profile == null ? null : profile.getUserId())
                .setListener(about -> {
                    Request request = new Request(215);
                    request.put("login", login);
                    request.put("about", about);
                    // AboutSaveListener receives whether the text is empty, so it can swap the
                    // note and the filling block.
                    MyLoveRequestManager.getInstance(requireContext())
                            .execute(request, new AboutSaveListener(this, getContext(), TextUtils.isEmpty(about), about));
                })
                .show(getChildFragmentManager(), "about");
    }

    private void onSympathySent(Resource<?> result) {
        // LOADING and null are ignored. After an error the button stays enabled so the like can be
        // sent again.
        if (result == null || result.status == Resource.Status.LOADING) {
            return;
        }
        if (result.status == Resource.Status.SUCCESS) {
            likeButton.setEnabled(false);
            ToastHelper.showToastRes(getContext(), R.string.sympathy_sent);
        } else {
            ToastHelper.showToast(getContext(), result.message);
        }
    }

    /** Favourites and the block list: the request, then the menu shows the new state. */
    private void toggle(boolean on, int addType, int removeType, int doneText, Runnable done) {
        // on is the current state: true sends the remove type and false the add type. For example,
        // favorite false sends 256.
        Request request = new Request(on ? removeType : addType);
        request.put("login", login);
        MyLoveRequestManager.getInstance(requireContext()).execute(request, new DefaultRequestListener(getContext()) {
            @Override
            public void onRequestFinished(Request request, Bundle bundle) {
                super.onRequestFinished(request, bundle);
                // done flips the flag before the menu is rebuilt, so the titles read the new
                // state.
                if (bundle != null && getActivity() != null) {
                    done.run();
                    getActivity().invalidateOptionsMenu();
                    ToastHelper.showToastRes(getContext(), doneText);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.profile_alien, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
        // The items exist only when the menu was inflated, which happens only on another's
        // profile.
        if (favoriteItem != null) {
            favoriteItem.setTitle(favorite ? R.string.delete_from_favorites : R.string.add_to_favorites);
            menu.findItem(R.id.action_block).setTitle(blocked ? R.string.unblock_user : R.string.block_user);
            // the admin's and the news' profiles are not reported
            menu.findItem(R.id.action_abuse).setVisible(!"admin".equalsIgnoreCase(login) && !"news".equalsIgnoreCase(login));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toast text is chosen from the state before the flip: with favorite true, the
        // removed-from-favourites text shows.
        if (item.getItemId() == R.id.action_favorite) {
            toggle(favorite, 256, 257, favorite ? R.string.deleted_from_favorites : R.string.added_to_favorites,
                    () -> favorite = !favorite);
            return true;
        } else if (item.getItemId() == R.id.action_block) {
            toggle(blocked, 258, 259, blocked ? R.string.user_unblocked : R.string.user_blocked,
                    () -> blocked = !blocked);
            return true;
        } else if (item.getItemId() == R.id.action_abuse) {
            startActivity(new Intent(requireContext(), AbuseUserActivity.class).putExtra("login", login));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from an editor, the photo viewer or the gift screen reloads the whole
        // batch rather than patching one section.
        if ((requestCode == REQUEST_EDIT || requestCode == REQUEST_PHOTO || requestCode == REQUEST_GIFT)
                && resultCode == Activity.RESULT_OK) {
            loadProfile();
        }
    }

    @Override
    public void onBlockOneClick() {
        editAbout();
    }

    @Override
    public void onBlockTwoClick() {
        ProfileContactsEditActivity.start(this, login, contacts, REQUEST_EDIT);
    }

    @Override
    public void onBlockThreeClick() {
        ProfileInfoEditActivity.start(this, profile, user, REQUEST_EDIT);
    }

    @Override
    public void onBlockFourClick() {
        // With no profile loaded, the editor gets a null list.
        ProfileInterestsEditActivity.start(this, profile == null ? null : profile.getWhitelistedInterests(), login, REQUEST_EDIT);
    }

    @Override
    public void onBlockFiveClick() {
        ProfileTypeEditActivity.start(this, profile, user, REQUEST_EDIT);
    }

    @Override
    public void onBlockSixClick() {
        ProfilePropertyEditActivity.start(this, profile, login, REQUEST_EDIT);
    }

    @Override
    public void onBlockSevenClick() {
        // the about/sex editor, with the profile's values under the names it reads (see
        // UserProfileOperation: orientation is the status, sex_frequently the search goal, hiv the
        // verified flag, excite the blacklist, excite_edit the quote)
        Intent i = new Intent(requireContext(), SexSettingsActivity.class);
        // user and profile are read without checks; both sections that call this become visible
        // only in showProfile, after they are set.
        i.putExtra("login", login);
        i.putExtra("orientation", profile.getStatus());
        i.putExtra("sex_frequently", profile.getSearchGoal());
        i.putExtra("hiv", profile.isVerified());
        i.putStringArrayListExtra("excite", profile.getBlacklist());
        i.putExtra("excite_edit", profile.getQuote());
        i.putExtra("sex", user.getSex());
        startActivityForResult(i, REQUEST_EDIT);
    }

    boolean isViewReady() {
        // Both the view and the section adapter must exist before sections or views are touched,
        // and the asynchronous answers check this first.
        return getView() != null && sectionAdapter != null;
    }

    public void hideCompetitionFragment() {
    }

    /** A touch on the list closes the place-in-search tooltip. */
    public void hideTooltips() {
        // Only a shown tooltip causes a rebuild, so ordinary touches do not refresh the list.
        if (boostSection != null && boostSection.isShowTooltip()) {
            boostSection.setTooltipHost(false, getContext(), getViewLifecycleOwner());
            sectionAdapter.notifyDataSetChanged();
        }
    }

    public void onBackPressed() {
        // Finishes the whole activity rather than just removing this fragment.
        requireActivity().finish();
    }
}
