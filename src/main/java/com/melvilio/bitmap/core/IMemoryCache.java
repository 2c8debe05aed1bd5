/*
 * Contract for an in-memory bitmap cache keyed by strings, supporting insert, lookup, single
 * removal and clearing everything.
 */
package com.melvilio.bitmap.core;

import android.graphics.Bitmap;

public interface IMemoryCache {
	public void put(String key, Bitmap bitmap);
	public Bitmap get(String key);
	public void remove(String key);
	public void evictAll();
}
