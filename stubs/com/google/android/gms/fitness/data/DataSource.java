// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve. The history holds only the data points the app gave it, in memory, and answers from them.
// Where data points come from: an app's raw (0) or derived (1) stream of one data type.
package com.google.android.gms.fitness.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public final class DataSource implements Parcelable {

    /**
     * Only package, data type and raw or derived type are kept; Google Fit's source also carries a
     * device, stream name and application.
     */
    private final String appPackageName;
    private final DataType dataType;
    private final int type;

    private DataSource(String appPackageName, DataType dataType, int type) {
        this.appPackageName = appPackageName;
        this.dataType = dataType;
        this.type = type;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Its own layout, read back only by the CREATOR below.
        dest.writeString(appPackageName);
        dataType.writeToParcel(dest, flags);
        dest.writeInt(type);
    }

    public static final Creator<DataSource> CREATOR = new Creator<DataSource>() {
        @Override
        public DataSource createFromParcel(Parcel source) {
            String appPackageName = source.readString();
            DataType dataType = DataType.CREATOR.createFromParcel(source);
            return new DataSource(appPackageName, dataType, source.readInt());
        }

        @Override
        public DataSource[] newArray(int size) {
            return new DataSource[size];
        }
    };

    public static final class Builder {
        private String appPackageName;
        private DataType dataType;
        private int type = -1;

        public Builder setAppPackageName(Context context) {
            this.appPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            if (type < 0) {
                throw new IllegalStateException("Must set data source type");
            }
            return new DataSource(appPackageName, dataType, type);
        }
    }
}
