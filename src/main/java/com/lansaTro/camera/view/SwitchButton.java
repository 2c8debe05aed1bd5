/*
 * Keeps one boolean and draws it as a pill-shaped track with a round knob. Because the view is
 * clickable, a tap reaches performClick, which flips the state, redraws and then notifies. The
 * track fills the view inside its padding, so the corner radius and knob size follow the height
 * the view is given.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track, green when on and grey when off, with a white knob at the
 * right or left end. A tap flips the state and tells the listener; setState only shows a state
 * and tells no one.
 */
public class SwitchButton extends View {

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	private static final int COLOR_ON = Color.rgb(76, 175, 80);
	private static final int COLOR_OFF = Color.rgb(189, 189, 189);

	private boolean state;
	private OnChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private final float density;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// Without this, taps would not reach performClick.
		setClickable(true);
	}

	public void setState(boolean state) {
		this.state = state;
		invalidate();
	}

	public boolean getState() {
		return state;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		state = !state;
		invalidate();
		// Runs any OnClickListener before the change listener is told.
		super.performClick();
		if (listener != null) {
			listener.onChange(this, state);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default size is 52 × 30 dp plus padding, e.g. 104 × 60 px at density 2; resolveSize
		// gives way to an exact size from the parent.
		int w = (int) (52 * density) + getPaddingLeft() + getPaddingRight();
		int h = (int) (30 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// A radius of half the height makes the ends semicircles. The knob is 2 dp smaller, so a
		// ring of track shows around it: at 60 px high and density 2, r is 30 and the knob 26.
		float r = track.height() / 2;
		paint.setColor(state ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, r, r, paint);
		float knob = r - 2 * density;
		// When on, the knob's centre sits one radius from the right end; when off, one radius from
		// the left.
		float cx = state ? track.right - r : track.left + r;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, track.centerY(), knob, paint);
	}
}
