/*
 * Produces a text label for a given length unit.
 */
package app.cycle;

public interface Labeler {

	public String label(LengthUnit lengthUnit);

}
