/*
 * Turns a downward drag on its content, made while that content is already scrolled to its top,
 * into a growing header, and into a refresh callback when the header is released far enough. The
 * header is always child 0 and starts with height 0; the scrolling content is child 1. Pulling
 * resizes the header through its layout params. The state goes from idle to pulling (mPulling) to
 * refreshing (mRefreshing), and while refreshing no new pull starts until the owner calls
 * onHeaderRefreshFinish().
 */
package com.lansaTro.pullfresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;

/**
 * Vertical container for one scrolling view (a list): pulling it down while it is at its top
 * shows a header; releasing once the header is fully out starts a refresh, which lasts until
 * onHeaderRefreshFinish() is called.
 */
public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	private final HeaderView mHeaderView;
	private final int mRefreshHeight;
	private final int mTouchSlop;
	private OnHeaderRefreshListener mListener;
	private boolean mPullRefreshEnable = true;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownX, mDownY;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Release threshold of 60dp in pixels: at density 2 that is a 120px header, which takes
		// 240px of finger travel.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new HeaderView(context, null);
		// Added at index 0 in the constructor, before any inflated children, so the first child
		// from a layout file lands at index 1, where canPull looks for the content.
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mListener = listener;
	}

	public HeaderView getHeaderView() {
		return mHeaderView;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	/**
	 * Ends the refresh and hides the header.
	 */
	public void onHeaderRefreshFinish() {
		mRefreshing = false;
		mHeaderView.setState(HeaderView.PULL);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private boolean canPull(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		if (!mPullRefreshEnable || mRefreshing || dy <= mTouchSlop
				|| Math.abs(ev.getX() - mDownX) > dy) {
			return false;
		}
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		// canScrollVertically(-1) stays true while the content can still scroll toward its top, so
		// a pull starts only at the very top; with no content child any qualifying drag pulls.
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is recorded here because, once a move is intercepted, onTouchEvent
			// never sees the down event.
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (canPull(ev)) {
				mPulling = true;
				// Returning true takes the rest of the gesture from the list and sends it to
				// onTouchEvent.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Reached when no child consumed the down, as on empty space; returning true keeps the
			// gesture here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && canPull(ev)) {
				mPulling = true;
			}
			if (mPulling) {
				// The header grows by half the finger's travel from the down point: a 150px drag
				// gives a 75px header, and dragging back above the start gives 0.
				int height = Math.max(0, (int) (ev.getY() - mDownY) / 2);
				setHeaderHeight(height);
				mHeaderView.setState(height >= mRefreshHeight ? HeaderView.RELEASE : HeaderView.PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				int height = mHeaderView.getLayoutParams().height;
				// Only a real lift at or past the threshold refreshes; a cancel or a shorter pull
				// collapses the header.
				if (height >= mRefreshHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					// During the refresh the header is held at exactly the threshold height,
					// however far it was pulled.
					setHeaderHeight(mRefreshHeight);
					mHeaderView.setState(HeaderView.REFRESHING);
					if (mListener != null) {
						mListener.onHeaderRefresh(this);
					}
				} else {
					setHeaderHeight(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The header shown above the list: a progress picture that turns while refreshing, and a
	 * line of text telling what a release will do.
	 */
	public static class HeaderView extends LinearLayout {

		static final int PULL = 0;
		static final int RELEASE = 1;
		static final int REFRESHING = 2;

		private final ImageView mProgress;
		private final TextView mTips;
		private final RotateAnimation mRotate;

		public HeaderView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			int size = (int) (24 * context.getResources().getDisplayMetrics().density);
			mProgress = new ImageView(context);
			mProgress.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LayoutParams lp = new LayoutParams(size, size);
			lp.rightMargin = size / 2;
			addView(mProgress, lp);
			mTips = new TextView(context);
			mTips.setTextColor(0xFF555555);
			mTips.setText(R.string.pull_to_refresh);
			addView(mTips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// One full turn per second around the image's center, repeating until setState clears
			// it.
			mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotate.setDuration(1000);
			mRotate.setRepeatCount(Animation.INFINITE);
			mRotate.setInterpolator(new LinearInterpolator());
		}

		public void setHeaderProgressBarDrawable(Drawable drawable) {
			mProgress.setImageDrawable(drawable);
		}

		void setState(int state) {
			// Only REFRESHING animates the image; PULL and RELEASE set the text and stop any
			// running turn, which is how onHeaderRefreshFinish stops the animation.
			if (state == REFRESHING) {
				mTips.setText(R.string.refreshing);
				mProgress.startAnimation(mRotate);
			} else {
				mTips.setText(state == RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
				mProgress.clearAnimation();
			}
		}
	}
}
