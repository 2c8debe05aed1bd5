/*
 * Lists devices as rows, each with an icon and an "ID " label. devices_Type is a parallel list
 * read at the same position as devices_Data, so it needs at least as many entries.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaTro.camera.R;

import java.util.ArrayList;

public class WifiAdapter extends BaseAdapter {
	private Context context;
	ArrayList<String> devices_Data;
	ArrayList<Integer> devices_Type;
	private LayoutInflater layoutInflater;

	public WifiAdapter(Context context, ArrayList<String> devices_Data, ArrayList<Integer> devices_Type) {
		this.context = context;
		this.devices_Data = devices_Data;
		layoutInflater = LayoutInflater.from(context);
		this.devices_Type = devices_Type;
	}

	public int getCount() {
		return devices_Data.size();
	}

	public Object getItem(int position) {

		return devices_Data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// The holder is stored in the view tag on inflation and read back when a row is recycled.
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.available_device_list, null);
			holder = new ViewHolder();
			holder.deviceImg = (ImageView) convertView.findViewById(R.id.device_img);
			holder.deviceTxt = (TextView) convertView.findViewById(R.id.device_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Type 0 shows device_ap, and any other value shows device_route.
		if (devices_Type.get(position) == 0)
			holder.deviceImg.setImageResource(R.drawable.device_ap);
		else
			holder.deviceImg.setImageResource(R.drawable.device_route);
		// A device entry "A1" is shown as "ID A1".
		holder.deviceTxt.setText("ID "+ devices_Data.get(position));

		return convertView;
	}

	class ViewHolder {
		ImageView deviceImg;
		TextView deviceTxt;
	}

}
