/*
 * Returns the current system time as a new Date on each call.
 */
package app.cycle2;

import java.util.Date;

public class SystemClock implements Clock {
    @Override
    public Date now() {
        return new Date();
    }
}
