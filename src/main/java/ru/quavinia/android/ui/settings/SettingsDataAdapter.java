/*
 * RecyclerView adapter that shows each SettingsData entry's name in a list_item_settings_data row.
 * Taps on the whole row go to the click callback given at construction, with the tapped element
 * and its position.
 */
package ru.quavinia.android.ui.settings;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dating.mylove.R;

import java.util.ArrayList;

import ru.quavinia.android.object.SettingsData;
import ru.quavinia.android.utils.interfaces.OnRecyclerViewClickCallback;

public class SettingsDataAdapter extends RecyclerView.Adapter<SettingsDataAdapter.ViewHolder> {

	/**
	 * The caller's list itself, so later changes to it are seen by getItemCount and binding.
	 */
	private final ArrayList<SettingsData> items;
	private final OnRecyclerViewClickCallback<SettingsData> clickCallback;

	public SettingsDataAdapter(ArrayList<SettingsData> data, OnRecyclerViewClickCallback<SettingsData> clickCallback) {
		this.clickCallback = clickCallback;
		this.items = data;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		bindItem(holder, position);
	}

	private void bindItem(ViewHolder holder, int position) {
		SettingsData element = items.get(position);
		holder.bind(element, position, clickCallback);
	}

	public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_data, parent, false);
		return new ViewHolder(v);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private TextView nameView;

		public ViewHolder(View itemView) {
			super(itemView);
			// Looks up the name view once per holder, not on each bind.
			nameView = (TextView) itemView.findViewById(ru.quavinia.android.R.id.settings_name_tv);
		}

		public void bind(final SettingsData element, final int position,
						 final OnRecyclerViewClickCallback<SettingsData> clickCallback) {

			nameView.setText(element.name);

			// Replaced on every bind, so a recycled row reports its current element; position is
			// the one captured at bind time, which can be stale if items move without a rebind.
			itemView.setOnClickListener(v -> clickCallback.onItemClick(element, position));

		}

	}

}
