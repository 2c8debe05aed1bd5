/*
 * Shows a list of strings in a popup, either dropped down from an anchor view or pinned to the
 * window's top-right corner. initPopupWindow works as a toggle: if a popup is showing, it
 * dismisses it and keeps the same instance; otherwise getPop builds a new one. After
 * showAsDropDown loads the list, a tap dismisses the popup and writes the chosen string into the
 * anchor when it is a TextView. The tap is then forwarded to the MyOnItemClick callback, if one is
 * set.
 */
package com.lansaTro.camera.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansaTro.camera.R;

import java.util.ArrayList;
import java.util.List;

public class FilterPopupWindowTools implements AdapterView.OnItemClickListener {

	private View contentView;
	private ListView lv_filter;
	private Context context;
	private PopupWindow popupWindow;
	private MyOnItemClick itemClick;
	private List<String> allSelectors = new ArrayList<String>();
	private int width;
	private int height;
	private View v;

	public MyOnItemClick getItemClick() {
		return itemClick;
	}

	public void setItemClick(MyOnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	public interface MyOnItemClick {
		public void onItemClick(AdapterView<?> adapterView, View subView,
				int position, long id);
	}

	public FilterPopupWindowTools(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
		this.allSelectors = allSelectors;
	}

	private void initPopupWindow() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			getPop();
		}
	}

	private void getPop() {
		contentView = View.inflate(context, R.layout.filterpoplist, null);
		lv_filter = (ListView) contentView.findViewById(R.id.lv_filter);
		// lv_filter's params come from its parent in the inflated layout, so that parent must be a
		// LinearLayout for this cast to hold.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_filter
				.getLayoutParams();
		if (null == layoutParams) {
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}
		layoutParams.gravity = Gravity.TOP;
		contentView.setLayoutParams(layoutParams);
		// The last argument makes the popup focusable, so it takes key and touch input while
		// shown.
		popupWindow = new PopupWindow(contentView, width, height, true);
		// Older platform versions dismiss a PopupWindow on outside touch only when it has a
		// background drawable; an empty BitmapDrawable supplies one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	public void showAtLocation(LinearLayout ll_frame1) {
		initPopupWindow();
		// TOP|RIGHT with zero offsets pins the popup to the top-right corner of the window that
		// holds ll_frame1. No adapter is set on this path.
		popupWindow.showAtLocation(ll_frame1, Gravity.TOP | Gravity.RIGHT, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * The list is stored both in the adapter and in allSelectors, so onItemClick can look up the
	 * chosen text by position.
	 */
	public void showAsDropDown(View v,List<String> allSelectors) {
		initPopupWindow();
		this.v = v;
		PopMenuAdapter_01 adapter_01 = new PopMenuAdapter_01(allSelectors);
		this.allSelectors = allSelectors;
		lv_filter.setAdapter(adapter_01);
		lv_filter.setOnItemClickListener(this);
		popupWindow.showAsDropDown(v);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * popupWindow must exist first, so this may only be called after a show method has built the
	 * popup.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View subView, int position,
			long id) {
		dismiss();
		// The chosen text is copied into the anchor only when the anchor is a TextView, which
		// includes Buttons and EditTexts.
		if(v != null&&v instanceof TextView){
			((TextView)v).setText(allSelectors.get(position));
		}
		// The callback runs only for the lv_filter list, which is the list this class registers
		// itself on.
		switch (parent.getId()) {
		case R.id.lv_filter:
			if (null != itemClick) {
				itemClick.onItemClick(parent, subView, position, id);
			}
			break;
		}
	}

	class PopMenuAdapter_01 extends BaseAdapter {
		List<String> allSelectors;

		public PopMenuAdapter_01(List<String> allSelectors) {
			this.allSelectors = allSelectors;
		}

		@Override
		public int getCount() {
			return allSelectors.size();
		}

		@Override
		public Object getItem(int position) {
			return allSelectors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A row view is inflated only when there is none to recycle, and its views are cached
			// in a ViewHolder tag. colorlayout is looked up, but only the text is set.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.simple_textview,
						null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_name);
				holder.colorlayout = (LinearLayout) convertView
						.findViewById(R.id.colorlayout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(allSelectors.get(position));
			return convertView;
		}

		private class ViewHolder {
			TextView tv;
			LinearLayout colorlayout;
		}
	}
}
