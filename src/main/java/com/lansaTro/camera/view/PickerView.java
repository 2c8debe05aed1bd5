/*
 * Draws a list of strings as a vertical wheel around the selected index, shifted by a drag offset
 * that touch handling keeps within half a row. During a drag, selected moves by one string each
 * time the offset passes half a row. onDraw places every string by its distance from selected plus
 * the offset, and shrinks and fades it the farther it is from the centre. Release clears the
 * offset and notifies the listener. getSelectItem needs a non-empty list.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of strings: the chosen one sits large and dark in the middle, its neighbours smaller
 * and fainter above and below. A vertical drag turns the wheel; on release it settles on the
 * nearest string and, if that changed, tells the listener. It starts on the first string.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final int SHOWN_ROWS = 5;

	private final List<String> data = new ArrayList<String>();
	/**
	 * Index into data. Dragging keeps it within 0..size-1, while setSelected takes its index as
	 * given.
	 */
	private int selected;
	/**
	 * Value of selected at ACTION_DOWN, so release notifies only when the drag ended on a
	 * different string.
	 */
	private int selectedAtDown;
	/** How far the wheel has been dragged past the chosen row, in pixels; down is positive. */
	private float offset;
	/**
	 * Pointer y of the previous event, so each move adds only its own change to offset.
	 */
	private float lastY;
	private onSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float textSize;
	private final float rowHeight;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are dp scaled by density: at density 2 the text is 44 px and a row 72 px.
		float density = context.getResources().getDisplayMetrics().density;
		textSize = 22 * density;
		rowHeight = 36 * density;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> list) {
		data.clear();
		data.addAll(list);
		selected = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	public String getSelectItem() {
		return data.get(selected);
	}

	/** Shows the string at index as chosen, without telling the listener. */
	public void setSelected(int index) {
		selected = index;
		offset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		float textWidth = 0;
		for (String s : data) {
			textWidth = Math.max(textWidth, paint.measureText(s));
		}
		// Width is the widest string plus one row height of margin. Height fits SHOWN_ROWS rows,
		// e.g. 5 × 72 = 360 px at density 2.
		int w = (int) (textWidth + rowHeight) + getPaddingLeft() + getPaddingRight();
		int h = (int) (rowHeight * SHOWN_ROWS) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// SHOWN_ROWS / 2 is integer division, so reach is (2 + 1) = 3 rows; strings three or more
		// rows from the centre are skipped.
		float reach = rowHeight * (SHOWN_ROWS / 2 + 1);
		for (int i = 0; i < data.size(); i++) {
			float y = cy + (i - selected) * rowHeight + offset;
			// distance runs from 0 at the centre to 1 at reach. A string one row away has distance
			// 1/3, so it is drawn at about 22 × 0.867 ≈ 19 dp with alpha 255 × 0.767 ≈ 195.
			float distance = Math.abs(y - cy) / reach;
			if (distance >= 1) {
				continue;
			}
			paint.setTextSize(textSize * (1 - 0.4f * distance));
			// The chosen string turns grey once the offset reaches half a row, which only happens
			// when a drag is pinned at the first or last string.
			paint.setColor(i == selected && Math.abs(offset) < rowHeight / 2
					? Color.rgb(33, 33, 33) : Color.rgb(117, 117, 117));
			paint.setAlpha((int) (255 * (1 - 0.7f * distance)));
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Shifting by half of ascent + descent centres the glyphs on y instead of resting
			// their baseline there.
			canvas.drawText(data.get(i), cx, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			selectedAtDown = selected;
			// Keeps a scrolling parent from taking over the vertical drag; the hold is released
			// again on up or cancel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Each half row dragged carries the choice over by one string and moves the offset
			// back by a row. With 72 px rows, a drag of +50 makes selected one less and leaves an
			// offset of -22.
			while (offset > rowHeight / 2 && selected > 0) {
				selected--;
				offset -= rowHeight;
			}
			while (offset < -rowHeight / 2 && selected < data.size() - 1) {
				selected++;
				offset += rowHeight;
			}
			// At either end of the list the loops stop, so the offset is pinned to half a row and
			// the wheel cannot be pulled past the ends.
			offset = Math.max(-rowHeight / 2, Math.min(offset, rowHeight / 2));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing the offset snaps the wheel onto the already selected string, with no
			// animation.
			offset = 0;
			invalidate();
			getParent().requestDisallowInterceptTouchEvent(false);
			if (selected != selectedAtDown && listener != null) {
				listener.onSelect(data.get(selected));
			}
			break;
		}
		// Claims every event, so the moves and the up of a gesture that began here keep arriving.
		return true;
	}
}
