/*
 * RecyclerView adapter that lays the visible Sections end to end in one list and sends each row to
 * its section's header, footer, item or empty handlers. findResult maps an adapter position to its
 * section and to that section's first and last positions by walking the sections in order. Every
 * bind and type lookup goes through it, so each call takes time linear in the number of sections.
 * View types pack the section index and the row kind into one int, which onCreateViewHolder
 * decodes to ask the right section for a holder.
 */
package ru.quavinia.android.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * sectionStart and sectionEnd are inclusive adapter positions and include the header and
	 * footer rows.
	 */
	private static class FindResult {
		private final Section section;

		private final int sectionIndex;

		private final int sectionStart;

		private final int sectionEnd;

		private FindResult(Section section, int sectionIndex, int sectionStart, int sectionEnd) {
			this.section = section;
			this.sectionIndex = sectionIndex;
			this.sectionStart = sectionStart;
			this.sectionEnd = sectionEnd;
		}

		/**
		 * For a section that starts at 4 and has a header, position 5 gives content row 5 - 4 - 1
		 * = 0.
		 */
		private int getPositionInSection(int position) {
			return position - sectionStart - (section.hasHeader() ? 1 : 0);
		}

		private boolean isFooter(int position) {
			return section.hasFooter() && position == sectionEnd;
		}

		private boolean isHeader(int position) {
			return section.hasHeader() && position == sectionStart;
		}
	}

	private List<Section> sections = new ArrayList<>();

	/**
	 * Visible sections of 4 rows and then 3 rows cover positions 0-3 and 4-6, so position 5
	 * returns the second section with start 4 and end 6. Hidden sections are skipped but still
	 * advance sectionIndex, so a section's view types do not change when others are hidden. A
	 * position past the last row throws.
	 */
	private FindResult findResult(int position) {
		int sectionStart = 0;
		for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
			Section section = sections.get(sectionIndex);
			if (!section.isVisible()) {
				continue;
			}

			final int sectionEnd = sectionStart + section.getSectionItemCount() - 1;
			if (sectionStart <= position && position <= sectionEnd) {
				return new FindResult(section, sectionIndex, sectionStart, sectionEnd);
			}

			// не подходит под условие выше, пробуем искать дальше
			sectionStart = sectionEnd + 1;
		}
		throw new IllegalStateException();
	}

	private RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, Section section) {
		return section.createItemViewHolder(
			inflate2(section.getItemLayoutId(), viewGroup)
		);
	}

	private RecyclerView.ViewHolder createEmptyViewHolder(ViewGroup viewGroup, Section section) {
		return section.createEmptyViewHolder(
			inflate2(section.getEmptyLayoutId(), viewGroup)
		);
	}

	private RecyclerView.ViewHolder createFooterViewHolder(ViewGroup viewGroup, Section section) {
		return section.createFooterViewHolder(
			inflate2(section.getFooterLayoutId(), viewGroup)
		);
	}

	private RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup viewGroup, Section section) {
		return section.createHeaderViewHolder(
			inflate2(section.getHeaderLayoutId(), viewGroup)
		);
	}

	private View inflate2(int layoutId, ViewGroup viewGroup) {
		return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		FindResult findResult = findResult(position);
		if (findResult.isHeader(position)) {
			findResult.section.onBindHeaderViewHolder(holder);
		} else if (findResult.isFooter(position)) {
			findResult.section.onBindFooterViewHolder(holder);
		} else {

			findResult.section.bindViewHolder(holder, findResult.getPositionInSection(position));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Reverses getItemViewType: i / 4 is the index in sections and i % 4 is the row kind, so
		// type 10 means sections.get(2) and a content item.
		Section section = sections.get(i/4);
		RecyclerView.ViewHolder result;
		switch (i % 4) {
			case 3: {
				result = createEmptyViewHolder(viewGroup, section);
				break;
			}
			case 2: {
				result = createItemViewHolder(viewGroup, section);
				break;
			}
			case 1: {
				result = createFooterViewHolder(viewGroup, section);
				break;
			}
			case 0: {
				result = createHeaderViewHolder(viewGroup, section);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid viewType");
			}
		}
		return result;
	}

	/**
	 * Only appends; the RecyclerView is not notified, so sections should be added before the
	 * adapter is attached or followed by a notify call.
	 */
	public void addSection(Section section) {
		sections.add(section);
	}

	public int getSectionType(int position) {
		return getItemViewType(position) % 4;
	}

	/**
	 * Можно ли выбрать элемент в указанной позиции
	 */
	public boolean isSelectable(int position) {
		boolean selectable;
		// Header, footer and empty rows are always selectable; only content rows ask their
		// section.
		switch (getSectionType(position)) {
			case 0: // header
			case 1: // footer
			case 3: {
				selectable = true;
				break;
			}
			case 2: {
				final FindResult findResult = findResult(position);
				selectable = findResult.section.isSelectable(findResult.getPositionInSection(position));
				break;
			}
			default: {
				throw new IllegalStateException();
			}
		}
		return selectable;
	}

	// возвращаем общее число элементов всех видимых разделов
	@Override
	public int getItemCount() {
		int result = 0;
		for (Section section : sections) {
			if (!section.isVisible()) {
				continue;
			}
			result += section.getSectionItemCount();
		}

		return result;
	}

	@Override
	public int getItemViewType(int position) {
		FindResult findResult = findResult(position);
		Section section = findResult.section;
		// Row kinds are 0 header, 1 footer, 2 content item and 3 empty placeholder; each section
		// gets four codes, so one section's codes never overlap another's.
		int result = findResult.sectionIndex * 4;
		if (findResult.isHeader(position)) {
			result += 0;
		} else if (findResult.isFooter(position)) {
			result += 1;
		} else {
			switch (section.getState()) {
				case EMPTY: {
					result += 3;
					break;
				}
				case ITEM: {
					result += 2;
					break;
				}
				default: {
					throw new IllegalStateException();
				}
			}
		}
		return result;
	}
}
