/*
 * Lists EmailInfo entries from a caller-owned list, reusing row views and showing each provider's
 * icon beside its server text.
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
import com.lansaTro.camera.db.EmailInfo;

import java.util.ArrayList;

/**
 * Rows of mail provider presets: the provider's icon (none when imgSrc is 0) and its server.
 */
public class emailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<EmailInfo> emailList;

	public emailAdapter(Context context, ArrayList<EmailInfo> emailList) {
		this.context = context;
		this.emailList = emailList;
	}

	@Override
	public int getCount() {
		return emailList.size();
	}

	@Override
	public Object getItem(int position) {
		return emailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_email, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.item_email_icon);
		TextView server = (TextView) convertView.findViewById(R.id.item_email_server);
		EmailInfo info = emailList.get(position);
		// A resource id of 0 means no icon; the view is made INVISIBLE rather than GONE, so it
		// keeps its space in the row.
		if (info.imgSrc != 0) {
			icon.setImageResource(info.imgSrc);
			icon.setVisibility(View.VISIBLE);
		} else {
			// Clearing the drawable matters for recycled rows, which may still hold the previous
			// provider's icon.
			icon.setImageDrawable(null);
			icon.setVisibility(View.INVISIBLE);
		}
		server.setText(info.server);
		return convertView;
	}
}
