/*
 * Builds a VIEW intent for a file on disk, choosing its MIME type from the file's extension and
 * sharing it as a content URI from the app's FileProvider so that the receiving app can read it.
 */
package com.lansaTro.file;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.lansaTro.camera.activity.CameraApplication;

import java.io.File;
import java.util.Locale;

/**
 * Opens a file of the album in another app.
 */
public class OpenFileUtil {

	/**
	 * An intent that shows the file at path in an app that handles its type (found from the
	 * extension). The file is handed over through the app's FileProvider (authority
	 * <package>.fileprovider) with read permission.
	 */
	public static Intent openFile(String path) {
		File file = new File(path);
		String name = file.getName();
		// The text after the last dot, lowercased; a name without a dot gives -1 + 1 = 0, so the
		// whole name is looked up as the extension.
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mime == null) {
			mime = "*/*";
		}
		CameraApplication app = CameraApplication.instance;
		Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mime);
		// NEW_TASK allows the intent to be started outside an activity, and the read grant lets
		// the chosen viewer open this one content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}
}
