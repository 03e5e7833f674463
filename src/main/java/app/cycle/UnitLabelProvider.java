/*
 * Supplies the display label for a weight unit when Weight formats itself.
 */
package app.cycle;

public interface UnitLabelProvider {
	public String getUnitName(WeightUnit unit);
}
