/*
 * The callback takes no arguments, so a listener has to re-read the model itself.
 */
package cycle;

/**
 * Told after every change of the calendar model's data.
 */
public interface ChangeListener {

	void onChanged();
}
