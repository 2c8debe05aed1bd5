/*
 * Formats byte counts and millisecond timestamps as display strings.
 */
package com.lansaTro.file;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Texts of the file list: sizes and times.
 */
public class TextUtil {

	/**
	 * A byte count as shown to the user: 512 gives "512 B", 1536 gives "1.5 KB", 1048576 gives
	 * "1 MB".
	 */
	public static String getSizeSting(long size) {
		// Up to two decimals with trailing zeros dropped, so 1.50 prints as 1.5 and 2.00 as 2.
		DecimalFormat format = new DecimalFormat("0.##");
		if (size < 1024) {
			return size + " B";
		} else if (size < 1024L * 1024) {
			return format.format(size / 1024.0) + " KB";
		} else if (size < 1024L * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + " MB";
		} else {
			return format.format(size / (1024.0 * 1024 * 1024)) + " GB";
		}
	}

	/** A time in milliseconds as local "yyyy-MM-dd HH:mm:ss". */
	public static String getDateStringString(long time) {
		// No zone is set on the formatter, so the device's default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
