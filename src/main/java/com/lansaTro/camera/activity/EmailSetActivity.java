/*
 * Loads, edits, tests and saves a camera's e-mail alarm settings over the NetCore command channel.
 * onCreate registers the activity's handler with the chosen DeviceInfo and starts getThread, which
 * sends command 728. The handler parses the 728 reply into the form through setString. The buttons
 * copy the form into string fields with getString and start setThread. That thread sends command
 * 730 to save or command 732 to test. The shared key field tells setThread which of the two to
 * send.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.EmailInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.SwitchButton;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailSetActivity extends Activity implements View.OnClickListener{
	
	EditText et_server_name,et_port ;
	SwitchButton cb_encrypt;
	EditText et_sender;
	EditText et_receiver1,et_receiver2,et_receiver3;
	EditText et_pwd;
	TextView email_test_btn;
	Button ensureBtn;
	Button cancelBtn;
	ImageView img_email;
	TextView tv_pwd;

	int position;
	int index;
	String server="",port="25",encrypt="0";	
	String sender="";
	String pwd="123456";
	String receiver1="",receiver2="",receiver3="";
	int key=0;
	long lastClickTime = 0;
	long currentTime = 10001L;
	DeviceInfo device;
	ArrayList<EmailInfo> emailList = new ArrayList<EmailInfo>();
	
	/**
	 * Receives device replies and popup picks on the UI thread. Case 3 closes the screen, 728
	 * fills the form from the camera, 730 reports the save result and 1 applies a preset.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			Utils.log(1, "EmailSetActivity", "into EmailSetActivity.Handler");
			switch(msg.what)
			{
			case 3:
				Toast.makeText(EmailSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 728:
				String getinfo = (String) msg.obj;
				// A reply holding "error" is dropped, and the form keeps its empty layout values.
				if (getinfo.contains("error")) return;
				
				ArrayList<String> datalist = Commond.GET_CMD_RESULT(getinfo, getinfo.length());
				setString(datalist);
				break;
			case 730:
				// Any reply but status 0 keeps the screen open so the settings can be saved again.
				if (!String.valueOf(msg.obj).contains("var status=\"0\"")) {
					Toast.makeText(EmailSetActivity.this, R.string.failure_modify_toast, Toast.LENGTH_SHORT).show();
					break;
				}
				Toast.makeText(EmailSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Fills the form from the preset at emailList index msg.arg1, the handler having been
			// passed to the popup opened from img_email. Only the first receiver and the password
			// label change; the password text is left as typed.
			case 1:
				et_server_name.setText(""+EmailSetActivity.this.emailList.get(msg.arg1).server);
				et_port.setText(""+EmailSetActivity.this.emailList.get(msg.arg1).port);
				cb_encrypt.setState(EmailSetActivity.this.emailList.get(msg.arg1).encrypt);
				et_sender.setText(""+EmailSetActivity.this.emailList.get(msg.arg1).senderEmail);
				if(EmailSetActivity.this.emailList.get(msg.arg1).senderPassword == true){
					tv_pwd.setText(R.string.text_email_authcode);
				}else{
					tv_pwd.setText(R.string.email_set_pwd);
				}
				et_receiver1.setText(""+EmailSetActivity.this.emailList.get(msg.arg1).receiverEmail);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_email_set);
		init();
		

		// The position extra picks the device from MainActivity.list, defaulting to index 0.
		this.position = this.getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		
		// Registered before getThread starts, so the 728 reply is routed to this handler.
		device.setHandlerActivity(handler);
		index = device.getIndex();

		new getThread(EmailSetActivity.this).start();

		// Presets are only read when the img_email popup is opened, so filling them after the
		// request thread starts is enough.
		emailList.add(new EmailInfo(R.drawable.email_gmail, "smtp.gmail.com", 465, true, true,"googleID", false,"to@Email.com"));
		emailList.add(new EmailInfo(R.drawable.email_163, "smtp.163.com", 25, false,   true,"user@163.com", true,"to@Email.com"));
		emailList.add(new EmailInfo(R.drawable.email_qq, "smtp.qq.com", 465, true , true,"user@qq.com", true,"to@Email.com"));
		emailList.add(new EmailInfo(R.drawable.email_sina, "smtp.sina.com", 25, false, true,"user@sina.com", false,"to@Email.com"));
		emailList.add(new EmailInfo(R.drawable.email_yahoo, "smtp.mail.yahoo.com", 465, true, true,"user@yahoo.com", false,"to@Email.com"));
		emailList.add(new EmailInfo(0, "smtp.xxx.com", 25, false, true,"user@Email.com", false,"to@Email.com"));
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered again on every resume so replies reach this screen. The heartbeat restarts
		// only for device status 3 or 4; any other status closes the screen.
		device.setHandlerActivity(handler);
		if( (device.getStatus() == 3) || (device.getStatus() == 4) )
		    Utils.startHeartThread();
		else finish();
	}
	
    void init(){
    	this.et_server_name=(EditText) findViewById(R.id.et_server_name);
		this.et_port=(EditText) findViewById(R.id.et_port);
		this.cb_encrypt=(SwitchButton) findViewById(R.id.cb_encrypt);
    	this.et_sender=(EditText) findViewById(R.id.et_sender);
		this.et_pwd=(EditText) findViewById(R.id.et_pwd);
    	this.et_receiver1=(EditText) findViewById(R.id.et_receiver1);
    	this.et_receiver2=(EditText) findViewById(R.id.et_receiver2);
    	this.et_receiver3=(EditText) findViewById(R.id.et_receiver3);
    	this.email_test_btn = (TextView) findViewById(R.id.email_test_btn);
		this.ensureBtn=(Button) findViewById(R.id.ensureBtn);
		this.cancelBtn=(Button) findViewById(R.id.cancelBtn); 
    	img_email = (ImageView) this.findViewById(R.id.img_email);
    	
    	tv_pwd = (TextView) this.findViewById(R.id.tv_pwd);
    	
		email_test_btn.setOnClickListener(this);
		ensureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		img_email.setOnClickListener(this);
    }

	/**
	 * Snapshots every field into strings on the UI thread, so setThread reads plain values and
	 * never touches views. The switch state becomes "1" or "0".
	 */
	void getString() {
		this.server = ""+et_server_name.getText();
		this.port   = ""+et_port.getText();
		this.encrypt= cb_encrypt.getState()?"1":"0";
		this.sender = ""+et_sender.getText();
		this.pwd    = ""+et_pwd.getText();
		this.receiver1 = ""+et_receiver1.getText();
		this.receiver2 = ""+et_receiver2.getText();
		this.receiver3 = ""+et_receiver3.getText();
	}
	
	/**
	 * Reply fields are read by position: 0 server, 1 port, 2 encrypt flag, 5 password, 6 sender, 7
	 * receivers. An encrypt value other than "0" or "1" leaves the switch unchanged. Any
	 * exception, such as a list shorter than eight entries, is logged, and the fields already set
	 * stay filled.
	 */
	void setString(ArrayList<String> list) {
		try {
			this.et_server_name.setText(list.get(0));
			this.et_port.setText(list.get(1));
			if(list.get(2) != null && list.get(2).equals("0"))
				this.cb_encrypt.setState(false);
			else if(list.get(2) != null && list.get(2).equals("1"))
				this.cb_encrypt.setState(true);
			this.et_sender.setText(list.get(6));
			this.et_pwd.setText(list.get(5));

			// receivers arrive as one comma-separated field
			String[] data = new String[list.get(7).length() + 1];
            String regex; 
            String temp = list.get(7);
            regex = "(.*?),";
            temp += ",";
            int i = 0;
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(temp);
			while(m.find()) {
				data[i++] = m.group().replaceAll(",", "");
			}
            this.et_receiver1.setText(data[0]);
            this.et_receiver2.setText(data[1]);
            this.et_receiver3.setText(data[2]);
		} catch (Exception e) {
			Utils.log(4, "EmailSetActivity", " "+e.getMessage());
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_email:
			Utils.showPopupWindow(EmailSetActivity.this, new emailAdapter(this,this.emailList), handler);
			
			break;
		case R.id.email_test_btn:
			currentTime = Calendar.getInstance().getTimeInMillis();
	    	// Allows one test every 10 seconds. With lastClickTime 0 the first click passes. A
	    	// click at t+4000 gives 4000, which is at most 10000, so it only shows the repeat
	    	// toast. A negative gap, as after a clock change, also passes.
	    	if((currentTime - lastClickTime) <= 10000L && (currentTime - lastClickTime) >= 0){
	    		Toast.makeText(this,  R.string.repeatalert, Toast.LENGTH_SHORT).show();
	    		return;
	    	}else{
	    		lastClickTime = currentTime;
	    	}
	    	Toast.makeText(this, R.string.email_set_tip, Toast.LENGTH_SHORT).show();
			// key is read when setThread runs, so it is set before getString and before the thread
			// starts.
			key=2;
			getString();
			new setThread(EmailSetActivity.this).start();
			break;
		case R.id.ensureBtn:
			key=1;
			getString();
			new setThread(EmailSetActivity.this).start();
			
			break;
		case R.id.cancelBtn:
			finish();
			break;
		}
	}
	class getThread extends Thread{
		private EmailSetActivity emailSetActivity;
		public getThread(EmailSetActivity activity){
			emailSetActivity=activity;
		}
		@Override
		public void run() {
			int ret = NetCore.NMSendCmd(index, 728, Commond.GET_EMAIL_CMD_BODY(), Commond.GET_EMAIL_CMD_BODY().length());
			if(ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "EmailSetActivity", "send get sdinfo cmd fail");
			}
		}
	}
	
	
	class setThread extends Thread{
		private EmailSetActivity emailSetActivity;
		public setThread(EmailSetActivity activity){
			emailSetActivity=activity;
		}
		@Override
		public void run() {
			// The same eight values feed both commands. The length passed is the String length of
			// the body, built a second time. A negative send result drops the connection.
			switch(key){
			default:break;
			case 1:
				int ret = NetCore.NMSendCmd(index, 730, Commond.SET_EMAIL_CMD_BODY(
						server, sender, pwd, receiver1, receiver2,receiver3, port, encrypt), 
						Commond.SET_EMAIL_CMD_BODY(server, sender, pwd, receiver1, receiver2,receiver3, port, encrypt).length());
				if(ret < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, "EmailSetActivity", "send set emailset cmd fail");
				}
				break;
			case 2:
				int ret2 = NetCore.NMSendCmd(index, 732,  
						Commond.SET_EMAIL_TEST_CMD_BODY(server, sender, pwd, receiver1, receiver2,receiver3, port, encrypt), 
						Commond.SET_EMAIL_TEST_CMD_BODY(server, sender, pwd, receiver1, receiver2,receiver3, port, encrypt).length());
				if(ret2 < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, "EmailSetActivity", "send set emailset cmd fail");
				}
				break;
			}
		}
	}
}
