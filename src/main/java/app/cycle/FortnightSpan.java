/*
 * Splits a fractional amount into a whole part and a remainder, both scaled by 14; getTotalWeeks
 * joins them back together.
 */
package app.cycle;

public class FortnightSpan {

	private int weeks;

	private float days;	

	/**
	 * Example: 1.5 gives d = 21, weeks = 1, days = 7. Because d is rounded, days can come out
	 * slightly negative; 2.99 gives weeks 3 and days -0.14.
	 */
	public FortnightSpan(float days) {
		float d = days * 14;
		weeks = (int) (Math.round(d) / 14.0F);
		this.days = d - weeks * 14;
	}

	public FortnightSpan(int weeks, float days) {
		this.weeks = weeks;
		this.days = days;
	}
	
	public float getDays() {
		return days;
	}

	public int getWeeks() {
		return weeks;
	}
	
	public float getTotalWeeks() {
		return weeks + days / 14;
	}
}
