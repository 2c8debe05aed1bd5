/*
 * Listens to a ViewFlow. setViewFlow stores the flow and its scroll, onScrolled updates the
 * scroll, and both redraw. The page count is read from the flow's adapter when measuring and
 * drawing, so with no flow or no adapter nothing is drawn.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewFlow: light grey dots for the pages and a dark dot that
 * slides with the flow's scroll to mark the page shown.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private ViewFlow viewFlow;
	private int scrollX;
	private final float radius;
	private final float gap;
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are given in dp and turned into pixels: on a density-2 screen the dots get a
		// radius of 8 px and gaps of 12 px.
		radius = 4 * density;
		gap = 6 * density;
		inactivePaint.setColor(Color.rgb(204, 204, 204));
		activePaint.setColor(Color.rgb(85, 85, 85));
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		scrollX = view.getScrollX();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		scrollX = h;
		invalidate();
	}

	private int getCount() {
		if (viewFlow == null || viewFlow.getAdapter() == null) {
			return 0;
		}
		return viewFlow.getAdapter().getCount();
	}

	private float contentWidth(int count) {
		// Three dots of radius 8 with gaps of 12 take 3*16 + 2*12 = 72.
		return count == 0 ? 0 : count * 2 * radius + (count - 1) * gap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) Math.ceil(contentWidth(getCount())) + getPaddingLeft() + getPaddingRight();
		int h = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// left is the centre of the first dot, with the row of dots centred inside the padding.
		float left = getPaddingLeft() + (innerWidth - contentWidth(count)) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * (2 * radius + gap), cy, radius, inactivePaint);
		}
		int flowWidth = viewFlow.getWidth();
		// scrollX over the flow's width gives a fractional page: a scroll of 540 in a 360-wide
		// flow gives 1.5, so the dark dot sits halfway between the second and third dots. A flow
		// not yet laid out has width 0, and the dot stays on the first.
		float page = flowWidth > 0 ? (float) scrollX / flowWidth : 0;
		canvas.drawCircle(left + page * (2 * radius + gap), cy, radius, activePaint);
	}
}
