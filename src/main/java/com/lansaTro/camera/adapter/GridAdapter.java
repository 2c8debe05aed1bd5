/*
 * Backs a grid of 240 cells. Each cell holds 0 or 1 in an int array and is drawn with the grid
 * image for 0 and grid1 for anything else. Every cell image is given a square size of size pixels.
 * The touch and click listener classes flip a cell between 0 and 1 and swap its image at once, and
 * getList/setList give callers direct access to the array.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lansaTro.camera.R;

public class GridAdapter extends BaseAdapter {
    Context context;
    int size;

    public GridAdapter(Context context, int size) {
        this.context = context;
        this.size = size;
    }

    /**
     * getCount comes from this array's length, so setList with an array of another length changes
     * the cell count.
     */
    private int[] list = new int[240];

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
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
                    R.layout.grid_layout_alertarea, null);
            holder.img = (ImageView) convertView.findViewById(R.id.imageView1);
            // The size is set only when the view is first inflated. Recycled views keep the size
            // they were given then.
            holder.img.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list[position] == 0) {
            holder.img.setImageResource(R.drawable.grid);
        } else {
            holder.img.setImageResource(R.drawable.grid1);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img;
    }

    class onMytouch implements View.OnTouchListener {
        int position;
        ViewHolder holder;

        public onMytouch(int position, ViewHolder viewholder) {
            this.position = position;
            this.holder = viewholder;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Flips the stored value and updates the image at once, without waiting for a rebind.
            // Returning false leaves the touch unconsumed.
            if (list[position] == 0) {
                list[position] = 1;
                holder.img.setImageResource(R.drawable.grid1);
            } else {
                list[position] = 0;
                holder.img.setImageResource(R.drawable.grid);
            }
            return false;
        }
    }

    class onMyclick implements View.OnClickListener {
        int position;
        ViewHolder holder;

        public onMyclick(int position, ViewHolder viewholder) {
            this.position = position;
            this.holder = viewholder;
        }

        @Override
        public void onClick(View v) {
            // Same toggle as the touch listener: 0 becomes 1 with grid1, and any other value
            // becomes 0 with grid.
            if (list[position] == 0) {
                list[position] = 1;
                holder.img.setImageResource(R.drawable.grid1);
            } else {
                list[position] = 0;
                holder.img.setImageResource(R.drawable.grid);
            }
        }
    }

    /**
     * Returns the array itself, so a caller's edits show on the next bind.
     */
    public int[] getList() {
        return list;
    }

    /**
     * Keeps the reference given, so the caller's array becomes the cell state.
     */
    public void setList(int[] list) {
        this.list = list;
    }
}
