/*
 * Lets the user edit six contact values and sends only those that differ from what was loaded.
 * onCreate copies the passed contacts into values by slot index, onCreateView fills one EditText
 * per slot from values, and save compares each field's trimmed text with values to build one
 * request per changed slot, all sent in a single execute call. TYPES, FIELDS, values and fields
 * share one index, so they must keep the same order and length. The apply menu item triggers save.
 */
package ru.quavinia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.object.ProfileContact;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;

/**
 * Edits the own profile's contacts, one field a service in ProfileContacts' slot order (vk, ok,
 * fb, mr, in, tw); each changed one is saved with user/profile#set-contact-value (an empty value
 * removes it), all in one batch.
 */
public class ProfileContactsEditFragment extends BaseFragment {

    /**
     * Index i pairs a type with FIELDS[i], values[i] and fields[i]; adding a service means
     * extending both arrays and the getContactN list in onCreate.
     */
    static final String[] TYPES = {"vk", "ok", "fb", "mr", "in", "tw"};
    private static final int[] FIELDS = {R.id.contact_vk, R.id.contact_ok, R.id.contact_fb, R.id.contact_mr,
            R.id.contact_in, R.id.contact_tw};

    private String login;
    /**
     * Values as loaded, "" for a missing slot or URL; save treats a field as changed only when its
     * trimmed text differs from this.
     */
    private final String[] values = new String[TYPES.length];
    private final EditText[] fields = new EditText[TYPES.length];

    public static ProfileContactsEditFragment newInstance(String login, ProfileContacts contacts) {
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putParcelable("contacts", contacts);
        ProfileContactsEditFragment fragment = new ProfileContactsEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        login = requireArguments().getString("login");
        ProfileContacts contacts = requireArguments().getParcelable("contacts");
        // Without contacts, an all-null array makes every value "". The six getters map by
        // position onto TYPES, so getContact1 fills the vk slot.
        ProfileContact[] slots = contacts == null ? new ProfileContact[TYPES.length]
                : new ProfileContact[]{contacts.getContact1(), contacts.getContact2(), contacts.getContact3(),
                contacts.getContact4(), contacts.getContact5(), contacts.getContact6()};
        for (int i = 0; i < TYPES.length; i++) {
            values[i] = slots[i] == null || slots[i].getUrl() == null ? "" : slots[i].getUrl();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_contacts_edit, container, false);
        for (int i = 0; i < TYPES.length; i++) {
            fields[i] = view.findViewById(FIELDS[i]);
            // fields is filled only here, so save needs the view to have been created first.
            fields[i].setText(values[i]);
        }
        return view;
    }

    void save() {
        List<Request> requests = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            String value = fields[i].getText().toString().trim();
            // With an original of "" and a field holding "  ", the trim gives "" and no request is
            // made; clearing an original "x" sends an empty contact_value.
            if (!value.equals(values[i])) {
                Request request = new Request(218);
                request.put("login", login);
                request.put("contact_type", TYPES[i]);
                request.put("contact_value", value);
                requests.add(request);
            }
        }
        // Nothing changed, so the activity closes without any network call.
        if (requests.isEmpty()) {
            requireActivity().finish();
            return;
        }
        // The listener is given the number of requests in the batch.
        MyLoveRequestManager.getInstance(requireContext())
                .execute(requests, new SaveSettingsRequestListener(getActivity(), requests.size()));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.apply) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
