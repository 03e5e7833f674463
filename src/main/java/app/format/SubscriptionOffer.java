/*
 * Wraps one Google Play ProductDetails entry together with the user's SubscriptionStatus, picks
 * one of its subscription offers in the constructor and derives three flags from that offer's
 * pricing phases. getOfferDescription then turns the same chosen offer into display text, building
 * string resource names from each phase's billing period and falling back to the raw name when no
 * such resource exists. getOfferToken and the flag getters read state fixed at construction, so
 * the object reflects only the offer list and status it was built with.
 */
package app.format;

import android.content.Context;

import com.android.billingclient.api.ProductDetails;
import com.dorsanex.AppStrings;

import app.data.model.SubscriptionStatus;

import java.util.Iterator;
import java.util.Locale;

public class SubscriptionOffer {

    private ProductDetails details;
    private SubscriptionStatus options;
    /**
     * Offer chosen by the constructor, read later by getOfferDescription and getOfferToken.
     */
    private ProductDetails.SubscriptionOfferDetails offer;
    /**
     * Set when any pricing phase of the chosen offer costs zero micros.
     */
    private boolean freeTrial = false;
    /**
     * Set only when the chosen offer has several phases and none of them is free, e.g. three
     * discounted months followed by the regular monthly price.
     */
    private boolean discounted = false;
    /**
     * Taken from the chosen offer's introductory tag, independently of the other two flags.
     */
    private boolean introductory = false;

    public SubscriptionOffer(ProductDetails details, SubscriptionStatus options) {
        super();

        this.details = details;
        this.options = options;

        // choose the best offer; if none matches, the last one is kept
        if (this.details.getProductType().equals("subs")) {
            if (this.details.getSubscriptionOfferDetails() != null) {
                // Offers are examined in list order and the loop stops at the first one that
                // matches a rule below; when the status is valid or premium, none of the rules can
                // match.
                Iterator<ProductDetails.SubscriptionOfferDetails> iterator = this.details.getSubscriptionOfferDetails().iterator();
                while (iterator.hasNext()) {
                    offer = iterator.next();
                    // offer without promotional or introductory tag
                    if (!offer.getOfferTags().contains("promotional") && !offer.getOfferTags().contains("introductory")) {
                        // A base offer is taken only for users who are neither valid nor premium,
                        // and only when it starts with a free phase followed by at least one more,
                        // e.g. P1W at zero then a paid P1M.
                        if (!this.options.isValid() && !this.options.isPremium())
                        {
                            // special offer = 2 or more phases and first phase is free
                            if (offer.getPricingPhases().getPricingPhaseList().size() > 1 && offer.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() == 0) {
                                break;
                            }
                        }
                    }
                    // Promotional eligibility is tested before introductory, so when the status
                    // reports both, only a promotional-tagged offer can end the loop here.
                    if (this.options.isPromotionalOffer() && !this.options.isValid() && !this.options.isPremium()) {
                        if (offer.getOfferTags().contains("promotional")) {
                            break;
                        }
                    } else if (this.options.isIntroductoryOffer() && !this.options.isValid() && !this.options.isPremium()) {
                        if (offer.getOfferTags().contains("introductory")) {
                            break;
                        }
                    }

                }
                int phases = offer.getPricingPhases().getPricingPhaseList().size();
                introductory = offer.getOfferTags().contains("introductory");

                // A free phase in any position, not only the first, marks the offer as a free
                // trial.
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    if (phase.getPriceAmountMicros() == 0) {
                        freeTrial = true;
                    }
                }
                if (!freeTrial && phases > 1) {
                    discounted = true;
                }
            }


        }

    }

    /**
     * Builds the text from the chosen offer's phases in order: a free phase or a discounted first
     * phase sets an opening line ending in the 'then' label, and phase 2 appends its recurring
     * price. Example: a free P1W then 9.99 per P1M gives the sub_free_1w text, a line break, the
     * 'then' label, a space, then '9.99 / ' and the month label.
     */
    public String getOfferDescription(Context context) {

        String offer_description = "";
        int phases = offer.getPricingPhases().getPricingPhaseList().size();

        // One-based index of the current phase, compared against 1 and 2 below.
        int phase = 0;

        for (ProductDetails.PricingPhase pricingPhase : offer.getPricingPhases().getPricingPhaseList()) {
            phase++;
            if (pricingPhase.getPriceAmountMicros() == 0) {
                // Billing periods are ISO 8601 durations such as P1W or P3M; the key takes the
                // unit's count, so P3M gives sub_free_3m.
                Period period = Period.parse(pricingPhase.getBillingPeriod());
                String offer_title_key = "";
                if (period.getUnit() == Period.PeriodUnit.YEAR) {
                    offer_title_key = String.format("sub_free_%dy", period.getYears());
                } else if (period.getUnit() == Period.PeriodUnit.MONTH) {
                    offer_title_key = String.format("sub_free_%dm", period.getMonths());
                } else if (period.getUnit() == Period.PeriodUnit.WEEK) {
                    offer_title_key = String.format("sub_free_%dw", period.getWeeks());
                } else if (period.getUnit() == Period.PeriodUnit.DAY) {
                    // A 30 or 31 day period is named as one month, so P30D gives sub_free_1m
                    // rather than sub_free_30d.
                    if (period.getTotalDays() == 30 || period.getTotalDays() == 31) {
                        offer_title_key = String.format("sub_free_%dm", 1);
                    } else {
                        offer_title_key = String.format("sub_free_%dd", period.getTotalDays());
                    }
                }
                // getIdentifier returns 0 when no string resource has this name, and the key
                // itself is then shown.
                int resId = context.getResources().getIdentifier(offer_title_key, "string", context.getPackageName());
                if (resId != 0) {
                    offer_description = context.getString(resId);
                } else {
                    offer_description = offer_title_key;
                }
                // This assigns rather than appends, so only the text of the last free phase
                // survives.
                offer_description = offer_description.concat(System.getProperty("line.separator")).concat(context.getString(AppStrings.offerThenLabel)).concat(" ");
            } else {

                // Only the first phase of a discounted offer gets a lead-in line; later paid
                // phases fall through to the else branch.
                if (discounted && phase == 1) {

                    Period period = Period.parse(pricingPhase.getBillingPeriod());
                    String offer_title_key = "";
                    if (period.getUnit() == Period.PeriodUnit.YEAR) {
                        offer_title_key = String.format("sub_offer_%dy", period.getYears());
                    } else if (period.getUnit() == Period.PeriodUnit.MONTH) {
                        offer_title_key = String.format("sub_offer_%dm", period.getMonths());
                        // A multi-month phase billed for one cycle uses the full-pay key, so P3M
                        // with one cycle gives sub_offer_full_pay_3m instead of sub_offer_3m;
                        // years have no such variant.
                        if (period.getMonths() > 1 && pricingPhase.getBillingCycleCount() == 1) {
                            offer_title_key = String.format("sub_offer_full_pay_%dm", period.getMonths());
                        }
                    } else if (period.getUnit() == Period.PeriodUnit.WEEK) {
                        offer_title_key = String.format("sub_offer_%dw", period.getWeeks());
                        if (period.getWeeks() > 1 && pricingPhase.getBillingCycleCount() == 1) {
                            offer_title_key = String.format("sub_offer_full_pay_%dw", period.getWeeks());
                        }
                    } else if (period.getUnit() == Period.PeriodUnit.DAY) {
                        if (period.getTotalDays() == 30 || period.getTotalDays() == 31) {
                            offer_title_key = String.format("sub_offer_%dm", 1);
                        } else {
                            offer_title_key = String.format("sub_offer_%dd", period.getTotalDays());
                            if (period.getTotalDays() > 1 && pricingPhase.getBillingCycleCount() == 1) {
                                offer_title_key = String.format("sub_offer_full_pay_%dd", period.getTotalDays());
                            }
                        }
                    }
                    int resId = context.getResources().getIdentifier(offer_title_key, "string", context.getPackageName());
                    if (resId != 0) {
                        offer_description = context.getString(resId);
                    } else {
                        offer_description = offer_title_key;
                    }
                    // The price leads, e.g. '4.99 ' then the sub_offer text, a line break and the
                    // 'then' label that phase 2's price will follow.
                    offer_description = pricingPhase.getFormattedPrice().concat(" ").concat(offer_description).concat(System.getProperty("line.separator")).concat(context.getString(AppStrings.offerThenLabel)).concat(" ");


                } else {

                    String offer_title = "";
                    // Phase 2's recurring price is appended after the 'then' label left by phase
                    // 1; a DAY unit leaves the unit label empty.
                    if (phase == 2) {
                        Period period = Period.parse(pricingPhase.getBillingPeriod());
                        if (period.getUnit() == Period.PeriodUnit.YEAR) {
                            offer_title = context.getString(AppStrings.yearLabel);
                        } else if (period.getUnit() == Period.PeriodUnit.MONTH) {
                            offer_title = context.getString(AppStrings.monthLabel);
                            Locale appLocale = AppUtils.getAppLocale(context);
                            // Locale.equals is exact, so only zh_TW, ja_JP and zh_CN get the CJK
                            // month label.
                            if (appLocale.equals(Locale.TRADITIONAL_CHINESE) || appLocale.equals(Locale.JAPAN) || appLocale.equals(Locale.SIMPLIFIED_CHINESE))
                                offer_title = context.getString(AppStrings.monthLabelCjk);
                        } else if (period.getUnit() == Period.PeriodUnit.WEEK) {
                            offer_title = context.getString(AppStrings.weekLabel);
                            Locale appLocale = AppUtils.getAppLocale(context);
                            if (appLocale.equals(Locale.TRADITIONAL_CHINESE) || appLocale.equals(Locale.JAPAN) || appLocale.equals(Locale.SIMPLIFIED_CHINESE))
                                offer_title = context.getString(AppStrings.weekLabelCjk);
                        }
                        offer_description = offer_description.concat(pricingPhase.getFormattedPrice().concat(" / ").concat(offer_title));
                    } else if (phases == 1) {
                        Period period = Period.parse(pricingPhase.getBillingPeriod());
                        String phase_number = "";
                        if (period.getUnit() == Period.PeriodUnit.YEAR) {
                            phase_number = String.valueOf(period.getYears());
                            offer_title = context.getString(AppStrings.yearLabel);
                        } else if (period.getUnit() == Period.PeriodUnit.MONTH) {
                            phase_number = String.valueOf(period.getMonths());
                            offer_title = context.getString(AppStrings.monthLabel);
                            Locale appLocale = AppUtils.getAppLocale(context);
                            if (appLocale.equals(Locale.TRADITIONAL_CHINESE) || appLocale.equals(Locale.JAPAN) || appLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                                offer_title = context.getString(AppStrings.monthLabelCjk);
                                // In these locales the count is dropped, leaving only a leading
                                // space before the label.
                                phase_number = "";
                            }
                        } else if (period.getUnit() == Period.PeriodUnit.WEEK) {
                            phase_number = String.valueOf(period.getWeeks());
                            offer_title = context.getString(AppStrings.weekLabel);
                            Locale appLocale = AppUtils.getAppLocale(context);
                            if (appLocale.equals(Locale.TRADITIONAL_CHINESE) || appLocale.equals(Locale.JAPAN) || appLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                                offer_title = context.getString(AppStrings.weekLabelCjk);
                                phase_number = "";
                            }

                        }
                        // Example: P1Y at 49.99 gives '1 ' and the year label, a line break, then
                        // '49.99 / ' and the year label again.
                        offer_description = phase_number.concat(" ").concat(offer_title).concat(System.getProperty("line.separator")).concat(pricingPhase.getFormattedPrice().concat(" / ").concat(offer_title));
                    }
                }
            }
        }
        return offer_description;
    }

    public String getOfferToken() {
        return offer.getOfferToken();
    }

    public boolean isFreeTrial() {
        return freeTrial;
    }

    public boolean isIntroductory() {
        return introductory;
    }

    public boolean isDiscounted() {
        return discounted;
    }
}
