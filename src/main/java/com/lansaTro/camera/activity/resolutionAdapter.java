/*
 * Shows a fixed array of resolution labels, one text row each, with the label itself as the item
 * and its index as the id.
 */
package com.lansaTro.camera.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansaTro.camera.R;

/**
 * One row per resolution label.
 */
public class resolutionAdapter extends BaseAdapter {
	private Context context;
	private String[] resolutions;

	public resolutionAdapter(Context context, String[] resolutions) {
		this.context = context;
		// The caller's array is held by reference, so changing its entries changes the rows at the
		// next redraw; its length fixes the row count.
		this.resolutions = resolutions;
	}

	@Override
	public int getCount() {
		return resolutions.length;
	}

	@Override
	public Object getItem(int position) {
		return resolutions[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the row keeps the layout
			// parameters from its XML.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_resolution, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.item_resolution_text);
		text.setText(resolutions[position]);
		return convertView;
	}
}
