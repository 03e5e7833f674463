/*
 * Lists the cycle settings; getAllTypes and getAllKinds both return every constant in declaration
 * order.
 */
package app.cycle;

public enum CycleSetting {
  CYCLE_LENGTH, PERIOD_LENGTH, LUTEAL_PHASE_LENGTH, PERIOD_FORECAST, FERTILITY_FORECAST,
  CYCLE_DAY_NUMBERING;

  public static CycleSetting[] getAllTypes() {
    return values();
  }

  public static CycleSetting[] getAllKinds() {
    return values();
  }
}
