/*
 * A RecyclerView ListAdapter for user rows whose foreground can be swiped aside to reveal a delete
 * action. A long press on the card also offers removal through a context menu. Rows are diffed
 * with the caller's ItemCallback, and each row wraps a UsersAdapter.ViewHolder that renders the
 * card. Both removal paths pass the bound user to the delete listener and log an analytics event
 * with source and analyticsParam; only the Param differs, swipeMenu or contextMenu. The source
 * string also chooses the context menu's label.
 */
package ru.quavinia.android.ui.categories;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.xenione.libs.swipemaker.SwipeLayout;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.object.BaseUserInfo;
import ru.quavinia.android.ui.common.OnClickListener;
import ru.quavinia.android.ui.common.UsersAdapter;

public class SwipeableUsersAdapter<T extends BaseUserInfo>
    extends ListAdapter<T, SwipeableUsersAdapter<T>.ViewHolder> {

  /**
   * Handed to the inner UsersAdapter.ViewHolder and also set directly on the card in bind.
   */
  private final UsersAdapter.UserOnClickListener<T> clickListener;
  private OnClickListener<T> deleteListener;
  /**
   * Serves both as the analytics event name and as the key that picks the context menu label.
   */
  private final String source;
  private final Param analyticsParam;

  public SwipeableUsersAdapter(
      UsersAdapter.UserOnClickListener<T> clickListener,
      OnClickListener<T> deleteListener,
      String source,
      Param analyticsParam,
      DiffUtil.ItemCallback<T> callback) {
    super(callback);
    this.clickListener = clickListener;
    this.deleteListener = deleteListener;
    this.source = source;
    this.analyticsParam = analyticsParam;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    T user = getItem(position);
    holder.bind(user);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.item_swipeable_user, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onViewRecycled(ViewHolder holder) {
    super.onViewRecycled(holder);
    // Slides the foreground back to offset 0 so that a reused row does not show up already swiped
    // open for another user.
    holder.foregroundView.translateTo(0);
  }

  class ViewHolder extends RecyclerView.ViewHolder
      implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {

    private final SwipeLayout foregroundView;
    private final View deleteAction;
    /**
     * Built over the same item view, so its userCard lies inside this row.
     */
    UsersAdapter.ViewHolder<T> userViewHolder;
    /**
     * Holds the last bound user for onMenuItemClick, because the menu callback does not carry the
     * item.
     */
    private T user;

    public ViewHolder(View view) {
        super(view);
        this.foregroundView = view.findViewById(R.id.foregroundView);
        this.deleteAction = view.findViewById(R.id.delete_action);
        this.userViewHolder = new UsersAdapter.ViewHolder<>(view, clickListener);
    }

    public void bind(T user) {
      this.user = user;
      // Listeners are set again on every bind so that they capture the current user rather than
      // one from an earlier binding of this recycled holder.
      userViewHolder.userCard.setOnClickListener(view -> clickListener.onUserClick(user));
      userViewHolder.userCard.setOnCreateContextMenuListener(this);
      userViewHolder.userCard.setOnLongClickListener(
          view -> {
            // Opens the menu built by onCreateContextMenu; returning true consumes the long press.
            view.showContextMenu();
            return true;
          });
      deleteAction.setOnClickListener(
          v -> {
            deleteListener.accept(user);
            AnalyticsUtils.trackEvent(source, analyticsParam, Param.swipeMenu);
          });
      userViewHolder.bind(user);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      menu.setHeaderTitle(R.string.choose_action);
      int text;
      // For example, source "user_remove_from_blocked" yields an unblock item. Any other source
      // returns before anything is added, so the menu shows only its header.
      switch (source) {
        case "user_remove_from_favorites":
          text = R.string.delete_from_favorites;
          break;
        case "user_remove_from_blocked":
          text = R.string.unblock;
          break;
        default:
          return;
      }
      // The single item uses id Menu.FIRST, which is the id onMenuItemClick matches, and this
      // holder handles the click.
      menu.add(0, Menu.FIRST, 0, text).setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
      switch (item.getItemId()) {
        case Menu.FIRST:
          deleteListener.accept(user);
          AnalyticsUtils.trackEvent(source, analyticsParam, Param.contextMenu);
          return true;
      }
      // Returning false for any other id leaves the click to the menu's default handling.
      return false;
    }
  }
}
