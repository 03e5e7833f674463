/*
 * Lists the kinds of events, with a 1-based position per constant and a string resource for the
 * title of tracked types. getTrackedTypes fixes both which types count as tracked and their
 * display order.
 */
package app.cycle;

import com.dorsanex.AppStrings;

public enum EventType {

	CONTRACEPTIVE_PILL, MENSTRUATION, MULTIVITAMIN_PILL, BREAST_SELF_EXAM, NUVARING, NOTE_REMAINDER, OVULATION, APP_USE_REMINDER, CONTRACEPTIVE_PILL_BEFORE, WEIGHT, BMT, CONTRACEPTIVE_PATCH, DEPO_INJECTION, EMPTY_HEADER,
	BIRTH_CONTROL_HEADER, IUD, INBOX_MESSAGE, NEW_ARTICLE, PREGNANCY, DOC_REMINDER;
	
	/**
	 * Builds a new array on each call. BIRTH_CONTROL_HEADER sits just before the birth-control
	 * types, so callers that walk it in order see the header first.
	 */
	public static EventType[] getTrackedTypes() {
		return new EventType[] {MENSTRUATION, PREGNANCY, OVULATION, WEIGHT, BMT, MULTIVITAMIN_PILL, BREAST_SELF_EXAM, BIRTH_CONTROL_HEADER,
			CONTRACEPTIVE_PILL, NUVARING, CONTRACEPTIVE_PATCH, DEPO_INJECTION, IUD};
	}
	
	/**
	 * Returns ordinal + 1, so reordering or inserting constants changes every later position; for
	 * example, MENSTRUATION gives 2.
	 */
	public int getPosition() {
		for (int i = 0; i < EventType.values().length; ++i) {
			if (this == EventType.values()[i])
				return i + 1;
		}
		return 0;
	}
	
	/**
	 * Only the thirteen tracked types have a case. Any other constant, such as NOTE_REMAINDER or
	 * EMPTY_HEADER, reaches the end and returns 0 instead of a resource id.
	 */
	public int getTitleRes() {
		switch(this) {
		case CONTRACEPTIVE_PILL:
			return AppStrings.contraceptivePill;
		case MENSTRUATION:
			return AppStrings.menstruation;
		case MULTIVITAMIN_PILL:
			return AppStrings.multivitaminPill;
		case BREAST_SELF_EXAM:
			return AppStrings.breastSelfExam;
		case NUVARING:
			return AppStrings.nuvaring;
		case OVULATION:
			return AppStrings.ovulation;
		case WEIGHT:
			return AppStrings.weight;
		case BMT:
			return AppStrings.bmt;
		case CONTRACEPTIVE_PATCH:
			return AppStrings.contraceptivePatch;
		case DEPO_INJECTION:
			return AppStrings.depoInjection;
		case BIRTH_CONTROL_HEADER:
			return AppStrings.birthControl;
		case IUD:
			return AppStrings.iud;
		case PREGNANCY:
			return AppStrings.pregnancy;
		}
		return 0;
	}
	
}
