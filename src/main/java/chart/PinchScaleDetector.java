/*
 * Adapts the platform ScaleGestureDetector to the ScaleDetector interface. Touch events passed to
 * onTouchEvent reach the platform detector, and its callbacks are forwarded to the listener with
 * this adapter as the argument. The listener then reads scale and focus through the adapter, so
 * the listener never depends on the platform class.
 */
package chart;

import android.content.Context;
import android.view.MotionEvent;

public class PinchScaleDetector implements ScaleDetector {
	private android.view.ScaleGestureDetector detector;

	public PinchScaleDetector(Context context, final ScaleListener listener) {
		detector = new android.view.ScaleGestureDetector(context, new android.view.ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(android.view.ScaleGestureDetector detector) {
				return listener.onScale(PinchScaleDetector.this);
			}

			@Override
			public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
				return listener.onScaleBegin(PinchScaleDetector.this);
			}

			@Override
			public void onScaleEnd(android.view.ScaleGestureDetector detector) {
				// The end of a pinch is reported to the listener as zoom.
				listener.zoom(PinchScaleDetector.this);
			}
		});
	}

	@Override
	public float getScaleFactor() {
		return detector.getScaleFactor();
	}

	@Override
	public float getFocusX() {
		return detector.getFocusX();
	}

	@Override
	public boolean isInProgress() {
		return detector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
