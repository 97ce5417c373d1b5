/*
 * Builds the dating-info form from string-array resources and sends it as one URL-style parameter
 * string. onCreateView fills three check-box groups and two spinners, each option carrying its
 * code as a view tag, and checked and selected read those tags back when save joins them into
 * "params". The user's sex, via UserUtil.isMale, picks which arrays the two spinners use. save
 * sends nothing unless an acquaintance box is checked; the apply menu item calls it.
 */
package ru.quavinia.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;

/**
 * Edits the dating information of the own profile: whom the user wants to meet and at what ages,
 * the aims of acquaintance with their description, marital status and money. Saved with
 * user/profile#save-znakomstva (a list value as one "name_code=on" pair per chosen code); at
 * least one kind of acquaintance is required.
 */
public class ProfileInfoEditFragment extends BaseFragment {

    private Profile profile;
    private User user;
    /**
     * The layouts, edit text and spinners are kept from onCreateView because save reads the user's
     * choices straight from them.
     */
    private LinearLayout acquaintanceLayout;
    private LinearLayout agesLayout;
    private LinearLayout targetLayout;
    private EditText targetDescriptionEdit;
    private Spinner weddingSpinner;
    private Spinner moneySpinner;

    public static ProfileInfoEditFragment newInstance(Profile profile, User user) {
        Bundle args = new Bundle();
        args.putParcelable("profile", profile);
        args.putParcelable("user", user);
        ProfileInfoEditFragment fragment = new ProfileInfoEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        profile = requireArguments().getParcelable("profile");
        user = requireArguments().getParcelable("user");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_info_edit, container, false);
        // male picks the wedding code array and the money label array; the wedding labels and
        // money codes are the same for both.
        boolean male = UserUtil.isMale(user.getSex());
        acquaintanceLayout = view.findViewById(R.id.acquaintance_interests);
        agesLayout = view.findViewById(R.id.acquaintance_ages);
        targetLayout = view.findViewById(R.id.targets);
        targetDescriptionEdit = view.findViewById(R.id.target_description);
        weddingSpinner = view.findViewById(R.id.wedding);
        moneySpinner = view.findViewById(R.id.money);

        addCheckBoxes(acquaintanceLayout, R.array.acquaintance_interests_value, R.array.acquaintance_interests_code, user.getInterest());
        // The ages arrive as one comma-separated string, so "18,25" becomes ["18","25"]; an empty
        // or null value gives null, leaving every age box unchecked.
        addCheckBoxes(agesLayout, R.array.acquaintance_ages_value, R.array.acquaintance_ages_code,
                TextUtils.isEmpty(user.getInterestAge()) ? null : Arrays.asList(user.getInterestAge().split(",")));
        addCheckBoxes(targetLayout, R.array.target_value, R.array.target_code, profile.getInterests());
        targetDescriptionEdit.setText(profile.getReligion());
        setUpSpinner(weddingSpinner, R.array.items_men_wed_status_value,
                male ? R.array.items_men_wed_status_code : R.array.items_wemen_wed_status_code, profile.getHairColor());
        setUpSpinner(moneySpinner, male ? R.array.items_men_money_value : R.array.items_money_value,
                R.array.items_money_code, profile.getBirthday());
        return view;
    }

    /** One check box a code, its label from the parallel array; the chosen codes checked. */
    private void addCheckBoxes(LinearLayout layout, int labelsRes, int codesRes, List<String> chosen) {
        String[] labels = getResources().getStringArray(labelsRes);
        String[] codes = getResources().getStringArray(codesRes);
        // Labels and codes are paired by index; entries beyond the shorter array get no box.
        for (int i = 0; i < Math.min(labels.length, codes.length); i++) {
            CheckBox checkBox = new CheckBox(requireContext());
            checkBox.setText(labels[i]);
            checkBox.setTag(codes[i]);
            // A null list leaves the box unchecked.
            checkBox.setChecked(chosen != null && chosen.contains(codes[i]));
            layout.addView(checkBox);
        }
    }

    /** The spinner shows the labels and starts at the stored code (else the first entry). */
    private void setUpSpinner(Spinner spinner, int labelsRes, int codesRes, String selected) {
        String[] codes = getResources().getStringArray(codesRes);
        // The code array is kept on the spinner so selected() can map a position back to a code
        // without the resources.
        spinner.setTag(codes);
        spinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(labelsRes)));
        // The stored value is trimmed before lookup. With codes {"a","b"}, " b " gives position 1,
        // while an unknown or null value gives -1 and so falls back to 0, the first entry.
        int position = Arrays.asList(codes).indexOf(selected == null ? "" : selected.trim());
        spinner.setSelection(Math.max(position, 0));
    }

    /**
     * Appends "name_code=on&" for each checked box in child order. With name "interest" and boxes
     * tagged "1" and "3" checked, the result is "interest_1=on&interest_3=on&"; with none checked
     * it is "". Every child must be a CheckBox, or the cast throws.
     */
    private static String checked(LinearLayout layout, String name) {
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) layout.getChildAt(i);
            if (checkBox.isChecked()) {
                params.append(name).append('_').append(checkBox.getTag()).append("=on&");
            }
        }
        return params.toString();
    }

    private static String selected(Spinner spinner) {
        String[] codes = (String[]) spinner.getTag();
        int position = spinner.getSelectedItemPosition();
        // A position outside the codes, such as -1 when nothing is selected, yields an empty
        // value.
        return position >= 0 && position < codes.length ? codes[position] : "";
    }

    void save() {
        String acquaintance = checked(acquaintanceLayout, "interest");
        // At least one acquaintance kind is required; a toast is shown and no request is sent.
        if (acquaintance.isEmpty()) {
            ToastHelper.showToastRes(getContext(), R.string.profile_acquaintance_required);
            return;
        }
        // Each checked() part already ends in "&", so the pieces join into well-formed pairs. "&"
        // in the description is replaced by a space so the text cannot split into extra
        // parameters; no other characters are changed here.
        String params = "login=" + user.getLogin() + "&" + acquaintance
                + checked(agesLayout, "interest_ages") + checked(targetLayout, "target")
                + "target_description=" + targetDescriptionEdit.getText().toString().trim().replace("&", " ")
                + "&in_wedding=" + selected(weddingSpinner) + "&money=" + selected(moneySpinner);
        // The whole form travels as one string under the single "params" key.
        Request request = new Request(219);
        request.put("params", params);
        MyLoveRequestManager.getInstance(requireContext()).execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the apply item is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.apply) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
