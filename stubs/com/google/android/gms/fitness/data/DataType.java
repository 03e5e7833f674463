// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve. The history holds only the data points the app gave it, in memory, and answers from them.
// A kind of fitness data and the fields each of its points holds.
package com.google.android.gms.fitness.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType implements Parcelable {

    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", Field.FIELD_WEIGHT);

    private final String name;
    private final List<Field> fields;

    DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    /**
     * Package-private here; in Google Fit getFields is public.
     */
    List<Field> getFields() {
        return fields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(fields.size());
        for (Field field : fields) {
            dest.writeString(field.getName());
        }
    }

    /** The known type of that name (so types compare by identity), else a type read as written. */
    public static final Creator<DataType> CREATOR = new Creator<DataType>() {
        @Override
        public DataType createFromParcel(Parcel source) {
            String name = source.readString();
            int count = source.readInt();
            List<Field> fields = new ArrayList<Field>();
            for (int i = 0; i < count; i++) {
                String fieldName = source.readString();
                fields.add(Field.FIELD_WEIGHT.getName().equals(fieldName) ? Field.FIELD_WEIGHT : new Field(fieldName));
            }
            if (TYPE_WEIGHT.name.equals(name)) {
                return TYPE_WEIGHT;
            }
            if (HealthDataTypes.TYPE_BASAL_BODY_TEMPERATURE.name.equals(name)) {
                return HealthDataTypes.TYPE_BASAL_BODY_TEMPERATURE;
            }
            // Without an equals, a type parceled under any other name comes back as a new object
            // that matches nothing by identity; Google Fit's DataType compares by name and fields.
            return new DataType(name, fields.toArray(new Field[0]));
        }

        @Override
        public DataType[] newArray(int size) {
            return new DataType[size];
        }
    };

    @Override
    public String toString() {
        return "DataType{" + name + fields + "}";
    }
}
