/*
 * Checked exception whose only constructor fixes the message "Pregnancy periods intersect".
 */
package com.dorsanex.model;

public class PregnancyPeriodsIntersectException extends Exception {

    public PregnancyPeriodsIntersectException() {
        super("Pregnancy periods intersect");
    }

}
