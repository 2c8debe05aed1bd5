/*
 * Lays out a grid of live frame cells, one for each device id in a FramesGroup. Each cell is sized
 * to width/row by height/row. Each cell's FramesView is bound to its device id, and its label
 * shows the name found in MainActivity.list. Tapping the same cell twice within 250 ms switches it
 * between full and half size. The double-click check uses per-listener timing together with
 * currentid, an adapter field that every listener shares.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.FramesGroup;
import com.lansaTro.camera.view.FramesView;

import java.util.ArrayList;
import java.util.Calendar;

public class VideoAdapter extends BaseAdapter
{
    FramesGroup framegroup;
    ArrayList<DeviceInfo> DvList =new ArrayList<DeviceInfo>();
    Context context;
    Handler handler;
    /**
     * Indexed by adapter position and sized once to the group's device count, so getView relies on
     * positions staying below that length.
     */
    public ViewHolder[] holder;
    /**
     * Number of cells along each side of the grid; cell width and height are divided by it.
     */
    int row =2;
    /**
     * Position of the most recent click on any cell, shared by all DbClick listeners so that a
     * double click counts only on one cell.
     */
    int currentid = -1;
    int width ,height;
    
    public  VideoAdapter(Context context,Handler handler,FramesGroup list,int w,int h)
    {
    	this.context=context;      
        this.handler = handler;
        this.framegroup = list;
        width = w;
        height = h;
        // DvList keeps only ids found in MainActivity.list, in group order, so it can be shorter
        // than getCount(); getView looks names up by device id and leaves missing ones empty.
        DvList.clear();
        for(int i = 0; i <list.getDevId().size(); i++)
        {
         	for(int j = 0; j < MainActivity.list.size(); j++)
         	{
         		if(list.getDevId().get(i).equals(MainActivity.list.get(j).getDeviceId()))
         		{
         			DvList.add(MainActivity.list.get(j));
         			break;
         		}
          	}
        }
 	    holder=new ViewHolder[list.getDevId().size()];
    }
    public void setRow(int row)
    {
    	// Takes the total cell count and keeps its integer square root: 4 gives 2, 9 gives 3, and
    	// 8 truncates from about 2.83 to 2.
    	this.row = (int) Math.sqrt(row);
    	
    }
    public int getCount()
    {
        return framegroup.getDevId().size();
    }
    public Object getItem(int position)
    {
        return framegroup.getDevId().get(position);
    }
    public long getItemId(int position)
    {
        return position;
    }
    public View getView(final int position,  View convertView, ViewGroup parent)
    {
    	holder[position]=null;
         if(convertView==null){
            
           holder[position] = new ViewHolder();
            LayoutInflater inflater=LayoutInflater.from(context);
            convertView=inflater.inflate(R.layout.grid_layout_frame, null);
            holder[position].rl=(RelativeLayout)convertView.findViewById(R.id.id_relayout_gridlayout);
            holder[position].fv = (FramesView)convertView.findViewById(R.id.framesview);
            holder[position].tv=(TextView)convertView.findViewById(R.id.tv_frameadapter_dvname);
            // Size and padding are set only when a cell is inflated; recycled cells keep the size
            // they already have.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width/row,height/row);
            holder[position].rl.setLayoutParams(params);
            holder[position].rl.setPadding(3, 3, 3, 3);
           convertView.setTag(holder[position]);
            
        }else{
        	 holder[position]=(ViewHolder)convertView.getTag();
         }
        // Cleared first so that a recycled cell whose id has no match in DvList does not keep
        // showing the previous device's name.
        holder[position].tv.setText("");
        for(DeviceInfo d : DvList)
        {
        	if(framegroup.getDevId().get(position).equals(d.getDeviceId()))
        	{
        		holder[position].tv.setText(d.getDeviceName());
        		break;
        	}
        }
        holder[position].fv.setDevice(framegroup.getDevId().get(position));
        // A new listener on each bind starts with zero timing state, so clicks made before a
        // rebind never pair with later ones.
        holder[position].rl.setOnClickListener(new DbClick(position));
 
         return convertView;
    }

    // A double click (within 250 ms) on the same cell toggles its size
    private class DbClick implements View.OnClickListener
    {
    	private long currentTime = 0;
     	private long lastClickTime=0;
    	Boolean click = false;
    	int position ;
    	DbClick(int p)
    	{
    		this.position = p;
    	}
		@Override
		public void onClick(View arg0)
		{
			 currentTime = Calendar.getInstance().getTimeInMillis();
			    // Example: clicks on the same cell at 1000 ms and 1200 ms differ by 200, which is
			    // below 250 and nonzero, so the size toggles; a zero difference, a gap of 250 or
			    // more, or a different cell only records the time.
			    if (currentTime - lastClickTime < 250&&currentTime - lastClickTime!=0&&currentid==position)
			    {

			    	// The first double click applies width/row by height/row and the next applies
			    	// half of each; with width 800 and row 2 that is 400, then 200.
			    	if(click)
			    	{
				    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width/2/row,height/2/row);
				    	arg0.setLayoutParams(params);
				    	click=click?false:true;
			    	}
			    	else
			    	{
				    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width/row,height/row);
				    	arg0.setLayoutParams(params);
				    	click=click?false:true;
 			    	}
			    	// Both times are reset so that a third quick click starts a new pair instead
			    	// of toggling again.
			    	currentTime = 0;
					lastClickTime = 0;
			    }
			    else
			    {
			        lastClickTime = currentTime;
			    }
			    currentid = position;
		 }
    }
    public class ViewHolder
    {
        public RelativeLayout rl;
        public FramesView fv;
        public TextView tv;
        
    }

}
