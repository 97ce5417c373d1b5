/*
 * Lists OauthAlbum items in rows of three and starts PhotosFromSocialActivity for the tapped
 * album, passing on service, code, state, profileAlbumId and requestCode from the fragment's
 * arguments. newInstance packs those arguments, onCreateView reads them and groups the albums into
 * rows, and onViewCreated builds the adapter on those rows. A RESULT_OK coming back is handed to
 * the host activity as its result with the same data and the activity finishes; the back arrow
 * finishes it as cancelled.
 */
package ru.quavinia.android.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.ArrayList;

import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.vo.OauthAlbum;

public class AlbumsFromSocialFragment extends ProgressFragment {
    private static final String TAG = AlbumsFromSocialFragment.class.toString();
    ImageView backButton;
    /**
     * Passed through to startWithAlbum; onActivityResult here does not check which code comes
     * back.
     */
    int requestCode;
    String code;
    String service;
    String profileAlbumId;
    String state;
    ArrayList<OauthAlbum> albums;
    /**
     * Rows of up to three albums; this is the adapter's data.
     */
    ArrayList<ArrayList<OauthAlbum>> albumRows;
    ArrayList<ArrayList<String>> albumRowIds;
    RecyclerView photosRecyclerView;
    SocialAlbumAdapter adapter;

    private void openAlbum(OauthAlbum album) {
        Log.d(TAG, "---------> albumClicked = " + album.getTitle());

        // Passes the fragment itself together with the values read from the arguments.
        PhotosFromSocialActivity.startWithAlbum(this, service, code, state, album, profileAlbumId, requestCode);
    }

    private void cancelAndFinish() {
        // Skips everything when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    /**
     * The arguments are read back in onCreateView under the same keys, so both places must change together.
     */
    public static AlbumsFromSocialFragment newInstance(ArrayList<OauthAlbum> albums, String service, String code, String state, String profileAlbumId, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("albums", albums);
        args.putString("code", code);
        args.putString("service", service);
        args.putString("state", state);
        args.putString("profileAlbumId", profileAlbumId);
        args.putInt("requestCode", requestCode);
        AlbumsFromSocialFragment fragment = new AlbumsFromSocialFragment();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs albums, which is set in onCreateView, so it must run after the arguments are read. A final
     * partial row is added to albumRows but not to albumRowIds, so the two lists can differ in
     * length.
     */
    private void buildAlbumRows() {
        // Both lists are rebuilt from scratch on each call.
        albumRows = new ArrayList<>();
        albumRowIds = new ArrayList<>();

        ArrayList<OauthAlbum> items = new ArrayList<>();
        ArrayList<String> itemIds = new ArrayList<>();

        // Splits the albums into rows of three
        for (int x = 0; x < albums.size(); x++) {
            OauthAlbum item = albums.get(x);
            items.add(item);
            itemIds.add((item.getCoverUrl()));

            if (items.size() == 3) {
                albumRows.add(items);
                albumRowIds.add(itemIds);

                Log.d(TAG, "---------> photosUrlRowList.add: item.size = " + items.size());

                // Fresh lists are made rather than cleared because the full ones are now held by
                // the outer lists.
                items = new ArrayList<>();
                itemIds = new ArrayList<>();
            }
        }

        if (items.size() > 0) {
            albumRows.add(items);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter reports only an album id, so the click is matched back to the albums list.
        adapter = new SocialAlbumAdapter(albumRows, new SocialAlbumAdapter.AlbumClickListener() {
            @Override
            public void onAlbumClick(String albumId) {
                Log.d(TAG, "---------> onAlbumClick() albumId = " + albumId);

                // Every album with a matching id is opened, so duplicate ids would start more than
                // one screen.
                for (OauthAlbum album : albums) {
                    if (album.getId().equals(albumId)) {
                        Log.d(TAG, "-----------> album was clicked '" + album.getTitle() + "'");
                        openAlbum(album);
                    }
                }
            }
        });

        photosRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        photosRecyclerView.addItemDecoration(new PaddingDividerItemDecorator(getContext(), RecyclerView.VERTICAL));
        photosRecyclerView.setAdapter(adapter);

        backButton.setOnClickListener(v -> cancelAndFinish());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK, whatever its request code, ends this screen; other results leave it open.
        if (resultCode == Activity.RESULT_OK && getActivity() != null) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_albums_from_social, container, false);
        // Without arguments every field keeps its default and albums stays null.
        if (getArguments() != null) {
            albums = getArguments().getParcelableArrayList("albums");
            code = getArguments().getString("code");
            service = getArguments().getString("service");
            state = getArguments().getString("state");
            profileAlbumId = getArguments().getString("profileAlbumId");
            requestCode = getArguments().getInt("requestCode");
            Log.d(TAG, "-----------> AlbumsFromSocialFragment.onCreateView() profileAlbumId = " + profileAlbumId);
        }
        backButton = rootView.findViewById(R.id.image_arrow_back);
        photosRecyclerView = rootView.findViewById(R.id.photos_recycler_view);

        // Runs before onViewCreated because the adapter there is built from albumRows.
        buildAlbumRows();
        return rootView;
    }
}
