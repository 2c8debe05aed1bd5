/*
 * Runs the device's Wi-Fi setup from the Wi-Fi name, password and device credentials passed in by
 * the calling screen. nextstep starts a countdown on the main-thread handler and two background
 * threads that share the connecting and airkisssending flags. setThread sends the Wi-Fi settings
 * through NetCore every 300 ms, and connThread asks ondoIpc to connect every 5 s until its status
 * is 3 or 4. When that happens it posts message -6, and the handler leaves for MainActivity. If
 * the countdown runs out first, message -1 restores the retry screen; onPause and onResume stop
 * the threads and start them again.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.zxing.encode.EncodingHandler;
import com.seldeto.api.NetCore;

public class AirkissSendActivity extends Activity implements View.OnClickListener{
	LinearLayout connecting_layout,toconnect_layout;
	ImageView centerimg;
	ImageView process_wait;
	ImageView listen;
	ImageView qrcode;
	AnimationDrawable rotateAnimation;
	WifiManager wifiMgr;//定义WifiManager对象 
	 String DeviceId;
	 String DevicePwd;
	 String WifiName;
	 String WifiPwd;
    Button nextstep_btn,skip_btn;
    Animation hyperspaceJumpAnimation;
    AnimationDrawable frameAnimation;
    LinearLayout layout;
    private SoundPool soundPool;//定义一个SoundPool 

    /**
     * num is the countdown length in seconds; wait holds the seconds still left and is set back to
     * num when the countdown ends.
     */
    int num=180,num2=60000;
    int height=0; 
    TextView tv_wait,tips_connfail;
    int wait=num;
    int index=-1;
    DeviceInfo ondoIpc;
    Boolean connecting= false;
    Boolean airkisssending = false;
    /**
     * True only when sending was active at onPause, so onResume restarts threads that pausing
     * stopped, but not after a timeout or a finished setup.
     */
    boolean resumeAttempt = false;
    connThread connthread;
    setThread setthread;
    String formerwifi;
    String TAG = "AirkissSendActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airkiss_send);
        DeviceId=getIntent().getStringExtra("DeviceId");
        DevicePwd=getIntent().getStringExtra("DevicePwd");
        WifiName=getIntent().getStringExtra("WifiName");
        WifiPwd=getIntent().getStringExtra("WifiPwd");
        index= getIntent().getIntExtra("index", 0);

        init();
        nextstep();
     // 加载音效资源 
        soundPool =new SoundPool(1,AudioManager.STREAM_SYSTEM,5);
        soundPool.load(this, R.raw.net, 1); //1为优先级 	
        new MyWifiManager(this);

    }
    
    public void init()
    {
    	
    	connecting_layout=(LinearLayout)findViewById(R.id.connecting_layout);
    	toconnect_layout=(LinearLayout)findViewById(R.id.toconnect_layout);
    	centerimg=(ImageView)findViewById(R.id.centerimage);
    	process_wait=(ImageView)findViewById(R.id.process_wait);
    	listen=(ImageView)findViewById(R.id.listen);
    	qrcode=(ImageView)findViewById(R.id.qrcode);
    	nextstep_btn=(Button)findViewById(R.id.nextstep_btn);
    	skip_btn=(Button)findViewById(R.id.skip_btn);
    	tv_wait=(TextView)findViewById(R.id.tv_wait);
    	tips_connfail=(TextView)findViewById(R.id.tips_connfail);
    	nextstep_btn.setOnClickListener(this);
    	skip_btn.setOnClickListener(this);
    	listen.setOnClickListener(this);
    	qrcode.setOnClickListener(this);
    	wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        formerwifi=wifiMgr.getConnectionInfo().getSSID();
        try {
			// If this constructor throws, ondoIpc stays null; the -6 handler checks for that.
			ondoIpc=new DeviceInfo(DeviceId, DevicePwd, DeviceId+".jpg", DeviceId, -1, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		toconnect_layout.setVisibility(View.VISIBLE);
		connecting_layout.setVisibility(View.GONE);
		tv_wait.setText(""+wait);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextstep_btn:
            	nextstep();
                break;  
            case R.id.skip_btn:
            	startActivity(new Intent(AirkissSendActivity.this, MainActivity.class));
            	finish();
                break;
            case R.id.qrcode:

            	
            	// Builds a QR payload in which each field is prefixed by a char whose code is that
            	// field's byte length. For example, "Home" and "12345678" give ";" + (char)1 +
            	// "3;" + (char)4 + "Home;" + (char)8 + "12345678". An empty password switches the
            	// type to 1.
            	int encrypt=3;
            	if("".equals(WifiPwd))encrypt=1;
            	char TypeLength=(char)(""+encrypt).length();
            	char WifiNameLength=(char)WifiName.getBytes().length;
            	char WifiPwdLength=(char)(WifiPwd!=null?WifiPwd.getBytes().length:0);
            	String in="";
            	if(WifiPwd!=null){
           	  in= ";"+TypeLength+encrypt+";"+WifiNameLength+WifiName+";"+WifiPwdLength+WifiPwd;
            	}
            	else{
            		in= ";"+TypeLength+encrypt+";"+WifiNameLength+WifiName+";";
            	}
            	try {
					WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					width=width*5/5;
					Utils.showPopupWindow(this, qrcode, R.string.text_tips_qrencoding, 
							EncodingHandler.createQRCode(in, width), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            case R.id.listen:
            	
            	 // Plays the sound loaded in onCreate, which is the first load of this pool, so it
            	 // gets sample id 1.
            	 soundPool.play(1, 1, 1, 0, 0, 1);

            	break;
            
        }
    }
    /**
     * Called from onCreate and again from the retry button, since the -1 handler clears both flags
     * and both threads end.
     */
    public void nextstep()
    {
       	centerimg.setBackgroundResource(R.drawable.connectwait);
    	frameAnimation = (AnimationDrawable) centerimg.getBackground();
    	frameAnimation.start();
    	hyperspaceJumpAnimation= AnimationUtils.loadAnimation(this, R.anim.loading);
    	process_wait.startAnimation(hyperspaceJumpAnimation);
        Message msg1=new Message();
        msg1.what=1;
        handler.sendMessage(msg1);
		toconnect_layout.setVisibility(View.GONE);
		connecting_layout.setVisibility(View.VISIBLE);

    	connecting=true;
    	airkisssending=true;
    	connthread=new connThread();
    	connthread.start();
    	setthread=new setThread();
    	setthread.start();
    
    	
    	
    }
   
     Handler handler = new Handler()
     {  
         @Override  
         public void handleMessage(Message msg){  
         	switch (msg.what) {
            		
            		// Timeout: both flags go false, so both thread loops exit, and resumeAttempt
            		// is cleared so onResume does not restart them.
            		case -1:
            			frameAnimation.stop();
            			hyperspaceJumpAnimation.cancel();
            			toconnect_layout.setVisibility(View.VISIBLE);
            			connecting_layout.setVisibility(View.GONE);
            			tips_connfail.setVisibility(View.VISIBLE);
            			nextstep_btn.setText(R.string.device_connect_again);
            			connecting=false;
            			airkisssending=false;
            			resumeAttempt=false;
            		break;
            		
            		// Shows wait and then counts it down, re-posting itself every 1000 ms. With
            		// num=180 the screen shows 180 down to 1, and the next tick posts -1 and
            		// resets the display.
            		case 1:
            			if(wait>=1){
            				tv_wait.setText(""+wait);
            			wait--;
            			msg=new Message();
            			msg.what=1;
            			handler.sendMessageDelayed(msg, 1000);
            			}else{
            				msg=new Message();
        					msg.what=-1;
            				handler.sendMessage(msg);
            				wait=num;
    	           			tv_wait.setText(""+wait);
            			}
            				
            		break;
            		// Posted by connThread 3 s after it sees status 3 or 4. Clearing the flags
            		// stops setThread's sending loop.
            		case -6:
            			connecting=false;
            			airkisssending=false;
            			if(ondoIpc==null)break;
            			// device status reported after connecting
            			switch(ondoIpc.getStatus())
            			{
            				// Statuses 2 through 5 each show a toast and return to MainActivity;
            				// status 3 also stops the frame animation. Any other status leaves
            				// this screen open with both loops stopped.
            				case 2:
            		        Toast.makeText(AirkissSendActivity.this, R.string.main_invalid_text,
             						   Toast.LENGTH_SHORT).show();
                    		startActivity(new Intent(AirkissSendActivity.this, MainActivity.class));
                         	finish();
            				break;
            				case 3:
                    			Utils.log(1, TAG, "设置wifi成功");
                    			Toast.makeText(AirkissSendActivity.this, R.string.success_wifiset_wait,
             						   Toast.LENGTH_LONG).show();
							frameAnimation.stop();
                    		startActivity(new Intent(AirkissSendActivity.this, MainActivity.class));
                         	finish();
            					break;
            				case 4:
                    			Toast.makeText(AirkissSendActivity.this, R.string.visitor, Toast.LENGTH_SHORT).show();
                    		startActivity(new Intent(AirkissSendActivity.this, MainActivity.class));
                         	finish();
            					break;
            				case 5:
                    			Toast.makeText(AirkissSendActivity.this, R.string.main_busy_text, Toast.LENGTH_SHORT).show();
                    		startActivity(new Intent(AirkissSendActivity.this, MainActivity.class));
                         	finish();
            					break;
            				default:
            					break;
            			}break;
            		
            		
            		
         
         	}
         }
     };  
    
    @Override
    protected void onDestroy() {
        connecting=false;
        airkisssending = false;
		ondoIpc.close();
		ondoIpc=null;
        super.onDestroy();
    }
    @Override
    protected void onStop() {
    	// onPause has already run and saved resumeAttempt, so clearing the flags here keeps that
    	// saved state.
    	connecting=false;
        airkisssending = false;
    	super.onStop();
    }
    @Override
    protected void onPause() {
        // Pausing stops both loops. onResume sets the flags again and restarts the threads that
        // have already exited.
        resumeAttempt = airkisssending;
        connecting=false;
        airkisssending = false;
    	super.onPause();
    }
    @Override
    protected void onResume() {
    	// Restarts only while the countdown has time left. A thread is recreated only if it has
    	// exited. connThread is skipped while a -6 is pending, because it already returned after
    	// posting one and a second one would run the status handling twice.
    	if(wait>=1){
    	connecting=true;
    	airkisssending=true;
    	if(resumeAttempt){
    		resumeAttempt=false;
    		if((connthread==null||!connthread.isAlive())&&!handler.hasMessages(-6)){
    			connthread=new connThread();
    			connthread.start();
    		}
    		if(setthread==null||!setthread.isAlive()){
    			setthread=new setThread();
    			setthread.start();
    		}
    	}
    	}
    	super.onResume();
    }
	class setThread extends Thread
	{
		@Override
		public void run()
		{
			try{
				// Each pass rebuilds the command with the same encryption rule as the QR payload.
				// The loop ends when airkisssending goes false or when sleep is interrupted.
				while(airkisssending)
				{
	            	int encrypt=3;
	            	if("".equals(WifiPwd))encrypt=1;
					NetCore.AirKissSendData(ondoIpc.getDeviceId(),ondoIpc.getDevicePass(),
							Commond.SET_WIFI_CMD_BODY(encrypt, WifiName, WifiPwd, 3));
					Thread.sleep(300);
			Utils.log(1, TAG, "-------AirKissSendData "+Commond.SET_WIFI_CMD_BODY(encrypt, WifiName, WifiPwd, 3));
				}
			
			}catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			
		}
	}
	class  connThread extends Thread
	{
		@Override
		public void run()
		{
			try{
				// Registers the handler before polling, so any message ondoIpc sends goes to this
				// activity.
				ondoIpc.setHandlerActivity(handler);
				while(connecting)
				{
					// Status 3 or 4 ends polling. The thread starts ondoIpc's heartbeat, posts -6
					// after a 3 s delay and returns. Any other status calls setCmd(1) and waits 5
					// s.
					if((ondoIpc.getStatus()==3)||(ondoIpc.getStatus()==4))
					{
						ondoIpc.startHeartThread();
						Message msg=new Message();
						msg.what=-6;
						handler.sendMessageDelayed(msg, 3000);
						Utils.log(1, TAG, "----LADMIN_GUEST");						
						return;
					}
					else {
						ondoIpc.setCmd(1);
						Thread.sleep(5000);
						Utils.log(1, TAG, "----ondoIpc.setCmd(Commond.CONNECT)");
						continue;							
					}
					}			
			}catch(Exception e)
			{
				// Any exception, including the NullPointerException thrown when ondoIpc is null,
				// ends the thread after logging.
				Utils.log(4, TAG, "airKissSend set conn error");
				e.printStackTrace();
			}
			
		}
	}
}
