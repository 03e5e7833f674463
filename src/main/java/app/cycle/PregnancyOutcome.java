/*
 * Maps pregnancy outcomes to stored integer codes and to string resource ids. The codes 110 to 113
 * form a group that toBaseOutcome folds into NOT_PREGNANT. fromCode and getCode are inverses for
 * the six listed codes.
 */
package app.cycle;

import com.dorsanex.AppStrings;

public enum PregnancyOutcome {

	NOT_SET,
	
	NOT_PREGNANT,

	NO_REASON,
	
	MISCARRIAGE,
	
	ABORTION,

	BABY_BIRTH;

	/**
	 * Any unknown code, including 0, is read as NOT_SET.
	 */
	public static PregnancyOutcome fromCode(int code) {
		switch (code) {
		case 100 : return NOT_SET;
		case 110 : return NOT_PREGNANT;
		case 111 : return NO_REASON;
		case 112 : return MISCARRIAGE;
		case 113 : return ABORTION;
		case 120 : return BABY_BIRTH;
		}
		return NOT_SET;
	}

	public int getCode() {
		switch (this) {
		case NOT_SET : return 100;
		case NOT_PREGNANT : return 110;
		case NO_REASON : return 111;
		case MISCARRIAGE : return 112;
		case ABORTION : return 113;
		case BABY_BIRTH : return 120;
		}
		// Unreachable while every constant has a case above.
		return 0;
	}

	/**
	 * Returns an int id from AppStrings for the outcome's label.
	 */
	public int getLabelResId() {
		switch (this) {
		case NOT_SET : return AppStrings.notSet;
		case NOT_PREGNANT : return AppStrings.notPregnant;
		case NO_REASON : return AppStrings.noReason;
		case MISCARRIAGE : return AppStrings.miscarriage;
		case ABORTION : return AppStrings.abortion;
		case BABY_BIRTH : return AppStrings.babyBirth;
		}
		return 0;
	}

	/**
	 * Folds the detailed not-pregnant outcomes into NOT_PREGNANT; the other values map to
	 * themselves.
	 */
	public PregnancyOutcome toBaseOutcome() {
		if (this == NO_REASON) {
			return NOT_PREGNANT;
		}
		else if (this == MISCARRIAGE) {
			return NOT_PREGNANT;
		}
		else if (this == ABORTION) {
			return NOT_PREGNANT;
		}
		else {
			return this;
		}
	}

	/**
	 * True exactly for the values toBaseOutcome can return.
	 */
	public boolean isSettled() {
		return this == NOT_SET ||
			   this == NOT_PREGNANT ||
			   this == BABY_BIRTH;
	}
	
}
