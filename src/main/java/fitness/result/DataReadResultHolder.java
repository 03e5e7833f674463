/*
 * Reads the DataSet for the given DataType from the held result, which must be a DataReadResult or
 * the cast throws.
 */
package fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.DataReadResult;

import api.ResultResponse;

public class DataReadResultHolder extends ResultResponse {
    public DataSet getDataSet(DataType dataType) {
        return ((DataReadResult) getResult()).getDataSet(dataType);
    }
}
