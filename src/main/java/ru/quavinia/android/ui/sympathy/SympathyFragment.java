/*
 * Wires four buttons to the view model and renders whatever paging resource it publishes. showPage
 * picks the first user with score 0 as the current card. When a successful page holds none, it
 * asks once for the next page, tracked by requestedPage so the same cursor isn't asked for twice.
 * A like remembers the user in liked, so the send result can show MatchDialog for that user. The
 * page list is cleared and reloaded when the view is set up, and again after a paid super sympathy
 * returns RESULT_OK.
 */
package ru.quavinia.android.ui.sympathy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dating.mylove.R;

import ru.quavinia.android.Injection;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.ui.common.EventObserver;
import ru.quavinia.android.ui.sympathy.pay.PaySympathyActivity;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UriHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.vo.Paging;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;

/**
 * The sympathy page: one user at a time, from the pages the server offers; like, skip or a paid
 * super sympathy moves on to the next, and a like that is mutual shows the match.
 */
public class SympathyFragment extends Fragment {

    private static final int REQUEST_SUPER_SYMPATHY = 1;

    private SympathyViewModel viewModel;
    private SympathyViewModel.User me;
    /**
     * Null while no card is shown; every button checks it, so taps on the empty state do nothing.
     */
    private SympathyUser current;
    /** The user of the last like, whose answer may tell of a match. */
    private SympathyUser liked;
    /**
     * The next cursor already asked for, which stops showPage from loading it again when a page is
     * observed once more; it is reset to null wherever the pages are cleared.
     */
    private String requestedPage;

    private View cardView;
    private ImageView photoView;
    private TextView nameView;
    private TextView infoView;
    private View emptyView;
    private View progressView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sympathy, container, false);
        cardView = view.findViewById(R.id.card_view);
        photoView = view.findViewById(R.id.photo);
        nameView = view.findViewById(R.id.name);
        infoView = view.findViewById(R.id.info);
        emptyView = view.findViewById(R.id.empty);
        progressView = view.findViewById(R.id.progress);

        view.findViewById(R.id.like).setOnClickListener(v -> {
            if (current != null) {
                liked = current;
                // liked is set before the request so the result handler knows whom to show in the
                // match dialog; a second like before the answer overwrites it.
                viewModel.requestSend(current.getLogin());
            }
        });
        view.findViewById(R.id.skip).setOnClickListener(v -> {
            if (current != null) {
                viewModel.requestSympathy(current.getLogin());
            }
        });
        view.findViewById(R.id.super_sympathy).setOnClickListener(v -> {
            if (current != null) {
                PaySympathyActivity.startForResult(this, current.getLogin(), current.getName(), REQUEST_SUPER_SYMPATHY);
            }
        });
        photoView.setOnClickListener(v -> {
            if (current != null) {
                NavigationUtils.openProfileFromSource(getActivity(), current.getLogin(), NavigationSource.sympathy);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment; the click listeners wired in onCreateView use it only once a
        // tap happens.
        viewModel = ViewModelProviders.of(this, Injection.provideSympathyViewModelFactory()).get(SympathyViewModel.class);
        // All observers are tied to the view lifecycle and stop with the view.
        viewModel.getUser().observe(getViewLifecycleOwner(), user -> me = user);
        viewModel.getPages().observe(getViewLifecycleOwner(), this::showPage);
        viewModel.getSendResult().observe(getViewLifecycleOwner(), new EventObserver<>(result -> {
            onLikeResult(result);
            return null;
        }));
        viewModel.getSympathyResult().observe(getViewLifecycleOwner(), new EventObserver<>(result -> {
            if (result.status == Resource.Status.ERROR) {
                ToastHelper.showError(getContext(), result.message == null ? getString(R.string.error_connection) : result.message);
            }
            return null;
        }));
        // requestedPage is reset together with clearPages, so the first page after a reload isn't
        // blocked by a cursor from before.
        requestedPage = null;
        viewModel.clearPages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SUPER_SYMPATHY && resultCode == Activity.RESULT_OK) {
            // paid for: the server no longer offers that user, the pages start over
            requestedPage = null;
            viewModel.clearPages();
        }
    }

    /** Shows the first user not yet liked or skipped; past the last one, the next page is asked for. */
    private void showPage(Resource<Paging<SympathyUserAndPhotos>> result) {
        if (result == null) {
            return;
        }
        // The progress view follows only the status; an ERROR still goes on to render whatever
        // data came with it.
        progressView.setVisibility(result.status == Resource.Status.LOADING ? View.VISIBLE : View.GONE);
        if (result.status == Resource.Status.ERROR) {
            ToastHelper.showError(getContext(), result.message == null ? getString(R.string.error_connection) : result.message);
        }
        Paging<SympathyUserAndPhotos> page = result.data;
        // current is reset every time, so a page with no score-0 user, or with null data, leaves
        // the empty view shown.
        current = null;
        if (page != null && page.items != null) {
            for (SympathyUserAndPhotos item : page.items) {
                if (item.getUser() != null && item.getUser().getScore() == 0) {
                    current = item.getUser();
                    break;
                }
            }
        }
        // The next page is asked for only on SUCCESS, with more available and a new cursor. If
        // page.next is "p2" and requestedPage is already "p2", nothing happens, so a repeated
        // emission can't loop. While loading or on error, no request is made.
        if (current == null && page != null && page.hasMore && page.next != null
                && result.status == Resource.Status.SUCCESS && !page.next.equals(requestedPage)) {
            requestedPage = page.next;
            viewModel.loadPages(page.next);
        }
        bind(current);
    }

    private void bind(SympathyUser user) {
        cardView.setVisibility(user == null ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(user == null ? View.VISIBLE : View.GONE);
        if (user == null) {
            return;
        }
        nameView.setText(user.getName() + ", " + user.getAge());
        infoView.setText(user.getCity());
        // The 540 avatar is preferred, with a fall back to 180. With neither, Glide is cleared
        // first so that an earlier load still running can't replace the placeholder later.
        String photo = user.getAvatar540() != null ? user.getAvatar540() : user.getAvatar180();
        if (photo != null) {
            GlideApp.with(photoView).load(photo).placeholder(UserUtil.getPhotoPlaceholder(user.getSex())).into(photoView);
        } else {
            GlideApp.with(photoView).clear(photoView);
            photoView.setImageResource(UserUtil.getPhotoPlaceholder(user.getSex()));
        }
    }

    private void onLikeResult(Resource<ru.quavinia.android.vo.SympathySend> result) {
        if (result.status == Resource.Status.ERROR) {
            ToastHelper.showError(getContext(), result.message == null ? getString(R.string.error_connection) : result.message);
        } else if (result.status == Resource.Status.SUCCESS && result.data != null && result.data.getMatch()
                && liked != null && isAdded()) {
            // Only a successful answer flagged as a match shows the dialog, and only while the
            // fragment is added, since showing needs the parent fragment manager. If the user
            // stream hasn't delivered yet, me is null and its sex and avatar are passed as null.
            MatchDialog.Companion.newInstance(
                    me == null ? null : me.getSex(),
                    me == null ? null : me.getAvatar(),
                    liked.getLogin(),
                    liked.getName(),
                    liked.getSex(),
                    UriHelper.toUri(liked.getAvatar180())
            ).show(getParentFragmentManager(), "match_dialog");
        }
    }
}
