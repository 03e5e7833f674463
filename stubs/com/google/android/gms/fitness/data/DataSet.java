// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve. The history holds only the data points the app gave it, in memory, and answers from them.
// The data points of one data source.
package com.google.android.gms.fitness.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataSet implements Parcelable {

    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<DataPoint>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        if (dataSource == null) {
            throw new NullPointerException("DataSource should be specified");
        }
        return new DataSet(dataSource);
    }

    public DataPoint createDataPoint() {
        return new DataPoint(dataSource);
    }

    public void add(DataPoint dataPoint) {
        if (!dataPoint.isComplete()) {
            throw new IllegalArgumentException("A data point needs a timestamp and every field set");
        }
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /** The source, then each point: its time in nanoseconds and each field's value (set flag, float). */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike the real DataSet, which is a safe-parcelable in Play services' own wire format,
        // this stub writes a layout of its own that only its CREATOR reads back, and it writes
        // each set value as a float whatever the format of its field.
        dataSource.writeToParcel(dest, flags);
        List<Field> fields = dataSource.getDataType().getFields();
        dest.writeInt(dataPoints.size());
        for (DataPoint point : dataPoints) {
            dest.writeLong(point.getTimestamp(TimeUnit.NANOSECONDS));
            for (Field field : fields) {
                Value value = point.getValue(field);
                dest.writeInt(value.isSet() ? 1 : 0);
                dest.writeFloat(value.isSet() ? value.asFloat() : 0f);
            }
        }
    }

    public static final Creator<DataSet> CREATOR = new Creator<DataSet>() {
        @Override
        public DataSet createFromParcel(Parcel source) {
            DataSet dataSet = new DataSet(DataSource.CREATOR.createFromParcel(source));
            List<Field> fields = dataSet.getDataType().getFields();
            int count = source.readInt();
            for (int i = 0; i < count; i++) {
                DataPoint point = dataSet.createDataPoint().setTimestamp(source.readLong(), TimeUnit.NANOSECONDS);
                for (Field field : fields) {
                    boolean set = source.readInt() != 0;
                    float value = source.readFloat();
                    if (set) {
                        point.getValue(field).setFloat(value);
                    }
                }
                dataSet.dataPoints.add(point);
            }
            return dataSet;
        }

        @Override
        public DataSet[] newArray(int size) {
            return new DataSet[size];
        }
    };
}
