/*
 * Maps each of the two app variants to its launcher icon drawable, display name and store link;
 * each getter switches on the constant, and a constant the switch does not cover gets 0 or null.
 */
package app.cycle;

import com.dorsanex.R;

public enum AppVariant {
  CYLEVIA_PREGNANCY, CYLEVIA_BABY;

  public int getIconResId() {
    switch (this) {
      case CYLEVIA_PREGNANCY:
        return R.drawable.pregnancy_app_icon;
      case CYLEVIA_BABY:
        return R.drawable.baby_app_icon;
      default:
        return 0;
    }
  }

  public String getName() {
    switch (this) {
      case CYLEVIA_PREGNANCY:
        return "CyleVia Pregnancy";
      case CYLEVIA_BABY:
        return "CyleVia Baby";
    }
    return null;
  }

  public String getMarketUrl() {
    switch (this) {
      case CYLEVIA_PREGNANCY:
        return "market://details?id=com.example.pregnancy.free";
      case CYLEVIA_BABY:
        return "market://details?id=com.example.baby.free";
    }
    return null;
  }
}
