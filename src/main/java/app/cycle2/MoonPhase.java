/*
 * Estimates the moon's illuminated share and phase for the time in a Calendar. The calendar fields
 * become a Julian day. A model of solar and lunar longitudes, with a Kepler-equation solve and
 * several periodic corrections, then gives the angle between sun and moon. That angle yields a
 * signed illumination percentage and a moon age. getFraction and getPhaseIndex recompute from the
 * calendar on every call. moonAge is static, so every computeIllumination call, from any instance,
 * overwrites that one shared value.
 */
package app.cycle2;

import java.util.Calendar;

public class MoonPhase {
    public static final int[] daysBeforeMonth = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    public static final int[] gregorianCutover = new int[]{1582, 10, 5, 14};
    private static double moonAge;
    private Calendar calendar;
    private double julianDate;
    private double illumination;

    public MoonPhase(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Wraps any angle into [0, 360): −30 becomes 330, and 725 becomes 5.
     */
    public static double normalizeDegrees(double deg) {
        return deg - Math.floor(deg / 360.0) * 360.0;
    }

    public static double toDegrees(double rad) {
        return rad * (180 / Math.PI);
    }

    public static double toRadians(double deg) {
        return deg * (Math.PI / 180);
    }

    // Rational approximation of atan, reduced to a small argument by 30-degree steps
    public static double atanApprox(double tan) {
        boolean inverted;
        double a;
        boolean negative;
        double a_sqrd;
        int octant;
        double atan;

        if (tan < 0.0) {
            negative = true;
            tan = -tan;
        } else {
            negative = false;
        }

        // Values above 1 are inverted so that atan(x) = π/2 − atan(1/x) can be applied at the end.
        if (tan > 1.0) {
            inverted = true;
            tan = 1.0 / tan;
        } else {
            inverted = false;
        }

        a = Math.sqrt(3.0);

        octant = 0;
        while (tan > 0.2617993877991494) {
            // Each pass applies the tangent subtraction identity with √3, taking 30° off the
            // angle. The loop below adds one π/6 back per pass.
            tan = (a * tan - 1.0) * (1.0 / (a + tan));
            octant++;
        }

        a_sqrd = tan * tan;

        atan = ((0.55913709 / (a_sqrd + 1.4087812) + 0.60310579) -
                0.05160454 * a_sqrd) * tan;

        while (octant > 0) {
            atan = atan + Math.PI / 6.0;
            octant--;
        }

        if (inverted) {
            atan = Math.PI / 2.0 - atan;
        }

        return negative ? -atan : atan;
    }

    public static double toJulianDay(Calendar c) {

        long julianYear;
        long Y = c.get(Calendar.YEAR);
        long M = c.get(Calendar.MONTH);
        long D = c.get(Calendar.DAY_OF_MONTH);
        long H = c.get(Calendar.HOUR_OF_DAY);
        long Min = c.get(Calendar.MINUTE);
        long S = c.get(Calendar.SECOND);

        // January and February count as months 13 and 14 of the previous year. This keeps the leap
        // day at the end of the counted year.
        long month = M + 1;
        if (month <= 2) {
            julianYear = Y - 1;
            month = M + 13;
        } else {
            julianYear = Y;
        }

        boolean gregorian = false;

        if (Y < 1582) {
            gregorian = false;
        } else if (Y == 1582) {

            // Calendar months are zero-based, so M == 9 is October. The Gregorian correction
            // applies from the 5th of that month in 1582 onward.
            if (M < 9) {
                gregorian = false;
            } else if (M == 9) {

                if (D < 5) {
                    gregorian = false;
                } else {
                    gregorian = true;
                }
            } else {
                gregorian = true;
            }

        } else {
            gregorian = true;
        }

        long julianCentury = (int) (julianYear / 100);

        long julianDiff;
        if (gregorian) {
            // For the year 2000 the century is 20, so the correction is 2 − 20 + 5 = −13 days.
            julianDiff = 2 - julianCentury + (int) (julianCentury / 4);
        } else {
            julianDiff = 0;
        }

        double julianDay =
                (long) (365.25 * (julianYear + 4716)) + (int) (30.6001 * (month + 1)) + D + julianDiff - 1524.5;
        // Hours, minutes and seconds become a fraction of a day, so 12:00:00 adds 0.5.
        double frac = (S + (Min + (H * 60)) * 60) / 86400.0;

        return julianDay + frac;
    }

    /**
     * Solves E − e·sin E = M by Newton iteration, with M given in degrees and E returned in
     * radians. It stops once a correction is below 1e-6.
     */
    public static double solveKepler(double epsilon) {
        double rhs;
        double guess;
        double deltaGuess;
        double eccentricity;

        rhs = toRadians(epsilon);
        guess = rhs;
        eccentricity = 0.016718;

        do {
            deltaGuess =
                    guess - eccentricity * Math.sin(guess) - rhs;
            guess -= deltaGuess / (1.0 - eccentricity * Math.cos(guess));
        } while (Math.abs(deltaGuess) - 1e-6 > 0.0);

        return guess;
    }

    // Returns the illuminated percentage, negative while waning; also updates the moon age in days
    public static double computeIllumination(double julianDay) {
        double meanAnomaly;
        double eccentricAnomaly;
        double sunLongitude;
        double moonLongitude;
        double moonAnomaly;
        double evection;
        double annualEquation;
        double correctedAnomaly;
        double trueLongitude;
        double age;
        double illuminated;

        julianDay -= 2444238.5;

        meanAnomaly = normalizeDegrees(normalizeDegrees(0.9856473320990837 * julianDay) +
                278.83354 - 282.596403);

        eccentricAnomaly = solveKepler(meanAnomaly);

        sunLongitude =
                normalizeDegrees(toDegrees(atanApprox(Math.sqrt(1.0340044870138985) *
                        Math.tan(eccentricAnomaly / 2.0))) * 2.0 + 282.596403);

        moonLongitude = normalizeDegrees(13.1763966 * julianDay + 64.975464);

        moonAnomaly = normalizeDegrees(moonLongitude - 0.1114041 * julianDay - 349.383063);

        evection = 1.2739 * Math.sin(toRadians(2.0 * (moonLongitude - sunLongitude) - moonAnomaly));

        annualEquation = 0.1858 * Math.sin(toRadians(meanAnomaly));

        correctedAnomaly = moonAnomaly + evection - annualEquation - 0.37 * Math.sin(toRadians(meanAnomaly));

        trueLongitude = moonLongitude + evection + 6.2886 * Math.sin(toRadians(correctedAnomaly)) -
                annualEquation + 0.214 * Math.sin(toRadians(2.0 * correctedAnomaly));

        age = trueLongitude + 0.6583 * Math.sin(toRadians(2.0 * (trueLongitude - sunLongitude))) - sunLongitude;

        // An age of 0° gives 0 percent and 180° gives 100 percent. A normalized age above 180°
        // makes the result negative, marking the waning half.
        illuminated = (1.0 - Math.cos(toRadians(age))) / 2.0 * 100.0;

        double result;
        if (0.0 < normalizeDegrees(age) - 180.0) {
            result = -illuminated;
        } else {
            result = illuminated;
        }

        // Scales the normalized angle to days of a 29.53-day cycle, so 180° gives about 14.77
        // days.
        moonAge = normalizeDegrees(age) / 360.0 * 29.53058868;

        return result;
    }

    public double updateIllumination() {
        julianDate = toJulianDay(calendar);

        illumination = computeIllumination(julianDate);

        return illumination;
    }

    public double getFraction() {
        double fraction;

        fraction = updateIllumination();

        // Maps waxing 0 to 100 onto 0 to 0.5, and waning −100 to 0 onto 0.5 to 1. For example −50
        // gives 50 / 200 + 0.5 = 0.75.
        return fraction >= 0.0 ?
                fraction / 200.0 :
                (fraction + 100.0) / 200.0 + 0.5;
    }

    public int getPhaseIndex() {
        int phaseIndex;

        // Rounds to the nearest eighth: 0.75 gives (int) 6.5 = 6. A result of 8, from fractions of
        // 0.9375 or more, wraps to 0.
        phaseIndex = (int) (getFraction() * 8.0 + 0.5);

        return phaseIndex > 7 ? 0 : phaseIndex;
    }
}
