/*
 * Four plain constants with no data or behavior of their own.
 */
package app.cycle;

public enum PregnancyDateType {

	NONE,
	LMP,
	CONCEPTION,
	DUE_DATE;
	
}
