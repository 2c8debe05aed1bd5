/*
 * Checks a server for a newer build of the installed app, downloads the package and hands it to
 * the system installer. The expected order is connectForInfo to fill the version fields from an
 * XML description, versionIsOld to compare codes, then showdialog. Its download button starts a
 * worker thread running connectForAPKDownload and opens the progress dialog from
 * showdownloaddialog. The worker reports through the caller's handler with what 1, and arg1 1 for
 * a verified package or 0 otherwise, after which installApk can launch the installer. A polling
 * thread and innerhandler refresh the speed and percent labels until downloadDone is set.
 */
package com.lansaTro.camera.db;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

public class UpDateApk {
	/**
	 * Stays 1 when the XML has no versioncode tag, and versionIsOld then compares against 1.
	 */
	int VersionCode = 1;// 版本code
	String VersionName;
	String Time_update;
	String Size_apk;
	String Description;
	String Url_version;// 版本信息地址
	String Url_apk;// apk下载地址
	String Path;// 保存地址
	File file;
	String TAG = "UpDateApk";
	Context context;
	AlertDialog m_progressDlg;
	ProgressBar progressBar;
	/**
	 * Written by the download thread in writeDate; read by the polling thread and innerhandler.
	 */
	int percentnum;
	TextView speed;
	TextView percent;
	Handler handler;// 下载结束的回调
	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;
	/**
	 * volatile because the download thread sets it and the polling thread in showdownloaddialog
	 * reads it to stop.
	 */
	private volatile boolean downloadDone = false;
	
	public UpDateApk(Context context,String Url_version,String Path,Handler handler){
		this.context = context;
		this.Url_version = Url_version;
		this.Path = Path;
		this.handler = handler;
	}
	
	/*
	 * 获取版本信息 返回值为是否获取成功
	 */
	public boolean connectForInfo() throws Exception{
		boolean flag = false;
		URL url = new URL(Url_version);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(10000);
		// Only a 200 response is parsed; any other status returns false, while connection and
		// parse errors propagate as exceptions.
		if (conn.getResponseCode()==200) {			
			InputStream in = conn.getInputStream();
			readString(in);
			flag = true;
		}
		
		return flag;
	}
	
	public void readString(InputStream in) throws Exception{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "utf-8");
		int type = parser.getEventType();
		// A known start tag's text is read with nextText and stored, unknown tags are skipped, and
		// a repeated tag overwrites the earlier value. A non-numeric versioncode throws
		// NumberFormatException to the caller.
		while(type != XmlPullParser.END_DOCUMENT){
			switch(type){
			case XmlPullParser.START_TAG:
				if ("versioncode".equals(parser.getName())) {
					setVersionCode(Integer.parseInt(parser.nextText()));
				}else if ("versionname".equals(parser.getName())) {
					setVersionName(parser.nextText());
				}else if ("description".equals(parser.getName())) {
					setDescription(parser.nextText());
				}else if ("url_apk".equals(parser.getName())) {
					setUrl_apk(parser.nextText());
				}
				else if ("time_update".equals(parser.getName())) {
					setTime_update(parser.nextText());
				}
			else if ("size_apk".equals(parser.getName())) {
				setSize_apk(parser.nextText());
			}
				break;
			}
			type = parser.next();
		}
	}
	
	public boolean versionIsOld() throws Exception{
		    //获取当前版本code
	        PackageManager pm = context.getPackageManager();  
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
	        int VersionCode_pre = pi.versionCode;  
		// True only when the installed code is strictly lower, so an equal code is not an update.
		if (VersionCode_pre<VersionCode) {
			return true;
		}else{
			return false;
		}
	}
	
	public boolean connectForAPKDownload() throws Exception{
		boolean flag = false;
		// Url_apk must already be set by readString or setUrl_apk.
		URL url = new URL(Url_apk);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(10000);
		// No status check here; HttpURLConnection.getInputStream throws for 4xx and 5xx statuses,
		// so those arrive as exceptions rather than a false result.
		InputStream in = conn.getInputStream();
		flag = writeDate(in,conn.getContentLength());
		// The signature check runs only after the full length arrived, and its result replaces the
		// download result.
		if (flag) {
			flag = archiveMatchesInstalledSigner();
		}
		return flag;
	}
	
	private boolean archiveMatchesInstalledSigner() throws Exception{
		PackageManager pm = context.getPackageManager();
		// Reads the package name and signing certificates straight from the downloaded file; null
		// means the file could not be parsed as a package.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		// Arrays.equals compares the certificate lists element by element in order, so the
		// download must carry exactly the installed app's signatures.
		return Arrays.equals(archive.signatures, installed.signatures);
	}
	
	private boolean writeDate(InputStream in,int size) throws Exception{
		boolean flag = false;
		int len = 0;
		// Overwrites any existing file at Path. progressBar must already exist, because this
		// method uses it and showdownloaddialog creates it.
		file = new File(Path);
		FileOutputStream fos = new FileOutputStream(file);
		BufferedInputStream bis = new BufferedInputStream(in);
		byte[] bytes = new byte[1024];
		int count = 0;
		// Rescales the bar from 100 to the byte size, so progress counts bytes from here on.
		progressBar.setMax(size);
		while ((len = bis.read(bytes))!=-1) {
			fos.write(bytes,0,len);
			count+=len;
			progressBar.setProgress(count);
			// The long multiply keeps count*100 from overflowing int: 5,242,880 of 10,485,760
			// bytes gives 50.
			percentnum = (int) (count * 100L / size);
		}
		
		fos.close();
		bis.close();
		in.close();
		// Success needs at least the advertised length. getContentLength gives -1 when the server
		// sends none, and then any finished read passes.
		if (count>=size) {
			flag =  true;
		}
		return flag;
	}
	
	/*
	 * 安装apk
	 */
	public void installApk(){
		// file is set by writeDate, so this is only valid after a download.
		m_progressDlg.dismiss();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	public void showdialog(){
		View convertView = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
		((TextView)convertView.findViewById(R.id.versionname)).setText(getVersionName());
		((TextView)convertView.findViewById(R.id.time_update)).setText(getTime_update());
		((TextView)convertView.findViewById(R.id.size_apk)).setText(getSize_apk());
		TextView tv = (TextView)convertView.findViewById(R.id.description_tv);
		tv.setText(getDescription());
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog mDialog = builder.create();
		// show() precedes setContentView because AlertDialog installs its own layout on first show
		// and would replace an earlier view.
		mDialog.show();
		mDialog.setContentView(convertView);
		
		convertView.findViewById(R.id.download_no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});
		
		convertView.findViewById(R.id.download_yes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reset before the worker starts so the polling loop of this download begins in
				// the running state.
				downloadDone = false;
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// arg1 is 1 for a complete, signature-matching package and 0 for a short
						// download, a mismatch or any exception.
						Message msg = new Message();
						msg.what = 1;
						try {
							msg.arg1 = connectForAPKDownload()?1:0;
						} catch (Exception e) {
							m_progressDlg.dismiss();
							msg.arg1 = 0;
							e.printStackTrace();
						}
						// Set before notifying the handler so the polling loop ends even when
						// percentnum never reaches 100.
						downloadDone = true;
						handler.sendMessage(msg);
					}
				});
				thread.start();
				mDialog.dismiss();
				showdownloaddialog();
			}
		});
	}
	
	/**
	 * The speed thread polls every 400 ms until percentnum passes 99 or the download ends. Each tick
	 * posts message 1 to innerhandler, which updates the text views on its thread.
	 */
	public void showdownloaddialog(){
		View convertView = LayoutInflater.from(context).inflate(R.layout.download_dialog, null);
		((TextView)convertView.findViewById(R.id.title_tv)).setText(R.string.text_downloading);
		speed = (TextView)convertView.findViewById(R.id.tv_speed);
		percent = (TextView)convertView.findViewById(R.id.tv_pencent);
		progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
		// Initial scale of 100; writeDate later resets the maximum to the byte size.
		progressBar.setMax(100);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		m_progressDlg = builder.create();
		m_progressDlg.show();
		m_progressDlg.setContentView(convertView);
		// Back presses and outside touches cannot close it; only tv_cancle, a caught download
		// exception or installApk dismiss it.
		m_progressDlg.setCancelable(false);   
		m_progressDlg.setCanceledOnTouchOutside(false);  
		Thread upspeed = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(percentnum <= 99 && !downloadDone){
					try {
						Thread.sleep(400);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								innerhandler.sendEmptyMessage(1);
							}
						}).start();
					} catch (InterruptedException e) {
						Utils.log(1, TAG, "speed.setText error!!");
					e.printStackTrace();
					}
				}
			}
		});
		upspeed.start();
		convertView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closes only the dialog; the download and polling threads keep running and the
				// handler still gets its message.
				m_progressDlg.dismiss();
			}
		});
		
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread constructing UpDateApk, which must
	 * own one, normally the UI thread, for the setText calls.
	 */
	Handler innerhandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				speed.setText(""+showNetSpeed());
				percent.setText(""+percentnum);
				break;
			}
		}
	};
	
	// 获取总下载量
		private long getTotalRxBytes() {
			// Gives device-wide received bytes in KB, or 0 when this app's per-uid statistics are
			// UNSUPPORTED.
			return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
					: (TrafficStats.getTotalRxBytes() / 1024);// 转为KB
		}
	// 显示网络下载速度
		private String showNetSpeed() {
			long nowTotalRxBytes = getTotalRxBytes();
			long nowTimeStamp = System.currentTimeMillis();
			// KB difference over elapsed milliseconds, times 1000 for KB per second: 200 KB in 400
			// ms gives 200*1000/400 = 500. On the first call both last values are 0, so that
			// reading spreads all traffic since boot over the epoch time.
			long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));// 毫秒转换
			lastTimeStamp = nowTimeStamp;
			lastTotalRxBytes = nowTotalRxBytes;
			String netspeed = String.valueOf(speed) + "Kb/s";
			return netspeed;
		}
		
	public int getVersionCode() {
		return VersionCode;
	}
	public String getTime_update() {
		return Time_update;
	}

	public void setTime_update(String time_update) {
		Time_update = time_update;
	}
	public String getSize_apk() {
		return Size_apk;
	}

	public void setSize_apk(String size_apk) {
		Size_apk = size_apk;
	}
	public void setVersionCode(int versionCode) {
		VersionCode = versionCode;
	}
	public String getVersionName() {
		return VersionName;
	}
	public void setVersionName(String versionName) {
		VersionName = versionName;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getUrl_version() {
		return Url_version;
	}
	public void setUrl_version(String url_version) {
		Url_version = url_version;
	}
	public String getUrl_apk() {
		return Url_apk;
	}
	public void setUrl_apk(String url_apk) {
		Url_apk = url_apk;
	}
	public String getPath() {
		return Path;
	}
	public void setPath(String path) {
		Path = path;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
}
