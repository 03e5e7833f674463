/*
 * Parses a compact duration string, made of numbers each followed by a unit letter Y, M, W or D,
 * into separate year, month, week and day counts. The static parse is the only way to build one.
 * The private constructor does the scan once, and the getters only read its results. The unit
 * field records the last unit letter seen.
 */
package app.format;

public class Period {
    private String source;
    private int years = 0;
    private int months = 0;
    private int weeks = 0;
    private int days = 0;
    private PeriodUnit unit;

    // Reads a period such as "P1Y2M3W4D"; the first character is skipped.
    private Period(String source) {
        this.source = source;
        // Digits accumulate in currentNumber until a unit letter stores the number and resets it.
        // For "P12W3D", the digits give 12 and W sets weeks = 12; then 3 and D set days = 3, and
        // unit ends as DAY.
        int currentNumber = 0;
        // Starting at index 1 skips the leading character. An empty or one-character source leaves
        // every count at 0 and unit null, and a null source throws NullPointerException.
        for (int i = 1; i < source.length(); i++) {
            String letter = source.substring(i, i + 1);
            if (isNumber(letter)) {
                currentNumber = currentNumber * 10 + parseNumber(letter);
            } else {
                if (letter.equals("Y")) {
                    this.years = currentNumber;
                    this.unit = PeriodUnit.YEAR;
                    currentNumber = 0;
                } else if (letter.equals("M")) {
                    this.months = currentNumber;
                    this.unit = PeriodUnit.MONTH;
                    currentNumber = 0;
                } else if (letter.equals("W")) {
                    this.weeks = currentNumber;
                    this.unit = PeriodUnit.WEEK;
                    currentNumber = 0;
                } else if (letter.equals("D")) {
                    this.days = currentNumber;
                    this.unit = PeriodUnit.DAY;
                    currentNumber = 0;
                }
            }
        }
    }

    private int parseNumber(String value) {
        if (value == null) {
            return 0;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }

        return 0;
    }

    private boolean isNumber(String value) {
        if (value == null) {
            return false;
        }

        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            // ignore it
        }

        return false;
    }

    public static Period parse(String source) {
        return new Period(source);
    }

    /**
     * Folds weeks into days ("P1W3D" gives 10) but leaves years and months out.
     */
    public int getTotalDays() {
        return this.days + this.weeks * 7;
    }

    public int getMonths() {
        return this.months;
    }

    public PeriodUnit getUnit() {
        return this.unit;
    }

    public int getWeeks() {
        return this.weeks;
    }

    public int getYears() {
        return this.years;
    }

    public enum PeriodUnit {
        YEAR, MONTH, WEEK, DAY
    }
}
