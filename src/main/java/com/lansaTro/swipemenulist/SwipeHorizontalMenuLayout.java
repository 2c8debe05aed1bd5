/*
 * Supplies the horizontal gesture for SwipeMenuLayout. The menu is laid out just past the right
 * edge and revealed by scrolling this layout, with getScrollX() kept between 0 and the menu width.
 * A horizontal drag past the touch slop is taken from the list and follows the finger. On release
 * the Scroller animates the row to fully open or fully closed.
 */
package com.lansaTro.swipemenulist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Swipe menu row whose menu lies to the right of the content: swiping left reveals it, swiping
 * right or tapping the content hides it again.
 */
public class SwipeHorizontalMenuLayout extends SwipeMenuLayout {

	private static final int DURATION = 250;

	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private int getMenuWidth() {
		return mMenuView == null ? 0 : mMenuView.getMeasuredWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int l = getPaddingLeft();
		int t = getPaddingTop();
		if (mContentView != null) {
			mContentView.layout(l, t, l + mContentView.getMeasuredWidth(), t + mContentView.getMeasuredHeight());
		}
		if (mMenuView != null) {
			// The menu starts at the inner right edge, out of sight until the layout scrolls.
			int menuLeft = width - getPaddingRight();
			mMenuView.layout(menuLeft, t, menuLeft + mMenuView.getMeasuredWidth(), t + mMenuView.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// When the down lands on an open row's content (touch x plus scroll offset left of the
			// width), it is intercepted, and its UP then reaches onTouchEvent without a drag,
			// which closes the menu.
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// A new touch stops a running open or close animation where it is, so a drag continues
			// from the current offset.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// With the menu open, a touch on the content only closes the menu.
			return isMenuOpen() && ev.getX() + getScrollX() < getWidth();
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startDrag(MotionEvent ev) {
		if (mDragging) {
			return true;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// A drag starts only when there is a menu to show and a horizontal move past the slop that
		// is larger than the vertical one.
		if (getMenuWidth() > 0 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
			// Resetting mLastX here keeps the slop distance from making the row jump on the first
			// move.
			mLastX = ev.getX();
			if (getParent() != null) {
				// Keeps the list from taking the gesture over for vertical scrolling once a swipe
				// has begun.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				// Moving the finger left raises the scroll offset: with a 200px menu at offset 50,
				// a 30px move left gives 80, and the result is clamped to 0..200.
				int x = getScrollX() - (int) (ev.getX() - mLastX);
				x = Math.max(0, Math.min(getMenuWidth(), x));
				scrollTo(x, 0);
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past half the menu width the row snaps open, otherwise it closes; a release without
			// a drag closes it.
			if (mDragging && getScrollX() > getMenuWidth() / 2) {
				smoothOpenMenu(DURATION);
			} else {
				smoothCloseMenu(DURATION);
			}
			mDragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void smoothOpenMenu(int duration) {
		mScroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, duration);
		invalidate();
	}
}
