/*
 * Draws two arcs on one circle, both starting at the top: a long arc in arcColor and a short arc
 * in secondArcColor laid over its start. Stroke width and both colours come from XML attributes,
 * with defaults of 8 dp, a translucent grey and transparent.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dorsanex.R;

public class MyShapeView extends View {

    private Paint arcPaint;
    private Paint secondArcPaint;
    private float strokeWidth;
    /**
     * Grey at an alpha of 204 of 255, which is 80% opacity.
     */
    private int arcColor = Color.argb(204, 204, 204, 204);
    private int secondArcColor = Color.TRANSPARENT;
    private Path arcPath;
    private Path secondArcPath;


    public MyShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {

			/*
             * Read the style attributes defined in XML
			 */
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyShapeView);
        // The default of 8 dp is converted to pixels with the display metrics before use.
        strokeWidth = a.getDimension(R.styleable.MyShapeView_strokeWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()));
        arcColor = a.getColor(R.styleable.MyShapeView_arcColor, arcColor);
        secondArcColor = a.getColor(R.styleable.MyShapeView_secondArcColor, secondArcColor);
        // Recycling must come after every read from the TypedArray.
        a.recycle();

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(arcColor);

        secondArcPaint = new Paint();
        secondArcPaint.setAntiAlias(true);
        secondArcPaint.setStyle(Paint.Style.STROKE);
        secondArcPaint.setStrokeWidth(strokeWidth);
        secondArcPaint.setStrokeCap(Paint.Cap.ROUND);
        secondArcPaint.setColor(secondArcColor);

        arcPath = new Path();
        secondArcPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Half the smaller side minus a full stroke width, which leaves room for the stroke's
        // outer half and its round caps. A 100 by 80 view with an 8 px stroke gives a radius of 32
        // and an oval from 18 to 82 across and from 8 to 72 down.
        float radius = Math.min(width, height) / 2 - strokeWidth;
        RectF oval = new RectF(width / 2 - radius, height / 2 - radius, width / 2 + radius, height / 2 + radius);
        arcPath.reset();
        // Angles are in degrees clockwise from three o'clock, so -90 starts at twelve o'clock, and
        // the 325-degree sweep leaves a 35-degree gap before the top.
        arcPath.addArc(oval, -90, 325);
        canvas.drawPath(arcPath, arcPaint);
        secondArcPath.reset();
        // The 60-degree second arc starts at the same point as the first and is drawn after it, so
        // it covers the first arc's opening segment.
        secondArcPath.addArc(oval, -90, 60);
        canvas.drawPath(secondArcPath, secondArcPaint);
    }


}
