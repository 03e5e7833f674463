/*
 * Draws one string turned 90 degrees counterclockwise, so it reads from bottom to top. onMeasure
 * fills the text bounds and the ascent, and onDraw then uses both, so the text must be set before
 * the view is first measured or drawn. Because of the rotation, the text's height sets the view's
 * width and its width sets the height.
 */
package com.dorsanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class VerticalTextView extends View {
    private String text;

    /**
     * Filled by getTextBounds in onMeasure; its width is the length of the text along the reading
     * direction.
     */
    private Rect textBounds = new Rect();
    private TextPaint paint;

    /**
     * Paint.ascent() is negative, the distance above the baseline; it is stored truncated to an
     * int in onMeasure and read in onDraw.
     */
    private int ascent;

    private void initPaint() {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(15f);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // The 3-pixel padding on each side is added into the measured size.
        setPadding(3, 3, 3, 3);
    }

    public VerticalTextView(Context context) {
        super(context);
        initPaint();
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public final void setTextColorWhite() {
        paint.setColor(Color.WHITE);
        invalidate();
    }

    public final void setText(String s) {
        this.text = s;
        // requestLayout is needed because the measured size depends on the text bounds; invalidate
        // alone would keep the old size.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startX = getPaddingLeft() + (textBounds.width() / 2f);
        float startY = getPaddingTop() - ascent;
        // After the translation, rotating by -90 makes text drawn at the origin run upward,
        // centred there by the CENTER alignment.
        canvas.translate(startY, startX);
        canvas.rotate(-90f);
        canvas.drawText(text, 0, 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with bounds 40 wide, 11 high and padding 3: UNSPECIFIED gives a width of 11+6=17
        // and a height of 40+6=46, and AT_MOST 30 for the width gives min(17,30)=17.
        paint.getTextBounds(text, 0, text.length(), textBounds);

        int desiredWidth;
        int desiredHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            desiredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Smaller of the rotated text size and the maximum width
            desiredWidth = Math.min(textBounds.height() + getPaddingLeft() + getPaddingRight(), widthSize);
        } else {
            // Rotated text size plus padding
            desiredWidth = textBounds.height() + getPaddingLeft() + getPaddingRight();
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        ascent = (int) paint.ascent();

        if (heightMode == MeasureSpec.EXACTLY) {
            desiredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Smaller of the rotated text size and the maximum height
            desiredHeight = Math.min(textBounds.width() + getPaddingTop() + getPaddingBottom(), heightSize);
        } else {
            // Rotated text size plus padding
            desiredHeight = textBounds.width() + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }
}
