/*
 * Handles touches itself. A still press on a row arms startDrag, which snapshots that row as a
 * bitmap. While the bitmap exists, every event goes to onDrag, which moves the item toward the row
 * under the finger through the adapter and scrolls near the edges. stopDrag clears the bitmap and
 * resets the adapter flags. While dragging, drawing skips the child at mDragPosition and paints
 * the bitmap under the finger.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.lansaTro.camera.adapter.DeviceAdapter;

/**
 * Device list whose rows can be put in a new order: a long press on a row lifts it, moving the
 * finger carries it over the other rows and lifting the finger drops it. The order is changed
 * through the drag methods of DeviceAdapter.
 */
public class DragListView extends ListView {

	private final int mTouchSlop;
	private final Paint mDragPaint = new Paint();
	private int mDownX, mDownY;
	private int mDragY;
	private int mDragOffsetY;
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;

	private final Runnable mStartDrag = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDragPaint.setAlpha(180);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Once a drag has started, the list itself gets no more events, so it neither scrolls by
		// touch nor clicks.
		if (mDragBitmap != null) {
			onDrag(ev);
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			mDragY = mDownY;
			// A drag is armed only over a row of a DeviceAdapter list. The delayed start is
			// cancelled if the finger moves past the slop or lifts first.
			if (getAdapter() instanceof DeviceAdapter && pointToPosition(mDownX, mDownY) != INVALID_POSITION) {
				postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mDragY = (int) ev.getY();
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				removeCallbacks(mStartDrag);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mStartDrag);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag() {
		int position = pointToPosition(mDownX, mDownY);
		// pointToPosition gives an adapter position; subtracting the first visible position turns
		// it into a child index.
		View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
			return;
		}
		// The rows and the list stop handling the press that became a drag.
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));
		// The picture keeps the same grip under the finger: with the finger at 130 in a row whose
		// top is at 100, the bitmap stays 30 px above the finger.
		mDragOffsetY = mDownY - row.getTop();
		mDragPosition = position;

		DeviceAdapter adapter = (DeviceAdapter) getAdapter();
		adapter.setLastFlag(-1);
		adapter.setHeight(row.getHeight());
		adapter.setInvisiblePosition(position);
		adapter.setCurrentDragPosition(position);
		adapter.showDropItem(false);
		adapter.setDragable(true);
		invalidate();
	}

	private void onDrag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = (int) ev.getY();
			int target = pointToPosition(getWidth() / 2, mDragY);
			// Between rows or beyond them, pointToPosition finds nothing; above the first child or
			// below the last, the nearest visible row is used instead.
			if (target == INVALID_POSITION && getChildCount() > 0) {
				if (mDragY < getChildAt(0).getTop()) {
					target = getFirstVisiblePosition();
				} else if (mDragY > getChildAt(getChildCount() - 1).getBottom()) {
					target = getLastVisiblePosition();
				}
			}
			if (target != INVALID_POSITION && target != mDragPosition) {
				moveDragItem(target);
			}
			// Near the top or bottom edge the list scrolls so rows out of sight can be reached.
			int step = mDragBitmap.getHeight() / 3;
			// The edge zones are a sixth of the height each: in a 600 px list, above 100 or below
			// 500. Each move there scrolls a third of a row height over 100 ms.
			if (mDragY < getHeight() / 6) {
				smoothScrollBy(-step, 100);
			} else if (mDragY > getHeight() * 5 / 6) {
				smoothScrollBy(step, 100);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
	}

	private void moveDragItem(int target) {
		DeviceAdapter adapter = (DeviceAdapter) getAdapter();
		// The reorder goes through the adapter's copy, exchange and paste calls in that order. The
		// hidden place then follows to target.
		adapter.copyList();
		adapter.exchangeCopy(mDragPosition, target);
		adapter.pastList();
		mDragPosition = target;
		adapter.setInvisiblePosition(target);
		adapter.setCurrentDragPosition(target);
		adapter.notifyDataSetChanged();
	}

	private void stopDrag() {
		// The bitmap is freed at once and nulled right after, so nothing draws or drags with it.
		mDragBitmap.recycle();
		mDragBitmap = null;
		mDragPosition = INVALID_POSITION;
		if (getAdapter() instanceof DeviceAdapter) {
			DeviceAdapter adapter = (DeviceAdapter) getAdapter();
			adapter.setInvisiblePosition(INVALID_POSITION);
			adapter.setCurrentDragPosition(INVALID_POSITION);
			adapter.showDropItem(true);
			adapter.setDragable(false);
		}
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The lifted row leaves a gap at its place; its picture follows the finger.
		if (mDragBitmap != null && getFirstVisiblePosition() + indexOfChild(child) == mDragPosition) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn after the children so it lies over them, at the list's left edge.
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffsetY, mDragPaint);
		}
	}
}
