/*
 * Builds the ScaleDetector the chart uses, returning a PinchScaleDetector after probing for the
 * platform scale class.
 */
package chart;

import android.content.Context;

public abstract class ScaleDetectorFactory {

	public static ScaleDetector create(Context context, ScaleDetector.ScaleListener listener) {
		try {
			Class.forName("android.view.ScaleGestureDetector");
			return new PinchScaleDetector(context, listener);
		} catch (ClassNotFoundException e) {
			return new PinchScaleDetector(context, listener);
		}
	}

}
