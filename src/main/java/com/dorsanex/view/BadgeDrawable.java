package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dorsanex.ColorResources;
import com.dorsanex.DimenResources;

/**
 * Draws a count badge in the top-right corner of its bounds.
 */
public class BadgeDrawable extends Drawable {
    /**
     * Stays false until setCount receives something other than "0", so a new badge draws nothing.
     */
    private boolean visible;

    /**
     * Reused when measuring the count text.
     */
    private Rect textBounds = new Rect();

    /**
     * Some Paint objects, which will actually draw the various components of the
     * badge (the badge itself, the border, and the text used for the count).
     */
    private Paint badgePaint;
    private Paint borderPaint;
    private Paint textPaint;

    private String count = "";

    public BadgeDrawable(Context context) {
        super();

        // Dividing by fontScale keeps the badge text independent of the user's font size setting.
        final float textSize = context.getResources().getDimension(DimenResources.badge_text_size) /
                context.getResources().getConfiguration().fontScale;

        badgePaint = new Paint();
        badgePaint.setColor(Color.RED);
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(context.getApplicationContext(), ColorResources.badge_border));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void setColors(int badgeColor, int textColor) {
        badgePaint.setColor(badgeColor);
        textPaint.setColor(textColor);
    }

    /**
     * Restores the constructor's red and white. The border color is never changed.
     */
    public void resetColors() {
        setColors(Color.RED, Color.WHITE);
    }

    /**
     * text must be non-null. Only "0" in any case hides the badge, so "" or "00" still show.
     */
    public void setCount(String text) {
        count = text;

        // A count of "0" hides the badge.
        visible = !text.equalsIgnoreCase("0");

        // Now that the count text has changed, we have to request that the system redraw
        // our drawable. If it's inside a container, it may have no idea that the
        // drawable's internal state has changed and will not refresh otherwise.
        invalidateSelf();
    }

    /**
     * These colors stay until resetColors is called.
     */
    public void useYellowColors() {
        setColors(Color.YELLOW, Color.BLACK);
    }

    @Override
    public void setAlpha(int alpha) {
        // This method is ignored.
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // This method is ignored.
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * This actually does the heavy lifting, "painting" our overlay on the canvas
     * presented to the draw method. Pretty straightforward, but some measurement
     * and math is involved.
     *
     * @param c The canvas to draw into
     */
    @Override
    public void draw(Canvas c) {
        if (!visible) {
            return;
        }

        // Draw a badge in the top-right corner of the original drawable.

        // bounds is the size of the Drawable when drawn. It is affected by padding,
        // gravity, scale and other modifiers.
        Rect bounds = this.getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        // padding is the distance between the edge of the our overlay and the outside corner
        // of the image, these make the overlay look in proportion to the Drawable we're overlaying.
        float padding = (Math.max(width, height) / 2) / 2;

        // textX and textY will be the center point of the badge.
        float textX = width - padding - 1;
        float textY = padding;

        int textPaddingBottom = 5;

        // Both branches move the center 5 right and 5 up, e.g. (35, 12) to (40, 7). Long counts
        // get radii 1 larger than short ones. With padding 12 the border radius is 19, so the
        // circle reaches past the top of the bounds.
        if (count.length() <= 2) {

            textX += textPaddingBottom;
            textY -= textPaddingBottom;

            c.drawCircle(textX, textY, (int) (padding + 7.5), borderPaint);
            c.drawCircle(textX, textY, (int) (padding + 5.5), badgePaint);


        }
        else {

            textX += 5;
            textY -= textPaddingBottom;
            c.drawCircle(textX, textY, (int) (padding + 8.5), borderPaint);
            c.drawCircle(textX, textY, (int) (padding + 6.5), badgePaint);

        }

        // textBounds is set by calling paint.getTextBounds with our String.
        textPaint.getTextBounds(count, 0, count.length(), textBounds);
        // getTextBounds returns the bounds as left, top, right, bottom coordinates,
        // so we subtract to obtain the text height and add half of it to center the text vertically.
        textY = textY + (textBounds.bottom-textBounds.top) / 2.0f;

        // Any count over two characters, e.g. "100", is shown as "99+".
        if (count.length() > 2) {
            // Counts longer than two characters are shown as 99+
            c.drawText("99+", textX, textY, textPaint);
        }
        else {
            c.drawText(count, textX, textY, textPaint);
        }
    }
}
