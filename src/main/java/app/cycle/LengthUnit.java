/*
 * Lists length units with their input bounds: CENTIMETER and INCH both use 50 to 150 with a
 * default of 85, while FEET returns 0 for minimum, maximum and default. CENTIMETER is the default
 * unit.
 */
package app.cycle;

public enum LengthUnit {
    CENTIMETER,
    INCH,
    FEET;

    public static LengthUnit getDefault() {
        return CENTIMETER;
    }
    
    public float getMinValue() {
        if (this == CENTIMETER) {
            return 50f;
        } else if (this == INCH) {
            return 50f;
        } else {
            return 0;
        }
    }

    public float getMaxValue() {
        if (this == CENTIMETER) {
            return 150f;
        } else if (this == INCH) {
            return 150f;
        } else {
            return 0;
        }
    }

    public float getDefaultValue() {
        if (this == CENTIMETER) {
            return 85f;
        } else if (this == INCH) {
            return 85f;
        } else {
            return 0;
        }
    }
}
