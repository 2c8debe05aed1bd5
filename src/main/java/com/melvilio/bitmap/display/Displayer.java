/*
 * Callback contract for showing a bitmap on a view, with one method for a completed load that also
 * receives a display config and another for failure.
 */
package com.melvilio.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import com.melvilio.bitmap.core.BitmapDisplayConfig;

public interface Displayer {
    public void loadCompletedisplay(View imageView,Bitmap bitmap,BitmapDisplayConfig config);
    public void loadFailDisplay(View imageView,Bitmap bitmap);
}
