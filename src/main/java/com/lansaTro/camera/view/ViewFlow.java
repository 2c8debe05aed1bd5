/*
 * Lays every adapter view side by side, each as wide as the flow, and shows one page by scrolling
 * this group to currentScreen × width. Touches go to the children until a sideways move passes the
 * touch slop. From then on the drag moves the scroll directly, and release picks a page by fling
 * speed or by the nearest page and animates there with the Scroller through computeScroll. Every
 * scroll change, whether from a drag, a jump or the animation, is passed on to the FlowIndicator.
 * Any adapter change rebuilds all children and pulls currentScreen back into range.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager over an adapter: each item view fills the whole flow, a sideways drag or
 * fling moves to the next or previous page and it settles on a whole page. A tap reports the
 * shown page to the item click listener. The flow indicator follows the scroll.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Type of what follows the flow's pages. The indicator learns the page from the scroll
	 * position (FlowIndicator.onScrolled), so nothing more is asked of it here.
	 */
	public interface ViewSwitchListener {
	}

	private Adapter adapter;
	private FlowIndicator indicator;
	/**
	 * Page shown or being settled on, kept within 0..childCount-1, and 0 when there are no pages.
	 */
	private int currentScreen;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	/**
	 * x at ACTION_DOWN, used to test the slop. lastX is the previous x, so each move scrolls by
	 * its own change.
	 */
	private float downX;
	private float lastX;
	/**
	 * Shared by onInterceptTouchEvent and onTouchEvent; true once the gesture is a drag or it
	 * caught a running settle.
	 */
	private boolean dragging;

	/**
	 * Any change or invalidation of the data rebuilds every page.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts on the first page.
		currentScreen = 0;
		fill();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		// fill calls setViewFlow again after each rebuild.
		indicator.setViewFlow(this);
	}

	@Override
	public View getSelectedView() {
		return currentScreen < getChildCount() ? getChildAt(currentScreen) : null;
	}

	@Override
	public void setSelection(int position) {
		scroller.forceFinished(true);
		// For example, position 5 with 3 pages shows page 2. It jumps without animation and stops
		// any running settle first.
		currentScreen = Math.max(0, Math.min(position, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
	}

	/**
	 * Makes a fresh view for every item, with no view reuse, and adds them without a layout pass
	 * each; the single requestLayout at the end lays them all out.
	 */
	private void fill() {
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		currentScreen = Math.max(0, Math.min(currentScreen, count - 1));
		// getWidth is 0 before the first layout; onLayout scrolls to the page again once the size
		// is known.
		scrollTo(currentScreen * getWidth(), 0);
		if (indicator != null) {
			indicator.setViewFlow(this);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Every child gets exactly the flow's width. Unless the height is exact, children wrap
		// their content and the flow takes the tallest.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
				: getChildMeasureSpec(heightMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(maxHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans i × width to (i + 1) × width; at 720 px, page 2 spans 1440..2160.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		// Re-aligns to the page after a size change, unless a settle animation is still moving.
		if (changed && scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A down during a settle animation is intercepted at once, so the moving page can be
			// caught.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true takes the rest of the gesture away from the child.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		int width = getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				dragging = true;
			}
			downX = lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
				lastX = x;
			}
			if (dragging) {
				int maxX = Math.max(0, (getChildCount() - 1) * width);
				// Moving the finger right lowers scrollX: from x 300 to 340 the flow scrolls 40 px
				// left, kept between page 0 and the last page.
				int newX = (int) (getScrollX() + lastX - x);
				scrollTo(Math.max(0, Math.min(newX, maxX)), 0);
				lastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Velocity is in pixels per second; a positive value is a rightward fling, toward
				// the previous page.
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				int target;
				if (velocity > minFlingVelocity && currentScreen > 0) {
					target = currentScreen - 1;
				} else if (velocity < -minFlingVelocity && currentScreen < getChildCount() - 1) {
					target = currentScreen + 1;
				} else {
					// With no fling, rounds to the nearest page: with width 720 and scrollX 1100,
					// (1100 + 360) / 720 = 2.
					target = width > 0 ? (getScrollX() + width / 2) / width : 0;
				}
				snapToScreen(target);
			} else if (currentScreen < getChildCount()) {
				performItemClick(getChildAt(currentScreen), currentScreen,
						adapter.getItemId(currentScreen));
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : 0);
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		velocityTracker.recycle();
		velocityTracker = null;
	}

	private void snapToScreen(int screen) {
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = currentScreen * getWidth() - getScrollX();
		// Takes 2 ms per pixel, capped at 600 ms, so 150 px takes 300 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) * 2));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each step scrolls to the animated position and asks for another
		// frame until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
