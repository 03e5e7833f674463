// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve.
// The answer to a data-type query: the status and the type.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

public class DataTypeResult implements Result {

    private final Status status;
    /**
     * No getter here; Google Fit returns the type through getDataType.
     */
    private final DataType dataType;

    public DataTypeResult(Status status, DataType dataType) {
        this.status = status;
        this.dataType = dataType;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
