/*
 * Gives callers the current time as a Date through one method.
 */
package app.cycle2;

import java.util.Date;

public interface Clock {
    Date now();
}
