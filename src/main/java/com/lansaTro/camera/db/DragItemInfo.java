/*
 * Bundles an image view with any attached object; both fields are public.
 */
package com.lansaTro.camera.db;

import android.widget.ImageView;

public class DragItemInfo {
	public ImageView dragImgView;
	public Object obj;
}
