/*
 * Asks for a new gesture pattern twice and reacts only to the view's onPatternDetected callback.
 * The first drawing is kept in firstPattern. A mismatch shows the second drawing in the Wrong mode
 * and drops the first. A match stores the pattern string together with a count of 5, then the
 * activity closes.
 */
package com.lansaTro.gusturelock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;

import java.util.List;

/**
 * Sets the gesture lock: the pattern is drawn twice and, when both match, saved as "lock_key"
 * in the "lock" preferences with 5 attempts in "lock_count", which LockActivity then checks.
 */
public class LockSetupActivity extends Activity implements LockPatternView.OnPatternListener {

	private final static String TAG = "LockSetupActivity";

	private LockPatternView lockPatternView;
	private TextView tipText;
	private List<LockPatternView.Cell> firstPattern;

	/**
	 * Kept as one instance so that onPatternStart can remove exactly the clear posted after a
	 * mismatch.
	 */
	private final Runnable clearPattern = new Runnable() {
		@Override
		public void run() {
			lockPatternView.clearPattern();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setup);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_setup_pattern);
		tipText = (TextView) findViewById(R.id.lock_setup_tip);
		lockPatternView.setOnPatternListener(this);
	}

	@Override
	public void onPatternStart() {
		// A new drawing must not be wiped by the clear still pending from a mismatch.
		lockPatternView.removeCallbacks(clearPattern);
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded " + pattern.size());
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (firstPattern == null) {
			// The view passes a fresh copy, so later touches do not change the kept pattern.
			firstPattern = pattern;
			tipText.setTextColor(Color.DKGRAY);
			tipText.setText(R.string.lock_setup_confirm);
			lockPatternView.clearPattern();
		} else if (pattern.equals(firstPattern)) {
			SharedPreferences preferences = getSharedPreferences("lock", MODE_PRIVATE);
			preferences.edit()
					.putString("lock_key", LockPatternView.patternToString(pattern))
					.putInt("lock_count", 5)
					.commit();
			Toast.makeText(this, R.string.lock_setup_done, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// The second drawing differs: start again from the first one.
			firstPattern = null;
			tipText.setTextColor(Color.RED);
			tipText.setText(R.string.lock_setup_mismatch);
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// The wrong drawing stays red for one second before the view is cleared for the next
			// attempt.
			lockPatternView.postDelayed(clearPattern, 1000);
		}
	}
}
