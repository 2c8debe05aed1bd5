/*
 * Shows a dialog that cannot be cancelled with the back key and passes taps on its content view to
 * a registered callback, through one instance shared by all callers. Each call to show builds a
 * new dialog and keeps only that one for dismiss, and setOnClickListener must be called before the
 * content can be tapped.
 */
package com.lansaTro.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lansaTro.camera.R;

public class CustomDialog implements View.OnClickListener {
	private Dialog dialog;
	/**
	 * Created on the first newInstance call, so the listener and dialog fields are shared by every
	 * caller of newInstance.
	 */
	static private  CustomDialog customDialog;
	private  OnClickListener listener;

	private CustomDialog() {
	}

	static public CustomDialog newInstance() {
		if (customDialog == null)
			customDialog = new CustomDialog();
		return customDialog;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;

	}

	private Dialog createLoadingDialog(Context context) {

		View v = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.custom_view);// 加载布局
		layout.setOnClickListener(this);
		Dialog loadingDialog = new Dialog(context, R.style.custom_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}

	public void show(Context context) {
		// The field is overwritten on each call, so after two calls to show, dismiss closes only
		// the second dialog.
		dialog = createLoadingDialog(context);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The listener is called without a null check, so a tap before setOnClickListener throws.
		listener.ensure();

	}

	public interface OnClickListener {
		public void ensure();
	}
}
