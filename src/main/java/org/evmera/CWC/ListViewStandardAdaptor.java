/*
 * Adapts a list of heading and item rows for a ListView, with one view type per kind so a recycled
 * view always has the layout its row needs. getView inflates list_item or list_heading only when
 * no view is handed in, then fills in the text. Item rows alternate their background by rowCount.
 */
package org.evmera.CWC;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows heading rows as their title alone and item rows as title and detail. Every other item
 * row (odd rowCount) gets MDGuideline.alternateColor.
 */
public class ListViewStandardAdaptor extends ArrayAdapter<ListViewCommon> {
	
	public ListViewStandardAdaptor(Context context, List<ListViewCommon> rowItems) {
		// The resource id 0 is never used, because getView is overridden and inflates its own
		// layouts.
		super(context, 0, rowItems);
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 1 for items and 0 for headings must match the layout getView picks, since the list
		// only passes back a convertView of the same type.
		return (getItem(position) instanceof ListViewItem) ? 1 : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewCommon row = getItem(position);
		if (convertView == null) {
			int layout = (row instanceof ListViewItem) ? R.layout.list_item : R.layout.list_heading;
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		
		if (row instanceof ListViewItem) {
			((TextView) convertView.findViewById(R.id.title)).setText(row.title);
			((TextView) convertView.findViewById(R.id.detail)).setText(((ListViewItem) row).detail);
			// Even rows are set TRANSPARENT explicitly because a recycled view may still carry an
			// odd row's colour. rowCount 1 and 3 take the alternate colour, while 0 and 2 stay
			// clear.
			convertView.setBackgroundColor(row.rowCount % 2 == 1 ? Color.parseColor(MDGuideline.alternateColor) : Color.TRANSPARENT);
		} else {
			((TextView) convertView).setText(row.title);
		}
		
		return convertView;
	}
}
