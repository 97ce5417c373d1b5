/*
 * Base for one block of a sectioned list. Subclasses supply the content count, layout and view
 * holder for items, and they can add a header, footer or empty layout by returning a non-zero
 * layout id. state decides whether the body shows content rows or one placeholder row, and visible
 * lets the adapter skip the whole section.
 */
package ru.quavinia.android.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Раздел списка: необязательные заголовок и подвал, между ними содержимое
 * либо заглушка для пустого состояния.
 */
public abstract class Section {
	public enum State {
		ITEM, EMPTY
	}

	private State state = State.ITEM;

	private boolean visible = true;

	public void setState(State state) {
		this.state = state;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public abstract int getContentCount();

	public abstract int getItemLayoutId();

	public abstract RecyclerView.ViewHolder createItemViewHolder(View view);

	public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int itemPosition);

	public int getEmptyLayoutId() {
		return 0;
	}

	public RecyclerView.ViewHolder createEmptyViewHolder(View view) {
		return null;
	}

	public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder) {
	}

	/**
	 * A zero layout id means the part is absent; hasHeader and hasFooter test exactly this, so
	 * overriding the id alone adds that row to the count.
	 */
	public int getFooterLayoutId() {
		return 0;
	}

	public RecyclerView.ViewHolder createFooterViewHolder(View view) {
		return null;
	}

	public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
	}

	public int getHeaderLayoutId() {
		return 0;
	}

	public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
		return null;
	}

	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
	}

	public boolean isSelectable(int itemPosition) {
		return true;
	}

	/**
	 * positionInSection already excludes the header row; in EMPTY state it is ignored and the
	 * placeholder is bound instead.
	 */
	public final void bindViewHolder(RecyclerView.ViewHolder holder, int positionInSection) {
		switch (state) {
			case EMPTY: {
				onBindEmptyViewHolder(holder);
				break;
			}
			case ITEM: {
				onBindItemViewHolder(holder, positionInSection);
				break;
			}
			default: {
				throw new IllegalStateException();
			}
		}
	}

	public int getSectionItemCount() {
		// одна будет заглушка для пустого представления(state = State.EMPTY)
		int result = 1;
		switch (state) {
			case EMPTY: {
				break;
			}
			case ITEM: {
				result = getContentCount();
				break;
			}
			default: {
				throw new IllegalStateException();
			}
		}
		// In ITEM state, 5 content rows plus a header and a footer give 7; in EMPTY state, a
		// header alone gives 2.
		return result + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
	}

	public boolean hasFooter() {
		return getFooterLayoutId() != 0;
	}

	public boolean hasHeader() {
		return getHeaderLayoutId() != 0;
	}

	public boolean isVisible() {
		return visible;
	}

	public State getState() {
		return state;
	}
}
