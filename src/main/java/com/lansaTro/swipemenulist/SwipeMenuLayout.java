/*
 * Base row layout that finds its content and menu children once it is inflated and shows the menu
 * by changing its own scroll offset. The Scroller holds the animation state: smoothCloseMenu
 * starts it, and computeScroll applies one step per frame until it finishes.
 */
package com.lansaTro.swipemenulist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lansaTro.camera.R;

/**
 * A row that holds a content view and a menu view hidden behind it. The content is the child
 * with id smContentView (or the first child); the menu is the other child. The menu is shown by
 * scrolling this layout; the direction and the gesture belong to the subclass.
 */
public abstract class SwipeMenuLayout extends FrameLayout {

	protected View mContentView;
	protected View mMenuView;
	protected Scroller mScroller;

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContentView = findViewById(R.id.smContentView);
		// findViewById also searches deeper descendants, so a match that is not a direct child is
		// replaced by the first child.
		if (mContentView == null || mContentView.getParent() != this) {
			mContentView = getChildAt(0);
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != mContentView) {
				// The first direct child other than the content becomes the menu; with a single
				// child mMenuView stays null.
				mMenuView = getChildAt(i);
				break;
			}
		}
	}

	/**
	 * Scrolls the menu out of sight over the given number of milliseconds.
	 */
	public void smoothCloseMenu(int duration) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mScroller.startScroll(getScrollX(), getScrollY(), -getScrollX(), -getScrollY(), duration);
		invalidate();
	}

	boolean isMenuOpen() {
		// Any nonzero offset counts as open, including a row caught partway through a drag or an
		// animation.
		return getScrollX() != 0 || getScrollY() != 0;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Asks for another frame, so computeScroll runs again until computeScrollOffset
			// reports the animation done.
			postInvalidate();
		}
	}
}
