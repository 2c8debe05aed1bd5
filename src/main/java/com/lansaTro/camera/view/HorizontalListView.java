/*
 * A scroll view holding one horizontal LinearLayout. setAdapter moves the data-set observer to the
 * new adapter. fill, which runs then and on every change, brings the row's children in line with
 * the adapter's items and offers each existing child as the convertView for its index.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Row of an adapter's item views side by side that scrolls sideways. The row is rebuilt when
 * the adapter's data changes; the views already shown are handed back to the adapter to reuse.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// Views made by the old adapter are not offered to the new one.
		row.removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	private void fill() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			View child = adapter.getView(i, old, row);
			// A new view replaces the old one at index i; a reused view stays where it is.
			if (child != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				row.addView(child, i);
			}
		}
		// Drops leftover children when the count shrinks: 5 children for 3 items removes indices 3
		// and 4.
		while (row.getChildCount() > count) {
			row.removeViewAt(count);
		}
	}
}
