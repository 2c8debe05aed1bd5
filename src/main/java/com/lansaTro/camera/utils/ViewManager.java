/*
 * Sets a view's width and height, and optionally margins, in pixels, through layout params of the
 * class that matches its parent: LinearLayout, FrameLayout or RelativeLayout. Each helper edits
 * the view's existing params in place, or creates new ones when it has none, then calls
 * setLayoutParams so the change triggers a relayout. A null view is logged and ignored.
 */
package com.lansaTro.camera.utils;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ViewManager {
	public static void setLayoutParams(View v, int w, int h) {
		if (null == v) {
			Log.e("viewManager", "v is null");
			return;
		}
		// The cast requires any existing params to be LinearLayout.LayoutParams; a view inside
		// another parent type throws ClassCastException here.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		if (null == layoutParams) {
			layoutParams = new LinearLayout.LayoutParams(w, h);
		} else {
			layoutParams.width = w;
			layoutParams.height = h;
		}
		v.setLayoutParams(layoutParams);
	}

	public static void setFrameLayoutParams(View v, int w, int h) {
		if (null == v) {
			Log.e("viewManager", "v is null");
			return;
		}
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v
				.getLayoutParams();
		if (null == layoutParams) {
			layoutParams = new FrameLayout.LayoutParams(w, h);
		} else {
			layoutParams.width = w;
			layoutParams.height = h;
		}
		v.setLayoutParams(layoutParams);
	}

	public static void setLayoutParams(View v, int w, int h, int l, int t,
			int r, int b) {
		if (null == v) {
			Log.e("viewManager", "v is null");
			return;
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		if (null == layoutParams) {
			layoutParams = new LinearLayout.LayoutParams(w, h);
		} else {
			layoutParams.width = w;
			layoutParams.height = h;
		}
		// Margins are set in left, top, right, bottom order, on both existing and newly created
		// params.
		layoutParams.setMargins(l, t, r, b);
		v.setLayoutParams(layoutParams);
	}

	public static void setReLayoutParams(View v, int w, int h) {
		if (null == v) {
			Log.e("viewManager", "v is null");
			return;
		}
		// Any existing params must be RelativeLayout.LayoutParams, so the view must sit inside a
		// RelativeLayout. Rules such as alignment are kept, because only width and height are
		// changed.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		if (null == layoutParams) {
			layoutParams = new RelativeLayout.LayoutParams(w, h);
		} else {
			layoutParams.width = w;
			layoutParams.height = h;
		}
		v.setLayoutParams(layoutParams);
	}

}
