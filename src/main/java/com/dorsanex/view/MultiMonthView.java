/*
 * Draws one calendar month as a grid of day squares, coloured by each day's status in the app's
 * calendar model. setMonthFirstDay must be called before the view is measured or drawn, because
 * countWeeks and onDraw both start from monthFirstDay. onMeasure takes the width, derives the cell
 * size, then sets the height to fit exactly the number of week rows the month spans. onDraw lays
 * out six weeks starting at the configured first weekday, skips days outside the month, and picks
 * each cell's style from the first matching status.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;
import app.cycle.Skin;
import app.cycle2.CalendarModel;
import app.format.AppUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorsanex.DimenResources;
import com.dorsanex.MainApplication;

public class MultiMonthView extends View {
	
	/**
	 * Gap in pixels between cells and at both outer edges, so seven columns use eight gaps.
	 */
	private float dayMargin = 2.5f;
	private float daySize = 0;
	private boolean lightMode = false; 
	/**
	 * Stays 1, and onDraw uses its own local scale instead.
	 */
	private float scale;
	private int width;
	private Paint dayPaint;
	private Paint textPaint;
	private Context context;
	private Paint todayPaint;
	private CalendarDate[][] monthGrid;
	private CalendarDate today;
	private Paint mutedTextPaint;
	private Paint periodPaint;
	private Paint ovulationPaint;
	private Paint eventPaint;
	private CalendarDate monthFirstDay;
	private Paint predictedPaint;
	private Paint backgroundPaint;
	private float baseUnit;
	
	public MultiMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}
	
	/**
	 * Example: the week starts on Monday and a 31-day month begins on Wednesday, so the walk back
	 * adds 2 days. That gives 33 days, which is 4 full weeks plus a remainder, so 5 rows.
	 */
	private int countWeeks() {
	    CalendarDate firstDay = monthFirstDay.plusDays(0);
	    // Steps back to the first day of the grid's week, the weekday the calendar starts with.
	    while (firstDay.getWeekday() != getCalendarModel().getFirstDayOfWeek()) {
	    	firstDay = firstDay.plusDays(-1);
	    }
	    int días = CalendarDate.daysBetween(firstDay, monthFirstDay) + monthFirstDay.daysInCurrentMonth();
	    int weeks = días / 7;
	    if (días % 7 > 0) {
	    	weeks++;
	    }
	    return weeks;
	}
	
	private void initPaints(Context context) {
	    this.context = context;
	    Skin feature = getCalendarModel().getSelectedFeature();

        // Light colours are used when the system is not in night mode, or whenever the selected
        // feature is not selectable.
        boolean isLightMode = (getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
        if (isLightMode || !feature.isSelectable()) {
        	lightMode = true;
        }
		today = CalendarDate.today();
    	scale = 1;
    	baseUnit = getContext().getResources().getDimension(DimenResources.g);
    		
	    dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        if (lightMode) {
        	dayPaint.setColor(Color.BLACK);
        } else {
        	dayPaint.setColor(Color.LTGRAY);
        }
        dayPaint.setTextAlign(Paint.Align.CENTER);
    	// With a baseUnit of 2px the digits are 16px, or 24px in landscape, and the same size is
    	// reused by textPaint and mutedTextPaint.
    	float dayFontSize = baseUnit * 8 * scale;
    	if (AppUtils.isLandscape(getContext())) {
    		dayFontSize = baseUnit * 12 * scale;
        }
        dayPaint.setTextSize(dayFontSize);

        todayPaint = new Paint();
        todayPaint.setStyle(Paint.Style.FILL);
        if (lightMode) {
        	todayPaint.setColor(Color.BLACK);
        } else {
        	todayPaint.setColor(Color.WHITE);
        }
        
        // Uses the opposite colour to dayPaint, because it draws digits on top of the filled today
        // and period squares.
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        if (lightMode) {
            textPaint.setColor(Color.WHITE);
        } else {
        	textPaint.setColor(Color.BLACK);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dayFontSize);

        eventPaint = new Paint();
        eventPaint.setStyle(Paint.Style.FILL);
        eventPaint.setColor(feature.getEventColor(getContext()));
        
        periodPaint = new Paint();
        periodPaint.setStyle(Paint.Style.FILL);
        periodPaint.setColor(feature.getPeriodColor(getContext()));

        ovulationPaint = new Paint();
        ovulationPaint.setStyle(Paint.Style.FILL);
        ovulationPaint.setColor(feature.getOvulationColor(getContext()));
        
        mutedTextPaint = new Paint();
        mutedTextPaint.setAntiAlias(true);
        // A fixed opaque ARGB colour, shared with predictedPaint.
        mutedTextPaint.setColor(0xffb991c6);
        mutedTextPaint.setTextAlign(Paint.Align.CENTER);
        mutedTextPaint.setTextSize(dayFontSize);

        predictedPaint = new Paint();
        predictedPaint.setStyle(Paint.Style.FILL);
        predictedPaint.setColor(0xffb991c6);
        
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(feature.getAccentColor(getContext()));
	}
	
	private void updateDaySize() {
	    // Seven cells share the width left after eight margins. For 1080px this is (1080 - 20) /
	    // 7, about 151.43px.
	    daySize = (width - dayMargin * 8f) / 7f;
	}

	private CalendarModel getCalendarModel() {
		return ((MainApplication) this.getContext().getApplicationContext()).getCalendarModel();
	}
	
	/**
	 * Example: 5 weeks with a 151.43px cell and a 2.5px margin gives 6 × 2.5 + 5 × 151.43, about
	 * 772px, plus vertical padding, truncated to an int.
	 */
	private int getMonthHeight() {
		int weeks = countWeeks(); 
	    int height = (int)(dayMargin * (weeks + 1) + daySize * weeks + this.getPaddingTop() + this.getPaddingBottom());
	    return height;
	}
	
	public CalendarDate getMonthFirstDay() {
		return monthFirstDay;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    // Six rows always suffice, because at most 6 leading days plus 31 days is 37 cells, within
	    // 42.
	    monthGrid = new CalendarDate[6][7];
		boolean rtl = AppUtils.isRtlContext(context);

	    CalendarDate firstDay = monthFirstDay.plusDays(0);
	    while (firstDay.getWeekday() != getCalendarModel().getFirstDayOfWeek()) {
	    	firstDay = firstDay.plusDays(-1);
	    }

        CalendarDate date = firstDay;
        for (int row = 0; row < 6; row++) {
        	for (int col = 0; col < 7; col++) {
        		monthGrid[row][col] = date;
        		date = date.plusDays(1); 
        	}
        }
        // Local stroke unit for the forecast stripes. A 150px cell gives 10px strokes at offsets
        // 15, 45, 75, 105 and 135, all inside the cell.
        float scale = daySize / 15;

        Paint forecastPaint = new Paint();
        forecastPaint.setAntiAlias(true);
        forecastPaint.setStrokeWidth(scale);
        forecastPaint.setColor(getCalendarModel().getSelectedFeature().getAccentColor(getContext()));
        forecastPaint.setStyle(Paint.Style.STROKE);
        forecastPaint.setStrokeJoin(Paint.Join.MITER);
        
        
	    for (int row = 0; row < monthGrid.length; row++) {
	    	CalendarDate firstDayInRow = monthGrid[row][0];
	    	// Row 0 normally begins in the previous month, so the check applies only from row 1.
	    	// It stops at the first later row that begins in the next month.
	    	if (row > 0 && firstDayInRow.getMonthNumber() != monthFirstDay.getMonthNumber())
	    		break;

	    	float top = dayMargin + row * (daySize + dayMargin);
	        for (int col = 0; col < 7; col++) {
	            float left = dayMargin + col * (daySize + dayMargin);
	            if (rtl) {
	            	// Mirrors the columns so that column 0 lands at the right edge in
	            	// right-to-left layouts.
	            	left = width - left - daySize - dayMargin;
	            }

	        	CalendarDate currentDay = monthGrid[row][col];
	        	// Days from neighbouring months leave their cells blank.
	        	if (currentDay.getMonthNumber() != monthFirstDay.getMonthNumber())
	        		continue;
	        	
	            int dayCenterX = (int)(left + daySize / 2);
                // Ascent is negative and descent is positive, so subtracting half their sum lowers
                // the baseline until the glyphs sit centred vertically in the cell.
                int dayCenterY = (int)(top + daySize / 2 - (dayPaint.descent() + dayPaint.ascent()) / 2);

                
                // The checks run in this order and the first match wins, so today's square hides
                // any period or fertility status for that date.
                if (currentDay.equals(today)) {
                	canvas.drawRect(left, top, left + daySize, top + daySize, todayPaint);
                    canvas.drawText(String.valueOf(currentDay.getDay()), 
                            dayCenterX, 
                            dayCenterY, 
                            textPaint);
	            } else if (getCalendarModel().isPeriodStart(currentDay)) {
	            	canvas.drawRect(left, top, left + daySize , top + daySize, eventPaint);
                    canvas.drawText(String.valueOf(currentDay.getDay()), 
                            dayCenterX, 
                            dayCenterY, 
                            textPaint);
	            } else if (getCalendarModel().isMiddlePeriod(currentDay)) {
	            	canvas.drawRect(left, top, left + daySize , top + daySize, periodPaint);
                    canvas.drawText(String.valueOf(currentDay.getDay()), 
                            dayCenterX, 
                            dayCenterY, 
                            textPaint);
	            } else if (getCalendarModel().isPeriodEnd(currentDay)) {
	            	canvas.drawRect(left, top, left + daySize , top + daySize, ovulationPaint);
                    canvas.drawText(String.valueOf(currentDay.getDay()), 
                            dayCenterX, 
                            dayCenterY, 
                            textPaint);
                } else if (getCalendarModel().isFertilityDay(currentDay)) {
                    // Fertility and estimated-fertile days get muted digits only, with no filled
                    // square.
                    canvas.drawText(String.valueOf(currentDay.getDay()), 
                            dayCenterX, 
                            dayCenterY, 
                            mutedTextPaint);
	            } else if (getCalendarModel().isEstimatedFertile(currentDay)) {
                    canvas.drawText(String.valueOf(currentDay.getDay()), 
                            dayCenterX, 
                            dayCenterY, 
                            mutedTextPaint);
	            } else if (getCalendarModel().isPeakFertility(currentDay)) {
                	canvas.drawRect(left, top, left + daySize , top + daySize, predictedPaint);
                    canvas.drawText(String.valueOf(currentDay.getDay()), 
                            dayCenterX, 
                            dayCenterY, 
                            textPaint);
	            } else if (getCalendarModel().isForecastDay(currentDay)) {
	            	// five horizontal stripes across the day cell
	            	float lineOffset = scale / 2 + scale;
                	for (int i = 0; i < 5; i++) {
                		canvas.drawLine(left, top + lineOffset, left + daySize,
                    			top + lineOffset, forecastPaint);
                		lineOffset += 3 * scale;
                	}
                    canvas.drawText(String.valueOf(currentDay.getDay()), 
                            dayCenterX, 
                            dayCenterY, 
                            dayPaint);
                } else {
                    canvas.drawText(String.valueOf(currentDay.getDay()), 
                            dayCenterX, 
                            dayCenterY, 
                            dayPaint);
                }
	        }
	    }
	}

	/**
	 * The order matters: width must be set before updateDaySize, and daySize before
	 * getMonthHeight, which reads both.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
	    width = resolveSizeAndState(minw, widthMeasureSpec, 1);
	    updateDaySize();
	    setMeasuredDimension(width, resolveSizeAndState(getMonthHeight(), heightMeasureSpec, 0));
	}
	
	/**
	 * Only stores the date; the new month is used at the next measure and draw pass.
	 */
	public void setMonthFirstDay(CalendarDate monthFirstDay) {
		this.monthFirstDay = monthFirstDay;
	}
}
