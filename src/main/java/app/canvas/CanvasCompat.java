/*
 * Gives callers one saveLayerAlpha signature. Above Lollipop it uses the flagless overload;
 * otherwise it uses the deprecated one with ALL_SAVE_FLAG. Either way it returns the save count
 * for restoreToCount.
 */
package app.canvas;

import android.graphics.Canvas;
import android.os.Build;

public abstract class CanvasCompat {

    public static int saveLayerAlphaCompat(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
        }
        @SuppressWarnings("deprecation") int result = canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
        return result;
    }

}
