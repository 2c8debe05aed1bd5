/*
 * Reads and edits the on-screen text of one device, picked by the "position" extra from
 * MainActivity.list. onCreate registers the handler on that device and starts getThread, which
 * sends command 742; the reply comes back to the handler, whose text fills the edit box after URL
 * decoding. The confirm button starts setThread, which sends command 744 with the encoded text,
 * and a successful 744 reply closes the screen. A negative send result drops the connection for
 * the device's index.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.CmdUtil;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import org.json.JSONObject;

public class OSDSetActivity extends Activity implements View.OnClickListener{

	private int position;
	private DeviceInfo device;
	String TAG = "OSDSetActivity";
	EditText et_osd;//Set OSD
	Button ensureBtn;
	private int index;

	/**
	 * msg.obj is read as the reply string for both cases.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg){
			Utils.log(1,TAG,"into OSDetActivity.Handler");
			String resp = (String) msg.obj;
			switch(msg.what){
			//Received OSD text
			case 742:
				try {
					// The text comes back URL-encoded under cont_1; a parse error or a missing key
					// only logs, leaving the box as it was.
					JSONObject js2 = CmdUtil.GET_CMD_RESULT(resp);
					if(js2.getString("cont_1")!=null ){
						String cont_1 = js2.getString("cont_1");
						if (cont_1!=null){
							cont_1 = Uri.decode(cont_1);
							et_osd.setText(cont_1);//Read osd
						}
					}
				} catch (Exception e) {
					Utils.log(4,TAG,"js get error");
				}
				break;
				//Result of setting the OSD text
			case 744:
				// Success is recognized only by the literal status "0" marker in the reply text;
				// any other reply keeps the screen open with a failure toast.
				if(resp.contains("var status=\"0\""))
				{
					Toast.makeText(OSDSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(OSDSetActivity.this, R.string.failure_modify_toast, Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_osd_set);
		position = getIntent().getIntExtra("position",0);
		device = MainActivity.list.get(position);
		device.setHandlerActivity(handler);
		index = device.getIndex();
		et_osd = (EditText) findViewById(R.id.et_osd);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		ensureBtn.setOnClickListener(this);
		getThread getthread = new getThread();
		getthread.start();
	}

	public String GETPARA_OSD_CMD_BODY(){

		String cmdBody = "osd -act list";

		return cmdBody;
	}


	public String SETPARA_OSD_CMD_BODY(String osdText){

		try {
			// Uri.encode leaves "-" and "'" as they are, so they are escaped by hand afterwards;
			// e.g. "Cam-1 A" becomes "Cam%2D1%20A".
			osdText = Uri.encode(osdText);
			osdText = osdText.replace("+", "%20");
			osdText = osdText.replace("-", "%2D");
			osdText = osdText.replace("\'", "%27");
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.getMessage());
			e.printStackTrace();
		}

		String cmdBody = "osdcfg -act set" + " -region 1" + " -ipcname " + osdText;

		return cmdBody;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ensureBtn:
			setThread setthread = new setThread();
			setthread.start();//send the new OSD text to the device

			break;
		default:
			break;
		}

	}

	class setThread extends Thread{
		public void run(){
			// The length argument is the body's String length.
			int ret = NetCore.NMSendCmd(index, 744, SETPARA_OSD_CMD_BODY(""+et_osd.getText()), SETPARA_OSD_CMD_BODY(""
					+ et_osd.getText()).length());
			// A negative return drops the connection for this index.
			if(ret<0)
			{
				NetCore.NMDisConnect(index);
				Utils.log(1,TAG,"send set osd cmd fail");
			}
		}
	}

	class getThread extends Thread{
		public void run(){
			int ret  = NetCore.NMSendCmd(index, 742, GETPARA_OSD_CMD_BODY(), GETPARA_OSD_CMD_BODY().length());//Read OSD

			if(ret<0)
			{
				NetCore.NMDisConnect(index);
				Utils.log(1,TAG,"get osd cmd fail");
			}
		}
	}





}
