/*
 * Shows a dialog previewing a saved picture and, when asked, sends the file through the system
 * share sheet using a content URI from the app's FileProvider. The preview bitmap is only
 * displayed; what is shared is always the file at filePath.
 */
package com.lansaTro.camera.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lansaTro.camera.R;

import java.io.File;

public class ShareUtil {

	/**
	 * Shows the picture just saved at filePath, with a button that offers the file to other apps
	 * (through the app's FileProvider, authority <package>.fileprovider) and one that closes.
	 */
	public static void showPopupWindow(final Activity activity, Bitmap preview, final String filePath) {
		// Showing a dialog for an activity that is finishing can fail with a window error, so the
		// call is dropped in that case.
		if (activity.isFinishing()) {
			return;
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.utils_popup_share, null);
		((ImageView) view.findViewById(R.id.utils_share_img)).setImageBitmap(preview);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.mydialog);
		final AlertDialog alert = builder.create();
		alert.show();
		// The content view is set after show because the dialog installs its own layout when it is
		// first shown, which would replace a view set earlier.
		alert.setContentView(view);
		view.findViewById(R.id.utils_share_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		view.findViewById(R.id.utils_share_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				try {
					Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
							new File(filePath));
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.utils_share)));
				} catch (Exception e) {
					Utils.log(4, "ShareUtil", "share " + filePath + " failed: " + e);
				}
			}
		});
	}
}
