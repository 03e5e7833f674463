/*
 * Paints a filled background and evenly spaced horizontal stripes in a skin color, optionally
 * shaped with three round corners. Constructors take the color from a given Skin or from the
 * model's selected feature, then initPaints derives the stripe spacing from a dimension resource.
 * draw computes rows from the bounds on every call, so the drawable fits any bounds and reports no
 * intrinsic size.
 */
package com.dorsanex.view;

import app.cycle.Skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.dorsanex.ColorResources;
import com.dorsanex.DimenResources;
import com.dorsanex.MainApplication;
import app.cycle2.CalendarModel;

public class StripedDrawable extends Drawable {
    private Context context;
    private float radius;
    private float scale;
    private int color;
    private float spacing;
    private Paint strokePaint;
    private Paint fillPaint;
    private boolean rounded = false;

    public StripedDrawable(Context context) {
        this.context = context;
        color = getCalendarModel().getSelectedFeature().getColorK(context);

        initPaints();
    }

    private CalendarModel getCalendarModel() {
        return ((MainApplication) context.getApplicationContext()).getCalendarModel();
    }

    private void initPaints() {
        scale = 1.0f;
        radius = context.getResources().getDimension(DimenResources.stripeUnit);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(ColorResources.stripeColor));

        // This is 1.5 stripe units; the insetHeight constructor lowers it to 0.7, giving more and
        // thinner stripes.
        spacing = 1.5f * scale * radius;
    }

	@Override
	public void draw(Canvas canvas) {
        // Corner radius in pixels, read on every draw.
        int r = context.getResources().getDimensionPixelSize(DimenResources.cornerRadius);

		float height = getBounds().height();
		float width = getBounds().width();

        if (rounded) {
            canvas.drawCircle(r, r, r, fillPaint);
            canvas.drawCircle(r, height - r, r, fillPaint);
            canvas.drawCircle(width - r, r, r, fillPaint);
            canvas.drawRect(r, 0, width - r, height, fillPaint);
            canvas.drawRect(0, r, width, height - r, fillPaint);
            canvas.drawRect(width - r, height - r, width, height, fillPaint);
        } else {
            canvas.drawRect(0, 0, width, height, fillPaint);
        }

        // Rows are floor(height/spacing) divided by three. For example, a height of 60 with
        // spacing 6 gives 10, then 9, then 3 rows.
        int rowCount = (int)(height / spacing);
        rowCount = (rowCount / 3) * 3;
        rowCount = rowCount / 3;

        // Each row spans three marks; 60/(3×3) ≈ 6.67. Zero rows make this infinite, the loop then
        // never runs, and only the fill shows.
        float markHeight = height / (rowCount  * 3);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(markHeight);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.MITER);

        // The first stripe is centred 1.5 marks down, so its top edge sits one mark below the top.
        float place = markHeight + markHeight / 2;

        for (int i = 0; i < rowCount; i++) {
            double offset = 0;
            double rightOffset;

            // keep the stripes inside the rounded corners; the bottom right corner is square
            if (rounded) {
                // This is the chord inset where the stripe meets the top-left arc, r - sqrt(r² -
                // (r - place)²), plus one mark. For example, r=10 and place=5 give about 1.34 plus
                // a mark.
                if (place < r) {
                    offset = r - Math.sqrt(2 * r * place - place * place) + markHeight;
                }

                // The right side copies only the top-corner inset, taken before the bottom check.
                rightOffset = offset;

                // Near the bottom, only the left inset is recomputed, measured up from the bottom
                // edge.
                if (height - place < r) {
                    double distance = height - place;
                    offset = r - Math.sqrt(2 * r * distance - distance * distance) + markHeight;
                }
            } else {
                rightOffset = 0;
            }

            canvas.drawLine((float) offset, place, width - (float) rightOffset, place, strokePaint);
            // Each step is three marks: one stripe and a two-mark gap.
            place += 3 * markHeight;
        }
    }

    @Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

    public StripedDrawable(Context context, boolean insetHeight) {
        this.context = context;
        color = getCalendarModel().getSelectedFeature().getColorK(context);

        initPaints();

        if (insetHeight) {
            spacing = 0.7f * scale * radius;
        }
    }

    public StripedDrawable(Context context, Skin skin, boolean rounded) {
        this.context = context;
        color = skin.getColorK(context);
        this.rounded = rounded;

        initPaints();
    }

    /**
     * -1 means no intrinsic size, so the drawable takes whatever bounds it is given.
     */
    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    @Override
    public int getIntrinsicWidth() {
        return -1;
    }
}
