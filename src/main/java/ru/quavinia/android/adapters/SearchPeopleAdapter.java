/*
 * Shows people search results in a list where, whenever there are results, position 0 is a header
 * row and result rows follow, shifted by one. getCount, getItem and getItemViewType all apply this
 * offset. getView fills a SearchViewHolder either with a result's avatar, online, VIP and
 * photo-count markers or with the header's text and styling.
 */
package ru.quavinia.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dating.mylove.R;

import java.util.List;

import ru.quavinia.android.adapters.viewholders.SearchViewHolder;
import ru.quavinia.android.model.search.result.SearchResult;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.UserUtil;

public class SearchPeopleAdapter extends ArrayAdapter {
	/**
	 * View-type values returned by getItemViewType; the header type is used only at position 0
	 * with a non-empty list.
	 */
	private static int TYPE_HEADER = 1;
	private static int TYPE_RESULT = 2;
	/**
	 * Header text; when it is empty, the header shows the add_in_search string instead.
	 */
	private String emptyText;

	private Context context;
	private List<SearchResult> results;

	public SearchPeopleAdapter(Context context, List<SearchResult> results, String emptyText) {
		super(context, R.layout.block_search_result, results);
		this.context = context;
		this.emptyText = emptyText;
		this.results = results;
	}

	/**
	 * Maps a list position to a result by subtracting the header row, e.g. position 1 gives
	 * results[0]; it expects positions from 1 upward.
	 */
	public SearchResult getResult(int position) {
		return (SearchResult) super.getItem(position - 1);
	}

	public void setEmptyText(String s) {
		emptyText = s;
	}

	@Override
	public int getCount() {
		// With results, one row is added for the header, e.g. 3 results give 4 rows; with none,
		// the count is 0 and no header row exists.
		return results.size() == 0 ? super.getCount() : super.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return getResult(position);
	}

	@Override
	public int getItemViewType(int position) {
		return (position == 0) && (results.size() != 0) ? TYPE_HEADER : TYPE_RESULT;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		int itemType = getItemViewType(position);
		// Header rows have no result, so only result rows call getResult.
		SearchResult peopleSearch = itemType == TYPE_HEADER ? null : getResult(position);

		SearchViewHolder holder;
		// A recycled view without a tag is inflated again, because the holder lookup needs the
		// tag.
		if ((view == null) || (view.getTag() == null)) {
			view = View.inflate(getContext().getApplicationContext(), R.layout.block_search_result, null);
			holder = new SearchViewHolder();
			holder.photoImage = (ImageView) view.findViewById(ru.quavinia.android.R.id.foto);
			holder.secondText = (TextView) ButterKnife.findById(view, ru.quavinia.android.R.id.search_rating_place);
			holder.badgeImage = (ImageView) ButterKnife.findById(view, ru.quavinia.android.R.id.search_promotion_text);
			holder.footerView = ButterKnife.findById(view, ru.quavinia.android.R.id.search_result_paleceholder);
			holder.divider = ButterKnife.findById(view, ru.quavinia.android.R.id.search_rating_up);
			holder.topView = view.findViewById(ru.quavinia.android.R.id.online);
			holder.bottomView = view.findViewById(ru.quavinia.android.R.id.vip_marker);
			holder.middleView = ButterKnife.findById(view, ru.quavinia.android.R.id.photos_count_panel);
			holder.firstText = (TextView) ButterKnife.findById(view, ru.quavinia.android.R.id.photos_count);

			view.setTag(holder);
		} else {
			holder = (SearchViewHolder) view.getTag();
		}

		if ((itemType == TYPE_RESULT) && (peopleSearch != null)) {
			// Result rows first undo header styling that a recycled view may carry: clear
			// background, hide divider, text and badge.
			holder.footerView.setBackgroundColor(0);
			holder.divider.setVisibility(View.GONE);
			holder.secondText.setVisibility(View.GONE);
			holder.badgeImage.setVisibility(View.GONE);
			if (peopleSearch.getSex() == null) {
				Log.e("SearchPeopleAdapter", "peopleSearch.getSex() cannot be null");
			}
			// Default avatar chosen by sex, used when there is no usable avatar URL.
			int defaultPhotoResource = UserUtil.getDefaultAvatar(peopleSearch.getSex());
			String url = peopleSearch.getAvatar100();
			if (TextUtils.isEmpty(url)) {
				Log.e("SearchPeopleAdapter", "peopleSearch.getAvatar100() cannot be null");
			}
			// The photo loads only when the URL is non-empty and PhotosUtils accepts the result's
			// avatar. The photo-count panel shows only for more than one photo, e.g. 3 shows "3"
			// and 1 hides it.
			if ((!TextUtils.isEmpty(url)) && (PhotosUtils.isValidAvatar(peopleSearch))) {
				Glide.with(context).load(url).into(holder.photoImage);
				if (peopleSearch.getOnline() == null) {
					Log.e("SearchPeopleAdapter", "peopleSearch.getOnline() cannot be null");
				}
				if (peopleSearch.getOnline()) {
					holder.topView.setVisibility(View.VISIBLE);
				} else {
					holder.topView.setVisibility(View.GONE);
				}
				if (peopleSearch.getIsVip() == null) {
					Log.e("SearchPeopleAdapter", "peopleSearch.getIsVip() cannot be null");
				}
				if (peopleSearch.getIsVip()) {
					holder.bottomView.setVisibility(View.VISIBLE);
				} else {
					holder.bottomView.setVisibility(View.GONE);
				}
				if (peopleSearch.getPhotosCount() == null) {
					Log.e("SearchPeopleAdapter", "peopleSearch.getPhotosCount() cannot be null");
				}
				int i = peopleSearch.getPhotosCount();
				if (i > 1) {
					holder.firstText.setText(Integer.toString(i));
					holder.middleView.setVisibility(View.VISIBLE);
				} else {
					holder.middleView.setVisibility(View.GONE);
				}

			} else {
				// Clearing the pending Glide request keeps an earlier load for this recycled view
				// from replacing the default avatar.
				Glide.with(context).clear(holder.photoImage);
				holder.photoImage.setImageResource(defaultPhotoResource);
				holder.middleView.setVisibility(View.GONE);
				if (peopleSearch.getOnline() == null) {
					Log.e("SearchPeopleAdapter", "peopleSearch.getOnline() cannot be null");
				}
				if (peopleSearch.getOnline()) {
					holder.topView.setVisibility(View.VISIBLE);
				} else {
					holder.topView.setVisibility(View.GONE);
				}
				if (peopleSearch.getIsVip() == null) {
					Log.e("SearchPeopleAdapter", "peopleSearch.getIsVip() cannot be null");
				}
				if (peopleSearch.getIsVip()) {
					holder.bottomView.setVisibility(View.VISIBLE);
				} else {
					holder.bottomView.setVisibility(View.GONE);
				}
			}
		} else {
			// Header row: clears any image and result markers, then shows the divider, the
			// highlight background and the text line; the badge appears only alongside custom
			// emptyText.
			Glide.with(context).clear(holder.photoImage);
			holder.photoImage.setImageDrawable(null);
			holder.topView.setVisibility(View.GONE);
			holder.bottomView.setVisibility(View.GONE);
			holder.middleView.setVisibility(View.GONE);
			holder.secondText.setVisibility(View.VISIBLE);
			holder.footerView.setBackgroundColor(getContext().getResources().getColor(R.color.menu_button_up_color));
			holder.divider.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(emptyText)) {
				holder.badgeImage.setVisibility(View.VISIBLE);
				holder.secondText.setText(emptyText);
			} else {
				holder.badgeImage.setVisibility(View.GONE);
				holder.secondText.setText(context.getString(R.string.add_in_search));
			}
		}
		return view;
	}
}
