/*
 * Decodes a picture file in two passes: the first reads only its bounds, and the second decodes
 * the pixels at the power-of-two sample size found between them.
 */
package com.lansaTro.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * Decodes the picture file at path, halving its size until it fits within maxWidth x
	 * maxHeight. Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeBitmap(Context context, String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For example, a 4000x3000 file with a 1000x1000 limit stops at sample 4, since 4000/4 =
		// 1000 is no longer above the limit. An undecodable file reports sizes of -1 and keeps
		// sample 1.
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
