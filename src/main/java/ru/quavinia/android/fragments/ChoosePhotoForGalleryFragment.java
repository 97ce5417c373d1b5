/*
 * Shows a grid of gallery photos passed in as arguments and returns the tapped photo's position to
 * the host activity. newInstance stores the list in the arguments bundle under "photos", and
 * onCreateView reads it back and wraps GalleryAdapter so each cell gets a click listener. A tap
 * sets RESULT_OK with the position in the "choose" extra and finishes the activity.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dating.mylove.R;

import java.util.ArrayList;

import ru.quavinia.android.adapters.GalleryAdapter;
import ru.quavinia.android.object.PhotoGallery;

public class ChoosePhotoForGalleryFragment extends Fragment {

    private ArrayList<PhotoGallery> photos;

    private GridView galleryGrid;

    /**
     * onCreateView reads the list only from the arguments, so the fragment must be created through
     * this factory.
     */
    public static ChoosePhotoForGalleryFragment newInstance(ArrayList<PhotoGallery> photos) {
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("photos", photos);
        ChoosePhotoForGalleryFragment instance = new ChoosePhotoForGalleryFragment();
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_choose_photo, container, false);
        photos = getArguments().getParcelableArrayList("photos");

        galleryGrid = (GridView) view.findViewById(ru.quavinia.android.R.id.gallery);

        // Without an activity, no adapter is set and the grid stays empty.
        if (getActivity() != null) {
            galleryGrid.setAdapter(new GalleryAdapter(getActivity(), R.layout.list_gallery_shose_item, photos) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    View view = super.getView(position, convertView, parent);
                    // The listener is set again on every getView call, so a recycled cell reports
                    // the position it shows now rather than an earlier one.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Activity activity = getActivity();
                            if (activity == null) return;

                            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("choose", position));
                            activity.finish();
                        }
                    });
                    return view;
                }
            });
        }
        return view;
    }

}
