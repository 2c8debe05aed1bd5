/*
 * Shows a single input row made of an optional leading icon, an EditText and, for password rows,
 * an eye-toggle checkbox at the right. The constructors read the styled attributes and create the
 * child views through init(), but no child is attached yet. The children are attached only in
 * onMeasure, and only when it sees a new spec size: it then calls init(Context), which clears the
 * layout, sets padding and sizes every child in proportion to the measured height, and adds the
 * children back. Focus on the EditText is mirrored into this layout's selected state, and the
 * checkbox switches the text between masked and plain.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;

public class IconEditText extends LinearLayout{

	/**
	 * The child views are created once by init() and reused by every later layout pass, so typed
	 * text survives a re-measure.
	 */
	EditText editText;
	ImageView left_image;
    CheckBox right_checkbox;
    private TextView right_tv;
    //background
    private int background;
    
    //Icon
    private int icon;
    //type
    int type;
    //icon_EyeButton
    private int icon_EyeButton;
    
    /**
     * Holds InputType flags, TYPE_CLASS_TEXT when the attribute is absent; init() applies them and
     * init(Context) applies them again on each layout pass.
     */
    private int inputType;
    
    /**
     * Character limit enforced by a LengthFilter in init(); 64 when absent.
     */
    private int maxLenth;

    /**
     * Ems bounds passed to the EditText; the attribute defaults are 30 and 0, while the
     * one-argument constructor leaves both at 0.
     */
    private int maxEms;

    private int minEms;
    
    String text_hint;        
    
    Context context;    
    
    /**
     * Latest spec size. init(Context) reduces width in place, so onMeasure resets it from the spec
     * before every rebuild and the subtractions never pile up.
     */
    int width;
    int height;
    
    /**
     * A spec size is never negative, so -1 makes the first onMeasure always build the layout.
     */
    private int specWidth = -1;
    private int specHeight = -1;
    
    /**
     * Rebuilds the child views from the measured width and height.
     **/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("==IconEditText==","onMeasure(2)");
		
		// Only the size is read, not the mode; under an UNSPECIFIED spec it can be 0, and then
		// every size derived from height is 0.
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);
		int newWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		// Child views are rebuilt only when the spec size changes, so sizes follow the latest
		// spec; super then measures the current children.
		if (newHeight != specHeight || newWidth != specWidth) {
			specHeight = newHeight;
			specWidth = newWidth;
			height = newHeight;
			width = newWidth;
			init(context);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	public IconEditText(Context context,AttributeSet attrs,int defStyle) {
		
		super(context,attrs,defStyle);
		Log.d("==IconEditText==","IconEditText(3)");
		this.context=context;
		// Attributes are read by index into the IconEditText styleable array, so each index must
		// match the order in which the attributes are declared there.
		TypedArray typeArray = context.obtainStyledAttributes(attrs,R.styleable.IconEditText,defStyle,0);
		//background
		background = typeArray.getResourceId(1,0);
		//icon
		icon =typeArray.getResourceId(0, 0);
		//icon_EyeButton
		icon_EyeButton = typeArray.getResourceId(3,0);
		
		inputType = typeArray.getInt(5, InputType.TYPE_CLASS_TEXT);
		
		text_hint = typeArray.getString(4);
		maxLenth = typeArray.getInt(6, 64);		
		maxEms = typeArray.getInt(8, 30);
		minEms = typeArray.getInt(7, 0);
		type   = typeArray.getInt(2, 0);
		
		typeArray.recycle();
		// Only the three-argument constructor reads attributes; the one-argument path builds with
		// the default length limit and input type, and no icon or eye button.
		init();
	}
	
	public IconEditText(Context context,AttributeSet attrs) {
		this(context,attrs,0);
		Log.d("==IconEditText==","IconEditText(2)");
		this.context=context;
	}
	
	public IconEditText(Context context) {
		super(context);
		Log.d("==IconEditText==","IconEditText(1)");
		this.context=context;
		maxLenth = 64;
		inputType = InputType.TYPE_CLASS_TEXT;
		init();
	}
	
	
	
	
	/**
	 * Configures fresh children: the icon only when one was given, and the eye checkbox only when
	 * type is 2 and an eye icon exists; that checkbox starts unchecked with the text masked.
	 */
	private void init(){
		this.left_image = new ImageView(context);
		this.editText = new EditText(context);
		this.right_checkbox = new CheckBox(context);
		
		
		if(icon!=0){
			left_image.setId(R.id.id_IconEditText_image_icon);
			left_image.setAdjustViewBounds(true);
			left_image.setScaleType(ImageView.ScaleType.FIT_XY);
			left_image.setImageResource(icon);			
		}
	
		editText.setId(R.id.id_IconEditText_edit_text);
		// Removing the EditText's own background lets the container's background show through
		// behind the text.
		editText.setBackground(null);
		
		if (text_hint != null && text_hint.length() > 0) {
	        editText.setHint(text_hint);
	    } 
		editText.setInputType(inputType);
		editText.setTextSize(15);
		editText.setMaxEms(maxEms);
		editText.setMinEms(minEms);
		//mirror the edit text's focus as this layout's selected state
		editText.setOnFocusChangeListener(new OnMyFocusChangeListener(this));
		// The LengthFilter cuts off both typed input and setText content beyond maxLenth
		// characters.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenth)});
		
		
		if (icon_EyeButton!=0 && type==2) {
			right_checkbox.setBackgroundResource(icon_EyeButton);
			// A default ColorDrawable draws nothing, so only the background icon shows and no
			// check mark.
			right_checkbox.setButtonDrawable(new ColorDrawable());
			right_checkbox.setChecked(false);
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			right_checkbox.setGravity(Gravity.CENTER);
			right_checkbox.setOnCheckedChangeListener(new OnMyCheckedChangeListener(editText));
		}
	}
	
	/**
	 * Every size is derived from height with integer division. For height 100, width 600, an icon
	 * and an eye button: padding 40 left and 20 right, icon 50 wide, checkbox slot 80, EditText
	 * 410.
	 */
	private void init(Context context) {
		Log.d("==IconEditText==","init(1)");
		this.removeAllViews();
		// If no background attribute was given, this is 0, which clears the background.
		this.setBackgroundResource(background);
		int left,right,top,bottom;
		int imgwith,imgpaddingleft,imgpaddingright,imgpaddingtop,imgpaddingbottom;
		int chekmarginleft,chekmarginright,chekmargintop,chekmarginbottom,chekwith;
		//total padding
		left=height*4/10;
		right=height*2/10;
		top=bottom=0;
		
		//imageview params
		imgwith=0;
		if(icon!=0){
			imgwith=height*5/10;
		}			
		imgpaddingleft=0;
		imgpaddingright=imgwith*5/20;
		imgpaddingtop=imgpaddingbottom=imgwith*8/20;
		
		//checkbox params
		chekwith=0;
		if(icon_EyeButton!=0 && type==2){
			chekwith=height*8/10;
		}
		// For chekwith 80: 80*3/20 = 12 for the top, bottom and left margins.
		chekmargintop=chekmarginbottom=chekmarginleft=chekwith*3/20;
		chekmarginright=0;
		
		//total
		this.setPadding(left, top, right, bottom);
		// For width 600: 600 - 40 - 20 = 540, then minus the icon (50) and the checkbox (80) gives
		// 410 for the EditText.
		width = width - left - right;
        //first add ImageView and designate params
		if(icon!=0){
			LinearLayout.LayoutParams left_image_lp = new LinearLayout.LayoutParams(imgwith,android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
			width-=imgwith;
			left_image_lp.gravity = Gravity.CENTER;
			left_image.setLayoutParams(left_image_lp);	
			left_image.setPadding(imgpaddingleft, imgpaddingtop, imgpaddingright, imgpaddingbottom);
			this.addView(left_image,left_image_lp);
		}
		
		//second EditText and CheckeBox and designate params
		editText.setInputType(inputType);	
		
	
		//editText
		if(type==2){
			// When type is 2 but there is no eye icon, chekwith is 0, so the width is unchanged.
			width-=chekwith;
		}
		// The EditText takes the remaining width and the full height; top and bottom padding are
		// 0, so it fills the row vertically.
		LayoutParams editText_lp = new LayoutParams(width,height);
		editText.setLayoutParams(editText_lp);
		editText.setPadding(0, 0, 0, 0);
		editText_lp.gravity=Gravity.CENTER;
		this.addView(editText,editText_lp);
		
		//checBox
		if (icon_EyeButton!=0 && type==2) {
			// The margins are taken out of the checkbox size: for chekwith 80 and height 100, the
			// box is 68 by 76.
			LinearLayout.LayoutParams chek_lp = new LinearLayout.LayoutParams(chekwith-chekmarginleft-chekmarginright,height-chekmargintop-chekmarginbottom);
			chek_lp.gravity = Gravity.CENTER;
			right_checkbox.setLayoutParams(chek_lp);
			right_checkbox.setLayoutParams(chek_lp);
	        chek_lp.setMargins(chekmarginleft,chekmargintop, chekmarginright, chekmarginbottom);
	        this.addView(right_checkbox, chek_lp);
		}
		
		
		// Calls the View overload of setOnClickListener, not the OnMyClickListener one, and
		// forwards row clicks to mClickListener; it is registered again on every rebuild.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mClickListener.onMenuClick(v);
			}
		});
		
	}
	
    public Editable getText() {
    	Log.d("==IconEditText==","getText()");
        return editText.getText();
    }
    public void setText(CharSequence text) {
    	Log.d("==IconEditText==","settText()");
        editText.setText(text);
    }
    
    public void setRightText(String text){
    	if (right_tv != null) {
			right_tv.setText(text);
		}
    }
	
	/**
	 * The default listener does nothing, so row clicks are ignored until a listener is set.
	 */
	private OnMyClickListener mClickListener = new OnMyClickListener() {

		@Override
		public void onMenuClick(View v) {
			
		}
	};
	
	/**
	 * This overload takes an OnMyClickListener; the replacement is read at click time, so it can
	 * be set before or after layout.
	 */
	public void setOnClickListener(OnMyClickListener listener){
		mClickListener = listener;
	}

	public interface OnMyClickListener{
		public void onMenuClick(View v);
	}
	
	class OnMyFocusChangeListener implements OnFocusChangeListener{
		LinearLayout layout;
		
		public OnMyFocusChangeListener(LinearLayout layout) {
			this.layout=layout;
		}
			
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Selected follows focus, so a state-list background on this layout can show a focused
			// look.
			layout.setSelected(hasFocus);		
		}
		
	}
	
	class OnMyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		EditText view;
		
		public OnMyCheckedChangeListener(EditText view) {
			this.view=view;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			// Checked shows the plain text; unchecked masks it again.
			if (isChecked) {
				view.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else {
				view.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
		
	}
}
