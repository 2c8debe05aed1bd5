/*
 * Collects the process-wide state and helpers that the screens share. Static fields carry the open
 * database, the index of the open device and the verbose switch. log writes each line to logcat
 * and appends it to a file under Manager.Path_log, which is opened lazily and rotated by
 * refreshlogfile. The time, time-zone and traffic helpers return display text, and the traffic
 * ones keep counters between calls. The popup helpers inflate the shared tips, list, video or wait
 * layouts, show them and wire their close buttons.
 */
package com.lansaTro.camera.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.TrafficStats;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.db.DBHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide statics: the shared database, the one-device-screen lock, the log, the input
 * syntaxes, time and traffic texts, and the small popups the screens open.
 */
public class Utils {

	/** The app database, opened by MainActivity (and DPS_Service) and shared by every screen. */
	public static DBHelper dbhelper;
	/**
	 * The open database, shared by reference; nothing in this class opens or closes it.
	 */
	public static SQLiteDatabase db;
	/** Index in MainActivity.list of the device whose screen is open; -1 while none is. */
	public static int workDev = -1;
	/** Verbose mode: level 0 lines are logged only while this is on. */
	public static boolean morelog = false;

	/** A camera in AP mode names its own hotspot WIFIHEAD + its device ID. */
	public static final String WIFIHEAD = "IPC-";
	/**
	 * DEVICEIDSYNTAX2 cuts this pattern's last character and IPCWIFISYNTAX its first, so it must
	 * keep a one-character anchor at each end, '^' and '$', for both derived patterns to stay
	 * valid.
	 */
	public static final String DEVICEIDSYNTAX = CmdUtil.DEVICEIDSYNTAX;
	/** The "-TYPE" suffix of a device ID; the type is stored in DeviceList.deviceType, varchar(10). */
	public static final String DEVICEIDTYPE = "-[0-9A-Z]{1,10}$";
	/** A device ID followed by a type suffix, e.g. INEW-000010-NUZZM-G7A1. */
	public static final String DEVICEIDSYNTAX2 = DEVICEIDSYNTAX.substring(0, DEVICEIDSYNTAX.length() - 1)
			+ DEVICEIDTYPE;
	/** The SSID of a camera's own hotspot: WIFIHEAD followed by a device ID. */
	public static final String IPCWIFISYNTAX = "^" + WIFIHEAD + DEVICEIDSYNTAX.substring(1);
	/**
	 * The password rules are the camera command layer's own, so the input screens and the commands
	 * always agree.
	 */
	public static final String PWDSYNTAX = CmdUtil.PWDSYNTAX;
	public static final int PWDMINLENGTH = CmdUtil.PWDMINLENGTH;
	/**
	 * Letters, digits, spaces, '_' and '-', at most 32 characters (FramesGroup.groupName is
	 * varchar(32)).
	 */
	public static final String GROUPNAMESYNTAX = "^[\\p{L}\\p{N} _\\-]{1,32}$";

	/**
	 * refreshlogfile renames the current file to OLD_LOG_FILE, so exactly one earlier run is kept.
	 */
	private static final String LOG_FILE = "log.txt";
	private static final String OLD_LOG_FILE = "log.old.txt";
	/**
	 * The open append writer, or null until the first line after start or after a write error; it
	 * is only touched inside the synchronized methods.
	 */
	private static Writer logWriter;

	/**
	 * Writes a line to logcat and to the log file under Manager.Path_log. Levels: 0 verbose
	 * (only with morelog), 1 info, 3 warning, 4 and above error.
	 */
	public static void log(int level, String tag, String msg) {
		if (level <= 0 && !morelog) {
			return;
		}
		// For example, level 2 is neither error, warning nor verbose, so it goes out as INFO;
		// level 0 or below, let through by morelog, goes out as DEBUG.
		int priority = level >= 4 ? Log.ERROR : level == 3 ? Log.WARN : level <= 0 ? Log.DEBUG : Log.INFO;
		// valueOf makes a null message print as "null" instead of failing.
		String text = String.valueOf(msg);
		Log.println(priority, tag, text);
		// The file line keeps the numeric level next to the tag, so levels 1 and 2, both INFO in
		// logcat, stay distinct.
		writeLogFile(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + " "
				+ tag + ": " + text + "\n");
	}

	/**
	 * Starts the log file afresh at app start; the previous run's file is kept as log.old.txt.
	 */
	public static synchronized void refreshlogfile() {
		// The writer is closed first so it does not keep appending to the file after the rename;
		// the next log line opens a new log.txt.
		closeLogFile();
		File file = new File(Manager.Path_log, LOG_FILE);
		if (file.exists()) {
			File old = new File(Manager.Path_log, OLD_LOG_FILE);
			// The earlier old file is deleted before the rename, since renameTo may fail when the
			// target already exists.
			old.delete();
			file.renameTo(old);
		}
	}

	/** Opens the file on first use, i.e. once storage can be written. */
	private static synchronized void writeLogFile(String line) {
		if (logWriter == null) {
			File dir = new File(Manager.Path_log);
			// When storage cannot be written, the line goes to logcat only, and the file is tried
			// again on the next call.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return;
			}
			try {
				logWriter = new FileWriter(new File(dir, LOG_FILE), true);
			} catch (IOException e) {
				return;
			}
		}
		try {
			logWriter.write(line);
			logWriter.flush();
		} catch (IOException e) {
			// Dropping the writer after a failed write makes the next line reopen the file.
			closeLogFile();
		}
	}

	private static synchronized void closeLogFile() {
		if (logWriter != null) {
			try {
				logWriter.close();
			} catch (IOException e) {
				Log.w("Utils", "log file close: " + e);
			}
			logWriter = null;
		}
	}

	/**
	 * Keeps the heartbeat of the device whose screen is open (MainActivity.list.get(workDev))
	 * running.
	 */
	public static void startHeartThread() {
		// An index outside the list, including -1 when no device screen is open, does nothing.
		if (workDev >= 0 && workDev < MainActivity.list.size()) {
			MainActivity.list.get(workDev).startHeartThread();
		}
	}

	/**
	 * Now as text: mode 0 for file names (yyyyMMddHHmmssSSS), any other mode for display
	 * (yyyy/MM/dd).
	 */
	public static String getCurrentTime(int mode) {
		String pattern = mode == 0 ? "yyyyMMddHHmmssSSS" : "yyyy/MM/dd";
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** Now plus offset milliseconds, in the given SimpleDateFormat pattern. */
	public static String getCurrentDateTime(String pattern, int offset) {
		// offset is an int, so it reaches only about 24.8 days either way; for example, -3600000
		// gives an hour ago.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + offset));
	}

	/** The phone's standard time zone as "GMT+hh:mm" or "GMT-hh:mm". */
	public static String getCurrentTimeZone() {
		// getRawOffset leaves out daylight saving, so the zone is shown in standard time all year.
		int minutes = TimeZone.getDefault().getRawOffset() / 60000;
		char sign = minutes < 0 ? '-' : '+';
		// The sign is printed on its own and both parts are formatted from the absolute value, so
		// -210 minutes gives "GMT-03:30" and 330 gives "GMT+05:30".
		minutes = Math.abs(minutes);
		return String.format(Locale.US, "GMT%c%02d:%02d", sign, minutes / 60, minutes % 60);
	}

	private static long lastRxBytes;
	private static long lastRxTime;
	private static long startRxBytes;

	/** Bytes this app has received; the whole phone's count where per-app counts are missing. */
	private static long getRxBytes(Context context) {
		long bytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
		// UNSUPPORTED is -1; falling back to the whole phone's count keeps the speed and total
		// filled in, though they then include other apps' traffic.
		return bytes == TrafficStats.UNSUPPORTED ? TrafficStats.getTotalRxBytes() : bytes;
	}

	/** Download speed since the previous call, e.g. "120KB/s"; the first call gives 0KB/s. */
	public static String showNetSpeed(Context context) {
		long bytes = getRxBytes(context);
		long now = System.currentTimeMillis();
		long speed = 0;
		// The guards skip the first call and a zero interval, which would divide by zero.
		if (lastRxTime > 0 && now > lastRxTime) {
			// For example, 512000 bytes over 2000 ms give 512000*1000/2000/1024 = 250, shown as
			// "250KB/s"; a counter that went backwards is shown as 0.
			speed = Math.max(0, (bytes - lastRxBytes) * 1000 / (now - lastRxTime) / 1024);
		}
		// The counters are static and shared by all callers, so each call measures from the
		// previous call, whichever screen made it.
		lastRxBytes = bytes;
		lastRxTime = now;
		return speed + "KB/s";
	}

	/**
	 * Bytes received since the call with init true (made when playing starts), e.g. " 1.25MB".
	 */
	public static String getTotalBytes(Context context, boolean init) {
		long bytes = getRxBytes(context);
		if (init) {
			startRxBytes = bytes;
		}
		long total = Math.max(0, bytes - startRxBytes);
		// Below 1 MiB the KB count is truncated: 524288 bytes give " 512KB", while 1310720 bytes
		// give " 1.25MB".
		if (total < 1024 * 1024) {
			return " " + total / 1024 + "KB";
		}
		return String.format(Locale.US, " %.2fMB", total / (1024.0 * 1024.0));
	}

	/** A frame of the video file at path, or null when it cannot be read. */
	public static Bitmap getVideoThumbnail(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/** A "please wait" dialog, already shown; the caller dismisses it. */
	public static Dialog showWaitPopupWindow(Context context) {
		Dialog dialog = new Dialog(context, R.style.mydialog);
		dialog.setContentView(R.layout.utils_popup_wait);
		// Only outside touches are blocked; the back key still cancels it, since the dialog stays
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/** A message with an OK button, already shown, so that the caller can watch or end it. */
	public static AlertDialog showPopupWindow(Context context, String text) {
		return showTextDialog(context, text, 0);
	}

	/** A message, with the picture imgRes unless it is 0, and an OK button. */
	public static void showPopupWindow(Context context, String text, int imgRes) {
		showTextDialog(context, text, imgRes);
	}

	private static AlertDialog showTextDialog(Context context, String text, int imgRes) {
		View view = LayoutInflater.from(context).inflate(R.layout.utils_popup_tips, null);
		((TextView) view.findViewById(R.id.utils_popup_text)).setText(text);
		// With 0 the picture keeps whatever visibility the layout gives it; the tip windows below
		// always make it visible.
		if (imgRes != 0) {
			ImageView img = (ImageView) view.findViewById(R.id.utils_popup_img);
			img.setImageResource(imgRes);
			img.setVisibility(View.VISIBLE);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.mydialog);
		final AlertDialog alert = builder.create();
		alert.show();
		// The content view is set after show because the dialog installs its own layout when it is
		// first shown, which would replace a view set earlier.
		alert.setContentView(view);
		view.findViewById(R.id.utils_popup_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		return alert;
	}

	/** A tip over the anchor's window: the text textRes above the picture imgRes. */
	public static void showPopupWindow(Context context, View anchor, int textRes, int imgRes) {
		View view = LayoutInflater.from(context).inflate(R.layout.utils_popup_tips, null);
		((ImageView) view.findViewById(R.id.utils_popup_img)).setImageResource(imgRes);
		showTipWindow(view, anchor, textRes, true);
	}

	/**
	 * A tip over the anchor's window: the text textRes above the picture img (e.g. a QR code).
	 * With cancelOutside a touch outside closes it as well as the OK button.
	 */
	public static void showPopupWindow(Context context, View anchor, int textRes, Bitmap img, boolean cancelOutside) {
		View view = LayoutInflater.from(context).inflate(R.layout.utils_popup_tips, null);
		((ImageView) view.findViewById(R.id.utils_popup_img)).setImageBitmap(img);
		showTipWindow(view, anchor, textRes, cancelOutside);
	}

	private static void showTipWindow(View view, View anchor, int textRes, boolean cancelOutside) {
		((TextView) view.findViewById(R.id.utils_popup_text)).setText(textRes);
		view.findViewById(R.id.utils_popup_img).setVisibility(View.VISIBLE);
		// The last argument makes the window focusable, so it takes key events such as back while
		// it is open.
		final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that back and outside touches can dismiss the window on
		// older platform versions.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(cancelOutside);
		view.findViewById(R.id.utils_popup_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// The anchor only supplies the window token; the tip is centred on the screen, not placed
		// next to the anchor.
		window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/** A list of the adapter's rows; a tap closes it and sends handler what=1, arg1=row. */
	public static void showPopupWindow(Context context, BaseAdapter adapter, final Handler handler) {
		View view = LayoutInflater.from(context).inflate(R.layout.utils_popup_list, null);
		ListView list = (ListView) view.findViewById(R.id.utils_popup_list);
		list.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.mydialog);
		final AlertDialog alert = builder.create();
		alert.show();
		alert.setContentView(view);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				alert.dismiss();
				// handler must not be null; the message goes out after the list has closed, with
				// arg1 set to the tapped row.
				handler.obtainMessage(1, position, 0).sendToTarget();
			}
		});
	}

	/** Plays the video file at videoPath under title, already shown; closing it stops the video. */
	public static AlertDialog showPopupWindow(Context context, String videoPath, String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.utils_popup_video, null);
		((TextView) view.findViewById(R.id.utils_video_title)).setText(title);
		final VideoView video = (VideoView) view.findViewById(R.id.utils_video);
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.mydialog);
		final AlertDialog alert = builder.create();
		alert.show();
		alert.setContentView(view);
		// Stopping in the dismiss listener covers every way of closing, including the back key,
		// not just the close button.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				video.stopPlayback();
			}
		});
		view.findViewById(R.id.utils_video_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		video.setVideoPath(videoPath);
		video.start();
		return alert;
	}
}
