/*
 * Binds a caller-owned list of WifiBean to RecyclerView rows, with ViewHolder caching the three
 * child views so that binding does no lookups. Each bind maps the text signal level to one of five
 * icons and turns the bean's state text into a localised label or nothing.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.WifiBean;

import java.util.List;

/**
 * Rows of scanned networks: signal icon, name and, for the network the phone is on or joining,
 * its state.
 */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.ViewHolder> {
	/**
	 * The index equals the signal level: wifi0 for level 0 through wifi4 for level 4.
	 */
	private static final int[] LEVEL_ICONS = { R.drawable.wifi0, R.drawable.wifi1, R.drawable.wifi2,
			R.drawable.wifi3, R.drawable.wifi4 };
	private Context context;
	private List<WifiBean> wifiList;

	public WifiListAdapter(Context context, List<WifiBean> wifiList) {
		this.context = context;
		this.wifiList = wifiList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_wifi_list, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		WifiBean wifi = wifiList.get(position);
		int level = Integer.parseInt(wifi.getLevel());
		// The level is clamped into 0..4 first, so an out-of-range value picks the nearest icon: 7
		// shows wifi4 and -2 shows wifi0. A non-numeric level makes parseInt throw.
		holder.level.setImageResource(LEVEL_ICONS[Math.max(0, Math.min(level, LEVEL_ICONS.length - 1))]);
		holder.name.setText(wifi.getWifiName());
		// The screens set the state as "已连接" (connected), "正在连接" (connecting) or "未连接".
		if ("已连接".equals(wifi.getState())) {
			holder.state.setText(R.string.wifi_connected);
		} else if ("正在连接".equals(wifi.getState())) {
			holder.state.setText(R.string.wifi_connecting);
		} else {
			// Rows are recycled, so the state text is emptied explicitly for every other network.
			holder.state.setText("");
		}
	}

	@Override
	public int getItemCount() {
		return wifiList.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView level;
		TextView name;
		TextView state;

		ViewHolder(View view) {
			super(view);
			level = (ImageView) view.findViewById(R.id.item_wifi_level);
			name = (TextView) view.findViewById(R.id.item_wifi_name);
			state = (TextView) view.findViewById(R.id.item_wifi_state);
		}
	}
}
