/*
 * Builds one mutable map per name in the plan_model_days string array and paints each grid cell as
 * selected or not from its map's "select" text. Because getItem hands out the live map, a change
 * to its "select" entry shows on the next redraw of that cell.
 */
package com.lansaTro.camera.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One cell per weekday. Each item is a map with "name" and "select" ("true"/"false"); the screen
 * flips "select" on a tap, and cells are painted from it with the same colours.
 */
public class PlanModelDayGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> days = new ArrayList<HashMap<String, String>>();

	public PlanModelDayGridAdapter(Context context) {
		this.context = context;
		// The order follows the string array, so position 0 is the array's first name; every day
		// starts unselected.
		for (String name : context.getResources().getStringArray(R.array.plan_model_days)) {
			HashMap<String, String> day = new HashMap<String, String>();
			day.put("name", name);
			day.put("select", "false");
			days.add(day);
		}
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_plan_day, parent, false);
		}
		RelativeLayout dayLayout = (RelativeLayout) convertView.findViewById(R.id.day_layout);
		TextView dayName = (TextView) convertView.findViewById(R.id.day_name);
		HashMap<String, String> day = days.get(position);
		dayName.setText(day.get("name"));
		// Only the exact text "false" gets the plain colours; any other value, "true" included,
		// gets the selected ones.
		if (day.get("select").equals("false")) {
			dayLayout.setBackgroundColor(context.getResources().getColor(R.color.app_banner_bg));
			dayName.setTextColor(context.getResources().getColor(R.color.text));
		} else {
			// Selected cells swap roles: the title colour fills the background, and the banner
			// colour, which is the unselected background, becomes the text colour.
			dayLayout.setBackgroundColor(context.getResources().getColor(R.color.app_title));
			dayName.setTextColor(context.getResources().getColor(R.color.app_banner_bg));
		}
		return convertView;
	}
}
