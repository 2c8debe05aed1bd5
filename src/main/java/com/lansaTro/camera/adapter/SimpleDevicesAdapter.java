/*
 * Shows devices as list rows with a name, an id, a thumbnail and a checkbox, and keeps a named
 * group's device membership in step with the checkboxes. Ticking a box inserts the device into the
 * group through Utils.dbhelper, up to framesMax devices, and sends message 3 to the handler;
 * unticking deletes it and sends message 4, with the device id as the message object. The group is
 * chosen by setGroupName, which must be called before the user touches a checkbox.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceExtend;
import com.lansaTro.camera.utils.BitmapUtil;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;

public class SimpleDevicesAdapter extends BaseAdapter
{
 
	/**
	 * Supplied by the caller and read directly, so positions handed to the listeners index into
	 * this same list.
	 */
	ArrayList<DeviceExtend> Devicelist = null;
	Context context;
	Handler handler;
	/**
	 * Stays null until setGroupName is called, and is passed unchanged to every database query
	 * below.
	 */
	String groupName = null;
	/**
	 * Largest number of devices a group may hold before further ticks are refused.
	 */
	int framesMax = 4;
	public SimpleDevicesAdapter(Context ctx,ArrayList<DeviceExtend> devicelist,Handler h)
	{
		this.context = ctx;
		this.Devicelist = devicelist;
		this.handler = h;
	}
	

	@Override
	public int getCount()
	{
		return Devicelist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return Devicelist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses the holder stored in the tag of a recycled row, so the findViewById lookups
		// happen only when a row is first inflated.
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			LayoutInflater inflater=LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.simpledv_adapter, null);
			holder.cameraImg=(RoundImageView) convertView.findViewById(R.id.cameraImg);
			holder.cameraID=(TextView) convertView.findViewById(R.id.cameraID);
			holder.cameraName=(TextView) convertView.findViewById(R.id.cameraName);
			holder.checkBox =(CheckBox) convertView.findViewById(R.id.checkBox);
		
			convertView.setTag(holder);
		}else{
			
			holder=(ViewHolder) convertView.getTag();
		}
		
		
		holder.cameraID.setText(Devicelist.get(position).getDevice().getDeviceId());
		holder.cameraName.setText(Devicelist.get(position).getDevice().getDeviceName());
		holder.checkBox.setChecked(Devicelist.get(position).getSelected());
		// A fresh listener is attached on every bind because a recycled row may now stand for a
		// different position.
		holder.checkBox.setOnClickListener(new onCheckBoxClick(position,holder.checkBox));
		
		
		String path = Manager.Path_pic+File.separator+Devicelist.get(position).getDevice().getDevicePic();
		File f=new File(path);
		// A missing or zero-length picture file falls back to the placeholder drawable instead of
		// being decoded.
		if(!f.exists()||f.length()<=0){
			holder.cameraImg.setImageResource(R.drawable.temp_camera);
		}else{
			// Decoding is asked for a 200 by 150 target size, which limits the memory each
			// thumbnail takes.
			Bitmap bitmap=BitmapUtil.decodeBitmap(context, Manager.Path_pic+File.separator+Devicelist.get(position).getDevice().getDevicePic(), 200, 150);
			holder.cameraImg.setImageBitmap(bitmap);
		}
		
		
				
		return convertView;
	}
	
	 class ViewHolder
	 {
		 TextView cameraName;
		 TextView cameraID;
		 RoundImageView cameraImg;
		 CheckBox checkBox;
	 }
	 
	public void setGroupName(String name)
	{
		this.groupName = name;
 	}
	 
	private class onCheckBoxClick implements View.OnClickListener
	{
		int position;
		CheckBox box;
		public onCheckBoxClick(int p,CheckBox b)
		{
			this.position =p;
			this.box = b;
		}
		@Override
		public void onClick(View v)
		{
			// Runs after the CheckBox has already toggled itself, so box.isChecked() gives the new
			// state.
			Message msg = new Message();
			String DeviceID = Devicelist.get(position).getDevice().getDeviceId();
			Boolean isChecked = box.isChecked();
			if(isChecked)
			{
  			 // Inserts only when the device is not yet in the group and the group itself exists,
  			 // so a repeated tick never adds a duplicate row.
  			 if(!Utils.dbhelper.GroupDevicesFind(groupName, DeviceID)
  					 &&Utils.dbhelper.FramesGroupFind(groupName))
  			  {
  	 				// With framesMax 4, a group holding 3 devices accepts the fourth; once it
  	 				// holds 4 the count is not below 4, so the box is unticked again and a toast
  	 				// is shown.
  	 				if(Utils.dbhelper.GroupDevicesFindCount(groupName)<framesMax)
  						Utils.dbhelper.GroupDevicesInsert(groupName,DeviceID);
  				    else
  				    {
  				    	box.setChecked(false);
  				    	Toast.makeText(context, R.string.alert_addmax, Toast.LENGTH_SHORT).show();
  				    }
 			   }
 			// Message 3 is sent whichever inner branch ran, including when the box was unticked
 			// again because the group was full.
 			msg.what = 3;
 			msg.obj = Devicelist.get(position).getDevice().getDeviceId();
 			handler.sendMessage(msg);
			}
		  else
		  {
			// Deletes only when the device is a member and the group exists; message 4 is sent
			// either way.
			if(Utils.dbhelper.GroupDevicesFind(groupName, DeviceID)
					 &&Utils.dbhelper.FramesGroupFind(groupName))
					Utils.dbhelper.GroupDevicesDelete(groupName,DeviceID);
			msg.what = 4;
			msg.obj = Devicelist.get(position).getDevice().getDeviceId();
			handler.sendMessage(msg);
		  }
		}
	}
	/**
	 * Applies the same insert, cap and delete rules as onCheckBoxClick, but takes the new state
	 * from the isChecked argument instead of reading the box.
	 */
	private class onCheckBoxChange implements CompoundButton.OnCheckedChangeListener
	{
		int position;
		CheckBox box;
		public onCheckBoxChange(int p,CheckBox b)
		{
			this.position =p;
			this.box = b;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			Message msg = new Message();
  		  String DeviceID = Devicelist.get(position).getDevice().getDeviceId();
  			if(isChecked)
  			{
    			 if(!Utils.dbhelper.GroupDevicesFind(groupName, DeviceID)
    					 &&Utils.dbhelper.FramesGroupFind(groupName))
    			  {
    	 				if(Utils.dbhelper.GroupDevicesFindCount(groupName)<framesMax)
    						Utils.dbhelper.GroupDevicesInsert(groupName,DeviceID);
    				    else
    				    {
    				    	box.setChecked(false);
    				    	Toast.makeText(context, R.string.alert_addmax, Toast.LENGTH_SHORT).show();
    				    }
     			   }
     			msg.what = 3;
     			msg.obj = Devicelist.get(position).getDevice().getDeviceId();
     			handler.sendMessage(msg);
  			}
  		  else
  		  {
  			if(Utils.dbhelper.GroupDevicesFind(groupName, DeviceID)
  					 &&Utils.dbhelper.FramesGroupFind(groupName))
  					Utils.dbhelper.GroupDevicesDelete(groupName,DeviceID);
  			msg.what = 4;
  			msg.obj = Devicelist.get(position).getDevice().getDeviceId();
  			handler.sendMessage(msg);
  		  }
		}
  	}
}
