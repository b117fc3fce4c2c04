/*
 * Keeps two parallel lists, header positions and header titles, which findSections rebuilds at
 * construction and whenever the wrapped adapter reports a change. Every other method maps a list
 * position through them, either to a header or, by subtracting the headers before it, to the
 * wrapped adapter's position. Header rows get one extra view type after the wrapped adapter's
 * types.
 */
package com.ixvito.mobile.android.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and puts a header row before each run of items that share a section
 * title (given by the Sectionizer). Positions count the headers; headers cannot be clicked and
 * getItem gives null for them.
 */
public class SimpleSectionAdapter<T> extends BaseAdapter {

	private final BaseAdapter listAdapter;
	private final Context context;
	private final int sectionHeaderLayout;
	private final int sectionTitleTextViewId;
	private final Sectionizer<T> sectionizer;

	/** Header positions with their titles, in list order. */
	private final List<Integer> headerPositions = new ArrayList<Integer>();
	private final List<String> headerTitles = new ArrayList<String>();

	public SimpleSectionAdapter(Context context, BaseAdapter listAdapter, int sectionHeaderLayout,
			int sectionTitleTextViewId, Sectionizer<T> sectionizer) {
		this.context = context;
		this.listAdapter = listAdapter;
		this.sectionHeaderLayout = sectionHeaderLayout;
		this.sectionTitleTextViewId = sectionTitleTextViewId;
		this.sectionizer = sectionizer;
		// Sections have to exist before the list first asks for the count; the observer then keeps
		// them in step with the wrapped data.
		findSections();
		listAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				findSections();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				findSections();
				notifyDataSetInvalidated();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void findSections() {
		headerPositions.clear();
		headerTitles.clear();
		String previous = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			String title = sectionizer.getSectionTitleForItem((T) listAdapter.getItem(i));
			// A header opens at the first item and wherever a title differs from the one just
			// before it, so equal titles that are not adjacent get separate headers.
			if (previous == null || !previous.equals(title)) {
				// A header's list position is the item index plus the headers already placed. With
				// items A, A, B, the headers land at 0 and 3 (B is item 2, with one header before
				// it), and the items at 1, 2 and 4.
				headerPositions.add(i + headerPositions.size());
				headerTitles.add(title);
				previous = title;
			}
		}
	}

	private boolean isHeader(int position) {
		return headerPositions.contains(position);
	}

	/** The wrapped adapter's position for a list position that is not a header. */
	private int itemPosition(int position) {
		int headersBefore = 0;
		for (int header : headerPositions) {
			// In the A, A, B example, position 4 has headers 0 and 3 before it, so it maps to
			// wrapped item 4 - 2 = 2.
			if (header < position) {
				headersBefore++;
			}
		}
		return position - headersBefore;
	}

	@Override
	public int getCount() {
		return listAdapter.getCount() + headerPositions.size();
	}

	@Override
	public Object getItem(int position) {
		return isHeader(position) ? null : listAdapter.getItem(itemPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return listAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Headers use the number just past the wrapped adapter's view types, which matches the
		// extra type counted in getViewTypeCount.
		return isHeader(position) ? listAdapter.getViewTypeCount()
				: listAdapter.getItemViewType(itemPosition(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row, so that header rows stay
		// unclickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position) && listAdapter.isEnabled(itemPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isHeader(position)) {
			return listAdapter.getView(itemPosition(position), convertView, parent);
		}
		// Because headers have their own view type, a recycled convertView at a header position is
		// already a header view and can be reused.
		View header = convertView;
		if (header == null) {
			header = LayoutInflater.from(context).inflate(sectionHeaderLayout, parent, false);
		}
		TextView title = (TextView) header.findViewById(sectionTitleTextViewId);
		// indexOf finds this header's slot in headerPositions, and the title at the same index in
		// the parallel list is the text shown.
		title.setText(headerTitles.get(headerPositions.indexOf(position)));
		return header;
	}
}
