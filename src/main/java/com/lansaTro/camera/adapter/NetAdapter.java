/*
 * Renders a list of scanned networks. Each row shows the network id, a lock icon when the
 * encryption text names WPA, WEP or WPS, one of five signal icons, and a connected label when the
 * row matches the connected network. The signal string is parsed to an int and bucketed. Text that
 * fails to parse is logged and leaves level at 0.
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
import com.lansaTro.camera.db.VlanInfo;
import com.lansaTro.camera.utils.Utils;

import java.util.ArrayList;

public class NetAdapter extends BaseAdapter {

    String TAG = "NetAdapter";

    private Context context;
    private LayoutInflater layoutInflater;

    private ArrayList<VlanInfo> VlanList;

    private String connectedSSID;

    public NetAdapter(Context context, ArrayList<VlanInfo> VlanList, String connectedSSID) {
        this.context = context;
        this.VlanList = VlanList;
        this.connectedSSID = connectedSSID;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return VlanList.size();
    }

    @Override
    public Object getItem(int position) {
        return VlanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.net_list_layout, null);
            holder = new ViewHolder();
            holder.netName = (TextView) convertView.findViewById(R.id.net_name);
            holder.netState = (TextView) convertView.findViewById(R.id.net_state);
            holder.wifi = (ImageView) convertView.findViewById(R.id.wifi);
            holder.lock = (ImageView) convertView.findViewById(R.id.lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VlanInfo result = VlanList.get(position);
        String capabilities = result.getEnc();
        // contains is a substring test, so a value like [WPA2-PSK] also shows the lock. A string
        // with none of the three hides it.
        if (capabilities.contains("WPA") || capabilities.contains("WEP") || capabilities.contains("WPS")) {
            holder.lock.setVisibility(View.VISIBLE);
        } else {
            holder.lock.setVisibility(View.GONE);
        }
        int level = 0;
        try {
            level = Integer.parseInt(result.getSig());
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.getMessage());
        }
        // the signal is either a negative dBm value or a positive 0-255 scale
        if (level > -80 && (level > 0x33 || level <= 0)) {
            // Each bucket pairs a dBm band with a slice of the positive scale (0x33=51, 0x66=102,
            // 0x99=153, 0xcc=204). For example, -70 or 80 gives wifi1, -55 or 120 gives wifi2, -45
            // or 180 gives wifi3, and -30 or 230 gives wifi4.
            if (level <= -65 && level > -80 || level <= 0x66 && level > 0x33) {
                holder.wifi.setImageResource(R.drawable.wifi1);
            } else if (level <= -50 && level > -65 || level <= 0x99 && level > 0x66) {
                holder.wifi.setImageResource(R.drawable.wifi2);
            } else if (level <= -40 && level > -50 || level <= 0xcc && level > 0x99) {
                holder.wifi.setImageResource(R.drawable.wifi3);
            } else if (level < 0 && level > -40 || level > 0xcc) {
                holder.wifi.setImageResource(R.drawable.wifi4);
            }
        } else {
            holder.wifi.setImageResource(R.drawable.wifi0);
        }
        String SSID = result.getId();
        holder.netName.setText(SSID);
        if (connectedSSID != null) {
            // The row's id is wrapped in double quotes before comparing, so a row named abc
            // matches only when connectedSSID is abc inside double quotes.
            if (connectedSSID.equals("\"" + SSID + "\"")) {
                holder.netState.setText(context.getResources().getString(R.string.wifi_connect_text));
                holder.netState.setVisibility(View.VISIBLE);
                Utils.log(1, TAG, connectedSSID + "=====连接上了额=：" + SSID);
            } else {
                // Cleared and hidden explicitly, because a recycled row may still show the label
                // from another network.
                holder.netState.setText("");
                holder.netState.setVisibility(View.GONE);
            }
        } else {
            holder.netState.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView netName;
        ImageView wifi;
        ImageView lock;
        TextView netState;

    }

}
