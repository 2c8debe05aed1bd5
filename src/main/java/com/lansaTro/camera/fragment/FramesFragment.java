/*
 * Shows live video of the first device in MainActivity.list on a SurfaceView. Attaching registers
 * this fragment's handler with that device. Once the surface exists, a worker thread sends a stop
 * command, replaces any running PlayThread with one drawing to the surface, and sends a video
 * request whose type comes from the device. When the surface goes away, the player is stopped and
 * joined before the callback returns. mPlayer is shared by the UI thread and that worker thread,
 * and a failed send sets the device's command to 2.
 */
package com.lansaTro.camera.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.PlayThread;
import com.seldeto.api.NetCore;

public class FramesFragment extends Fragment implements SurfaceHolder.Callback{

	String TAG = "FramesFragment";
	private SurfaceView sfv_video;
	private SurfaceHolder holder;
	private boolean bSurfaceOk = false;
	DeviceInfo device;
	private PlayThread mPlayer = null;
	boolean videoopen = true;  //初始建立视频
	private int index = -1;
	
	@Override
	public void onAttach(Activity activity) {	
		Utils.log(1, TAG, "onAttach");
		// Needs at least one device in MainActivity.list; only the first is played here.
		device = MainActivity.list.get(0);
		device.setHandlerActivity(handler);
		index = device.getIndex();
		super.onAttach(activity);
	}
	/**
	 * 首次创建fragment时
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.log(1, TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}
	/**
	 * 创建页面布局时
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.log(1, TAG, "onCreateView");
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.frameslayout, container, false);
		sfv_video = (SurfaceView) view.findViewById(R.id.sfv_video);
		holder = sfv_video.getHolder();
		holder.addCallback(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Utils.log(1, TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Utils.log(1, TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Utils.log(1, TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Utils.log(1, TAG, "onPause");
		super.onPause();
	}
	@Override
	public void onStop() {
		Utils.log(1, TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Utils.log(1, TAG, "onDestroyView");
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		Utils.log(1, TAG, "onDestroy");
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		Utils.log(1, TAG, "onDetach");
		super.onDetach();
	}

	/**
	 * Given to the device and to each PlayThread as their message target. Every message falls into
	 * the default case and is ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}

	};
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {		
		// Playback starts only once the surface exists, because the new player is built on
		// holder.getSurface().
		if(videoopen){
			new RtspPalyThread().start();			
		}
		bSurfaceOk = true;
		Utils.log(1, TAG, "----------surfaceCreated-------------");
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Utils.log(1, TAG, "----------surfaceChanged-------------");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		// The player thread is joined here because after this callback returns the surface may be
		// released and must no longer be drawn to.
		if(mPlayer != null){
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
		bSurfaceOk = false;
		Utils.log(1, TAG, "----------surfaceDestroyed-------------");
	}
	class RtspPalyThread extends Thread {
		public RtspPalyThread() {

		}

		@Override
		public void run() {
			String strRet = "";
			int ret = 0;
			// The device index is read again at run time and used for both NetCore sends below.
			index = device.getIndex();
			strRet = Commond.VIDEO_STOP();
			// The stop command, 134, goes out first. When it fails, no new player is started and
			// the device command is set to 2.
			ret = NetCore.NMSendCmd(index, 134, strRet, strRet.length());
			if (ret < 0) {
				device.setCmd(2);
				Utils.log(1, TAG, "NMConnect send strStop fail");
			} else {
				// A player left from an earlier surfaceCreated is stopped and joined before the
				// new one is made.
				if (mPlayer != null) {
					mPlayer.stopRecord();
					mPlayer.setThreadLive(false);
					try {
						mPlayer.join();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					mPlayer = null;
				}
				try {
					sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The new player is started before the video request, 130, is sent.
				mPlayer = new PlayThread(holder.getSurface(), device, 0,
						handler);
				mPlayer.start();
				// 发送视频请求 
				int imageLiveType = device.getImageLiveType();
				String strLiveType = Commond.VIDEO_REQ_CMD_BODY(imageLiveType, 1);
				ret = NetCore.NMSendCmd(index,
						130, strLiveType,
						strLiveType.length());
				Utils.log(1, TAG, device.getDeviceId()+"-----------startPlayreq "+ imageLiveType);
				if (ret < 0) {
					device.setCmd(2);
					Utils.log(1, TAG, "NMConnect send strPlay fail");
				}
			}
		}
	}
}
