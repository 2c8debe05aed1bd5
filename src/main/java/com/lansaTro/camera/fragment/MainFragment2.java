/*
 * Shows the stored push notices in a swipe list and keeps that list in step with a bound push
 * service. The fragment binds DPS_Service on a worker thread and registers itself as the service
 * callback. Each callback posts message 3 to the handler, which reloads notices from
 * Utils.dbhelper and resets the adapter. The adapter and the device entries in MainActivity.list
 * post codes back to the same handler to refresh rows, request or play a notice's video, and close
 * dialogs. A checkbox saves the push on/off switch in shared preferences as a "true" or "false"
 * string.
 */
package com.lansaTro.camera.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torbemex.ppcs_api.DPS_Service;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.adapter.NoticeAdapter;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.db.Notice;
import com.lansaTro.camera.db.PushVideo;
import com.lansaTro.camera.utils.CmdUtil;
import com.lansaTro.camera.utils.NoticeUtil;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.swipemenulist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 推送通知消息view页面
 */
public class MainFragment2 extends Fragment implements View.OnClickListener,DPS_Service.Callback
{
    private SwipeMenuListView lvLogistics;
    private Activity context;
    private View contentView;
    private NoticeUtil notice;
    private String TAG = "MainFragment2notice";
    private TextView tv_noitem;
    private Button deleteall;
    private CheckBox checkBox1;
    /**
     * Holds the raw stored switch string: "true", "false", or "" when nothing has been saved yet.
     */
    private String Push_Switch;
    private TextView title;
    /**
     * Waiting popup opened when a notice is tapped (message 6), closed by message -1, which is
     * also scheduled 5 seconds after it opens.
     */
    private Dialog wait;
    /**
     * Video popup from playPV, kept so message 5 (sent from onPause) can close it.
     */
    private AlertDialog alert;


    /**
     * Replaced as a whole by getNoticeList on each reload; message 6 uses arg1 as a position in
     * this list.
     */
    private ArrayList<Notice> list;
    private NoticeAdapter noticeada;

    /**
     * context must be set here before onCreateView, because init and the worker thread both use
     * it.
     */
    @Override
    public void onAttach(Activity activity) {
        Utils.log(1,TAG, "onAttach()");
        super.onAttach(activity);
        context = activity;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_main_fragment2, container, false);
        init();
        return contentView;
    }

    private void init(){
        lvLogistics = (SwipeMenuListView) contentView.findViewById(R.id.list_order_logistics);
        deleteall = (Button) contentView.findViewById(R.id.deleteall);
        title = (TextView) contentView.findViewById(R.id.title);
        deleteall.setOnClickListener(this);
        tv_noitem = (TextView) contentView.findViewById(R.id.tv_noitem);
        checkBox1 = (CheckBox) contentView.findViewById(R.id.checkBox1);
        /**是否推送通知 消息*/
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Reads the old value into Push_Switch before overwriting it, then commits the new
            // state as the string form of isChecked, e.g. "false" when unticked.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = context.getSharedPreferences(NoticeUtil.gAPP_Name, Context.MODE_PRIVATE);
                Push_Switch = settings.getString("PUSH_SWITCH", "");
                SharedPreferences.Editor PE = settings.edit();
                PE.putString("PUSH_SWITCH" , ""+isChecked);
                PE.commit();
            }
        });
        /**读取配置文件是否接收消息*/
        Push_Switch = context.getSharedPreferences(NoticeUtil.gAPP_Name, Context.MODE_PRIVATE).getString("PUSH_SWITCH", "");
        if(Push_Switch.equals("true")){
            checkBox1.setChecked(true);
        }else if(Push_Switch.equals("false")){
            checkBox1.setChecked(false);
        }

        /** 启动推送消息 */
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent bindIntent = new Intent(context, DPS_Service.class);
                context.bindService(bindIntent, sconnection, Context.BIND_AUTO_CREATE);

                notice = NoticeUtil.getInstance(context, null);
                notice.setHandler(handler);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                Utils.log(1,TAG, "bindService");
            }
        }).start();

        /** 装载通知 */
        list = new ArrayList<Notice>();
        noticeada = new NoticeAdapter(context, list, handler);
    }



    /**
     * Stays null until onServiceConnected runs, which is why onResume and onDestroy check it
     * before use.
     */
    DPS_Service mMyService;
    ServiceConnection sconnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Utils.log(1,TAG, "onServiceConnected");
            // The binder is cast to the service's own binder type to reach the running instance
            // and register this fragment as its callback.
            mMyService = ((DPS_Service.MyBinder) service).getService();
            mMyService.setCallback(MainFragment2.this);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Utils.log(4,TAG,"onServiceDisconnected");
        }
    };

    /**
     * 获取通知界面数据
     */
    public void getNoticeList() {
        try {
            Utils.dbhelper.NoticeDelete();
            list = Utils.dbhelper.GetAllNotices();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((list.size() >= 0)) {
            noticeada.setList(list);
        }
        if (list.size() > 0){
            tv_noitem.setVisibility(View.GONE);
        }else{
            tv_noitem.setVisibility(View.VISIBLE);
        }
        title.setText((getResources().getText(R.string.text_noticemanager))+"("+list.size()+")");
    }

    /**
     * Reloads on every return to the screen and sets the adapter again so the list view shows the
     * fresh data.
     */
    @Override
    public void onResume() {
        Utils.log(1,TAG, "onResume()");
        getNoticeList();
        lvLogistics.setAdapter(noticeada);
        if (mMyService!=null) {
            mMyService.setCallback(this);
        }
        super.onResume();
    }

    /**
     * Unbinds the connection and clears the callback so the service stops calling into this
     * fragment once it is destroyed.
     */
    @Override
    public void onDestroy() {
        Utils.log(1,TAG, "onDestroy()");
        DPS_Service ds = new DPS_Service();
        ds.stopSelf();
        context.unbindService(sconnection);
        if (mMyService !=null) {
            mMyService.setCallback(null);
        }

        super.onDestroy();
    }


    private void playPV(String path, String title) {
          alert = Utils.showPopupWindow(context, path, title);
    }

    private void getPV(int index, long time) {
        CmdUtil.CMD_Get_MdVideo(index, time);
    }

    /**
     *消息推送界面改变时通知
     */
    @Override
    public void doback(JSONObject data) {
        // The callback's data is not used; posting code 3 moves the reload onto the handler's
        // thread, where view updates are allowed.
        handler.sendEmptyMessage(3);
    }


    /**
     * Central dispatcher for codes posted by the adapter, the service callback, and device entries
     * in MainActivity.list. Each case runs inside one try block.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // msg.obj holds a device id. The first device in MainActivity.list with that
                    // id is sent a video request using the push time stored on it by case 6.
                    case -6:
                    /*视频加载好的通知*/
                        for (int i = 0; i < MainActivity.list.size(); i++) {
                            if (MainActivity.list.get(i).getDeviceId().equals("" + msg.obj)) {
                                getPV(MainActivity.list.get(i).getIndex(), MainActivity.list.get(i).getPushTime);
                                break;
                            }
                        }
                        break;
                    /**点击推送通知后*/
                    case 6:
                        int pPush = msg.arg1;
                        wait = Utils.showWaitPopupWindow(context);
                        this.sendEmptyMessageDelayed(-1, 5 * 1000);
                        for (int i = 0; i < MainActivity.list.size(); i++) {
                            if (MainActivity.list.get(i).getDeviceId().equals(list.get(pPush).getId())
                                    || MainActivity.list.get(i).getDeviceName().equals(list.get(pPush).getId())) {
                                MainActivity.list.get(i).setM_handlerActivity(handler);
                                if (MainActivity.list.get(i).getStatus() == 3 || MainActivity.list.get(i).getStatus() == 4) {
                                    getPV(MainActivity.list.get(i).getIndex(), list.get(pPush).getTime());
                                    Utils.log(1,TAG, MainActivity.list.get(i).getDeviceId() + ":" + "online and apply for notice:" + list.get(pPush).getTime());
                                } else {
                                    MainActivity.list.get(i).setHandlerActivity(this);
                                    MainActivity.list.get(i).setCmd(1);
                                    MainActivity.list.get(i).getPushTime = list.get(pPush).getTime();
                                    Utils.log(1,TAG, MainActivity.list.get(i).getDeviceId() + ":" + "offline and to connect");
                                }
                                break;
                            }
                        }
                        break;
                    /**刷新列表和标题*/
                    case -2:
                        noticeada.notifyDataSetChanged();
                        title.setText((getResources().getText(R.string.text_noticemanager))+"("+list.size()+")");
                        break;
                    /**推送通知显示界面*/
                    case 3:
                         /*获取通知消息*/
                        getNoticeList();
                        lvLogistics.setAdapter(noticeada);
                        break;
                    /*刷新*/
                    case 2:
                        noticeada.notifyDataSetChanged();
                        break;
                    /**播放视频*/
                    case 4:
                        playPV(((PushVideo) msg.obj).path, ((PushVideo) msg.obj).time);
                        break;
                    /**取消dialog*/
                    case -1:
                        if (wait != null) {
                            wait.dismiss();
                        }
                        break;
                    case 5:
                        if (alert != null) {
                            alert.dismiss();
                        }
                        break;

                    // Closes the wait popup through code -1, then has the adapter load its bitmaps
                    // and redraw.
                    case 2186:
                        Utils.log(1,TAG,"播放视频md video play");
                        sendEmptyMessage(-1);
                        noticeada.getBitmap();
                        noticeada.notifyDataSetChanged();
                        break;
                }
            } catch (Exception e) {
                Utils.log(4,TAG,"Error: " + e.getMessage());
            }
            super.handleMessage(msg);
        }
    };
    HashMap<String, Bitmap> bitmapHashMap = new HashMap<String, Bitmap>();

    /**
     * Closes any open video popup when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.sendEmptyMessage(5);
    }


    /**
     * Only the delete-all button is handled. After confirmation the notice table is cleared, the
     * list is reloaded from the database and reattached, and the dialog is closed.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                //删除通知
                case R.id.deleteall:
                    final MyAlertDialog al = new MyAlertDialog(context, getResources().getString(R.string.alert_delete) ,
                            getResources().getString(R.string.yes), getResources().getString(R.string.no));
                    al.setYesClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                Utils.dbhelper.NoticeClear();
                                getNoticeList();
                                lvLogistics.setAdapter(noticeada);
                                al.getDialog().dismiss();
                            } catch (Exception e) {
                                Utils.log(4,TAG," "+e.getMessage());
                            }
                        }
                    });
                    al.show();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Utils.log(4,TAG," "+e.getMessage());
        }

    }
}
