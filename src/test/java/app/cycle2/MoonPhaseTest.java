/*
 * Checks MoonPhase's phase index at noon UTC on two days of one month, expecting 0 on the first
 * day and 4 on the second.
 */
package app.cycle2;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;

public class MoonPhaseTest {

    private static int phaseOn(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, so seconds and milliseconds do not carry over from the
        // current time.
        c.clear();
        c.set(year, month, day, 12, 0);
        return new MoonPhase(c).getPhaseIndex();
    }

    @Test
    public void newAndFullMoonOfJanuary2024() {
        assertEquals(0, phaseOn(2024, Calendar.JANUARY, 11));
        assertEquals(4, phaseOn(2024, Calendar.JANUARY, 25));
    }
}
