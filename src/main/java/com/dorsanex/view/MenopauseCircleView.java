/*
 * Draws a circular badge: an outer ring, a filled inner disc, and a tinted icon above a wrapped
 * text label at the centre. onMeasure fixes the height as a fraction of the width. Each onDraw
 * calls updateSizes to recompute all geometry from the measured size and the current style, then
 * paints the three layers in order. Paints are created once in the constructor, and updateSizes
 * adjusts stroke widths, and for the second style the colours, on every draw.
 */
package com.dorsanex.view;

import app.cycle.Skin;
import app.cycle2.CalendarModel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

public class MenopauseCircleView extends View {
	/**
	 * STYLE_1 gives a thick ring at 95% of the shorter side. STYLE_2 gives a thin ring at 85% with
	 * its own stroke and fill colours.
	 */
	public enum CircleStyle {
		STYLE_1,
		STYLE_2,
	}

	private int defaultRange;
	private float startOffset;
	private int defaultLevel;
	private float centerX;
	private float centerY;
	private Paint strokePaint;
	private Paint fillPaint;
	private Paint progressPaint;
	private float diameter;
	private float strokeWidth;
	private float innerDiameter;
	private Paint dotPaint;
	private Paint ringPaint;
	private float progressStrokeWidth;
	private float progressSize;
	private float textSize;
	private float textWidth;
	private CircleStyle style;
	private Paint textPaint;
	
	public MenopauseCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	/**
	 * A stroke is centred on its path, so insetting the oval by half the stroke width keeps the
	 * ring's outer edge exactly on the diameter.
	 */
	private void drawOuterRing(Canvas canvas) {
		canvas.drawArc(centerX - diameter / 2 + strokeWidth / 2, centerY - diameter / 2 + strokeWidth / 2,
				centerX + diameter / 2 - strokeWidth / 2, centerY + diameter / 2 - strokeWidth / 2, 0, 360, false, strokePaint);
	}
	
	/**
	 * Paint is in FILL style, so a full 360-degree arc paints the whole disc of innerDiameter.
	 */
	private void drawFillCircle(Canvas canvas) {
		canvas.drawArc(centerX - innerDiameter / 2, centerY - innerDiameter / 2,
				centerX + innerDiameter / 2, centerY + innerDiameter / 2, 0, 360, false, fillPaint);
	}
	
	/**
	 * All sizes follow textWidth, which equals innerDiameter. For an inner diameter of 285px, the
	 * icon is about 78px square with its bottom 10px above the centre, and the text is 35.6px in a
	 * layout 256px wide that starts 10px below the centre.
	 */
	private void drawLabel(Canvas canvas) {
		Skin feature = getCalendarModel().getSelectedFeature();
		float iconSize = textWidth / 2 * 0.55f;
        Drawable icon = getResources().getDrawable(ResourceIds.w2, null);
        // The icon tint comes from the selected feature and is reapplied on every draw.
        icon.setTint(feature.getIconColor(getContext()));
        icon.setBounds(
                (int)(centerX - iconSize / 2), (int)(centerY - iconSize - 10),
                (int)(centerX + iconSize / 2), (int)(centerY - 10)
        );
        icon.draw(canvas);

        String text = getContext().getString(AppStrings.Ee);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(getContext(), ColorResources.k));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textWidth / 8);

        StaticLayout staticLayout = new StaticLayout(
                text,
                textPaint,
                (int)(textWidth * 0.9),
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0f,
                false
        );

        float textX = centerX;
        float textY = centerY + 10;

        // The save/restore pair keeps the translation from leaking into any later drawing on this
        // canvas.
        canvas.save();
        canvas.translate(textX, textY);
        staticLayout.draw(canvas);
        canvas.restore();
	}
	
	/**
	 * Example: a 600x400 measure in STYLE_1 gives diameter 380, stroke 28.5, inner disc 285,
	 * progress stroke 14.25, progress size 42.75, text size 21.375 and textWidth 285. It must run
	 * before any draw helper, since those read only these fields.
	 */
	private void updateSizes() {
		centerX = getMeasuredWidth() / 2.0f; 
		centerY = getMeasuredHeight() / 2.0f;
		if (style == CircleStyle.STYLE_1) {
			diameter = 0.95f * getMaxDiameter();
			strokeWidth = diameter * 0.075f;
			innerDiameter = diameter * 0.75f;
			progressStrokeWidth = strokeWidth * 0.5f;
			progressSize = progressStrokeWidth * 3; 
			startOffset = progressSize * 0;
		} else if (style == CircleStyle.STYLE_2) {
			// The STYLE_2 colours overwrite the ones set in initPaints on every draw.
			strokePaint.setColor(getResources().getColor(ColorResources.a));
			fillPaint.setColor(getResources().getColor(ColorResources.r));
			
			diameter = 0.85f * getMaxDiameter();
			strokeWidth = diameter * 0.01f;
			innerDiameter = diameter * 0.75f;
			progressStrokeWidth = strokeWidth * 4;
			progressSize = progressStrokeWidth * 3; 
			startOffset = progressSize * 0.2f;
		}
		
		strokePaint.setStrokeWidth(strokeWidth);
		progressPaint.setStrokeWidth(progressStrokeWidth);
		textSize = progressSize * 0.5f;
        textPaint.setTextSize(textSize);
        textWidth = innerDiameter * 1.0f;
	}
	
	/**
	 * The style is assigned only here, so drawing uses STYLE_1 unless this assignment is changed.
	 */
	private void initPaints() {
		Skin feature = getCalendarModel().getSelectedFeature();
		
		style = CircleStyle.STYLE_1;
		defaultLevel = 1;
		defaultRange = 40;
		
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(getResources().getColor(ColorResources.g));

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(getResources().getColor(ColorResources.f));
		
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(feature.getProgressColor(getContext()));
		
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(feature.getProgressColor(getContext()));

		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.FILL);
		ringPaint.setColor(getResources().getColor(ColorResources.h));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // An int color of -1 is opaque white.
        textPaint.setColor(-1);
        textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 * The cast throws unless the application context is a MainApplication.
	 */
	private CalendarModel getCalendarModel() {
		return ((MainApplication) this.getContext().getApplicationContext()).getCalendarModel();
	}
	
	private float getMaxDiameter() {
		// Returns the shorter side, so the circle always fits inside the measured box.
		return getMeasuredWidth() <= getMeasuredHeight() ? getMeasuredWidth() : getMeasuredHeight();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		updateSizes();
		drawOuterRing(canvas);
		drawFillCircle(canvas);
		drawLabel(canvas);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
		int width = resolveSizeAndState(minw, widthMeasureSpec, 1); 
        
		// Views 1600px or wider use a 2:1 box, and narrower ones use 1.4:1. For example, 1080px
		// wide gives 771px high and 1600px gives 800px, and the height spec may still constrain
		// the result.
		float aspectRatio = width >= 1600 ? 2.0f : 1.4f;
        int height = (int)(width / aspectRatio);
        setMeasuredDimension(width, resolveSizeAndState(height, heightMeasureSpec, 0));
	}
}
