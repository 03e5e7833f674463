/*
 * Holds a span as whole years plus remaining months, built either from both parts or from decimal
 * years rounded to the nearest month.
 */
package app.cycle;

public class YearMonth {
    private float decimalYears;
    private int months;
    private int years;

    public int getYears() {
        return this.years;
    }

    public float getDecimalYears() {
        return ((float) this.years) + (((float) this.months) / 12.0f);
    }

    public int getMonths() {
        return this.months;
    }

    public float getTotalMonths() {
        return this.decimalYears * 12.0f;
    }

    public YearMonth(int years2, int months2) {
        this.years = years2;
        this.months = months2;
    }

    public YearMonth(float decimalYears2) {
        this.decimalYears = decimalYears2;
        // Rounds to whole months and then splits them: 2.4 years gives round(28.8) = 29, which is
        // 2 years and 5 months, and getDecimalYears then returns 2 + 5/12, about 2.417.
        int total = Math.round(12.0f * decimalYears2);
        this.years = total / 12;
        this.months = total - (this.years * 12);
    }
}
