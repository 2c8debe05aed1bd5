/*
 * Paints the current time once a second. The tick runnable is posted when the view is attached and
 * removed when it is detached. Each run invalidates the view, so onDraw reads the clock anew, and
 * then reschedules itself. The size comes from the digit, colon and am/pm drawables, and onDraw
 * centres that strip horizontally.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Calendar;
import java.util.List;

/**
 * Running clock drawn from pictures: hh:mm:ss from the ten digit drawables (index = digit) and
 * the colon, over the background, refreshed every second while shown. With two am/pm drawables
 * (am first) it shows a 12-hour clock followed by am or pm; otherwise 24 hours. The time shown is
 * the phone's time plus the offset.
 */
public class AbNumberClock extends View {

	private final Drawable colon;
	private final List<Drawable> digits;
	private final List<Drawable> ampm;
	private int offset;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			invalidate();
			// Waits only until the next whole second, so redraws stay near second boundaries
			// instead of drifting: at 12.300 s it waits 700 ms.
			postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
		}
	};

	public AbNumberClock(Context context, Drawable bg, Drawable colon, List<Drawable> digits,
			List<Drawable> ampm) {
		super(context);
		this.colon = colon;
		this.digits = digits;
		this.ampm = ampm;
		setBackground(bg);
	}

	/** Milliseconds added to the phone's time before it is shown. */
	public void setTimeOffset(int offset) {
		this.offset = offset;
		invalidate();
	}

	private boolean twelveHour() {
		return ampm.size() >= 2;
	}

	private int digitWidth() {
		return Math.max(0, digits.get(0).getIntrinsicWidth());
	}

	private int contentWidth() {
		// Six digits and two colons, with every digit measured by digit 0. The am/pm mark adds the
		// width of the am drawable.
		int w = 6 * digitWidth() + 2 * Math.max(0, colon.getIntrinsicWidth());
		if (twelveHour()) {
			w += Math.max(0, ampm.get(0).getIntrinsicWidth());
		}
		return w;
	}

	private int contentHeight() {
		// Heights may be -1 when unknown; the clamp to 0 comes after taking the maximum.
		int h = Math.max(digits.get(0).getIntrinsicHeight(), colon.getIntrinsicHeight());
		if (twelveHour()) {
			h = Math.max(h, ampm.get(0).getIntrinsicHeight());
		}
		return Math.max(0, h);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = Math.max(contentWidth() + getPaddingLeft() + getPaddingRight(),
				getSuggestedMinimumWidth());
		int h = Math.max(contentHeight() + getPaddingTop() + getPaddingBottom(),
				getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(tick);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this removal the runnable would keep rescheduling itself after the view is gone.
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Calendar now = Calendar.getInstance();
		// offset is an int of milliseconds, so it can shift the time by at most about 24.8 days
		// either way.
		now.setTimeInMillis(System.currentTimeMillis() + offset);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		if (twelveHour()) {
			// HOUR gives 0 at noon and midnight, and those show as 12: 00:15 reads 12:15 am and
			// 13:05 reads 01:05 pm.
			hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
		}
		int minute = now.get(Calendar.MINUTE);
		int second = now.get(Calendar.SECOND);

		// When the view is narrower than the content, this is negative and the strip starts past
		// the left edge.
		int x = (getWidth() - contentWidth()) / 2;
		x = drawPart(canvas, digits.get(hour / 10), x);
		x = drawPart(canvas, digits.get(hour % 10), x);
		x = drawPart(canvas, colon, x);
		x = drawPart(canvas, digits.get(minute / 10), x);
		x = drawPart(canvas, digits.get(minute % 10), x);
		x = drawPart(canvas, colon, x);
		x = drawPart(canvas, digits.get(second / 10), x);
		x = drawPart(canvas, digits.get(second % 10), x);
		if (twelveHour()) {
			drawPart(canvas, ampm.get(now.get(Calendar.AM_PM) == Calendar.AM ? 0 : 1), x);
		}
	}

	/** Draws d at its own size at x, centred vertically, and returns the x after it. */
	private int drawPart(Canvas canvas, Drawable d, int x) {
		int w = Math.max(0, d.getIntrinsicWidth());
		int h = Math.max(0, d.getIntrinsicHeight());
		int top = (getHeight() - h) / 2;
		d.setBounds(x, top, x + w, top + h);
		d.draw(canvas);
		return x + w;
	}
}
