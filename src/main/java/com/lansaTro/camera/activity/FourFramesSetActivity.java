/*
 * Manages frame groups: group names come from the database, devices come from MainActivity.list,
 * and the device list ticks the devices that belong to the chosen group. Both adapters get the
 * same handler, where message 1 reloads everything and shows group 0, and message 2 with arg1 set
 * to a group index switches the view to that group. The add button opens a dialog whose accepted
 * name is stored in the database and then selected by posting message 2 with its index.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.FourFramesGroupAdapter;
import com.lansaTro.camera.adapter.SimpleDevicesAdapter;
import com.lansaTro.camera.db.DeviceExtend;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.FramesGroup;
import com.lansaTro.camera.utils.Utils;

import java.util.ArrayList;

public class FourFramesSetActivity extends Activity implements View.OnClickListener{

	ListView groupset_group;
	ListView groupset_device;
	Button  btn_groupadd;
	FourFramesGroupAdapter  groupadpter;
	SimpleDevicesAdapter    sdvlistadapter;
	ArrayList<String>       grouplist;
	ArrayList<DeviceExtend> Devicelist;
	ArrayList<DeviceInfo>   list;
	ArrayList<FramesGroup>  framesGroup;
	AlertDialog mDialog = null;
	/**
	 * Index of the group last chosen through message 2; it starts at 0, the group getDate shows.
	 */
	int selectGroup = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_four_frame_set);
		init();
	}

	void init(){
		groupset_group  = (ListView) findViewById(R.id.groupset_group);
		groupset_device = (ListView) findViewById(R.id.groupset_device);
		btn_groupadd    = (Button) findViewById(R.id.btn_groupadd);
		btn_groupadd.setOnClickListener(this);
		grouplist = new ArrayList<String>();
		Devicelist    = new ArrayList<DeviceExtend>();
		groupadpter = new FourFramesGroupAdapter(this,grouplist,handler);
		groupset_group.setAdapter(groupadpter);

		sdvlistadapter = new SimpleDevicesAdapter(this,Devicelist,handler);
		groupset_device.setAdapter(sdvlistadapter);
		getDate();
	}

	/**
	 * Rebuilds both lists from the database and MainActivity.list, then marks the devices of group
	 * 0, the group that ticked devices go to.
	 */
	void getDate(){
		grouplist.clear();
		Devicelist.clear();
		framesGroup = Utils.dbhelper.GetDevIdOfFramesGroup();
		for(int i=0;i<framesGroup.size();i++){
			grouplist.add(framesGroup.get(i).getGroupName());
		}
		list = new ArrayList<DeviceInfo>();
		// list refers to MainActivity.list itself, and Devicelist gets one unticked entry per
		// element of it in the same order, which devListFresh relies on when it pairs index i of
		// both lists.
		list = MainActivity.list;
		for(int i=0;i<list.size();i++){
			DeviceExtend dt = new DeviceExtend(list.get(i), false);
			Devicelist.add(dt);
		}
		// Ticks are set before notifyDataSetChanged so the adapters draw the final state; with no
		// groups the adapter's group name below is left unchanged.
		devListFresh(0);
		if(groupadpter != null){
			groupadpter.notifyDataSetChanged();
			sdvlistadapter.notifyDataSetChanged();
			if(framesGroup.size()>0)
				sdvlistadapter.setGroupName(framesGroup.get(0).getGroupName());
		}
	}


	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				getDate();
				// getDate has already marked group 0, so this call leaves the same ticks.
				devListFresh(0);
				break;
			case 2:
				selectGroup=msg.arg1;
				// Groups are reloaded from the database before indexing so a group just inserted
				// by the dialog exists at arg1; an arg1 outside the reloaded list makes get throw
				// IndexOutOfBoundsException.
				framesGroup = Utils.dbhelper.GetDevIdOfFramesGroup();
				devListFresh(msg.arg1);
				groupadpter.notifyDataSetChanged();
				sdvlistadapter.notifyDataSetChanged();
				sdvlistadapter.setGroupName(framesGroup.get(msg.arg1).getGroupName());
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Device i is ticked when the devId of group position contains the id of list.get(i), and
	 * every device is unticked when there are no groups; for example, if group 1 holds only the id
	 * of list.get(2), selecting group 1 ticks row 2 alone.
	 */
	void devListFresh(int position){
		Boolean isDev=false;
		for(int i=0;i<Devicelist.size();i++){
			if(framesGroup.size()>0)
				isDev=(framesGroup.get(position).getDevId().contains(list.get(i).getDeviceId()));
			else
				isDev=false;
				
			Devicelist.get(i).setSelected(isDev);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_groupadd:
			View convertView = LayoutInflater.from(FourFramesSetActivity.this).inflate(R.layout.inputdialog_layout, null);
			TextView title = (TextView) convertView.findViewById(R.id.title_tv);
			title.setText(R.string.fourframegroupadd_title);
			final EditText et = (EditText) convertView.findViewById(R.id.et_groupname);
			convertView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mDialog.dismiss();
				}
			});
			convertView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Appending "" turns the Editable into a String. The checks run in order: not
					// empty, matching GROUPNAMESYNTAX, and not already found by FramesGroupFind;
					// each rejection shows a toast and keeps the dialog open.
					String groupname = et.getText()+"";
					if (groupname.equals("")) {
						Toast.makeText(FourFramesSetActivity.this, R.string.alert_inputnotnulltext, Toast.LENGTH_SHORT).show();
					} else if (!groupname.matches(Utils.GROUPNAMESYNTAX)) {
						Toast.makeText(FourFramesSetActivity.this, R.string.alert_inputvalidtext, Toast.LENGTH_SHORT).show();
					} else if(!Utils.dbhelper.FramesGroupFind(groupname)){
						Utils.dbhelper.FramesGroupInsert(groupname);
						grouplist.add(groupname);
						int newIndex=0;
						// The new name is last in grouplist: after adding a third group the size
						// is 3 and newIndex is 2, and after the first group the size is 1 and
						// newIndex stays 0.
						if ((grouplist.size()-1)>0) newIndex=(grouplist.size()-1);
						// The group adapter's selected row is set before message 2 refreshes both
						// lists.
						groupadpter.select=newIndex;
						Message msg=new Message();
						msg.what=2;
						msg.arg1=newIndex;
						handler.sendMessage(msg);//选择变成新增组
						mDialog.dismiss();
					}else{
						Toast.makeText(FourFramesSetActivity.this, R.string.alert_groupexsit, Toast.LENGTH_SHORT).show();
					}
				}
			});
			AlertDialog.Builder  b = new AlertDialog.Builder(FourFramesSetActivity.this,android.R.style.Theme_DeviceDefault_Light_Panel);
			b.setView(convertView);
			// mDialog is assigned here so the yes and no listeners, which were built before the
			// dialog existed, can dismiss it.
			mDialog = b.show();
			break;

		default:
			break;
		}
	}
}
