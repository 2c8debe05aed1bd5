/*
 * Plays one device's video on a SurfaceView. When the surface is created, it sends a stop command,
 * ends any running decoder, and starts an RtspPalyThread. That thread launches a PlayThread on the
 * surface and sends a play request at the current speed. setDevice picks the device by id from
 * MainActivity.list and gives it this view's handler. On message -6 the handler calls fresh, which
 * hides and then shows the view. The lock guards mPlayer, so closeDecode and the play thread
 * cannot both replace it at once.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FramesView extends SurfaceView implements SurfaceHolder.Callback {

	String TAG = "FramesView";
	private SurfaceHolder holder;
	private boolean bSurfaceOk = false;
	private  PlayThread mPlayer = null;
	boolean videoopen = true;
	/**
	 * Speed sent with the play request; RtspPalyThread resets any value other than 1, 2 or 3 to 3
	 * before sending.
	 */
	public  int speed =3;
	/**
	 * Device index passed to NetCore.NMSendCmd; it is refreshed from the device in setDevice and
	 * stopPlay.
	 */
	private int index = -1;
	DeviceInfo device;
	/**
	 * Placeholder device made by the constructor, kept so setDefaultDev can switch back to it.
	 */
	DeviceInfo defaultdev;
	private Lock lock;

	/**
	 * All three constructors do the same setup: they register this view as the holder callback, so
	 * the surface lifecycle drives playback, and they start with the placeholder device.
	 */
	public FramesView(Context context) throws Exception {
		super(context);
		Utils.log(1, TAG, "FramesView1");
		holder = this.getHolder();
		holder.addCallback(this);
		device = new DeviceInfo("IPCamera", "IPCamera", "IPCamera", "IPCamera",-1,null);
		defaultdev = device;
		lock = new ReentrantLock();


	}

	public FramesView(Context context, AttributeSet attrs) throws Exception {
		super(context, attrs);
		Utils.log(1, TAG, "FramesView2");
		holder = this.getHolder();
		holder.addCallback(this);
		device = new DeviceInfo("IPCamera", "IPCamera", "IPCamera", "IPCamera",-1,null);
		defaultdev = device;
		lock = new ReentrantLock();
	

	}

	public FramesView(Context context, AttributeSet attrs, int defStyle) throws Exception {
		super(context, attrs, defStyle);
		Utils.log(1, TAG, "FramesView3");
		holder = this.getHolder();
		holder.addCallback(this);
		device = new DeviceInfo("IPCamera", "IPCamera", "IPCamera", "IPCamera",-1,null);
		defaultdev = device;
		lock = new ReentrantLock();
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Utils.log(1, TAG, "onDraw");
		super.onDraw(canvas);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		Utils.log(1, TAG, "onVisibilityChanged:" + device.getDeviceId() + "--" + this.getVisibility());
		super.onVisibilityChanged(changedView, visibility);
	}

	

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the view. It is also handed to the device, to PlayThread and to PixelCopy.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// sentConnectCMD posts -6 after starting the device's heartbeat thread.
			case -6:
				Utils.log(1, TAG, "handler---(-6)login--" + device.getDeviceId() + "--");
				FramesView.this.fresh();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);


	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// For any status other than 3 or 4, command 1 is set on the device, the same check that
		// sentConnectCMD makes.
		if (device.getStatus() != 3 && device.getStatus() != 4)
			device.setCmd(1);
		// closeDecode joins the old player thread, so this callback waits until that thread ends
		// before starting a new one.
		stopPlay();
		closeDecode();
		// RtspPalyThread reads holder's surface when it runs and repeats the stop and close steps
		// before creating the player.
		new RtspPalyThread().start();

		Utils.log(1, TAG, "----------surfaceCreated---------------" + device.getDeviceId() + "--");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Utils.log(1, TAG, "----------surfaceChanged---------------" + device.getDeviceId() + "--");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		 // The stream and decoder are stopped here, while the surface still exists.
		 stopPlay();
		 closeDecode();
		bSurfaceOk = false;
		Utils.log(1, TAG, "----------surfaceDestroyed---------------" + device.getDeviceId() + "--");
	}

	public SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	/**
	 * This is a linear search where the first matching id wins. If no device matches, the current
	 * device is kept and only a log line records the failure.
	 */
	public void setDevice(String DID) {
		for (int i = 0; i < MainActivity.list.size(); i++)
			if (MainActivity.list.get(i).getDeviceId().equals(DID)) {
				device = MainActivity.list.get(i);
				index = device.getIndex();
				device.setHandlerActivity(handler);

				sentConnectCMD();
				Utils.log(1, TAG, "setDevice did:" + DID + "success");
				return;
			}
		Utils.log(1, TAG, "setDevice did:" + DID + "fail");
	}

	public DeviceInfo getDevice() {
		return device;
	}

	/**
	 * Playback is not stopped here; only the device reference changes before the view is
	 * refreshed.
	 */
	public void setDefaultDev() {
		device = defaultdev;
		fresh();

	}

	/**
	 * The view must already have layout params, which it gets when added to a parent; otherwise ls
	 * is null.
	 */
	public void setAtrribute(int width, int heigth) {

		Utils.log(1, TAG, "setAtrribute--" + device.getDeviceId() + "--");
		ViewGroup.LayoutParams ls = this.getLayoutParams();
		ls.height = heigth;
		ls.width = width;

		this.setLayoutParams(ls);

		invalidate();
	}

	public android.view.ViewGroup.LayoutParams getAtrribute() {

		Utils.log(1, TAG, "getAtrribute--" + device.getDeviceId() + "--");

		ViewGroup.LayoutParams ls = this.getLayoutParams();

		return ls;

	}

	public void sentConnectCMD() {
		Utils.log(1, TAG, "sentConnectCMD--" + device.getDeviceId() + "--");
		// For status 3 or 4, the device's heartbeat thread is started and message -6 is posted,
		// which ends in fresh; any other status only sets command 1.
		if (device.getStatus() != 3 && device.getStatus() != 4)
			device.setCmd(1);
		else {
			device.startHeartThread();
			Message msg = new Message();
			msg.what = -6;
			handler.sendMessage(msg);

		}

	}

	public void fresh() {
		this.setVisibility(INVISIBLE);
		this.setVisibility(VISIBLE);
	}

	/**
	 * The image goes to Manager.Path_ScreenShotpic under a name built from
	 * Utils.getCurrentTime(0). If the view's width or height is zero, createBitmap throws, and the
	 * catch below only prints the error.
	 */
	public void sentSnapCMD() {
		Utils.log(1, TAG, "sentSnapCMD");
		final Bitmap bitmap;
		String time = Utils.getCurrentTime(0);
		final String FILEPATH = Manager.Path_ScreenShotpic + File.separator + time + ".PNG";
		
		try {
			bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),Bitmap.Config.ARGB_8888);

			// PixelCopy (Android 7.0 and later) reads the frame shown on the surface into the
			// bitmap, which is saved once the copy has succeeded.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// The listener runs on handler's thread, so compressing and writing the file
				// happen there.
				PixelCopy.request(this, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
					@Override
					public void onPixelCopyFinished(int copyResult) {
						// A failed copy is dropped without any message to the user.
						if (copyResult != PixelCopy.SUCCESS) {
							return;
						}
						try {
							// 图像保存为文件
							FileOutputStream fos = new FileOutputStream(FILEPATH);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, handler);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}	
		// The success toast is shown at once, before the copy is saved and even when saving fails.
		Toast.makeText(this.getContext(), this.getResources().getString(R.string.success_screenshot_toast)+Manager.Path_ScreenShotpic , Toast.LENGTH_SHORT).show();

	}

	public void sentStopCMD() {
		Utils.log(1, TAG, "sentStopCMD--" + device.getDeviceId() + "--");
		stopPlay();
		this.setVisibility(GONE);

	}
	
	/**
	 * The lock is held across the join, so a RtspPalyThread cannot install a new player until the
	 * old one has ended. stopRecord and setThreadLive(false) come first, so the player is told to
	 * end before join waits for it. mPlayer is cleared even if the join is interrupted.
	 */
	public void closeDecode() {
		lock.lock();
		if (mPlayer != null) {
			mPlayer.stopRecord();
			mPlayer.setThreadLive(false);
			try {
				mPlayer.join();
			} catch (InterruptedException e1) {
				Utils.log(1, TAG, "----------InterruptedException-------------");
				e1.printStackTrace();
			}
			mPlayer = null;
		}

		lock.unlock();
	}
	
	/**
	 * Returns false when device is null or the send fails; on a failed send the device also gets
	 * command 2.
	 */
	public Boolean stopPlay() {
		if (device == null)
			return false;
		index = device.getIndex();
		String strStop = Commond.VIDEO_STOP();
		int ret = NetCore.NMSendCmd(index, 134, strStop, strStop.length());
		if (ret < 0) {
			device.setCmd(2);
			Utils.log(1, TAG, "NMConnect send strStop fail--" + device.getDeviceId() + "--");
			return false;

		}

		return true;

	}
	

	class  RtspPalyThread extends Thread{
		@Override
		public void run() {
			// Restart the decoder and request the video stream at the current speed
			if (stopPlay()) {
				closeDecode();
				lock.lock();
				// If another RtspPalyThread set a player between closeDecode and taking the lock,
				// this thread leaves that player running and exits.
				if (mPlayer != null) {
					lock.unlock();
					return;
				}
				mPlayer = new PlayThread(holder.getSurface(), device, 0, handler);
				// The thread starts while the lock is held so closeDecode always sees a started
				// player.
				mPlayer.start();
				lock.unlock();
				
				// Any speed outside 1, 2 or 3 is stored back as 3, so later requests also use 3.
				if(speed!=1&&speed!=2&&speed!=3)
					speed=3;
			
				String strPlay = Commond.VIDEO_REQ_CMD_BODY(speed, 1);
				
				int ret = NetCore.NMSendCmd(index, 130, strPlay, strPlay.length());
				Utils.log(1, TAG, device.getDeviceId()+"-----------startPlayreq "+speed);
				// On failure the device gets command 2, as in stopPlay, and the PlayThread already
				// started keeps running until closeDecode ends it.
				if (ret < 0) {
					device.setCmd(2);
					Utils.log(1, TAG, "NMConnect send strPlay fail");
					return;
				}
				
			}
		}
		
	}
}
