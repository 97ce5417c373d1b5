/*
 * Shows a profile's photos grouped by album in a sticky-header list, with one header and one
 * horizontal strip of photos per album. For the signed-in user's own profile (isMe), loading goes
 * in two steps: albums are requested first, then GetAlbumRequestListener orders them and requests
 * the photos, and GetProfileSelfPhotos builds the adapter. Other profiles request photos directly,
 * and GetProfilePhotos sorts and filters them before building the adapter. AlbumsUsersAdapter
 * groups photos by album id (own) or album name (others, through groupPhotosByAlbum, which also
 * fills albumTitles and photoAlbums), and each row gets an AlbumsPhotosAdapter. Own-profile
 * actions (add, rename or delete an album, add a photo) send requests and reload the albums, as do
 * returns from the viewer and from photo creation.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.ui.photo.CreateNewPhotoActivity;
import ru.quavinia.android.activities.HiddenPhotosListActivity;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.ui.photo.PhotoViewerActivity;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.ToastHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ProfilePhotosFragment extends ProgressFragment {

    private static final String TAG = ProfilePhotosFragment.class.getSimpleName();

    /**
     * Profile owner's details, read from the arguments in onCreateView; login is sent with every
     * request and compared with the stored login to set isMe.
     */
    private String name;
    private int age;
    private String login;


    /**
     * True when the shown profile belongs to the signed-in user; it chooses the loading path, the
     * header buttons, the options menu and the key the adapters group by.
     */
    private boolean isMe = false;
    /**
     * Latest photo array, overwritten by each photos listener and by groupPhotosByAlbum.
     */
    private Photo[] photos = null;
    /**
     * Set before photo creation is launched; onResume consumes it once to reload the albums.
     */
    private boolean awaitingNewPhoto = false;

    /**
     * Gates the add-album menu action; it becomes true only when isMe is true.
     */
    private boolean canAddAlbum = false;

    /**
     * Album whose header edit button was tapped; showAlbumActions reads it once and clears it, so
     * a later call with a name only falls back to findAlbum.
     */
    private Album actionAlbum;


    /**
     * Own albums in display order, replaced by each albums response and then reordered by
     * sortAlbums; each AlbumsUsersAdapter copies this list when it is constructed.
     */
    private ArrayList<Album> albums = new ArrayList<Album>();
    /**
     * Current album names; rename refuses a name found here by exact, case-sensitive equals.
     */
    private ArrayList<String> albumNames = new ArrayList<String>();
    private Map<String, List<Photo>> photosByAlbum = new HashMap<String, List<Photo>>();

    /**
     * Stable three-way partition: ordinary albums first, then couple albums, then albums whose id
     * is "hidden" in any case, keeping the relative order inside each group. isCouple is tested
     * first, so a couple album with id hidden joins the couple group. Example: [hidden, A,
     * coupleB, C] becomes [A, C, coupleB, hidden]. It iterates the field, so albums must be
     * non-null.
     */
    private void sortAlbums() {
        ArrayList<Album> newAlbums = new ArrayList<Album>();
        ArrayList<Album> coupleAlbums = new ArrayList<Album>();
        ArrayList<Album> hiddenAlbums = new ArrayList<Album>();
        for (Album album : albums) {
            if (album.isCouple() || album.getId().equalsIgnoreCase("hidden")) {
                if (album.isCouple()) {
                    coupleAlbums.add(album);
                } else {
                    album.getName();
                    album.getId();
                    hiddenAlbums.add(album);
                }
            } else {
                newAlbums.add(album);
            }
        }
        newAlbums.addAll(coupleAlbums);
        newAlbums.addAll(hiddenAlbums);
        // The field is replaced with the new list rather than reordered in place.
        albums = newAlbums;
    }

    /**
     * Asks for a name and, on OK, sends request 228 with the login and the typed text as entered
     * (no duplicate check), then reloads the albums once the request finishes.
     */
    private void showAddAlbumDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(R.string.add_abum);
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.new_abum_name);
        input.setTypeface(Typeface.SANS_SERIF);
        adb.setView(input);
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String value = input.getText().toString();
                input.setText(value);

                Request requestCreate = new Request(228);
                requestCreate.put("login", login);
                requestCreate.put("name", value);
                MyLoveRequestManager.getInstance(getActivity()).execute(requestCreate, new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);
                        // The reload runs from the finish callback, so the list refreshes only
                        // after the server call completes.
                        loadAlbums(login);

                    }
                });
            }
        });
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }


    /**
     * Stores login, name and age under the keys that onCreateView reads back; a non-null login is
     * required there.
     */
    public static ProfilePhotosFragment newInstance(String login, String name, int age) {
        ProfilePhotosFragment fragment = new ProfilePhotosFragment();

        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("name", name);
        args.putInt("age", age);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Opens the viewer at index id of the given array with request code 2, passing the owner's
     * details and isMe; onActivityResult reloads on RESULT_OK for code 2.
     */
    private void openPhotoViewer(Photo[] photos, int id) {
        Intent i = new Intent(getActivity(), PhotoViewerActivity.class);
        i.putExtra("position", id);
        i.putExtra("isme", isMe);
        i.putExtra("login", login);
        i.putExtra("name", name);
        i.putExtra("age", age);
        i.putExtra("photos", photos);
        startActivityForResult(i, 2);
    }

    /**
     * Builds album records from the photos themselves, in the order their album names first
     * appear, stores the names in albumTitles and the records in photoAlbums for the adapter's
     * position lookups, and returns the photos per album name. Photos are matched to an album by
     * id, case-insensitively. Example: photos in albums (1,"A"), (2,"B"), (1,"A") give titles [A,
     * B], with A mapped to two photos and B to one.
     */
    public HashMap<String, ArrayList<Photo>> groupPhotosByAlbum(ArrayList<Photo> profilePhotos) {
        ArrayList<String> albumTitles = new ArrayList<String>();
        ArrayList<Album> photoAlbums = new ArrayList<Album>();
        HashMap<String, ArrayList<Photo>> albumPhotos = new HashMap<String, ArrayList<Photo>>();


        // Сперва по порядку без разбиния на альбомы все фото
        photos = profilePhotos.toArray(new Photo[profilePhotos.size()]);

        // Deduplicated by name: the first photo carrying each album name fixes that album's id.
        for (Photo photo : photos) {
            if (!albumTitles.contains(photo.getAlbumName())) {
                albumTitles.add(photo.getAlbumName());
                Album album = new Album();
                album.setName(photo.getAlbumName());
                album.setId(photo.getAlbumId());
                photoAlbums.add(album);
            }
        }

        // Written to fields, so each call replaces the tables that albumAt and albumNameAt index.
        this.albumTitles = albumTitles;
        this.photoAlbums = photoAlbums;

        for (Album album : photoAlbums) {
            ArrayList<Photo> albumPhoto = new ArrayList<Photo>();
            for (Photo p : photos) {
                if (p.getAlbumId().equalsIgnoreCase(album.getId()))
                    albumPhoto.add(p);
            }
            if (!albumPhotos.containsKey(album.getName())) {
                albumPhotos.put(album.getName(), albumPhoto);
            }
        }


        return albumPhotos;
    }

    /**
     * Starts the own-profile chain: request 214 for the given login, whose listener stores the
     * albums and then requests the photos.
     */
    private void loadAlbums(String login) {
        Request albumsRequest = new Request(214);
        albumsRequest.put("login", login);
        MyLoveRequestManager.getInstance(getActivity()).execute(albumsRequest, new GetAlbumRequestListener(getActivity()));
    }

    @Override
    protected int getProgressViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override
    protected int getContentViewId() {
        // The albums list serves as the content view, the same view the injector binds.
        return ru.quavinia.android.R.id.albums_listview;
    }

    /**
     * Inflates the layout, binds albumsListView, reads the arguments and sets isMe by a
     * case-insensitive comparison of login with the stored login. Arguments with a login are
     * required: without them login stays null and the isMe line throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_photos, container, false);
        ButterKnife.inject(this, v);


        if (getArguments() != null) {
            age = getArguments().getInt("age");
            name = getArguments().getString("name");
            login = getArguments().getString("login");
        }

        isMe = login.equalsIgnoreCase(AppPreferences.getInstance().getLogin());
        if (isMe) {
            canAddAlbum = true;
        }

        return v;
    }

    /**
     * Tables filled by groupPhotosByAlbum for other profiles and indexed by list position in
     * albumAt and albumNameAt; they stay null until that method runs.
     */
    ArrayList<String> albumTitles;
    ArrayList<Album> photoAlbums;


    /**
     * Placeholder for an own album with no photos. A couple album shows a message, hides the icon
     * and has no click action; any other album starts photo creation on tap, the same way
     * startNewPhotoForAlbum does.
     */
    public View createEmptyAlbumView(final Album album) {
        LinearLayout emptyString = (LinearLayout) View.inflate(getActivity(), R.layout.block_photo_empty_album, null);

        if (album.isCouple()) {
            TextView addAlbumPhotoText = (TextView) emptyString.findViewById(ru.quavinia.android.R.id.add_album_photo_text);
            ImageView icon = (ImageView) emptyString.findViewById(ru.quavinia.android.R.id.add_album_photo_icon);

            addAlbumPhotoText.setText(getResources().getString(R.string.other_user_album_message));
            icon.setVisibility(View.GONE);
        } else {
            emptyString.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String albumId = album.getId();
                    // An empty id starts nothing.
                    if (albumId.length() == 0) return;

                    // Set before launching so that onResume reloads the albums when the user comes
                    // back.
                    awaitingNewPhoto = true;

                    Intent i = new Intent(getActivity(), CreateNewPhotoActivity.class);
                    i.putExtra("album", albumId);
                    // Launched through the activity with request code 1.
                    getActivity().startActivityForResult(i, 1);
                }
            });
        }

        return emptyString;
    }

    /**
     * Both branches reach the same configuration because configureActionBar accepts any
     * AppCompatActivity; an activity of neither type leaves the action bar unchanged.
     */
    public void initActionBar() {
        if (getActivity() instanceof NavigationDrawerActivity) {
            NavigationDrawerActivity na = (NavigationDrawerActivity) getActivity();
            configureActionBar(na);
        } else if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            configureActionBar(activity);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (isMe) {
                        loadAlbums(login);
                    } else {
                        loadProfilePhotos(login);
                    }
                    break;
                case 2:
                    if (isMe) {
                        loadAlbums(login);
                    } else {
                        loadProfilePhotos(login);
                    }
            }
        }
    }

    /**
     * Hides the up arrow and the default title, then installs a custom view whose title is the
     * my-photos string; the activity must have a support action bar.
     */
    public void configureActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.action_bar_simple, null);
        TextView titleTextView = (TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title);
        titleTextView.setText(getString(R.string.my_photos));

        activity.getSupportActionBar().setCustomView(view);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reached only after setHasOptionsMenu(true), which onActivityCreated calls just for an
        // own profile.
        inflater.inflate(R.menu.photoalmub_add, menu);
    }


    /**
     * The add-album item is reported as handled even when canAddAlbum is false, so it never
     * reaches super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean fResult;
        switch (item.getItemId()) {
            case ru.quavinia.android.R.id.photoalbum_add:
                if (canAddAlbum) {
                    showAddAlbumDialog();
                }
                fResult = true;
                break;
            default:
                fResult = super.onOptionsItemSelected(item);
                break;
        }
        return fResult;
    }

    /**
     * Used by the header add-photo buttons, with the same launch as the empty-album placeholder;
     * an empty id does nothing, and the flag makes onResume reload.
     */
    public void startNewPhotoForAlbum(String aid) {
        String albumId = aid;
        if (albumId.length() == 0) return;

        awaitingNewPhoto = true;

        Intent i = new Intent(getActivity(), CreateNewPhotoActivity.class);
        i.putExtra("album", albumId);
        getActivity().startActivityForResult(i, 1);
    }


    /**
     * Shows progress and then chooses the loading path; isMe is already set because onCreateView
     * runs first, and progress is hidden by the listener that ends the chain.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress();

        if (isMe) {
            loadAlbums(login);
        } else {
            loadProfilePhotos(login);
        }


        initActionBar();

        setHasOptionsMenu(isMe);

    }

    /**
     * Uses the album whose header was tapped, else looks the album up by name, case-insensitively.
     * If nothing matches, findAlbum returns a blank Album, and its id may be null.
     */
    public void showAlbumActions(final String albumName) {
        // actionAlbum wins only when its name equals albumName exactly.
        Album tek = actionAlbum != null && albumName.equals(actionAlbum.getName()) ? actionAlbum : findAlbum(albumName);
        // Cleared at once, so a stale header tap cannot steer a later call.
        actionAlbum = null;
        // The id is captured here, and the rename and delete callbacks use it even if the albums
        // reload before the dialog closes.
        final String albumId = tek.getId();

        String[] actions;

        // Couple albums get the action list without delete.
        if (tek.isCouple()) {
            actions = getResources().getStringArray(R.array.albums_edit_not_delete_actions);
        } else {
            actions = getResources().getStringArray(R.array.albums_edit_actions);
        }


        AlertDialog.Builder ab;
        // A one-entry list gets a dialog that handles only index 0 (rename); a longer list also
        // handles index 1 (delete). The branch depends on the size of the array resource, not on
        // isCouple.
        if (actions.length == 1) {
            ab = new AlertDialog.Builder(getActivity());
            ab.setTitle(R.string.choose_action);
            ab.setItems(actions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == 0) {
                        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                        b.setTitle(R.string.rename_album);
                        final EditText et = new EditText(getActivity());
                        et.setText(albumName);
                        b.setView(et);
                        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String value = et.getText().toString();

                                // Exact match against the current names, so submitting the
                                // unchanged name also shows the warning, because albumNames
                                // already holds it.
                                if (albumNames.contains(value)) {
                                    ToastHelper.showWarning(getActivity(), R.string.album_name_already_exist);
                                } else {
                                    // Request 224 with login, album id and the new name; success
                                    // reloads the albums, and a custom error shows the server's
                                    // error_message.
                                    Request rename = new Request(224);
                                    rename.put("login", login);
                                    rename.put("album_id", albumId);
                                    rename.put("name", value);
                                    MyLoveRequestManager.getInstance(getActivity()).execute(rename, new DefaultRequestListener(getActivity()) {
                                        @Override
                                        public void onRequestFinished(Request request, Bundle result) {
                                            super.onRequestFinished(request, result);
                                            loadAlbums(login);
                                        }

                                        @Override
                                        public void onRequestCustomError(Request request, Bundle result) {
                                            super.onRequestCustomError(request, result);
                                            String errorMessage = result.getString("error_message");
                                            ToastHelper.showError(getActivity(), errorMessage);
                                        }
                                    });
                                }
                            }
                        });
                        b.setNegativeButton(R.string.cancel, null);
                        b.show();
                    }

                }
            });
        } else {
            ab = new AlertDialog.Builder(getActivity());
            ab.setTitle(R.string.choose_action);
            ab.setItems(actions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Same rename flow as in the one-entry dialog.
                    if (which == 0) {
                        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                        b.setTitle(R.string.rename_album);
                        final EditText et = new EditText(getActivity());
                        et.setText(albumName);
                        b.setView(et);
                        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String value = et.getText().toString();

                                if (albumNames.contains(value)) {
                                    ToastHelper.showWarning(getActivity(), R.string.album_name_already_exist);
                                } else {
                                    Request rename = new Request(224);
                                    rename.put("login", login);
                                    rename.put("album_id", albumId);
                                    rename.put("name", value);
                                    MyLoveRequestManager.getInstance(getActivity()).execute(rename, new DefaultRequestListener(getActivity()) {
                                        @Override
                                        public void onRequestFinished(Request request, Bundle result) {
                                            super.onRequestFinished(request, result);
                                            loadAlbums(login);
                                        }

                                        @Override
                                        public void onRequestCustomError(Request request, Bundle result) {
                                            super.onRequestCustomError(request, result);
                                            String errorMessage = result.getString("error_message");
                                            ToastHelper.showError(getActivity(), errorMessage);
                                        }
                                    });
                                }
                            }
                        });
                        b.setNegativeButton(R.string.cancel, null);
                        b.show();
                    } else if (which == 1) {
                        // Delete asks for confirmation first, then sends request 225 with login
                        // and album id; success reloads the albums, and a custom error shows
                        // error_message.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.delete_album_confirm)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Request deleteRequest = new Request(225);
                                        deleteRequest.put("login", login);
                                        deleteRequest.put("album_id", albumId);
                                        MyLoveRequestManager.getInstance(getActivity()).execute(deleteRequest, new DefaultRequestListener(getActivity()) {
                                            @Override
                                            public void onRequestFinished(Request request, Bundle result) {
                                                super.onRequestFinished(request, result);
                                                loadAlbums(login);
                                            }

                                            @Override
                                            public void onRequestCustomError(Request request, Bundle result) {
                                                super.onRequestCustomError(request, result);
                                                String errorMessage = result.getString("error_message");
                                                ToastHelper.showError(getActivity(), errorMessage);
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }

                }
            });
        }
        // The neutral cancel button goes on whichever builder the branch created.
        ab.setNeutralButton(R.string.cancel, null);
        ab.show();
    }

    /**
     * Sends request 213 for another user's photos, handled by GetProfilePhotos; the request
     * carries the login field, and the parameter is not read.
     */
    public void loadProfilePhotos(String login) {
        Request request = new Request(213);
        request.put("login", this.login);

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new GetProfilePhotos(getActivity()));
    }

    /**
     * Outer adapter with one row and one sticky header per album group. For an own profile the
     * rows follow the copied albums list and photos are grouped by album id plus a "hidden"
     * bucket; for others, groupPhotosByAlbum keys the groups by album name and the rows follow
     * photoAlbums and albumTitles. Positions therefore index albums, not photos.
     */
    class AlbumsUsersAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        ArrayList<Photo> photos;
        /**
         * Snapshot of the fragment's albums at construction; an empty snapshot switches grouping
         * to groupPhotosByAlbum.
         */
        ArrayList<Album> albums = new ArrayList<Album>(ProfilePhotosFragment.this.albums);
        HashMap<Integer, String> headerTitles = new HashMap<Integer, String>();

        /**
         * Photos per group key: album id for an own profile, album name for others.
         */
        HashMap<String, ArrayList<Photo>> albumsWithPhots = new HashMap<String, ArrayList<Photo>>();

        Context context;
        LayoutInflater inflater;

        AlbumsUsersAdapter(Context ctx, ArrayList<Photo> photos) {
            context = ctx;
            this.photos = photos;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            groupPhotos();
        }

        /**
         * For each album, collects the photos whose album id matches case-insensitively and that
         * are not in the last album; every photo in the last album goes to the "hidden" key
         * instead. Example: albums [1, 2, hidden] with photos p in album 1 and q in album 2 but in
         * the last album give 1 → [p], 2 → [], hidden → [q].
         */
        private void groupPhotos() {
            // Other profiles never load albums, so they always take this path.
            if (albums.size() == 0) {
                albumsWithPhots = ProfilePhotosFragment.this.groupPhotosByAlbum(photos);
                return;
            }

            ArrayList<Photo> hiddenPhotos = new ArrayList<Photo>();
            for (Album album : albums) {
                ArrayList<Photo> albumPhotos = new ArrayList<Photo>();
                for (Photo photo : photos) {
                    // "Hidden" is the photo's place in the hidden album (isInLastAlbum; the model's
                    // isHidden holds whether the viewer likes it). Hidden photos never go into their own album. They are collected once, across
                    // all albums, into the "hidden" bucket. contains avoids adding a photo again
                    // on each outer pass.
                    if (photo.getAlbumId().equalsIgnoreCase(album.getId()) && (!photo.isInLastAlbum())) {
                        albumPhotos.add(photo);
                    } else if (photo.isInLastAlbum()) {
                        if (!hiddenPhotos.contains(photo)) {
                            hiddenPhotos.add(photo);
                        }
                    }
                }
                albumsWithPhots.put(album.getId(), albumPhotos);
            }
            // Put after the loop, so it replaces any list stored under "hidden" by an album with
            // that id.
            albumsWithPhots.put("hidden", hiddenPhotos);

        }

        /**
         * Header for the album at position: its title, plus edit and add-photo buttons on an own
         * profile. The hidden album's edit button shows an eye-off icon and opens the
         * hidden-photos list with code 2; any other album's button opens the album actions.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            // Recycled headers keep their holder in the tag; click listeners and visibility are
            // reassigned on every bind.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.header_album_photos_view, null);
                holder = new HeaderViewHolder();
                holder.title = (TextView) convertView.findViewById(ru.quavinia.android.R.id.header_album_title);
                holder.editButton = (ImageButton) convertView.findViewById(ru.quavinia.android.R.id.header_edit_button);
                holder.addPhotoButton = (ImageButton) convertView.findViewById(ru.quavinia.android.R.id.header_add_photo_button);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            final Album album = albumAt(position);
            final String albumTitle = album.getName();
            holder.title.setText(albumTitle);

            if (isMe) {
                holder.editButton.setVisibility(View.VISIBLE);
                if (album.getId().equalsIgnoreCase("hidden")) {
                    holder.editButton.setImageResource(R.drawable.ic_eye_off_outline);
                    holder.editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity(), HiddenPhotosListActivity.class);
                            startActivityForResult(i, 2);
                        }
                    });
                } else {
                    holder.editButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Set before the call, so showAlbumActions uses this exact album
                            // instead of a name lookup.
                            actionAlbum = album;
                            showAlbumActions(album.getName());
                        }
                    });
                }
                holder.addPhotoButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startNewPhotoForAlbum(album.getId());
                    }
                });

                // The add button shows only for albums that already hold photos; empty albums use
                // the placeholder's tap instead.
                if (countFor(album.getId()) > 0)
                    holder.addPhotoButton.setVisibility(View.VISIBLE);
                else
                    holder.addPhotoButton.setVisibility(View.INVISIBLE);

            } else {
                // Other profiles' headers show the title only.
                holder.editButton.setVisibility(View.INVISIBLE);
                holder.addPhotoButton.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        public Photo photoAt(int pos) {
            return photos.get(pos);
        }

        /**
         * Returns an array copy of one group; the key must be present in the map.
         */
        private Photo[] photosFor(String key) {
            ArrayList<Photo> phots = albumsWithPhots.get(key);
            return phots.toArray(new Photo[phots.size()]);
        }

        /**
         * Returns 0 for a null or empty key; any other key must be present in the map.
         */
        private int countFor(String key) {
            if (TextUtils.isEmpty(key)) return 0;
            return albumsWithPhots.get(key).size();
        }

        /**
         * An own profile indexes the albums snapshot; others index photoAlbums, which gives null
         * only when that list is empty.
         */
        private Album albumAt(int position) {
            return isMe ? albums.get(position) : photoAlbums.size() > 0 ? photoAlbums.get(position) : null;
        }

        /**
         * Only other profiles have titles; an own profile gets null here, and getView does not use
         * it in that case.
         */
        private String albumNameAt(int position) {
            return !isMe ? albumTitles.get(position) : null;
        }


        /**
         * Uses the numeric album id as the header id, mapping a null or "hidden" id to -1. Other
         * ids must parse as int, for example "42" gives 42; a non-numeric id throws
         * NumberFormatException.
         */
        @Override
        public long getHeaderId(int position) {
            Album album = albumAt(position);
            String aid = null;
            if (album != null) aid = album.getId();
            long id;
            if (aid == null || aid.equalsIgnoreCase("hidden"))
                id = -1;
            else id = Integer.valueOf(aid);
            return id;
        }

        @Override
        public int getCount() {
            // Counts groups, not photos: for an own profile one per distinct album id plus the
            // "hidden" key, for others one per album name.
            return albumsWithPhots.size();
        }

        @Override
        public Object getItem(int position) {
            return photoAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Row for the album at position: a horizontal list of its photos or, for an empty own
         * album, the placeholder. It returns null when the position has no album (own) or no title
         * (others).
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Album album = albumAt(position);
            final String albumTitle = albumNameAt(position);

            if ((isMe && album == null) || (!isMe && albumTitle == null)) return null;

            final Photo[] ph;

            if (isMe) {
                ph = photosFor(album.getId());
            } else {
                ph = photosFor(albumTitle);
            }

            // Only the last photo of the album decides the flag
            boolean tempVer = true;
            // Example: for photos [moderated, unmoderated] the flag ends false; for an empty album
            // it stays true.
            for (int i = 0; ph.length > i; i++) {
                tempVer = ph[i].isModerated() && (!ph[i].isInLastAlbum()) && (isMe);
            }
            final boolean tempVerified = tempVer;

            AlbumViewHolder holder;
            // A reused view without a tag keeps its layout but gets a fresh holder.
            if (convertView == null || convertView.getTag() == null) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_profile_album, parent,
                            false);
                }
                holder = new AlbumViewHolder();
                holder.photosContainer = (ViewGroup) convertView.findViewById(ru.quavinia.android.R.id.album_photos_container);
                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }

            // A new HListView and adapter are built on every bind and replace the container's
            // children.
            if (ph.length != 0) {
                HListView lv = (HListView) View.inflate(getActivity(), R.layout.block_profile_album_photos, null);

                // Own albums pass the computed flag as restricted; other profiles always pass
                // true.
                if (isMe) {
                    lv.setAdapter(new AlbumsPhotosAdapter(getActivity(), R.layout.block_album_photo,
                            ph, tempVerified, album.getName()));
                } else {
                    lv.setAdapter(new AlbumsPhotosAdapter(getActivity(), R.layout.block_album_photo,
                            ph, true, albumTitle));
                }
                holder.photosContainer.removeAllViews();
                holder.photosContainer.addView(lv);
            } else {
                holder.photosContainer.removeAllViews();
                // Other profiles' empty albums leave the row empty.
                if (isMe) {
                    View emptyPhoto = createEmptyAlbumView(album);
                    holder.photosContainer.addView(emptyPhoto);
                }
            }

            return convertView;
        }


    }

    /**
     * Linear scan with the first case-insensitive name match winning; every candidate needs a
     * non-null name.
     */
    public Album findAlbum(String title) {
        Album album = new Album();
        for (Album candidate : albums) {
            if (candidate.getName().equalsIgnoreCase(title)) {
                album = candidate;
                break;
            }
        }
        return album;
    }

    @Override
    public void onResume() {
        // Consumes awaitingNewPhoto once to reload after photo creation; while detached the reload
        // is skipped and the flag stays set for the next resume.
        super.onResume();

        if (getActivity() != null) {
            if (awaitingNewPhoto) {
                awaitingNewPhoto = false;
                loadAlbums(login);
            }
        }

    }

    /**
     * Inner horizontal adapter over one album's array. Each cell loads its image through
     * ImageLoader and shows a status label, and a tap opens the viewer on this same array.
     */
    public class AlbumsPhotosAdapter extends ArrayAdapter {

        private Photo[] photos;
        private boolean restricted;
        private String albumKey;

        AlbumsPhotosAdapter(Context ctx, int resId, Photo[] photos, boolean restricted,
                            String albumKey) {
            super(ctx, resId, photos);
            this.restricted = restricted;
            this.albumKey = albumKey;
            this.photos = photos;
        }

        public Photo photoAt(int position) {
            return (Photo) super.getItem(position);
        }

        @Override
        public int getCount() {
            return (isMe && !restricted) ?
                    super.getCount() :
                    super.getCount();
        }

        @Override
        public Object getItem(int i) {
            return photoAt(i);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.block_album_photo, null);
                holder = new ViewHolder();
                holder.photoImage = (ImageView) convertView.findViewById(ru.quavinia.android.R.id.album_photo_element);
                holder.rejectText = (TextView) convertView.findViewById(ru.quavinia.android.R.id.text_reject);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Photo photo = photoAt(position);
            String rejectMessage = photo.getRejectMessage();

            // The first matching case wins: unmoderated with no reject message shows the
            // not-moderated label; moderated and intimate shows the intimate-hidden label; no
            // message hides the label; otherwise the reject message is shown. An unmoderated photo
            // that has a message therefore shows the message.
            if (!photo.isModerated() && TextUtils.isEmpty(rejectMessage)) {
                holder.rejectText.setVisibility(View.VISIBLE);
                holder.rejectText.setText(R.string.not_moderated_photo_short);
            } else if (photo.isModerated() && photo.isIntimate()) {
                holder.rejectText.setVisibility(View.VISIBLE);
                holder.rejectText.setText(R.string.intimate_photo_is_hidden_short);
            } else if (TextUtils.isEmpty(rejectMessage)) {
                holder.rejectText.setVisibility(View.GONE);
            } else {
                holder.rejectText.setVisibility(View.VISIBLE);
                holder.rejectText.setText(rejectMessage);
            }
            holder.photoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            ImageLoader.getInstance().displayImage(photo.getUrl(), holder.photoImage);

            // The listener is recreated on each bind, so it captures the current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // getCount returns the count of the backing array, so the position is normally
                    // passed unchanged; the index drops by one only when the count exceeds the
                    // array length.
                    if (getCount() > photos.length) {
                        openPhotoViewer(photos, position - 1);
                    } else {
                        openPhotoViewer(photos, position);
                    }

                }
            });

            return convertView;
        }
    }

    /**
     * Last step of the own-profile chain: stores the photos, filters them through PhotosUtils
     * unless isMe, hides progress and installs a fresh AlbumsUsersAdapter built from the
     * fragment's albums.
     */
    private class GetProfileSelfPhotos extends DefaultRequestListener {

        private ArrayList<Album> albums;

        GetProfileSelfPhotos(Context ctx, ArrayList<Album> albums) {
            super(ctx);
            this.albums = albums;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            ArrayList<Photo> profilePhotos = resultData.getParcelableArrayList("photos");
            photos = profilePhotos.toArray(new Photo[profilePhotos.size()]);

            // In the shown flows this listener runs only for an own profile, so the photos pass
            // unfiltered.
            Photo[] preparedPhotos = isMe ? photos : PhotosUtils.filterValidPhotos(photos);

            hideProgress();

            // Skipped while detached because the adapter needs an activity context; progress is
            // hidden in both cases.
            if (getActivity() != null) {
                AlbumsUsersAdapter adapter = new AlbumsUsersAdapter(getActivity(), new ArrayList<Photo>(Arrays.asList(preparedPhotos)));
                albumsListView.setAdapter(adapter);
            }
        }
    }

    /**
     * Holders cache the looked-up child views in each row's tag.
     */
    private static class AlbumViewHolder {
        public ViewGroup photosContainer;
    }

    private static class HeaderViewHolder {
        public TextView title;
        public ImageButton editButton;
        public ImageButton addPhotoButton;
    }

    private static class ViewHolder {
        ImageView photoImage;
        TextView rejectText;
    }

    /**
     * Stores the albums response, orders it with sortAlbums, rebuilds albumNames and then requests
     * the photos, so the adapter is built from both responses.
     */
    private class GetAlbumRequestListener extends DefaultRequestListener {
        GetAlbumRequestListener(Context ctx) {
            super(ctx);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            hideProgress();
            albums.clear();
            albums = resultData.getParcelableArrayList("albums");
            albumNames.clear();
            sortAlbums();
            if (albums != null) {
                for (Album album : albums) {
                    albumNames.add(album.getName());
                }
            }
            // Photos are requested only after the albums arrive, so the adapter's album snapshot
            // is current when it is built.
            Request requestPhotos = new Request(213);
            requestPhotos.put("login", login);
            MyLoveRequestManager.getInstance(getActivity()).execute(requestPhotos, new GetProfileSelfPhotos(getActivity(), albums));
        }
    }

    /**
     * Path for other profiles: sorts the photos, stores them, filters through PhotosUtils unless
     * isMe, then drops unmoderated, intimate and last-album photos before building the adapter.
     */
    private class GetProfilePhotos extends DefaultRequestListener {

        GetProfilePhotos(Context ctx) {
            super(ctx);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            ArrayList<Photo> profilePhotos = resultData.getParcelableArrayList("photos");

            // Hidden photos go to the end
            Collections.sort(profilePhotos, new Comparator<Photo>() {
                // Example: (normal, last-album) gives -1, (last-album, normal) gives 1, and any
                // other pair gives 0; Collections.sort is stable, so ties keep their server order.
                public int comparePhotos(Photo first, Photo second) {
                    return !first.isInLastAlbum() && second.isInLastAlbum() ?
                            -1 :
                            (first.isInLastAlbum() && !second.isInLastAlbum() ? 1 : 0);
                }

                @Override
                public int compare(Photo first, Photo second) {
                    return comparePhotos(first, second);
                }
            });


            // The stored array keeps the sorted, unfiltered list.
            photos = profilePhotos.toArray(new Photo[profilePhotos.size()]);

            Photo[] preparedPhotos = isMe ? photos : PhotosUtils.filterValidPhotos(photos);

            ArrayList<Photo> visiblePhotos = new ArrayList<Photo>(Arrays.asList(preparedPhotos));
            // Iterates the source array while removing from the copy, so the list is not modified
            // during its own iteration.
            for (Photo ph : preparedPhotos) {
                if (!ph.isModerated() || ph.isIntimate() || ph.isInLastAlbum()) {
                    visiblePhotos.remove(ph);
                }
            }

            // If the fragment is detached, the progress view stays shown.
            if (getActivity() != null) {
                hideProgress();
                albumsListView.setAdapter(new AlbumsUsersAdapter(getActivity(), visiblePhotos));
            }
        }
    }

    /**
     * Bound by the injector in onCreateView; the listeners set its adapter.
     */
    @InjectView(ru.quavinia.android.R.id.albums_listview)
    StickyListHeadersListView albumsListView;

}
