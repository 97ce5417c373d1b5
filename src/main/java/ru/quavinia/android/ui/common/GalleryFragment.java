/*
 * Base fragment that shows a horizontal, snapping strip of gallery photos backed by
 * GalleryViewModel. Subclasses call initViews to wire the list, the adapter and the button that
 * opens PayGalleryActivity. onActivityCreated then creates the view model and observes its result,
 * and onStart asks it to refresh every time the fragment starts. Tapping a photo either offers to
 * remove the user's own photo, through a confirmation dialog and a request, or opens the other
 * user's profile.
 */
package ru.quavinia.android.ui.common;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.Injection;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.gallery.GalleryViewModel;
import ru.quavinia.android.ui.gallery.GalleryViewModelFactory;
import ru.quavinia.android.ui.gallery.PayGalleryActivity;
import ru.quavinia.android.ui.search.GalleryAdapter;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Resource;

public abstract class GalleryFragment extends NavigationFragment {

    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View setInGalleryView;
    private GalleryViewModelFactory viewModelFactory;
    private GalleryViewModel viewModel;

    /**
     * Sends a removal request carrying the gallery id. On success a toast is shown only if the
     * fragment is still attached to an activity, because the reply can arrive after it has left.
     */
    private void removeFromGallery(String galleryId) {
        Request request = new Request(287);
        request.put("gallery_id", galleryId);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                if (GalleryFragment.this.getActivity() != null) {
                    ToastHelper.showToast(GalleryFragment.this.getActivity(),
                            GalleryFragment.this.getResources().getString(R.string.photo_was_removed_from_gallery));
                }
            }

            @Override
            public void handleGenericError() {
                super.handleGenericError();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        viewModel.refresh();
    }

    protected void initViews(View view) {
        recyclerView = view.findViewById(R.id.gallery);
        recyclerView.setTag("gallery");

        // The item callback compares the photo owner with the stored login, ignoring case. A match
        // offers removal; anything else, including a null login, opens that user's profile.
        adapter = new GalleryAdapter(GlideApp.with(this),
                (userId, galleryId) -> {
                    String userID = AppPreferences.getInstance().getLogin();
                    if (userId.equalsIgnoreCase(userID)) {
                        // Looking up the dialog by tag first stops a second tap from stacking
                        // another confirmation on top of one already showing.
                        QuestionDialog fragment = (QuestionDialog) getParentFragmentManager().findFragmentByTag("delete_photo");
                        if (fragment == null) {
                            fragment = QuestionDialog.createDialog();
                            fragment.setMessageId(R.string.remove_photo_from_gallery);
                            fragment.setNegativeButton(R.string.cancel, null);
                            fragment.setPositiveButton(R.string.ok, v -> removeFromGallery(galleryId));
                            fragment.show(getParentFragmentManager(), "delete_photo");
                        }
                    } else {
                        AppViewsHelper.runAction(() -> NavigationUtils.openProfileFromSource(getActivity(), userId, NavigationSource.gallery));
                    }
                }
        );
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.gallery_indent), 0, 1, false, true);
        recyclerView.addItemDecoration(itemDecoration);
        StartSnapHelper snapHelper = new StartSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        setInGalleryView = view.findViewById(R.id.set_in_gallery_view);
        setInGalleryView.setOnClickListener(v -> {
            AnalyticsUtils.trackEvent("screen_GalleryFragment_pressUp");
            PayGalleryActivity.startFromFragment(this);
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModelFactory = Injection.provideGalleryViewModelFactory();
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(GalleryViewModel.class);
        // The observer uses adapter and layoutManager, so initViews must have run before this
        // point, for example from onViewCreated, which precedes onActivityCreated.
        viewModel.getResult().observe(getViewLifecycleOwner(), resource -> {
            // Null results are skipped. Every other status submits its data, so loading and error
            // results also update the list.
            if (resource == null) {
                return;
            }
            adapter.submitList(resource.data);
            // Only a successful load scrolls back, and only when the strip is not already at its
            // first item. The scroll is posted so it runs on a later loop pass instead of inside
            // this callback.
            if (resource.status == Resource.Status.SUCCESS && layoutManager.findFirstVisibleItemPosition() > 0) {
                recyclerView.post(() -> recyclerView.smoothScrollToPosition(0));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // recyclerView is set only by initViews, which also sets setInGalleryView, so this check
        // covers fragments whose views were never initialised.
        if (this.recyclerView != null) {
            recyclerView.setAdapter(null);
            setInGalleryView.setOnClickListener(null);
        }
    }
}
