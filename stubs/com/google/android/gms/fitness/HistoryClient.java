// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve. The history holds only the data points the app gave it, in memory, and answers from them.
// The Fit history: what insertData stored, until deleteData removes it; readData answers the
// stored points of each type read within the time range. One history for the whole process.
// Tasks complete at once; their listeners run on the main thread.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HistoryClient {

    private static final List<DataPoint> HISTORY = new ArrayList<DataPoint>();

    private final Context context;

    HistoryClient(Context context) {
        this.context = context;
    }

    public Task<Void> insertData(DataSet dataSet) {
        synchronized (HISTORY) {
            HISTORY.addAll(dataSet.getDataPoints());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> deleteData(DataDeleteRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        synchronized (HISTORY) {
            Iterator<DataPoint> points = HISTORY.iterator();
            while (points.hasNext()) {
                DataPoint point = points.next();
                long time = point.getTimestamp(TimeUnit.MILLISECONDS);
                if (request.getDataTypes().contains(point.getDataType()) && time >= start && time <= end) {
                    points.remove();
                }
            }
        }
        return Tasks.forResult(null);
    }

    /** FOR TESTS ONLY: empties the history, which otherwise outlives a test. */
    public static void resetForTest() {
        synchronized (HISTORY) {
            HISTORY.clear();
        }
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        Map<DataType, DataSet> dataSets = new LinkedHashMap<DataType, DataSet>();
        synchronized (HISTORY) {
            for (DataType type : request.getDataTypes()) {
                // Each answered set gets a new derived source under this app's package, whatever
                // sources the stored points came from, unlike Google Fit's read, which answers
                // with the points' own sources.
                DataSet dataSet = DataSet.create(new DataSource.Builder()
                        .setAppPackageName(context)
                        .setDataType(type)
                        .setType(1)
                        .build());
                for (DataPoint point : HISTORY) {
                    long time = point.getTimestamp(TimeUnit.MILLISECONDS);
                    if (point.getDataType() == type && time >= start && time <= end) {
                        dataSet.add(point);
                    }
                }
                dataSets.put(type, dataSet);
            }
        }
        return Tasks.forResult(new DataReadResponse(dataSets));
    }
}
