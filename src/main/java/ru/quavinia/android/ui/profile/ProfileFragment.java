package ru.quavinia.android.ui.profile;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import ru.quavinia.android.object.Profile;
import ru.quavinia.android.widget.SectionedRecyclerAdapter;

/**
 * A user's profile, the signed-in user's own or another's (by login): photos, status, sections
 * and the actions on them.
 */
public class ProfileFragment extends Fragment {

    Profile profile;
    SectionedRecyclerAdapter sectionAdapter;

    private String login;

    public static ProfileFragment newInstance(String login) {
        return newInstanceWithSource(login, null);
    }

    public static ProfileFragment newInstanceWithSource(String login, String source) {
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("source", source);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The deeplink, when given, names what to open on the profile once it has loaded. */
    public static ProfileFragment newInstanceWithDeeplink(String login, Uri deeplink) {
        ProfileFragment fragment = newInstanceWithSource(login, null);
        fragment.requireArguments().putParcelable("deeplink", deeplink);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        login = requireArguments().getString("login");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        sectionAdapter = new SectionedRecyclerAdapter();
        list.setAdapter(sectionAdapter);
        return view;
    }

    boolean isViewReady() {
        return getView() != null && sectionAdapter != null;
    }

    public void hideCompetitionFragment() {
    }

    public void hideTooltips() {
    }

    public void onBackPressed() {
        requireActivity().finish();
    }
}
