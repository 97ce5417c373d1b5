/*
 * Builds a form of check boxes from paired label and code string arrays, ticks the boxes whose
 * codes came in the arguments, and fills the two free-text fields. On the apply menu item it sends
 * everything as one form-encoded string through the request manager. newInstance packs the
 * starting state into arguments, and onCreateView reads them and keeps the two layouts and two
 * edits in fields. save reads those fields back, so it needs the view to exist first. The car firm
 * and model are never shown; save sends them back exactly as the arguments gave them.
 */
package ru.quavinia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;

/**
 * Edits what the own profile lists as owned: property and pets (check boxes, each with a free
 * "other" text); the car's firm and model go back as they came. Saved with
 * user/profile#save-property.
 */
public class ProfilePropertyEditFragment extends BaseFragment {

    /**
     * Each layout holds only the check boxes that addCheckBoxes adds, and each box's tag is the
     * code sent for it.
     */
    private LinearLayout propertyLayout;
    private LinearLayout animalsLayout;
    private EditText propertyOtherEdit;
    private EditText animalOtherEdit;

    /**
     * The two car ints reach save only through these arguments, so they must be the profile's
     * current values.
     */
    public static ProfilePropertyEditFragment newInstance(ArrayList<String> property, ArrayList<String> animals,
                                                          String propertyOther, String animalOther, String login,
                                                          int carFirm, int carModel) {
        Bundle args = new Bundle();
        args.putStringArrayList("property", property);
        args.putStringArrayList("animals", animals);
        args.putString("property_other", propertyOther);
        args.putString("animal_other", animalOther);
        args.putString("login", login);
        args.putInt("car_firm", carFirm);
        args.putInt("car_model", carModel);
        ProfilePropertyEditFragment fragment = new ProfilePropertyEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the apply item, the only path to
        // save, never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_property_edit, container, false);
        Bundle args = requireArguments();
        propertyLayout = view.findViewById(R.id.property);
        animalsLayout = view.findViewById(R.id.animals);
        propertyOtherEdit = view.findViewById(R.id.property_other);
        animalOtherEdit = view.findViewById(R.id.animal_other);
        // A null list from the arguments leaves every box unticked, because addCheckBoxes tests
        // for null.
        addCheckBoxes(propertyLayout, R.array.items_property_value, R.array.items_property_code, args.getStringArrayList("property"));
        addCheckBoxes(animalsLayout, R.array.items_animals_value, R.array.items_animals_code, args.getStringArrayList("animals"));
        propertyOtherEdit.setText(args.getString("property_other"));
        animalOtherEdit.setText(args.getString("animal_other"));
        return view;
    }

    /**
     * Labels and codes pair by index, so both arrays must list items in the same order. Entries
     * past the shorter array are skipped: 5 labels and 4 codes give 4 boxes.
     */
    private void addCheckBoxes(LinearLayout layout, int labelsRes, int codesRes, ArrayList<String> chosen) {
        String[] labels = getResources().getStringArray(labelsRes);
        String[] codes = getResources().getStringArray(codesRes);
        for (int i = 0; i < Math.min(labels.length, codes.length); i++) {
            CheckBox checkBox = new CheckBox(requireContext());
            checkBox.setText(labels[i]);
            checkBox.setTag(codes[i]);
            // A box is ticked when its code string equals one in the chosen list; codes that are
            // not in the code array are ignored.
            checkBox.setChecked(chosen != null && chosen.contains(codes[i]));
            layout.addView(checkBox);
        }
    }

    /**
     * Every child is cast to CheckBox, so the layout must hold nothing else. A checked box tagged
     * "cat" under the name "animals" adds "animals_cat=on&". Unchecked boxes add nothing, so they
     * are absent from the request.
     */
    private static void appendChecked(StringBuilder params, LinearLayout layout, String name) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) layout.getChildAt(i);
            if (checkBox.isChecked()) {
                params.append(name).append('_').append(checkBox.getTag()).append("=on&");
            }
        }
    }

    void save() {
        Bundle args = requireArguments();
        // The trailing '&' after each part lets the next part append without checking whether it
        // comes first.
        StringBuilder params = new StringBuilder("login=").append(args.getString("login")).append('&');
        appendChecked(params, propertyLayout, "property");
        appendChecked(params, animalsLayout, "animals");
        // Typed '&' and '=' become spaces so the text cannot end a parameter or start a new one:
        // "dogs & cats" is sent as "dogs   cats". Trimming happens before the replacement.
        params.append("property_edit=").append(propertyOtherEdit.getText().toString().trim().replace("&", " ").replace("=", " "))
                .append("&animal_edit=").append(animalOtherEdit.getText().toString().trim().replace("&", " ").replace("=", " "))
                .append("&car_have_firm=").append(args.getInt("car_firm"))
                .append("&car_have_model=").append(args.getInt("car_model"));
        Request request = new Request(222);
        // The whole form travels as the single "params" string rather than as separate request
        // fields.
        request.put("params", params.toString());
        MyLoveRequestManager.getInstance(requireContext()).execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returning true consumes the click; any other item goes to the base class.
        if (item.getItemId() == R.id.apply) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
