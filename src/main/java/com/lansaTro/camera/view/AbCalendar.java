/*
 * Paints today's date onto a background from picture parts. Measuring asks for the background's
 * own size. Drawing reads the current date once, then lays the parts out with drawPart, each digit
 * starting where the one before it ended. Because the date is read only in onDraw, the picture
 * changes only when the view is redrawn.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Calendar;
import java.util.List;

/**
 * Desk calendar picture of today: the background at its own size, and on it, at pixel positions
 * measured on that background, the year as four digit drawables (index = digit), the dot after
 * the year if one is given, the month drawable (index 0 = January), the day of the month as two
 * digit drawables and, if seven are given, the weekday drawable (index 0 = Sunday).
 */
public class AbCalendar extends View {

	private final Drawable bg;
	private final Drawable dot;
	private final Point posYear;
	private final List<Drawable> years;
	private final Point posMonth;
	private final List<Drawable> months;
	private final Point posDate;
	private final List<Drawable> dates;
	private final Point posWeek;
	private final List<Drawable> weeks;

	public AbCalendar(Context context, Drawable bg, Drawable dot, Point posYear,
			List<Drawable> years, Point posMonth, List<Drawable> months, Point posDate,
			List<Drawable> dates, Point posWeek, List<Drawable> weeks) {
		super(context);
		this.bg = bg;
		this.dot = dot;
		this.posYear = posYear;
		this.years = years;
		this.posMonth = posMonth;
		this.months = months;
		this.posDate = posDate;
		this.dates = dates;
		this.posWeek = posWeek;
		this.weeks = weeks;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A drawable with no intrinsic size reports -1, so it is clamped to 0 before resolveSize.
		setMeasuredDimension(resolveSize(Math.max(0, bg.getIntrinsicWidth()), widthMeasureSpec),
				resolveSize(Math.max(0, bg.getIntrinsicHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background is stretched to the size the parent gave, while the parts keep their own
		// sizes at fixed positions.
		bg.setBounds(0, 0, getWidth(), getHeight());
		bg.draw(canvas);

		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int x = posYear.x;
		// Digits are picked by dividing down: for 2035, 2035/1000%10 = 2, /100%10 = 0, /10%10 = 3,
		// %10 = 5. The x returned by each call places the next digit, and the last one places the
		// dot.
		x = drawPart(canvas, years.get(year / 1000 % 10), x, posYear.y);
		x = drawPart(canvas, years.get(year / 100 % 10), x, posYear.y);
		x = drawPart(canvas, years.get(year / 10 % 10), x, posYear.y);
		x = drawPart(canvas, years.get(year % 10), x, posYear.y);
		if (dot != null) {
			drawPart(canvas, dot, x, posYear.y);
		}

		drawPart(canvas, months.get(today.get(Calendar.MONTH)), posMonth.x, posMonth.y);

		int date = today.get(Calendar.DAY_OF_MONTH);
		// Days below 10 get a leading zero: day 7 draws index 0 then 7, and day 28 draws 2 then 8.
		x = drawPart(canvas, dates.get(date / 10), posDate.x, posDate.y);
		drawPart(canvas, dates.get(date % 10), x, posDate.y);

		if (weeks.size() >= 7) {
			// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives an
			// index of 0 to 6.
			drawPart(canvas, weeks.get(today.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY),
					posWeek.x, posWeek.y);
		}
	}

	/** Draws d at its own size with its top left at (x, y) and returns the x after it. */
	private int drawPart(Canvas canvas, Drawable d, int x, int y) {
		int w = Math.max(0, d.getIntrinsicWidth());
		d.setBounds(x, y, x + w, y + Math.max(0, d.getIntrinsicHeight()));
		d.draw(canvas);
		return x + w;
	}
}
