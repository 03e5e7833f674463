// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve. The history holds only the data points the app gave it, in memory, and answers from them.
// The value of one field of a data point.
package com.google.android.gms.fitness.data;

public final class Value {

    /**
     * Float only; Google Fit's Value also takes ints and strings.
     */
    private boolean set;
    private float value;

    Value() {
    }

    public void setFloat(float value) {
        this.value = value;
        this.set = true;
    }

    public float asFloat() {
        if (!set) {
            throw new IllegalStateException("Value is not set");
        }
        return value;
    }

    boolean isSet() {
        return set;
    }

}
