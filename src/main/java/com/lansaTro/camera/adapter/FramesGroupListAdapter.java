/*
 * Shows frame groups as radio buttons where one is meant to be checked, with the checked flag kept
 * on each FramesGroup rather than in the views. A click more than clickgap milliseconds after the
 * last accepted one clears every flag, checks the clicked group and sends message 1 with its
 * position in arg1. Quicker clicks are dropped. The first group is checked when the adapter is
 * built.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.FramesGroup;
import com.lansaTro.camera.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class FramesGroupListAdapter extends BaseAdapter {
    Context context;
    ArrayList<FramesGroup> framesGroup;
    Handler handler;

    public FramesGroupListAdapter(Context context, Handler handler,
                                  ArrayList<FramesGroup> framesGroup) {
        this.context = context;
        this.framesGroup = framesGroup;
        this.handler = handler;
        // The list must hold at least one group, or get(0) throws IndexOutOfBoundsException.
        this.framesGroup.get(0).setChecked(true);
    }

    @Override
    public int getCount() {

        return framesGroup.size();
    }

    @Override
    public Object getItem(int position) {

        return framesGroup.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_fourframes_framesgrouplist, null);
            holder.rb = (RadioButton) convertView.findViewById(R.id.radioButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.rb.setText(framesGroup.get(position).getGroupName());
        // The checked state is read from the model on each bind, so a recycled row does not keep a
        // stale check.
        holder.rb.setChecked(framesGroup.get(position).getChecked());
        holder.rb.setOnClickListener(new onClickOfRb(position));
        return convertView;
    }

    class ViewHolder {

        RadioButton rb;
    }

    /**
     * Debounce state shared by all rows: time of the last accepted click, time of the current one,
     * the gap in milliseconds and the position last accepted.
     */
    private long lasttime = 0;
    private long currenttiem;
    int clickgap = 1500;
    private int count = 0;

    class onClickOfRb implements View.OnClickListener {
        int position;

        public onClickOfRb(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            currenttiem = Calendar.getInstance().getTimeInMillis();
            Utils.log(1, "VideoWrite", currenttiem + "-" + lasttime + "="
                    + (currenttiem - lasttime));
            // ignore clicks that come within clickgap of the last accepted one
            if (currenttiem - lasttime > clickgap) {
                // With lasttime at 0, the first click passes. If a click was accepted at 10000 ms,
                // a click at 11000 ms (gap 1000) is dropped and one at 11600 ms (gap 1600) is
                // accepted.
                for (int i = 0; i < framesGroup.size(); i++) {
                    framesGroup.get(i).setChecked(false);
                }
                framesGroup.get(position).setChecked(true);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = position;
                handler.sendMessage(msg);
                lasttime = currenttiem;
                count = position;
            } else {
                // A dropped click on another row has already turned that radio button on, so it is
                // unchecked to match the model. A repeat click on the accepted row leaves it
                // checked.
                if (count != position) {
                    ((RadioButton) v).setChecked(false);
                }
            }
        }

    }

}
