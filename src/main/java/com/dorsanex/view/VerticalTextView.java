/*
 * Draws one string rotated 90 degrees counter-clockwise. onMeasure measures the text bounds first,
 * then swaps the axes: the width comes from the text height plus left and right padding, and the
 * height from the text width plus top and bottom padding. onDraw translates and rotates the canvas
 * using those bounds and the ascent captured while measuring. The text must be set before the view
 * is measured or drawn. setText and setTextSize request a new layout because the bounds change,
 * while setTextColor only redraws.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class VerticalTextView extends View {
    private TextPaint textPaint;
    private Rect textBounds = new Rect();
    private int textAscent;
    private String text;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private final void initPaint() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(15);
        textPaint.setColor(0xFF000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setPadding(3, 3, 3, 3);
    }

    private int measureWidth(int measureSpec) {
        int preferred = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // The ascent is stored here for onDraw, so a draw relies on a measure pass having run
        // first.
        textAscent = (int) textPaint.ascent();

        // For AT_MOST or UNSPECIFIED, the size is the text width plus top and bottom padding,
        // capped by the spec size for AT_MOST; EXACTLY takes the spec as given. For example, text
        // 40 px wide with the default 3 px padding gives 46.
        if (specMode != MeasureSpec.EXACTLY) {
            preferred = textBounds.width() + this.getPaddingTop() +
                    this.getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                preferred = Math.min(preferred, specSize);
            }
        } else {
            preferred = specSize;
        }
        return preferred;
    }

    private int measureHeight(int measureSpec) {
        int preferred = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            preferred = textBounds.height() + this.getPaddingLeft() +
                    this.getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                preferred = Math.min(preferred, specSize);
            }
        } else {
            preferred = specSize;
        }
        return preferred;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With centered alignment, the rotated text is centered at this offset, so it spans from
        // the left padding to the left padding plus the text width.
        float startYPos = this.getPaddingLeft() + (textBounds.width() / 2.0f);
        // Moving right by the top padding plus the ascent's size keeps the rotated glyphs inside
        // the view.
        canvas.translate(this.getPaddingTop() - this.textAscent, startYPos);
        canvas.rotate(-90);
        canvas.drawText(text, 0, 0, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // textBounds has to be filled before the two helpers run, because both read it.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }
}
