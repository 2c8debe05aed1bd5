/*
 * Turns touch events on a 3x3 dot grid into an ordered list of shared Cell objects, draws the dots
 * and the joining lines, and reports progress to one OnPatternListener. A touch that starts on a
 * dot, or later moves onto one, begins a pattern. Each newly hit dot is appended once, and lifting
 * the finger reports the whole pattern. The pattern stays on screen after it is reported until the
 * next touch or clearPattern(), so a caller can switch it to DisplayMode.Wrong first. The static
 * methods convert between a pattern and its digit string.
 */
package com.lansaTro.gusturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; the user draws a pattern by dragging a finger through them. A pattern is
 * saved as a string of cell numbers 0-8 (row * 3 + column) in the order they were joined.
 */
public class LockPatternView extends View {

	/**
	 * One dot of the grid. There is only one instance per dot, so patterns compare with equals().
	 */
	public static class Cell {
		/**
		 * Filled once in the static block and never replaced; stringToPattern and hitCell hand out
		 * these same objects.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int r = 0; r < 3; r++) {
				for (int c = 0; c < 3; c++) {
					CELLS[r][c] = new Cell(r, c);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_IDLE = 0xFFB0B0B0;
	private static final int COLOR_CORRECT = 0xFF1E88E5;
	private static final int COLOR_WRONG = 0xFFE53935;

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>();
	/**
	 * Mirrors mPattern cell by cell, so a repeated dot is rejected without searching the list;
	 * clearPattern() resets both together.
	 */
	private final boolean[][] mSelected = new boolean[3][3];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener mListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	/**
	 * True from the first hit dot until the finger lifts or the gesture is cancelled; only while
	 * it is set are moves turned into new dots and the line to the finger drawn.
	 */
	private boolean mInProgress;
	/**
	 * Last touch position in view coordinates, used by onDraw for the line from the last dot to
	 * the finger.
	 */
	private float mTouchX, mTouchY;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static List<Cell> stringToPattern(String string) {
		List<Cell> pattern = new ArrayList<Cell>();
		for (int i = 0; i < string.length(); i++) {
			// Each character must be a digit 0-8: "048" gives (0,0), (1,1), (2,2) along the
			// diagonal, and any other character falls outside CELLS and throws.
			int n = string.charAt(i) - '0';
			pattern.add(Cell.CELLS[n / 3][n % 3]);
		}
		return pattern;
	}

	public static String patternToString(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (Cell cell : pattern) {
			// Cell (1,2) becomes 1 * 3 + 2 = 5, one digit per cell, so the string is as long as
			// the pattern.
			sb.append(cell.row * 3 + cell.column);
		}
		return sb.toString();
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		mDisplayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				mSelected[r][c] = false;
			}
		}
		mDisplayMode = DisplayMode.Correct;
		mInProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// With no height constraint the view is made as tall as it is wide before the smaller side
		// is taken, which keeps the grid square.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			h = w;
		}
		int side = Math.min(w, h);
		setMeasuredDimension(side, side);
	}

	private float cellSize() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// One third of the smaller padded side; on a 300x300 view without padding each cell is
		// 100px.
		return Math.min(w, h) / 3f;
	}

	private float centerX(int column) {
		float size = cellSize();
		// Centers the three cells in the padded width: with a width of 300px and cells of 100px,
		// centerX(1) is 0 + 100 + 50 = 150.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size * 3) / 2;
		return left + size * column + size / 2;
	}

	private float centerY(int row) {
		float size = cellSize();
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size * 3) / 2;
		return top + size * row + size / 2;
	}

	private Cell hitCell(float x, float y) {
		// A dot reacts within 35% of a cell from its center (35px for 100px cells), so the gaps
		// between dots select nothing.
		float radius = cellSize() * 0.35f;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				float dx = x - centerX(c);
				float dy = y - centerY(r);
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.CELLS[r][c];
				}
			}
		}
		return null;
	}

	/**
	 * Adds the dot under the finger when it is not yet part of the pattern.
	 */
	private boolean addCellAt(float x, float y) {
		Cell cell = hitCell(x, y);
		if (cell == null || mSelected[cell.row][cell.column]) {
			return false;
		}
		mSelected[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mListener != null) {
			// The listener gets a copy, so it can keep the list while this view goes on changing
			// mPattern.
			mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch drops the previous pattern and the Wrong display mode before
			// anything else.
			clearPattern();
			if (hitCell(mTouchX, mTouchY) != null) {
				mInProgress = true;
				if (mListener != null) {
					mListener.onPatternStart();
				}
				addCellAt(mTouchX, mTouchY);
			} else if (mListener != null) {
				mListener.onPatternCleared();
			}
			invalidate();
			// Returning true for each handled action keeps the rest of the gesture coming to this
			// view.
			return true;
		case MotionEvent.ACTION_MOVE:
			// A pattern can also begin on a move, when the finger went down beside the dots and
			// then reached one.
			if (!mInProgress && hitCell(mTouchX, mTouchY) != null) {
				mInProgress = true;
				if (mListener != null) {
					mListener.onPatternStart();
				}
			}
			if (mInProgress) {
				addCellAt(mTouchX, mTouchY);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Lifting without ever having touched a dot reports nothing.
			if (mInProgress) {
				mInProgress = false;
				invalidate();
				if (mListener != null) {
					mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mInProgress) {
				clearPattern();
				if (mListener != null) {
					mListener.onPatternCleared();
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = cellSize();
		// Only the lines and the dots in the pattern take this color; the other rings always use
		// COLOR_IDLE.
		int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

		// Lines joining the dots of the pattern, and while drawing from the last dot to the finger.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(size * 0.06f);
		mPaint.setColor(color);
		for (int i = 1; i < mPattern.size(); i++) {
			Cell a = mPattern.get(i - 1);
			Cell b = mPattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPaint);
		}
		if (mInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), mTouchX, mTouchY, mPaint);
		}

		// Each dot: a ring, filled when it is part of the pattern.
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				float x = centerX(c);
				float y = centerY(r);
				// Style and width are set again for every dot because the fill step below leaves
				// the shared paint in FILL style.
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(size * 0.03f);
				mPaint.setColor(mSelected[r][c] ? color : COLOR_IDLE);
				canvas.drawCircle(x, y, size * 0.3f, mPaint);
				mPaint.setStyle(Paint.Style.FILL);
				// Dots in the pattern get a center twice as large, 0.12 of a cell against 0.06.
				canvas.drawCircle(x, y, size * (mSelected[r][c] ? 0.12f : 0.06f), mPaint);
			}
		}
	}
}
