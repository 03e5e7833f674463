/*
 * Names the four marks a calendar day can show: period, forecast period, fertility and ovulation.
 */
package app.cycle;

public enum CalendarMark {
    PERIOD,
    PERIOD_FORECAST,
    FERTILITY,
    OVULATION
}
