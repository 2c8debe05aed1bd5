/*
 * Lists frame-group names as buttons, highlights the one at index select, and reports taps and
 * deletions to the owner through the handler passed in. A tap stores the position in select and
 * sends message 2 with the position in arg1. A long press opens a yes/no dialog. On yes, a group
 * that the database helper still finds is deleted from the database and from the name list,
 * message 1 is sent and select resets to 0. The list is held by reference, so removals here change
 * the caller's list too.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.utils.Utils;

import java.util.ArrayList;

public class FourFramesGroupAdapter extends BaseAdapter {

    ArrayList<String> GroupName;
    Context context;
    Handler handler;
    /**
     * Index of the highlighted row. getView compares each position against it, so a change shows
     * only when rows are bound again.
     */
    public int select = 0;

    public FourFramesGroupAdapter(Context context,
                                  ArrayList<String> GroupName, Handler handler) {
        this.context = context;
        this.GroupName = GroupName;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return GroupName.size();
    }

    @Override
    public Object getItem(int position) {
        return GroupName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.framesgroup_adapter, null);
            holder.layout_group = (LinearLayout) convertView.findViewById(R.id.layout_group);
            holder.bt_framesgroup = (Button) convertView
                    .findViewById(R.id.tv_framesgroup);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are rebuilt on every bind, so a recycled view carries the position it now
        // shows rather than the one it was created for.
        holder.bt_framesgroup.setText(GroupName.get(position));
        holder.bt_framesgroup.setOnLongClickListener(new ItemLongClick(position));
        holder.bt_framesgroup.setOnClickListener(new ItemClick(position));
        // The row whose position equals select gets the device_list background; with select at 2,
        // row 2 is highlighted and every other row gets app_banner_bg.
        if (select == position) {
            holder.bt_framesgroup.setBackgroundResource(R.color.device_list);
        } else {
            holder.bt_framesgroup.setBackgroundResource(R.color.app_banner_bg);
        }
        return convertView;
    }

    class ViewHolder {

        Button bt_framesgroup;
        LinearLayout layout_group;

    }

    /**
     * 点击事件监听器
     */
    class ItemClick implements View.OnClickListener {

        int position;

        public ItemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            select = position;
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = position;
            handler.sendMessage(msg);
        }

    }

    /**
     * 长按监听器
     */
    class ItemLongClick implements View.OnLongClickListener {
        int position;

        public ItemLongClick(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            final MyAlertDialog al = new MyAlertDialog(context,
                    context.getResources().getString(R.string.alert_deletegroup),
                    context.getResources().getString(R.string.yes),
                    context.getResources().getString(R.string.no));
            al.setYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The database is checked first, so a name found only in the list is left
                    // alone and the dialog just closes.
                    if (Utils.dbhelper.FramesGroupFind(GroupName.get(position))) {
                        // 删除数据库中分组
                        Utils.dbhelper.FramesGroupDelete(GroupName.get(position));
                        // This removal comes after the database delete because both read
                        // GroupName.get(position). Removing first would delete the next group's
                        // name from the database.
                        GroupName.remove(position);
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        select = 0;
                    }
                    al.getDialog().dismiss();
                }
            });
            al.show();
            // Returns false, so the long press is not reported as consumed.
            return false;
        }
    }

}
