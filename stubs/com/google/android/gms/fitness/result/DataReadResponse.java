// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve. The history holds only the data points the app gave it, in memory, and answers from them.
// The answer to a read: one data set for each data type read.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.Map;

public class DataReadResponse {

    /**
     * Google Fit's response also gives buckets, getDataSets and a status.
     */
    private final Map<DataType, DataSet> dataSets;

    public DataReadResponse(Map<DataType, DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public DataSet getDataSet(DataType dataType) {
        DataSet dataSet = dataSets.get(dataType);
        if (dataSet == null) {
            throw new IllegalArgumentException("Attempting to read data for " + dataType.getName() + ", which was not requested");
        }
        return dataSet;
    }
}
