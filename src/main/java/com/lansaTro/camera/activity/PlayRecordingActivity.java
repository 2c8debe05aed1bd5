package com.lansaTro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.ShareUtil;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.PlayThread;
import com.seldeto.api.NetCore;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Acts as its own listener for the seek bar, for clicks on the record checkbox and for the
 * TextureView's surface lifecycle, which creates and tears down the PlayThread.
 */
public class PlayRecordingActivity extends Activity implements  OnSeekBarChangeListener,
        OnClickListener, SurfaceTextureListener {

    private DeviceInfo ipcInfo;
    private Bitmap share_img;
    private String share_path;
    ImageView PlayStopBtn;
    ImageView PlayStopBtnLarge;
    ProgressBar pb;
    CheckBox play_cameraBtn;
    CheckBox play_voiceBtn;
    ImageView backBtn;
    ImageView play_camera_image;
    TextView tv_nowtime, tv_record_time, tv_netspeed;
    ImageView ScreenShotBtn;
    View layoutbottom;
    private float unitProgress, unitWidth, bitmapWidth, screenWidth;
    private int index;
    /**
     * Playback toggle state read by PlayStopBtn: 0 while playing or loading, 1 after a user pause
     * or onPause; pressing the seek bar sets it back to 0.
     */
    private int play = 0;
    /**
     * Number of colored parts in the seek bar; it starts at 180, but updateSeekBarColor replaces
     * it with the length of each history string, and the seek handler splits the bar into this
     * many parts.
     */
    int partNum = 180;
    /**
     * Status character per seek-bar part from the latest history string; only parts holding '1' or
     * '2' accept a seek.
     */
    char[] chs;
    private int[] colors;
    TextView time_text;
    int min, sec;
    private String hour, year, month, day;
    private int position;
    /**
     * Idle counter for the bottom control bar, raised once a second by each running
     * DisappearThread and reset by taps and by handler case -5.
     */
    int count;
    int time;
    /**
     * Taken around the stopRecord call in the seek handler and around player teardown in
     * onSurfaceTextureDestroyed.
     */
    private Lock lock;
    ConnectivityManager cm;
    NetStateReceiver receiver;
    private SeekBar seekBar;
    private PlayThread mPlayer = null;
    /**
     * Set when a seek is sent; while it is true, video headers leave the spinner and the locked
     * controls as they are. The handler clears it on message 848 or 846.
     */
    boolean lockpb = false;
    /**
     * Number of video headers dropped after each start, pause or stop; ignore counts down from it,
     * and the handler's 848 and 846 cases reset ignore to it.
     */
    int IGNORENUM = 10;
    int ignore = IGNORENUM;
    private TextView tv_zoom;
    /**
     * Loop flag for DisappearThread; back() and onDestroy clear it, and each new DisappearThread
     * sets it true again when it starts.
     */
    boolean disappearstatus = true;
    /**
     * True while a finger is on the seek bar; handler case -5 then only resets count instead of
     * hiding the bottom bar.
     */
    boolean layoutlock = false;
    /**
     * Set by a seek so that headers from the old position do not move the thumb or the time label
     * before the 848 or 846 reply clears it.
     */
    boolean videolock = false;
    /**
     * True during a seek-bar press; headers still update the time label but skip setProgress, so
     * the thumb follows the finger.
     */
    boolean seekbarlock = false;
    /**
     * Time of the last accepted record-checkbox click, in milliseconds, for the three-second
     * debounce in onClick.
     */
    private long lastClickTime = 0;
    private DisplayMetrics outMetrics;
    private long currentTime = 3001;
    private SoundPool soundPool;
    /**
     * Set when the player was torn down or a reconnect arrived; the next resume then sends a fresh
     * replay request (842) at the thumb's time instead of the continue command (850), and clears
     * the flag.
     */
    private boolean bNeedSpecialPause = false;
    private int pauseTime;
    private String TAG = "PlayRecordingActivity";
    /**
     * Set once the network receiver has started playback, so onSurfaceTextureAvailable can start
     * the PlayThread if the surface appears after the receiver ran.
     */
    boolean videoopen = false;
    private TextureView sfv_video;
    /**
     * Loop flag for GetNetSpeed; onPause clears it.
     */
    boolean StartGetNetSpeed = false;
    private TextView tv_title;
    /**
     * True only for the first net-speed update; it is passed to Utils.getTotalBytes and then
     * cleared.
     */
    boolean GetBytesInit = true;
    /**
     * True while the network-loss retry thread runs; case -6, the retry thread's own timeout and
     * onDestroy clear it.
     */
    boolean wait = false;
    /**
     * Seconds recorded so far, shown by handler case -2 and reset to 0 when recording starts.
     */
    private int recordtime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log(1, TAG, "---onCreate into");
        setContentView(R.layout.activity_play_recording);
        // Idle limit for the bottom bar; it is set before init because init starts a
        // DisappearThread that compares count against it.
        time = 10;
        init();
        // One-stream pool holding the shutter sound that getScreenHot plays.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(this, R.raw.fw, 1);
        // Playback does not start in onCreate; it starts when this receiver sees a connected
        // network and runs CmdThread and startPlayThread.
        receiver = new NetStateReceiver();
        registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Assigned after registerReceiver; onReceive runs on the main thread, so it cannot run
        // before onCreate returns and cm is set.
        cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        lock = new ReentrantLock();
        // Runs after init because init looks up tv_title; a missing extra shows as "null", since
        // init builds each value with "" + extra.
        tv_title.setText(year + "-" + month + "-" + day + " " + hour + ":00:00");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        Utils.log(1, TAG, "---onCreate out");
    }

    /**
     * 初始化seekbar，通过传进来的hour和设备的index来初始化
     */
    private void init() {
        Utils.log(1, TAG, "---init into");
        // Screen width and density must be read before updateSeekBarColor below, because draw
        // sizes the bar bitmap from them.
        outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        seekBar = (SeekBar) findViewById(R.id.play_record_seek);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setOnTouchListener(seekbartouch);
        colors = new int[partNum];
        // Twenty '0' parts give an all-gray bar and a chs array with no '1' or '2', so every seek
        // is refused with a toast until the first history reply (case 856) recolors the bar.
        updateSeekBarColor("00000000000000000000");
        tv_nowtime = (TextView) findViewById(R.id.tv_nowtime);

        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        // The device comes from the shared MainActivity.list at the position extra, which defaults
        // to 0.
        ipcInfo = MainActivity.list.get(position);
        // The device object receives this activity's handler; index is the device index used by
        // the NMSendCmd calls here.
        ipcInfo.setHandlerActivity(m_handler);
        index = ipcInfo.getIndex();
        hour = "" + intent.getStringExtra("hour");
        year = "" + intent.getStringExtra("year");
        month = "" + intent.getStringExtra("month");
        day = "" + intent.getStringExtra("day");

        pb = (ProgressBar) findViewById(R.id.progressBar1);
        time_text = (TextView) findViewById(R.id.time_text);
        tv_netspeed = (TextView) findViewById(R.id.tv_netspeed);
        ScreenShotBtn = (ImageView) findViewById(R.id.play_record_shotBtn);
        ScreenShotBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getScreenHot();
            }
        });
        PlayStopBtn = (ImageView) findViewById(R.id.play_record_playBtn);
        PlayStopBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // play 0 means playing, so this tap pauses: it sends the REC_PAUSE body as command
                // 848, freezes the player and shows the large play overlay. A negative status from
                // NMSendCmd makes ipcInfo.setCmd(2) run.
                if (play == 0) {
                    String strReplayPause = Commond.REC_PAUSE();
                    int status = NetCore
                            .NMSendCmd(index, 848,
                                    strReplayPause, strReplayPause.length());
                    if (mPlayer != null) {
                        mPlayer.pause = true;
                    }
                    if (status < 0) {
                        ipcInfo.setCmd(2);
                    }
                    PlayStopBtnLarge.setVisibility(View.VISIBLE);
                    PlayStopBtn
                            .setImageResource(R.drawable.record_play);
                    pb.setVisibility(View.GONE);
                    // Record and voice controls stay locked while paused; handler case 65535
                    // unlocks them after playback resumes.
                    play_cameraBtn.setClickable(false);
                    play_voiceBtn.setClickable(false);
                    play = 1;
                } else {
                    // Resuming normally sends the continue body as command 850, but after a player
                    // rebuild or a reconnect, bNeedSpecialPause makes it send a fresh replay
                    // request at the thumb's time instead.
                    if (bNeedSpecialPause == false) {
                        pb.setVisibility(View.VISIBLE);
                        play_cameraBtn.setClickable(false);
                        play_voiceBtn.setClickable(false);
                        String strReplayCont = Commond.REC_CONTINUE();
                        int status = NetCore.NMSendCmd(index,
                                850, strReplayCont,
                                strReplayCont.length());
                        if (mPlayer != null) {
                            mPlayer.pause = false;
                        }
                        if (status < 0) {
                            ipcInfo.setCmd(2);
                        }
                    } else {
                        // Progress is seconds into the hour, so 1250 gives min 20 and sec 50, and
                        // the request asks for this hour at 20:50.
                        int min = seekBar.getProgress() / 60;
                        int sec = seekBar.getProgress() % 60;
                        String strReplay = Commond.REC_REQ_CMD_BODY(year,
                                month, day, hour, "" + min, "" + sec);
                        int status = NetCore.NMSendCmd(index, 842,
                                strReplay, strReplay.length());
                        if (mPlayer != null) {
                            mPlayer.pause = false;
                        }
                        if (status < 0) {
                            ipcInfo.setCmd(2);
                        }
                        bNeedSpecialPause = false;
                    }
                    // Either way the overlay hides, the button shows the stop image and play
                    // returns to 0.
                    PlayStopBtnLarge.setVisibility(View.GONE);
                    PlayStopBtn
                            .setImageResource(R.drawable.record_stop);

                    play = 0;
                }

            }

        });

        PlayStopBtnLarge = (ImageView) findViewById(R.id.play_pause_img);
        // Tapping the large overlay always resumes, with the same continue-or-re-request choice as
        // PlayStopBtn's resume branch, and it shows the spinner until video headers clear it.
        PlayStopBtnLarge.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bNeedSpecialPause == false) {
                    String strReplayCont = Commond.REC_CONTINUE();
                    int status = NetCore.NMSendCmd(index,
                            850, strReplayCont,
                            strReplayCont.length());
                    if (mPlayer != null) {
                        mPlayer.pause = false;
                    }
                    if (status < 0) {
                        ipcInfo.setCmd(2);
                    }
                } else {
                    int min = seekBar.getProgress() / 60;
                    int sec = seekBar.getProgress() % 60;
                    String strReplay = Commond.REC_REQ_CMD_BODY(year,
                            month, day, hour, "" + min, "" + sec);
                    int status = NetCore.NMSendCmd(index, 842,
                            strReplay, strReplay.length());
                    if (mPlayer != null) {
                        mPlayer.pause = false;
                    }
                    if (status < 0) {
                        ipcInfo.setCmd(2);
                    }
                    bNeedSpecialPause = false;
                }
                PlayStopBtnLarge.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                play_cameraBtn.setClickable(false);
                play_voiceBtn.setClickable(false);
                play = 0;
                PlayStopBtn.setImageResource(R.drawable.record_stop);

            }

        });

        play_cameraBtn = (CheckBox) findViewById(R.id.play_cameraBtn);
        play_camera_image = (ImageView) findViewById(R.id.record_camera_image);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        play_cameraBtn.setOnClickListener(this);
        play_voiceBtn = (CheckBox) findViewById(R.id.play_voiceBtn);
        // Audio follows the checkbox only while mPlayer exists; with no player the box changes
        // state but nothing starts or stops.
        play_voiceBtn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (play_voiceBtn.isChecked()) {
                            if (mPlayer != null) {
                                mPlayer.startPlay();

                                Utils.log(1, TAG, "点击事件  声音开启");
                            }
                        } else {
                            if (mPlayer != null) {
                                mPlayer.stopPlay();

                                Utils.log(1, TAG, "点击事件  声音关闭");
                            }
                        }

                    }
                });
        backBtn = (ImageView) findViewById(R.id.play_record_back);
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        layoutbottom = findViewById(R.id.play_record_layoutbottom);
        layoutbottom.setVisibility(View.VISIBLE);
        sfv_video = ((TextureView) findViewById(R.id.surfaceView1));
        // A tap on the video toggles the bottom bar and restarts its idle count.
        sfv_video.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (layoutbottom.getVisibility() == View.VISIBLE) {
                    layoutbottom.setVisibility(View.GONE);
                } else {
                    layoutbottom.setVisibility(View.VISIBLE);
                }
                count = 0;

            }
        });

        // The pinch/pan listener returns false, so this click listener still fires on a plain tap.
        sfv_video.setOnTouchListener(textrueviewtouch);
        sfv_video.setSurfaceTextureListener(this);
        // Hides the bottom bar once count passes time, unless the seek bar is being held.
        new DisappearThread().start();

        // disabled until playback starts
        ScreenShotBtn.setClickable(false);
        PlayStopBtn.setClickable(false);
        play_cameraBtn.setClickable(false);
        play_voiceBtn.setClickable(false);
        tv_zoom = (TextView) findViewById(R.id.tv_zoom);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The back button and the back key stay inactive until this message arrives four seconds
        // later, or until a screenshot's -7 arrives.
        m_handler.sendEmptyMessageDelayed(-8, 4000); //4s
        backBtn.setClickable(false);
        Utils.log(1, TAG, "---init out");

    }

    /**
     * Move events seen since the last pan step; the pan branch acts only on every fifth move.
     */
    int count2 = 0;

    /**
     * Two fingers change the zoom in 0.02 steps; one finger, while zoomed in, moves the zoom pivot
     * to pan. Scale, finger spread and pivot persist between events in the fields below.
     */
    OnTouchListener textrueviewtouch = new OnTouchListener() {

        private PointF midPoint;
        float des1 = 0;
        float des2 = 0;
        // Current zoom, held between 1.0 and about 5.0 by the step checks; flastscale keeps the
        // previous step's value as the animation's start.
        float scale = 1;
        float flastscale = scale;
        private Matrix matrix = new Matrix();
        float fx = 0, fy = 0, x = 0, y = 0;

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int pointerCount = event.getPointerCount();
            if (pointerCount == 2) {
                midPoint = mid(event);
                // Finger spread is the sum of the horizontal and vertical gaps; comparing it with
                // the previous event's spread decides whether to zoom in or out.
                des2 = Math.abs(event.getX(0) - event.getX(1))
                        + Math.abs(event.getY(0) - event.getY(1));
                // Each event moves the scale by one step only, for example 1.00 to 1.02, however
                // far the fingers moved.
                if (des2 > des1 && scale <= 4.99f)
                    scale += 0.02f;
                if (des2 < des1 && scale >= 1.01f)
                    scale -= 0.02f;
                // From API 21 the zoom is applied as a ScaleAnimation from the previous to the new
                // scale, kept by setFillAfter. Older versions post-scale the view's matrix and
                // pass it to setTransform. Both pivot on the view's center.
                if (Build.VERSION.SDK_INT >= 21) {
                    ScaleAnimation anim = new ScaleAnimation(flastscale, scale,
                            flastscale, scale, v.getWidth() / 2,
                            v.getHeight() / 2);
                    anim.setFillAfter(true);
                    sfv_video.startAnimation(anim);
                } else {
                    matrix.set(sfv_video.getMatrix());
                    matrix.postScale(scale, scale, v.getWidth() / 2,
                            v.getHeight() / 2);
                    sfv_video.setTransform(matrix);
                }
                // Pinching recenters the pan pivot, so panning restarts from the middle.
                x = v.getWidth() / 2;
                y = v.getHeight() / 2;
                des1 = des2;
                flastscale = scale;
                // Rounding to two places hides float drift: 1.0400001 shows as " 1.04x ", and at
                // 1.0 the label is cleared.
                float f = new BigDecimal(scale).setScale(2,
                        BigDecimal.ROUND_HALF_UP).floatValue();
                if (f > 1.0f)
                    tv_zoom.setText(" " + f + "x ");
                else
                    tv_zoom.setText("");
                Utils.log(1, TAG, "onTouchEvent -" + flastscale);
            } else if (scale > 1f && pointerCount == 1) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Lifting the finger zeroes the anchor, so the next drag starts from its own
                    // first point.
                    fx = 0;
                    fy = 0;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE
                        && count2 > 3) {
                    // 0,0 marks an unset anchor; the first move of a drag sets it to the current
                    // touch.
                    if (fx == 0 && fy == 0) {
                        fx = event.getX();
                        fy = event.getY();
                    }
                    // The pivot moves opposite to the finger: dragging 30 px right moves it 30 px
                    // left, which brings the left side into view. A step that would put the pivot
                    // outside the view's bounds is skipped, but the scale is still reapplied.
                    if (x - (event.getX() - fx) >= 0
                            && x - (event.getX() - fx) <= v.getWidth()
                            && y - (event.getY() - fy) >= 0
                            && y - (event.getY() - fy) <= v.getHeight()) {
                        x = x - (event.getX() - fx);
                        y = y - (event.getY() - fy);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        ScaleAnimation anim = new ScaleAnimation(flastscale,
                                scale, flastscale, scale, x, y);
                        anim.setFillAfter(true);
                        sfv_video.startAnimation(anim);
                    } else {
                        matrix.set(sfv_video.getMatrix());
                        matrix.postScale(scale, scale, x, y);
                        sfv_video.setTransform(matrix);
                    }
                    // The anchor moves to the current touch, so the next step uses only the new
                    // movement.
                    fx = event.getX();
                    fy = event.getY();
                    count2 = 0;
                } else if(event.getAction() == MotionEvent.ACTION_MOVE){
                    count2++;
                }else{
                	count2 = 0;
                }
            }
            // Returning false lets the view keep handling the event, so taps still reach the click
            // listener.
            return false;
        }

        // Midpoint between the first two pointers.
        PointF mid(MotionEvent event) {
            float midX = event.getX(1) + event.getX(0);
            float midY = event.getY(1) + event.getY(0);
            return new PointF(midX / 2, midY / 2);
        }
    };
    /**
     * Turns a seek-bar release into a replay request at the chosen second, but only over parts
     * whose history marks a recording.
     */
    OnTouchListener seekbartouch = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On press the bottom bar stays visible, headers stop moving the thumb and the button
            // shows the playing state.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                layoutlock = true;
                seekbarlock = true;
                PlayStopBtnLarge.setVisibility(View.GONE);
                PlayStopBtn
                        .setImageResource(R.drawable.record_stop);
                play = 0;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                layoutlock = false;

                // With a max of 3600 and 20 parts, each part spans 180 progress units, so progress
                // 1250 maps to part 6; the clamps keep the index inside chs.
                int position = seekBar.getProgress()
                        / (seekBar.getMax() / partNum);
                if (position >= partNum)
                    position = partNum - 1;
                if (position < 0)
                    position = 0;

                // '1' and '2' are the green and red parts; any other character means there is no
                // recording there.
                if (chs[position] == '1' || chs[position] == '2') {

                    PlayStopBtnLarge.setVisibility(View.GONE);
                    PlayStopBtn
                            .setImageResource(R.drawable.record_stop);
                    play = 0;
                    // Old frames are dropped and videolock is set, so headers from the old
                    // position are ignored until the 848 or 846 reply.
                    ipcInfo.frameClear();
                    videolock = true;
                    // The current stream is paused first; a negative status makes
                    // ipcInfo.setCmd(2) run.
                    String strReplayPause = Commond.REC_PAUSE();
                    int status = NetCore.NMSendCmd(index, 848,
                            strReplayPause, strReplayPause.length());
                    if (status < 0) {
                        ipcInfo.setCmd(2);
                    }

                    // Keeps the spinner up and the controls locked until the reply to the pause
                    // resets lockpb.
                    lockpb = true;

                    pb.setVisibility(View.VISIBLE);
                    play_cameraBtn.setClickable(false);
                    play_voiceBtn.setClickable(false);
                    // The chosen time is shown as mm:ss, for example progress 65 shows 01:05.
                    int progress = seekBar.getProgress();
                    min = progress / 60;
                    sec = progress % 60;
                    time_text.setText((min > 9 ? min : ("0" + min)) + ":"
                            + (sec > 9 ? sec : ("0" + sec)));
                    time_text.setVisibility(View.VISIBLE);
                    // Any running recording is stopped under the lock before the position changes.
                    lock.lock();
                    play_cameraBtn.setClickable(false);
                    play_voiceBtn.setClickable(false);
                    stopRecord();
                    lock.unlock();
                    // Requests the same hour from the chosen minute and second as command 842, and
                    // unfreezes the player.
                    String strReplay = Commond.REC_REQ_CMD_BODY(year, month,
                            day, hour, "" + min, "" + sec);
                    status = NetCore.NMSendCmd(index, 842, strReplay, strReplay.length());
                    if (mPlayer != null) {
                        mPlayer.pause = false;
                    }
                    if (status < 0) {
                        ipcInfo.setCmd(2);
                    }
                } else {
                    // No recording here, so only a toast appears; once seekbarlock clears, the
                    // next header moves the thumb back to the playing time.
                    Toast.makeText(PlayRecordingActivity.this,
                            R.string.alert_norecordvideo, Toast.LENGTH_LONG)
                            .show();
                }
                // Cleared in both branches, so headers can drive the thumb again.
                seekbarlock = false;
            }

            return false;
        }
    };

    /**
     * 截图
     */
    private void getScreenHot() {
        Utils.log(1, TAG, "getScreenHot() into");
        // Taps are ignored once ScreenShotcount exceeds ScreenShotMAX; each worker raises the
        // count while it writes and lowers it when done.
        if (ScreenShotcount <= ScreenShotMAX) {
            try {
                String time = Utils.getCurrentTime(0);
                // The frame is copied from the TextureView on the UI thread and written to disk by
                // a worker thread under the name Utils.getCurrentTime(0) plus ".PNG".
                new Thread(new scrennshot(sfv_video.getBitmap(), time + ".PNG"))
                        .start();

            } catch (Exception e) {
                // If grabbing the frame or starting the thread fails, a toast appears and the
                // success message and sound are skipped.
                Toast.makeText(PlayRecordingActivity.this, "screenshot error",
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }

            // The success toast and sound follow right after the worker starts, before the file
            // has been written.
            Toast.makeText(
                    this,
                    getResources().getString(R.string.success_screenshot_toast)
                            + getResources()
                            .getString(R.string.system_set_text) + ">"
                            + getResources().getString(R.string.text_filemanager)
                            + ">screenshot", Toast.LENGTH_SHORT).show();
            // Plays the sample loaded in onCreate once, at full volume on both channels and at
            // normal rate.
            soundPool.play(1, 1, 1, 0, 0, 1);
            Utils.log(1, TAG, "getScreenHot() out");
        }

    }

    /**
     * 画seekbar
     */
    private void draw() {
        // Paints the seek bar's background, one colored rectangle per part plus tick marks, and
        // installs it as the progress drawable. The padding is 20 dp converted to pixels.
        float padding = 20;// 屏幕到进度条开始距离
        float bHeight = 90.5f;
        // With density 2.0 and a 1080 px screen, allPadding is 40.5, the bitmap is 1039.5 px wide
        // (cast to 1039), and 20 parts are about 52 px each.
        float allPadding = padding * outMetrics.density + 0.5f;
        bitmapWidth = screenWidth - allPadding;
        unitWidth = bitmapWidth / partNum;
        // The bitmap height is fixed at 90 px after the cast and is not scaled by density.
        Bitmap bit = Bitmap.createBitmap((int) bitmapWidth, (int) bHeight,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bit);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < partNum; i++) {
            // colors holds resource ids, which are resolved to color values here.
            paint.setColor(getResources().getColor(colors[i]));
            float left = i * unitWidth;
            float right = (i + 1) * unitWidth;
            canvas.drawRect(left, 0, right, bHeight, paint);
        }
        paint.setColor(Color.BLACK);
        // Sixty evenly spaced one-pixel ticks are drawn from the top and bottom edges; every tenth
        // is 3/10 of the height (about 27 px of 90.5), and the rest are 1/10 (about 9 px).
        float Width = bitmapWidth / 60;
        for (int i = 0; i < 60; i++) {

            if (i % 10 == 0) {
                canvas.drawRect(i * Width - 1, 0, i * Width, 3 * bHeight / 10,
                        paint);
                canvas.drawRect(i * Width - 1, bHeight - 3 * bHeight / 10, i
                        * Width, bHeight, paint);
            } else {
                canvas.drawRect(i * Width - 1, 0, i * Width, bHeight / 10,
                        paint);
                canvas.drawRect(i * Width - 1, bHeight - bHeight / 10, i
                        * Width, bHeight, paint);
            }

        }
        Drawable dra = new BitmapDrawable(getResources(), bit);
        // Replacing the drawable is how a new history string recolors the bar; the thumb is set
        // again along with it.
        seekBar.setProgressDrawable(dra);
        seekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb2));
    }

    // implements for OnSeekBarChangeListener:拖动seek的时候触发的事件
    // ------------------Seek Bar------------------------->

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only drags update the mm:ss label; setProgress calls from video headers pass fromUser
        // false and leave the label alone.
        if (fromUser) {
            min = progress / 60;
            sec = progress % 60;
            time_text.setText((min > 9 ? min : ("0" + min)) + ":"
                    + (sec > 9 ? sec : ("0" + sec)));
            time_text.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // <-----------------Seek Bar---------------------------

    /**
     * 更新进度条，在收到最新一个小时的进度条信息再调用，有警告、正常、无录像等3种状态
     *
     * @param msg
     */
    private void updateSeekBarColor(String msg) {

        // Rebuilds chs, partNum and colors from the status string, one part per character, then
        // redraws. For example, "0120" gives four parts: gray, green, red, gray.
        chs = msg.toCharArray();
        partNum = chs.length;
        colors = new int[partNum];
        int num = 0;
        try {
            for (int i = 0; i < msg.length() && msg.length() == partNum; i++) {
                if ('1' == chs[i]) {
                    colors[i] = R.color.play_green;
                    num = 0;
                } else if ('2' == chs[i]) {
                    colors[i] = R.color.play_red;
                    num = 0;
                } else {
                    colors[i] = R.color.play_gay;
                    num++;
                }
            }
            draw();
        } catch (Exception e) {
            // A drawing failure is only logged; chs and partNum already hold the new string.
            Utils.log(1, TAG, "updateSeekBarColor() error");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed until backBtn becomes clickable; after that, finishing leads
        // to onDestroy, which calls back() and sends the stop command.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(backBtn.isClickable())
        		finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends the REC_STOP body as command 846, drops buffered frames, ends DisappearThread and
     * finishes. onDestroy also calls it, so the stop goes out however the activity ends.
     */
    public void back() {
        Utils.log(1, TAG, "----back into");
        int index = ipcInfo.getIndex();
        String strReplayStop = Commond.REC_STOP();
        int status = NetCore
                .NMSendCmd(index, 846,
                        strReplayStop, strReplayStop.length());
        ipcInfo.frameClear();
        if (status < 0) {
            ipcInfo.setCmd(2);
        } else {
            Utils.log(1, TAG,
                    "ipc " + ipcInfo.getDeviceId() + " send stop success");
        }
        disappearstatus = false;
        finish();
        Utils.log(1, TAG, "----back out");
    }

    /**
     * Writes one captured frame as a PNG into Manager.Path_ScreenShotpic, then posts -7 to open
     * the share popup.
     */
    private class scrennshot implements Runnable {
        Bitmap b;
        String strFileName;

        public scrennshot(Bitmap b, String strFileName) {

            this.b = b;

            this.strFileName = strFileName;
        }

        @Override
        public void run() {
            Utils.log(1, TAG, "scrennshot.run into");
            // Counted from the start of the write to its end, and checked by getScreenHot against
            // ScreenShotMAX.
            ScreenShotcount++;
            File destDir1 = new File(Manager.Path_ScreenShotpic);
            // Creates the screenshot folder on first use.
            if (!destDir1.exists()) {
                destDir1.mkdirs();
            }

            try {
                FileOutputStream fos = new FileOutputStream(
                        Manager.Path_ScreenShotpic + File.separator
                                + strFileName);
                // PNG is lossless, so the quality argument of 90 does not change the output.
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                // The bitmap and path reach the UI thread through fields read by handler case -7.
                PlayRecordingActivity.this.share_img = b;
                PlayRecordingActivity.this.share_path = Manager.Path_ScreenShotpic + File.separator
                        + strFileName;
                // An uptime of 0 is already past, so -7 is queued for immediate handling.
                m_handler.sendEmptyMessageAtTime(-7, 0);
            } catch (Exception e) {

                // On a write failure nothing is posted, so no share popup appears.
                Utils.log(4, TAG, "scrennshot write file error!!!");
                e.printStackTrace();
            }
            ScreenShotcount--;

            Utils.log(1, TAG, "scrennshot.run out");
        }

    }
    int ScreenShotcount = 0;
    final int ScreenShotMAX = 5;

    /**
     * Creates the single PlayThread on a Surface over the TextureView's texture. It does nothing
     * while the texture is unavailable, and creates no second player when mPlayer already exists;
     * from only labels the log.
     */
    public void startPlayThread(String from) {
        Utils.log(1, TAG, "--- PlayThread into " + from);
        SurfaceTexture st = sfv_video.getSurfaceTexture();
        Utils.log(1, TAG, "from:"+from+"-ss null?:" + (st == null));
        if (st != null) {
            Surface sf = new Surface(st);
            if (mPlayer == null) {
                mPlayer = new PlayThread(sf, ipcInfo, 1,
                        m_handler);// PlayThread是播放视频的逻辑部分
                mPlayer.start();// 开始播录像的逻辑部分
            }
            Utils.log(1, TAG, "--- PlayThread out");
        }
    }

    /**
     * If the receiver ran before the surface existed, videoopen is already true and the player
     * starts here; otherwise the receiver starts it later.
     */
    @SuppressLint("NewApi")
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        Utils.log(1, TAG, "onSurfaceTextureAvailable into");
        if (videoopen) {
            startPlayThread("onSurfaceTextureAvailable");
        }
        Utils.log(1, TAG, "onSurfaceTextureAvailable out");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
        Utils.log(1, TAG, "onSurfaceTextureSizeChanged into");
        Utils.log(1, TAG, "onSurfaceTextureSizeChanged out");
    }

    /**
     * Tears the player down before the surface goes away: recording and audio stop, the thread is
     * told to end, and the UI thread waits in join before clearing mPlayer.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Utils.log(1, TAG, "onSurfaceTextureDestroyed into");
        lock.lock();
        play_cameraBtn.setChecked(false);
        play_camera_image.setVisibility(View.GONE);
        tv_record_time.setVisibility(View.GONE);

        if (mPlayer != null) {
            mPlayer.stopRecord();
            mPlayer.setThreadLive(false);
            if (mPlayer != null) {
                mPlayer.stopPlay();
                play_voiceBtn.setChecked(false);
            }
            try {
                mPlayer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mPlayer = null;
        }

        lock.unlock();
        // The next resume then sends a fresh replay request from the thumb's time instead of the
        // continue command.
        bNeedSpecialPause = true;
        pauseTime = seekBar.getProgress();
        Utils.log(1, TAG, "onSurfaceTextureDestroyed out");
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Starts net-speed polling each time the screen returns. It leaves at once unless ipcInfo's
     * status is 3 or 4; otherwise it starts the heartbeat and another bar-hiding thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.log(1, TAG, "--- onResume into");
        new GetNetSpeed().start();
        if (ipcInfo.getStatus() != 3
                && ipcInfo.getStatus() != 4) {
            finish();
        } else {
            Utils.startHeartThread();
            new DisappearThread().start();
            Utils.log(1, TAG, "--- onResume out");
        }
    }

    /**
     * Starts playback when a network is connected: directly on Wi-Fi, and on other networks only
     * after the user accepts a data warning, unless that warning has been turned off.
     */
    class NetStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent arg1) {
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni != null && ni.isConnectedOrConnecting()) {
                int type = ni.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_WIFI:
                        // Skipped while the large play overlay shows, so a network change does not
                        // resume a paused playback.
                        if (PlayStopBtnLarge.getVisibility() != View.VISIBLE) {
                            new CmdThread().start();
                            startPlayThread("ConnectivityManager.TYPE_WIFI");
                            videoopen = true;
                        }
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        // alarm_wifi in the "alarm" preferences defaults to true, which means ask
                        // first.
                        final SharedPreferences sp = getSharedPreferences(
                                "alarm", MODE_PRIVATE);
                        boolean alarmWifi = sp.getBoolean("alarm_wifi", true);
                        if (alarmWifi == true) {
                            final MyAlertDialog al = new MyAlertDialog(context,
                                    context.getResources().getString(
                                            R.string.net_alert), context
                                    .getResources().getString(R.string.yes),
                                    context.getResources()
                                            .getString(R.string.no));
                            al.setYesClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Yes turns the warning off for good, then starts the history
                                    // and replay requests and the player.
                                    sp.edit()
                                            .putBoolean("alarm_wifi", false)
                                            .commit();

                                    new CmdThread().start();
                                    startPlayThread("ConnectivityManager.TYPE_MOBILE.default.yes");
                                    videoopen = true;
                                    al.getDialog().dismiss();
                                }
                            });
                            al.setNoClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // No leaves the screen through back(), which sends the stop
                                    // command.
                                    videoopen = false;
                                    back();
                                    al.getDialog().dismiss();
                                }
                            });
                            al.show();
                        } else {
                            if (PlayStopBtnLarge.getVisibility() != View.VISIBLE) {
                                new CmdThread().start();
                                startPlayThread("ConnectivityManager.TYPE_MOBILE.default.yes");
                                videoopen = true;
                            }
                        }
                        break;
                    // Any other connected network type gets the same warning flow as mobile data.
                    default:
                        final SharedPreferences sp2 = getSharedPreferences(
                                "alarm", MODE_PRIVATE);
                        boolean alarmWifi2 = sp2.getBoolean("alarm_wifi", true);
                        if (alarmWifi2 == true) {
                            final MyAlertDialog al2 = new MyAlertDialog(context,
                                    context.getResources().getString(
                                            R.string.net_alert), context
                                    .getResources().getString(R.string.yes),
                                    context.getResources()
                                            .getString(R.string.no));
                            al2.setYesClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sp2.edit()
                                            .putBoolean("alarm_wifi", false)
                                            .commit();
                                    new CmdThread().start();
                                    startPlayThread("ConnectivityManager.TYPE_MOBILE.default.yes");
                                    videoopen = true;
                                    al2.getDialog().dismiss();
                                }
                            });
                            al2.setNoClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    videoopen = false;
                                    back();
                                    al2.getDialog().dismiss();
                                }
                            });
                            al2.show();
                        } else {
                            if (PlayStopBtnLarge.getVisibility() != View.VISIBLE) {
                                new CmdThread().start();
                                startPlayThread("ConnectivityManager.TYPE_MOBILE.default.yes");
                                videoopen = true;
                            }
                        }
                        break;
                }
            }
        }

        /**
         * Dialog-button listener that leaves the screen through back().
         */
        class myonlick implements DialogInterface.OnClickListener {

            Context context;

            public myonlick(Context context) {
                this.context = context;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                back();
            }
        }

    }

    /**
     * Going to the background pauses the remote stream and the player, stops any recording, shows
     * the paused state and ends net-speed polling, so returning needs a tap on the overlay to
     * resume.
     */
    @Override
    protected void onPause() {
        Utils.log(1, TAG, "---onPause into");
        StartGetNetSpeed = false;
        String strReplayPause = Commond.REC_PAUSE();
        int status = NetCore.NMSendCmd(index, 848,
                strReplayPause, strReplayPause.length());
        if (mPlayer != null) {
            mPlayer.pause = true;
        }
        stopRecord();
        if (status < 0) {
            ipcInfo.setCmd(2);
        }
        PlayStopBtnLarge.setVisibility(View.VISIBLE);
        PlayStopBtn.setImageResource(R.drawable.record_play);
        pb.setVisibility(View.GONE);
        play_cameraBtn.setClickable(false);
        play_voiceBtn.setClickable(false);
        play = 1;
        super.onPause();
        Utils.log(1, TAG, "---onPause out");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.log(1, TAG, "onStop()");
    }

    /**
     * Unchecks the record box, hides the recording indicators and asks the player to stop
     * recording; player errors are only logged.
     */
    void stopRecord() {
        Utils.log(1, TAG, "---stopRecord into");
        play_cameraBtn.setChecked(false);
        play_camera_image.setVisibility(View.GONE);
        tv_record_time.setVisibility(View.GONE);
        if (mPlayer != null) {
            try {
                mPlayer.stopRecord();
            } catch (Exception e) {
                Utils.log(4, TAG, "mPlayer.stopRecord() error");
                e.printStackTrace();
            }
            Utils.log(1, TAG, "mPlayer.stopRecord() success");
        }
        Utils.log(1, TAG, "---stopRecord out");
    }

    /**
     * Sends the stop via back(), ends the retry and bar-hiding loops, unregisters the receiver
     * registered in onCreate and frees the sound pool.
     */
    @Override
    protected void onDestroy() {
        Utils.log(1, TAG, "---onDestroy into");

        back();
        wait = false;
        unregisterReceiver(receiver);
        disappearstatus = false;
        if (soundPool != null)
            soundPool.release();
        Utils.log(1, TAG, "---onDestroy out");
        super.onDestroy();
    }

    /**
     * Handles the record checkbox; the box has already toggled itself when this runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_cameraBtn:
                currentTime = Calendar.getInstance().getTimeInMillis();
                // A click within three seconds of the last accepted one is undone: with the last
                // at 10000 ms and now at 12500 ms the gap is 2500, so the toggle is reverted. A
                // negative gap counts as a new click.
                if ((currentTime - lastClickTime) <= 3000
                        && (currentTime - lastClickTime) >= 0) {

                    play_cameraBtn.setChecked(!play_cameraBtn
                            .isChecked() ? true : false);
                    return;
                }
                lastClickTime = currentTime;

                @SuppressLint("NewApi")
                int apiversion = Build.VERSION.SDK_INT;
                // Recording needs API 18 or later; below that only a toast appears and the box
                // stays as toggled.
                if (apiversion >= 18) {
                    if (play_cameraBtn.isChecked()) {
                        play_camera_image.setVisibility(View.VISIBLE);
                        recordtime = 0;
                        tv_record_time.setVisibility(View.VISIBLE);
                        // Starts the once-a-second timer of case -2.
                        m_handler.sendEmptyMessage(-2);
                        if (mPlayer != null) {
                            mPlayer.startRecord(Utils.getCurrentTime(0));

                            Toast.makeText(PlayRecordingActivity.this,
                                    getResources().getString(R.string.success_record_toast)
                                            + getResources().getString(R.string.system_set_text) + ">"
                                            + getResources().getString(R.string.text_filemanager) + ">recordvideo", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        play_camera_image.setVisibility(View.GONE);
                        tv_record_time.setVisibility(View.GONE);
                        if (mPlayer != null) {
                            mPlayer.stopRecord();
                        }
                    }
                } else {
                    Toast.makeText(PlayRecordingActivity.this,
                            R.string.system_version_low, Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }

    /**
     * Runs the network calls off the UI thread: it requests the hour's recording history (command
     * 856), then a replay of the hour from 0 min 0 s (command 842).
     */
    class CmdThread extends Thread {

        @Override
        public void run() {
            Utils.log(1, TAG, "--- CmdThread into");
            // 在此方法中，向服务器发送命令
            int index = ipcInfo.getIndex();
            String strRecHis = Commond.GET_REC_HISTORY_CMD_BODY(year, month,
                    day, hour);
            int status = NetCore.NMSendCmd(index, 856,
                    strRecHis, strRecHis.length());
            if (status < 0) {
                ipcInfo.setCmd(2);
            }
            String strReplay = Commond.REC_REQ_CMD_BODY(year, month, day, hour,
                    "0", "0");
            status = NetCore.NMSendCmd(index, 842, strReplay, strReplay.length());
            if (mPlayer != null) {
                mPlayer.pause = false;
            }
            if (status < 0) {
                ipcInfo.setCmd(2);
            }
            Utils.log(1, TAG, "--- CmdThread out");
        }

    }

    /**
     * Once a second it raises count and, while count exceeds time, posts -5; case -5 resets count
     * to 0.
     */
    class DisappearThread extends Thread {

        @Override
        public void run() {
            disappearstatus = true;
            while (disappearstatus) {
                if (count > time) {
                    Message msg = new Message();
                    msg.what = -5;
                    m_handler.sendMessage(msg);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;
            }
        }
    }

    /**
     * Created on the main thread, so every case runs there and can touch views; other classes
     * receive it through ipcInfo.setHandlerActivity and the PlayThread constructor.
     */
    Handler m_handler = new Handler() {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case -2:// update time including record time and print

                        String s, m, h;
                        // Splits recordtime in seconds into h:m:s, so 3725 s shows as 01:02:05.
                        if (recordtime % 60 < 10) {
                            s = "0" + recordtime % 60;
                        } else {
                            s = "" + recordtime % 60;
                        }
                        if (recordtime / 60 % 60 < 10) {
                            m = "0" + recordtime / 60 % 60;
                        } else {
                            m = "" + recordtime / 60 % 60;
                        }
                        if (recordtime / 3600 < 10) {
                            h = "0" + recordtime / 3600;
                        } else {
                            h = "" + recordtime / 3600;
                        }
                        tv_record_time.setText(h + ":" + m + ":" + s);
                        // Reschedules itself each second only while the record box is checked, so
                        // unchecking the box stops the count.
                        if (play_cameraBtn.isChecked()) {
                            recordtime++;
                            this.sendEmptyMessageDelayed(-2, 1000);
                        }
                        break;
                    // The network is lost for good: a toast appears and the screen leaves through
                    // back().
                    case -3:
                        Utils.log(1, TAG,
                                "--- handler 0 - Commond.NET_DISCONNECT");
                        Toast.makeText(PlayRecordingActivity.this,
                                R.string.network_disconnect, Toast.LENGTH_LONG)
                                .show();
                        back();
                        break;
                    case -5:// layoutlock
                        // While the seek bar is held the bar stays; in both cases the idle count
                        // restarts.
                        if (layoutlock == false) {
                            count = 0;
                            layoutbottom.setVisibility(View.GONE);
                        } else {
                            count = 0;
                        }
                        break;
                    case 65535: // 视频头
                        // The first IGNORENUM headers after a start, pause or stop are only
                        // logged, not shown.
                        if (ignore > 0) {
                            ignore--;
                            String resTime = (String) msg.obj;
                            int curMin = 0, curSec = 0;
                            // GET_REC_FTS splits the header text into "min" and "sec"; a value
                            // that fails to parse leaves 0.
                            HashMap<String, String> hashMin = Commond
                                    .GET_REC_FTS(resTime, resTime.length());
                            try {
                                curMin = Integer.parseInt(hashMin.get("min"));
                                curSec = Integer.parseInt(hashMin.get("sec"));
                            } catch (NumberFormatException e) {
                                Utils.log(4, TAG,
                                        "NumberFormatException int ignore");
                            }
                            Utils.log(
                                    1,
                                    TAG,
                                    "ignore:" + ignore + "-"
                                            + (curMin > 9 ? curMin
                                            : ("0" + curMin))
                                            + ":"
                                            + (curSec > 9 ? curSec
                                            : ("0" + curSec)));
                            return;
                        }
                        // While a seek waits for its reply, headers are dropped entirely.
                        if (videolock == false) {
                            String resTime = (String) msg.obj;
                            int curMin = 0, curSec = 0;
                            HashMap<String, String> hashMin = Commond
                                    .GET_REC_FTS(resTime, resTime.length());
                            try {
                                curMin = Integer.parseInt(hashMin.get("min"));
                                curSec = Integer.parseInt(hashMin.get("sec"));
                            } catch (NumberFormatException e) {
                                Utils.log(4, TAG,
                                        "NumberFormatException int VIDEO_TRNS_HEAD");
                            }
                            // Playback position in seconds into the hour, the same unit as the
                            // seek bar's progress.
                            int curCount = curMin * 60 + curSec;
                            // Formatting the millisecond count in UTC keeps it a plain duration:
                            // 754 s becomes 754000 ms and shows "12:34/59:59".
                            SimpleDateFormat fmt = new SimpleDateFormat("mm:ss");
                            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                            tv_nowtime.setText(fmt.format(curCount * 1000) + "/59:59");
                            if (seekbarlock == false) {
                                seekBar.setProgress(curCount);
                            }

                            // Controls unlock only when no seek is pending and mPlayer.bsend is
                            // true; until then the spinner stays.
                            if (lockpb == false && mPlayer.bsend == true) {
                                pb.setVisibility(View.GONE);
                                time_text.setVisibility(View.GONE);
                                ScreenShotBtn.setClickable(true);
                                PlayStopBtn.setClickable(true);
                                play_cameraBtn.setClickable(true);
                                play_voiceBtn.setClickable(true);
                            }
                        }

                        break;
                    // Reply to the pause: the seek locks clear and the next IGNORENUM headers are
                    // dropped.
                    case 848:
                        lockpb = false;
                        videolock = false;
                        ignore = IGNORENUM;
                        Utils.log(1, TAG, "---REC_PAUSE");
                        break;
                    // Reply to the stop: the same resets, plus clearing the device's frame list.
                    case 846:
                        lockpb = false;
                        videolock = false;
                        ipcInfo.frames.clear();

                        ignore = IGNORENUM;
                        Utils.log(1, TAG, "----REC_STOP");
                        break;
                    // Replay result in arg1: 0 and 1 show the playrecord_max or
                    // playrecord_SDcard_exception message, lock the controls and close the screen
                    // after three seconds; 2 shows playrecord_videoend and only locks the
                    // controls.
                    case 842:
                        switch (msg.arg1) {
                            case 0:
                                pb.setVisibility(View.GONE);
                                play_cameraBtn.setClickable(false);
                                play_voiceBtn.setClickable(false);
                                PlayStopBtn.setClickable(false);
                                time_text.setVisibility(View.GONE);
                                PlayStopBtnLarge.setVisibility(View.GONE);
                                Toast.makeText(PlayRecordingActivity.this,
                                        R.string.playrecord_max, Toast.LENGTH_SHORT).show();
                                // The three-second wait runs on a separate thread so the UI thread
                                // stays free while the toast shows.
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
                                break;
                            case 1:
                                pb.setVisibility(View.GONE);
                                play_cameraBtn.setClickable(false);
                                play_voiceBtn.setClickable(false);
                                PlayStopBtn.setClickable(false);
                                time_text.setVisibility(View.GONE);
                                PlayStopBtnLarge.setVisibility(View.GONE);
                                Toast.makeText(PlayRecordingActivity.this,
                                        R.string.playrecord_SDcard_exception, Toast.LENGTH_SHORT).show();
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
                                break;
                            case 2:
                                Toast.makeText(PlayRecordingActivity.this,
                                        R.string.playrecord_videoend, Toast.LENGTH_SHORT).show();
                                pb.setVisibility(View.GONE);
                                time_text.setVisibility(View.GONE);
                                PlayStopBtn.setClickable(false);
                                play_cameraBtn.setClickable(false);
                                play_voiceBtn.setClickable(false);
                                break;
                        }
                        break;
                    // On network trouble this shows the spinner unless paused, locks the controls
                    // and starts a retry loop that calls ipcInfo.setCmd(1) every second until case
                    // -6 clears wait or the timeout posts -3.
                    case 3:
                        Utils.log(1, TAG, "----NET_DISCONNECT");
                        Toast.makeText(PlayRecordingActivity.this, R.string.network_undulate,
                                Toast.LENGTH_SHORT).show();
                        if (PlayStopBtnLarge.getVisibility() != View.VISIBLE) {
                            pb.setVisibility(View.VISIBLE);
                        }
                        play_cameraBtn.setClickable(false);
                        play_voiceBtn.setClickable(false);
                        time_text.setVisibility(View.GONE);
                        wait = true;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                int count = 0;
                                while(wait) {

                                    count++;
                                    ipcInfo.setCmd(1);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }
                                    // Trace: count reaches 11 after about 11 seconds, passes count
                                    // > 10, posts -3 and ends the loop.
                                    if(count>10) {
                                        m_handler.sendEmptyMessage(-3);
                                        wait=false;
                                    }
                                }

                            }

                        }).start();


                        break;
                    case -6://重连恢复播放
                        Utils.log(1, TAG, "--- handler -6");

                        // Set even when paused, so a later play tap re-requests from the thumb's
                        // time; if the retry loop is still waiting and playback is not paused,
                        // that request goes out now.
                        bNeedSpecialPause = true;
                        if(wait){
                            if(PlayStopBtnLarge.getVisibility()!=View.VISIBLE){
                                int min = seekBar.getProgress() / 60;
                                int sec = seekBar.getProgress() % 60;
                                String strReplay = Commond.REC_REQ_CMD_BODY(year,
                                        month, day, hour, "" + min, "" + sec);
                                int status = NetCore.NMSendCmd(index, 842,
                                        strReplay, strReplay.length());
                                if (mPlayer != null) {
                                    mPlayer.pause = false;
                                }
                                if (status < 0) {
                                    ipcInfo.setCmd(2);
                                }
                                Utils.log(1, TAG, "重连恢复播放");

                            }
                        }
                        // Ends the retry loop started by case 3.
                        wait = false;
                        break;

                    // History reply: a JSON body with a "hour" key gives the status string
                    // directly; otherwise a text reply containing "hour" is parsed and its "month"
                    // entry is used.
                    case 856:
                        if (null != msg.obj) {
                            String alert = (String) msg.obj;
                            Utils.log(1, TAG, alert);
                            JSONObject js = Commond.GET_CMD_RESULT(alert);
                            if (js.has("hour")) {
                                updateSeekBarColor("" + js.get("hour"));

                            } else if (alert.contains("hour")) {
                                HashMap<String, String> mapRH = Commond
                                        .GET_REC_HISTORY_CMD_RESULT(alert,
                                                alert.length());
                                updateSeekBarColor(mapRH.get("month"));
                            }
                        }
                        break;
                    // Screenshot saved: opens the share popup with the stored bitmap and path, and
                    // enables back.
                    case -7:
                        ShareUtil.showPopupWindow(PlayRecordingActivity.this, share_img,
                                share_path);
                        backBtn.setClickable(true);
                        break;
                    case -8:
                        backBtn.setClickable(true);
                        break;
                    // Net-speed line, refreshed once a second by GetNetSpeed.
                    case -1:
                        tv_netspeed.setText(" " + Utils.showNetSpeed(PlayRecordingActivity.this) + Utils.getTotalBytes(PlayRecordingActivity.this, GetBytesInit) + " ");
                        GetBytesInit = false;
                        break;
                    // Recording could not start: the box is unchecked, the indicators are hidden
                    // and a low-version toast appears.
                    case 4:
                        play_cameraBtn.setChecked(false);
                        play_camera_image.setVisibility(View.GONE);
                        tv_record_time.setVisibility(View.GONE);
                        Toast.makeText(PlayRecordingActivity.this,R.string.system_version_low, Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (Exception e) {
                // An exception in any case is logged here, so a bad message does not reach the
                // looper.
                Utils.log(4, TAG, "m_handler奔溃======");
                e.printStackTrace();
            }
        }
    };

    /**
     * Posts -1 every second until onPause clears StartGetNetSpeed; onResume starts a new one.
     */
    class GetNetSpeed extends Thread {

        @Override
        public void run() {
            Utils.log(1, TAG, "GetNetSpeed into");
            StartGetNetSpeed = true;
            while (StartGetNetSpeed) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                m_handler.sendEmptyMessage(-1);

            }
            Utils.log(1, TAG, "GetNetSpeed out");
        }
    }

}
