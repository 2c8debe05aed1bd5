/*
 * Feeds a list view from a caller-owned list of string maps, making or reusing one row view per
 * entry and filling it with that entry's picture and ID text.
 */
package com.lansaTro.camera.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaTro.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per device: the picture whose resource id is the "image" entry (decimal text) and the
 * "id" entry.
 */
public class AvailableDeviceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> data;

	public AvailableDeviceAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows arrive still showing the previous entry's picture and text, so both are
		// set again on every call, not only after inflation.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.available_device_list, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.device_img);
		TextView text = (TextView) convertView.findViewById(R.id.device_text);
		HashMap<String, String> item = data.get(position);
		// The "image" value must parse as a decimal int naming a drawable; a missing or
		// non-numeric value makes parseInt throw NumberFormatException out of getView.
		img.setImageResource(Integer.parseInt(item.get("image")));
		text.setText("ID " + item.get("id"));
		return convertView;
	}
}
