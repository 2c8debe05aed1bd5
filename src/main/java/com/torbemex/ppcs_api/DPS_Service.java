/*
 * Runs a foreground service that receives push messages through DPS_API on a background thread,
 * stores new notices in the shared Utils.dbhelper database and posts system notifications for
 * them. onCreate opens the database, starts DPS initialization, takes a wake lock and launches the
 * DPS_RecvNotify thread. onStartCommand keeps the start intent for later notification taps,
 * restarts the thread if it stopped and posts the foreground notification. The thread filters each
 * message by push switch, age, device and subscription state before storing it. A 30 s repeating
 * alarm through Alarm_Receiver and the start requests in onDestroy keep requesting the service.
 */
package com.torbemex.ppcs_api;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Base64;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.utils.NoticeUtil;
import com.lansaTro.camera.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DPS_Service extends Service {
	public static volatile Boolean reInitFlag = false;

	/**
	 * Loop flag for DPS_RecvNotify. It is set true before each thread start and cleared by
	 * onDestroy or by a -12 result. onStartCommand checks it to decide whether a new thread is
	 * needed.
	 */
	Boolean RUN_THREAD = false;
	NoticeUtil notice;
	private PowerManager.WakeLock wakeLock = null;//电源锁
	Intent gIntent;
	/**
	 * DPS_token is passed to every DPS_RecvNotify call and loaded from the DPS_TOKEN preference.
	 * While it is empty, the loop rereads the preference once a second instead of receiving.
	 */
	String DPS_token, TAG = "DPS_Service";
	Thread readthread;
	private Callback callback = null;
	/**
	 * Static, so it is shared by all threads. It holds the time of the last logged
	 * re-initialization, so re-init messages and DPS_Init's result are logged at most once per 30
	 * s.
	 */
	private static long logtime = -1;
	/**
	 * Time of the last newly stored notice. It decides whether another system notification is
	 * posted and whether that notification plays the default sound.
	 */
	private long lastpushtime = 0;
	private MyBinder mybinder = new MyBinder();

	Ringtone mRingtone;
	
	// start time of the receive thread
	private long threadTime = -1;

	@Override
	public IBinder onBind(Intent intent) {
		Utils.log(1, TAG, "onBind");
		return mybinder;
	}
	/**
	 * Returned from onBind so a bound client can reach this instance, for example to register a
	 * Callback.
	 */
	public class MyBinder extends Binder {
		public DPS_Service getService() {
			return DPS_Service.this;
		}
	}

	/**
	 * Runs DPS_Initialize on its own thread with the server settings from NoticeUtil. Callers
	 * return at once without waiting for the result, and failures are only logged.
	 */
	public static void DPS_Init() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					int ret = DPS_API.DPS_Initialize(NoticeUtil.dps_server, NoticeUtil.dps_port, NoticeUtil.dps_key, 0);

					if (System.currentTimeMillis() - logtime > 30000)
						Utils.log(1, "DPS_Service", "DPS_Init() ret:" + ret);

				} catch (Exception e) {
					Utils.log(4, "DPS_Service", " " + e.getMessage());
					e.printStackTrace();
				}
			}

		}).start();

	}

	/**
	 * Called from the receive thread after each new notice is stored. doback is given null, so it
	 * only signals that something was added.
	 */
	public interface Callback {
		void doback(JSONObject object);
	}

	/**
	 * 设置回调
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Schedules Alarm_Receiver every 30 s of elapsed time since boot, waking the device; the first
	 * trigger fires at once if boot was more than 30 s ago. Reusing the same request code and
	 * intent replaces any earlier alarm, so calling this from each onCreate does not stack alarms.
	 */
	public void SetAlarm() {
		Utils.log(1, "DPS_Service", "SetAlarm() into");

		Intent intent = new Intent(this, Alarm_Receiver.class);
		intent.putExtra("msg", "timer");
		// Alarm_Receiver starts the service only for an intent that has an action.
		intent.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
		PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, 0);

		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 30000, 30000, pintent);

		Utils.log(1, "DPS_Service", "SetAlarm() out");
	}

	/**
	 * The database must be open before the receive thread starts, because the thread reads and
	 * writes Utils.dbhelper for every message.
	 */
	@Override
	public void onCreate() {
		Utils.log(1, TAG, "onCreate into");
		Utils.dbhelper = new DBHelper(this);
		Utils.dbhelper.openDatabase();
		DPS_Init();
		acquireWakeLock();

		SharedPreferences settings = getSharedPreferences(NoticeUtil.gAPP_Name, MODE_PRIVATE);

		DPS_token = settings.getString("DPS_TOKEN", "");
		// Set before the thread starts so its while loop runs; onStartCommand then sees true and
		// does not start a second thread.
		RUN_THREAD = true;
		readthread = new Thread(DPS_RecvNotify);
		readthread.start();
		notice = NoticeUtil.getInstance(this, null);
		SetAlarm();
		// A service that is only bound gets no onStartCommand, and the notifications need gIntent.
		startService(new Intent(this, DPS_Service.class));
		Utils.log(1, TAG, "onCreate out");
		
		super.onCreate();
	}

	/**
	 * Called for every start request, including each 30 s alarm, and reposts the same foreground
	 * notification each time. It returns START_STICKY so the system recreates the service after
	 * killing it, and then intent may be null.
	 */
	@SuppressWarnings("deprecation")
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		try {
			Utils.log(1, TAG, "onStartCommand");
			// Kept for the receive thread, which reuses this intent as the tap target of every
			// push notification it posts.
			gIntent = intent;
			// Only restarts the loop after it has stopped, such as after a -12 result; a running
			// thread is left alone.
			if (!RUN_THREAD) {
				RUN_THREAD = true;
				readthread = new Thread(DPS_RecvNotify);
				readthread.start();
			}
			PackageManager pm = this.getApplication().getPackageManager();
			ApplicationInfo appInfo = this.getApplication().getApplicationInfo();
			this.getApplication().getApplicationInfo().loadIcon(getPackageManager());

			if (intent == null) {
				Utils.log(4, TAG, "intent==null");
			}
			Intent LaunchIntent = new Intent();
			LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			LaunchIntent.setClass(this, MainActivity.class);
			LaunchIntent.putExtra("from", "DPS_Service");
			LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Notification.Builder builder = new Notification.Builder(this);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, LaunchIntent, 0);
			builder.setContentIntent(contentIntent);
			builder.setSmallIcon(appInfo.icon);
			builder.setContentTitle(appInfo.loadLabel(pm).toString());
			builder.setContentText("" + getResources().getString(R.string.text_notice_maintitle));

			Notification notification = builder.build();

			// FLAG_NO_CLEAR keeps the user from dismissing the ongoing notification.
			notification.flags = Notification.FLAG_NO_CLEAR;

			// The drawable resource value serves only as the notification id, so repeated calls
			// update one notification.
			startForeground(R.drawable.imgflow_3, notification);
			Utils.log(1, TAG, "onStartCommand out");
		} catch (Exception e) {
			Utils.log(4, TAG, "Error: " + e.getMessage());
			e.printStackTrace();
		}
		
		return Service.START_STICKY;
	}

	/**
	 * Stops the loop by clearing RUN_THREAD and interrupting the thread, which cuts short a sleep
	 * in it. It then releases the wake lock and asks for the service to start again, once by
	 * action within this package and once by class.
	 */
	@Override
	public void onDestroy() {
		Utils.log(1, TAG, "onDestroy() into");

		Utils.dbhelper.closeDatabase();
		RUN_THREAD = false;
		readthread.interrupt();
		readthread = null;
		releaseWakeLock();
		Intent mIntent = new Intent();
		mIntent.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
		mIntent.setPackage(getPackageName());
		startService(mIntent);
        Intent sevice = new Intent(this, DPS_Service.class);
        startService(sevice);
		Utils.log(1, TAG, "onDestroy() out");
		super.onDestroy();
	}
	
	/**
	 * Body of the receive thread. Each pass waits for one message and either handles an error code
	 * or processes the message. Exceptions are caught per pass so one bad message does not end the
	 * loop, and DPS_API is de-initialized once the loop ends.
	 */
	private Runnable DPS_RecvNotify = new Runnable() {

		@Override
		public void run() {
			try {
				threadTime = System.currentTimeMillis();
				// size[0] holds the buffer capacity going in and the message length coming out,
				// which is why it is reset to 1408 on each pass.
				byte[] buf = new byte[1408];
				int[] size = new int[1];
				int ret = -99;
				Utils.log(1, TAG, "DPS_DeInitialize into");
				// Each new thread starts from a fresh DPS state; DPS_Init returns before its
				// initialization completes.
				DPS_API.DPS_DeInitialize();
				DPS_Init();
				Utils.log(1, TAG, "DPS_DeInitialize out");
				
				while (RUN_THREAD) {
					try {
						Arrays.fill(buf, (byte) 0);
						size[0] = 1408;

						if (DPS_token.length() == 0) {
							SharedPreferences settings = getSharedPreferences(NoticeUtil.gAPP_Name, MODE_PRIVATE);
							DPS_token = settings.getString("DPS_TOKEN", "");
							Utils.log(1, TAG, "Thread - Token: " + DPS_token);
							if (DPS_token.length() == 0) {
								Thread.sleep(1000);
								continue;
							}
						}

						try {
							Utils.log(1, TAG, "DPS_RecvNotify DPS_RecvNotify");
							ret = DPS_API.DPS_RecvNotify(DPS_token, buf, size, 30000);
							Utils.log(1, TAG, "DPS_RecvNotify ret:" + ret);
						} catch (Exception e) {
							Utils.log(4, TAG, " " + e.getMessage());
						}

						// A -12 result ends the loop. Results of -1, -8 and -7 trigger a
						// re-initialization followed by a 2 s pause. Other negative values just
						// start the next pass.
						if (ret < 0) {
							if (ret == -12) {
								RUN_THREAD = false;
								continue;
							}
							if (ret == -1 || ret == -8 || ret == -7) {
								if (System.currentTimeMillis() - logtime > 30000) {
									Utils.log(1, TAG, "to  DPS_DeInitialize -- DPS_Init");
									logtime = System.currentTimeMillis();
								}
								DPS_API.DPS_DeInitialize();
								DPS_Init();
								Thread.sleep(2000);
							}
						} else {
							Utils.log(1, TAG, "DPS_RecvNotify  ---4");
							SharedPreferences efSharedPreferences = getSharedPreferences(NoticeUtil.gAPP_Name, MODE_PRIVATE);
							// When PUSH_SWITCH is "false", received messages are dropped without
							// being stored or shown.
							if (efSharedPreferences.getString("PUSH_SWITCH", "").equals("false")) {
								continue;
							} else {
								Utils.log(1, TAG, "DPS_RecvNotify  ---5");
								// Only the first size[0] bytes hold the message.
								String recvStr = new String(Arrays.copyOf(buf, size[0]));

								Utils.log(1, TAG, recvStr);
								JSONObject json = new JSONObject(recvStr);
								String content = json.getString("content");
								String title = json.getString("title");
								Utils.log(1, TAG, "DPS_RecvNotify  ---6");
								String enc_customdatas = json.getString("custom_content");
								JSONObject customparam = null;
								//按第一种方式解码不成功-->用第二种方式
								try {
									// If neither decoding yields JSON, customparam stays null and
									// the getString below throws, so the pass's catch drops the
									// message.
									customparam = new JSONObject(new String(Base64.decode((Base64.decode(enc_customdatas, Base64.DEFAULT)), Base64.DEFAULT)));
								} catch (Exception e) {
									try {
										customparam = new JSONObject(new String(Base64.decode(enc_customdatas, Base64.DEFAULT)));
									} catch (Exception e2) {
										e.printStackTrace();
									}
								}

								Utils.log(1, TAG, "DPS_RecvNotify  ---7");
								String str_t = customparam.getString("t");
								long t;
								// A 14-character t is parsed as yyyyMMddHHmmss; any other length
								// is read as seconds, so "1500" becomes 1500000 ms.
								if (str_t.length() == 14) {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
									t = sdf.parse(str_t).getTime();
								} else {
									t = Long.parseLong(str_t) * 1000L;
								}
								if(Calendar.getInstance().getTimeInMillis()-t>= 1000*60*60*24*7) //大于七天的通知不插入
									continue;

								String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
								String id = customparam.getString("id");
								int m = customparam.getInt("m");
								int s = customparam.getInt("s");
								String p = customparam.getString("p");

								// A device missing from the database is unsubscribed through
								// NoticeUtil, and its notice is neither stored nor shown.
								if (!Utils.dbhelper.DeviceIsFind(id)) {
									if (notice != null) {
										notice = NoticeUtil.getInstance(DPS_Service.this, id);
										notice.WiPN_UnSubscribe(id, NoticeUtil.DPS_token);
									}
									Utils.log(1, TAG, "--未找到设备:" + id + "--" + time);
								} else {
									// If a stored subscription has its local flag off, the notice
									// is skipped. If the local flag is on but the remote flag is
									// off, both flags are saved as true before storing.
									if (Utils.dbhelper.findSubInfo(id)) {
										if (!Utils.dbhelper.getSubInfo(id).getLocalsub()) {
											Utils.log(1, TAG, "--本地订阅关闭 但未生效:" + id + "--" + time);
											continue;
										} else if (!Utils.dbhelper.getSubInfo(id).getFarsub()) {
											Utils.log(1, TAG, "--本地订阅打开 未被保存 但收到推送保存:" + id + "--" + time);
											Utils.dbhelper.editSubInfo(id, true, true);
										}
									}
									
									// find ends true only for a notice not yet in the database, so
									// a repeated message is stored and notified once.
									boolean find = true;
									if (!Utils.dbhelper.NoticeFind(id, t, m, s, p)) {
										try {
											Utils.dbhelper.NoticeInsert(id, t, m, s, p);
											Utils.log(1, TAG, threadTime+ "--正常添加:" + id + "--" + t);
										} catch (Exception e) {
											// reopen the database and retry the insert
											Utils.dbhelper = new DBHelper(DPS_Service.this);
											Utils.dbhelper.openDatabase();
											Utils.dbhelper.NoticeInsert(id, t, m, s, p);
											Utils.log(4, TAG, threadTime + "--异常添加" + id + "--" + t);
											e.printStackTrace();
										}
									} else
										find = false;

									if (find) {
										// For the listed m and s combinations, the message's title
										// and content are replaced with localized text plus the
										// formatted time. Other values keep the title and content
										// from the message.
										switch (m) {
										case 1:
											switch (s) {
											case 1:
												title = id + ":" + getResources().getString(R.string.text_push_md);
												content = getResources().getString(R.string.text_push_md_md) + " " + time;
												break;
											case 2:
												title = id + ":" + getResources().getString(R.string.text_push_md);
												content = getResources().getString(R.string.text_push_md_md) + " " + time;
												break;
											default:
												break;
											}
											break;
										case 2:
											switch (s) {
											case 1:
												title = id + ":" + getResources().getString(R.string.text_push_sdcard);
												content = getResources().getString(R.string.text_push_sdcard_lost) + " " + time;
												break;
											case 2:
												title = id + ":" + getResources().getString(R.string.text_push_sdcard);
												content = getResources().getString(R.string.text_push_sdcard_format) + " " + time;
												break;
											default:
												break;
											}
											break;
										default:
											break;
										}
										
										if(callback != null)
											callback.doback(null);
										
										Utils.log(1, TAG, "推送信息：" + id + "--" + t + "--" + m + "--" + s + "--" + p);
										
										// The millisecond clock narrowed to int gives each
										// notification a new id, so later notifications do not
										// replace earlier ones.
										int notifyID = (int) System.currentTimeMillis();
										// Notices within 1 s of the last new one are stored but
										// not posted. Between 1 s and 2.5 s they are posted with
										// the sound replaced, and after 2.5 s with the default
										// sound. After a long pause, new notices at 0 s, 1.5 s and
										// 2 s give: the first sounds, the second posts with the
										// replaced sound, and the third is not posted.
										if (System.currentTimeMillis() - lastpushtime > (1 * 1000)) {
											Uri alarmUri = RingtoneManager
													.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
											NotificationManager notificationManager = (NotificationManager) 
													getSystemService(NOTIFICATION_SERVICE);
											
											Notification notification = new Notification.Builder(getApplicationContext())
													.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
													.setContentText(content).setSound(alarmUri).build();
											// The intent from onStartCommand is reused and
											// modified here, so onStartCommand must have run
											// before a notification is posted.
											Intent intent = gIntent;
											intent.addCategory("android.intent.category.DEFAULT");
											intent.setClass(DPS_Service.this, MainActivity.class);
											intent.putExtra("from", "DPS_Service");
											intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											PendingIntent contextIntent = PendingIntent.getActivity(DPS_Service.this, 0, 
													intent,PendingIntent.FLAG_UPDATE_CURRENT);
											notification.contentIntent = contextIntent;
											
											Utils.log(1, TAG, "推送提示====");
											if (System.currentTimeMillis() - lastpushtime > (1 * 2500)) 
												notification.defaults = Notification.DEFAULT_SOUND;
											else
												notification.sound = Uri.parse(" ");
											notificationManager.notify(notifyID, notification);
										}
										// Updated for every new notice, even ones not posted, so a
										// steady stream less than 1 s apart keeps suppressing
										// notifications.
										lastpushtime = System.currentTimeMillis();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} // end while
			} catch (Exception e) {
				e.printStackTrace();
			}
			DPS_API.DPS_DeInitialize();
		}
	};

	/**
	 * Builds the Ringtone from a packaged resource on first use, then plays it only if it is not
	 * already playing. It is synchronized so concurrent callers do not create two.
	 */
	public synchronized void playSound(Context context) {

		if (mRingtone == null) {
			Utils.log(1, TAG, "----------初始化铃声----------");
			
			String URI = "android.resource://" + getPackageName() + "/2131099649";
			Uri no = Uri.parse(URI);
			mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), no);
		}
		
		if (!mRingtone.isPlaying()) {
			Utils.log(1, TAG, "----------播放铃声----------");
			mRingtone.play();
		}
	}

	/**
	 * Holds a partial wake lock so the CPU keeps running the receive loop with the screen off. The
	 * lock has no timeout and stays held until releaseWakeLock runs in onDestroy.
	 */
	private void acquireWakeLock() {
		Utils.log(1, TAG, "acquireWakeLock()");
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass()
					.getCanonicalName());
			if (null != wakeLock) {
				Utils.log(1, TAG, "call acquireWakeLock");
				wakeLock.acquire();
			}
		}
	}

	// 释放设备电源锁
	private void releaseWakeLock() {
		// Releases the lock only if it is held, then drops the reference so a later
		// acquireWakeLock creates a new one.
		if (null != wakeLock && wakeLock.isHeld()) {
			Utils.log(1, TAG, "call releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
	}
}
