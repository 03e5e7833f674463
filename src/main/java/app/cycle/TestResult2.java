/*
 * Three-valued test outcome with no data attached: positive, negative or uncertain.
 */
package app.cycle;

public enum TestResult2 {
	
	POSITIVE, NEGATIVE, UNCERTAIN

}
