// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve. The history holds only the data points the app gave it, in memory, and answers from them.
// Data types of health data.
package com.google.android.gms.fitness.data;

public final class HealthDataTypes {

    /**
     * Google Fit adds a measurement-location field.
     */
    public static final DataType TYPE_BASAL_BODY_TEMPERATURE =
            new DataType("com.google.body.temperature.basal", new Field("body_temperature"));

    private HealthDataTypes() {
    }
}
