/*
 * Draws a circular pregnancy progress gauge. It always draws a background ring and a centre disc;
 * once the calendar model reports a positive pregnancy day, it also draws a progress arc from
 * twelve o'clock, a glow and a dot at the arc's tip carrying the day number, and a picture or
 * message in the middle. onDraw drives everything: it recomputes the geometry from the measured
 * size through updateSizes, refreshes progressValue from the model, and then calls the draw
 * helpers back to front. The constructor builds every Paint once through initPaints. The
 * application context must be a MainApplication, because the calendar model is fetched from it.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;
import app.cycle.Skin;
import app.cycle2.CalendarModel;
import app.resources.PregnancyLabels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorsanex.AppColors;
import com.dorsanex.AppStrings;
import com.dorsanex.MainApplication;

public class PregnancyCircleView extends View {

	/**
	 * Selects the size proportions used in updateSizes; STYLE_2 also recolours the ring and disc.
	 */
	public enum Style {
		STYLE_1, STYLE_2
	};

	/**
	 * Divisor that turns the degree angles used by drawArc into the radians that Math.cos and
	 * Math.sin expect.
	 */
	private static float DEGREES_PER_RADIAN = (float) (180 / Math.PI);
	private Paint strokePaint;
	private Paint fillPaint;
	private Paint progressPaint;
	private Paint glowPaint;
	private Paint dotPaint;
	private Paint textPaint;
	private float centerX;
	private float centerY;
	private float diameter;
	private float dotDiameter;
	private float glowRadius;
	private float ringStrokeWidth;
	private float progressStrokeWidth;
	private float fillDiameter;
	private float textSize;
	private float textBoxSize;

	/**
	 * Current pregnancy day, refreshed on each draw; maxValue is the day count that fills the
	 * whole circle.
	 */
	private int progressValue;
	private int maxValue;

	private Style style;

	public PregnancyCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	/**
	 * Maps the fraction of maxValue to degrees and caps it at a full turn: with maxValue 40, day
	 * 20 gives 180, and day 50 gives 450, which is returned as 360.
	 */
	private float getSweepAngle() {
		float result = (float) progressValue / maxValue * 360;
		if (result > 360)
			return 360;
		else
			return result;
	}

	private void drawRing(Canvas canvas) {
		// The oval is inset by half the stroke width so the stroke lies entirely inside the
		// diameter square rather than being clipped at its edge.
		canvas.drawArc(centerX - diameter / 2 + ringStrokeWidth / 2,
				centerY - diameter / 2 + ringStrokeWidth / 2, centerX + diameter
						/ 2 - ringStrokeWidth / 2, centerY + diameter / 2
						- ringStrokeWidth / 2, 0, 360, false, strokePaint);
	}

	private void drawCenterDisc(Canvas canvas) {
		canvas.drawArc(centerX - fillDiameter / 2, centerY - fillDiameter / 2,
				centerX + fillDiameter / 2, centerY + fillDiameter / 2, 0, 360,
				false, fillPaint);
	}

	private void drawProgressArc(Canvas canvas) {
		// Canvas angles grow clockwise from three o'clock, so -90 starts the arc at twelve
		// o'clock.
		float startAngle = -90;
		float sweepAngle = getSweepAngle();
		canvas.drawArc(centerX - diameter / 2 + ringStrokeWidth / 2, centerY
				- diameter / 2 + ringStrokeWidth / 2, centerX + diameter / 2
				- ringStrokeWidth / 2, centerY + diameter / 2 - ringStrokeWidth
				/ 2, startAngle, sweepAngle, false, progressPaint);
	}

	private void drawDot(Canvas canvas) {
		// Places the dot at the arc's end: day 20 of 40 gives -90 + 180 = 90 degrees, so cos 0 and
		// sin 1 put it straight below the centre at the inner radius.
		float angle = -90 + getSweepAngle();
		float radius = getInnerRadius();
		canvas.drawCircle(centerX + (float) Math.cos(angle / DEGREES_PER_RADIAN)
				* radius, centerY + (float) Math.sin(angle / DEGREES_PER_RADIAN)
				* radius, dotDiameter / 2, dotPaint);
	}

	private void drawGlow(Canvas canvas) {
		// STYLE_1 sets glowRadius to zero, so the glow is drawn only in STYLE_2, as a larger
		// circle behind the dot.
		if (glowRadius > 0) {
			float angle = -90 + getSweepAngle();
			float radius = getInnerRadius();
			canvas.drawCircle(centerX + (float) Math.cos(angle / DEGREES_PER_RADIAN)
							* radius, centerY + (float) Math.sin(angle / DEGREES_PER_RADIAN)
							* radius, dotDiameter / 2 + glowRadius, glowPaint);
		}
	}

	private void drawValueText(Canvas canvas) {
		String text = String.valueOf(progressValue);
		Rect bounds = new Rect();
		// Measures the digits so the baseline can be lowered by half their height, which centres
		// the number vertically on the dot; horizontal centring comes from the paint's CENTER
		// alignment.
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		float angle = -90 + getSweepAngle();
		float radius = getInnerRadius();
		canvas.drawText(text, centerX + (float) Math.cos(angle / DEGREES_PER_RADIAN)
						* radius, centerY + (float) Math.sin(angle / DEGREES_PER_RADIAN)
						* radius + bounds.height() / 2f, textPaint);
	}

	private void drawCenterContent(Canvas canvas) {
		String text;
		// The message replaces the day picture also when the model reports no premium, even while
		// a pregnancy is running.
		if (!getCalendarModel().hasPremium() || progressValue <= 0) {
			text = getContext().getString(AppStrings.NO_PREGNANCY_TEXT);
			TextPaint textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
			textPaint.setColor(ContextCompat.getColor(getContext(), AppColors.CENTER_TEXT_COLOR));
			textPaint.setTextAlign(Paint.Align.CENTER);
			// Text size is an eighth of the box width, and the StaticLayout wraps the message to
			// that width.
			textPaint.setTextSize(textBoxSize / 8);

			final StaticLayout textLayout = new StaticLayout(text, textPaint, (int) textBoxSize,
							Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			float x = centerX;
			// Shifts up by half the wrapped text's height so the block sits vertically centred on
			// the disc.
			float y = centerY - textLayout.getHeight() / 2f;
			canvas.save();
			canvas.translate(x, y);
			textLayout.draw(canvas);
			canvas.restore();
		} else {
			// A resource id of 0 means there is no picture for this day, and the centre is left
			// empty.
			final int imageRes = PregnancyLabels.getImageRes(progressValue);
			if (imageRes != 0) {
				final Drawable image = getResources().getDrawable(imageRes, null);
				// The picture is stretched into a textBoxSize square centred on the view; that
				// size equals the fill disc's diameter.
				image.setBounds((int) (centerX - textBoxSize / 2),
						(int) (centerY - textBoxSize / 2), (int) (centerX + textBoxSize / 2),
						(int) (centerY + textBoxSize / 2));
				image.draw(canvas);
			}
		}
	}

	private CalendarModel getCalendarModel() {
		return ((MainApplication) getContext().getApplicationContext()).getCalendarModel();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Sizes are recomputed on every draw, so they follow the latest measured dimensions; all
		// draw helpers read the fields this sets.
		updateSizes();
		drawRing(canvas);
		drawCenterDisc(canvas);
		// The day is read before any progress drawing because getSweepAngle and drawValueText use
		// it; 0 or less skips the arc, glow, dot and number.
		progressValue = getCalendarModel().getPregnancyDayNumber(CalendarDate.today());
		if (progressValue <= 0)
			drawCenterContent(canvas);
		else {
			drawProgressArc(canvas);
			drawGlow(canvas);
			drawDot(canvas);
			drawValueText(canvas);
			drawCenterContent(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = getPaddingLeft() + getPaddingRight()
				+ getSuggestedMinimumWidth();
		int width = resolveSizeAndState(desiredWidth, widthMeasureSpec, 1);
		// Height follows width: 2:1 at 1600 pixels or wider, otherwise 1.4:1. A 1000-pixel width
		// therefore asks for 714 pixels of height, still subject to the height spec.
		float div = width >= 1600 ? 2.0f : 1.4f;
		int height = resolveSizeAndState((int) (width / div), heightMeasureSpec, 0);
		setMeasuredDimension(width, height);
	}

	// Radius of the circle along which the progress arc, dot and value text are placed.
	private float getInnerRadius() {
		// Simplifies to diameter / 2 - ringStrokeWidth / 2, the same radius as the inset oval in
		// drawRing and drawProgressArc, so the dot and number sit on the centreline of the arc.
		return diameter / 2 - progressStrokeWidth / 2
				- (ringStrokeWidth - progressStrokeWidth) / 2;
	}

	private void updateSizes() {
		centerX = getMeasuredWidth() / 2f;
		centerY = getMeasuredHeight() / 2f;
		// STYLE_1 for a 200-pixel square: diameter 190, ring 14.25, progress stroke 7.125, disc
		// 142.5, dot 21.375, text 10.6875.
		if (style == Style.STYLE_1) {
			diameter = getMaxDiameter() * 0.95f;
			ringStrokeWidth = diameter * 0.075f;
			progressStrokeWidth = ringStrokeWidth * 0.5f;
			fillDiameter = diameter * 0.75f;
			dotDiameter = progressStrokeWidth * 3;
			glowRadius = dotDiameter * 0.0f;
		} else if (style == Style.STYLE_2) {
			// STYLE_2 overrides the ring and disc colours from initPaints each time the sizes are
			// computed.
			strokePaint.setColor(getResources().getColor(AppColors.STYLE2_STROKE_COLOR));
			fillPaint.setColor(getResources().getColor(AppColors.STYLE2_FILL_COLOR));
			diameter = getMaxDiameter() * 0.85f;
			ringStrokeWidth = diameter * 0.01f;
			progressStrokeWidth = ringStrokeWidth * 4;
			fillDiameter = diameter * 0.75f;
			dotDiameter = progressStrokeWidth * 3;
			glowRadius = dotDiameter * 0.2f;
		}
		strokePaint.setStrokeWidth(ringStrokeWidth);
		progressPaint.setStrokeWidth(progressStrokeWidth);
		textSize = dotDiameter * 0.50f;
		textPaint.setTextSize(textSize);
		textBoxSize = fillDiameter * 1.0f;
	}

	/**
	 * Uses the smaller of width and height, so the circle fits inside the view.
	 */
	private float getMaxDiameter() {
		if (getMeasuredWidth() <= getMeasuredHeight())
			return getMeasuredWidth();
		else
			return getMeasuredHeight();
	}

	private void initPaints() {
		// The progress arc and glow share the selected skin's second colour; the ring, disc and
		// dot colours come from fixed resources.
		Skin selectedFeature = getCalendarModel().getSelectedFeature();
		// Defaults until the first draw: STYLE_1, day 1, and 40 days for a full circle.
		style = Style.STYLE_1;
		progressValue = 1;
		maxValue = 40;
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(getResources().getColor(AppColors.RING_COLOR));
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(getResources().getColor(AppColors.FILL_COLOR));
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(selectedFeature.getColorB(getContext()));
		glowPaint = new Paint();
		glowPaint.setAntiAlias(true);
		glowPaint.setStyle(Paint.Style.FILL);
		glowPaint.setColor(selectedFeature.getColorB(getContext()));
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(getResources().getColor(AppColors.DOT_COLOR));
		// Its text size is set later, in updateSizes, from the dot size.
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

}
