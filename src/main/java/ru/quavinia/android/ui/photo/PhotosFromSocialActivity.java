/*
 * The intent decides between two steps. With an "album" extra the screen shows that album's
 * photos; otherwise it hosts AlbumsFromSocialFragment with the album list and the same sign-in
 * values. Both starters build the same base intent through intent(), so service, code, state,
 * profile album id and request code travel with either step. An album's photos come from an
 * enqueued API call and fill a three-column grid. A tap sends the photo's address to the upload
 * request, and when that finishes the screen ends, handing the address back.
 */
package ru.quavinia.android.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.OauthAlbum;
import ru.quavinia.android.vo.OauthPhotoList;

/**
 * A photo from a social network: the albums that the network gave (AlbumsFromSocialFragment), then
 * one album's photos; the photo tapped is uploaded to the profile album by its address, and the
 * screen ends with RESULT_OK.
 */
public class PhotosFromSocialActivity extends BaseActivity {

    public static void startWithAlbums(Fragment fragment, ArrayList<OauthAlbum> albums, String service, String code,
                                       String state, String profileAlbumId, int requestCode) {
        // The request code is also stored in the intent, so the hosted album fragment receives the
        // same value.
        fragment.startActivityForResult(intent(fragment, service, code, state, profileAlbumId, requestCode)
                .putParcelableArrayListExtra("albums", albums), requestCode);
    }

    public static void startWithAlbum(Fragment fragment, String service, String code, String state, OauthAlbum album,
                                      String profileAlbumId, int requestCode) {
        fragment.startActivityForResult(intent(fragment, service, code, state, profileAlbumId, requestCode)
                .putExtra("album", album), requestCode);
    }

    /**
     * These are the common extras of both steps, read back in onCreate under the same keys.
     */
    private static Intent intent(Fragment fragment, String service, String code, String state, String profileAlbumId,
                                 int requestCode) {
        return new Intent(fragment.getContext(), PhotosFromSocialActivity.class)
                .putExtra("service", service).putExtra("code", code).putExtra("state", state)
                .putExtra("profileAlbumId", profileAlbumId).putExtra("requestCode", requestCode);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_photos_from_social);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        OauthAlbum album = intent.getParcelableExtra("album");
        if (album == null) {
            // The fragment is added only on a fresh start; after recreation the fragment manager's
            // restored instance is kept instead of being replaced by a new one.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content, AlbumsFromSocialFragment.newInstance(
                        intent.getParcelableArrayListExtra("albums"), intent.getStringExtra("service"), intent.getStringExtra("code"),
                        intent.getStringExtra("state"), intent.getStringExtra("profileAlbumId"), intent.getIntExtra("requestCode", 0)))
                        .commit();
            }
            // The album-list step ends here, and the grid below is built only for a single album.
            return;
        }
        GridView grid = new GridView(this);
        // The grid is made in code and added to the content container of the base layout.
        grid.setNumColumns(3);
        ((android.view.ViewGroup) findViewById(R.id.content)).addView(grid);
        // The boolean and the trailing null are passed as they stand. The call is enqueued, and
        // its callback fills the grid later.
        Application.getApi().getOauthPhotos(intent.getStringExtra("service"), intent.getStringExtra("code"), album.getId(), true,
                intent.getStringExtra("state"), null).enqueue(new Callback<CommandResponse<OauthPhotoList>>() {
            @Override
            public void onResponse(Call<CommandResponse<OauthPhotoList>> call, Response<CommandResponse<OauthPhotoList>> response) {
                // A missing body or missing data leaves the grid empty.
                if (response.body() != null && response.body().getData() != null) {
                    // The adapter's items are the photo address strings themselves, which the
                    // click listener reads back through getItemAtPosition.
                    grid.setAdapter(new ArrayAdapter<String>(PhotosFromSocialActivity.this, 0, response.body().getData().getPhotos()) {
                        @Override
                        public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                            // A recycled cell is reused when it is an ImageView, otherwise a new
                            // one is made. Loading into it replaces any earlier image request on
                            // that view.
                            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                            image.setAdjustViewBounds(true);
                            GlideApp.with(image).load(getItem(position)).placeholder(R.drawable.placeholder_photo).into(image);
                            return image;
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<CommandResponse<OauthPhotoList>> call, Throwable t) {
            }
        });
        // Set before the data arrives; until then the grid has no items to tap.
        grid.setOnItemClickListener((parent, view, position, id) -> upload((String) parent.getItemAtPosition(position)));
    }

    private void upload(String photoUrl) {
        // The login comes from preferences, so the upload goes to the signed-in user, into the
        // album given by profileAlbumId.
        Request request = new Request(254);
        request.put("photo_file_url", photoUrl);
        request.put("album_id", getIntent().getStringExtra("profileAlbumId"));
        request.put("login", AppPreferences.getInstance().getLogin());
        request.put("description", "");
        request.put("additional", "");
        MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(this) {
            @Override
            public void onRequestFinished(Request request, Bundle bundle) {
                super.onRequestFinished(request, bundle);
                // Once the request finishes, the result is set and the screen closed, and the
                // caller receives the address that was sent.
                setResult(RESULT_OK, new Intent().putExtra("photo_file_url", photoUrl));
                finish();
            }
        });
    }
}
