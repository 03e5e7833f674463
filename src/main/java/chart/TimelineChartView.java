/*
 * Draws a scrollable, pinch-zoomable timeline chart. The x axis is a window of days held in a
 * shared ChartRange, and the y axis spans the data's minimum and maximum plus margins. Every
 * onDraw asks the provider for ChartData covering the current window, then paints the layers in a
 * fixed order. Touch events go to a gesture detector, whose scrolls shift the window start, and to
 * a scale detector, whose finished pinch resizes the window around the pinch point. Both mutate
 * the ChartRange and invalidate, so the next draw rebuilds data for the new window.
 */
package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.cycle.CalendarDate;
import app.cycle.DateRange;
import app.format.AppUtils;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TimelineChartView extends View {
	/**
	 * Subtracted from the data minimum and added to the data maximum to give the plot headroom;
	 * see getPlotBottom and getPlotTop.
	 */
	private float minValueMargin = 0;
	private float maxValueMargin = 0;
	/**
	 * Spacing of y-axis labels in value units. A grid line is added only for labels within 0.05 of
	 * a whole number, so the default labels every half but lines every whole.
	 */
	private float valueStep = 0.5f;
	private boolean showLineDots = true;

	private ChartDataProvider provider;
	private GestureDetector gestureDetector;
	private ChartRange range;
	private ScaleDetector scaleDetector;

	/**
	 * Light palette defaults; the constructor swaps in dark values when isLight is false.
	 */
	private int monthLineColor = 0xFF444444;
	private int dayLineColor = 0xFF888888;
	private int gridColor = 0xFFCCCCCC;
	private int backgroundColor = 0xFFFFFFFF;

	/**
	 * The range is held, not copied: scrolling and zooming write into it, so any other holder of
	 * the same ChartRange sees the new window.
	 */
	public TimelineChartView(Context context, ChartDataProvider provider, ChartRange range, boolean isLight) {
		super(context);
		this.range = range;
		this.provider = provider;
		this.gestureDetector = new GestureDetector(context, new GestureHandler());
		this.scaleDetector = ScaleDetectorFactory.create(getContext(), new ScaleHandler());
		if (!isLight) {
			backgroundColor = 0xFF36373A;
			gridColor = 0xFFBBBCBB;
			dayLineColor = 0xFFBBBCBB;
			monthLineColor = 0xFFBBBCBB;
		}
	}

	/**
	 * Label checks compare the pixel width of 30 days. With a 400 px view over 40 days that is 300
	 * px, enough for the full month-and-year label. Between 56 and 200 px the short form is used;
	 * at 55 or less neither is drawn.
	 */
	private boolean isLongLabelVisible() {
		return daysToPixels(30) > 200;
	}

	private boolean isShortLabelVisible() {
		return daysToPixels(30) > 55;
	}

	private boolean isLabelHidden() {
		return !isShortLabelVisible();
	}

	/**
	 * Scales the window length by factor, clamps it to 14 days through five years, then recentres
	 * it so middle is its midpoint. Example: 40 days and factor 0.5 give 20 days and a start 10
	 * days before middle. The cast truncates, so 40 times 1.01 stays 40.
	 */
	private void zoomAround(CalendarDate middle, float factor) {
		range.setDays((int) (range.getDays() * factor));
		if (range.getDays() < 14) {
			range.setDays(14);
		}
		if (range.getDays() > 365 * 5) {
			range.setDays(365 * 5);
		}
		range.setFromDate(middle.plusDays(range.getDays() / 2 * -1));
		requestLayout();
		invalidate();
	}

	private void drawBackground(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		canvas.drawPaint(paint);
	}

	/**
	 * Each point is a date range drawn as a filled rectangle from its start x to its end x,
	 * spanning from the value's y to the y of zero, so bars grow from zero rather than from the
	 * plot bottom.
	 */
	private void drawBars(Canvas canvas, ChartData data) {
		float bottom = getPlotBottom(data);
		float top = getPlotTop(data);

		List<Series> series = data.getSeries();
		for (Series serie : series) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(serie.getColor());

			Set<DateRange> points = serie.getPoints();
			for (DateRange point : points) {
				Float value = serie.valueAt(point);
				int startX = (int) dateToX(point.getStart());
				int startY = (int) valueToY(value, bottom, top);
				int endX = (int) dateToX(point.getEnd());
				int endY = (int) valueToY(0, bottom, top);

				Rect rect = new Rect(startX, startY, endX, endY);
				canvas.drawRect(rect, paint);
			}
		}
	}

	/**
	 * Paints a 35 dp band in the background color along the bottom, the strip where day numbers
	 * are written; grid lines drawn later still cross it.
	 */
	private void drawBottomBar(Canvas canvas) {
		float density = getContext().getResources().getDisplayMetrics().density;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		canvas.drawRect(0, getHeight() - density * 35, getWidth() - 1, getHeight() - 1, paint);
	}

	/**
	 * Each trend range becomes a horizontal dashed segment at that range's value, running from the
	 * range's start x to its end x.
	 */
	private void drawTrendLine(Canvas canvas, ChartData data) {
		TrendLine trendLine = data.getTrend();
		if (trendLine == null) {
			return;
		}

		float bottom = getPlotBottom(data);
		float top = getPlotTop(data);

		Set<DateRange> points = trendLine.getPoints();
		for (DateRange point : points) {
			float startX = dateToX(point.getStart());
			float endX = dateToX(point.getEnd());
			float startY = valueToY(trendLine.valueAt(point), bottom, top);

			drawDashedLine(canvas, startX, endX, startY);
		}

	}

	private Paint getDayLinePaint() {
		return null;
	}

	/**
	 * Five-day lines exist only once five days span more than 8 px, which keeps zoomed-out views
	 * from filling with lines; a null paint means no line.
	 */
	private Paint getFiveDayLinePaint() {
		if (daysToPixels(5) > 8) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			if (getDayLinePaint() != null) {
				paint.setColor(dayLineColor);
			} else {
				paint.setColor(gridColor);
			}

			return paint;
		}

		return null;
	}

	/**
	 * Month lines need 30 days to span more than 8 px, and are drawn 2 px wide when five-day lines
	 * are present so month boundaries stand out among them.
	 */
	private Paint getMonthLinePaint() {
		if (daysToPixels(30) > 8) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(monthLineColor);
			if (getFiveDayLinePaint() != null) {
				paint.setStrokeWidth(2);
			}

			return paint;
		}

		return null;
	}

	/**
	 * End of the window, fromDate plus days: a 40-day window from day D ends at D + 40.
	 */
	private CalendarDate getTillDate() {
		return range.getFromDate().plusDays(range.getDays());
	}

	/**
	 * Year lines are created at every zoom level and drawn 3 px wide, so January 1 stays marked
	 * even when month lines are dropped.
	 */
	private Paint getYearLinePaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(monthLineColor);
		paint.setStrokeWidth(3);

		return paint;
	}

	/**
	 * Draws 14 dp dashes separated by 7 dp gaps from startX towards endX, cutting the last dash at
	 * endX. With density 2, each dash is 28 px and each step is 42 px.
	 */
	private void drawDashedLine(Canvas canvas, float startX, float endX, float y) {

		float density = getContext().getResources().getDisplayMetrics().density;
		float length = 14;
		float gap = 7;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFFFF0000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((int) (3 * density));

		while (startX < endX) {
			float end = startX + length * density;
			if (end > endX) {
				end = endX;
			}

			canvas.drawLine(startX, y, end, y, paint);
			startX += (length + gap) * density;
		}
	}

	/**
	 * Walks day by day from 14 days before the window start to the day after its end, with x as
	 * the day's index relative to fromDate. Starting early lets a month label whose first day lies
	 * just left of the view still show in part.
	 */
	private void drawDateLabels(Canvas canvas) {

		float density = getContext().getResources().getDisplayMetrics().density;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		AppUtils.setPaintTextSizeSp(getContext(), paint, 10);
		paint.setColor(monthLineColor);

		CalendarDate tillDate = getTillDate();
		CalendarDate day = range.getFromDate().plusDays(-15);
		int x = -15;

		while (day.toDateKey() <= tillDate.toDateKey()) {
			day = day.plusDays(1);
			x++;

			// On the first of a month: a bottom day number if space allows, then a top label in
			// full or short form depending on zoom. When those labels are hidden, the year alone
			// marks each January.
			if (day.getDay() == 1) {
				float xPos = indexToX(x);
				if (shouldShowDayLabels()) {
					canvas.drawText(day.getDay() + ".", xPos + 1, getHeight() - 3, paint);
				}

				float scale = AppUtils.getScaleFactor(getContext());
				if (isLongLabelVisible()) {
					canvas.drawText(formatFullDate(day), xPos + 2, density * 13 * scale, paint);
				} else if (isShortLabelVisible()) {
					canvas.drawText(formatShortDate(day), xPos + 2, density * 13 * scale, paint);
				}

				if (day.getMonthNumber() == 1 && isLabelHidden()) {
					canvas.drawText(String.valueOf(day.getYear()), xPos + 2, density * 13 * scale, paint);
				}
			}

			// Days 5, 10, 15 and so on get a bottom number once five days span more than 30 px.
			if (day.getDay() % 5 == 0 && isDayLabelSpaceAvailable()) {
				float xPos = indexToX(x);
				canvas.drawText(day.getDay() + ".", xPos + 1, getHeight() - 3, paint);
			}
		}
	}

	private boolean shouldShowDayLabels() {
		return isDayLabelSpaceAvailable();
	}

	private boolean isDayLabelSpaceAvailable() {
		return daysToPixels(5) > 30;
	}

	/**
	 * Starts at fromDate and advances before drawing, so lines fall on indices 1 through days + 1.
	 * January 1 takes the year paint and other firsts the month paint. Multiples of five take the
	 * five-day paint, and remaining days the day paint; a null paint skips that day.
	 */
	private void drawGridLines(Canvas canvas) {

		Paint dayPaint = getDayLinePaint();
		Paint fiveDayPaint = getFiveDayLinePaint();
		Paint monthPaint = getMonthLinePaint();
		Paint yearPaint = getYearLinePaint();

		CalendarDate day = range.getFromDate();

		CalendarDate tillDate = getTillDate();
		int x = 0;

		while (day.toDateKey() <= tillDate.toDateKey()) {

			day = day.plusDays(1);
			x++;

			float xPos = indexToX(x);

			Paint paint = null;
			if (day.getDay() == 1) {
				if (day.getMonthNumber() == 1) {
					paint = yearPaint;
				} else {
					paint = monthPaint;
				}
			} else if (day.getDay() % 5 == 0) {
				paint = fiveDayPaint;
			} else {
				paint = dayPaint;
			}

			if (paint != null) {
				canvas.drawLine(xPos, 0, xPos, getHeight() - 1, paint);
			}
		}
	}

	/**
	 * Finds the first day line whose x lies past 30 dp and fills from the left edge up to it with
	 * the background color, clearing a strip under the y-axis labels. Only one rectangle is drawn.
	 */
	private void drawLeadingFill(Canvas canvas) {
		float density = getContext().getResources().getDisplayMetrics().density;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);

		float fillWidth = 30 * density;
		CalendarDate day = range.getFromDate();

		CalendarDate tillDate = getTillDate();
		int x = 0;

		while (day.toDateKey() <= tillDate.toDateKey()) {

			day = day.plusDays(1);
			x++;

			float xPos = indexToX(x);

			if (xPos > fillWidth) {
				canvas.drawRect(0, 0, xPos, getHeight() - 1, paint);
				break;
			}
		}
	}

	/**
	 * Walks from 15 days before the window to 15 days past its end so the curve runs in from and
	 * out past the edges. Dots are drawn only for points inside the view. Two points are joined
	 * only when fewer than 15 days apart, so longer gaps break the line.
	 */
	private void drawValueLine(Canvas canvas, ChartData data) {
		if (data.getValueLine() == null) {
			return;
		}

		float density = getContext().getResources().getDisplayMetrics().density;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(data.getColor());

		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(data.getColor());
		linePaint.setStrokeWidth(3 * density * AppUtils.getScaleFactor(getContext()));
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStyle(Paint.Style.STROKE);

		CalendarDate date = range.getFromDate().plusDays(-15);
		CalendarDate tillDate = getTillDate().plusDays(15);
		// top holds the plot bottom and bottom the plot top. valueToY receives them in its own
		// bottom, top order, so the mapping matches the other layers.
		float top = getPlotBottom(data);
		float bottom = getPlotTop(data);

		// Offset of the first date from fromDate, negative here, so indexToX places it left of the
		// view.
		int day = CalendarDate.daysBetween(range.getFromDate(), date);
		ValueLine line = data.getValueLine();

		float lastX = 0, lastY = 0;
		int lastDay = 0;
		CalendarDate lastDate = null;
		while (date.toDateKey() <= tillDate.toDateKey()) {
			Float value = line.valueAt(date);

			if (value != null) {
				float x = indexToX(day);
				float y = valueToY(value, top, bottom);

				if (showLineDots && x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight()) {
					canvas.drawCircle(x, y, 4 * density, paint);
				}

				if (lastDate != null && day - lastDay < 15) {
					// Two quadratic segments meet at the midpoint, with control points level with
					// each end so the curve is flat at every data point. Example: from (0,100) to
					// (40,60) the midpoint is (20,80), and the control points are (10,100) and
					// (30,60).
					float cX = (lastX + x) / 2;
					Path path = new Path();
					path.moveTo(lastX, lastY);
					path.quadTo((lastX + cX) / 2, lastY, cX, (lastY + y) / 2);
					path.quadTo((cX + x) / 2, y, x, y);

					canvas.drawPath(path, linePaint);
				}

				lastX = x;
				lastY = y;
				lastDay = day;
				lastDate = date;
			}

			date = date.plusDays(1);
			day++;
		}
	}

	/**
	 * Draws a 6 dp wide, full-height bar centred on each highlighted day, from the window start
	 * through its end; index 0 is fromDate itself.
	 */
	private void drawHighlights(Canvas canvas, ChartData data) {
		Highlights highlights = data.getHighlights();
		if (highlights == null) {
			return;
		}

		float density = getContext().getResources().getDisplayMetrics().density;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(highlights.getColor());

		CalendarDate date = range.getFromDate();

		CalendarDate tillDate = getTillDate();
		int x = 0;

		while (date.toDateKey() <= tillDate.toDateKey()) {
			if (highlights.containsDate(date)) {
				float pos = indexToX(x);
				Rect rect = new Rect();
				float frame = density * 3;
				rect.set((int) (pos - frame), 0, (int) (pos + frame), getHeight() - 1);
				canvas.drawRect(rect, paint);
			}

			date = date.plusDays(1);
			x++;
		}
	}

	/**
	 * Labels values from the plot bottom, cast to int, up to the plot top in valueStep increments.
	 * Each label sits 3 dp from the left edge and just above its y. Near-whole values also get a
	 * line across the full width.
	 */
	private void drawYAxis(Canvas canvas, ChartData data) {
		float density = getContext().getResources().getDisplayMetrics().density;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(gridColor);

		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(dayLineColor);

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		AppUtils.setPaintTextSizeSp(getContext(), textPaint, 9);
		textPaint.setColor(monthLineColor);

		float bottom = getPlotBottom(data);
		float top = getPlotTop(data);
		for (float value = (int) bottom; value <= getPlotTop(data); value += valueStep) {

			float y = valueToY(value, bottom, top);
			if (y >= 0) {
				if (Math.abs(Math.round(value) - value) < 0.05f) {
					canvas.drawLine(0, y, getWidth() - 1, y, linePaint);
				}

				String label = provider.formatLabel(value);
				canvas.drawText(label, (int) ((3 * density)), y - (int) ((3 * density)), textPaint);
			}
		}
	}

	/**
	 * Inverse of indexToX, truncated to whole days: with 400 px over 40 days, x = 125 maps to
	 * fromDate plus 12.
	 */
	private CalendarDate xToDate(float x) {
		float width = getWidth();
		float d = x / width * range.getDays();
		return range.getFromDate().plusDays((int) d);
	}

	/**
	 * Pixels per day times days; the zoom-dependent visibility checks build on this.
	 */
	private float daysToPixels(int days) {
		return (float) getWidth() / (float) range.getDays() * days;
	}

	private String formatFullDate(CalendarDate day) {
		return getContext().getString(AppUtils.getMonthResId(day.getMonth())) + " " + day.getYear();
	}

	private float getPlotTop(ChartData data) {
		return data.getMaxValue() + maxValueMargin;
	}

	private float getPlotBottom(ChartData data) {
		return data.getMinValue() - minValueMargin;
	}

	/**
	 * For the listed languages the label is the month number and a two-digit year. Otherwise it is
	 * the localized month name cut to three characters, then a slash and the last two digits of a
	 * four-digit year.
	 */
	private String formatShortDate(CalendarDate day) {
		Locale locale = getContext().getResources().getConfiguration().locale;
		if (locale != null && ("ja".equalsIgnoreCase(locale.getLanguage())
				|| "zh".equalsIgnoreCase(locale.getLanguage())
				|| "ko".equalsIgnoreCase(locale.getLanguage())
				|| "ar".equalsIgnoreCase(locale.getLanguage())
				|| "hi".equalsIgnoreCase(locale.getLanguage())
				|| "th".equalsIgnoreCase(locale.getLanguage())
				|| "he".equalsIgnoreCase(locale.getLanguage())
				)) {
			return day.getMonthNumber() + "/" + String.valueOf(day.getYear()).substring(2);
		}
		String month = getContext().getString(AppUtils.getMonthResId(day.getMonth()));
		if (month.length() > 3) {
			month = month.substring(0, 3);
		}

		return month + "/" + String.valueOf(day.getYear()).substring(2);
	}

	/**
	 * Scales the day offset from fromDate to the view width; dates before fromDate give a negative
	 * x.
	 */
	private float dateToX(CalendarDate day) {
		return (float) CalendarDate.daysBetween(range.getFromDate(), day) / (float) range.getDays() * getWidth();
	}

	private float indexToX(int index) {
		return (float) index / (float) range.getDays() * getWidth();
	}

	/**
	 * Linear map placing bottom at the view's lower edge and top at y = 0: height 200, bottom 0,
	 * top 10 and value 5 give 100.
	 */
	private float valueToY(float value, float bottom, float top) {
		return getHeight() * (1 - (value - bottom) / (top - bottom));
	}

	/**
	 * Ignored while a pinch is in progress so both gestures don't move the range at once. Pixels
	 * convert to whole days with rounding: 40 days over 400 px and dx 25 give a 3-day shift. A
	 * positive dx, which the platform reports for a leftward drag, moves the window later.
	 */
	private void scrollBy(float dx) {
		if (!scaleDetector.isInProgress()) {
			int days = Math.round((float) range.getDays() / (float) getWidth() * dx);
			range.setFromDate(range.getFromDate().plusDays(days));
			requestLayout();
			invalidate();
		}
	}

	public CalendarDate getFromDate() {
		return range.getFromDate();
	}

	public float getMaxValueMargin() {
		return maxValueMargin;
	}

	public float getMinValueMargin() {
		return minValueMargin;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Data is rebuilt on every draw from the current window, so scroll and zoom need only
		// update range.
		ChartData data = provider.buildData(range.getFromDate(), getTillDate());
		// Order sets layering: background and bottom band first, then grid, highlights, bars,
		// value line and trend; the leading fill then clears the left strip for the axis labels,
		// and the date labels go on top.
		drawBackground(canvas);
		drawBottomBar(canvas);
		drawGridLines(canvas);
		drawHighlights(canvas, data);
		drawBars(canvas, data);
		drawValueLine(canvas, data);
		drawTrendLine(canvas, data);
		drawLeadingFill(canvas);
		drawYAxis(canvas, data);
		drawDateLabels(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors are called before the results are combined so each sees every event; a
		// short-circuiting || would starve the gesture detector whenever the scale detector
		// handles an event.
		boolean scaleResult = scaleDetector.onTouchEvent(event);
		boolean touchResult = gestureDetector.onTouchEvent(event);
		return scaleResult || touchResult;
	}

	public void setFromDate(CalendarDate date) {
		range.setFromDate(date);
	}

	public void setMaxValueMargin(float maxValueMargin) {
		this.maxValueMargin = maxValueMargin;
	}

	public void setMinValueMargin(float minValueMargin) {
		this.minValueMargin = minValueMargin;
	}

	public void setShowLineDots(boolean showLineDots) {
		this.showLineDots = showLineDots;
	}

	public void setValueStep(float valueStep) {
		this.valueStep = valueStep;
	}

	/**
	 * onDown returns true so the down event counts as handled and the view keeps receiving the
	 * gesture; only the horizontal scroll distance is used.
	 */
	private class GestureHandler implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			scrollBy(distanceX);
			return true;
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}
	}

	/**
	 * Records the focus point when a pinch starts and applies the zoom once, at its end, around
	 * the date under that point. onScale returns false so the platform detector keeps measuring
	 * the factor against the span where the pinch began.
	 */
	private class ScaleHandler implements ScaleDetector.ScaleListener {

		private float focusX;

		@Override
		public void zoom(ScaleDetector detector) {
			CalendarDate region = xToDate(focusX);
			// Inverting the factor turns spreading fingers into a shorter window: a factor of 2
			// halves the days shown.
			zoomAround(region, 1f / detector.getScaleFactor());
		}

		@Override
		public boolean onScale(ScaleDetector detector) {
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleDetector detector) {
			focusX = detector.getFocusX();
			return true;
		}
	}
}
