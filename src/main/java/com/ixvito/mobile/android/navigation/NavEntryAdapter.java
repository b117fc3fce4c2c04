/*
 * Builds the slide-out menu's rows from the item list, choosing one of two row kinds per position
 * by asking each item isSection(). Header rows are TextViews styled in code and reported disabled,
 * so the list never selects them. Other rows use the platform's activated single-line layout with
 * white text. The two view types keep the list from recycling a header as an entry or the reverse.
 */
package com.ixvito.mobile.android.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The slide-out menu's rows: section headers (small bold caps, not selectable) and entries (the
 * label; the checked entry shows activated). Each list position is the item's index in the list
 * given, headers included.
 */
public class NavEntryAdapter extends ArrayAdapter<Item> {

	private static final int TYPE_ENTRY = 0;
	private static final int TYPE_SECTION = 1;

	private final LayoutInflater inflater;

	public NavEntryAdapter(Context context, ArrayList<Item> items) {
		// Resource id 0 is passed because getView builds every row itself and never relies on the
		// superclass's inflation.
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the count of distinct values getItemViewType returns (0 and 1), or ListView
		// recycling breaks.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isSection() ? TYPE_SECTION : TYPE_ENTRY;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled position by position.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		TextView row;
		if (item.isSection()) {
			// A recycled convertView here is always an earlier header, so it keeps its styling and
			// only the text changes.
			row = convertView instanceof TextView ? (TextView) convertView : newSectionRow();
			row.setText(((SectionItem) item).title);
		} else {
			row = convertView instanceof TextView ? (TextView) convertView
					: (TextView) inflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false);
			row.setText(((EntryItem) item).navItem);
			row.setTextColor(Color.WHITE); // on the menu's dark nav_bg
		}
		return row;
	}

	private TextView newSectionRow() {
		TextView header = new TextView(getContext());
		// 8dp in pixels; at density 2.0 that is 16, giving left and top 32, right 16, bottom 8.
		int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getContext().getResources().getDisplayMetrics()));
		header.setPadding(padding * 2, padding * 2, padding, padding / 2);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setTextColor(Color.GRAY);
		header.setAllCaps(true);
		return header;
	}
}
