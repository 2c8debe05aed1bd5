/*
 * Shows each ImageType of a caller-owned list as a single picture cell, and returns the ImageType
 * itself as the item so a tap handler can read the chosen model back.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.ImageType;

import java.util.ArrayList;

/**
 * Grid of camera models to choose from, one picture (ImageType.getSrcId()) per cell.
 */
public class DeviceImgAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ImageType> types;

	public DeviceImgAdapter(Context context, ArrayList<ImageType> types) {
		this.context = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device_img, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.item_device_img);
		// getSrcId() must be a drawable resource id; the recycled cell's previous picture is
		// always replaced here, as the cell holds nothing else.
		img.setImageResource(types.get(position).getSrcId());
		return convertView;
	}
}
