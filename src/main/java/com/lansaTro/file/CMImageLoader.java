/*
 * Keeps one process-wide LruCache of thumbnails, limited by their byte size, and decodes
 * thumbnails for it. Videos go through a grabbed frame scaled down to the wanted width; pictures
 * go through BitmapFactory subsampling. Callers decode with the static method and store the result
 * themselves, since the cache never decodes on a miss.
 */
package com.lansaTro.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.lansaTro.camera.utils.Utils;

/**
 * Thumbnails of the album's pictures and videos, decoded small and kept in a memory cache keyed
 * by path.
 */
public class CMImageLoader {
	private static CMImageLoader instance;
	private final LruCache<String, Bitmap> memoryCache;

	private CMImageLoader() {
		// An eighth of the heap the app may use, counted in KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		// Entries are counted in KB as well, so they compare with the limit; a 512 MB heap allows
		// 65 536 KB.
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized CMImageLoader getInstance() {
		if (instance == null) {
			instance = new CMImageLoader();
		}
		return instance;
	}

	/** The cached thumbnail of path, or null. */
	public Bitmap getBitmapFromMemoryCache(String path) {
		if (path == null) {
			return null;
		}
		return memoryCache.get(path);
	}

	/** Keeps bitmap as the thumbnail of path; a null bitmap (nothing decoded) is not kept. */
	public void addBitmapToMemoryCache(String path, Bitmap bitmap) {
		// An existing entry for the path is kept, not replaced.
		if (path != null && bitmap != null && memoryCache.get(path) == null) {
			memoryCache.put(path, bitmap);
		}
	}

	/**
	 * A thumbnail of the picture or video at path, about reqWidth pixels wide (a picture is
	 * decoded with the largest power-of-two reduction that keeps it at least that wide); null if
	 * the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth) {
		int type = FileType.getFileType(path);
		if (type == FileType.TYPE_MP4 || type == FileType.TYPE_AVI || type == FileType.TYPE_3GP
				|| type == FileType.TYPE_RMVB) {
			Bitmap frame = Utils.getVideoThumbnail(path);
			if (frame == null || frame.getWidth() <= reqWidth) {
				return frame;
			}
			// Keeps the aspect ratio: 1280 × 720 at reqWidth 200 becomes 200 × 112.
			int height = Math.max(1, frame.getHeight() * reqWidth / frame.getWidth());
			Bitmap scaled = Bitmap.createScaledBitmap(frame, reqWidth, height, true);
			// The recycle is skipped when the same bitmap comes back, so the returned bitmap is
			// never recycled.
			if (scaled != frame) {
				frame.recycle();
			}
			return scaled;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For example, 4000 wide at reqWidth 300: a sample of 8 gives 500 and 16 would give 250,
		// so the sample is 8.
		while (options.outWidth / (sample * 2) >= reqWidth) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
