/*
 * The two possible outcomes of a test: positive or negative.
 */
package app.cycle;

public enum TestResult {
	POSITIVE, NEGATIVE;
}
