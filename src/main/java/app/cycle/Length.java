/*
 * Holds a length value and its unit, converts between the stored value and the displayed one, and
 * formats it with unit labels from a Labeler.
 */
package app.cycle;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Length implements Serializable {

    /**
     * The "##0" pattern prints whole numbers, so 85.6 becomes "86".
     */
    private static final DecimalFormat formatter = new DecimalFormat("##0");

    private float value;
    private LengthUnit unit;

    private Length(float value, LengthUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    private String formatValue() {
        return formatter.format(this.getMetricValue());
    }

    public static Length of(float value, LengthUnit unit) {
        return new Length(value, unit);
    }

    public float getValue() {
        return this.value;
    }

    public String formatImperial(Labeler labeler) {
        if (this.unit == LengthUnit.INCH) {
            float val = this.getMetricValue();
            // For INCH, the converted value is split by YearMonth and its two parts are printed as
            // feet and inches; a zero second part prints feet only.
            YearMonth height = new YearMonth(val);
            if (height.getMonths() == 0) {
                return height.getYears() + " " + labeler.label(LengthUnit.FEET);
            } else {
                return height.getYears() + labeler.label(LengthUnit.FEET)
                        + " " + height.getMonths() + labeler.label(LengthUnit.INCH);
            }
        } else {
            return this.formatValue() + " " + labeler.label(this.unit);
        }
    }

    public LengthUnit getUnit() {
        return this.unit;
    }

    public String formatSimple(Labeler labeler) {
        if (this.unit == LengthUnit.INCH) {
            // This output is an unformatted float, unlike the rounded output of the other branch.
            return getMetricValue() * 12 + " " + labeler.label(this.unit);
        } else {
            return this.formatValue() + " " + labeler.label(this.unit);
        }
    }

    public float getMetricValue() {
        if (this.unit == LengthUnit.INCH) {
            // For INCH, the stored value is divided by 30.48, which reverses setValue: setValue(3)
            // stores 91.44 and this returns 3 again.
            return this.value / 30.48f;
        } else {
            return this.value;
        }
    }

    public void setValue(float value) {
        if (this.unit == LengthUnit.INCH) {
            this.value = value * 30.48f;
        } else {
            this.value = value;
        }
    }

    public Length convertTo(LengthUnit unit) {
        // Only the unit changes; the stored number is kept as it is.
        return Length.of(this.getValue(), unit);
    }
}
