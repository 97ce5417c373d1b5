/*
 * createIntent's extras carry the owner flag, login, name and the tapped photo's url and id.
 * onCreate shows that one photo at once, then loadPhotos fetches the user's full list and replaces
 * it. The photos list is shared by the pager adapter, current() and every action, so each change
 * to it is followed by notifyDataSetChanged and bindCurrent. The page callback, the list load,
 * like and delete all call bindCurrent, which refreshes the counter, the texts and the options
 * menu for whichever page is current.
 */
package ru.quavinia.android.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.fragments.PhotosAbuseFragment;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BasicActivity;
import ru.quavinia.android.utils.ToastHelper;

/**
 * A user's photos one by one, opened at the photo with the given id (else at the given
 * position): likes and comments under each; the owner may set one as avatar or delete it, anyone
 * else may like it or report it. A deletion is handed back as RESULT_OK with the photo "id" and
 * "action" = "delete".
 */
public class PhotoViewerActivity extends BasicActivity {

    /**
     * Owned by this activity and read by the adapter on every bind. It is replaced wholesale on
     * load and shrinks on delete.
     */
    private final List<Photo> photos = new ArrayList<>();
    private final PhotosAdapter adapter = new PhotosAdapter();
    private ViewPager2 pager;
    private TextView likesView;
    private TextView commentsView;
    private TextView descriptionView;
    private Toolbar toolbar;
    /**
     * Chooses the menu (avatar and delete, or report) and blocks liking one's own photos.
     */
    private boolean isMe;
    private String login;
    private String name;

    /**
     * photoId is stored on the placeholder photo and later used to find the start page. position
     * is only the fallback when no loaded photo carries that id.
     */
    public static Intent createIntent(Context context, int position, boolean isMe, String login, String name,
                                      String photoUrl, int photoId) {
        return new Intent(context, PhotoViewerActivity.class)
                .putExtra("position", position)
                .putExtra("isme", isMe)
                .putExtra("login", login)
                .putExtra("name", name)
                .putExtra("photo_url", photoUrl)
                .putExtra("photo_id", photoId);
    }

    public static void startForResult(Fragment fragment, int position, boolean isMe, String login, String name,
                                      String photoUrl, int photoId, int requestCode) {
        fragment.startActivityForResult(
                createIntent(fragment.requireContext(), position, isMe, login, name, photoUrl, photoId), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        isMe = getIntent().getBooleanExtra("isme", false);
        login = getIntent().getStringExtra("login");
        name = getIntent().getStringExtra("name");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(name);

        pager = findViewById(R.id.pager);
        likesView = findViewById(R.id.likes);
        commentsView = findViewById(R.id.comments);
        descriptionView = findViewById(R.id.description);
        pager.setAdapter(adapter);
        // Every page change, by swipe or by setCurrentItem, rebinds the texts and the menu to the
        // new photo.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                bindCurrent();
            }
        });
        likesView.setOnClickListener(v -> {
            // Likes go only to someone else's photo that is not already flagged hidden. like sets
            // that flag on success, so a second tap sends nothing.
            if (current() != null && !isMe && !current().isHidden()) {
                like(current());
            }
        });

        // Until the list arrives, the photo the caller showed stands alone.
        String photoUrl = getIntent().getStringExtra("photo_url");
        // Without a url the pager stays empty, current() returns null and the bars stay blank
        // until the load finishes.
        if (!TextUtils.isEmpty(photoUrl)) {
            Photo first = new Photo();
            // The photo id is kept in the userId field, the same field the list lookup and the
            // like, avatar and delete requests read.
            first.setUserId(getIntent().getIntExtra("photo_id", 0));
            first.setUrlLarge(photoUrl);
            photos.add(first);
        }
        loadPhotos();
    }

    private void loadPhotos() {
        // Type 213 is the request ProfileFragment also uses for a profile's photos, and its answer
        // holds them under "photos".
        Request request = new Request(213);
        request.put("login", login);
        MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(this) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                ArrayList<Photo> loaded = resultData == null ? null : resultData.getParcelableArrayList("photos");
                // If the activity is finishing, or the answer has no photo list, the shown
                // placeholder stays as it is.
                if (isFinishing() || loaded == null) {
                    return;
                }
                photos.clear();
                photos.addAll(loaded);
                adapter.notifyDataSetChanged();
                int wanted = getIntent().getIntExtra("photo_id", 0);
                // The requested position is clamped to the last index: position 7 with 3 photos
                // becomes 2, and an empty list gives 0. A photo whose id matches the wanted one
                // then overrides this, and the last match wins.
                int position = Math.min(getIntent().getIntExtra("position", 0), Math.max(photos.size() - 1, 0));
                for (int i = 0; i < photos.size(); i++) {
                    if (photos.get(i).getUserId() == wanted) {
                        position = i;
                    }
                }
                // The jump is made without smooth scrolling. bindCurrent is called directly
                // because the texts must follow the new list even when the page index stays the
                // same.
                pager.setCurrentItem(position, false);
                bindCurrent();
            }
        });
    }

    /**
     * Null when the pager points past the list, as before the load with no placeholder or right
     * after a deletion.
     */
    private Photo current() {
        int position = pager.getCurrentItem();
        return position < photos.size() ? photos.get(position) : null;
    }

    /** The counter in the title bar, and the likes, comments and description of the shown photo. */
    private void bindCurrent() {
        Photo photo = current();
        // With 12 photos on page index 4 the counter is filled with 5 and 12. An empty list clears
        // the subtitle.
        toolbar.setSubtitle(photos.isEmpty() ? null
                : getString(R.string.photo_counter, pager.getCurrentItem() + 1, photos.size()));
        // The likes text is the photo's createdAt value and the comments text its timestamp value.
        // The selected state marks a photo already liked.
        likesView.setText(photo == null ? "" : String.valueOf(photo.getCreatedAt()));
        likesView.setSelected(photo != null && photo.isHidden());
        commentsView.setText(photo == null ? "" : String.valueOf(photo.getTimestamp()));
        descriptionView.setText(photo == null ? null : photo.getDescription());
        // Rebuilds the options menu, since which items appear depends on whether there is a
        // current photo.
        invalidateOptionsMenu();
    }

    private void like(Photo photo) {
        Request request = new Request(234);
        request.put("login", login);
        request.put("photo_id", photo.getUserId());
        MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(this) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                if (resultData != null) {
                    // On success the count from the answer replaces the shown number, and the flag
                    // stops further likes from this screen.
                    photo.setCreatedAt(resultData.getLong("count"));
                    photo.setHidden(true);
                    bindCurrent();
                }
            }
        });
    }

    private void setAsAvatar(Photo photo) {
        Request request = new Request(231);
        request.put("login", login);
        request.put("photo_id", photo.getUserId());
        MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(this) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                if (resultData != null) {
                    ToastHelper.showToastRes(PhotoViewerActivity.this, R.string.photo_was_set_as_avatar);
                    // This only sets the result and the screen stays open. A later delete replaces
                    // it with the delete result, since the last setResult wins.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("id", photo.getUserId()).putExtra("action", "avatar"));
                }
            }
        });
    }

    private void delete(Photo photo) {
        Request request = new Request(233);
        request.put("login", login);
        request.put("photo_id", photo.getUserId());
        MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(this) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                if (resultData == null) {
                    return;
                }
                ToastHelper.showToastRes(PhotoViewerActivity.this, R.string.photo_was_deleted);
                setResult(Activity.RESULT_OK, new Intent().putExtra("id", photo.getUserId()).putExtra("action", "delete"));
                // The photo captured when the menu was tapped is removed, even if the user has
                // paged away since. When the list becomes empty the screen closes and the delete
                // result is delivered.
                photos.remove(photo);
                adapter.notifyDataSetChanged();
                if (photos.isEmpty()) {
                    finish();
                } else {
                    bindCurrent();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on every invalidate from the current photo; with no photo it stays
        // empty.
        if (isMe && current() != null) {
            menu.add(0, R.id.set_avatar, 0, R.string.set_as_avatar);
            menu.add(0, R.id.delete, 1, R.string.photo_delete);
        } else if (current() != null) {
            menu.add(0, R.id.abuse, 0, R.string.abuse_user_photo);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Photo photo = current();
        // The up arrow just closes the screen, and any result already set is still delivered.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.set_avatar && photo != null) {
            setAsAvatar(photo);
        } else if (item.getItemId() == R.id.delete && photo != null) {
            delete(photo);
        } else if (item.getItemId() == R.id.abuse && photo != null) {
            PhotosAbuseFragment.newInstance(photo, login).show(getSupportFragmentManager(), "abuse");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Each page is a full-size ImageView built in code, bound straight from the shared photos
     * list.
     */
    private class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Photo photo = photos.get(position);
            // The extra-large url is preferred. The placeholder photo made in onCreate has only
            // the large one, so it falls through to it.
            String url = photo.getUrlXLarge() != null ? photo.getUrlXLarge() : photo.getUrlLarge();
            GlideApp.with(holder.itemView).load(url).placeholder(R.drawable.placeholder_photo)
                    .into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
