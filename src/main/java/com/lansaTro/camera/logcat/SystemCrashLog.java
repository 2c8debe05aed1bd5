/*
 * Records crashes to disk before the app dies. init installs one instance as the process-wide
 * default handler and remembers the handler it replaces. On an uncaught exception the instance
 * logs a line, writes a report file and then passes the exception to that remembered handler. Only
 * the application context is kept, so the handler, which lives as long as the process, holds no
 * activity.
 */
package com.lansaTro.camera.logcat;

import android.content.Context;
import android.os.Build;

import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps every uncaught exception in a file crash_<time>.txt under Manager.Path_log, then hands
 * it on to the handler that was there before, which ends the process as usual.
 */
public class SystemCrashLog implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "SystemCrashLog";
	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	private SystemCrashLog(Context context, Thread.UncaughtExceptionHandler previous) {
		this.context = context;
		this.previous = previous;
	}

	/**
	 * Installs the handler for the whole process. Later calls, from any activity, keep the one
	 * already installed.
	 */
	public static synchronized void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The instanceof check stops a second init from wrapping the first instance, which would
		// write each crash twice.
		if (!(current instanceof SystemCrashLog)) {
			Thread.setDefaultUncaughtExceptionHandler(new SystemCrashLog(context.getApplicationContext(), current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Utils.log(4, TAG, "uncaught exception in thread " + thread.getName() + ": " + ex);
		save(thread, ex);
		// Chaining keeps the platform's usual crash behaviour once the file is written; previous
		// is null only when no default handler was set before init.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	private void save(Thread thread, Throwable ex) {
		PrintWriter writer = null;
		try {
			File dir = new File(Manager.Path_log);
			dir.mkdirs();
			Date now = new Date();
			File file = new File(dir, "crash_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now) + ".txt");
			writer = new PrintWriter(new FileWriter(file));
			writer.println("Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			writer.println("App version: "
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			writer.println("Device: " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			writer.println("Thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
			Utils.log(4, TAG, "crash log not written: " + e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
