/*
 * Shows a horizontal strip of gallery photos read through a CursorLoader from
 * GalleryContentProvider, with the panel hidden until the first cursor arrives. Tapping a photo
 * whose login is the stored user's login offers to remove it with a server request. Tapping any
 * other photo navigates to that login. A connectivity broadcast receiver, registered in
 * onCreateView and unregistered in u(), hides the panel while ConnectionUtil reports no connection
 * and shows it again otherwise.
 */
package ru.quavinia.android.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ru.quavinia.android.activities.PayGalleryActivity;
import ru.quavinia.android.database.contentprovider.GalleryContentProvider;
import ru.quavinia.android.database.tables.GalleryTable;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.views.HorizontalListView;

public class GalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GalleryAdapter adapter;
    private HorizontalListView galleryList;

    private TextView setInGalleryView;
    private View setInGallery;

    /**
     * Hidden until the first cursor arrives, and toggled after that by connectionReceiver.
     */
    private View galleryPanelView;

    /**
     * Hides the panel when ConnectionUtil reports "No", ignoring case, and shows it otherwise.
     * Only GONE and VISIBLE are switched, so an INVISIBLE panel is left as it is. It runs on the
     * main thread, after onCreateView has assigned galleryPanelView.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectionUtil.getConnectionType(context).equalsIgnoreCase("No")) {
                if (galleryPanelView.getVisibility() == View.VISIBLE) {
                    galleryPanelView.setVisibility(View.GONE);
                }
            } else {
                if (galleryPanelView.getVisibility() == View.GONE) {
                    galleryPanelView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Must stay paired with the unregister call in u(), since unregistering a receiver that is not
     * registered throws.
     */
    private void registerConnectionReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectionReceiver, intentFilter);
    }

    /**
     * Sends request code 287 with the gallery id. The toast is shown only while the fragment is
     * attached, because getActivity() and getResources() need that.
     */
    private void removePhotoFromGallery(final String id) {
        Request request = new Request(287);
        request.put("gallery_id", id);

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {

            @Override
            public void onRequestDone() {
                super.onRequestDone();
            }

            @Override
            public void a(Request request, Bundle resultData) {
                super.a(request, resultData);

                if (getActivity() != null) {
                    ToastHelper.showToast(getActivity(), getResources().getString(R.string.photo_was_removed_from_gallery));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated against container without attaching it, so the container's layout params apply
        // to the root.
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

        registerConnectionReceiver();

        galleryPanelView = ButterKnife.findById(rootView, ru.quavinia.android.R.id.gallery_panel_view);

        galleryList = ButterKnife.findById(rootView, ru.quavinia.android.R.id.gallery);
        galleryList.setTag("gallery");
        // The adapter starts with no cursor; the loader callbacks below swap one in.
        adapter = new GalleryAdapter(getActivity(), null, 0);
        galleryList.setAdapter(adapter);
        galleryList.setOnItemClickListener(this);

        setInGalleryView = ButterKnife.findById(rootView, ru.quavinia.android.R.id.set_in_gallery_view);
        setInGallery = ButterKnife.findById(rootView, ru.quavinia.android.R.id.set_in_gallery);

        // Tapping the set-in-gallery view opens PayGalleryActivity.
        setInGalleryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PayGalleryActivity.class));
            }
        });

        // Stays hidden until onLoadFinished makes it visible.
        galleryPanelView.setVisibility(View.GONE);

        getLoaderManager().a(2, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {

                // Rows are ordered by descending _id, and the same sort string appends a limit of
                // 50 rows.
                CursorLoader cursorLoader = new CursorLoader(getActivity(), GalleryContentProvider.contentUri,
                        GalleryTable.columns, null, null, "_id desc limit 50");

                return cursorLoader;
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // swapCursor does not close the old cursor, which the loader owns. Dropping it
                // here keeps the adapter from using a cursor the loader is about to close.
                adapter.swapCursor(null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Each result replaces the adapter's cursor and shows the panel, even when the
                // result has no rows.
                adapter.swapCursor(data);
                galleryPanelView.setVisibility(View.VISIBLE);

            }
        });

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // CursorAdapter hands back its shared cursor moved to this position. login and _id are
        // copied out now because the cursor moves again as other rows bind.
        Cursor item = (Cursor) parent.getItemAtPosition(position);
        if (item != null) {
            final String login = item.getString(item.getColumnIndex("login"));
            final String photoId = item.getString(item.getColumnIndex("_id"));
            // A login that matches the stored login, ignoring case, marks the user's own photo,
            // which can be removed after confirmation. Any other photo navigates to that login
            // with the gallery source once runWhenViewsReady runs the task.
            if (login.equalsIgnoreCase(AppPreferences.getInstance().getLogin())) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.remove_photo_from_gallery)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removePhotoFromGallery(photoId);
                            }
                        })
                        .show();
            } else {
                AppViewsHelper.runWhenViewsReady(new Runnable() {
                    @Override
                    public void run() {
                        NavigationUtils.navigate(getActivity(), login, NavigationSource.gallery);
                    }
                });
            }
        }
    }

    /**
     * Holds the photo and label views. It is created once in newView and stored as the item view's
     * tag.
     */
    static class GalleryViewHolder {

        public GalleryViewHolder(View view) {
            this.photo = (ImageView) view.findViewById(ru.quavinia.android.R.id.foto);
            this.casperLabel = (TextView) view.findViewById(ru.quavinia.android.R.id.gallery_photo_casper_tv);
        }

        ImageView photo;
        TextView casperLabel;
    }

    static class GalleryAdapter extends CursorAdapter {

        /**
         * RGB_565 uses 2 bytes per pixel instead of 4, and IN_SAMPLE_POWER_OF_2 decodes with a
         * power-of-two sample size.
         */
        private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .a(true)
                .b(true)
                .c(true).d(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        private GalleryAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View view, Context context, final Cursor cursor) {
            // The label is made visible on every bind because item views are recycled and a
            // previous photo's load may have hidden it.
            final GalleryViewHolder holder = (GalleryViewHolder) view.getTag();
            holder.casperLabel.setVisibility(View.VISIBLE);
            if (cursor != null) {
                // avatar_180 is preferred and avatar_100 is used when it is empty. If both are
                // empty nothing is loaded and the label stays visible.
                String src = cursor.getString(cursor.getColumnIndex("avatar_180"));
                if (TextUtils.isEmpty(src))
                    src = cursor.getString(cursor.getColumnIndex("avatar_100"));
                if (!TextUtils.isEmpty(src))
                    ImageLoader.getInstance().displayImage(src, holder.photo, displayOptions,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void a(String imageUri, View view) {
                                }

                                // Completion and failure both hide the label.
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.casperLabel.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    holder.casperLabel.setVisibility(View.GONE);
                                }
                            },
                            new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                    final int factor = current / total;
                                    holder.casperLabel.setAlpha(Math.round(1 - factor));
                                }
                            });
            }
        }

        /**
         * Stores a new holder as the tag, which bindView reads back without a null check.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = View.inflate(context , R.layout.list_gallery_item, null);
            view.setTag(new GalleryViewHolder(view));
            return view;
        }

    }

    /**
     * Unregisters the receiver registered in onCreateView, after calling super.u().
     */
    @Override
    public void u() {
        super.u();
        getActivity().unregisterReceiver(connectionReceiver);
    }
}
