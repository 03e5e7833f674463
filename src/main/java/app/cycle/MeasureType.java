/*
 * Measurement kinds; titleResId maps WEIGHT to its title string and any other constant to 0.
 */
package app.cycle;

import com.dorsanex.AppStrings;

public enum MeasureType {
    WEIGHT;

    public int titleResId() {
        switch (this) {
            case WEIGHT:
                return AppStrings.weightTitle;
        }
        return 0;
    }
}
