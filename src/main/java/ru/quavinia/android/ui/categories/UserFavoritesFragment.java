/*
 * Shows the favorites list page by page and lets entries be removed. loadFavorites sends a paged
 * request, and LoadFavoritesRequestListener appends each reply to users, advances page and clears
 * loading. An empty or missing result ends paging. A scroll listener asks for more near the end,
 * while loading and endReached keep at most one page request in flight. A generation counter
 * stamped on each listener lets reload() ignore replies sent before a reset. Removal updates the
 * local list by name once the server call finishes.
 */
package ru.quavinia.android.ui.categories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.ObjectsCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.object.FavoriteUser;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.UsersAdapter;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;

public class UserFavoritesFragment extends NavigationFragment {

  private LinearLayoutManager layoutManager;
  private SwipeableUsersAdapter<FavoriteUser> favoritesAdapter;
  private RecyclerView recyclerView;
  /**
   * Next page to request; starts at 1 and grows only after a reply that carries a "users" key.
   */
  private int page = 1;
  private ArrayList<FavoriteUser> users = new ArrayList<>();
  /**
   * True between sending a page request and handling its current-generation reply; blocks
   * overlapping loads.
   */
  private boolean loading = false;
  /**
   * Bumped by reload(); each load listener keeps the value that was current when it was created.
   */
  private int generation = 0;
  private boolean endReached = false;
  private View progressView;
  private TextView emptyView;

  private void hideProgress() {
    progressView.setVisibility(View.GONE);
  }

  private void loadFavorites() {
    if (loading || endReached) {
        return;
    }

    // Set before sending so that scroll callbacks during the request return early.
    loading = true;
    Request request = new Request(237);
    // Page 1 carries no paging keys. Later pages send page and the previous page number, for
    // example page=2 and ps_page=1.
    if (page > 1) {
        request.put("page", page);
        request.put("ps_page", page - 1);
    }

    // The same activity reference is used for the request manager and the listener's context.
    FragmentActivity activity = getActivity();
    MyLoveRequestManager.getInstance(activity)
        .execute(request, new LoadFavoritesRequestListener(activity));
  }

  /**
   * Reached from the click listener for users whose status is not allowed. Choosing item 0, the
   * only item, removes the favorite; cancel closes the dialog.
   */
  private void showRemoveDialog(final FavoriteUser user) {
    if (user == null || getActivity() == null) {
        return;
    }
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setTitle(getString(R.string.user_deleted));
    alert.setItems(
        new CharSequence[] {getString(R.string.delete_from_favorites)},
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case 0:
                removeFavorite(user);
                break;
            }
          }
        });
    alert.setNegativeButton(R.string.cancel, null);
    alert.show();
  }

  private void appendUsers(List<FavoriteUser> newUsers) {
    // The adapter is created in onCreateView; a reply that arrives before that is dropped.
    if (favoritesAdapter == null) {
        return;
    }
    users.addAll(newUsers);
    // Submits a new copy, because ListAdapter ignores a second submit of the same list instance
    // and would not diff the appended rows.
    favoritesAdapter.submitList(Lists.newArrayList(users));

    updateEmptyView(users.isEmpty());
  }

  private void updateEmptyView(boolean isEmpty) {
    if (isEmpty) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  /**
   * Sends the removal request with the favorite's login. On completion it flips the passed
   * object's subscribed flag, and only while the fragment is attached does it show a gendered
   * toast and remove every row with the same name. Matching by name follows areItemsTheSame.
   */
  public void removeFavorite(final FavoriteUser favoriteUser) {
    Request request = new Request(257);
    request.put("login", favoriteUser.getLogin());
    MyLoveRequestManager.getInstance(getActivity())
        .execute(
            request,
            new DefaultRequestListener(getActivity()) {
              @Override
              public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                favoriteUser.setSubscribed(!favoriteUser.isSubscribed());
                // True picks the _b message and false the _g message, each formatted with the
                // display name.
                boolean that = UserUtil.isMale(favoriteUser.getGender());
                FragmentActivity activity = getActivity();
                if (activity != null) {
                  ToastHelper.show(
                      activity,
                      that
                          ? UserFavoritesFragment.this.getString(R.string.delete_from_favorites_b, favoriteUser.getDisplayName())
                          : UserFavoritesFragment.this.getString(R.string.delete_from_favorites_g, favoriteUser.getDisplayName()));
                  Iterator<FavoriteUser> iterator = users.iterator();

                  while (iterator.hasNext()) {
                    FavoriteUser user = iterator.next();
                    if (ObjectsCompat.equals(user.getName(), favoriteUser.getName())) {
                        iterator.remove();
                    }
                  }

                  // Resubmits a copy after removal so that the diff sees the removed rows, and the
                  // empty notice appears if none are left.
                  favoritesAdapter.submitList(Lists.newArrayList(users));
                  updateEmptyView(users.isEmpty());
                }
              }
            });
  }

  /**
   * Resets the paging state before loading; a response to a request already in flight is ignored.
   */
  public void reload() {
    generation++;
    loading = false;
    page = 1;
    endReached = false;
    users.clear();
    loadFavorites();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 is the one passed to startForResult in the click listener. An OK result from
    // the profile screen refetches from page 1.
    if (resultCode == Activity.RESULT_OK && requestCode == 1) {
      reload();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_user_list, container, false);
    recyclerView = view.findViewById(R.id.users_list);
    emptyView = view.findViewById(R.id.notify);
    progressView = view.findViewById(R.id.progress);
    UsersAdapter.UserOnClickListener<FavoriteUser> clickListener =
        (favorite) -> {
            // An allowed status opens the profile with the favorites navigation path as its
            // source; otherwise only the remove dialog is offered.
            if (UserUtil.isAllowed(favorite.getStatus())) {
                ProfileAlienActivity.startForResult(
                    UserFavoritesFragment.this,
                    favorite.getLogin(),
                    NavigationSource.favorites.getPath(),
                    1);
            } else {
                showRemoveDialog(favorite);
            }
        };
    emptyView.setText(R.string.you_havent_favorite_users);
    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emptyView, 0, R.drawable.empty_favorites, 0, 0);
    // Rows match by name and are rebound only when avatar or status differs.
    DiffUtil.ItemCallback<FavoriteUser> diffCallback =
        new DiffUtil.ItemCallback<FavoriteUser>() {
          @Override
          public boolean areContentsTheSame(FavoriteUser oldItem, FavoriteUser newItem) {
            return ObjectsCompat.equals(oldItem.getAvatar(), newItem.getAvatar())
                && ObjectsCompat.equals(oldItem.getStatus(), newItem.getStatus());
          }

          @Override
          public boolean areItemsTheSame(FavoriteUser oldItem, FavoriteUser newItem) {
            return ObjectsCompat.equals(oldItem.getName(), newItem.getName());
          }
        };
    // removeFavorite is the delete listener, so the swipe action and the context menu remove
    // directly, without the dialog.
    favoritesAdapter =
        new SwipeableUsersAdapter<>(
            clickListener,
            this::removeFavorite,
            "user_remove_from_favorites",
            Param.create("source", "favorites_users"),
            diffCallback);

    layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setAdapter(favoritesAdapter);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new PaddingDividerItemDecorator(getContext(), 1));
    recyclerView.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

            // Loads when the last visible row is within 10 of the end. For example, 4 children
            // with the first visible at 8 and 15 items gives 12 >= 5. A first-visible value of -1,
            // meaning no rows are laid out, is excluded.
            if (visibleItemCount + pastVisiblesItems >= totalItemCount - 10
                && pastVisiblesItems >= 0) {
              loadFavorites();
            }
          }
        });

    // Requests page 1; the scroll listener fetches the rest.
    loadFavorites();

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  class LoadFavoritesRequestListener extends DefaultRequestListener {
    /**
     * Captured when the listener is constructed, just before its request goes out.
     */
    private final int requestGeneration = generation;

    public LoadFavoritesRequestListener(Context context) {
      super(context);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
      super.onRequestFinished(request, resultData);
      // A reply from before a reload is dropped without clearing loading, which reload() already
      // reset for the newer request.
      if (requestGeneration != generation) {
        return;
      }
      hideProgress();
      // No "users" key ends paging; appending an empty list still updates the empty notice.
      if (!resultData.containsKey("users")) {
        endReached = true;
          appendUsers(new ArrayList<>());
      } else {
          List<FavoriteUser> newUsers = resultData.getParcelableArrayList("users");
          page++;
          // A page with no rows stops further loading.
          endReached = newUsers.isEmpty();
          appendUsers(newUsers);
      }
      // Cleared after appending, so that the next scroll can request another page.
      loading = false;
    }
  }
}
