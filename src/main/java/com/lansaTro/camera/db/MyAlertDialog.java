/*
 * Wraps an AlertDialog whose content is the inflated alert_dialog layout, showing a title and two
 * text buttons. The constructor builds everything through init, and both buttons start out only
 * dismissing the dialog. setYesClickListener and setNoClickListener replace those handlers, so the
 * dialog then closes only if the new listener dismisses it. Display it through show, since that is
 * where the custom view is attached.
 */
package com.lansaTro.camera.db;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lansaTro.camera.R;

public class MyAlertDialog {
	String title;
	String yes_btn;
	String no_btn;
	View convertView;
	AlertDialog alert;
	TextView tv_yes;
	TextView tv_no;
	Context context;
	public MyAlertDialog(Context context,String title,String yes_btn,String no_btn){
		this.context = context;
		this.title = title;
		this.yes_btn = yes_btn;
		this.no_btn = no_btn;
		init();
	}
	
	public void init(){
		// 通过LayoutInflater获取ContentView
		convertView = LayoutInflater.from(context).inflate(
				R.layout.alert_dialog, null);
		((TextView) convertView.findViewById(R.id.title_tv)).setText(title);
		tv_no = (TextView) convertView.findViewById(R.id.btn_no);
		tv_yes = (TextView) convertView.findViewById(R.id.btn_yes);
		tv_no.setText(no_btn);
		tv_yes.setText(yes_btn);
		// The mydialog style comes through the two-argument Builder; no title or buttons are set
		// on the builder, so the look comes from that style and convertView.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.mydialog);
		alert = builder.create();
		// dialog中的确定按钮
		tv_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		// dialog中的取消按钮
		tv_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}
	
	/**
	 * The content view is set after show() because AlertDialog installs its own layout when first
	 * shown, which would replace a view set earlier.
	 */
	public void show(){
		alert.show();
		
		// 将自定义的ContentView设置给Dialog
		alert.setContentView(convertView);
	}
	
	public AlertDialog getDialog(){
		return alert;
	}
	/**
	 * Replaces the default dismiss-only listener.
	 */
	public void setYesClickListener(View.OnClickListener onclick){
		tv_yes.setOnClickListener(onclick);
	}
	public void setNoClickListener(View.OnClickListener onclick){
		tv_no.setOnClickListener(onclick);
	}
}
