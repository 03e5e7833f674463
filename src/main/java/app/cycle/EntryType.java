/*
 * Enumerates the twenty entry types, from period start and end through tests and pregnancy events
 * to waist.
 */
package app.cycle;

public enum EntryType {
    START_PERIOD,
    END_PERIOD,
    BBT,
    SYMPTOMS,
    PILL,
    WEIGHT,
    MOOD,
    SEX,
    NOTE,
    CERVICAL_MUCUS,
    OVULATION_DATE,
    OVULATION_TEST,
    PREGNANCY_TEST,
    BLOOD_PRESSURE,
    PREGNANCY,
    CYCLE_END,
    FETAL_MOVEMENTS,
    CONTRACTIONS,
    DOC_APPOINTMENTS,
    WAIST
}
