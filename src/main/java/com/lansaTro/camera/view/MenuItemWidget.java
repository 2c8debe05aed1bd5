/*
 * Builds a white row: an optional left icon, an optional grey title beside it, and at the right
 * edge either an image or a text label, never both. The three-argument constructor reads these
 * from styled attributes, and the two-argument one passes defStyle 0 to it. The one-argument
 * constructor reads no attributes, so it builds only an empty right label. A click anywhere on the
 * row is forwarded to the OnMenuClickListener given through setOnMenuClickListener.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;

public class MenuItemWidget extends RelativeLayout {
	
	private int leftImage;
	private String title;
	private int rightImage;
	private String rightText;
	private OnMenuClickListener mMenuListener;
	private TextView right_tv;

	public MenuItemWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by index into the MenuItemWidget styleable array; 0 and null mean
		// not set.
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MenuItemWidget, defStyle, 0);
		leftImage = typeArray.getResourceId(0, 0);
		title = typeArray.getString(1);
		rightImage = typeArray.getResourceId(2, 0);
		rightText = typeArray.getString(3);
		
		typeArray.recycle();
		init(context);
	}

	public MenuItemWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MenuItemWidget(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.setBackgroundColor(Color.rgb(255, 255, 255));
		// This params object is used only for the left image; each later child gets a new
		// instance, so the image keeps its own rules.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if(leftImage!=0){
			ImageView left_image = new ImageView(context);
			left_image.setId(R.id.id_menuitemwidget_image_left);
			left_image.setAdjustViewBounds(true);
			left_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			left_image.setImageResource(leftImage);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Margins are in raw pixels, so their visual size depends on screen density.
			params.setMargins(20, 10, 0, 10);
			this.addView(left_image, params);
		}
		
		if (title != null && title.length() > 0) {
			TextView title_tv = new TextView(context);
			title_tv.setText(title);
			title_tv.setTextSize(16);
			title_tv.setTextColor(Color.rgb(127, 127, 127));
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The title is anchored to the left image by id.
			params.addRule(RelativeLayout.RIGHT_OF, R.id.id_menuitemwidget_image_left);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.setMargins(26, 0, 0, 0);
			this.addView(title_tv, params);
		}
		
		// The right slot is either the image or the text label; a right image means no label is
		// created.
		if (rightImage != 0) {
			ImageView right_image = new ImageView(context);
			right_image.setAdjustViewBounds(true);
			right_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			right_image.setImageResource(rightImage);
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.setMargins(0, 20, 20, 20);
			this.addView(right_image, params);
		} else {
			
			// right_tv exists only when no right image was given, so setRightText takes effect
			// only in that case.
			right_tv = new TextView(context);
			right_tv.setText(rightText);
			right_tv.setTextSize(14);
			right_tv.setTextColor(getResources().getColor(R.color.text));
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.setMargins(0, 0, 10, 0);
			this.addView(right_tv, params);
		}
		
		// The click is passed to mMenuListener, which has no default, so setOnMenuClickListener
		// needs to be called before the row is clicked.
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMenuListener.onMenuClick(v);
			}
		});
		
	}
	
	public void setRightText(String text){
		if (right_tv != null) {
			right_tv.setText(text);
		}
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		mMenuListener = listener;
	}

	public interface OnMenuClickListener {
		public void onMenuClick(View v);
	}
}
