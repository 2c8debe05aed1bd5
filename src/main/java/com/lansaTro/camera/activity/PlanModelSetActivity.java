/*
 * Lets the user toggle days in a plan's day grid and pick start and end hours and minutes from
 * drop-down lists. init loads the hours and minutes string-array resources into lists once, sets a
 * PlanModelDayGridAdapter on the grid and makes the four time fields clickable. A grid tap flips
 * the tapped item's "select" entry between "true" and "false" and recolors its cell to match. A
 * time-field tap opens a popup under that field, filled with the hour or minute list.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.utils.FilterPopupWindowTools;
import com.lansaTro.camera.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class PlanModelSetActivity extends Activity implements OnItemClickListener,OnClickListener {
	private NoScrollGridView dayGrid;
	private PlanModelDayGridAdapter dayAdapter;
	private TextView fromHour1,fromMin1,toHour1,toMin1;
	private ArrayList<String> hours,minutes;
	private FilterPopupWindowTools tools;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_model_set_activity_layout);
		init();
	}

	private void init() {
		hours = new ArrayList<String>();
		minutes = new ArrayList<String>();
		// The arrays are copied into ArrayLists so that onClick can hand them to the popup; the
		// from and to fields share the same two lists.
		String[] hour = this.getResources().getStringArray(R.array.hours);
		String[] minute = this.getResources().getStringArray(R.array.minutes);
		int i =0;
		for(i =0;i<hour.length;i++){
			hours.add(hour[i]);
		}
		for(i =0;i<minute.length;i++){
			minutes.add(minute[i]);
		}
		
		dayGrid = (NoScrollGridView) this.findViewById(R.id.day_grid);
		dayGrid.setOnItemClickListener(this);
		dayAdapter = new PlanModelDayGridAdapter(this);
		dayGrid.setAdapter(dayAdapter);
		
		fromHour1 = (TextView) findViewById(R.id.tv_fromhour1);
		fromMin1 = (TextView) findViewById(R.id.tv_fromminute1);
		toHour1 = (TextView) findViewById(R.id.tv_tohour1);
		toMin1 = (TextView) findViewById(R.id.tv_tominute1);
		fromHour1.setOnClickListener(this);
		fromMin1.setOnClickListener(this);
		toHour1.setOnClickListener(this);
		toMin1.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RelativeLayout dayLayout = (RelativeLayout) view.findViewById(R.id.day_layout);
		TextView dayName = (TextView) view.findViewById(R.id.day_name);
		
		// The adapter item is a string map, and its "select" value holds the toggle state; it is
		// changed in place, so the state lives in the adapter's data and not in the view. Each
		// item must carry a "select" entry.
		HashMap<String, String> item = (HashMap<String, String>) dayAdapter.getItem(position);
		// Unselected to selected gives a title-color background and banner-color text; the else
		// branch restores the banner background and plain text color.
		if(item.get("select").equals("false")){
			dayLayout.setBackgroundColor(getResources().getColor(R.color.app_title));
			dayName.setTextColor(getResources().getColor(R.color.app_banner_bg));
			item.put("select", "true");
		}else{
			dayLayout.setBackgroundColor(getResources().getColor(R.color.app_banner_bg));
			dayName.setTextColor(getResources().getColor(R.color.text));
			item.put("select", "false");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fromhour1:
			// A new popup is built on each tap and sized to the tapped field's measured width so
			// the list lines up under it; tools keeps only the latest one.
			tools = new FilterPopupWindowTools(this,fromHour1.getMeasuredWidth(),LayoutParams.WRAP_CONTENT);
			tools.showAsDropDown(fromHour1, hours);
			break;
		case R.id.tv_fromminute1:
			tools = new FilterPopupWindowTools(this,fromMin1.getMeasuredWidth(),LayoutParams.WRAP_CONTENT);
			tools.showAsDropDown(fromMin1, minutes);
			break;
		case R.id.tv_tohour1:
			tools = new FilterPopupWindowTools(this,toHour1.getMeasuredWidth(),LayoutParams.WRAP_CONTENT);
			tools.showAsDropDown(toHour1, hours);
			break;
		case R.id.tv_tominute1:
			tools = new FilterPopupWindowTools(this,toMin1.getMeasuredWidth(),LayoutParams.WRAP_CONTENT);
			tools.showAsDropDown(toMin1, minutes);
			break;
		default:
			break;
		}
	}

}
