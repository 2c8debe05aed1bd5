/*
 * Plays a camera's live stream on a TextureView and surrounds it with controls for talk-back,
 * audio, recording, screenshots, picture quality, image mode, flip, pan-tilt swipes and pinch
 * zoom. Playback is a PlayThread bound to a Surface made from the TextureView's SurfaceTexture.
 * RtspPalyThread, RtspChangeThread, onResume and onSurfaceTextureAvailable each replace it: they
 * stop and join any old player first or, in onResume, build one only when none exists. Worker
 * threads, the device and each PlayThread post to one main-thread Handler, whose message codes
 * drive the UI. onResume and onPause pair the stream start and wake lock with their release, while
 * a network receiver and a screen-off receiver decide when playback may start and how a rotation
 * made with the screen off is handled.
 */
package com.lansaTro.camera.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.utils.CmdUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.PermActivity;
import com.lansaTro.camera.utils.ShareUtil;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.PlayThread;
import com.lansaTro.camera.view.SwitchButton;
import com.lansaTro.camera.view.TalkMic;
import com.seldeto.api.NetCore;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 直播时页面
 */
public class PlayLivingActivity extends PermActivity implements View.OnClickListener,
                                                TextureView.SurfaceTextureListener{
    public static final int CHANGE_VIDEO = 1;
    ImageView backBtn;//后退按钮

    CheckBox play_cameraBtn;//摄像按钮
    ImageButton play_speekBtn;//对讲按钮
    ImageView play_speek_image;//对讲时指示gif
    ImageButton play_speeker;//扬声器按钮
    ImageView pg_speeker;
    AnimationDrawable animation;//说话时的扬声器动画
    CheckBox play_voiceBtn;//播放音频按钮
    private TalkMic talk_mic;
    ImageView ScreenShotBtn;//截屏按钮
    ImageView play_camera_image;//录制时指示gif
    TextView tv_record_time;
    TextView image_quality_hd;//高清按钮
    TextView image_quality_nd;//普通按钮
    TextView image_quality_gd;//流畅按钮
    TextView spinnerquality;//画质切换显示文字

    /**
     * Menu bars over the video; in landscape a single tap toggles them, and the -5 message hides
     * them once the idle counter runs out.
     */
    View layoutbottom,layouttop;//播放页面的菜单视图

    private TextureView sfv_video;//显示视屏内容的surface
    ProgressBar pb;//加载时显示的进度条


    /**
     * Read and replaced from the main thread and from workers; replacing paths call stopRecord and
     * setThreadLive(false), join the old thread, set the field to null and only then build a new
     * PlayThread on a fresh Surface.
     */
    private PlayThread mPlayer = null;//播放线程
    /**
     * Held from onResume until pauseViedo releases it and sets it back to null, so the same lock
     * is never released twice.
     */
    private PowerManager.WakeLock mWakeLock = null;

    String TAG = "PlayLivingActivity";

    NetStateReceiver receiver;//网络状态广播接收器
    ConnectivityManager cm;//获得网络状态

    DeviceInfo device;//所选设备

    /**
     * Guards building a new mPlayer in RtspPalyThread, RtspChangeThread and onResume, so only one
     * of them creates a PlayThread at a time.
     */
    private Lock lock;//视频锁

    /**
     * Stays -1 until init copies the device index; onFling sends no pan-tilt command while it is
     * -1, and RtspPalyThread refreshes it on each run.
     */
    private int index = -1;//设备号

    boolean speakable = true;//是否可以说话
    boolean voiceable = false;//声音按钮初始状态

    /**
     * DisappearThread and the -5 message both read it before hiding anything.
     */
    Boolean layoutlock = false;//当为true时，菜单不会自动隐藏，当按下说话按钮时变为true，抬起时变为false

    /**
     * Set by startvideo and cleared by stopvideo; onResume restarts the stream only while it is
     * true, which after init holds until onDestroy.
     */
    private boolean bSurfaceOk = false;//视频是否已启动

    TextView tv_netspeed;//网速
    TextView tv_playnum;//播放人数
    TextView tv_storage;
    private TextView tv_title;//网络摄像机名字

    private Bitmap share_img;//分享卡片预览图
    private String share_path;//图片路径

    ImageView playset;
    ImageView btn_back;
    private ImageView btn_full;
    private LinearLayout layout_admin;

    RelativeLayout layout_ptz;

    PopupWindow pwleft,pwright;
    /**
     * count rises by one every 500 ms in DisappearThread; clicks, single taps and the -5 message
     * set it back to 0, so in landscape the menus hide after 11 idle ticks, about 5.5 s. count2
     * counts skipped single-finger MOVE events in onTouchTodo.
     */
    int count=0,count2=0;//layoutbottom消失的时间进度,fx，fy进度
    /**
     * Cleared in onStop and onDestroy to end DisappearThread's loop; each new DisappearThread sets
     * it back to true when it starts.
     */
    boolean disappearstatus=true;//layoutbottom是否可以消失
    /**
     * Set by the network receiver once playback is allowed on the current connection; startvideo
     * starts a stream only when it is true, which also bounds the -9 retry.
     */
    boolean videoopen = false;
    /**
     * playmode 0, 1 or 2 matches the mode_rh, mode_bz and mode_xy radio buttons; playflip 0 means
     * the flip switch is on and 1 off, as written by setReversal and by the device's reply.
     */
    int playmode=0,playflip=0;
    /**
     * True while the toggle talk button has talk-back running; clickSpeek sets it after the mic
     * starts and closetalk clears it.
     */
    boolean radiolock = false;

    /**
     * Debounce for the record button: a click counts only when more than 3000 ms passed since the
     * last accepted one, and lastClickTime starting at 0 lets the first click through.
     */
    long lastClickTime = 0,currentTime=3001;
    private int hue=0;
    /**
     * Seconds of the current recording; the -2 message shows it and adds one per second.
     */
    private int recordtime=0;

    /**
     * Loads the sound that screenshots play, registers the two receivers that onDestroy
     * unregisters, and creates the lock shared by the player-replacing threads. The SoundPool
     * keeps at most one stream, and the sample is later played with ID 1.
     */
    @Override protected void onCreateView() {
        Utils.log(1,TAG, "onCreateView() into");
        setContentView(R.layout.activity_play_living);
        soundPool=new SoundPool(1,AudioManager.STREAM_SYSTEM,5);
        soundPool.load(this,R.raw.fw,1);

        //注册网络状态广播接收器
        receiver=new NetStateReceiver();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(mScreenEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        lock=new ReentrantLock();
        Utils.log(1,TAG, "onCreateView out");

    }
    /**
     * Loop flag for GetNetSpeed; each new instance sets it true and pauseViedo sets it false,
     * which ends every running instance after its current sleep.
     */
    boolean StartGetNetSpeed=false;
    /**
     * Posts message -1 once a second so the handler refreshes the net-speed text while the page is
     * in the foreground.
     */
    class GetNetSpeed extends Thread{

        private int id = 0;
        @Override public void run() {
            Utils.log(1,TAG, "GetNetSpeed into");
            GetNetSpeedCount++;
            id = GetNetSpeedCount;
            StartGetNetSpeed=true;
            // Newest instance wins: with one thread running (count 1, id 1), onResume starting
            // another gives count 2 and id 2; the first then sees count 2 with id 1 and leaves,
            // dropping count to 1, and the second sees count 1 with id 2 and takes id 1, so
            // exactly that one keeps looping.
            while (StartGetNetSpeed&&(GetNetSpeedCount<=1 || id > 1)){
                if(GetNetSpeedCount<=1 && id > 1){
                    id = GetNetSpeedCount;
                }
                try {

                    Thread.sleep(1000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(-1);
            }
            GetNetSpeedCount--;
            Utils.log(1,TAG, "---------------GetNetSpeed out id-" + id + "-GetNetSpeedCount-" + GetNetSpeedCount);

        }
    }
    /**
     * True only for the first -1 message, which passes it to Utils.getTotalBytes and then clears
     * it.
     */
    boolean GetBytesInit=true;
    /**
     * Shared by the reconnect loop of message 3, which runs while it is true, and by message -6,
     * which acts only when it is true; onResume sets it, onStop and onDestroy clear it.
     */
    boolean wait=false;
    int width=0, height=0;
    /**
     * Cleared whenever this page sends its own stream request, so the next quality-change notice
     * (130 with arg1 2) is skipped once and sets it back to true.
     */
    boolean isAutoChange = true;
    /**
     * Binds the chosen device from MainActivity.list by the position extra (0 when absent) and
     * gives it this page's handler, starts getThread to query mode and flip, then builds the UI.
     * startvideo here plays only if videoopen is already true; otherwise the stream starts from
     * the network receiver or onResume.
     */
    @Override protected void init() {
        Utils.log(1,TAG, "init() into");
        Intent intent=getIntent();
        device=MainActivity.list.get(intent.getIntExtra("position", 0));//获取所选设备
        device.setHandlerActivity(handler);
        index=device.getIndex();

        //获取视频翻转和视频模式
        new getThread().start();
        WindowManager wm = getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        findId();
        uiSet();
        startvideo("init()");
        Utils.log(1,TAG, "init() out");

    }
    private int playnum=0;
    /**
     * Fits the controls to the device and orientation; runs from init and again after every
     * rebuild in onConfigurationChanged, always on freshly inflated views. Both orientations hide
     * settings for status 4 and pan-tilt and preset controls for DTYPE_KAPIANJI; only portrait
     * looks up the title and admin buttons.
     */
    private void uiSet() {
        Utils.log(1,TAG, "uiSet() into");

        /*按硬件能力调整对讲按钮的显示*/
            if(device.getCapability_Hardware().length>=7) {
                if (device.getCapability_Hardware()[6] == '0') {
                    play_speekBtn.setVisibility(View.GONE);
                    play_speeker.setVisibility(View.GONE);
                } else if (device.getCapability_Hardware()[6] == '1') {
                    play_speekBtn.setVisibility(View.GONE);
                    play_speeker.setVisibility(View.VISIBLE);
                } else {
                    play_speekBtn.setVisibility(View.VISIBLE);
                    play_speeker.setVisibility(View.GONE);
                }
            }
        // Configuration's orientation is compared with an ActivityInfo constant; both portrait
        // constants equal 1, so this is a portrait test.
        if(getResources().getConfiguration().orientation== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            tv_title= (TextView) findViewById(R.id.tv_title);
            if (device.getDeviceName()!=null&&!device.getDeviceName().equals(""))
            tv_title.setText(device.getDeviceName());
            else
            tv_title.setText(R.string.tv_title_playliving);
            btn_reversal= (ImageView) findViewById(R.id.btn_reversal);
            btn_attentionset= (ImageView) findViewById(R.id.btn_attentionset);
            btn_hue= (ImageView) findViewById(R.id.btn_hue);
            layout_admin= (LinearLayout) findViewById(R.id.layout_admin);
            btn_reversal.setOnClickListener(this);
            btn_attentionset.setOnClickListener(this);
            btn_hue.setOnClickListener(this);

            if(device.getStatus()==4){
                playset.setVisibility(View.GONE);
                layout_admin.setVisibility(View.GONE);
            }
            layout_ptz= (RelativeLayout) findViewById(R.id.layout_ptz);
            if(device.getType_Sub()==Manager.DTYPE_KAPIANJI){
                layout_ptz.setVisibility(View.GONE);
                btn_set_attention.setVisibility(View.GONE);
                btn_attentionset.setVisibility(View.GONE);
            }
            btn_back= (ImageView) findViewById(R.id.btn_back);
            btn_back.setOnClickListener(this);
            btn_back.setClickable(false);
        }else{
            if(device.getStatus()==4){
                playset.setVisibility(View.GONE);
            }
            layout_ptz= (RelativeLayout) findViewById(R.id.layout_ptz);
            if(device.getType_Sub()==Manager.DTYPE_KAPIANJI){
                layout_ptz.setVisibility(View.GONE);
                btn_set_attention.setVisibility(View.GONE);
            }
            backBtn.setClickable(false);
        }
        // playnum is a field, so after a rebuild the last viewer count reported by message 130 is
        // shown again on the new layout.
        if(playnum>0){
            tv_playnum.setText(" " +
                    getResources().getText(R.string.text_playnum) + playnum + " ");
        }
        // The back control stays unclickable for 3 s; onKeyDown ignores the back key until this -8
        // message enables it.
        handler.sendEmptyMessageDelayed(-8,3000);
        Utils.log(1,TAG, "uiSet() out");
    }

    /**
     * Auto-hides the landscape menus, ticking every 500 ms with the same newest-wins counting as
     * GetNetSpeed, here through DisappearThreadCount.
     */
    class DisappearThread extends Thread{
        private int id = 0;
        @Override
        public void run(){
            Utils.log(1,TAG, "DisappearThread into");
            DisappearThreadCount++;
            id = DisappearThreadCount;
            disappearstatus = true;
            while(disappearstatus&&(DisappearThreadCount<=1 || id > 1)){
                if(DisappearThreadCount<=1 && id > 1){
                    id = DisappearThreadCount;
                }
                // After more than 10 ticks without a reset and with no talk button held, posts -5
                // on every tick; in portrait nothing is posted. The handler still checks lockleft
                // and lockright before hiding.
                if(count>10 &&!layoutlock){
                    Message msg=new Message();
                    msg.what=-5;
                    if(getResources().getConfiguration().orientation== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    }else
                        handler.sendMessage(msg);
                }
                try {
                    Thread.sleep(500);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                count++;
            }
            DisappearThreadCount--;
            Utils.log(1,TAG, "DisappearThread out");
        }
    }

    /**
     * Sends the two query commands, codes 518 and 514, from a worker; a negative result marks the
     * device with setCmd(2). Handler cases with the same codes read the replies into playmode and
     * playflip.
     */
    class getThread extends Thread {
        public getThread() {
            super();
        }
        @Override
        public void run() {
            Utils.log(1,TAG, "getThread into");
            Utils.log(1,TAG, "device:"+ device);
            int ret;//获取视频模式
            int index=device.getIndex();
            ret = NetCore.NMSendCmd(index, 518,
                    Commond.GET_VIDEOMODE_CMD_BODY(),
                    Commond.GET_VIDEOMODE_CMD_BODY().length());
            if (ret < 0) {
                device.setCmd(2);
                Utils.log(1,TAG, "get videoMode fail");
            }
            //获取视频翻转
            ret = NetCore.NMSendCmd(index, 514,
                    Commond.GET_VIDEOFLIP_CMD_BODY(),
                    Commond.GET_VIDEOFLIP_CMD_BODY().length());
            if (ret < 0) {
                device.setCmd(2);
                Utils.log(1,TAG, "get videoFlip fail");
            }
            Utils.log(1,TAG, "getThread out");
        }
    }

    /*控件变量初始化*/
    private ImageView btn_reversal,btn_hue,btn_attentionset;
    TextView btn_set_attention;

    /**
     * Fed by fl_cover's touch listener right after onTouchTodo; single taps toggle the menus and
     * flings steer the pan-tilt.
     */
    GestureDetector detector;
    /**
     * 控件初始化
     */
    private void findId() {
        // Binds views, listeners and the quality popup; runs again after every layout rebuild, so
        // each listener is attached anew to the new views. It ends with closeclick, so most
        // controls stay disabled until message 2180 reports playback.
        pb=(ProgressBar) findViewById(R.id.progressBar);
        layoutbottom = findViewById(R.id.play_layoutbottom);
        tv_netspeed= (TextView) findViewById(R.id.tv_netspeed);
        tv_playnum= (TextView) findViewById(R.id.tv_playnum);
        tv_storage= (TextView) findViewById(R.id.tv_storage);
        layouttop = findViewById(R.id.play_layouttop);
        ScreenShotBtn = (ImageView) findViewById(R.id.play_shotBtn);
        backBtn = (ImageView) findViewById(R.id.play_back);
        play_cameraBtn = (CheckBox) findViewById(R.id.play_cameraBtn);
        play_voiceBtn = (CheckBox) findViewById(R.id.play_voiceBtn);
        play_camera_image = (ImageView) findViewById(R.id.play_camera_image);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        play_speek_image = (ImageView) findViewById(R.id.play_speek_image);
        play_cameraBtn.setOnClickListener(this);
        play_voiceBtn.setOnClickListener(this);

        play_speekBtn = (ImageButton) findViewById(R.id.play_speekBtn);
        play_speeker = (ImageButton) findViewById(R.id.play_speeker);
        pg_speeker = (ImageView) findViewById(R.id.pg_speeker);
        pg_speeker.setBackgroundResource(R.drawable.dialog_speeker);
        // The cast needs the dialog_speeker background to be an AnimationDrawable; the animation
        // keeps running and is only shown or hidden through pg_speeker.
        animation = (AnimationDrawable) pg_speeker.getBackground();
        animation.start();
        play_speekBtn.setOnClickListener(this);
        // Hold-to-talk: a press saves the audio checkbox state, unchecks and disables it, locks
        // the menu, sends the talk request with flag 1 and starts a TalkMic; release or cancel
        // goes to closetalk, which restores the checkbox because this button is visible. Ignored
        // while speakable is false, and returning false leaves the event to the button's own
        // handling.
        play_speeker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(speakable) {
                    Utils.log(1,TAG, "按住事件：" + event.getAction());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            voiceable = play_voiceBtn.isChecked();
                            play_voiceBtn.setChecked(false);
                            play_voiceBtn.setEnabled(false);
                            layoutlock = true;
                            pg_speeker.setVisibility(View.VISIBLE);
                            String talkmicStr = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 1);
                            NetCore.NMSendCmd(device.getIndex(),
                                    258, talkmicStr, talkmicStr.length());
                            talk_mic = new TalkMic(device.getIndex());
                            talk_mic.startRecord();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            layoutlock = false;
                            closetalk();
                            break;
                    }
                }
                return false;
            }
        });
        ScreenShotBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        spinnerquality= (TextView) findViewById(R.id.image_quality);
        View view1 = LayoutInflater.from(this).inflate(R.layout.image_quality_layout, null);
        pwleft = new PopupWindow(view1,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 创建PopupWindow对象
        pwleft.setContentView(view1);
        pwleft.setOutsideTouchable(true);
        pwleft.setFocusable(false);
        pwleft.setBackgroundDrawable(new BitmapDrawable());//点击空白处时，隐藏掉pop窗口
        // Image live types 1, 2 and 3 map to the HD, ND and GD labels; any other value keeps the
        // layout's text.
        switch (device.getImageLiveType()){
            case 1:
                spinnerquality.setText(R.string.image_quality_HD);
                break;
            case 2:
                spinnerquality.setText(R.string.image_quality_ND);
                break;
            case 3:
                spinnerquality.setText(R.string.image_quality_GD);
                break;
        }
        spinnerquality.setOnClickListener(this);
        image_quality_hd = (TextView) view1.findViewById(R.id.image_quality_hd);
        image_quality_nd = (TextView) view1.findViewById(R.id.image_quality_nd);
        image_quality_gd = (TextView) view1.findViewById(R.id.image_quality_gd);
        image_quality_hd.setOnClickListener(this);
        image_quality_nd.setOnClickListener(this);
        image_quality_gd.setOnClickListener(this);

        playset= (ImageView) findViewById(R.id.play_setBtn);
        playset.setOnClickListener(this);

        layout_right= (LinearLayout) findViewById(R.id.layout_right);
        mode_group= (RadioGroup) findViewById(R.id.mode_group);
        mode_rh=(RadioButton)findViewById(R.id.mode_rh);
        mode_bz=(RadioButton)findViewById(R.id.mode_bz);
        mode_xy=(RadioButton)findViewById(R.id.mode_xy);
        btn_set_attention= (TextView) findViewById(R.id.btn_set_attention);
        btn_set_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAttention();
            }
        });
        // RadioGroup fires this both on user taps and when play_setBtn calls setChecked on a
        // different button, so opening the settings panel can send the mode again through setHue.
        mode_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (mode_group.getCheckedRadioButtonId())
                {
                    case R.id.mode_rh:
                        playmode=0;
                        break;
                    case R.id.mode_bz:
                        playmode=1;
                        break;
                    case R.id.mode_xy:
                        playmode=2;
                        break;
                    default:playmode=0;
                }
                setHue();
            }
        });
        // The state is set before the listener is attached.
        inversion_picture_switch= (SwitchButton) findViewById(R.id.inversion_picture_switch);
        inversion_picture_switch.setState(false);
        inversion_picture_switch.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                boolean swich=inversion_picture_switch.getState();
                setReversal(swich);//设置是否视频处逆
            }
        });

        image_up = (ImageView) findViewById(R.id.play_up);
        image_down = (ImageView) findViewById(R.id.play_down);
        image_left = (ImageView) findViewById(R.id.play_left);
        image_right = (ImageView) findViewById(R.id.play_right);
        detector = new GestureDetector(this,new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // Any single tap clears both popup locks and restarts the idle counter; in
                // portrait it changes nothing else.
                lockleft=false;
                lockright=false;
                count++;
                if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){

                }else{
                    // In landscape a tap flips both menu bars together and always hides the
                    // settings panel.
                    if(layoutbottom.getVisibility()==View.VISIBLE) {
                        layoutbottom.setVisibility(View.GONE);
                        layouttop.setVisibility(View.GONE);
                        layout_right.setVisibility(View.GONE);
                    }else{
                        layoutbottom.setVisibility(View.VISIBLE);
                        layouttop.setVisibility(View.VISIBLE);
                        layout_right.setVisibility(View.GONE);
                    }
                }
                count = 0;
                return false;
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                //滑动控制云台方向
                if(device.getType_Sub()!=Manager.DTYPE_KAPIANJI&&device.getStatus()!=4&&!(scale>1)) {
                    if(index!=-1) {
                        if ((e1.getX() - e2.getX() > 10) && e1.getY() - e2.getY() < 200 &&
                                Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY()) && Math.abs(velocityX) > 100) {
                            NetCore.NMSendCmd(index, 772, Commond.SET_MOTION_CMD_BODY(4, Math.abs(velocityX)), Commond.SET_MOTION_CMD_BODY(4, Math.abs(velocityX)).length());
                            image_left.setVisibility(View.VISIBLE);
                            // The arrow is hidden 500 ms later by runnablePTZ.
                            handlerPTZ.postDelayed(runnablePTZ, 500);
                        } else if ((e2.getX() - e1.getX() > 10) && e2.getY() - e1.getY() < 200 &&
                                Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY()) && Math.abs(velocityX) > 100) {
                            NetCore.NMSendCmd(index, 772, Commond.SET_MOTION_CMD_BODY(6, Math.abs(velocityX)), Commond.SET_MOTION_CMD_BODY(6, Math.abs(velocityX)).length());
                            image_right.setVisibility(View.VISIBLE);
                            handlerPTZ.postDelayed(runnablePTZ, 500);
                        }
                        if (e1.getY() - e2.getY() > 10 && e1.getX() - e2.getX() < 200 &&
                                Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX()) && Math.abs(velocityY) > 100) {
                            NetCore.NMSendCmd(index, 772, Commond.SET_MOTION_CMD_BODY(8, Math.abs(velocityY)), Commond.SET_MOTION_CMD_BODY(8, Math.abs(velocityY)).length());
                            image_up.setVisibility(View.VISIBLE);
                            handlerPTZ.postDelayed(runnablePTZ, 500);
                        }
                        else if ((e2.getY() - e1.getY() > 10) && e2.getX() - e1.getX() < 200 &&
                                Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX()) && Math.abs(velocityY) > 100) {
                            NetCore.NMSendCmd(index, 772, Commond.SET_MOTION_CMD_BODY(2, Math.abs(velocityY)), Commond.SET_MOTION_CMD_BODY(2, Math.abs(velocityY)).length());
                            image_down.setVisibility(View.VISIBLE);
                            handlerPTZ.postDelayed(runnablePTZ, 500);
                        }
                    }
                }

                 return false;
            }

        });
        // After a rebuild this is a new TextureView, and its onSurfaceTextureAvailable restarts
        // the player.
        sfv_video=(TextureView)findViewById(R.id.playerView);
        sfv_video.setSurfaceTextureListener(this);
        // Screenshots stay disabled until openclick, which runs once playback is reported.
        ScreenShotBtn.setClickable(false);
        closeclick();

        btn_full= (ImageView) findViewById(R.id.btn_full);
        tv_zoom= (TextView) findViewById(R.id.tv_zoom);
        btn_full.setOnClickListener(this);
        fl_cover= (FrameLayout) findViewById(R.id.fl_cover);
        fl_cover.setClickable(true);
        // fl_cover takes every touch over the video: zoom and drag run first, then the gesture
        // detector, whose result is returned.
        fl_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.log(1, TAG, "===fl_cover onTouch");
                onTouchTodo(event,v);
                return detector.onTouchEvent(event);
            }
        });

    }
    /**
     * Sends a preset-point set through CmdUtil, then asks for the current picture with argument
     * 50.
     */
    private void setAttention() {
        CmdUtil.CMD_Set_PTZ_Point(index);//设置预置点
        CmdUtil.CMD_Get_CurrentPicture(index, 50);
        Utils.log(1, TAG, "点击事件  预置点设置");
    }
    /**
     * Sends the flip setting under code 516; only when the send succeeds does playflip follow it,
     * true giving 0 and false 1. A failed send marks the device with setCmd(2) and leaves playflip
     * as it was.
     */
    private void setReversal(boolean swich) {
        int ret = NetCore.NMSendCmd(index,516,
                Commond.SET_VIDEOFLIP_CMD_BODY(swich),
                Commond.SET_VIDEOFLIP_CMD_BODY(swich).length());
        if(ret<0){
            device.setCmd(2);
            Utils.log(1,TAG, "NMConnect send SET_VIDEOFLIP_CMD_BODY fail");
        }else{
            playflip=swich?0:1;
            Utils.log(1, TAG, "OnChangeListener事件  图像翻转");
        }
    }
    /**
     * 设置视频模式
     */
    private void setHue() {
        // Sends two mode bodies for playmode under code 520, the second only after the first
        // succeeded; either failure marks the device with setCmd(2). playmode must already hold
        // the wanted mode.
        int ret = NetCore.NMSendCmd(index,520,
                Commond.SET_VIDEOMODE_CMD_BODY(playmode),
                Commond.SET_VIDEOMODE_CMD_BODY(playmode).length());
        if(ret<0){
            device.setCmd(2);
            Utils.log(1,TAG, "NMConnect send SET_VIDEOMODE_CMD_BODY fail");
        }else{
            ret = NetCore.NMSendCmd(index,520,
                    Commond.SET_VIDEOMODE_CMD_BODY2(playmode),
                    Commond.SET_VIDEOMODE_CMD_BODY2(playmode).length());
            if(ret<0){
                device.setCmd(2);
                Utils.log(1,TAG, "NMConnect send SET_VIDEOMODE_CMD_BODY2 fail");
            }else {
                Utils.log(1, TAG, "setOnCheckedChangeListener事件  画质");
            }
        }
    }
    /**
     * When called with RECORD_AUDIO it finishes the talk toggle that play_speekBtn started; any
     * other permission is ignored.
     */
    @Override
    protected void toDoAfterGetPermission(String permission) {
        switch (permission) {
            case Manifest.permission.RECORD_AUDIO:
                clickSpeek();
                break;
        }
    }
    /**
     * 播放声音
     */
    public void openTalk() {
        // Restarts audio output only when the audio checkbox is checked and a player exists;
        // called after each stream start so audio follows the checkbox.
        if(play_voiceBtn.isChecked()&&mPlayer!=null)
            mPlayer.startPlay();
    }
    /**
     * 对讲
     */
    public void clickSpeek(){
        // Toggles talk-back for play_speekBtn. When off, a new TalkMic is made and only if
        // startRecord returns true is the state turned on, the icon set for the orientation and
        // the talk request with flag 1 sent; false shows a toast and a dialog about mic
        // permission. When on, closetalk ends it.
        if(!radiolock) {
            talk_mic = new TalkMic(device.getIndex());
            if(talk_mic.startRecord()){
                radiolock=true;
                if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                    play_speekBtn.setBackgroundResource(R.drawable.speak_open_portrait);
                }else
                    play_speekBtn.setBackgroundResource(R.drawable.speek_open);
                play_speek_image.setVisibility(View.VISIBLE);
                String talkmicStr = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(),1);
                NetCore.NMSendCmd(device.getIndex(),
                        258, talkmicStr, talkmicStr.length());

            }else {
                Toast.makeText(this, R.string.speeker_close, Toast.LENGTH_SHORT).show();
                popAlterDialog(null,getResources().getString(R.string.text_permset_mic));
            }
            Utils.log(1,TAG, "点击事件  语音开启");
        }else {
            closetalk();
            Utils.log(1, TAG, "点击事件  语音关闭");
        }
    }
    private PointF midPoint;
    float des1=0,des2=0,scale=1,flastscale=1;
    private Matrix matrix= new Matrix();
    float fx=0,fy=0,x=0,y=0;
    private void onTouchTodo(MotionEvent event,View v) {
        //双点缩放
        int ponitCount = event.getPointerCount();
        if(ponitCount==2){
            midPoint = mid(event);
            des2=Math.abs(event.getX(0) - event.getX(1))+Math.abs(event.getY(0) - event.getY(1));
            if(des2 > des1&&scale <= 4.99f)
            {
                scale += 0.02f;
            }
            else if(des2 < des1&&scale >= 1.01f)
            {
                scale -= 0.02f;
            }
            // API 21 and up animate from the previous scale to the new one around the view centre
            // and keep the end state; older versions post-scale a copy of sfv_video.getMatrix()
            // and apply it with setTransform.
            if (Build.VERSION.SDK_INT >= 21) {
                ScaleAnimation anim = new ScaleAnimation(
                        flastscale, scale,
                        flastscale, scale,
                        v.getWidth()/2, v.getHeight()/2);
                anim.setFillAfter(true);//设置动画结束后保持结束状态
                sfv_video.startAnimation(anim);
            } else {

                //放大、缩小
                matrix.set(sfv_video.getMatrix());
                matrix.postScale(scale, scale, v.getWidth()/2,v.getHeight()/2);
                sfv_video.setTransform(matrix);
            }
            // Every zoom step moves the pan pivot back to the view centre.
            x=v.getWidth()/2;
            y=v.getHeight()/2;
            des1=des2;
            flastscale=scale;
            // Rounds half-up to two places for display: 1.2345 shows " 1.23x ", and at 1.00 or
            // below the label is cleared.
            BigDecimal b = new BigDecimal(scale);
            float fscale = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
            if(fscale>1){
                tv_zoom.setText(" "+fscale+"x ");
            }else
                tv_zoom.setText("");
            Utils.log(1, TAG, "onTouchEvent -" + flastscale);
        }
        //单点拖动
        else if (scale>1&&ponitCount==1) {
            if(event.getAction() ==MotionEvent.ACTION_UP){
                fx=0;fy=0;
            }else if (event.getAction() ==MotionEvent.ACTION_MOVE &&count2>3){
                if(fx==0&&fy==0) {
                    fx=event.getX();
                    fy=event.getY();
                }
                if((x-(event.getX()-fx))>=0&&(x-(event.getX()-fx))<=v.getWidth()&&(y - (event.getY()-fy))>=0&&(y - (event.getY()-fy))<=v.getHeight()) {
                    x = x - (event.getX() - fx);
                    y = y - (event.getY() - fy);
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    ScaleAnimation anim = new ScaleAnimation(
                            flastscale, scale,
                            flastscale, scale,
                            x, y);
                    anim.setFillAfter(true);//设置动画结束后保持结束状态
                    sfv_video.startAnimation(anim);
                } else {
                    matrix.set(sfv_video.getMatrix());
                    matrix.postScale(scale, scale, x, y);
                    sfv_video.setTransform(matrix);
                }
                fx=event.getX();
                fy=event.getY();
                count2=0;
            }else if(event.getAction() ==MotionEvent.ACTION_MOVE){
                count2++;
            }else
                count2=0;
        }
    }
    /**
     * 两点坐标中点
     */
    PointF mid(MotionEvent event){
        // Midpoint of pointers 0 and 1, so the event needs two pointers; (100,200) and (300,400)
        // give (200,300).
        float midx=(event.getX(1)+event.getX(0)) /2;
        float midy=( event.getY(1)+ event.getY(0)) /2;
        return new PointF(midx,midy);
    }

    private GoogleApiClient client;
    /**
     * Builds the App Indexing client that onStart connects and onStop disconnects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }
    /**
     * Builds a completed view action for this page; onStart and onStop pass the same kind of
     * action to AppIndex.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("PlayLiving Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }
    /**
     * Save threads currently running; each scrennshot raises it when it starts and lowers it when
     * it ends.
     */
    int ScreenShotcount=0;
    final int ScreenShotMAX=5;

    /**
     * 截屏
     */
    private void getScreenShot() {
        Utils.log(1, TAG, "getScreenHot() into");
        // New screenshots are refused while the counter is above ScreenShotMAX. The bitmap is
        // copied from the TextureView here on the main thread, and only the PNG write runs on the
        // worker; the toast and sound come before that write finishes.
        if(ScreenShotcount<=ScreenShotMAX) {
            try {
                String time = Utils.getCurrentTime(0);
                new Thread(new scrennshot(sfv_video.getBitmap(), time + ".PNG")).start();

            } catch (Exception e) {
                Toast.makeText(PlayLivingActivity.this, "screenshot error", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }
            Toast.makeText(PlayLivingActivity.this, getResources().getString(R.string.success_screenshot_toast) + getResources().getString(R.string.system_set_text) + ">" + getResources().getString(R.string.text_filemanager) + ">" + "screenshot",
                    Toast.LENGTH_SHORT).show();
            soundPool.play(1, 1, 1, 0, 0, 1);
            Utils.log(1, TAG, "getScreenHot() out");
        }
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes only once the orientation's back control is clickable after message -8;
        // until then the key is consumed and ignored. Other keys get the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                if(btn_back.isClickable())
                    finish();
            }else {
                if (backBtn.isClickable())
                    finish();
            }
        }else{
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    /**
     * Used by the handler and the network dialogs to leave the page.
     */
    public void back(){
        finish();
    }

    /**
     * 关闭对讲
     */
    public void closetalk() {
        // Resets whichever talk control is visible: the toggle button's icon and lock, or the hold
        // button's animation, menu lock and saved audio checkbox. The mic is stopped if one was
        // made, and the stop request with flag 0 is sent every time, even when no talk was
        // running.
        if (play_speekBtn.getVisibility() == View.VISIBLE) {
            radiolock = false;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                play_speekBtn.setBackgroundResource(R.drawable.speak_close_portrait);
            } else
                play_speekBtn.setBackgroundResource(R.drawable.speek_close);
            play_speek_image.setVisibility(View.GONE);
        }
        if (play_speeker.getVisibility() == View.VISIBLE) {
            layoutlock = false;
            pg_speeker.setVisibility(View.GONE);
            play_voiceBtn.setChecked(voiceable);
            play_voiceBtn.setEnabled(true);
        }
        if (talk_mic != null) {
            talk_mic.stopRecord();
        }
        String talkmicStopStr = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 0);
        NetCore.NMSendCmd(device.getIndex(),
                258, talkmicStopStr, talkmicStopStr.length());
    }
    /**
     * Disables record, quality, settings, audio and talk controls and the hold-to-talk gesture
     * while a stream starts; openclick reverses it and also enables screenshots, which closeclick
     * leaves as they are.
     */
    public void closeclick(){
        play_cameraBtn.setClickable(false);
        spinnerquality.setClickable(false);
        playset.setClickable(false);
        play_voiceBtn.setClickable(false);
        play_speekBtn.setClickable(false);
        speakable=false;
    }
    public void openclick(){
        play_cameraBtn.setClickable(true);
        spinnerquality.setClickable(true);
        playset.setClickable(true);
        ScreenShotBtn.setClickable(true);
        play_voiceBtn.setClickable(true);
        play_speekBtn.setClickable(true);
        speakable=true;
    }
    LinearLayout layout_right;
    /**
     * While either is true, message -5 leaves the menus up; lockleft is set while the quality
     * popup is open, and a single tap clears both.
     */
    Boolean lockleft = false,lockright = false;
    RadioGroup mode_group;
    SwitchButton inversion_picture_switch;
    RadioButton mode_rh,mode_bz,mode_xy;
    private SoundPool soundPool;

    @Override
    public void onClick(View v) {
        // Any click restarts the menu idle counter.
        count=0;
        switch (v.getId()){
            case R.id.btn_back:
                Utils.log(1,"===========","返回点击");
                finish();
                break;
            // Forces the opposite orientation, unchecks the audio checkbox, and message 1001 three
            // seconds later hands orientation back to the sensor.
            case R.id.btn_full:
                if(getResources().getConfiguration().orientation== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Utils.log(1,TAG, "set SCREEN_ORIENTATION_LANDSCAPE");
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Utils.log(1,TAG, "set SCREEN_ORIENTATION_PORTRAIT");
                }
                play_voiceBtn.setChecked(false);
                handler.sendEmptyMessageDelayed(1001,3000);
                break;
            case R.id.play_back:
                finish();
                break;
            case R.id.play_setBtn:
                // Opening the panel hides both menu bars and sets the radio buttons and flip
                // switch from playmode and playflip; closing it clears lockright.
                if(layout_right.getVisibility()!=View.VISIBLE) {
                    layoutbottom.setVisibility(View.GONE);
                    layouttop.setVisibility(View.GONE);
                    layout_right.setVisibility(View.VISIBLE);
                    switch (playmode){
                        case 0:mode_rh.setChecked(true);break;
                        case 1:mode_bz.setChecked(true);break;
                        case 2:mode_xy.setChecked(true);break;
                    }
                    switch (playflip){
                        case 0:inversion_picture_switch.setState(true);break;
                        case 1:inversion_picture_switch.setState(false);break;
                    }
                }else{
                    layout_right.setVisibility(View.GONE);
                    lockright=false;
                }
                Utils.log(1, TAG, "点击事件  设置");
                break;
            case R.id.image_quality:
                //画质弹出框
                lockleft=true;
                // Places the popup 3.5 label heights above the label: a label at y 900 and 40 px
                // high puts it at y 760.
                DisplayMetrics dm = new DisplayMetrics();//获取分辨率
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                int[] location1 = new int[2];
                spinnerquality.getLocationOnScreen(location1);
                pwleft.showAtLocation(sfv_video, Gravity.NO_GRAVITY, location1[0], location1[1]-(int)(3.5*spinnerquality.getHeight()));
                Utils.log(1, TAG, "点击事件  画质按钮");
                break;
            case R.id.play_voiceBtn:
                //声音
                if (play_voiceBtn.isChecked()) {
                    openTalk();
                    Utils.log(1, TAG, "点击事件  声音开启");
                } else {
                    if (mPlayer != null) {
                        mPlayer.stopPlay();
                    }
                    play_voiceBtn.setChecked(false);
                    Utils.log(1, TAG, "点击事件  声音关闭");
                }
                break;
            case R.id.btn_reversal:
                // Flips playflip first and sends the matching state: a new 0 sends true, a new 1
                // sends false.
                playflip=playflip==0?1:0;
                switch (playflip) {
                    case 0:
                        setReversal(true);
                        break;
                    case 1:
                        setReversal(false);
                        break;
                }
                break;
            case R.id.btn_attentionset:
                setAttention();
                break;
            case R.id.btn_hue:
                // Sends the current mode and then advances playmode 0, 1, 2, 0; playmode 2 sends 2
                // and becomes 0.
                setHue();
                playmode++;
                if(playmode>2){
                    playmode=0;
                }
                break;
            case R.id.play_shotBtn:
                //截图
                getScreenShot();
                Utils.log(1, TAG, "点击事件  截图");
                break;
            case R.id.play_speekBtn:
                //说话
                if (isPermissionGranted(Manifest.permission.RECORD_AUDIO,18)) {
                    clickSpeek();
                }
                break;
            case R.id.play_cameraBtn:
                //录像
                currentTime=Calendar.getInstance().getTimeInMillis();
                // A click within 3000 ms of the last accepted one undoes its own toggle: last
                // 10000 and now 11500 gives 1500, so the checkbox flips back. A negative gap, from
                // the clock being set back, is accepted.
                if (currentTime-lastClickTime>3000||currentTime-lastClickTime<0) {
                    lastClickTime=currentTime;
                    // Recording needs API 18; below that only a toast is shown.
                    if(Build.VERSION.SDK_INT >= 18) {
                        if (play_cameraBtn.isChecked()) {//录像中
                            play_camera_image.setVisibility(View.VISIBLE);
                            recordtime = 0;
                            tv_record_time.setVisibility(View.VISIBLE);
                            // Starts the once-a-second -2 timer from 00:00:00.
                            handler.sendEmptyMessage(-2);
                            if(getResources().getConfiguration().orientation== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                                v.setBackgroundResource(R.drawable.btn_play_camera_on);
                            }else
                                v.setBackgroundResource(R.drawable.play_camera_on_btn);
                            if (mPlayer != null) {
                                mPlayer.startRecord(Utils.getCurrentTime(0));
                                Toast.makeText(PlayLivingActivity.this, getResources().getString(R.string.success_record_toast) + getResources().getString(R.string.system_set_text) + ">" + getResources().getString(R.string.text_filemanager) + ">" + "recordvideo",
                                        Toast.LENGTH_SHORT).show();
                                device.switch_audiorecord = true;
                            }
                            Utils.log(1, TAG, "点击事件  录像开启");
                        } else {//未录像
                            if(getResources().getConfiguration().orientation== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                                v.setBackgroundResource(R.drawable.btn_play_camera);
                            }else
                                v.setBackgroundResource(R.drawable.play_camera_btn);
                            play_camera_image.setVisibility(View.GONE);
                            tv_record_time.setVisibility(View.GONE);
                            if (mPlayer != null) {
                                mPlayer.stopRecord();
                            }
                            // The device's switch_audiorecord flag and frame_audio buffer follow
                            // recording on and off.
                            device.switch_audiorecord = false;
                            device.frame_audio.clear();
                            Utils.log(1, TAG, "点击事件  录像关闭");
                        }
                    }else {
                        Toast.makeText(PlayLivingActivity.this, R.string.system_version_low, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    play_cameraBtn.setChecked(!play_cameraBtn.isChecked());
                }
                break;
            // Each quality choice restarts the stream only when the type changes, then unchecks
            // audio and ends talk-back for device types below 1. The spinner and closeclick apply
            // in every case, so controls wait for message 2180 even when the type was already
            // chosen.
            case R.id.image_quality_hd://高清
                pwleft.dismiss();
                lockleft=false;
                spinnerquality.setText(R.string.image_quality_HD);
                if(device.getImageLiveType()!=1){
                    device.setImageLiveType(1);
                    Utils.log(1, TAG, "点击事件  请求高清");
                    new RtspPalyThread(PlayLivingActivity.this, "gaoqing").start();
                    play_voiceBtn.setChecked(false);
                    if(device.getDeviceType()<1){
                        closetalk();
                    }
                }
                pb.setVisibility(View.VISIBLE);
                closeclick();
                Utils.log(1, TAG, "点击事件  高清");
                break;
            case R.id.image_quality_nd:
                //普通
                pwleft.dismiss();
                lockleft=false;
                spinnerquality.setText(R.string.image_quality_ND);
                if(device.getImageLiveType()!=2) {
                    device.setImageLiveType(2);
                    Utils.log(1, TAG, "点击事件  请求普通");
                    new RtspPalyThread(PlayLivingActivity.this, "putong").start();
                    play_voiceBtn.setChecked(false);
                    if(device.getDeviceType()<1){
                        closetalk();
                    }
                }
                pb.setVisibility(View.VISIBLE);
                closeclick();
                Utils.log(1, TAG, "点击事件  普通");
                break;
            case R.id.image_quality_gd:
                //流畅
                pwleft.dismiss();
                lockleft=false;
                spinnerquality.setText(R.string.image_quality_GD);
                if(device.getImageLiveType()!=3) {
                    device.setImageLiveType(3);
                    Utils.log(1, TAG, "点击事件  请求流畅");
                    new RtspPalyThread(PlayLivingActivity.this, "liuchang").start();
                    play_voiceBtn.setChecked(false);
                    if(device.getDeviceType()<1){
                        closetalk();
                    }
                }
                pb.setVisibility(View.VISIBLE);
                closeclick();
                Utils.log(1, TAG, "点击事件  流畅");
                break;
        }

    }
    /**
     * Acts only after onConfigurationChanged rebuilt the layout, putting the player on the new
     * TextureView's surface. After device.addIframe the old player is stopped and joined for at
     * most 500 ms, a PlayThread made with the extra false argument starts on the new surface, and
     * the flag is cleared. The first creation does nothing here, and no stream request is sent.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Utils.log(1,TAG,"----------onSurfaceTextureAvailable----into---------");
        if(onConfigurationChanged) {
            Utils.log(1, TAG, "====to lock");
            Utils.log(1, TAG, "====lock.lock()");
            device.addIframe();
            Utils.log(1, TAG, "====addIframe()");
            if (mPlayer != null) {
                mPlayer.stopRecord();
                mPlayer.setThreadLive(false);
                try {
                    Utils.log(1, TAG, "====mPlayer.join()");
                    mPlayer.join(500);
                } catch (InterruptedException e) {
                    Utils.log(4, TAG, "onSurfaceTextureAvailable==mPlayer.stopRecord() error");
                    e.printStackTrace();
                }
                mPlayer = null;
                Utils.log(1, TAG, "onSurfaceTextureAvailable==mPlayer.stopRecord() success");
            }
            SurfaceTexture st = sfv_video.getSurfaceTexture();
            Surface sf = new Surface(st);
            Utils.log(1, TAG, "onSurfaceTextureAvailable====new PlayThread");
            mPlayer = new PlayThread(sf, device, 0, handler, false);
            Utils.log(1,TAG,"=====lock.unlock() ==onSurfaceTextureAvailable");
            mPlayer.start();
            onConfigurationChanged=false;
        }
        Utils.log(1,TAG,"----------onSurfaceTextureAvailable-----out--------");
    }
    /**
     * Busy flag for the class of the same name: while one run replaces the player, another run
     * that finds it set does nothing.
     */
    boolean RtspPalyThread=false;
    /**
     * Restarts the live stream on a worker: replaces the PlayThread under lock, then sends the
     * stream request, code 130, for the current image type with flag 1.
     */
    class RtspPalyThread extends Thread{
        private String from;
        public RtspPalyThread(PlayLivingActivity PlayActivity,String from) {
            super();
            this.from = from;
        }
        @Override
        public void run() {
            Utils.log(1,TAG,from+"--RtspPalyThread into");
            index = device.getIndex();
            SurfaceTexture st = sfv_video.getSurfaceTexture();
            Utils.log(1, TAG, "from:" + from + "-ss null?:" + (st == null));
            // Without a SurfaceTexture yet, message -9 500 ms later calls startvideo, which
            // retries only while videoopen is true.
            if (st == null) {
                Utils.log(1, TAG, from + "--RtspPalyThread out  SurfaceTexture null");
                handler.sendEmptyMessageDelayed(-9,500);
            } else {
                if(!RtspPalyThread) {
                    RtspPalyThread=true;
                    lock.lock();
                    Utils.log(1, TAG, "=====lock.lock() ==RtspPalyThread");
                    if (mPlayer != null) {
                        mPlayer.stopRecord();
                        mPlayer.setThreadLive(false);
                        try {
                            Utils.log(1, TAG, "=====mPlayer.join()");
                            mPlayer.join();
                        } catch (InterruptedException e) {
                            Utils.log(4, TAG, "mPlayer.stopRecord() error");
                            e.printStackTrace();
                        }
                        mPlayer = null;
                        Utils.log(1, TAG, "mPlayer.stopRecord() success");
                    }
                    Utils.log(1,TAG,"=====handler.sendMessage");
                    Message msg = new Message();
                    msg.what = 1;
                    // Message 1 resets the record button and, for device types below 1, talk-back
                    // on the main thread.
                    handler.sendMessage(msg);
                    // If another path made a player meanwhile, that one is kept and this run ends.
                    if(mPlayer!=null){
                        lock.unlock();
                        Utils.log(1,TAG,"=====lock.unlock() ==RtspPalyThread");
                        Utils.log(1, TAG, from + "--RtspPalyThread out mPlayer into");
                        return;
                    }
                    // Waits 500 ms while holding lock before building the new player on the
                    // SurfaceTexture read at the start of the run.
                    try {
                        Thread.sleep(500);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    Surface sf = new Surface(st);
                    Utils.log(1, TAG, "====new PlayThread");
                    mPlayer = new PlayThread(sf, device, 0, handler);
                    lock.unlock();
                    Utils.log(1,TAG,"=====lock.unlock() ==RtspPalyThread");
                    mPlayer.start();

                    int type = device.getImageLiveType();
                    // Marks the coming quality notice as caused by this request.
                    isAutoChange = false;
                    String strPlay = Commond.VIDEO_REQ_CMD_BODY(type, 1);
                    int ret = NetCore.NMSendCmd(index, 130,
                            strPlay, strPlay.length());
                    Utils.log(1, TAG, device.getDeviceId() + "-----------startPlayreq " + type);
                    // A failed send marks the device with setCmd(2); the busy flag is cleared
                    // whether the send fails or succeeds.
                    if (ret < 0) {
                        device.setCmd(2);
                        Utils.log(1, TAG, from + "--RtspPalyThread out NMConnect send strPlay fail");
                        RtspPalyThread = false;
                        return;
                    }
                    RtspPalyThread = false;
                }
                Utils.log(1,TAG,from+"--RtspPalyThread out");

            }
        }
    }
    boolean onConfigurationChanged=false;
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Utils.log(1,TAG,"----------onSurfaceTextureSizeChanged-------------");
    }

    /**
     * Returning false tells the TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Utils.log(1,TAG,"----------onSurfaceTextureDestroyed-------------");
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
    /**
     * Stops any remaining player, ends the reconnect and menu loops, and unregisters both
     * receivers registered in onCreateView.
     */
    @Override
    protected void onDestroy() {
        stopvideo();
        wait=false;
        disappearstatus=false;
        unregisterReceiver(receiver);
        unregisterReceiver(mScreenEventReceiver);
        Utils.log(1,TAG,"-----onDestroy-------");
        super.onDestroy();
    }
    private void startvideo(String from) {
        // Plays only once the network receiver has set videoopen; bSurfaceOk is set either way so
        // onResume can restart the stream later.
        if(videoopen) {
            new RtspPalyThread(PlayLivingActivity.this, from).start();
            openTalk();
        }
        bSurfaceOk = true;
    }
    private void stopvideo() {
        /*关闭播放线程*/
        if(mPlayer != null)
        {
            mPlayer.stopRecord();
            mPlayer.setThreadLive(false);
            try {
                mPlayer.join();
            }catch (InterruptedException e){
                Utils.log(4,TAG,"----------InterruptedException-------------");
                e.printStackTrace();
            }
            mPlayer = null;
        }
        bSurfaceOk = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.log(1,TAG,"-----onResume------into-");
        wait=true;
        disappearstatus=true;
        paused=false;
        // Only devices with status 3 or 4 play; any other status leaves the page. Starts the
        // net-speed and menu threads (newest instance wins), restarts the stream while bSurfaceOk,
        // resumes audio, takes a bright-screen wake lock and calls Utils.startHeartThread.
        if(device.getStatus()==3||device.getStatus()==4){
            new GetNetSpeed().start();
            new DisappearThread().start();
            if (bSurfaceOk) {
                // Portrait_Landscape is set only by the screen-off receiver and stays -1 when the
                // page had not rotated before the screen went off, because nowPortLand changes
                // only in onConfigurationChanged.
                if(Portrait_Landscape != -1)
                {
                    // Orientation changed while the screen was off. The view was not rebuilt, so
                    // a new PlayThread is made on the existing surface and the stream request is re-sent.
                    if(Portrait_Landscape != getResources().getConfiguration().orientation)
                    {
                        Utils.log(1, TAG, "onConfigurationChanged() return");
                        SurfaceTexture rst = sfv_video.getSurfaceTexture();
                        if (rst != null) {
                            // A player is built under lock only when none exists; the stream
                            // request below is sent either way.
                            lock.lock();
                            if (mPlayer == null) {
                                mPlayer = new PlayThread(new Surface(rst), device, 0, handler);
                                mPlayer.start();
                            }
                            lock.unlock();
                        }
                        int type = device.getImageLiveType();
                        isAutoChange = false;
                        String strPlay = Commond.VIDEO_REQ_CMD_BODY(type, 1);
                        int ret = NetCore.NMSendCmd(index, 130,
                                strPlay, strPlay.length());
                        Utils.log(1, TAG, device.getDeviceId() + "-----------startPlayreq " + type);
                        if (ret < 0) {
                            device.setCmd(2);
                            Utils.log(1, TAG, "resume --RtspPalyThread out NMConnect send strPlay fail");
                            // A failed send returns before the wake lock and heart thread below
                            // are started.
                            return;
                        }
                    }
                    else
                    {
                        new RtspPalyThread(PlayLivingActivity.this, "onResume").start();
                    }
                    // Cleared so later rotations are handled by onConfigurationChanged again.
                    Portrait_Landscape = -1;
                }
                else
                {
                    new RtspPalyThread(PlayLivingActivity.this, "onResume").start();
                }


                openTalk();
            }

            PowerManager pManager = (PowerManager)getSystemService(POWER_SERVICE);
            // Released in pauseViedo; with ON_AFTER_RELEASE the screen stays on a little longer
            // after release.
            mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,TAG);
            mWakeLock.acquire();
            Utils.startHeartThread();
            Utils.log(1,TAG,"-----onResume-----out--");
        }else {
            finish();
        }

    }

    @Override
    protected void onPause() {
        Utils.log(1,TAG,"-----onPause-----into--");
        super.onPause();
        // Set right after the superclass call so the network receiver only records videoopen
        // instead of starting a stream in the background; pauseViedo then stops playback.
        paused=true;
        pauseViedo();
        Utils.log(1,TAG,"-----onPause-----out--");

    }

    @Override
    protected void onStop() {
        // Ends the reconnect loop and -6 handling through wait, ends the menu thread, then closes
        // App Indexing.
        wait=false;
        disappearstatus=false;
        Utils.log(1,TAG,"-----onStop-------");
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
    /**
     * Created on the main thread, so every case runs there; worker threads, the device and each
     * PlayThread post to it. All cases share one try, so an exception is only logged and the
     * message dropped.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Message msg1;
            try {
                switch (msg.what) {
                    case -10:
                        //重新设置播放画面
                        SurfaceTexture st = sfv_video.getSurfaceTexture();
                        if (st != null) {
                            Surface sf = new Surface(st);
                            if (mPlayer != null) {
                                mPlayer.setSurface(sf);
                            }
                        }
                        break;
                    case -9:
                        startvideo("handler resend");
                        break;
                    // 130 by arg1: 1 is the viewer limit (toast, then finish after 3 s from a
                    // worker), 2 a quality change to arg2, 3 a toast, 4 the viewer count in arg2.
                    case 130:
                        if (msg.arg1 == 1) {
                            Utils.log(1, TAG, "直播用户过多");
                            Toast.makeText(PlayLivingActivity.this, R.string.playliving_max, Toast.LENGTH_SHORT).show();
                            pb.setVisibility(View.GONE);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    finish();
                                }
                            }).start();
                        }
                        if (msg.arg1 == 2) {
                            Utils.log(1, TAG, "画质切换");
                            // The first notice after this page's own stream request is skipped.
                            if(!isAutoChange){
                                isAutoChange = true;
                                break;
                            }
                            pb.setVisibility(View.VISIBLE);
                            // Only types 1 to 3 that differ from the current one apply; a smaller
                            // number means higher quality, so current 2 with arg2 1 shows
                            // alert_imagequalityup and arg2 3 shows alert_imagequalitydown.
                            // RtspChangeThread rebuilds the player without a new stream request,
                            // and message 1 resets record and talk.
                            if ((msg.arg2 == 1||msg.arg2 == 2||msg.arg2 == 3) && (device.getImageLiveType() != msg.arg2)) {
                                if(msg.arg2<device.getImageLiveType())
                                    Toast.makeText(PlayLivingActivity.this, R.string.alert_imagequalityup, Toast.LENGTH_LONG).show();
                                else if(msg.arg2>device.getImageLiveType())
                                    Toast.makeText(PlayLivingActivity.this, R.string.alert_imagequalitydown, Toast.LENGTH_LONG).show();
                                device.setImageLiveType(msg.arg2);
                                Utils.log(1, TAG, "画质自动切换");
                                new RtspChangeThread().start();
                                msg1 = new Message();
                                msg1.what = 1;
                                handler.sendMessage(msg1);
                                switch (msg.arg2) {
                                    case 1:
                                        spinnerquality.setText(R.string.image_quality_HD);
                                        break;
                                    case 2:
                                        spinnerquality.setText(R.string.image_quality_ND);
                                        break;
                                    case 3:
                                        spinnerquality.setText(R.string.image_quality_GD);
                                        break;

                                }
                            }
                        }
                        if (msg.arg1 == 3) {
                            Toast.makeText(PlayLivingActivity.this, R.string.alert_text_imagequalitydown, Toast.LENGTH_SHORT).show();
                        }
                        if (msg.arg1 == 4) {
                            tv_playnum.setText(" " +
                                    getResources().getText(R.string.text_playnum) + msg.arg2 + " ");
                            playnum=msg.arg2;
                        }
                        break;
                    case 258:
                        Utils.log(1, TAG, "不支持多人开启对讲");
                        // With arg1 1, talk-back is held elsewhere, so it is closed here.
                        if (msg.arg1 == 1) {
                            Toast.makeText(PlayLivingActivity.this, R.string.speech_max, Toast.LENGTH_SHORT).show();
                            closetalk();
                        }
                        break;
                    case 518:
                            String respVideoModeStrnew = (String) msg.obj;
                            /*
                          * EEEE 为参数长度
                          * <xxxx>=<o>:<Mode>:<Option>:<Colo>:<bright>
                          * 获取视频模式回复命令体
                          */
                            HashMap<String, String> map = Commond.GET_VIDEOMODE_CMD_RESULT(respVideoModeStrnew, respVideoModeStrnew.length());
                            // A missing key appends as "null"; only "0", "1" or "2" change
                            // playmode, and anything else is ignored.
                            String videomode = map.get("videomode") + "";
                            Utils.log(1, "Tag", "videomode:" + videomode);
                            if ((videomode.equals("0") || videomode.equals("1") || videomode.equals("2"))) {
                                playmode = Integer.parseInt(videomode);
                            }
                            Utils.log(1, TAG, "画质模式设置事件响应");
                        break;
                    case 514:
                            String respVideoFlipStr = (String) msg.obj;
                            /*
                            * <xxxx>=<o>:<video filp>.
                            * 获取图像翻转回复命令体
                            * */
                            String Flip =  Commond.GET_CMD_RESULT(respVideoFlipStr,respVideoFlipStr.length()).get(0);
                            // Only "on", giving 0, or "off", giving 1, changes playflip.
                            if (Flip.equals("on")||Flip.equals("off")) {
                                playflip = Flip.equals("on")?0:1;
                            }

                            Utils.log(1, TAG, "视频翻转事件响应");
                        break;
                    case -1:
                        // Posted every second by GetNetSpeed; the text joins Utils.showNetSpeed
                        // and Utils.getTotalBytes.
                        tv_netspeed.setText(" " +
                                Utils.showNetSpeed(PlayLivingActivity.this) +Utils.getTotalBytes(PlayLivingActivity.this,GetBytesInit) +
                                " ");
                        GetBytesInit=false;
                        break;
                    case -2://录像时长
                        // recordtime 65 gives 00:01:05, in any time zone.
                        tv_record_time.setText(String.format(java.util.Locale.US, "%02d:%02d:%02d", recordtime / 3600, recordtime / 60 % 60, recordtime % 60));
                        // The timer reposts itself every second only while the record checkbox
                        // stays checked, so unchecking stops it.
                        if (play_cameraBtn.isChecked()) {
                            recordtime++;
                            handler.sendEmptyMessageDelayed(-2, 1000);
                        }
                        break;
                    case -3://重连超时
                        Toast.makeText(PlayLivingActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
                        back();
                        break;
                    case -4://截图
                        Toast.makeText(PlayLivingActivity.this,getResources().getString(R.string.success_screenshot_toast)
                                +
                                getResources().getString(R.string.system_set_text) + ">" + getResources().getString(R.string.text_filemanager) + ">" + "recordvideo",
                                Toast.LENGTH_SHORT).show();
                        soundPool.play(1, 1, 1, 0, 0, 1);
                        Utils.log(1, TAG, "截图响应");
                        break;
                    case -5:
                        // Hides both bars unless a talk button is held or either popup lock is
                        // set; only then is the idle counter reset.
                        if (!layoutlock&&!lockleft&&!lockright) {
                            count = 0;
                            layoutbottom.setVisibility(View.GONE);
                            layouttop.setVisibility(View.GONE);
                        }
                        Utils.log(0, TAG, "菜单延时消失时间响应");
                        break;
                    case -6:
                        // While wait is true, falls back to ND, type 2, and restarts the stream;
                        // wait is cleared either way, so a second -6 does nothing until wait is
                        // set again.
                        if(wait) {
                            device.setImageLiveType(2);
                            spinnerquality.setText(R.string.image_quality_ND);
                            Utils.log(1, TAG, "自动重连请求");
                            new RtspPalyThread(PlayLivingActivity.this, "chongliang").start();
                            if(device.getDeviceType()<1){
                                closetalk();
                            }
                        }
                        wait=false;
                        break;
                    case 1:
                        // Resets the record button and its indicators and ends talk-back for
                        // device types below 1; sent whenever a thread replaces the player.
                        play_cameraBtn.setChecked(false);
                        if(getResources().getConfiguration().orientation== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                            play_cameraBtn.setBackgroundResource(R.drawable.btn_play_camera);
                        }else
                            play_cameraBtn.setBackgroundResource(R.drawable.play_camera_btn);
                        play_camera_image.setVisibility(View.GONE);
                        tv_record_time.setVisibility(View.GONE);
                        if(device.getDeviceType()<1){
                            closetalk();
                        }
                        Utils.log(1, TAG, "画质变化更改录像按钮和说话按钮状态响应");
                        break;
                    case 3:
                        // Network trouble: shows the spinner, disables controls and starts a
                        // worker that calls device.setCmd(1) once a second while wait is true.
                        // After 11 passes, about 11 s, it posts -3, which leaves the page, unless
                        // -6 or onStop cleared wait first.
                        Toast.makeText(PlayLivingActivity.this, R.string.network_undulate, Toast.LENGTH_SHORT).show();
                        pb.setVisibility(View.VISIBLE);
                        closeclick();
                        wait = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run(){
                                int count = 0;
                                while(wait)
                                {
                                    count++;
                                    device.setCmd(1);//设置重连
                                    try {
                                        Thread.sleep(1000);
                                    }
                                    catch (InterruptedException e){

                                    }
                                    if(count> 10){
                                        handler.sendEmptyMessage(-3);
                                        wait = false;
                                    }
                                }
                            }
                        }).start();
                        break;
                    case 4:
                        // Recording cannot run; resets the record controls.
                        play_cameraBtn.setChecked(false);
                        play_camera_image.setVisibility(View.GONE);
                        tv_record_time.setVisibility(View.GONE);
                        Toast.makeText(PlayLivingActivity.this, R.string.system_version_low, Toast.LENGTH_LONG).show();
                        Utils.log(1, TAG, "系统版本过低");
                        break;
                    case -7:
                        //截图显示
                        ShareUtil.showPopupWindow(PlayLivingActivity.this, share_img, share_path);
                        break;
                    case -8:
                        // Enables the back control 3 s after uiSet.
                        if(getResources().getConfiguration().orientation== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                            btn_back.setClickable(true);
                        }else
                            backBtn.setClickable(true);
                        break;
                    case 776:
                        Toast.makeText(PlayLivingActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
                        break;
                    case 1001:
                        // Three seconds after the full-screen button, hands orientation back to
                        // the sensor.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        break;

                    case 2180://播放开始后隐藏进度条
                        // Once the player reports bsend while the spinner shows, hides it and
                        // enables controls; later 2180 messages change nothing.
                        if (mPlayer != null&&mPlayer.bsend&&pb.getVisibility() == View.VISIBLE) {
                            Utils.log(4, TAG, "======pb.setVisibility(View.GONE)");
                            pb.setVisibility(View.GONE);
                            openclick();
                        }
                        break;

                    default:
                        break;
                }
            }catch (Exception e){
                Utils.log(4,TAG,"handler奔溃======");
                e.printStackTrace();
            }
        }
    };
    /**
     * Every fling posts one more runnablePTZ, and each run hides all four arrows.
     */
    Handler handlerPTZ=new Handler();
    Runnable runnablePTZ=new Runnable() {
        @Override
        public void run() {
            //隐藏云台方向提示
            image_up.setVisibility(View.GONE);
            image_down.setVisibility(View.GONE);
            image_left.setVisibility(View.GONE);
            image_right.setVisibility(View.GONE);
        }
    };
    ImageView image_up,image_down,image_left,image_right;
    FrameLayout fl_cover;//屏蔽控件
    private TextView tv_zoom;//缩放倍数提示
    /**
     * Rebuilds the player for an automatic quality change, without a stream request and without
     * the RtspPalyThread busy flag. The lock is released between stopping the old player and
     * building the new one; if another path made a player in that gap, it is kept. Does nothing
     * without a SurfaceTexture.
     */
    class RtspChangeThread extends Thread{
        @Override
        public void run() {
            Utils.log(1,TAG,"RtspChangeThread into");
            SurfaceTexture st = sfv_video.getSurfaceTexture();
            if (st != null) {
                lock.lock();
                Utils.log(1, TAG, "=====lock.lock() ==RtspChangeThread");
                if (mPlayer != null) {
                    mPlayer.stopRecord();
                    mPlayer.setThreadLive(false);
                    try {
                        mPlayer.join();
                    } catch (InterruptedException e) {
                        Utils.log(4, TAG, "mPlayer.stopRecord() error");
                        e.printStackTrace();
                    }
                    mPlayer = null;
                    Utils.log(1, TAG, "mPlayer.stopRecord() success");
                }
                lock.unlock();
                Utils.log(1,TAG,"=====lock.unlock() ==RtspChangeThread");
                lock.lock();
                Utils.log(1, TAG, "=====lock.lock() ==RtspChangeThread");
                if (mPlayer  != null) {
                    lock.unlock();
                    Utils.log(1, TAG, "=====lock.unlock() ==RtspChangeThread");
                } else {
                    try {
                        Thread.sleep(500);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    Surface sf = new Surface(st);
                    Utils.log(1, TAG, "====new PlayThread");
                    mPlayer = new PlayThread(sf, device, 0, handler);
                    lock.unlock();
                    Utils.log(1, TAG, "=====lock.unlock() ==RtspChangeThread");

                    mPlayer.start();
                    Utils.log(1, TAG, "RtspChangeThread out");
                }
            }
        }
    }
    /**
     * 网络状态变化广播接收器
     */
    class NetStateReceiver extends BroadcastReceiver{

        /**
         * With no connected network nothing happens. Mobile and other types ask through the
         * "alarm" preference alarm_wifi (default true) whether to play; Yes stores false so later
         * changes skip the question, No leaves the page. Wi-Fi plays without asking. While paused
         * only videoopen is set, so onResume starts the stream.
         */
        @Override
        public void onReceive(final Context context, Intent arg1) {
            Utils.log(1,TAG,"NetStateReceiver onReceive into");
            NetworkInfo ni=cm.getActiveNetworkInfo();
            if(ni!=null&&ni.isConnectedOrConnecting()){

                switch (ni.getType()) {
                    case ConnectivityManager.TYPE_MOBILE://移动网络
                        ni.getSubtype();
                        final SharedPreferences sp=getSharedPreferences("alarm",MODE_PRIVATE);
                        boolean alarmWifi=sp.getBoolean("alarm_wifi",true);
                        if(alarmWifi){
                            final MyAlertDialog al = new MyAlertDialog(context,
                                    context.getResources().getString(R.string.net_alert),
                                    context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
                            al.setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sp.edit().putBoolean("alarm_wifi",false).commit();
                                    new RtspPalyThread(PlayLivingActivity.this,"ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
                                    openTalk();
                                    videoopen = true;
                                    al.getDialog().dismiss();
                                }
                            });
                            al.setNoClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    videoopen = false;
                                    back();
                                    al.getDialog().dismiss();
                                }
                            });

                            al.show();
                        }else if(paused){
                            videoopen = true;
                        }else{
                            new RtspPalyThread(PlayLivingActivity.this,"ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
                            openTalk();
                            videoopen = true;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI://wifi
                        if(paused){
                            videoopen = true;
                            break;
                        }
                        new RtspPalyThread(PlayLivingActivity.this,"ConnectivityManager.TYPE_WIFI").start();
                        openTalk();
                        videoopen = true;
                        break;
                    default:
                        final SharedPreferences sp2=getSharedPreferences("alarm",MODE_PRIVATE);
                        boolean alarmWifi2=sp2.getBoolean("alarm_wifi",true);
                        if(alarmWifi2){
                            final MyAlertDialog al = new MyAlertDialog(context,
                                    context.getResources().getString(R.string.net_alert),
                                    context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
                            al.setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sp2.edit().putBoolean("alarm_wifi",false).commit();
                                    new RtspPalyThread(PlayLivingActivity.this,"ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
                                    openTalk();
                                    videoopen = true;
                                    al.getDialog().dismiss();
                                }
                            });
                            al.setNoClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    videoopen = false;
                                    back();
                                    al.getDialog().dismiss();
                                }
                            });

                            al.show();
                        }else if(paused){
                            videoopen = true;
                        }else{
                            new RtspPalyThread(PlayLivingActivity.this,"ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
                            openTalk();
                            videoopen = true;
                        }
                        break;
                }
            }
            Utils.log(1,TAG,"NetStateReceiver onReceive out");


        }
        /**
         * 弹出框监听事件
         *
         */
        class myonlick implements DialogInterface.OnClickListener{
            Context context;

            public myonlick(Context context) {
                this.context = context;
            }

            /**
             * Every dialog button using this listener leaves the page through back().
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                back();
            }
        }
    }

    /*截屏线程变量*/
    private class scrennshot implements Runnable {
        /**
         * Copied from the TextureView on the main thread, written as a file here, then kept as
         * share_img for the share popup.
         */
        Bitmap b;
        String strFileName;
        public scrennshot(Bitmap b, String strFileName) {
            this.b = b;
            this.strFileName = strFileName;
        }

        @Override
        public void run() {
                // Writes into Manager.Path_ScreenShotpic, creating it when missing; PNG ignores
                // the quality 90. share_img and share_path are set before -7 so the popup reads
                // them, and a time of 0 is already due, so -7 runs as soon as the main thread is
                // free. A failed write is only logged and shows no popup.
                Utils.log(1, TAG, "scrennshot.run into");
                ScreenShotcount++;
                File destDir1 = new File(Manager.Path_ScreenShotpic);
                if (!destDir1.exists()) {
                    destDir1.mkdirs();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(Manager.Path_ScreenShotpic + File.separator + strFileName);
                    b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                    fos.close();
                    share_img=b;
                    share_path=Manager.Path_ScreenShotpic + File.separator + strFileName;
                    handler.sendEmptyMessageAtTime(-7,0);
                } catch (Exception e) {
                    Utils.log(4, TAG, "scrennshot write file error!!!");
                    e.printStackTrace();
                }
                ScreenShotcount--;
                Utils.log(1, TAG, "scrennshot.run out");
        }
    }

    /**
     * Running GetNetSpeed and DisappearThread instances, used by their newest-wins loops.
     */
    int GetNetSpeedCount, DisappearThreadCount;
    /**
     * 暂停视频：释放唤醒锁，关闭声音、对讲和播放线程，并通知设备停止直播
     */
    private void pauseViedo() {
        // Order: end the speed loop, release the wake lock, stop audio, end talk-back, stop and
        // join the player, then ask the device to stop the stream with code 134. The stop is
        // skipped while the device index is -1, and a failed send marks the device with setCmd(2).
        StartGetNetSpeed=false;
        if(mWakeLock != null){
            mWakeLock.release();
            mWakeLock = null;
        }
        if (play_voiceBtn.isChecked()&&mPlayer!=null){
            mPlayer.stopPlay();
            play_voiceBtn.setChecked(false);
        }
        closetalk();

        /*关闭播放线程*/
        if( mPlayer != null)
        {
            mPlayer.stopRecord();
            mPlayer.setThreadLive(false);
            try {
                mPlayer.join();
            }catch (InterruptedException e){
                Utils.log(4,TAG,"----------InterruptedException-------------");
                e.printStackTrace();
            }
            mPlayer = null;
        }
        /*关视频*/
        int index=device.getIndex();
        if(index!=-1){
            String strReplayStop = Commond.VIDEO_STOP();
            int status = NetCore.NMSendCmd(index, 134,
                    strReplayStop, strReplayStop.length());
            Utils.log(1, TAG, "----------Commond.VIDEO_STOP_CMD-------------");
            if (status < 0) {
                device.setCmd(2);
                Utils.log(1, TAG, "ipc " + device.getDeviceId() + " send stop live wrong");
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this, instead of recreating the page, for changes the activity declares it
        // handles. When a screen-off orientation is recorded and differs from the current one,
        // nothing is rebuilt and onResume restarts playback on the old surface. Otherwise the
        // layout is inflated again, views rebound, and the flag makes onSurfaceTextureAvailable
        // move the player to the new surface.
        super.onConfigurationChanged(newConfig);
        Utils.log(1, TAG, "onConfigurationChanged():" + getResources().getConfiguration().orientation);
        // This is the value the screen-off receiver copies.
        nowPortLand = getResources().getConfiguration().orientation;
        if( Portrait_Landscape != -1 &&(Portrait_Landscape != getResources().getConfiguration().orientation))
        {
            Utils.log(1, TAG, "onConfigurationChanged() return");
            return;
        }
        setContentView(R.layout.activity_play_living);
        findId();
        uiSet();
        onConfigurationChanged = true;
        Utils.log(1, TAG, "onConfigurationChanged() out");
    }
    /**
     * Starts at -1 and changes only in onConfigurationChanged.
     */
    int nowPortLand = -1;
    int Portrait_Landscape = -1;//息屏时的横竖屏状态

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // These four overrides only log and defer to the superclass.
        Utils.log(1, TAG, "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Utils.log(1, TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Utils.log(1, TAG, "onRetainNonConfigurationInstance()");
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    @Nullable
    public Object getLastNonConfigurationInstance() {
        Utils.log(1, TAG, "getLastNonConfigurationInstance()");
        return super.getLastNonConfigurationInstance();
    }

    /**
     * 息屏广播接收器，记录息屏时的横竖屏状态
     */
    private BroadcastReceiver mScreenEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.log(1, TAG, "BroadcastReceiver onReceive into");
            String action = intent.getAction();
            // Registered only for ACTION_SCREEN_OFF; copies nowPortLand, which is -1 if the page
            // has not rotated since it opened.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Portrait_Landscape = nowPortLand;
                Utils.log(1, TAG, "Portrait_Landscape :" + Portrait_Landscape);
            }
            Utils.log(1, TAG, "BroadcastReceiver onReceive out");
        }
    };
    boolean sendplay = false;
    /**
     * Set in onPause and cleared in onResume; while true the network receiver only sets videoopen.
     */
    boolean paused = false;
}
