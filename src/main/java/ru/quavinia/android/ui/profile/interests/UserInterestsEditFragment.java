/*
 * Lets the user pick profile interests from a server-supplied whitelist and submit the chosen
 * names. newInstance packs the current interests and login into arguments, and onCreateView reads
 * them back. It then seeds the selected count and the horizontal chip row, and wires cancel and
 * save. onActivityCreated observes the whitelist through ProfileViewModel and triggers
 * reloadInterests; generateInterestsViewList2 renders each delivered list as buttons and marks the
 * preselected interests. Button and dialog picks go through addSelectedInterest and chip taps
 * through deselectInterest, which together keep selectedInterests, selectedInterestNames and
 * selectedCount in step until saveInterests2 sends the names with the login.
 */
package ru.quavinia.android.ui.profile.interests;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;

import ru.quavinia.android.Injection;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.model.search.settings.WhitelistedInterest;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.profile.ProfileViewModel;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.ToastHelper;

public class UserInterestsEditFragment extends BaseFragment {
    /**
     * Class.toString() puts "class " before the fully qualified name, so that whole string becomes
     * the log tag.
     */
    static final String logTag = UserInterestsEditFragment.class.toString();
    /**
     * Whitelist buttons keyed by interest id, filled as buttons are built; used to restyle a
     * button when its interest is preselected or deselected.
     */
    HashMap<Integer, Button> interestButtons = new HashMap<>();
    /**
     * selectedInterests and selectedInterestNames are updated together; the name list is what
     * click handlers check to ignore an interest that is already picked.
     */
    ArrayList<WhitelistedInterest> selectedInterests = new ArrayList<>();
    ArrayList<String> selectedInterestNames;

    /**
     * Each addition first checks selectedCount against this limit; once 30 are selected, further
     * picks show the max-interests toast instead.
     */
    int maxInterests = 30;
    /**
     * Starts at the size of the passed-in list, is reset to the adapter's item count after each
     * addition, and is decremented when a chip is tapped.
     */
    int selectedCount = 0;
    String login = "";

    private ProfileViewModel viewModel;
    private FlexboxLayout interestsLayout;
    private RecyclerView selectedInterestsRecycler;
    private Button cancelButton;
    private Button saveButton;
    /**
     * Interests passed in by the caller; onCreateView copies them into currentInterests.
     */
    private ArrayList<WhitelistedInterest> interests;

    SelectedInterestAdapter selectedInterestAdapter;
    /**
     * Preselected interests: the same list object is handed to the adapter and later replayed into
     * the selection once whitelist buttons exist.
     */
    ArrayList<WhitelistedInterest> currentInterests;

    static {
        Param.create("screen", "edit_interests");
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * arrives through the arguments set in newInstance.
     */
    public UserInterestsEditFragment() {
        // Required empty public constructor
        selectedInterestNames = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(this, Injection.provideViewModelFactory()).get(ProfileViewModel.class);
        // The observer is bound to the view lifecycle; only a response with data and a non-null
        // list builds buttons, while error and null responses are just logged and leave the layout
        // empty.
        viewModel.getWhitelistedInterests().observe(getViewLifecycleOwner(), response -> {

            if (response != null) {
                if (response.getData() != null) {
                    Log.d(logTag, "--------------> observe whiteListedInterests SUCCESS");

                    ArrayList<WhitelistedInterest> list = response.getData().getInterests();
                    if (list != null) {
                        Log.d(logTag, "--------> whitelistedInterests != null | size = " + list.size());
                        // This loop only logs each interest and its subinterest count; it changes
                        // nothing.
                        for (WhitelistedInterest interest: list) {
                            Log.d(logTag, "----------> interest.id = " + interest.getId() + " | interest.name = " + interest.getInterestName() + " | interest.getSubinterests() = " + interest.getSubinterests());
                            if (interest.getSubinterests() != null) {
                                Log.d(logTag, "----------> interest.getSubInterests.size() = " + interest.getSubinterests().size());
                            }
                        }

                        generateInterestsViewList2(list);
                    }
                } else if (response.getError() != null) {
                    Log.e(logTag, "--------------> observe whiteListedInterests error ! code = " + response.getError().getCode() + " | msg = " + response.getError().getMessage());
                } else {
                    Log.e(logTag, "--------------> observe whiteListedInterests unknown error !");
                }
            } else {
                Log.e(logTag, "--------------> observe whiteListedInterests result is null !");
            }
        });

        // The reload is requested after the observer is attached, so its result is delivered
        // through the observer above.
        viewModel.reloadInterests();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Apply saves and logs an analytics event but, unlike the save button, leaves the
            // screen open.
            case R.id.apply:
                saveInterests2();
                AnalyticsUtils.trackEvent("interest_save");
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes the whole host activity rather than popping this fragment; does nothing once the
     * fragment is detached.
     */
    private void closeScreen() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Adds one bordered button per whitelisted interest to interestsLayout. Tapping an interest
     * with subinterests opens AddSubintertestDialog to choose among them; tapping one without adds
     * it directly. A pick whose name is already selected is ignored silently, and one made when
     * selectedCount has reached maxInterests is refused with a toast.
     */
    private void generateInterestsViewList2(ArrayList<WhitelistedInterest> interests) {
        Log.d(logTag, "--------------> generateInterestsViewList()");

        for (final WhitelistedInterest interest: interests) {
            final Button button = createInterestButton(interest, getContext(), false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                // Any non-null list counts, so an interest with an empty subinterest list still
                // opens the dialog.
                boolean isHaveSubinterests = interest.getSubinterests() != null;

                if (isHaveSubinterests) {
                    final AddSubintertestDialog subintertestDialog = AddSubintertestDialog.newInstance();

                    subintertestDialog.setInterests(interest.getSubinterests(), getContext());
                    subintertestDialog.setCustomInterest(interest);

                    // The listener gets the chosen subinterest, the dialog button that was tapped,
                    // and whether that button already showed as selected.
                    subintertestDialog.setClickListener(new AddSubintertestDialog.OnSelectedInterestClickListener<WhitelistedInterest>() {
                        @Override
                        public void onInterestClick(WhitelistedInterest interest, Button clickedButton, boolean isSelected) {
                            Log.d(logTag, "-----------> subinterest clicked: id = " + interest.getId() + " | name = " + interest.getInterestName());

                            if (!selectedInterestNames.contains(interest.getInterestName())) {
                            if (selectedCount < maxInterests) {
                            addSelectedInterest(interest);

                            // When the chosen item itself has subinterests and a button is mapped
                            // to its id, the outer whitelist button captured as button is
                            // highlighted; parentBtn is only checked for presence.
                            if (interest.getSubinterests() != null) {
                            Button parentBtn = interestButtons.get(interest.getId());
                            if (parentBtn != null) {
                            button.setBackgroundResource(R.drawable.bg_button_color_interest_selected);
                            button.setTextColor(getResources().getColor(R.color.filter_color));
                            }
                            }
                            // The dialog button is restyled only when it was not already shown as
                            // selected.
                            if (!isSelected) {
                            clickedButton.setBackgroundResource(R.drawable.bg_button_color_interest_selected);
                            clickedButton.setTextColor(getResources().getColor(R.color.filter_color));
                            }
                            } else {
                            ToastHelper.showToastRes(getContext(), R.string.info_max_interests);
                            }
                            }
                        }
                    });

                    // The dialog receives the fragment's own selectedInterests list object rather
                    // than a fresh list built here.
                    subintertestDialog.setSelectedInterests(selectedInterests);


                    // The dialog is attached through the child fragment manager with an add
                    // transaction under a fixed tag.
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(subintertestDialog, "SubinterestDialog");
                    ft.commit();

                } else {

                    // Same duplicate and limit checks as the dialog path; the tapped button is
                    // highlighted before the interest is recorded.
                    if (!selectedInterestNames.contains(interest.getInterestName())) {
                    if (selectedCount < maxInterests) {
                    Log.d(logTag, "-----------> button clicked, interestId = " + interest.getId() + " | isHaveSubinterests = " + isHaveSubinterests + " | name = " + interest.getInterestName());
                    button.setBackgroundResource(R.drawable.bg_button_color_interest_selected);
                    button.setTextColor(getResources().getColor(R.color.filter_color));
                    addSelectedInterest(interest);
                    } else {
                    ToastHelper.showToastRes(getContext(), R.string.info_max_interests);
                    }
                    }
                }

                } }); interestButtons.put(interest.getId(), button);
                // The map entry is stored just before this, so a later whitelist entry with the
                // same id replaces the earlier button in the map while both buttons stay in the
                // layout.
                interestsLayout.addView(button);
        }

        // Подсвечиваем все моментально загруженные интересы
        for (WhitelistedInterest i : currentInterests) {
            // Replays the preselected interests: highlights a button when one matches the id and
            // appends to both selection lists. selectedCount and the adapter are left alone
            // because onCreateView already counted these and gave the adapter this list.
            final Button button = interestButtons.get(i.getId());
            if (button != null) {
                button.setBackgroundResource(R.drawable.bg_button_color_interest_selected);
                button.setTextColor(getResources().getColor(R.color.filter_color));
            }
            selectedInterests.add(i);
            selectedInterestNames.add(i.getInterestName());
            Log.d(logTag, "------------> selectedInterests.add: " + i.getInterestName());
        }
    }

    /**
     * Reads the same keys newInstance writes; onCreateView calls this for saved state first, so
     * fragment arguments, when present, overwrite the values.
     */
    private void restoreArguments(Bundle arguments) {
        login = arguments.getString("login");
        interests = arguments.getParcelableArrayList("interests");
    }

    /**
     * Stores interests and login under the keys that onCreateView and restoreArguments read.
     */
    public static UserInterestsEditFragment newInstance(ArrayList<WhitelistedInterest> interests, String login) {
        Bundle args = new Bundle();

        args.putParcelableArrayList("interests", interests);
        args.putString("login", login);

        UserInterestsEditFragment fragment = new UserInterestsEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Joins the selected names with "___" into one string, e.g. Music and Travel become
     * "Music___Travel", and sends it with login as a Request of type 220 through
     * MyLoveRequestManager, with SaveSettingsRequestListener handling the result. An empty
     * selection sends an empty string.
     */
    private void saveInterests2() {
        Request request = new Request(220);
        ArrayList list = new ArrayList<>();
        for (WhitelistedInterest interest : selectedInterests) {
                list.add(interest.getInterestName());
        }
        Log.d(logTag, "----------> saveInterests()");
        Log.i(logTag, "----------> selected_interests = " + TextUtils.join("___", list));
        request.put("interests", TextUtils.join("___", list));
        request.put("login", login);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.block_profile_interest_edit, container, false);

        // Enables the options menu so apply_menu is inflated by onCreateOptionsMenu.
        setHasOptionsMenu(true);
        setDefaultMenuEnabled(false);
        setDefaultTitleEnabled(false);

        Log.d(logTag, "-----------------> onCreateView() UserInterestsEditFragment");

        if (savedInstanceState != null) {
            restoreArguments(savedInstanceState);
        }

        if (getArguments() != null) {
            login = getArguments().getString("login");
            interests = getArguments().getParcelableArrayList("interests");
        }

        // Извне приходит массив уже загруженных интересов currentInterests
        currentInterests = new ArrayList<>();
        if (interests != null) {
            currentInterests.addAll(interests);
        }
        selectedCount = currentInterests.size();

        interestsLayout = view.findViewById(R.id.profile_interests);
        selectedInterestsRecycler = view.findViewById(R.id.selected_interests_layout);
        cancelButton = view.findViewById(R.id.cancel_button);
        saveButton = view.findViewById(R.id.save_button);

        // Tapping a chip lowers selectedCount first, then deselectInterest restyles the matching
        // button and removes the interest from both selection lists.
        this.selectedInterestAdapter = new SelectedInterestAdapter(currentInterests, getChildFragmentManager(), new SelectedInterestAdapter.OnSelectedInterestClickListener<WhitelistedInterest>() {
            @Override
            public void onInterestClick(WhitelistedInterest whitelistedInterest) {
                selectedCount--;
                deselectInterest(whitelistedInterest);
            }
        });

        selectedInterestsRecycler.setAdapter(selectedInterestAdapter);

        // Horizontal layout with reverseLayout and stackFromEnd both set to true.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        linearLayoutManager.setStackFromEnd(true);
        selectedInterestsRecycler.setLayoutManager(linearLayoutManager);

        cancelButton.setOnClickListener(view1 -> closeScreen());
        // Save sends the request and finishes the activity at once, without waiting for the
        // request's result.
        saveButton.setOnClickListener(view1 -> {
            saveInterests2();
            closeScreen();
        });

        return view;
    }

    /**
     * Builds a styled chip button for a flex layout. When isFirstInterest is true it draws a solid
     * "all" button and never reads interest, so interest may be null only in that case; otherwise
     * it draws a bordered button labelled with the interest name.
     */
    public static Button createInterestButton(WhitelistedInterest interest, Context context, boolean isFirstInterest) {
        Button button = new Button(context, null, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Converted sizes: 10dp side padding, 4dp top and 5dp bottom padding, and 5dp right and
        // bottom margins that space the chips apart.
        int px = ActivityUtils.dpToPx(context, 10);
        int defaultMarginFlex = ActivityUtils.dpToPx(context,5);
        int paddingTop = ActivityUtils.dpToPx(context, 4);

        layoutParams.setMargins(0, 0, defaultMarginFlex, defaultMarginFlex);

        if (isFirstInterest) {
            button.setBackgroundResource(R.drawable.bg_button_color_solid);
            button.setText(R.string.interests_all);
            button.setTextColor(context.getResources().getColor(R.color.white));

        } else {
            button.setBackgroundResource(R.drawable.bg_button_color_border);
            button.setText(interest.getInterestName());
            button.setTextColor(context.getResources().getColor(R.color.colorButtonNormal));
        }

        button.setLayoutParams(layoutParams);
        button.setPadding(px, paddingTop, px, defaultMarginFlex);
        // A single-argument setTextSize is measured in sp, so this is 13sp.
        button.setTextSize(13);
        button.setGravity(Gravity.CENTER_VERTICAL);

        return button;
    }

    /**
     * Appends to both selection lists and to the adapter, then scrolls the chip row to its last
     * position. selectedCount is reset from the adapter's item count rather than incremented, e.g.
     * 3 chips plus this one gives 4.
     */
    public void addSelectedInterest(WhitelistedInterest selectedInterest) {
        selectedInterests.add(selectedInterest);
        selectedInterestNames.add(selectedInterest.getInterestName());
        selectedInterestAdapter.addInterest(selectedInterest);

        // The scroll is posted to run 100 ms later rather than inline, and targets the last
        // adapter position as it stands at that moment.
        selectedInterestsRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedInterestsRecycler.smoothScrollToPosition(selectedInterestAdapter.getItemCount() - 1);
            }
        }, 100);
        selectedCount = selectedInterestAdapter.getItemCount();
    }

    // Снятие выделения с кнопки и ее удаление из списка выбранных кнопок
    public void deselectInterest(WhitelistedInterest interest) {
        final Button button = interestButtons.get(interest.getId());
        if (button != null) {
            button.setBackgroundResource(R.drawable.bg_button_color_border);
            button.setTextColor(getResources().getColor(R.color.colorButtonNormal));
        }

        selectedInterestNames.remove(interest.getInterestName());

        Log.d(logTag, "----------> deselectButton() interest.name = " + interest.getInterestName() + " | selectedInterests.size = " + selectedInterests.size());

        // -1 marks "not found", which the range check below turns into a no-op.
        int position = -1;
        for (int i = 0; i < selectedInterests.size(); i++) {
            if (selectedInterests.get(i).getId() == interest.getId()) {
                position = i;
            }
        }

        if (position >= 0 && position < selectedInterests.size()) {
            selectedInterests.remove(position);
        }
        Log.d(logTag, "----------> size after delete: selectedInterests.size = " + selectedInterests.size());
    }
}
