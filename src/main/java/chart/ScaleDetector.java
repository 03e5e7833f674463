/*
 * Pinch-gesture abstraction: the owner feeds touch events in, and the listener hears when scaling
 * begins, updates and ends.
 */
package chart;

import android.view.MotionEvent;

public interface ScaleDetector {

	public float getScaleFactor();

	public float getFocusX();

	public boolean isInProgress();

	public boolean onTouchEvent(MotionEvent event);

	public interface ScaleListener {
		public void zoom(ScaleDetector detector);

		public boolean onScale(ScaleDetector detector);

		public boolean onScaleBegin(ScaleDetector detector);
	}
}
