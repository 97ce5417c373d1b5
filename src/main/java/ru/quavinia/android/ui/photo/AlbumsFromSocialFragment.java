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

/**
 * Lists albums from a social service in rows of three. Opening one passes the OAuth code, state
 * and target album on, and a successful result closes the host activity.
 */
public class AlbumsFromSocialFragment extends ProgressFragment {
    private static final String TAG = AlbumsFromSocialFragment.class.toString();
    ImageView backButton;
    int requestCode;
    String code;
    String service;
    String profileAlbumId;
    String state;
    ArrayList<OauthAlbum> albums;
    ArrayList<ArrayList<OauthAlbum>> albumRows;
    ArrayList<ArrayList<String>> albumRowIds;
    RecyclerView photosRecyclerView;
    SocialAlbumAdapter adapter;

    private void openAlbum(OauthAlbum album) {
        Log.d(TAG, "---------> albumClicked = " + album.getTitle());

        PhotosFromSocialActivity.startWithAlbum(this, service, code, state, album, profileAlbumId, requestCode);
    }

    private void cancelAndFinish() {
        if (h0() != null) {
            h0().setResult(Activity.RESULT_CANCELED);
            h0().finish();
        }
    }

    /**
     * The arguments are read back in m1 under the same keys, so both places must change together.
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

        fragment.r2(args);
        return fragment;
    }

    /**
     * Needs albums, which is set in m1, so it must run after the arguments are read. A final
     * partial row is added to albumRows but not to albumRowIds, so the two lists can differ in
     * length.
     */
    private void buildAlbumRows() {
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

                items = new ArrayList<>();
                itemIds = new ArrayList<>();
            }
        }

        if (items.size() > 0) {
            albumRows.add(items);
        }
    }

    @Override
    public void H1(View view, Bundle savedInstanceState) {
        super.H1(view, savedInstanceState);

        adapter = new SocialAlbumAdapter(albumRows, new SocialAlbumAdapter.AlbumClickListener() {
            @Override
            public void onAlbumClick(String albumId) {
                Log.d(TAG, "---------> onAlbumClick() albumId = " + albumId);

                // Each album whose id matches is opened, so duplicate ids would start more than
                // one activity.
                for (OauthAlbum album : albums) {
                    if (album.getId().equals(albumId)) {
                        Log.d(TAG, "-----------> album was clicked '" + album.getTitle() + "'");
                        openAlbum(album);
                    }
                }
            }
        });

        photosRecyclerView.setLayoutManager(new LinearLayoutManager(c()));
        photosRecyclerView.i(new PaddingDividerItemDecorator(c(), RecyclerView.VERTICAL));
        photosRecyclerView.setAdapter(adapter);

        backButton.setOnClickListener(v -> cancelAndFinish());
    }

    @Override
    public void d1(int requestCode, int resultCode, Intent data) {
        super.d1(requestCode, resultCode, data);

        // Only a successful pick is passed up. A cancel leaves this screen open.
        if (resultCode == Activity.RESULT_OK && h0() != null) {
            h0().setResult(resultCode, data);
            h0().finish();
        }
    }

    @Nullable
    @Override
    public View m1(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_albums_from_social, container, false);
        if (m0() != null) {
            albums = m0().getParcelableArrayList("albums");
            code = m0().getString("code");
            service = m0().getString("service");
            state = m0().getString("state");
            profileAlbumId = m0().getString("profileAlbumId");
            requestCode = m0().getInt("requestCode");
            Log.d(TAG, "-----------> AlbumsFromSocialFragment.onCreateView() profileAlbumId = " + profileAlbumId);
        }
        backButton = rootView.findViewById(R.id.image_arrow_back);
        photosRecyclerView = rootView.findViewById(R.id.photos_recycler_view);

        // Runs before H1 because the adapter there is built from albumRows.
        buildAlbumRows();
        return rootView;
    }
}
