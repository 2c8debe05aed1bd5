/*
 * Lock screen that asks the user to redraw a saved nine-dot gesture pattern, read from the "lock"
 * preferences as "lock_key" along with the remaining attempt count "lock_count". A correct pattern
 * closes the screen and resets the count to 5; each wrong one decrements and saves the count, and
 * when it reaches zero all lock preferences, stored devices and MainActivity.list are wiped. A
 * worker thread waits one second after a wrong try and posts a message so the handler clears the
 * drawn pattern on the UI thread. The back key is swallowed, and a forgot-password link, shown
 * only when launched from MainActivity, offers the same wipe through a confirmation dialog.
 */
package com.lansaTro.gusturelock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.utils.Utils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class LockActivity extends Activity implements LockPatternView.OnPatternListener {

	private final static String TAG = "LockActivity";    //调试用的常量标签

	private TextView TextView;
	private List<LockPatternView.Cell> lockPattern;
	private LockPatternView lockPatternView;    //九宫格手势
	/**
	 * Remaining attempts; defaults to 0 when never saved, so the first wrong pattern then drops it
	 * to -1 and triggers the wipe.
	 */
	private int lock_count;
	private TextView forgotbtn;
	private String activity = "";
	SharedPreferences preferences;
	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * the pattern view; message -7 is sent by the delay thread in onPatternDetected.
	 */
	Handler handler = new Handler() {



		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -7:
				lockPatternView.clearPattern();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getIntent().getStringExtra("FromActivity");
		preferences = getSharedPreferences("lock", MODE_PRIVATE);
		String lockpattern_key = preferences.getString("lock_key", null);
		lock_count = preferences.getInt("lock_count", 0);
		// Without a saved pattern there is nothing to check, so the screen closes before any
		// layout is set and the view fields stay null.
		if (lockpattern_key == null) {
			finish();
			return;
		} else {
			lockPattern = LockPatternView.stringToPattern(lockpattern_key);
		}
		setContentView(R.layout.activity_lock);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);  //九宫格视图
		TextView = (TextView) findViewById(R.id.TextView1);
		lockPatternView.setOnPatternListener(this);

		forgotbtn = (TextView) findViewById(R.id.forget_pwd);

		// String comparison on the "FromActivity" extra; a missing extra leaves activity null,
		// which equals() handles and the link stays hidden.
		if ("MainActivity".equals(activity)) {
			forgotbtn.setVisibility(View.VISIBLE);
			forgotbtn.setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					final MyAlertDialog al = new MyAlertDialog(LockActivity.this, getResources()
							.getString(R.string.forgot_pwd_clearinfo),getResources()
							.getString(R.string.yes),getResources()
							.getString(R.string.no));

					al.setYesClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same wipe as running out of attempts: lock data, device records and
							// the in-memory list are all cleared before leaving.
							LockActivity.this.getSharedPreferences("lock", MODE_PRIVATE).edit().clear().commit();
                            Utils.dbhelper.DeviceAllDelete();
							MainActivity.list.clear();
							al.getDialog().dismiss();
							finish();
						}
					});				
					al.show();
				}
			});
		}
	}

	/**
	 * Consuming KEYCODE_BACK with true keeps the user from backing out of the lock without drawing
	 * the pattern; other keys keep default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPatternStart() {
		Utils.log(1, TAG, "onPatternStart");

	}

	public void onPatternCleared() {
		Utils.log(1, TAG, "onPatternCleared");
	}

	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Utils.log(1, TAG, "onPatternCellAdded");
	}

	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Utils.log(1, TAG, "onPatternDetected");
		// Compared with List.equals against the pattern decoded from "lock_key" in onCreate.
		if (pattern.equals(lockPattern)) {
			finish();
			// A successful unlock restores five tries no matter how many were used.
			int num = 5;
			preferences.edit().putInt("lock_count", num).commit();
		} else {
			// Example: with 5 stored, the first miss saves 4 and the toast shows 4; the fifth miss
			// saves 0 and takes the wipe branch.
			lock_count--;
			preferences.edit().putInt("lock_count", lock_count).commit();
			if (lock_count <= 0) {
				LockActivity.this.getSharedPreferences("lock", MODE_PRIVATE).edit().clear().commit();
                Utils.dbhelper.DeviceAllDelete();
				MainActivity.list.clear();
				finish();

			} else {
				TextView.setTextColor(Color.RED);
				TextView.setText(R.string.lockpattern_error_alert);
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				Toast.makeText(
						LockActivity.this,
						getResources().getString(R.string.lockpattern_error)
								+ getResources().getString(R.string.lockpattern_error_time)
								+ lock_count, Toast.LENGTH_SHORT).show();  //吐丝显示剩余次数

				// Sleeps off the UI thread so the wrong pattern stays visible for about one
				// second, then asks the handler to clear it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = -7;
						handler.sendMessage(msg);
					}
				}).start();

			}

		}
	}
}
