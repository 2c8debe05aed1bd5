/*
 * On every down event, closes the open swipe menus on rows other than the touched one, then leaves
 * interception to ListView itself.
 */
package com.lansaTro.swipemenulist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView of SwipeMenuLayout rows: touching one row closes the menu left open on any other.
 */
public class SwipeMenuListView extends ListView {

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// The touched row is found from its adapter position minus the first visible position,
			// because getChildAt counts only the rows on screen.
			View touched = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Only rows currently laid out are checked, and the touched row is left to its own
				// gesture.
				if (child != touched && child instanceof SwipeMenuLayout
						&& ((SwipeMenuLayout) child).isMenuOpen()) {
					((SwipeMenuLayout) child).smoothCloseMenu(250);
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
