// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve. The history holds only the data points the app gave it, in memory, and answers from them.
// One field of a data type, e.g. the weight in kilograms.
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_WEIGHT = new Field("weight");

    /**
     * Name only; Google Fit's Field also carries a format.
     */
    private final String name;

    Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
