/*
 * Feeds a spinner of chat folders. The closed spinner shows only the selected folder's title. Each
 * drop-down row shows a title, an unread marker, an edit button and, for the two action entries,
 * an icon. getFolderTitle swaps localized strings in for the inbox and black folders, and taps on
 * a row's name or edit button go to the listener given at construction.
 */
package ru.quavinia.android.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.dating.mylove.R;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.adapters.viewholders.FolderViewHolder;
import ru.quavinia.android.model.chat.ChatFolder;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.interfaces.OnArrayAdapterItemClick;

public class ChatFoldersAdapter extends ArrayAdapter<ChatFolder> implements SpinnerAdapter {

	/**
	 * System names whose rows hide the edit button, matched by exact, case-sensitive contains.
	 */
	private static final ArrayList<String> systemFolderNames = new ArrayList<String>() {
		{
			add("inbox");
			add("favorites");
			add("trash");
			add("black");
			add("new_folder_action");
			add("filter_folder_action");
		}
	};

	OnArrayAdapterItemClick<ChatFolder> itemClickListener;
	/**
	 * The same list passed to ArrayAdapter; getCount and the drop-down rows read it directly.
	 */
	private List<ChatFolder> folders;
	private LayoutInflater inflater;
	/**
	 * Folder shown in the closed spinner; while it is null, getSelectedFolder supplies an inbox
	 * placeholder.
	 */
	private ChatFolder selectedFolder;

	public ChatFoldersAdapter(Activity activity, int layoutResourceId, List<ChatFolder> objects,
							  OnArrayAdapterItemClick<ChatFolder> itemClickListener) {
		super(activity, layoutResourceId, objects);
		folders = objects;
		this.itemClickListener = itemClickListener;
		inflater = activity.getLayoutInflater();
	}

	/**
	 * Builds the drop-down row for the folder at the given position,
	 * reusing the ViewHolder of convertView when one is given.
	 */
	public View createFolderView(int position, View convertView, final ViewGroup parent) {
		FolderViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_folder_spinner, parent, false);
			holder = new FolderViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}

		ChatFolder folder = folders.get(position);
		holder.folderName.setText(getFolderTitle(folder));

		// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
		// with the unread state.
		holder.folderMessageInd.setVisibility(folder.getUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);

		if (systemFolderNames.contains(folder.getSysName())) {
			holder.folderEditButton.setVisibility(View.GONE);
		} else {
			holder.folderEditButton.setVisibility(View.VISIBLE);
		}

		// Only the two action entries get an icon; every other row hides the image with GONE,
		// which also clears a recycled row's icon.
		if ("new_folder_action".equalsIgnoreCase(folder.getSysName())) {
			holder.folderCategoryImage.setVisibility(View.VISIBLE);
			Drawable ico = getContext().getResources().getDrawable(UserUtil.getNewFolderIcon());
			holder.folderCategoryImage.setImageDrawable(ico);
		} else if ("filter_folder_action".equalsIgnoreCase(folder.getSysName())) {
			holder.folderCategoryImage.setVisibility(View.VISIBLE);
			Drawable ico = getContext().getResources().getDrawable(UserUtil.getFilterFolderIcon());
			holder.folderCategoryImage.setImageDrawable(ico);
		} else {
			holder.folderCategoryImage.setVisibility(View.GONE);
		}

		// Listeners are set on every bind, so a recycled row reports its current folder and
		// position, not those of the row it was first built for.
		holder.folderName.setOnClickListener(v -> itemClickListener.onItemClick(folder, position));
		holder.folderEditButton.setOnClickListener(v -> itemClickListener.onItemEdit(folder));


		return convertView;
	}

	/**
	 * Returns the folder's own name, except that inbox becomes folder_common and black becomes
	 * folder_black, compared case-insensitively; e.g. sysName INBOX shows the folder_common text.
	 */
	public String getFolderTitle(ChatFolder folder) {

		String title = folder.getFolderName();

		if ("inbox".equalsIgnoreCase(folder.getSysName())) {
			title = getContext().getString(R.string.folder_common);
		} else if ("black".equalsIgnoreCase(folder.getSysName())) {
			title = getContext().getString(R.string.folder_black);
		}

		return title;
	}

	public ChatFolder getSelectedFolder() {
		if (selectedFolder == null) {
			// Lazily creates and caches an inbox folder, so the closed spinner always has a title;
			// setSelectedFolder(null) restores this default on the next call.
			selectedFolder = new ChatFolder("inbox", getContext().getString(R.string.folder_common));
		}
		return selectedFolder;
	}

	public void setSelectedFolder(ChatFolder folder) {
		selectedFolder = folder;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createFolderView(position, convertView, parent);
	}


	/**
	 * Closed-spinner view: ignores position and always shows the selected folder's title, with
	 * icon, edit button and unread marker hidden.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_folder_spinner, parent, false);
			holder = new FolderViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}

		holder.folderCategoryImage.setVisibility(View.GONE);
		holder.folderEditButton.setVisibility(View.GONE);

		holder.folderName.setText(getFolderTitle(getSelectedFolder()));
		holder.folderName.setGravity(4);
		holder.folderMessageInd.setVisibility(View.GONE);

		return convertView;
	}
}
