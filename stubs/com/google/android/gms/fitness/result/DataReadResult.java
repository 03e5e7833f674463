// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve.
// The answer to a read through the older result API: one data set for each data type read.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

public class DataReadResult implements Result {

    private final List<DataSet> dataSets;
    private final Status status;

    public DataReadResult(List<DataSet> dataSets, Status status) {
        this.dataSets = dataSets;
        this.status = status;
    }

    public DataSet getDataSet(DataType dataType) {
        for (DataSet dataSet : dataSets) {
            if (dataSet.getDataType() == dataType) {
                return dataSet;
            }
        }
        throw new IllegalArgumentException("Attempting to read data for " + dataType.getName() + ", which was not requested");
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
