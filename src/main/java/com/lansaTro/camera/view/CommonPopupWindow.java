/*
 * The constructor inflates the layout with no parent, wraps it in a focusable PopupWindow of the
 * given size, then calls the two subclass hooks.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

/**
 * Popup built from a layout at a given size. A tap outside closes it. Subclasses find their
 * views in getContentView() in initView() and hook up their listeners in initEvent(); both run
 * at the end of the constructor.
 */
public abstract class CommonPopupWindow extends PopupWindow {

	public CommonPopupWindow(Context context, int layoutRes, int width, int height) {
		super(LayoutInflater.from(context).inflate(layoutRes, null), width, height, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		// These run inside the superclass constructor, before a subclass's own field initialisers
		// and constructor body, so they must not rely on values set there.
		initView();
		initEvent();
	}

	protected abstract void initView();

	protected abstract void initEvent();

	/**
	 * Where the popup is to go beside its anchor, as the caller's flag value.
	 */
	public static class LayoutGravity {
		private final int layoutGravity;

		public LayoutGravity(int layoutGravity) {
			this.layoutGravity = layoutGravity;
		}
	}
}
