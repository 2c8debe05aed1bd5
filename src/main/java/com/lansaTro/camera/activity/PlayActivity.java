/*
 * Shows live video and audio from one camera device picked from MainActivity.list, and offers
 * zoom, pan, PTZ flings, quality switching, image flip and mode, two-way talk, screenshots and
 * local recording. A sticky connectivity broadcast sets videoopen and starts RtspPalyThread. That
 * thread builds a PlayThread on the TextureView's surface and sends the live request through
 * NetCore. Device replies and player events come back as Messages to one main-thread handler,
 * which updates the UI, reconnects and re-requests the stream. Background loops poll network
 * speed, hide idle controls and retry the connection, all through shared flags. mPlayer is rebuilt
 * under lock. onPause stops the player and sends a stop command, and onResume requests the stream
 * again.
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
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.google.android.gms.appindexing.Thing;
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

public class PlayActivity extends PermActivity implements View.OnClickListener,
		TextureView.SurfaceTextureListener {
	/**
	 * Message code posted whenever the stream is rebuilt; the handler resets the record buttons
	 * and, for devices with type below 1, ends any talk session.
	 */
	public static final int CHANGE_VIDEO = 0x01;
	ConnectivityManager cm;
	NetStateReceiver receiver;
	DeviceInfo device;
	/**
	 * Gates the hold-to-talk touch listener: closeclick clears it while the stream loads, and
	 * openclick or opentalk set it again.
	 */
	boolean speakable = true;
	/**
	 * Remembers whether live audio was on so it can be restored after a hold-to-talk session,
	 * which mutes and disables the audio boxes while it runs.
	 */
	boolean voiceable = false;
	/**
	 * True while hold-to-talk is active; both DisappearThread and the DISP_LAYOUT handler skip
	 * hiding the controls while it is set.
	 */
	Boolean layoutlock = false;
	/**
	 * lockleft is set while the quality popup is shown and lockright is used for the settings
	 * panel; either one blocks the idle auto-hide until a tap or a choice clears it.
	 */
	Boolean lockleft = false;
	Boolean lockright = false;
	GestureDetector detector;

	FrameLayout fl_cover;
	ImageView image_up;
	ImageView image_down;
	ImageView image_left;
	ImageView image_right;
	ImageView img;
	TextView image_quality;
	TextView image_quality_hd;
	TextView image_quality_nd;
	TextView image_quality_gd;
	ImageView pg_speeker;
	ImageButton play_speekBtn;
	ImageButton play_speekBtn_out;
	CheckBox play_cameraBtn;
	CheckBox play_voiceBtn;
	TextView tv_record_time;
	ImageView play_speek_image;
	CheckBox play_voiceBtn_out;
	TextView image_quality_out;
	CheckBox play_cameraBtn_out;
	ImageButton play_speeker;
	ImageButton play_speeker_out;
	TextView tv_netspeed;
	TextView tv_playnum;
	TextView tv_storage;
	private TextureView sfv_video;
	/**
	 * Set by startvideo and cleared by stopvideo; onResume only requests the stream again when it
	 * is true, so the first request still comes from init or the network receiver.
	 */
	private boolean bSurfaceOk = false;
	private PowerManager.WakeLock mWakeLock = null;
	TextView btn_set_attention;

	RadioGroup mode_group;
	RadioButton mode_rh;
	RadioButton mode_bz;
	RadioButton mode_xy;
	RelativeLayout layout_ptz;
	LinearLayout layout_right;
	SwitchButton inversion_picture_switch;
	private TextView tv_zoom;
	private ImageView btn_full;
	private ImageView btn_full_title;
	RelativeLayout titleBar;
	LinearLayout play_layoutbottom_out;
	private Bitmap share_img;
	private String share_path;

	private LinearLayout layout_admin;
	RelativeLayout rl_speeker_out;

	String TAG = "PlayActivity";
	/**
	 * Idle counter: DisappearThread adds 1 every 500 ms, and clicks, taps and the hide itself
	 * reset it to 0; above 10 the landscape overlay is hidden.
	 */
	int count = 0;
	/**
	 * Counts move events while panning a zoomed picture so that only every fourth move is applied,
	 * which keeps animation restarts down.
	 */
	int count2 = 0;
	ImageView btn_back;
	ImageView backBtn;
	private SoundPool soundPool;
	boolean disappearstatus = true;
	/**
	 * startvideo only starts the stream when this is true; the network receiver sets it, and
	 * choosing No on the mobile-data dialog clears it.
	 */
	boolean videoopen = false;
	ProgressBar pb;
	/**
	 * NetCore connection index of the device, refreshed from the device before each live request;
	 * -1 disables PTZ flings.
	 */
	private int index = -1;
	private PlayThread mPlayer = null;
	/**
	 * Set when message 129 arrives and cleared by closeclick; the progress bar is only hidden
	 * (message 2180) after it is true, so controls stay locked until the first such frame of the
	 * current stream.
	 */
	boolean getFirstI = false;
	AnimationDrawable animation;
	private TalkMic talk_mic;
	/**
	 * Tap-to-talk state: true after a successful startRecord in clickSpeek, and cleared by
	 * closetalk or stoptalk.
	 */
	boolean radiolock = false;
	// 录像按钮上次点击时间
	long lastClickTime = 0;
	/**
	 * lastClickTime holds the start of the last accepted record toggle; taps within 3000 ms of it
	 * are undone in onClick.
	 */
	long currentTime = 3001;
	ImageView play_camera_image;
	PopupWindow pwleft;
	PopupWindow pwright;
	// 是否开始获取网络速度
	boolean StartGetNetSpeed = false;
	boolean GetBytesInit = true;// 每次播放获取一次系统已经流量
	/**
	 * Picture mode index 0, 1 or 2, matching mode_rh, mode_bz and mode_xy; it is filled from the
	 * device reply 518 and sent back by setHue.
	 */
	int playmode = 0;
	/**
	 * Flip state in inverted sense: 0 means flip on (switch shown on, sent as true) and 1 means
	 * off; the reply 514 maps "on" to 0 and "off" to 1.
	 */
	int playflip = 0;
	View layouttop;

	/**
	 * Serializes tearing down and creating mPlayer between RtspPalyThread and RtspChangeThread,
	 * which both run off the main thread.
	 */
	private Lock lock;

	View play_layout;
	View play_layoutbottom;
	private TextView tv_title;
	private ImageView btn_reversal;
	private ImageView btn_attentionset;
	private ImageView btn_hue;
	ImageView playset;
	ImageView play_shotBtn_out;
	ImageView play_shotBtn;

	/**
	 * Only sets up things that need no views (sound pool, network receiver, lock); views are
	 * looked up later in init, and the receiver's callbacks rely on init having picked the device.
	 */
	@Override
	protected void onCreateView() {
		Utils.log(1, TAG, "onCreateView() into");
		setContentView(R.layout.play_activity_layout);
		// One stream at a time on stream type 1 (system sounds); the sample loaded next is the one
		// later played as ID 1 after screenshots.
		soundPool = new SoundPool(1, 1, 5);
		soundPool.load(this, R.raw.fw, 1);

		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver gets the current network
		// state soon after registration; this is what normally sets videoopen and sends the first
		// stream request.
		receiver = new NetStateReceiver();
		registerReceiver(receiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		lock = new ReentrantLock();
		Utils.log(1, TAG, "onCreateView out");
	}

	/**
	 * Re-applies the portrait or landscape layout when the activity handles the rotation itself
	 * instead of being recreated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utils.log(1, TAG,
				"onConfigurationChanged():"
						+ getResources().getConfiguration().orientation);
		isLandscape();
		Utils.log(1, TAG, "onConfigurationChanged() out");
	}

	/**
	 * Landscape hides the title bar and outer bottom bar, shows the overlay bars and lets the
	 * video fill the screen. Portrait reverses this and sizes the video to 70% of the screen
	 * width; for example, 1080 px wide gives a height of 756 px.
	 */
	private void isLandscape() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Utils.log(1, TAG, "onConfigurationChanged:ORIENTATION_LANDSCAPE");
			titleBar.setVisibility(View.GONE);
			play_layoutbottom_out.setVisibility(View.GONE);

			layouttop.setVisibility(View.VISIBLE);
			play_layout.setVisibility(View.VISIBLE);
			play_layoutbottom.setVisibility(View.VISIBLE);
			// -1 is MATCH_PARENT for both width and height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
			fl_cover.setLayoutParams(lp);

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Utils.log(1, TAG, "onConfigurationChanged:ORIENTATION_PORTRAIT");
			titleBar.setVisibility(View.VISIBLE);
			play_layoutbottom_out.setVisibility(View.VISIBLE);
			layouttop.setVisibility(View.GONE);
			play_layout.setVisibility(View.GONE);
			play_layoutbottom.setVisibility(View.GONE);
			Point p = new Point();
			Display display = getWindowManager().getDefaultDisplay();
			display.getSize(p);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,
					(int) (p.x * 0.7));
			fl_cover.setLayoutParams(lp);
		} else {
			Utils.log(1, TAG, "onConfigurationChanged:切换横竖屏异常");
		}
		// The quality popup is placed at absolute screen coordinates of its button, so it is
		// dismissed when the layout changes.
		if (pwleft != null) {
			pwleft.dismiss();
		}
	}

	int height = 0;
	int width = 0;
	boolean isAutoChange = true;
	/**
	 * wait is true while the connection is being retried; the retry thread loops on it, the Login
	 * message only re-requests the stream while it is set, and onStop and onDestroy clear it to
	 * end the loop.
	 */
	boolean wait = false;
	boolean sendplay = false;
	/**
	 * Set by onPause and by a failed init; while set, the network receiver only marks videoopen
	 * instead of requesting the stream.
	 */
	boolean paused = false;

	/**
	 * Order matters: the device must be resolved first, findId must bind views before uiSet and
	 * isLandscape touch them, and startvideo only sends a request if the receiver has already set
	 * videoopen.
	 */
	@Override
	protected void init() {
		Utils.log(1, TAG, "init() into");
		Intent intent = getIntent();
		try {
			// A bad position or list ends the screen through finish() and returns before the
			// device is used; as paused, the network receiver does not start the stream either.
			device = MainActivity.list.get(intent.getIntExtra("position", 0));
			device.setHandlerActivity(handler);
			index = device.getIndex();
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.toString());
			for (int i = 0; i < e.getStackTrace().length; i++) {
				Utils.log(4, TAG, " " + e.getStackTrace()[i]);
			}
			e.printStackTrace();
			finish();
			paused = true;
			return;
		}
		// Asks the device for its current picture mode and flip state; the answers come back as
		// handler messages 518 and 514 and set playmode and playflip.
		new Thread(new getThread()).start();

		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		findId();
		uiSet();

		startvideo("init()");
		isLandscape();
		Utils.log(1, TAG, "init() out");
	}

	// 设置权限控制下的UI
	private void uiSet() {
		// Shows or hides controls from the device's hardware capability string, its status and its
		// sub-type, then schedules the back buttons to become usable after 4 s.
		Utils.log(1, TAG, "uiSet() into");
		// 按硬件能力第7位显示对讲控件

		if (device.getCapability_Hardware().length >= 7) {
			// The seventh capability character picks the talk control: '0' hides both talk styles,
			// '1' shows the hold-to-talk buttons, and any other value shows the tap-to-talk
			// buttons; a string shorter than 7 leaves the layout defaults.
			if (device.getCapability_Hardware()[6] == '0') {
				play_speekBtn.setVisibility(View.GONE);
				play_speekBtn_out.setVisibility(View.GONE);
				play_speeker.setVisibility(View.GONE);
				play_speeker_out.setVisibility(View.GONE);
				rl_speeker_out.setVisibility(View.GONE);
			} else if (device.getCapability_Hardware()[6] == '1') {
				play_speekBtn.setVisibility(View.GONE);
				play_speekBtn_out.setVisibility(View.GONE);
				play_speeker.setVisibility(View.VISIBLE);
				play_speeker_out.setVisibility(View.VISIBLE);
			} else {
				play_speekBtn.setVisibility(View.VISIBLE);
				play_speekBtn_out.setVisibility(View.VISIBLE);
				play_speeker.setVisibility(View.GONE);
				play_speeker_out.setVisibility(View.GONE);
			}
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		// An empty or null device name falls back to the generic live title.
		if (device.getDeviceName() == null || device.getDeviceName().equals(""))
			tv_title.setText(R.string.tv_title_playliving);
		else
			tv_title.setText(device.getDeviceName());
		// 镜头翻转
		btn_reversal = (ImageView) findViewById(R.id.btn_reversal);
		// 预置点设置
		btn_attentionset = (ImageView) findViewById(R.id.btn_attentionset);
		// 画质
		btn_hue = (ImageView) findViewById(R.id.btn_hue);
		layout_admin = (LinearLayout) findViewById(R.id.layout_admin);
		btn_reversal.setOnClickListener(this);
		btn_attentionset.setOnClickListener(this);
		btn_hue.setOnClickListener(this);
		// Status 4 hides settings, admin tools and every talk control; onResume accepts only
		// status 3 or 4, so 3 is the case that keeps them.
		if (device.getStatus() == 4) {
			playset.setVisibility(View.GONE);
			layout_admin.setVisibility(View.GONE);
			play_speekBtn.setVisibility(View.GONE);
			play_speekBtn_out.setVisibility(View.GONE);
			play_speeker.setVisibility(View.GONE);
			play_speeker_out.setVisibility(View.GONE);
			rl_speeker_out.setVisibility(View.GONE);
		}
		layout_ptz = (RelativeLayout) findViewById(R.id.layout_ptz);
		if (device.getType_Sub() == Manager.DTYPE_KAPIANJI) {
			layout_ptz.setVisibility(View.GONE);
			btn_set_attention.setVisibility(View.GONE);
			btn_attentionset.setVisibility(View.GONE);
		}

		layout_ptz = (RelativeLayout) findViewById(R.id.layout_ptz);
		if (device.getType_Sub() == Manager.DTYPE_KAPIANJI) {
			layout_ptz.setVisibility(View.GONE);
			btn_set_attention.setVisibility(View.GONE);
		}

		// playnum is only set by a 130/4 reply, so this shows the viewer count only if one has
		// already arrived.
		if (playnum > 0) {
			tv_playnum.setText(" "
					+ this.getResources().getText(R.string.text_playnum)
					+ playnum + " ");
		}
		// MYBCAK makes both back buttons clickable; until then onKeyDown swallows the back key.
		handler.sendEmptyMessageDelayed(MYBCAK, 4000);
		Utils.log(1, TAG, "uiSet() out");
	}

	// 查找控件方法Id
	private void findId() {

		// 底部菜单栏
		pb = (ProgressBar) findViewById(R.id.progressBar);
		// Binds every view and listener, builds the quality popup, the mode and flip controls and
		// the gesture detector for taps and PTZ flings, and starts with capture, audio and talk
		// buttons locked until the stream is ready.
		play_layoutbottom = findViewById(R.id.play_layoutbottom);

		tv_netspeed = (TextView) findViewById(R.id.tv_netspeed);

		tv_playnum = (TextView) findViewById(R.id.tv_playnum);

		tv_storage = (TextView) findViewById(R.id.tv_storage);

		layouttop = findViewById(R.id.play_layouttop);

		play_layout = findViewById(R.id.play_layout);
		play_shotBtn = (ImageView) findViewById(R.id.play_shotBtn);
		play_shotBtn_out = (ImageView) findViewById(R.id.play_shotBtn_out);

		backBtn = (ImageView) findViewById(R.id.play_back);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		// 返回按钮延时后才可点击
		btn_back.setOnClickListener(this);
		// Back buttons start unclickable, and both the back key check and the MYBCAK message
		// depend on this.
		btn_back.setClickable(false);
		backBtn.setOnClickListener(this);
		backBtn.setClickable(false);

		play_cameraBtn = (CheckBox) findViewById(R.id.play_cameraBtn);
		play_cameraBtn_out = (CheckBox) findViewById(R.id.play_cameraBtn_out);
		play_voiceBtn = (CheckBox) findViewById(R.id.play_voiceBtn);
		play_voiceBtn_out = (CheckBox) findViewById(R.id.play_voiceBtn_out);

		play_voiceBtn_out.setOnCheckedChangeListener(voiceChangeLisetener);
		play_voiceBtn.setOnCheckedChangeListener(voiceChangeLisetener);

		play_camera_image = (ImageView) findViewById(R.id.play_camera_image);
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		play_speek_image = (ImageView) findViewById(R.id.play_speek_image);

		play_cameraBtn.setOnClickListener(this);
		play_cameraBtn_out.setOnClickListener(this);
		play_voiceBtn.setOnClickListener(this);
		play_voiceBtn_out.setOnClickListener(this);

		rl_speeker_out = (RelativeLayout) findViewById(R.id.rl_speeker_out);
		play_speekBtn = (ImageButton) findViewById(R.id.play_speekBtn);
		play_speekBtn_out = (ImageButton) findViewById(R.id.play_speekBtn_out);
		play_speeker = (ImageButton) findViewById(R.id.play_speeker);
		play_speeker_out = (ImageButton) findViewById(R.id.play_speeker_out);
		pg_speeker = (ImageView) findViewById(R.id.pg_speeker);
		pg_speeker.setBackgroundResource(R.drawable.dialog_speeker);
		// The background must be set before it can be read back as an AnimationDrawable; it keeps
		// running while pg_speeker is hidden, so showing it during talk needs no restart.
		animation = (AnimationDrawable) pg_speeker.getBackground();
		animation.start();
		play_speekBtn.setOnClickListener(this);
		play_speekBtn_out.setOnClickListener(this);
		play_speeker.setOnTouchListener(new speekerShort());
		play_speeker_out.setOnTouchListener(new speekerShort());
		play_shotBtn.setOnClickListener(this);
		play_shotBtn_out.setOnClickListener(this);
		image_quality = (TextView) findViewById(R.id.image_quality);
		image_quality_out = (TextView) findViewById(R.id.image_quality_out);

		View v2 = LayoutInflater.from(this).inflate(
				R.layout.playalive_image_quality_layout, null);
		pwleft = new PopupWindow(v2, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// An explicit background drawable is what lets outside touches dismiss the popup on older
		// platform versions; the popup is not focusable so touches and keys still reach the
		// activity.
		pwleft.setContentView(v2);
		// 设置点击外部消失
		pwleft.setOutsideTouchable(true);
		pwleft.setFocusable(false);
		pwleft.setBackgroundDrawable(new BitmapDrawable());
		// Live type 1, 2 and 3 map to the HD, ND and GD labels; any other value leaves the
		// layout's default text.
		switch (device.getImageLiveType()) {
		case 1:
			image_quality.setText(R.string.image_quality_HD);
			image_quality_out.setText(R.string.image_quality_HD);
			break;
		case 2:
			image_quality.setText(R.string.image_quality_ND);
			image_quality_out.setText(R.string.image_quality_ND);
			break;
		case 3:
			image_quality.setText(R.string.image_quality_GD);
			image_quality_out.setText(R.string.image_quality_GD);
			break;
		}
		image_quality.setOnClickListener(this);
		image_quality_out.setOnClickListener(this);
		image_quality_hd = (TextView) v2.findViewById(R.id.image_quality_hd);
		image_quality_nd = (TextView) v2.findViewById(R.id.image_quality_nd);
		image_quality_gd = (TextView) v2.findViewById(R.id.image_quality_gd);
		image_quality_hd.setOnClickListener(this);
		image_quality_nd.setOnClickListener(this);
		image_quality_gd.setOnClickListener(this);

		playset = (ImageView) findViewById(R.id.play_setBtn);
		playset.setOnClickListener(this);

		layout_right = (LinearLayout) findViewById(R.id.layout_right);
		mode_group = (RadioGroup) findViewById(R.id.mode_group);
		mode_rh = (RadioButton) findViewById(R.id.mode_rh);
		mode_bz = (RadioButton) findViewById(R.id.mode_bz);
		mode_xy = (RadioButton) findViewById(R.id.mode_xy);
		btn_set_attention = (TextView) findViewById(R.id.btn_set_attention);
		btn_set_attention.setOnClickListener(this);

		mode_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any change of the checked radio button sends the mode to the device at
						// once; opening the settings panel checks the button for the current
						// playmode, so it only sends again when that check actually changes.
						switch (mode_group.getCheckedRadioButtonId()) {
						case R.id.mode_rh:
							playmode = 0;
							break;
						case R.id.mode_bz:
							playmode = 1;
							break;
						case R.id.mode_xy:
							playmode = 2;
							break;
						default:
							playmode = 0;
						}
						setHue();
					}
				});

		inversion_picture_switch = (SwitchButton) findViewById(R.id.inversion_picture_switch);
		// Starts off; the play_setBtn handler sets it from playflip each time the settings panel
		// opens, and each change sends the flip command.
		inversion_picture_switch.setState(false);
		inversion_picture_switch
				.setOnChangeListener(new SwitchButton.OnChangeListener() {
					@Override
					public void onChange(SwitchButton sb, boolean state) {
						boolean swich = inversion_picture_switch
								.getState();
						setReversal(swich);
					}
				});

		// 云台控制view
		image_up = (ImageView) findViewById(R.id.play_up);
		image_down = (ImageView) findViewById(R.id.play_down);
		image_left = (ImageView) findViewById(R.id.play_left);
		image_right = (ImageView) findViewById(R.id.play_right);
		detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap clears the popup and panel locks so auto-hide resumes; in landscape it
				// toggles the overlay bars and always hides the settings panel.
				lockleft = false;
				lockright = false;
				count++;
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
					if (play_layoutbottom.getVisibility() == View.VISIBLE) {
						play_layoutbottom.setVisibility(View.GONE);
						layouttop.setVisibility(View.GONE);
						play_layout.setVisibility(View.GONE);
						layout_right.setVisibility(View.GONE);
					} else {
						play_layoutbottom.setVisibility(View.VISIBLE);
						layouttop.setVisibility(View.VISIBLE);
						play_layout.setVisibility(View.VISIBLE);
						layout_right.setVisibility(View.GONE);
					}
				}
				count = 0;
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// PTZ flings are ignored for the card-camera sub-type, for status 4 devices, while
				// the picture is zoomed (so a pan is not taken as a fling), and without a
				// connection index.
				if (device.getType_Sub() == Manager.DTYPE_KAPIANJI
						|| device.getStatus() == 4 || scale > 1
						|| index == -1)
					return false;
				// 向左滑动
				if (e1.getX() - e2.getX() > 10
						&& e1.getY() - e2.getY() < 200
						&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
								- e2.getY()) && Math.abs(velocityX) > 100) {
					// Example: a drag from (500,300) to (300,320) at 800 px/s gives a 200 px
					// leftward move, a vertical change of -20 (below 200) and horizontal
					// dominance, so command 772 is sent with direction 4 and speed 800. The
					// horizontal and vertical checks need opposite dominance, so one fling sends
					// at most one command. Capability character 3 set to '0' blocks horizontal
					// moves, and character 4 blocks vertical ones.
					if (device.getCapability_Hardware().length >= 4
							&& device.getCapability_Hardware()[3] == '0')
						return false;
					NetCore.NMSendCmd(
							index,
							772,
							Commond.SET_MOTION_CMD_BODY(4,
									Math.abs(velocityX)),
							Commond.SET_MOTION_CMD_BODY(4,
									Math.abs(velocityX)).length());
					// The arrow overlay shows the direction sent; runnablePTZ hides all four
					// arrows 500 ms later.
					image_left.setVisibility(View.VISIBLE);
					handlerPTZ.postDelayed(runnablePTZ, 500);
				}
				// 向右滑动
				else if (e2.getX() - e1.getX() > 10
						&& e2.getY() - e1.getY() < 200
						&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
								- e2.getY()) && Math.abs(velocityX) > 100) {
					if (device.getCapability_Hardware().length >= 4
							&& device.getCapability_Hardware()[3] == '0')
						return false;
					NetCore.NMSendCmd(
							index,
							772,
							Commond.SET_MOTION_CMD_BODY(6,
									Math.abs(velocityX)),
							Commond.SET_MOTION_CMD_BODY(6,
									Math.abs(velocityX)).length());
					image_right.setVisibility(View.VISIBLE);
					handlerPTZ.postDelayed(runnablePTZ, 500);
				}
				// 向上滑动
				if (e1.getY() - e2.getY() > 10
						&& e1.getX() - e2.getX() < 200
						&& Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX()
								- e2.getX()) && Math.abs(velocityY) > 100) {
					if (device.getCapability_Hardware().length >= 5
							&& device.getCapability_Hardware()[4] == '0')
						return false;
					NetCore.NMSendCmd(
							index,
							772,
							Commond.SET_MOTION_CMD_BODY(8,
									Math.abs(velocityY)),
							Commond.SET_MOTION_CMD_BODY(8,
									Math.abs(velocityY)).length());
					image_up.setVisibility(View.VISIBLE);
					handlerPTZ.postDelayed(runnablePTZ, 500);
				}
				// 向下滑动
				else if (e2.getY() - e1.getY() > 10
						&& e2.getX() - e1.getX() < 200
						&& Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX()
								- e2.getX()) && Math.abs(velocityY) > 100) {
					if (device.getCapability_Hardware().length >= 5
							&& device.getCapability_Hardware()[4] == '0')
						return false;
					NetCore.NMSendCmd(
							index,
							772,
							Commond.SET_MOTION_CMD_BODY(2,
									Math.abs(velocityY)),
							Commond.SET_MOTION_CMD_BODY(2,
									Math.abs(velocityY)).length());
					image_down.setVisibility(View.VISIBLE);
					handlerPTZ.postDelayed(runnablePTZ, 500);
				}
				return false;
			}
		});

		sfv_video = (TextureView) findViewById(R.id.playerView);
		// The texture callbacks only log; the stream code reads sfv_video.getSurfaceTexture()
		// directly and retries when it is still null.
		sfv_video.setSurfaceTextureListener(this);
		// Screenshot buttons stay disabled until openclick runs after the first picture;
		// closeclick does not lock them again.
		play_shotBtn.setClickable(false);
		play_shotBtn_out.setClickable(false);
		closeclick();
		btn_full = (ImageView) findViewById(R.id.btn_full);
		btn_full_title = (ImageView) findViewById(R.id.btn_full_title);
		tv_zoom = (TextView) findViewById(R.id.tv_zoom);
		btn_full.setOnClickListener(this);
		btn_full_title.setOnClickListener(this);

		fl_cover = (FrameLayout) findViewById(R.id.fl_cover);
		// Keeping the cover clickable lets its own touch handling consume ACTION_DOWN, even though
		// the gesture detector returns false, so the later move and up events still reach this
		// listener for zoom, pan and fling.
		fl_cover.setClickable(true);
		fl_cover.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.log(1, TAG, "===fl_cover onTouch");
				onTouchTodo(event, v);
				return detector.onTouchEvent(event);
			}
		});
		titleBar = (RelativeLayout) findViewById(R.id.titleBar);
		play_layoutbottom_out = (LinearLayout) findViewById(R.id.play_layoutbottom_out);

	}

	// 预置点设置时间
	long attentionPeriod = 0;

	/**
	 * Throttled to one preset save every 2000 ms; it stores the current PTZ position as a preset
	 * and asks for the current picture.
	 */
	private void setAttention() {
		if (System.currentTimeMillis() - attentionPeriod >= 2000) {
			CmdUtil.CMD_Set_PTZ_Point(index);
			CmdUtil.CMD_Get_CurrentPicture(index, 50);
			attentionPeriod = System.currentTimeMillis();
			Utils.log(1, TAG, "点击事件  预置点设置");
		}
	}

	private void setReversal(boolean swich) {
		// Command 516 carries the flip flag. On failure the device command state is set to 2; on
		// success playflip records true as 0 and false as 1.
		int ret = NetCore.NMSendCmd(index, 516,
				Commond.SET_VIDEOFLIP_CMD_BODY(swich),
				Commond.SET_VIDEOFLIP_CMD_BODY(swich).length());
		if (ret < 0) {
			device.setCmd(2);
			Utils.log(1, TAG, "NMConnect send SET_VIDEOFLIP_CMD_BODY fail");
		} else {
			playflip = swich ? 0 : 1;
			Utils.log(1, TAG, "OnChangeListener事件  图像翻转");
		}
	}

	private void setHue() {
		// Sends the mode through command 520 in two bodies; the second is only sent if the first
		// succeeded, and either failure sets the device command state to 2.
		int ret = NetCore.NMSendCmd(index,
				520,
				Commond.SET_VIDEOMODE_CMD_BODY(playmode),
				Commond.SET_VIDEOMODE_CMD_BODY(playmode).length());
		if (ret < 0) {
			device.setCmd(2);
			Utils.log(1, TAG, "NMConnect send SET_VIDEOMODE_CMD_BODY fail");
		} else {
			String setparam2 = Commond.SET_VIDEOMODE_CMD_BODY2(playmode);
			ret = NetCore.NMSendCmd(index, 520,
					setparam2, setparam2.length());
			if (ret < 0) {
				device.setCmd(2);
				Utils.log(1, TAG, "NMConnect send SET_VIDEOMODE_CMD_BODY2 fail");
			} else {
				Utils.log(1, TAG, "setOnCheckedChangeListener事件  画质");
			}
		}
	}

	Handler handlerPTZ = new Handler();
	/**
	 * Hides every PTZ direction arrow; posted 500 ms after each fling.
	 */
	Runnable runnablePTZ = new Runnable() {
		@Override
		public void run() {
			image_up.setVisibility(View.GONE);
			image_down.setVisibility(View.GONE);
			image_left.setVisibility(View.GONE);
			image_right.setVisibility(View.GONE);
		}
	};

	// 判断权限
	@Override
	protected void toDoAfterGetPermission(String permission) {
		// Called once microphone permission is granted so the tap-to-talk toggle still runs after
		// the permission prompt.
		switch (permission) {
		case Manifest.permission.RECORD_AUDIO:
			clickSpeek();
			break;
		default:
			break;
		}
	}

	// 判断是否需要开启音频
	public void isVoiceOpen() {
		// Restarts audio after a new stream only if both audio boxes are still checked.
		if (play_voiceBtn.isChecked() && play_voiceBtn_out.isChecked()) {
			openVoice();
		}
	}

	public void openVoice() {
		// Checking the boxes fires voiceChangeLisetener, which re-enters openVoice until both
		// boxes are already checked; audio only plays when a player exists.
		play_voiceBtn.setChecked(true);
		play_voiceBtn_out.setChecked(true);
		voiceable = true;
		if (mPlayer != null)
			mPlayer.startPlay();
	}

	public void closeVoice() {
		play_voiceBtn.setChecked(false);
		play_voiceBtn_out.setChecked(false);
		voiceable = false;
		if (mPlayer != null)
			mPlayer.stopPlay();
		Utils.log(1, TAG, "closeVoice()--------");
	}

	public void closeVoice2() {
		// Unlike closeVoice it leaves voiceable alone, so a listener-driven uncheck (as in
		// opentalk) does not forget that audio should come back afterwards.
		play_voiceBtn.setChecked(false);
		play_voiceBtn_out.setChecked(false);
		if (mPlayer != null)
			mPlayer.stopPlay();
		Utils.log(1, TAG, "closeVoice()--------");
	}

	public void clickSpeek() {
			// Tap-to-talk toggle: when off, it opens a TalkMic on the device index and sends talk
			// command 258 with the current live type and 1; if the recorder cannot start it shows
			// the mic-permission dialog instead. When on, closetalk ends the session.
			if (!radiolock) {
				talk_mic = new TalkMic(device.getIndex());
				if (talk_mic.startRecord()) {
					radiolock = true;
					play_speekBtn_out
							.setBackgroundResource(R.drawable.speak_open_portrait);
					play_speekBtn.setBackgroundResource(R.drawable.speek_open);
					play_speek_image.setVisibility(View.VISIBLE);

					String talkmicStr = Commond.TALK_REQ_CMD_BODY(
							device.getImageLiveType(), 1);
					NetCore.NMSendCmd(device.getIndex(), 258,
							talkmicStr, talkmicStr.length());
				} else {
					Toast.makeText(this, R.string.speeker_close,
							Toast.LENGTH_SHORT).show();
					popAlterDialog(
							null,
							getResources().getString(R.string.text_permset_mic));
				}
				Utils.log(1, TAG, "点击事件  语音开启");
			} else {
				closetalk();
				Utils.log(1, TAG, "点击事件  语音关闭");
			}
	}

	/**
	 * des1 and des2 are the previous and current finger spread, measured as |dx|+|dy| between the
	 * two pointers.
	 */
	float des1 = 0;
	float des2 = 0;
	float x, y, fx, fy;
	/* 保存上次滑动后的缩放比例 */
	float scale = 1.0f;
	/**
	 * scale moves in steps of 0.02 per two-finger event: it grows only while at most 4.99 and
	 * shrinks only while at least 1.01, so it stays about 0.99 to 5.01. flastscale is the start
	 * value for the next animation.
	 */
	float flastscale = 1.0f;
	private Matrix matrix = new Matrix();
	private PointF midPoint;

	private void onTouchTodo(MotionEvent event, View v) {
		// 获取屏幕的触摸点(手指)个数
		int pointerCount = event.getPointerCount();
		// 多点触摸(目前判断触摸点只有2点)
		if (pointerCount == 2) {
			// Each two-finger event compares the spread with the previous one; a wider spread
			// zooms in one step and a narrower one zooms out one step, around the view centre.
			midPoint = mid(event);
			des2 = Math.abs(event.getX(0) - event.getX(1))
					+ Math.abs(event.getY(0) - event.getY(1));
			if (des2 > des1 && scale <= 4.99f) {
				scale += 0.02f;
			}
			if (des2 < des1 && scale >= 1.01f) {
				scale -= 0.02f;
			}
			// From API 21 the zoom is a filled-after ScaleAnimation from the previous to the new
			// scale; older versions apply the scale to the TextureView transform.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ScaleAnimation anim = new ScaleAnimation(flastscale, scale,
						flastscale, scale, v.getWidth() / 2, v.getHeight() / 2);
				anim.setFillAfter(true);
				sfv_video.startAnimation(anim);
			} else {
				matrix.set(sfv_video.getMatrix());
				matrix.postScale(scale, scale, v.getWidth() / 2,
						v.getHeight() / 2);
				sfv_video.setTransform(matrix);
			}
			// Zooming re-centres the pan pivot on the view centre.
			x = v.getWidth() / 2;
			y = v.getHeight() / 2;
			des1 = des2;
			flastscale = scale;
			// The label rounds half up to two decimals, for example 1.0399999 becomes "1.04x"; at
			// 1.00 or below it is cleared.
			BigDecimal b = new BigDecimal(scale);
			float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			if (f1 > 1) {
				tv_zoom.setText(" " + f1 + "x ");
			} else {
				tv_zoom.setText("");
			}
			Utils.log(1, TAG, "onTouchEvent -" + flastscale);
		} else if (scale > 1 && pointerCount == 1) {
			// With one finger on a zoomed picture, lifting resets the drag origin, and only every
			// fourth move event pans.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				fx = 0;
				fy = 0;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (count2 > 3) {
					if (fx == 0 && fy == 0) {
						fx = event.getX();
						fy = event.getY();
					}
					// The pivot moves opposite to the finger and only if it stays inside the view.
					// For example, with x=540 and a 30 px drag to the right, x becomes 510; a move
					// that would leave the view is skipped.
					if (x - (event.getX() - fx) >= 0
							&& x - (event.getX() - fx) <= v.getWidth()
							&& y - (event.getY() - fy) >= 0
							&& y - (event.getY() - fy) <= v.getHeight()) {
						x -= event.getX() - fx;
						y -= event.getY() - fy;
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						ScaleAnimation anim = new ScaleAnimation(flastscale,
								scale, flastscale, scale, x, y);
						anim.setFillAfter(true);
						sfv_video.startAnimation(anim);
					} else {
						matrix.set(sfv_video.getMatrix());
						matrix.postScale(scale, scale, x, y);
						sfv_video.setTransform(matrix);
					}
					fx = event.getX();
					fy = event.getY();
					count2 = 0;
				} else {
					count2++;
				}

			} else {
				count2 = 0;
			}
		}
	}

	/* 取两点的中点 */
	PointF mid(MotionEvent event) {
		// Midpoint of the first two pointers.
		float midx = (event.getX(1) + event.getX(0)) / 2;
		float midy = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(midx, midy);
	}

	public Action getIndexApiAction() {
		// Builds an app-indexing VIEW action for this page, already marked completed.
		Thing object = new Thing.Builder()
				.setName("PlayLiving Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	// 获取截图
	private void getScreenShot() {
		// The frame is copied on the main thread with getBitmap(), and the file is written on a
		// new scrennshot thread; new shots start only while the running count is at most
		// ScreenShotMAX. The success toast and sound come right away, before the write finishes.
		Utils.log(1, TAG, "getScreenHot() into");
		if (ScreenShotcount <= ScreenShotMAX) {
			try {
				String strFileName = "";
				strFileName = Utils.getCurrentTime(0) + ".PNG";
				new Thread(new scrennshot(sfv_video.getBitmap(), strFileName))
						.start();
			} catch (Exception e) {
				Toast.makeText(this, "screenshot error", Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
				return;
			}
			Toast.makeText(
					this,
					this.getResources().getString(
							R.string.success_screenshot_toast)
							+ this.getResources().getString(
									R.string.system_set_text)
							+ ">"
							+ this.getResources().getString(
									R.string.text_filemanager) + ">screenshot",
					Toast.LENGTH_SHORT).show();
			soundPool.play(1, 1, 1, 0, 0, 1);
			Utils.log(1, TAG, "getScreenHot() out");
		}
	}

	final int ScreenShotMAX = 5;
	int ScreenShotcount = 0;

	/**
	 * Writes one PNG (the quality value of 90 has no effect for PNG), then stores the bitmap and
	 * path and posts GET_SCROM so the share popup opens on the main thread.
	 */
	private class scrennshot implements Runnable {
		String strFileName;
		Bitmap b;

		public scrennshot(Bitmap b, String strFileName) {
			this.b = b;
			this.strFileName = strFileName;
		}

		@Override
		public void run() {
			Utils.log(1, TAG, "scrennshot.run into");
			// The count is raised inside the thread and lowered even when the write fails, so it
			// tracks writes in progress.
			ScreenShotcount++;
			File destDir = new File(Manager.Path_ScreenShotpic);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(Manager.Path_ScreenShotpic + File.separator
						+ strFileName);

				b.compress(Bitmap.CompressFormat.PNG, 90, fos);

				fos.flush();
				fos.close();

				share_img = b;
				share_path = Manager.Path_ScreenShotpic + File.separator + strFileName;
				handler.sendEmptyMessageAtTime(GET_SCROM, 0);
			} catch (Exception e) {
				Utils.log(4, TAG, "scrennshot write file error!!!");
				e.printStackTrace();
			}
			ScreenShotcount--;
			Utils.log(1, TAG, "scrennshot.run out");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, but it only leaves once MYBCAK has made both back
		// buttons clickable.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			if (btn_back.isClickable() && backBtn.isClickable()) {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void back() {
		finish();
	}

	public void closetalk() {
		// Ends talk fully: resets whichever talk style is visible, restores the audio boxes to
		// voiceable, stops and drops the TalkMic, and sends talk command 258 with 0.
		if (play_speekBtn.getVisibility() == View.VISIBLE
				|| play_speekBtn_out.getVisibility() == View.VISIBLE) {
			radiolock = false;
			play_speekBtn_out
					.setBackgroundResource(R.drawable.speak_close_portrait);
			play_speekBtn.setBackgroundResource(R.drawable.speek_close);
			play_speek_image.setVisibility(View.GONE);
		}
		if (play_speeker.getVisibility() == View.VISIBLE
				|| play_speeker_out.getVisibility() == View.VISIBLE) {
			layoutlock = false;
			pg_speeker.setVisibility(View.GONE);

			play_voiceBtn.setChecked(voiceable);
			play_voiceBtn.setEnabled(true);
			play_voiceBtn_out.setChecked(voiceable);
			play_voiceBtn_out.setEnabled(true);
		}
		if (talk_mic != null) {
			talk_mic.stopRecord();
			talk_mic = null;
		}

		String talkmicStopStr = Commond.TALK_REQ_CMD_BODY(
				device.getImageLiveType(), 0);
		NetCore.NMSendCmd(device.getIndex(), 258,
				talkmicStopStr, talkmicStopStr.length());
	}

	public void stoptalk() {
		Utils.log(1, TAG, "closetalk() ======");
		// Same as closetalk but keeps the TalkMic object, so the next hold on the talk button
		// reuses it through opentalk.
		if (play_speekBtn.getVisibility() == View.VISIBLE
				|| play_speekBtn_out.getVisibility() == View.VISIBLE) {
			radiolock = false;
			play_speekBtn_out
					.setBackgroundResource(R.drawable.speak_close_portrait);
			play_speekBtn.setBackgroundResource(R.drawable.speek_close);
			play_speek_image.setVisibility(View.GONE);
		}
		if (play_speeker.getVisibility() == View.VISIBLE
				|| play_speeker_out.getVisibility() == View.VISIBLE) {
			layoutlock = false;
			pg_speeker.setVisibility(View.GONE);

			play_voiceBtn.setChecked(voiceable);
			play_voiceBtn.setEnabled(true);
			play_voiceBtn_out.setChecked(voiceable);
			play_voiceBtn_out.setEnabled(true);
			Utils.log(1, TAG, "closetalk() voiceable:" + voiceable);
		}

		String talkmicStopStr = Commond.TALK_REQ_CMD_BODY(
				device.getImageLiveType(), 0);
		NetCore.NMSendCmd(device.getIndex(), 258,
				talkmicStopStr, talkmicStopStr.length());
	}

	public void opentalk() {
		// Starts a hold-to-talk session and requires talk_mic to be non-null. closeclick clears
		// speakable, so it is set again at once so that the release event is still handled. The
		// audio state is saved in voiceable before the boxes are unchecked and disabled for the
		// session.
		String talkmicStr = Commond.TALK_REQ_CMD_BODY(
				device.getImageLiveType(), 1);
		NetCore.NMSendCmd(device.getIndex(), 258,
				talkmicStr, talkmicStr.length());
		closeclick();
		speakable = true;

		voiceable = play_voiceBtn.isChecked();
		Utils.log(1, TAG, "opentalk() voiceable:" + voiceable);
		play_voiceBtn.setChecked(false);
		play_voiceBtn_out.setChecked(false);
		play_voiceBtn.setEnabled(false);
		play_voiceBtn_out.setEnabled(false);
		layoutlock = true;
		pg_speeker.setVisibility(View.VISIBLE);

		talk_mic.inputframe = true;
	}

	public void closeclick() {
		// Locks controls while a stream is loading and clears getFirstI so the progress bar waits
		// for a new first frame; speakable is cleared too, so hold-to-talk is ignored.
		play_cameraBtn.setClickable(false);
		play_cameraBtn_out.setClickable(false);
		image_quality.setClickable(false);
		image_quality_out.setClickable(false);
		playset.setClickable(false);

		play_voiceBtn.setClickable(false);
		play_voiceBtn_out.setClickable(false);
		play_speekBtn.setClickable(false);
		play_speekBtn_out.setClickable(false);
		speakable = false;
		getFirstI = false;

	}

	public void openclick() {
		// Unlocks every stream control, including the screenshot buttons that closeclick leaves
		// alone.
		play_cameraBtn.setClickable(true);
		play_cameraBtn_out.setClickable(true);
		image_quality.setClickable(true);
		image_quality_out.setClickable(true);
		playset.setClickable(true);
		play_shotBtn.setClickable(true);
		play_shotBtn_out.setClickable(true);

		play_voiceBtn.setClickable(true);
		play_voiceBtn_out.setClickable(true);
		play_speekBtn.setClickable(true);
		play_speekBtn_out.setClickable(true);
		speakable = true;

	}

	@Override
	public void onClick(View v) {
		// Any click counts as activity for the auto-hide timer.
		count = 0;
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.play_back:
			Utils.log(1, "===========", "返回点击");
			finish();
			break;
		case R.id.btn_full:
		case R.id.btn_full_title:
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Forces the opposite orientation, then after 3000 ms UNSENSOR hands control back
				// to the sensor.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				Utils.log(1, TAG, "set SCREEN_ORIENTATION_LANDSCAPE");
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Utils.log(1, TAG, "set SCREEN_ORIENTATION_PORTRAIT");
			}
			handler.sendEmptyMessageDelayed(UNSENSOR, 3000);
			break;
		case R.id.btn_set_attention:
		case R.id.btn_attentionset:
			setAttention();
			break;
		case R.id.play_setBtn:
			// Opening the settings panel hides the overlay bars and syncs the mode radios and flip
			// switch to playmode and playflip.
			if (layout_right.getVisibility() != View.VISIBLE) {
				play_layoutbottom.setVisibility(View.GONE);
				layouttop.setVisibility(View.GONE);
				play_layout.setVisibility(View.GONE);
				layout_right.setVisibility(View.VISIBLE);
				switch (playmode) {
				case 0:
					mode_rh.setChecked(true);
					break;
				case 1:
					mode_bz.setChecked(true);
					break;
				case 2:
					mode_xy.setChecked(true);
					break;
				}
				switch (playflip) {
				case 0:
					inversion_picture_switch.setState(true);
					break;
				case 1:
					inversion_picture_switch.setState(false);
					break;
				}
			} else {
				layout_right.setVisibility(View.GONE);
				lockright = false;
			}
			Utils.log(1, TAG, "点击事件  设置");
			break;
		case R.id.image_quality:
			lockleft = true;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int[] location1 = new int[2];
			image_quality.getLocationOnScreen(location1);
			// The popup's top-left corner is placed 3.5 button heights above the button; for
			// example, a 40 px button at y=1000 puts it at y=860.
			pwleft.showAtLocation(sfv_video, Gravity.NO_GRAVITY, location1[0],
					location1[1] - (int) (3.5 * image_quality.getHeight()));
			Utils.log(1, TAG, "点击事件  画质按钮");
			break;
		case R.id.play_voiceBtn:
		case R.id.play_voiceBtn_out:
			if (((CheckBox) v).isChecked()) {
				openVoice();
				Utils.log(1, TAG, "点击事件  声音开启");
			} else {
				closeVoice();
				Utils.log(1, TAG, "点击事件  声音关闭");
			}
			break;
		case R.id.btn_reversal:
			// The new playflip is sent as its flag, 0 as true and 1 as false, and setReversal
			// stores the same value again on success.
			playflip = playflip == 0 ? 1 : 0;
			switch (playflip) {
			case 0:
				setReversal(true);
				break;
			case 1:
				setReversal(false);
				break;
			}
			break;
		case R.id.btn_hue:
			// Sends the current mode and then advances it 0→1→2→0, so the next press sends the
			// next mode; for example, at 2 it sends 2 and becomes 0.
			setHue();
			playmode = (playmode + 1 > 2) ? 0 : playmode + 1;
			break;
		case R.id.play_shotBtn:
		case R.id.play_shotBtn_out:
			getScreenShot();
			Utils.log(1, TAG, "点击事件  截图");
			break;
		case R.id.play_speekBtn:
		case R.id.play_speekBtn_out:
			if (isPermissionGranted(Manifest.permission.RECORD_AUDIO, 18)) {
				clickSpeek();
			}
			break;
		case R.id.play_cameraBtn:
		case R.id.play_cameraBtn_out:

			Utils.log(1, TAG, "play_cameraBtn.isChecked():"
					+ play_cameraBtn.isChecked() + "-----"
					+ "play_cameraBtn_out.isChecked():"
					+ play_cameraBtn_out.isChecked());
			// Toggles within 3000 ms of the last accepted one are undone; a negative difference,
			// from a clock set back, is treated as a normal toggle.
			currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime <= 3000
					&& currentTime - lastClickTime >= 0) {
				// Only the tapped box has toggled, so only it is flipped back, which keeps the
				// portrait and landscape buttons in the same state.
				((CheckBox) v).setChecked(!((CheckBox) v).isChecked());
				return;
			}
			lastClickTime = currentTime;

			// Recording needs API 18 or later; below that only a toast is shown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (((CheckBox) v).isChecked()) {
					play_camera_image.setVisibility(View.VISIBLE);
					recordtime = 0;
					tv_record_time.setVisibility(View.VISIBLE);
					// GET_COND shows 00:00:00 now and then ticks each second while a record box is
					// checked.
					handler.sendEmptyMessage(GET_COND);
					play_cameraBtn_out.setChecked(true);
					play_cameraBtn.setChecked(true);
					play_cameraBtn_out
							.setBackgroundResource(R.drawable.btn_play_camera_on);
					play_cameraBtn
							.setBackgroundResource(R.drawable.play_camera_on_btn);
					// switch_audiorecord is only set when a player exists to record.
					if (mPlayer != null) {
						// 开启录像
						mPlayer.startRecord(Utils.getCurrentTime(0));
						Toast.makeText(
								this,
								this.getResources().getString(
										R.string.success_record_toast)
										+ this.getResources().getString(
												R.string.system_set_text)
										+ ">"
										+ this.getResources().getString(
												R.string.text_filemanager)
										+ ">recordvideo", Toast.LENGTH_SHORT)
								.show();
						device.switch_audiorecord = true;
					}
					Utils.log(1, TAG, "点击事件  录像开启");
				} else {

					play_cameraBtn_out.setChecked(false);
					play_cameraBtn.setChecked(false);
					play_cameraBtn_out
							.setBackgroundResource(R.drawable.btn_play_camera);
					play_cameraBtn
							.setBackgroundResource(R.drawable.play_camera_btn);
					play_camera_image.setVisibility(View.GONE);
					tv_record_time.setVisibility(View.GONE);
					if (mPlayer != null) {
						// 关闭录像
						mPlayer.stopRecord();
					}

					device.switch_audiorecord = false;
					// Buffered audio frames for recording are dropped when recording stops.
					device.frame_audio.clear();
					Utils.log(1, TAG, "点击事件  录像关闭");
				}
			} else {
				Toast.makeText(this, R.string.system_version_low,
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.image_quality_hd:
			// Picking a quality always updates the labels, but only a different live type restarts
			// the stream, turns audio off, ends talk for device type below 1, and locks controls
			// until the new first frame.
			pwleft.dismiss();
			lockleft = false;
			image_quality.setText(R.string.image_quality_HD);
			image_quality_out.setText(R.string.image_quality_HD);
			if (device.getImageLiveType() != 1) {
				device.setImageLiveType(1);
				Utils.log(1, TAG, "点击事件  请求高清");
				new RtspPalyThread(this, "gaoqing").start();
				closeVoice();
				if (device.getDeviceType() < 1) {
					closetalk();
				}
				pb.setVisibility(View.VISIBLE);
				closeclick();
			}
			Utils.log(1, TAG, "点击事件  高清");
			break;
		case R.id.image_quality_nd:
			pwleft.dismiss();
			lockleft = false;
			image_quality.setText(R.string.image_quality_ND);
			image_quality_out.setText(R.string.image_quality_ND);
			if (device.getImageLiveType() != 2) {
				device.setImageLiveType(2);
				Utils.log(1, TAG, "点击事件  请求普通");
				new RtspPalyThread(this, "putong").start();
				closeVoice();
				if (device.getDeviceType() < 1) {
					closetalk();
				}
				pb.setVisibility(View.VISIBLE);
				closeclick();
			}
			Utils.log(1, TAG, "点击事件  普通");
			break;
		case R.id.image_quality_gd:
			pwleft.dismiss();
			lockleft = false;
			image_quality.setText(R.string.image_quality_GD);
			image_quality_out.setText(R.string.image_quality_GD);
			if (device.getImageLiveType() != 3) {
				device.setImageLiveType(3);
				Utils.log(1, TAG, "点击事件  请求流畅");
				new RtspPalyThread(this, "liuchang").start();
				closeVoice();
				if (device.getDeviceType() < 1) {
					closetalk();
				}
				pb.setVisibility(View.VISIBLE);
				closeclick();
			}
			Utils.log(1, TAG, "点击事件  流畅");
			break;
		case R.id.image_quality_out:
			lockleft = true;
			DisplayMetrics dm2 = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm2);

			int[] location2 = new int[2];
			image_quality_out.getLocationOnScreen(location2);
			pwleft.showAtLocation(sfv_video, Gravity.NO_GRAVITY, location2[0],
					location2[1]
							- (int) (3.5 * image_quality_out.getHeight()));
			Utils.log(1, TAG, "点击事件  画质按钮");
			break;
		}

	}

	class speekerShort implements View.OnTouchListener {
		/**
		 * Hold-to-talk: a press at least 500 ms after the last accepted one starts talk, creating
		 * the TalkMic if needed; release or cancel ends it with stoptalk and unlocks controls. It
		 * returns false so the button's own touch handling still runs.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (speakable) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					layoutlock = false;
					stoptalk();
					if (talk_mic != null)
						talk_mic.inputframe = false;
					openclick();
					Utils.log(1, TAG, "松开事件===" + event.getAction());
					break;
				case MotionEvent.ACTION_DOWN:
					if (System.currentTimeMillis() - period >= 500) {
						if (talk_mic == null) {
							talk_mic = new TalkMic(device.getIndex());
							if (talk_mic.startRecord()) {
								opentalk();
							} else {
								Toast.makeText(PlayActivity.this,
										R.string.speeker_close,
										Toast.LENGTH_SHORT).show();
								popAlterDialog(
										null,
										getResources()
												.getString(
														R.string.text_permset_mic));
							}
						} else {
							opentalk();
						}
						period = System.currentTimeMillis();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
			}
			return false;
		}
	}

	long period = 0;

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {

		Utils.log(1, TAG, "----------onSurfaceTextureAvailable----into---------");
		Utils.log(1, TAG, "----------onSurfaceTextureAvailable-----out--------");
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		Utils.log(1, TAG, "----------onSurfaceTextureSizeChanged-------------");
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Utils.log(1, TAG, "----------onSurfaceTextureDestroyed-------------");
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	protected void onDestroy() {
		// stopvideo blocks until the player thread ends, and clearing wait and disappearstatus
		// ends the retry and auto-hide loops before the receiver and sounds are released.
		stopvideo();
		wait = false;
		disappearstatus = false;
		unregisterReceiver(receiver);
		if (soundPool != null)
			soundPool.release();
		Utils.log(1, TAG, "-----onDestroy-------");
		super.onDestroy();
	}

	private void startvideo(String from) {
		// Sends a request only when the network receiver has set videoopen, but always marks the
		// surface ready so onResume requests the stream later; the REQUEST retry also comes back
		// here.
		if (videoopen) {
			new RtspPalyThread(this, from).start();
			isVoiceOpen();
		}
		bSurfaceOk = true;
	}

	private void stopvideo() {
		if (mPlayer != null) {
			// The player is told to stop, its recording is closed, and the caller waits for the
			// thread to end before dropping it.
			mPlayer.setThreadLive(false);
			// 关闭录像
			mPlayer.stopRecord();
			try {
				mPlayer.join();
			} catch (InterruptedException e) {
				Utils.log(4, TAG,"----------InterruptedException-------------");
				e.printStackTrace();
			}
			mPlayer = null;
		}
		bSurfaceOk = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.log(1, TAG, "-----onResume------into-");

		// Only status 3 or 4 may play; any other status ends the screen. Each resume starts a new
		// speed poller and auto-hide loop, and their counters make an older loop that is still
		// running exit.
		wait = true;
		disappearstatus = true;
		paused = false;

		if (device.getStatus() != 3 && device.getStatus() != 4) {
			finish();
			return;
		} else {
			new GetNetSpeed().start();
			new DisappearThread().start();
			if (bSurfaceOk) {
				new RtspPalyThread(this, "onResume").start();
				isVoiceOpen();
			}

			PowerManager pManager = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// Keeps the screen bright while playing, and ON_AFTER_RELEASE keeps it on briefly
			// after release; pauseViedo releases it.
			mWakeLock = pManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
			mWakeLock.acquire();
			Utils.startHeartThread();
			Utils.log(1, TAG, "-----onResume-----out--");
		}
	}

	@Override
	protected void onPause() {
		Utils.log(1, TAG, "-----onPause-----into--");
		super.onPause();
		paused = true;
		pauseViedo();
		Utils.log(1, TAG, "-----onPause-----out--");
	}

	private void pauseViedo() {
		// Stops the speed poller, releases the wake lock, ends audio and talk, joins the player
		// and, when there is a connection index, sends stop command 134; a send failure sets the
		// device command state to 2.
		Utils.log(1, TAG, "-----pauseViedo-----into--");
		StartGetNetSpeed = false;
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		closeVoice();
		closetalk();
		if (mPlayer != null) {
			mPlayer.setThreadLive(false);
			// 关闭录像
			mPlayer.stopRecord();
			try {
				mPlayer.join();
			} catch (InterruptedException e) {
				Utils.log(4, TAG,"----------InterruptedException-------------");
				e.printStackTrace();
			}
			mPlayer = null;
		}

		// A local copy of the device index that shadows the field.
		int index = device.getIndex();
		if (index != -1) {
			String strReplayStop = Commond.VIDEO_STOP();
			int status = NetCore.NMSendCmd(index, 134,
					strReplayStop, strReplayStop.length());
			Utils.log(1, TAG, "----------Commond.VIDEO_STOP_CMD-------------");
			if (status < 0) {
				device.setCmd(2);
				Utils.log(1, TAG, "ipc " + device.getDeviceId()
						+ " send stop live wrong");
			}
			Utils.log(1, TAG, "-----pauseViedo-----out--");
		}
	}

	@Override
	protected void onStop() {
		// Ends the retry and auto-hide loops; onResume starts the auto-hide loop again and the
		// Login path is only used after a new disconnect.
		wait = false;
		disappearstatus = false;
		Utils.log(1, TAG, "-----onStop-------");
		super.onStop();
	}

	CompoundButton.OnCheckedChangeListener voiceChangeLisetener = new CompoundButton.OnCheckedChangeListener() {
		// Also fires on programmatic setChecked calls; the off branch uses closeVoice2 so
		// unchecking from code keeps the saved voiceable state.
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				openVoice();
				Utils.log(1, TAG, "voiceChangeLisetener  声音开启");
			} else {
				closeVoice2();
				Utils.log(1, TAG, "voiceChangeLisetener  声音关闭");
			}
		}
	};

	// 网络状态变化时重新请求直播
	class NetStateReceiver extends BroadcastReceiver {
		/**
		 * On every change to a connected network it requests the stream again. Wi-Fi starts at
		 * once. Mobile and other types first ask for confirmation while the "alarm_wifi"
		 * preference is true (default); Yes clears it for good and starts, No leaves the screen.
		 * While paused it only sets videoopen. A lost network is not handled here.
		 */
		@Override
		public void onReceive(Context context, Intent arg1) {
			Utils.log(1, TAG, "NetStateReceiver onReceive into");
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnectedOrConnecting()) {
				switch (ni.getType()) {
				case ConnectivityManager.TYPE_MOBILE: {
					ni.getSubtype();
					Utils.log(1, TAG,
							"NetStateReceiver ====== 当前为TYPE_MOBILE未知网络:"
									+ ni.getSubtype());
					final SharedPreferences sp = getSharedPreferences("alarm",
							Context.MODE_PRIVATE);
					boolean alarmWifi = sp.getBoolean("alarm_wifi", true);
					if (alarmWifi) {
						final MyAlertDialog al = new MyAlertDialog(context,
								context.getResources().getString(R.string.net_alert),
								context.getResources().getString(R.string.yes),
								context.getResources().getString(R.string.no));
						al.setYesClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								sp.edit().putBoolean("alarm_wifi", false).commit();
								new RtspPalyThread(PlayActivity.this,
										"ConnectivityManager.TYPE_MOBILE==TelephonyManager.default")
										.start();
								isVoiceOpen();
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
						break;
					}
					// This is reached only when the data warning is off, since showing the dialog
					// breaks out above.
					if (paused) {
						videoopen = true;
						break;
					}
					new RtspPalyThread(PlayActivity.this,
							"ConnectivityManager.TYPE_MOBILE==TelephonyManager.default")
							.start();
					isVoiceOpen();
					videoopen = true;
					break;
				}
				case ConnectivityManager.TYPE_WIFI:
					Utils.log(1, TAG, "NetStateReceiver ====== 当前为wifi网络");
					if (paused) {
						videoopen = true;
						break;
					}
					new RtspPalyThread(PlayActivity.this,
							"ConnectivityManager.TYPE_WIFI").start();
					isVoiceOpen();
					videoopen = true;
					break;
				default: {
					Utils.log(1, TAG,
							"NetStateReceiver ====== 当前为未知网络:"
									+ ni.getSubtype());
					final SharedPreferences sp = getSharedPreferences("alarm",
							Context.MODE_PRIVATE);
					boolean alarmWifi = sp.getBoolean("alarm_wifi", true);
					if (alarmWifi) {
						final MyAlertDialog al = new MyAlertDialog(context,
								context.getResources().getString(R.string.net_alert),
								context.getResources().getString(R.string.yes),
								context.getResources().getString(R.string.no));
						al.setYesClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								sp.edit().putBoolean("alarm_wifi", false).commit();
								new RtspPalyThread(PlayActivity.this,
										"ConnectivityManager.TYPE_MOBILE==TelephonyManager.default")
										.start();
								isVoiceOpen();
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
						break;
					}
					if (paused) {
						videoopen = true;
						break;
					}
					new RtspPalyThread(PlayActivity.this,
							"ConnectivityManager.TYPE_MOBILE==TelephonyManager.default")
							.start();
					isVoiceOpen();
					videoopen = true;
					break;
				}
				}
			}
			Utils.log(1, TAG, "NetStateReceiver onReceive out");
		}

		class myonlick implements DialogInterface.OnClickListener {
			Context context;

			/**
			 * A dialog click handler that leaves the screen; the held context is not used in the
			 * click.
			 */
			public myonlick(Context context) {
				this.context = context;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				back();
			}
		}
	}

	// 显示网速的方法
	class GetNetSpeed extends Thread {
		/**
		 * Posts GET_NETSPEED every 2 s while StartGetNetSpeed is set. The counter keeps only the
		 * newest loop: with one loop running (count 1, id 1), a second one sets count 2 and id 2,
		 * so the first fails its check (count > 1, id 1) and exits, count drops to 1, and the
		 * second then sets its id to 1.
		 */
		private int id = 0;

		public void run() {
			Utils.log(1, TAG, "GetNetSpeed into");
			GetNetSpeedCount++;
			id = GetNetSpeedCount;
			StartGetNetSpeed = true;

			while (StartGetNetSpeed && (GetNetSpeedCount <= 1 || id > 1)) {
				// 防止开启多个 休眠中退出+休眠中退出
				if (GetNetSpeedCount <= 1 && id > 1)
					id = GetNetSpeedCount;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(GET_NETSPEED);
			}
			GetNetSpeedCount--;
			Utils.log(1, TAG,
					"---------------GetNetSpeed out id-" + id
							+ "-GetNetSpeedCount-" + GetNetSpeedCount);
		}
	}

	int GetNetSpeedCount = 0;
	/**
	 * Instance counters for GetNetSpeed and DisappearThread, used to let only the newest loop keep
	 * running.
	 */
	int DisappearThreadCount = 0;

	class DisappearThread extends Thread {
		/**
		 * Checks every 500 ms; with no activity count reaches 11 after about 5.5 s, and then, in
		 * landscape only and when talk is not active, DISP_LAYOUT is posted.
		 */
		private int id = 0;

		public void run() {
			Utils.log(1, TAG, "DisappearThread into");
			DisappearThreadCount++;
			id = DisappearThreadCount;
			disappearstatus = true;

			while (disappearstatus && (DisappearThreadCount <= 1 || id > 1)) {
				// 防止开启多个 休眠中退出+休眠中退出
				if (DisappearThreadCount <= 1 && id > 1)
					id = DisappearThreadCount;
				// 当计数器超过一定次数且界面视频控件未锁住
				if (count > 10 && !layoutlock) {
					Message msg = new Message();
					msg.what = DISP_LAYOUT;
					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
						handler.sendMessage(msg);
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				count++;
			}
			DisappearThreadCount--;
			Utils.log(1, TAG, "DisappearThread out");
		}
	}

	// 读取视频模式和翻转状态
	class getThread extends Thread {
		/**
		 * The replies to these two GET commands are handled by handler cases 518 and 514; a failed
		 * send only sets the device command state to 2.
		 */
		public getThread() {
		}

		@Override
		public void run() {
			Utils.log(1, TAG, "getThread into");
			Utils.log(1, TAG, "device:" + device);
			int index = device.getIndex();
			int ret = NetCore.NMSendCmd(index, 518,
					Commond.GET_VIDEOMODE_CMD_BODY(),
					Commond.GET_VIDEOMODE_CMD_BODY().length());
			if (ret < 0) {
				device.setCmd(2);
				Utils.log(1, TAG, "get videoMode fail");
			}
			if (NetCore.NMSendCmd(index, 514,
					Commond.GET_VIDEOFLIP_CMD_BODY(),
					Commond.GET_VIDEOFLIP_CMD_BODY().length()) < 0) {
				device.setCmd(2);
				Utils.log(1, TAG, "get videoFlip fail");
			}
			Utils.log(1, TAG, "getThread out");
		}
	}

	// 画质自动切换后重建播放线程
	class RtspChangeThread extends Thread {
		/**
		 * Used after the device switches quality by itself: it replaces the player on the same
		 * surface but sends no new live request. The lock is released and taken again between
		 * teardown and rebuild, and a player created by another thread in that gap is kept
		 * instead.
		 */
		@Override
		public void run() {
			Utils.log(1, TAG, "RtspChangeThread into");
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
				Utils.log(1, TAG, "=====lock.unlock() ==RtspChangeThread");
				lock.lock();
				Utils.log(1, TAG, "=====lock.lock() ==RtspChangeThread");
				if (mPlayer != null) {
					lock.unlock();
					Utils.log(1, TAG, "=====lock.unlock() ==RtspChangeThread");
				} else {
					try {
						// A 500 ms pause after the old player has ended before the new one is
						// built on a fresh Surface.
						Thread.sleep(500);
					} catch (InterruptedException e) {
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

	// 重建播放线程并发送直播请求
	class RtspPalyThread extends Thread {
		/**
		 * Rebuilds the player and sends live request 130 for the current live type. With no
		 * surface texture yet it retries after 500 ms through REQUEST, which runs startvideo
		 * again.
		 */
		private String from;

		public RtspPalyThread(PlayActivity activity, String from) {
			this.from = from;
		}

		@Override
		public void run() {
			Utils.log(1, TAG, from + "--RtspPalyThread into");
			index = device.getIndex();
			SurfaceTexture st = sfv_video.getSurfaceTexture();
			Utils.log(1, TAG, "from:" + from + "-ss null?:" + (st == null));
			if (st == null) {
				Utils.log(1, TAG, from + "--RtspPalyThread out  SurfaceTexture null");
				handler.sendEmptyMessageDelayed(REQUEST, 500);
				return;
			}
			Utils.log(1, TAG, "重复请求直播数据RtspPalyThread："
					+ PlayActivity.this.RtspPalyThread);
			// The RtspPalyThread field makes a request that arrives while one is running do
			// nothing. It is cleared only after a successful send, so after a failed send later
			// requests are skipped until the Login message clears it.
			if (!PlayActivity.this.RtspPalyThread) {
				PlayActivity.this.RtspPalyThread = true;
				lock.lock();
				Utils.log(1, TAG, "=====lock.lock() ==RtspPalyThread");
				if (mPlayer != null) {
					mPlayer.setThreadLive(false);
					mPlayer.stopRecord();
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
				Utils.log(1, TAG, "=====handler.sendMessage");
				Message msg = new Message();
				msg.what = CHANGE_VIDEO;
				// CHANGE_VIDEO lets the main thread reset the record and talk buttons, since the
				// old player's recording has just been stopped.
				handler.sendMessage(msg);
				if (mPlayer != null) {
					lock.unlock();
					Utils.log(1, TAG, "=====lock.unlock() ==RtspPalyThread");
					Utils.log(1, TAG, from + "--RtspPalyThread out mPlayer into");
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Surface sf = new Surface(st);
				Utils.log(1, TAG, "====new PlayThread");
				mPlayer = new PlayThread(sf, device, 0, handler);
				lock.unlock();
				Utils.log(1, TAG, "=====lock.unlock() ==RtspPalyThread");
				mPlayer.start();
				int type = device.getImageLiveType();
				// The next 130/2 quality reply is then skipped once as the device's answer to this
				// request rather than an automatic switch.
				isAutoChange = false;
				String strPlay = Commond.VIDEO_REQ_CMD_BODY(type, 1);
				int ret = NetCore.NMSendCmd(index, 130, strPlay, strPlay.length());
				Utils.log(1, TAG, device.getDeviceId() + "-----------startPlayreq " + type);
				if (ret < 0) {
					device.setCmd(2);
					Utils.log(1, TAG, from + "--RtspPalyThread out NMConnect send strPlay fail");
					return;
				}
				PlayActivity.this.RtspPalyThread = false;
			}
			Utils.log(1, TAG, from + "--RtspPalyThread out");
		}
	}

	// 是否正在请求直播
	boolean RtspPalyThread = false;

	// 无操作一段时间后自动隐藏界面控件
	private static final int DISP_LAYOUT = -5;// 隐藏消息
	/**
	 * Local message codes are negative or 1001, while positive codes such as 129, 130, 258, 514
	 * and 518 match the numbers of the device commands whose events or replies they carry.
	 */
	private static final int UNSENSOR = 1001;
	Handler handler = new Handler() {
		// Runs on the main thread; every UI change driven by the network, player or worker threads
		// goes through here. Any exception is logged so a malformed reply does not end the
		// activity.
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case UNSENSOR:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					return;
				case DISP_LAYOUT:
					if (layoutlock || lockleft || lockright) {

					} else {
						count = 0;
							// Hiding resets the idle counter, so the loop waits another full
							// period before it posts again.
							play_layoutbottom.setVisibility(View.GONE);
							layouttop.setVisibility(View.GONE);
							play_layout.setVisibility(View.GONE);
					}
					Utils.log(0, TAG, "菜单延时消失时间响应");
					break;
				case GET_COND:
					// recordtime counts seconds and is shown as hh:mm:ss with zero padding; for
					// example, 3725 becomes 01:02:05. The count goes up after display and the next
					// tick is queued only while a record box is checked.
					String s;
					if (recordtime % 60 < 10)
						s = "0" + recordtime % 60;
					else
						s = recordtime % 60 + "";
					String m;
					if (recordtime / 60 % 60 < 10)
						m = "0" + recordtime / 60 % 60;
					else
						m = recordtime / 60 % 60 + "";
					String h;
					if (recordtime / 3600 < 10)
						h = "0" + recordtime / 3600;
					else
						h = recordtime / 3600 + "";
					tv_record_time.setText(h + ":" + m + ":" + s);
					if (play_cameraBtn.isChecked()
							|| play_cameraBtn_out.isChecked()) {
						recordtime++;
						handler.sendEmptyMessageDelayed(GET_COND, 1000);
					}
					break;
				case SCROM:
					Toast.makeText(
							PlayActivity.this,
							PlayActivity.this
									.getResources()
									.getString(
											R.string.success_screenshot_toast)
									+ "2131165464>2131165487>recordvideo",
							Toast.LENGTH_SHORT).show();
					// Plays the sample loaded in onCreateView.
					soundPool.play(1, 1, 1, 0, 0, 1);
					Utils.log(1, TAG, "截图响应");
					break;
				case GET_SCROM:
					// Opens the share popup for the screenshot the scrennshot thread just saved.
					ShareUtil.showPopupWindow(PlayActivity.this, share_img,
							share_path);
					break;
				case PLAY_CHANGE:
					// 网络异常提示退出
					Toast.makeText(PlayActivity.this, R.string.network_disconnect,
							Toast.LENGTH_LONG).show();
					back();
					break;
				case 3:
					// Connection lost: shows progress, stops audio, locks controls and sets wait,
					// then a thread asks the device to reconnect (command state 1) once a second.
					// After more than 30 tries, about 31 s, it posts PLAY_CHANGE; a Login message
					// clears wait and ends the loop.
					Utils.log(1, TAG, "===网络断开");
					Toast.makeText(PlayActivity.this, R.string.network_undulate,
							Toast.LENGTH_SHORT).show();
					pb.setVisibility(View.VISIBLE);
					closeVoice();
					closeclick();
					wait = true;
					// 启动重连线程
					new Thread(new Runnable() {
						@Override
						public void run() {
							int count = 0;
							while (wait) {
								count++;
								device.setCmd(1);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
								}
								Utils.log(1, TAG, "自动重连：" + count);
								// 重连30秒后提示退出
								if (count > 30) {
									handler.sendEmptyMessage(PLAY_CHANGE);
									wait = false;
								}
							}
						}
					}).start();
					break;
				// 再次请求播放
				case Login:
					// Only acts during a reconnect: it forces ND quality (type 2), clears the
					// request guard so the new request is not skipped, and requests the stream
					// again.
					Utils.log(1, TAG, "收到登录状态 准备发送直播请求");
					if (wait) {
						device.setImageLiveType(2);
						image_quality.setText(R.string.image_quality_ND);
						image_quality_out.setText(R.string.image_quality_ND);
						Utils.log(1, TAG, "自动重连请求");
						RtspPalyThread = false;
						new RtspPalyThread(PlayActivity.this, "chongliang").start();
						if (device.getDeviceType() < 1) {
							closetalk();
						}
						wait = false;
					}
					break;
				case REQUEST:
					startvideo("handler resend");
					break;
				case MYBCAK:
					btn_back.setClickable(true);
					backBtn.setClickable(true);
					break;
				case STACK:
					// Gives the running player a fresh Surface on the current texture.
					SurfaceTexture st = sfv_video.getSurfaceTexture();
					if (st != null) {
						Surface sf = new Surface(st);
						if (mPlayer != null) {
							mPlayer.setSurface(sf);
						}
					}
					break;
				case GET_NETSPEED:
					// The first call passes GetBytesInit as true and later calls pass false.
					tv_netspeed.setText(" "
							+ Utils.showNetSpeed(PlayActivity.this)
							+ Utils.getTotalBytes(PlayActivity.this,
									GetBytesInit) + " ");
					GetBytesInit = false;
					break;
				case CHANGE_VIDEO:
					// Only the button state is reset here; the recording itself was stopped when
					// the old player was torn down.
					play_cameraBtn.setChecked(false);
					play_cameraBtn_out.setChecked(false);
					play_cameraBtn_out
							.setBackgroundResource(R.drawable.btn_play_camera);
					play_cameraBtn
							.setBackgroundResource(R.drawable.play_camera_btn);
					play_camera_image.setVisibility(View.GONE);
					tv_record_time.setVisibility(View.GONE);
					if (device.getDeviceType() < 1) {
						closetalk();
					}
					Utils.log(1, TAG, "画质变化更改录像按钮和说话按钮状态响应"
							+ device.getDeviceType());
					break;
				case 4:
					// The player reports that recording is not possible on this system version, so
					// the record controls are reset.
					play_cameraBtn.setChecked(false);
					play_cameraBtn_out.setChecked(false);
					play_camera_image.setVisibility(View.GONE);
					tv_record_time.setVisibility(View.GONE);
					Toast.makeText(PlayActivity.this,
							R.string.system_version_low, Toast.LENGTH_LONG)
							.show();
					Utils.log(1, TAG, "系统版本过低");
					break;
				case 258:
					Utils.log(1, TAG, "不支持多人开启对讲");
					// arg1 equal to 1 means the device refused talk because another user holds it,
					// so local talk is ended.
					if (msg.arg1 == 1) {
						Toast.makeText(PlayActivity.this, R.string.speech_max,
								Toast.LENGTH_SHORT).show();
						closetalk();
					}
					break;
				case 129:
					// First picture of the current stream; unlocks the controls on the next 2180
					// event.
					getFirstI = true;
					break;
				case 776:
					Toast.makeText(PlayActivity.this,
							R.string.success_modify_toast, Toast.LENGTH_SHORT)
							.show();
					break;
				case 518:
					// Only modes 0 to 2 are accepted; any other value leaves playmode unchanged.
					String result = (String) msg.obj;
					HashMap<String, String> responseMap = Commond.GET_VIDEOMODE_CMD_RESULT(
							result, result.length());
					String videomode = responseMap.get("videomode") + "";
					Utils.log(1, "Tag", "videomode:" + videomode);
					if (videomode.equals("0") || videomode.equals("1")
							|| videomode.equals("2"))
						playmode = Integer.parseInt(videomode);
					Utils.log(1, TAG, "画质模式设置事件响应");
					break;
				case 514:
					String strResult = (String) msg.obj;
					// Only "on" or "off" change the flip state; any other value is ignored.
					String flip = Commond.GET_CMD_RESULT(strResult,
							strResult.length()).get(0);
					if (flip.equals("on") || flip.equals("off")) {
						playflip = flip.equals("on") ? 0 : 1;
					}
					Utils.log(1, TAG, "视频翻转事件响应");
					break;
				case 2180:
					// The spinner is hidden and controls unlocked only once the player has sent,
					// the first picture has arrived, and the spinner is still showing.
					if (mPlayer != null && mPlayer.bsend
							&& pb.getVisibility() == View.VISIBLE
							&& getFirstI) {
						Utils.log(1, TAG, "======pb.setVisibility(View.GONE)");
						pb.setVisibility(View.GONE);
						openclick();
					}
					break;
				case 130:
					// Sub-codes of the live reply: 1 means too many viewers, so the screen closes
					// after 3 s; 2 is a quality change; 3 warns of lowered quality; 4 carries the
					// viewer count in arg2.
					switch (msg.arg1) {
					case 1:
						Utils.log(1, TAG, "直播用户过多");
						Toast.makeText(PlayActivity.this,
								R.string.playliving_max, Toast.LENGTH_SHORT)
								.show();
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
						break;
					case 2:
						Utils.log(1, TAG, "画质切换");
						// The first quality reply after our own request only re-arms isAutoChange.
						if (!isAutoChange) {
							isAutoChange = true;
							break;
						}
						pb.setVisibility(View.VISIBLE);
						if (msg.arg2 == 1 || msg.arg2 == 2 || msg.arg2 == 3) {
							if (device.getImageLiveType() != msg.arg2) {
								// A lower type number means higher quality. For example, current 2
								// and arg2 1 show the "quality up" toast, set type 1, rebuild the
								// player without a new request, reset the buttons and relabel to
								// HD.
								if (msg.arg2 < device.getImageLiveType())
									Toast.makeText(PlayActivity.this,
											R.string.alert_imagequalityup,
											Toast.LENGTH_LONG).show();
								else if (msg.arg2 > device.getImageLiveType())
									Toast.makeText(PlayActivity.this,
											R.string.alert_imagequalitydown,
											Toast.LENGTH_LONG).show();
								device.setImageLiveType(msg.arg2);
								Utils.log(1, TAG, "画质自动切换");
								new RtspChangeThread().start();
								Message message = new Message();
								message.what = CHANGE_VIDEO;
								handler.sendMessage(message);
								switch (msg.arg2) {
								case 1:
									image_quality.setText(R.string.image_quality_HD);
									image_quality_out
											.setText(R.string.image_quality_HD);
									break;
								case 2:
									image_quality.setText(R.string.image_quality_ND);
									image_quality_out
											.setText(R.string.image_quality_ND);
									break;
								case 3:
									image_quality.setText(R.string.image_quality_GD);
									image_quality_out
											.setText(R.string.image_quality_GD);
									break;
								}
							}
						}
						break;
					case 3:
						Toast.makeText(PlayActivity.this,
								R.string.alert_text_imagequalitydown,
								Toast.LENGTH_SHORT).show();
						break;
					case 4:
						tv_playnum.setText(" "
								+ PlayActivity.this.getResources().getText(
										R.string.text_playnum) + msg.arg2 + " ");
						playnum = msg.arg2;
						break;
					}
					break;
				}
			} catch (Exception e) {
				Utils.log(4, TAG, "handler奔溃======");
				e.printStackTrace();
			}
		}
	};
	private int hue = 0;

	/**
	 * Negative local message codes keep them apart from the positive codes the handler also
	 * receives.
	 */
	static final int PLAY_CHANGE = -3;
	static final int REQUEST = -9;
	static final int STACK = -10;
	/**
	 * Recording time in seconds shown by GET_COND; it restarts at 0 each time recording starts.
	 */
	private int recordtime = 0;
	static final int GET_NETSPEED = -1;
	static final int GET_COND = -2;
	static final int SCROM = -4;
	static final int GET_SCROM = -7;
	/**
	 * Last viewer count from a 130/4 reply; uiSet shows it if it is already above 0.
	 */
	private int playnum = 0;
	static final int Login = -6;
	static final int MYBCAK = -8;

}
