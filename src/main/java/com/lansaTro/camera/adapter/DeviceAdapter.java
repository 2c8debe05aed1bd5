/*
 * Binds a list of DeviceInfo records to ListView rows, showing each camera's id, name, snapshot
 * and status, and routes row taps to the play, playback, settings, edit, offline-help or delete
 * flows. The status code drives both the status icon and text and which menu buttons are enabled:
 * 3 enables play and settings, 4 enables play only, and anything else disables both. The play tap,
 * playback, settings and edit buttons start their activity only while Utils.workDev is -1, and
 * they set it to the row position. Drag reordering works on mCopyList: copyList, then exchangeCopy
 * moves, then pastList writes the order back into data, while getView animates rows around the
 * hidden position. Two Wi-Fi threads retry joining a network and report to the list handler with
 * message codes -6 and -5.
 */
package com.lansaTro.camera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.CameraEditActivity;
import com.lansaTro.camera.activity.CameraSetActivity;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.activity.OfflineHelpActivity;
import com.lansaTro.camera.activity.PlayActivity;
import com.lansaTro.camera.activity.PlaybackActivity;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.utils.BitmapUtil;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 **  设备列表adapter
 */
@SuppressLint("NewApi")
public class DeviceAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read resources and start every activity launched from a row.
     */
    private Context context;
    /**
     * The caller's list, held by reference; DeleteClick and pastList change it in place, so the
     * caller sees those changes too.
     */
    private List<DeviceInfo> data;
    private LayoutInflater layoutInflater;
    /**
     * Runs the scroll runnables and receives the -5 and -6 messages from the Wi-Fi threads.
     */
    private Handler listhandler;
    private ListView listview;
    /**
     * Debounce state for intoplayClick; lastClickTime starts at 0, so the first tap always passes.
     */
    private long lastClickTime = 0;
    private long currentTime = 1001;
    /**
     * Pixel distance the list scrolls when a row's menu is opened or closed.
     */
    int heigh = 144;

    /**
     * When true, getView shows the ll_drag area on every row.
     */
    private boolean dragable = false;

    /**
     **  播放按钮点击
     */
    class playbtnClick implements OnClickListener {
        /**
         * Captured when getView binds the listener; getView builds a new listener on each bind, so
         * a recycled row never keeps an old position.
         */
        int position;

        public playbtnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only statuses 3 and 4 open playback; for other statuses the tap does nothing, on top
            // of the button being made unclickable in getView.
            if (data.get(position).getStatus() == 3 ||
                    data.get(position).getStatus() == 4) {
                // Claims the shared Utils.workDev slot for this row; while it holds any value
                // other than -1, further launches from the list are ignored until it is reset to
                // -1.
                if (Utils.workDev == -1) {//无流程在执行
                    Utils.workDev = position;
                    Intent intent = new Intent(context, PlaybackActivity.class);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            }
        }

    }

    /**
     **  设置按钮点击
     */
    class setbtnClick implements OnClickListener {
        int position;

        public setbtnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Settings open only for status 3, which matches the enabled state set in getView and
            // menuClick.
            if (data.get(position).getStatus() == 3) {
                Intent intent = new Intent(context, CameraSetActivity.class);
                if (Utils.workDev == -1) {//无流程在执行
                    Utils.workDev = position;
                    intent.putExtra("position", position);
                    // Passes the device's encryptCardable flag so the settings screen gets it
                    // without another lookup.
                    intent.putExtra("encryptCardable", data.get(position).isEncryptCardable());
                    context.startActivity(intent);
                }

            }

        }

    }

    /**
     **  编辑按钮点击
     */
    class editbtnClick implements OnClickListener {
        int position;

        public editbtnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Edit has no status check, so it can be opened for a device in any state, as long as
            // workDev is free.
            Intent intent = new Intent(context, CameraEditActivity.class);
            if (Utils.workDev == -1) {//无流程在执行
                Utils.workDev = position;
                intent.putExtra("position", position);
                context.startActivity(intent);
            }

        }

    }

    /**
     **  菜单按钮点击
     */
    class menuClick implements OnClickListener {
        ViewHolder holder;
        int position;

        public menuClick(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // holder.setLayout already has the id setLayout, and View.findViewById returns the
            // view itself on an id match, so this is the same menu panel.
            LinearLayout setLayout = (LinearLayout) holder.setLayout.findViewById(R.id.setLayout);
            if (setLayout.getVisibility() != View.VISIBLE) {
                holder.menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_reverse));
                setLayout.setVisibility(View.VISIBLE);
                // Scrolls the list down by heigh so the newly expanded menu panel comes into view.
                listScrollUp();
                // 根据设备状态设置编辑菜单中按钮的不同状态
                DeviceInfo deviceInfo = data.get(position);
                // Applies the same enable rules as getView: status 3 enables both buttons, 4
                // enables play only, and every other status dims both to 0.25 alpha and makes them
                // unclickable.
                if (deviceInfo.getStatus() == 3) {
                    View playBtn = holder.setLayout.findViewById(R.id.playBtn);
                    playBtn.setAlpha(1f);
                    playBtn.setClickable(true);
                    View setBtn = holder.setLayout.findViewById(R.id.setBtn);
                    setBtn.setAlpha(1f);
                    setBtn.setClickable(true);
                } else if (deviceInfo.getStatus() == 4) {//离线只能查看录像
                    View playBtn = holder.setLayout.findViewById(R.id.playBtn);
                    playBtn.setAlpha(1f);
                    playBtn.setClickable(true);
                    View setBtn = holder.setLayout.findViewById(R.id.setBtn);
                    setBtn.setAlpha(0.25f);
                    setBtn.setClickable(false);
                } else {
                    View playBtn = holder.setLayout.findViewById(R.id.playBtn);
                    playBtn.setAlpha(0.25f);
                    playBtn.setClickable(false);
                    View setBtn = holder.setLayout.findViewById(R.id.setBtn);
                    setBtn.setAlpha(0.25f);
                    setBtn.setClickable(false);
                }

            } else {
                holder.menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu));
                setLayout.setVisibility(View.GONE);
            }

        }

    }

    /**
     **  主页面点击按钮
     */
    class showlayoutClick implements OnClickListener {
        ViewHolder holder;
        int position;

        public showlayoutClick(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Toggles the same menu panel and icon as menuClick, but leaves the play and settings
            // button states unchanged.
            LinearLayout setLayout = (LinearLayout) holder.setLayout.findViewById(R.id.setLayout);
            if (setLayout.getVisibility() != View.VISIBLE) {
                holder.menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_reverse));
                setLayout.setVisibility(View.VISIBLE);
                listScrollUp();
            } else {
                holder.menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu));
                setLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     **  删除按钮点击
     */
    class DeleteClick implements OnClickListener {
        int position;

        public DeleteClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // 删除当前设备的操作
            final MyAlertDialog al = new MyAlertDialog(context,
                    context.getResources().getString(R.string.alert_deletedevice),
                    context.getResources().getString(R.string.yes),
                    context.getResources().getString(R.string.no));
            al.setYesClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletes only if the database still has this device id; otherwise the dialog
                    // stays open and the list is left as it is.
                    if (Utils.dbhelper.DeviceIsFind(data.get(position).getDeviceId())) {
                        Utils.dbhelper.DeviceDelete(data.get(position).getDeviceId());

                        Message msg = new Message();
                        msg.what = 2;
                        // The device gets message 2 on its activity handler and its thread
                        // interrupt before it is removed, because after data.remove the position
                        // no longer refers to it.
                        data.get(position).getM_handlerActivity().sendMessage(msg);

                        data.get(position).setThreadInterrupt();
                        data.remove(position);
                        notifyDataSetChanged();
                        al.getDialog().dismiss();
                    }

                }
            });
            al.show();

        }
    }

    /**
     **  列表进入播放点击事件
     */
    class intoplayClick implements OnClickListener {
        int position;

        public intoplayClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap is accepted only if more than 1000 ms have passed since the last accepted tap,
            // or if the clock went backwards; e.g. last 5000, tap at 5800 gives 800 and is
            // ignored, tap at 6100 gives 1100 and is accepted.
            currentTime = Calendar.getInstance().getTimeInMillis();
            if ((currentTime - lastClickTime > 1000) || (currentTime - lastClickTime) < 0) {
                lastClickTime = currentTime;
                // Reads the device from MainActivity.list rather than data, so position must index
                // both lists the same way.
                DeviceInfo device = MainActivity.list.get(position);
                if (device.getStatus() == 3 ||
                        device.getStatus() == 4) {//是否就绪状态
                    Intent intent = new Intent(context, PlayActivity.class);
                    if (Utils.workDev == -1) {//无流程在执行
                        Utils.workDev = position;
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }

                } else if (device.getStatus() == 2) {//密码错误编辑设备
                    // Status 2 is the one getView labels with the invalid text; confirming opens
                    // the edit screen without checking or claiming Utils.workDev.
                    final MyAlertDialog al = new MyAlertDialog(context,
                            context.getResources().getString(R.string.dialog_pwderror),
                            context.getResources().getString(R.string.yes),
                            context.getResources().getString(R.string.no));
                    al.setYesClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, CameraEditActivity.class);
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                            al.getDialog().dismiss();
                        }
                    });
                    al.show();
                } else {
                    // All remaining statuses, including -1 and 5, lead to the offline help screen
                    // for this position.
                    Intent intent = new Intent(context, OfflineHelpActivity.class);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            }
        }

    }

    /**
     **  DeviceAdapter的构造方法
     */
    public DeviceAdapter(Context context, List<DeviceInfo> data, ListView listview, Handler listHandler) {
        this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
        this.listview = listview;
        this.listhandler = listHandler;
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
        // The row position doubles as the id, so ids shift whenever rows are deleted or reordered.
        return position;
    }

    /**
     **  列表展示方法
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ViewHolder pattern: views are looked up once per inflated row and reused through the tag
        // when the row is recycled.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.device_adapter_layout2, null);
            holder.cameraImg = (RoundImageView) convertView.findViewById(R.id.cameraImg);
            holder.cameraID = (TextView) convertView.findViewById(R.id.cameraID);
            holder.cameraTxt = (TextView) convertView.findViewById(R.id.cameraTxt);
            holder.tv_help = (TextView) convertView.findViewById(R.id.tv_help);

            holder.stateImg = (ImageView) convertView.findViewById(R.id.stateImg);
            holder.img_bg_play = (ImageView) convertView.findViewById(R.id.img_bg_play);

            holder.stateTxt = (TextView) convertView.findViewById(R.id.stateTxt);
            holder.playBtn = (RelativeLayout) convertView.findViewById(R.id.playBtn);
            holder.setBtn = (RelativeLayout) convertView.findViewById(R.id.setBtn);
            holder.editBtn = (RelativeLayout) convertView.findViewById(R.id.editBtn);
            holder.deleteBtn = (RelativeLayout) convertView.findViewById(R.id.deleteBtn);
            holder.menu = (ImageView) convertView.findViewById(R.id.menu);
            holder.deviceInfoLayout = (FrameLayout) convertView
                    .findViewById(R.id.deviceInfoLayout);
            holder.setLayout = (LinearLayout) convertView.findViewById(R.id.setLayout);
            holder.aplayout = (LinearLayout) convertView.findViewById(R.id.aplayout);
            holder.ll_drag = (LinearLayout) convertView.findViewById(R.id.ll_drag);
            holder.drag_item_layout = (RelativeLayout) convertView.findViewById(R.id.drag_item_layout);
            holder.rl_play = (RelativeLayout) convertView.findViewById(R.id.rl_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are rebound on every call because a recycled view would otherwise still act on
        // the position it was first bound to.
        holder.playBtn.setOnClickListener(new playbtnClick(position));
        holder.setBtn.setOnClickListener(new setbtnClick(position));
        holder.editBtn.setOnClickListener(new editbtnClick(position));
        holder.deleteBtn.setOnClickListener(new DeleteClick(position));
        if (dragable) {
            holder.ll_drag.setVisibility(View.VISIBLE);
        } else {
            holder.ll_drag.setVisibility(View.GONE);
        }

        holder.menu.setOnClickListener(new menuClick(holder, position));
        holder.rl_play.setOnClickListener(new intoplayClick(position));

        DeviceInfo device = data.get(position);
        String devID = "" + device.getDeviceId();
        String devName = "" + device.getDeviceName();
        String imageName = "" + device.getDevicePic();
        holder.cameraID.setText(devID);
        // An empty name falls back to the generic MyDevices string.
        if (devName == null || devName.equals("")) {
            holder.cameraTxt.setText(R.string.MyDevices);
        } else {
            holder.cameraTxt.setText(devName + "");
        }

        // 根据设备状态显示状态图标和文字
        holder.img_bg_play.setVisibility(View.GONE);
        // Visibility is reset before the status branches so a recycled row does not keep the play
        // overlay or help text from the device it showed before.
        holder.tv_help.setVisibility(View.VISIBLE);
        // Status -1 shows offline, 3 and 4 online, 2 invalid and 5 busy; any other value leaves
        // the icon and text the recycled view already had.
        if (device.getStatus() == -1) {
            holder.stateImg.setImageResource(R.drawable.offline_icon);
            holder.stateTxt.setTextColor(Color.rgb(218, 218, 218));
            holder.stateTxt.setText(context.getResources().getString(R.string.main_offline_text));
        } else if (device.getStatus() == 3 || device.getStatus() == 4) {
            holder.stateImg.setImageResource(R.drawable.online_icon);
            holder.img_bg_play.setVisibility(View.VISIBLE);
            holder.tv_help.setVisibility(View.GONE);
            holder.stateTxt.setTextColor(Color.rgb(0, 180, 234));
            holder.stateTxt.setText(context.getResources().getString(R.string.main_online_text));
        } else if (device.getStatus() == 2) {
            holder.stateImg.setImageResource(R.drawable.logineorro_icon);
            holder.stateTxt.setTextColor(Color.RED);
            holder.stateTxt.setText(context.getResources().getString(R.string.main_invalid_text));
        } else if (device.getStatus() == 5) {
            holder.stateImg.setImageResource(R.drawable.logineorro_icon);
            holder.stateTxt.setTextColor(Color.RED);
            holder.stateTxt.setText(context.getResources().getString(R.string.main_busy_text));
        }

        // Button states are set on every bind so that enabled buttons from a recycled online row
        // do not carry over to a row whose device is offline.
        if (device.getStatus() == 3) {
            holder.playBtn.setAlpha(1f);
            holder.playBtn.setClickable(true);
            holder.setBtn.setAlpha(1f);
            holder.setBtn.setClickable(true);
        } else if (device.getStatus() == 4) {//离线只能查看录像
            holder.playBtn.setAlpha(1f);
            holder.playBtn.setClickable(true);
            holder.setBtn.setAlpha(0.25f);
            holder.setBtn.setClickable(false);
        } else {
            holder.playBtn.setAlpha(0.25f);
            holder.playBtn.setClickable(false);
            holder.setBtn.setAlpha(0.25f);
            holder.setBtn.setClickable(false);
        }
        holder.aplayout.setVisibility(View.GONE);

        // The snapshot is looked up by the device's picture name under Manager.Path_pic; an
        // existing, non-empty file is decoded within 500x375 bounds, and otherwise the bundled
        // temp_camera image is shown.
        File file = new File(Manager.Path_pic + File.separator + imageName);
        if (file.exists() && file.length() > 0) {
            holder.cameraImg.setImageBitmap(BitmapUtil.decodeBitmap(context, Manager.Path_pic + File.separator + imageName, 500, 375));
        } else {
            holder.cameraImg.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.temp_camera));
        }

        // Each bind resets the menu icon to its collapsed form.
        holder.menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu));

        // During a drag, mLastFlag 1 slides rows after the hidden position up by mHeight, and 0
        // slides rows before it down; e.g. hidden at 2, flag 1, height 120 moves rows 3 and up to
        // an offset of -120.
        if (isChanged) {
            if (position == mInvisilePosition && !mShowItem) {
            }

            if (mLastFlag != -1) {
                if (mLastFlag == 1) {
                    if (position > mInvisilePosition) {
                        Animation animation = getFromSelfAnimation(0, -mHeight);
                        convertView.startAnimation(animation);
                    }
                } else if (mLastFlag == 0) {
                    if (position < mInvisilePosition) {
                        Animation animation = getFromSelfAnimation(0, mHeight);
                        convertView.startAnimation(animation);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the child views of one inflated row; getView stores it as the row's tag.
     */
    class ViewHolder {
        RoundImageView cameraImg;
        TextView cameraID;
        TextView cameraTxt;
        TextView tv_help;
        TextView stateTxt;
        ImageView menu;
        ImageView stateImg;
        ImageView img_bg_play;
        RelativeLayout playBtn;
        RelativeLayout setBtn;
        RelativeLayout editBtn;
        RelativeLayout deleteBtn;
        FrameLayout deviceInfoLayout;
        LinearLayout setLayout;
        LinearLayout aplayout;
        LinearLayout ll_drag;
        RelativeLayout drag_item_layout;
        RelativeLayout rl_play;
    }


    //设置是否可拖动,从图标改变到按钮
    public void setDragable(boolean ifDragable) {
        // Refreshes the list so every visible row shows or hides its drag area at once.
        dragable = ifDragable;
        notifyDataSetChanged();
    }

    /**
     * Scrolls the list content by heigh pixels (144 by default) over one second; run_scroll_down
     * does the same in the opposite direction.
     */
    Runnable run_scroll_up = new Runnable() {

        @Override
        public void run() {
            listview.smoothScrollBy(heigh, 1000);
        }
    };
    Runnable run_scroll_down = new Runnable() {

        @Override
        public void run() {
            listview.smoothScrollBy(-heigh, 1000);
        }
    };

    public void listScrollUp() {
        // Posting with zero delay runs the scroll after the current click handling ends, on the
        // handler's thread.
        listhandler.postDelayed(run_scroll_up, 0);
    }

    public void listScrollDown() {
        listhandler.postDelayed(run_scroll_down, 0);
    }

	/*===================================================*/
/*
 * 动画部分
 */

	/*===================================================*/

    private int mInvisilePosition = -1;
    /**
     * Starts true and is set again by exchangeCopy; while it is true, getView applies the drag
     * animations.
     */
    private boolean isChanged = true;
    private boolean mShowItem = false;
    /**
     * Working copy of data during a drag; it holds the same DeviceInfo objects, not clones.
     */
    private ArrayList<DeviceInfo> mCopyList = new ArrayList<DeviceInfo>();
    private boolean isSameDragDirection = true;

    /**
     **  拖动时隐藏摄像机item
     */
    public void showDropItem(boolean showItem) {
        this.mShowItem = showItem;
    }

    /**
     **  设置摄像机不可见位置
     */
    public void setInvisiblePosition(int position) {
        this.mInvisilePosition = position;
    }

    /**
     **  将list中的东西挪到CopyList中，更改时候间隔的东西挪动到下面相邻到位置
     */
    public void exchangeCopy(int startCopy, int endCopy) {
        // Moves the item at startCopy to endCopy: inserting first and then removing shifts the
        // indices, hence the +1; e.g. [A,B,C,D] with start 1, end 3 gives [A,B,C,D,B] and then
        // [A,C,D,B], while start 3, end 1 gives [A,D,B,C,D] and then [A,D,B,C].
        Object temp = getCopyItem(startCopy);
        if (startCopy < endCopy) {
            mCopyList.add(endCopy + 1, (DeviceInfo) temp);
            mCopyList.remove(startCopy);
        } else {
            mCopyList.add(endCopy, (DeviceInfo) temp);
            mCopyList.remove(startCopy + 1);
        }
        isChanged = true;
    }

    public Object getCopyItem(int position) {
        return mCopyList.get(position);
    }

    public void copyList() {
        // Must be called before exchangeCopy so the copy matches the current order of data.
        mCopyList.clear();
        for (DeviceInfo de : data) {
            mCopyList.add(de);
        }
    }

    public void pastList() {
        // Rewrites data in place so the caller's list reference sees the new order; it does not
        // call notifyDataSetChanged itself.
        data.clear();
        for (DeviceInfo de : mCopyList) {
            data.add(de);
        }
    }

    public void setIsSameDragDirection(boolean isSame) {
        this.isSameDragDirection = isSame;
    }

    private int mLastFlag = -1;
    private int mDragPosition = -1;

    public void setLastFlag(int flag) {
        // 1 or 0 selects the shift direction in getView; -1 turns the shift animations off.
        mLastFlag = flag;
    }

    private int mHeight;

    public void setHeight(int height) {
        // Distance in pixels that rows are shifted by the drag animations.
        mHeight = height;
    }

    public void setCurrentDragPosition(int currentDragPosition) {
        mDragPosition = currentDragPosition;
    }

    @SuppressLint("NewApi")
    private Animation getFromSelfAnimation(int x, int y) {
        // Moves the view from its own position to the absolute offset (x, y) in 100 ms; fillAfter
        // keeps it at that offset after the animation ends.
        TranslateAnimation go = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }


    class connectApThread extends Thread {

        /**
         * The device whose access point this thread tries to join.
         */
        DeviceInfo ondoIpc;

        public connectApThread(DeviceInfo ondoIpc) {
            this.ondoIpc = ondoIpc;
        }

        @Override
        public void run() {
            MyWifiManager mWifiManager = new MyWifiManager(context);
            // Builds the network name from Utils.WIFIHEAD plus the device id, wrapped in double
            // quotes.
            String ssid = "\"" + Utils.WIFIHEAD + ondoIpc.getDeviceId() + "\"";
            int count = 0;
            // Tries at most 6 times with 6 seconds between tries, so up to about 36 seconds before
            // giving up.
            while (!mWifiManager.isNowConnecting(ssid) && count < 6) {
                mWifiManager.connectWifi(ssid);
                count++;
                try {
                    sleep(6 * 1000);
                } catch (InterruptedException e) {
                    // An interrupt only prints the stack trace; the retry loop keeps going.
                    e.printStackTrace();
                }
            }

            try {
                // A device in status 3 or 4 gets its heartbeat started and the thread returns
                // without messaging the list; any other status gets command 1 and the -6 message.
                if (ondoIpc.getStatus() == 3 ||
                        ondoIpc.getStatus() == 4) {
                    ondoIpc.startHeartThread();
                    return;
                } else {
                    ondoIpc.setCmd(1);
                }
            } catch (Exception e) {
            }

            // Also reached when reading the status or setting the command throws, because that
            // exception is swallowed.
            listhandler.sendEmptyMessage(-6);
        }

    }

    class connectAllThread extends Thread {


        @Override
        public void run() {
            MyWifiManager mWifiManager = new MyWifiManager(context);
            String ssid = MainActivity.initWIFI;
            int count = 0;
            // Retries joining MainActivity.initWIFI at most 10 times, 6 seconds apart, about 60
            // seconds in total.
            while (!mWifiManager.isNowConnecting(ssid) && count < 10) {
                mWifiManager.connectWifi(ssid);
                count++;
                try {
                    sleep(6 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Sent after the loop whether or not the connection succeeded.
            listhandler.sendEmptyMessage(-5);
        }

    }


}
