/*
 * Displays push notices as swipeable cards with a time, title, message, optional extra line and
 * video thumbnail, and reports taps and deletions to the owner through the handler. getBitmap runs
 * on construction and on every setList. It builds thumbnails on a background thread, stores them
 * in a synchronized map keyed by video path, and sends message 2 when done. getView reads that map
 * to pick a thumbnail or the placeholder kept under "default". Tapping an image sends message 4
 * with the video, or message 6 when the file is missing. Deleting removes the notice from the
 * database and the list and sends message -2.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.Notice;
import com.lansaTro.camera.db.PushVideo;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.RoundImageView;
import com.lansaTro.swipemenulist.SwipeHorizontalMenuLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NoticeAdapter extends BaseAdapter {
    private String TAG = "NoticeAdapter";
    private ArrayList<Notice> list;
    private Context context;
    private Handler handler;
    private LayoutInflater layoutInflater;
    /**
     * Synchronized because the getBitmap worker writes while getView reads on the UI thread. Keys
     * are full video paths plus the one "default" placeholder.
     */
    private Map<String, Bitmap> bitmapHashMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public NoticeAdapter(Context context, ArrayList<Notice> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        layoutInflater = LayoutInflater.from(context);
        // The placeholder is decoded once and reused for every notice without a thumbnail.
        bitmapHashMap.put("default", BitmapFactory.decodeResource(context.getResources(), R.drawable.push_img1));
        getBitmap();
    }

    /**
     * Replaces the backing list and starts a new thumbnail pass. Paths already in the map are not
     * decoded again.
     */
    public void setList(ArrayList<Notice> list) {
        this.list = list;
        getBitmap();
    }

    public void getBitmap() {
        // The worker loops over a copy, so a later change to list, such as a delete, does not
        // disturb the loop.
        final ArrayList<Notice> notices = new ArrayList<Notice>(list);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < notices.size(); i++) {
                        String time = notices.get(i).getPath();
                        String path = Manager.Path_push + File.separator + time + ".mp4";
                        File file = new File(path);
                        // Only existing, non-empty files get a thumbnail. Each path is the
                        // notice's path value plus .mp4 under Manager.Path_push, the same path
                        // getView builds.
                        if (file.exists() && file.length() > 0) {
                            if (!bitmapHashMap.containsKey(path)) {
                                bitmapHashMap.put(path, Utils.getVideoThumbnail(path));
                            }
                        }
                    }
                    // Sent once after the whole pass rather than per thumbnail. An exception skips
                    // this message and is only logged.
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    Utils.log(4, TAG, " " + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index itself, not the Notice, so callers must read from the list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.notice_adapter_card_layout, null);
            // The layout's root must be a SwipeHorizontalMenuLayout, or this cast throws
            // ClassCastException.
            holder.convertView = (SwipeHorizontalMenuLayout) convertView;
            holder.tv_notice_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
            holder.tv_notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
            holder.tv_notice_content = (TextView) convertView.findViewById(R.id.tv_notice_content);
            holder.tv_notice_plus = (TextView) convertView.findViewById(R.id.tv_notice_plus);
            holder.push_img = (RoundImageView) convertView.findViewById(R.id.push_img);
            holder.img_play = (ImageView) convertView.findViewById(R.id.img_play);
            holder.deleteBtn = (RelativeLayout) convertView.findViewById(R.id.deleteBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are rebuilt per bind, so they carry the row's current position.
        holder.push_img.setOnClickListener(new imgOnlick(position));
        holder.deleteBtn.setOnClickListener(new delOnlick(position, holder.convertView));

        String id = list.get(position).getId();
        int m = list.get(position).getMaintype();
        int s = list.get(position).getSubtype();
        String p = list.get(position).getPlus();

        long t = list.get(position).getTime();
        Date d = new Date(t);
        // Formats month-day and 24-hour time with seconds, with no year, in the device's default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
        String time = sdf.format(d);
        holder.tv_notice_time.setText(time);

        // The extra line shows only for real text. Null, empty and the literal string null all
        // hide it.
        if (p != null && p.length() > 0 && !"".equals(p) && !"null".equals(p)) {
            holder.tv_notice_plus.setVisibility(View.VISIBLE);
            holder.tv_notice_plus.setText(p);
        } else {
            holder.tv_notice_plus.setVisibility(View.GONE);
        }

        String path = Manager.Path_push + File.separator + list.get(position).getPath() + ".mp4";
        // A cached thumbnail means a non-empty video existed when getBitmap ran, so the play icon
        // goes with it. Otherwise the placeholder shows without the icon.
        if (bitmapHashMap.containsKey(path)) {
            holder.push_img.setImageBitmap(bitmapHashMap.get(path));
            holder.img_play.setVisibility(View.VISIBLE);
        } else {
            holder.push_img.setImageBitmap(bitmapHashMap.get("default"));
            holder.img_play.setVisibility(View.GONE);
        }

        // The content line is the notice id, a colon, then the message text. For example, id cam1
        // gives cam1: followed by the message for that main type and subtype.
        switch (m) {
            // motion detection
            case 1:
                switch (s) {
                    case 1:
                        holder.tv_notice_title.setText(R.string.text_push_md);
                        holder.tv_notice_content.setText(id + ":" + context.getResources().getString(R.string.text_push_md_md));
                        break;
                }
                break;
            // SD card
            case 2:
                Utils.log(1, TAG, "sd卡异常");
                // SD card notices replace the thumbnail chosen above with push_img2, decoded again
                // on each bind.
                holder.push_img.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_img2));
                // Subtype 1 reports a lost card and subtype 2 a format notice. Both share the same
                // title.
                switch (s) {
                    case 1:
                        holder.tv_notice_title.setText(R.string.text_push_sdcard);
                        holder.tv_notice_content.setText(id + ":" + context.getResources().getString(R.string.text_push_sdcard_lost));
                        break;
                    case 2:
                        holder.tv_notice_title.setText(R.string.text_push_sdcard);
                        holder.tv_notice_content.setText(id + ":" + context.getResources().getString(R.string.text_push_sdcard_format));
                        break;
                }
                break;
        }
        return convertView;
    }


    class ViewHolder {
        TextView tv_notice_time, tv_notice_title, tv_notice_content, tv_notice_plus;
        RoundImageView push_img;
        ImageView img_play;
        SwipeHorizontalMenuLayout convertView;
        RelativeLayout deleteBtn;
    }

    class imgOnlick implements View.OnClickListener {
        int position;

        imgOnlick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            String path = Manager.Path_push + File.separator + list.get(position).getPath() + ".mp4";
            File file = new File(path);
            // Taps on SD card notices (main type 2) do nothing.
            if (list.get(position).getMaintype() != 2) {
                if (file.exists() && file.length() > 0) {
                    Message msg = new Message();
                    msg.what = 4;
                    // The video path and the same time format the card shows travel to the owner
                    // in a PushVideo in msg.obj.
                    msg.obj = new PushVideo(path, new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(list.get(position).getTime())));
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    // Message 6 carries the row position so the owner can act on a notice whose
                    // video file is missing or empty.
                    msg.what = 6;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    class delOnlick implements View.OnClickListener {
        int position;
        SwipeHorizontalMenuLayout convertView;

        delOnlick(int position, SwipeHorizontalMenuLayout convertView) {
            this.position = position;
            this.convertView = convertView;
        }

        @Override
        public void onClick(View v) {
            try {
                // The row is matched on all five fields and deleted before the list entry is
                // removed, because every argument is read through list.get(position). If this
                // throws, the list is left unchanged.
                Utils.dbhelper.NoticeDel(
                        list.get(position).getId(),
                        list.get(position).getTime(),
                        list.get(position).getMaintype(),
                        list.get(position).getSubtype(),
                        list.get(position).getPlus());
                list.remove(position);

                // Closes the open swipe menu over 250 ms, because this card view will be reused
                // for another row.
                convertView.smoothCloseMenu(250);

                Message msg = new Message();
                // Message -2 tells the owner which position was removed, through arg1.
                msg.what = -2;
                msg.arg1 = position;
                handler.sendMessage(msg);
            } catch (Exception e) {
                // On failure the list and the swipe menu are left as they were, and only the log
                // and stack trace record it.
                Utils.log(4, TAG, "数据库删除失败" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
