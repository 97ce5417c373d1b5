/*
 * Lets the user edit one photo passed in the fragment arguments: its description, its album and a
 * set of tagged option checkboxes, plus buttons to set it as avatar, remove its comments or delete
 * it. onCreateView reads the arguments, clears per-view state and calls bindViews, which wires the
 * checkboxes, presets them from the photo's flags, requests the album list and hooks up the
 * buttons. Each checkbox moves its tag between checkedOptions and uncheckedOptions, and
 * savePhotoEdits turns both lists into one "additional" string sent with the album move. Deleting
 * or saving ends the host activity with RESULT_OK and an intent whose "action" extra says what
 * happened.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.database.contentprovider.UserInfoContentProvider;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.ToastHelper;

public class PhotoEditFragment extends Fragment {

    public static String photoEditedAction = "com.dating.mylove.fragment.PhotoEditFragment.PHOTO_HAVE_BEEN_EDITED";

    /**
     * Both are set from the arguments in onCreateView, and every request below reads them, so no
     * action method may run before the view is created.
     */
    private String login;
    private Photo photo;

    private EditText descriptionField;
    private Spinner albumSpinner;
    private Button avatarButton;

    /**
     * Together the two lists split the three option tags; all start unchecked, and the checkbox
     * listener moves a tag from one list to the other.
     */
    private List<String> checkedOptions = new LinkedList<String>();
    private List<String> uncheckedOptions = new LinkedList<String>() {{
        add("strawberry");
        add("block_comments");
        add("block_rate");
    }};

    /**
     * Index i of albumIds is the album shown at spinner position i; LoadAlbumsRequestListener
     * fills it in the server's order.
     */
    private ArrayList<String> albumIds = new ArrayList<String>();
    private ArrayList<String> albumNames = new ArrayList<String>();

    /**
     * Sends request 231 with login and photo id; success shows a toast, and a custom error runs
     * the default handling and then toasts the server's error_message.
     */
    final void setPhotoAsAvatar() {
        Request request = new Request(231);
        request.put("login", login);
        request.put("photo_id", photo.getId());

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                ToastHelper.showMessage(getActivity(), R.string.photo_was_set_as_avatar);
            }

            @Override
            public void onRequestCustomError(Request request, Bundle bundle) {
                super.onRequestCustomError(request, bundle);
                String errorMessage = bundle.getString("error_message");
                ToastHelper.showError(getActivity(), errorMessage);
            }
        });
    }

    /**
     * Sends request 232 with login and photo id; only success is handled here, and errors go to
     * DefaultRequestListener.
     */
    final void removeComments() {
        Request request = new Request(232);
        request.put("login", login);
        request.put("photo_id", photo.getId());

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                ToastHelper.showMessage(getActivity(), R.string.comments_was_deleted);
            }
        });
    }

    /**
     * Sends request 233; on success it reports the deletion back to the host activity and closes
     * it.
     */
    final void deletePhoto() {
        Request request = new Request(233);
        request.put("login", login);
        request.put("photo_id", photo.getId());

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // The response can arrive after the fragment has left its activity, in which case
                // nothing is done.
                if (getActivity() != null) {
                    ToastHelper.showMessage(getActivity(), R.string.photo_was_deleted);

                    Intent result = new Intent();
                    result.putExtra("id", photo.getId());
                    result.putExtra("action", "delete");

                    // Only the presence of new_avatar matters: the user info row of type "avatar"
                    // gets value 1, and the key's own value is not read.
                    if (resultData.containsKey("new_avatar")) {
                        ContentValues values = new ContentValues();
                        values.put("value", Integer.valueOf(1));
                        getActivity().getContentResolver().update(UserInfoContentProvider.contentUri, values, "type = ?", new String[]{"avatar"});
                    }

                    // The caller receives the photo id with action "delete" before the editor
                    // closes.
                    getActivity().setResult(Activity.RESULT_OK, result);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * The "photo" and "login" keys must match the ones onCreateView reads back.
     */
    public static Fragment newInstance(final Photo photo, String mylogin) {
        Bundle b = new Bundle();
        b.putParcelable("photo", photo);
        b.putString("login", mylogin);

        PhotoEditFragment fragment = new PhotoEditFragment();
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * Handles the album list from request 214, sent by bindViews, and fills and preselects the
     * spinner.
     */
    class LoadAlbumsRequestListener extends DefaultRequestListener {
        public LoadAlbumsRequestListener(Context c) {
            super(c);
        }

        @Override
        public void onRequestFinished(Request request, Bundle result) {
            ArrayList<Album> albums = result.getParcelableArrayList("albums");

            if (getActivity() != null) {
                List<String> names = new LinkedList<String>();

                // Every album adds its id and raw name, and the label list gets the name or
                // default_album_name when it is empty, so positions stay aligned; albums A1 "Trip"
                // and A2 "" give ids [A1, A2] and labels ["Trip", default name].
                for (Album album : albums) {
                    albumIds.add(album.getId());

                    String albumName = album.getName();
                    albumNames.add(albumName);
                    if (!TextUtils.isEmpty(albumName)) {
                        names.add(albumName);
                    } else {
                        names.add(getString(R.string.default_album_name));
                    }
                }

                fillAlbumSpinner(albumSpinner, names);

                // A photo in the last album selects the final entry whatever its id; otherwise the
                // position of its album id is selected, and the current selection stays if the id
                // is not in the list.
                if (photo.isInLastAlbum()) {
                    albumSpinner.setSelection(albumSpinner.getAdapter().getCount() - 1);
                } else {
                    int i = albumIds.indexOf(photo.getAlbumId());
                    if (i != -1) {
                        albumSpinner.setSelection(i);
                    }
                }
            }
        }
    }

    private void savePhotoEdits() {
        // Request 229 carries the photo's current album id, the typed description and the option
        // string.
        final Request updateAdditional = new Request(229);
        updateAdditional.put("login", login);
        updateAdditional.put("photo_id", photo.getId());
        updateAdditional.put("album_id", photo.getAlbumId());
        updateAdditional.put("description", descriptionField.getText().toString());

        // Checked tags are written as "tag=on&", then unchecked ones as "tag=&"; with only
        // block_rate checked this gives "block_rate=on&strawberry=&block_comments=&".
        StringBuilder additional = new StringBuilder();
        for (String option : checkedOptions) {
            additional.append(option).append("=on&");
        }
        for (String option : uncheckedOptions) {
            additional.append(option).append("=&");
        }
        updateAdditional.put("additional", additional.toString());

        Request moveToAlbum = new Request(230);
        moveToAlbum.put("login", login);
        moveToAlbum.put("photo_id", photo.getId());
        // The position is -1 when the spinner has nothing selected, for example before the album
        // list has arrived, so the photo's current album is sent instead.
        if (albumSpinner.getSelectedItemPosition() > -1) {
            moveToAlbum.put("album_id", albumIds.get(albumSpinner.getSelectedItemPosition()));
        } else {
            moveToAlbum.put("album_id", photo.getAlbumId());
        }

        // Both requests go out in one executeRequests call, the move first, and the listener gets
        // a callback for each.
        Request[] requests = new Request[]{moveToAlbum, updateAdditional};

        MyLoveRequestManager.getInstance(getActivity()).executeRequests(requests, new DefaultRequestListener(getActivity(), false) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // Only the reply to 229 closes the screen; allow_comment and allow_likes are set
                // to whether block_comments and block_rate are in checkedOptions.
                if (request.getRequestType() == 229) {
                    if (getActivity() != null) {
                        ToastHelper.showMessage(getActivity(), R.string.data_has_been_changed);

                        Intent result = new Intent();
                        result.putExtra("description", descriptionField.getText().toString());
                        result.putExtra("allow_comment", checkedOptions.contains("block_comments"));
                        result.putExtra("allow_likes", checkedOptions.contains("block_rate"));
                        result.putExtra("action", "edit");

                        getActivity().setResult(Activity.RESULT_OK, result);
                        getActivity().finish();
                    }
                }
                if (request.getRequestType() == 230) {
                    if (getActivity() != null) {
                    }
                }
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                super.onRequestCustomError(request, resultData);
            }
        });
    }

    /**
     * The checkbox listeners are attached before checkTaggedBox runs, so presetting a box from the
     * photo's flags also moves its tag into checkedOptions.
     */
    private void bindViews(View rootView) {
        descriptionField.setText(photo.getDescription());

        LinearLayout additionalProperties = (LinearLayout) rootView.findViewById(ru.quavinia.android.R.id.add_photo_additional_properties);
        int count = additionalProperties.getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child of the container is cast to CheckBox, and its tag's text must be one of
            // the option names.
            CheckBox view = (CheckBox) additionalProperties.getChildAt(i);
            view.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    String tag = compoundButton.getTag().toString();

                    if (b) {
                        checkedOptions.add(tag);
                        uncheckedOptions.remove(tag);
                    } else {
                        uncheckedOptions.add(tag);
                        checkedOptions.remove(tag);
                    }
                }
            });
        }

        if (!photo.isCommentsAllowed()) {
            checkTaggedBox(additionalProperties, "block_comments");
        }
        if (!photo.isLikesAllowed()) {
            checkTaggedBox(additionalProperties, "block_rate");
        }

        // The album list is loaded each time the view is built, and the spinner stays empty until
        // the reply fills it.
        Request getAlbums = new Request(214);
        getAlbums.put("login", login);

        MyLoveRequestManager.getInstance(getActivity()).execute(getAlbums, new LoadAlbumsRequestListener(getActivity()));

        rootView.findViewById(ru.quavinia.android.R.id.btn_edit_apply).setOnClickListener(view -> savePhotoEdits());

        avatarButton = (Button) rootView.findViewById(ru.quavinia.android.R.id.btn_photo_set_as_avatar);

        // The avatar button is hidden when the photo already is the avatar, sits in the last
        // album, or PhotosUtils.canSetAsAvatar rejects it.
        if (photo.isAvatar()
                || photo.isInLastAlbum()
                || !PhotosUtils.canSetAsAvatar(photo)) {
            avatarButton.setVisibility(View.GONE);
        } else {
            avatarButton.setVisibility(View.VISIBLE);
            avatarButton.setOnClickListener(view -> setPhotoAsAvatar());
        }

        // Removing comments and deleting both ask for confirmation first; only OK sends the
        // request, and Cancel just closes the dialog.
        rootView.findViewById(ru.quavinia.android.R.id.btn_photo_remove_comments).setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(R.string.ok, (dialog, which) -> removeComments());
            builder.setNegativeButton(R.string.cancel, null);
            TextView msgView = (TextView) View.inflate(getActivity(), R.layout.dialog_delete, null);
            msgView.setText(R.string.confirm_delete_photos_comments);
            builder.setView(msgView);
            builder.show();
        });

        rootView.findViewById(ru.quavinia.android.R.id.btn_photo_remove).setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(R.string.ok, (dialog, which) -> deletePhoto());
            builder.setNegativeButton(R.string.cancel, null);
            TextView msgView = (TextView) View.inflate(getActivity(), R.layout.dialog_delete, null);
            msgView.setText(R.string.confirm_delete_photo);
            builder.setView(msgView);
            builder.show();
        });
    }

    /**
     * If no child has the tag, nothing changes.
     */
    private void checkTaggedBox(LinearLayout additionalProperties, String tag) {
        CheckBox v = (CheckBox) additionalProperties.findViewWithTag(tag);
        if (v != null) {
            v.setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View rootView = inflater.inflate(R.layout.fragment_profile_edit_photo, container, false);

        login = getArguments().getString("login");
        photo = (Photo) getArguments().getParcelable("photo");

        // The lists are fields of the fragment instance, so they are cleared here before bindViews
        // rebuilds them for the new view.
        checkedOptions.clear();
        albumIds.clear();
        albumNames.clear();

        descriptionField = (EditText) rootView.findViewById(ru.quavinia.android.R.id.add_photo_description);
        albumSpinner = (Spinner) rootView.findViewById(ru.quavinia.android.R.id.add_photo_album);

        bindViews(rootView);

        return rootView;
    }

    /**
     * A new adapter replaces any earlier one, and the same row layout is used for the closed
     * spinner and its drop-down.
     */
    public void fillAlbumSpinner(Spinner albums, List<String> values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_right_item, (List) values);
        adapter.setDropDownViewResource(R.layout.spinner_text_right_item);

        albums.setAdapter(adapter);
    }

}
