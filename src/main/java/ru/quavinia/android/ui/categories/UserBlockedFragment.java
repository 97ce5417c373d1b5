/*
 * Shows the blocked list page by page and lets entries be unblocked. loadBlockedUsers sends a
 * paged request, and LoadBlockedUsersRequestListener appends each page to users, advances page and
 * clears loading. An empty or missing result sets endReached. A scroll listener asks for more when
 * the view nears the end, and the loading and endReached flags keep at most one page request in
 * flight. Each listener records generation, so reload() can drop replies to requests sent before a
 * reset. Unblocking removes matching entries locally once the server call finishes and resubmits a
 * copy of the list.
 */
package ru.quavinia.android.ui.categories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import ru.quavinia.android.object.BlockedUser;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.UsersAdapter;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;

public class UserBlockedFragment extends NavigationFragment {

  private LinearLayoutManager layoutManager;
  private SwipeableUsersAdapter<BlockedUser> blockedAdapter;
  private RecyclerView recyclerView;
  /**
   * Next page to request; starts at 1 and grows only after a reply that carries a "users" key.
   */
  private int page = 1;
  /**
   * True from sending a page request until its current-generation reply arrives; blocks
   * overlapping requests.
   */
  private boolean loading = false;
  private boolean endReached = false;
  /**
   * Bumped by reload(); each load listener keeps the value that was current when it was created.
   */
  private int generation = 0;
  /**
   * The accumulated rows. The adapter always receives a fresh copy, because ListAdapter ignores a
   * resubmitted instance of the same list and would not diff the changes.
   */
  private List<BlockedUser> users = new ArrayList<>();
  private View progressView;
  private TextView emptyView;

  private void hideProgress() {
    progressView.setVisibility(View.GONE);
  }

  private void loadBlockedUsers() {
    if (loading || endReached) {
        return;
    }

    // Set before sending so that scroll events fired while the request is pending return early.
    loading = true;
    Request request = new Request(238);
    // Page 1 is sent with no paging keys. Later pages also carry the previous page number; for
    // example, page 3 sends page=3 and ps_page=2.
    if (page > 1) {
        request.put("page", page);
        request.put("ps_page", page - 1);
    }

    MyLoveRequestManager.getInstance(getActivity())
        .execute(request, new LoadBlockedUsersRequestListener(getActivity()));
  }

  /**
   * Reached from the click listener for users whose status is not allowed. Picking the only item,
   * index 0, unblocks; cancel just closes the dialog.
   */
  private void showUnblockDialog(final BlockedUser user) {
    if (user == null || getActivity() == null) {
        return;
    }
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setTitle(getString(R.string.user_deleted));
    alert.setItems(
        new CharSequence[] {getString(R.string.unblock)},
        (di, i) -> {
          switch (i) {
            case 0:
              unblockUser(user);
              break;
          }
        });
    alert.setNegativeButton(R.string.cancel, null);
    alert.show();
  }

  private void appendUsers(ArrayList<BlockedUser> newUsers) {
    // The adapter exists only after onCreateView, so a reply that arrives earlier changes nothing.
    if (blockedAdapter == null) {
        return;
    }
    users.addAll(newUsers);
    blockedAdapter.submitList(Lists.newArrayList(users));

    // Shows the empty notice when nothing has been collected, for example when the first page
    // comes back empty.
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
   * Sends the unblock request with the user's login. When it finishes while the fragment is
   * attached, shows a gendered toast, removes every row whose name equals this user's and
   * resubmits. Matching by name follows areItemsTheSame, so duplicates that arrived on different
   * pages all go.
   */
  public void unblockUser(final BlockedUser user) {
    Request request = new Request(259);
    request.put("login", user.getLogin());
    MyLoveRequestManager.getInstance(getActivity())
        .execute(
            request,
            new DefaultRequestListener(getActivity()) {
              @Override
              public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                // True selects the _b message and false the _g message; both include the display
                // name.
                boolean that = UserUtil.isMale(user.getGender());
                FragmentActivity activity = getActivity();
                if (activity != null) {
                  ToastHelper.show(
                      activity,
                      that
                          ? UserBlockedFragment.this.getString(R.string.delete_from_block_b, user.getDisplayName())
                          : UserBlockedFragment.this.getString(R.string.delete_from_block_g, user.getDisplayName()));
                  Iterator<BlockedUser> iterator = users.iterator();

                  while (iterator.hasNext()) {
                    BlockedUser blockedUser = iterator.next();
                    if (ObjectsCompat.equals(blockedUser.getName(), user.getName())) {
                        iterator.remove();
                    }
                  }

                  blockedAdapter.submitList(Lists.newArrayList(users));
                  updateEmptyView(users.isEmpty());
                }
              }
            });
  }

  public void reload() {
    // Resets the paging state before loading; a response to a request already in flight is
    // ignored.
    page = 1;
    endReached = false;
    generation++;
    loading = false;
    users.clear();
    loadBlockedUsers();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 matches the one passed to startForResult in the click listener. An OK result
    // from the profile screen reloads the whole list from page 1.
    if (resultCode == Activity.RESULT_OK && requestCode == 1) {
      reload();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_user_list, container, false);
    progressView = view.findViewById(R.id.progress);
    recyclerView = view.findViewById(R.id.users_list);
    emptyView = view.findViewById(R.id.notify);
    emptyView.setText(R.string.you_have_no_one_blocked);
    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emptyView, 0, R.drawable.empty_block, 0, 0);

    UsersAdapter.UserOnClickListener<BlockedUser> clickListener =
        (user) -> {
          // An allowed status opens the profile for a result; otherwise the only option offered is
          // the unblock dialog.
          if (UserUtil.isAllowed(user.getStatus())) {
              ProfileAlienActivity.startForResult(UserBlockedFragment.this, user.getLogin(), "-blocked-list", 1);
          } else {
              showUnblockDialog(user);
          }
        };
    // Rows match by name, and a row is rebound only when its avatar or status changes.
    DiffUtil.ItemCallback<BlockedUser> diffCallback =
        new DiffUtil.ItemCallback<BlockedUser>() {
          @Override
          public boolean areContentsTheSame(BlockedUser oldItem, BlockedUser newItem) {
            return ObjectsCompat.equals(oldItem.getAvatar(), newItem.getAvatar())
                && ObjectsCompat.equals(oldItem.getStatus(), newItem.getStatus());
          }

          @Override
          public boolean areItemsTheSame(BlockedUser oldItem, BlockedUser newItem) {
            return ObjectsCompat.equals(oldItem.getName(), newItem.getName());
          }
        };
      // unblockUser is the delete listener, so the swipe action and the context menu both unblock
      // directly, with no dialog.
      blockedAdapter =
              new SwipeableUsersAdapter<>(
                      clickListener,
                      this::unblockUser,
                      "user_remove_from_blocked",
                      Param.create("source", "blocked_users"),
                      diffCallback);

    layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new PaddingDividerItemDecorator(getContext(), 1));
    recyclerView.setAdapter(blockedAdapter);
    recyclerView.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

            // Loads once the last visible row is within 10 of the end. For example, 5 children
            // with the first visible at 12 and 20 items gives 17 >= 10.
            // findFirstVisibleItemPosition returns -1 when no row is laid out, and the second
            // condition skips that case.
            if (visibleItemCount + pastVisiblesItems >= totalItemCount - 10
                && pastVisiblesItems >= 0) {
              loadBlockedUsers();
            }
          }
        });

    // Starts with page 1; further pages come from the scroll listener.
    loadBlockedUsers();

    return view;
  }

  class LoadBlockedUsersRequestListener extends DefaultRequestListener {

    /**
     * The field initializer runs when the listener is constructed, which is just before its
     * request is sent.
     */
    private final int requestGeneration = generation;

      public LoadBlockedUsersRequestListener(Context context) {
      super(context);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
      super.onRequestFinished(request, resultData);
      // A stale reply returns without touching loading, because reload() has already reset it for
      // the new request.
      if (requestGeneration != generation) {
        return;
      }
      hideProgress();
      // A result with no "users" key ends paging, and the empty append still refreshes the empty
      // notice.
      if (!resultData.containsKey("users")) {
        endReached = true;
        appendUsers(new ArrayList<>());
      } else {
          ArrayList<BlockedUser> newUsers = resultData.getParcelableArrayList("users");
          page++;
          // An empty page stops further loads even though page has already advanced.
          endReached = newUsers.isEmpty();
          appendUsers(newUsers);
      }
      // Cleared last, so that the next scroll can request the following page.
      loading = false;
    }
  }
}
