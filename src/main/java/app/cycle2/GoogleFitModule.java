/*
 * Mirrors weight entries into the Google Fit history of the last signed-in Google account. Adding
 * a weight first deletes that day's weight data and inserts the new value from the delete's
 * completion callback, while removing only deletes. Each path checks the profile's Fit setting,
 * the granted Fit weight permissions and the stored Google Fit preference. The Fit calls return
 * Tasks whose outcome is only logged, so callers get no result back.
 */
package app.cycle2;

import app.cycle.CalendarDate;
import app.cycle.UserProfile;
import app.cycle.Weight;
import app.data.PreferenceStorage;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

public class GoogleFitModule {
    private Activity activity;
    private UserProfile settings;

    public GoogleFitModule(
        Activity activity,
        UserProfile settings
    ) {
        this.activity = activity;
        this.settings = settings;
    }

    /**
     * Builds options for TYPE_WEIGHT with access codes 0 and 1 and returns whether the last
     * signed-in account has been granted them.
     */
    private boolean hasFitPermissions() {
        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_WEIGHT, 0)
                .addDataType(DataType.TYPE_WEIGHT, 1)
                .build();
        if (GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(activity),
                fitnessOptions)) {
            return true;
        }
        return false;
    }

    /**
     * Doesn't insert directly: it goes through a delete with reinsert true, so the insert waits
     * until the delete of the same day completes.
     */
    public void addWeight(
        CalendarDate date,
        Weight weight
    ) {
        if (!settings.isGoogleFitActive()) {
            return;
        }
        // deleteWeightIfEnabled repeats the profile check, so the early return here only saves a
        // call.
        deleteWeightIfEnabled(date, weight, true);
    }

    public void removeWeight(
        CalendarDate date
    ) {
        if (!settings.isGoogleFitActive()) {
            return;
        }
        if (!hasFitPermissions()) {
            return;
        }
        PreferenceStorage prefs = new PreferenceStorage(activity);
        if (!prefs.isGoogleFit()) {
            return;
        }

        // A null weight goes with reinsert false, so the completion callback never calls
        // insertWeight.
        deleteWeight(
            date, DataType.TYPE_WEIGHT, null, false
        );
    }

    private void deleteWeightIfEnabled(
            CalendarDate date,
            Weight weight,
            boolean reinsert
    ) {
        if (!settings.isGoogleFitActive()) {
            return;
        }

        if (!hasFitPermissions()) {
            return;
        }
        PreferenceStorage prefs = new PreferenceStorage(activity);
        if (!prefs.isGoogleFit()) {
            return;
        }

        deleteWeight(date, DataType.TYPE_WEIGHT, weight, reinsert);
    }

    /**
     * Permission and preference are checked again here because this runs later, from the delete's
     * completion callback.
     */
    private void insertWeight(
            CalendarDate date,
            Weight weight
    ) {
        if (!hasFitPermissions()) {
            return;
        }
        PreferenceStorage prefs = new PreferenceStorage(activity);
        if (!prefs.isGoogleFit()) {
            return;
        }

        try {
            // The data source is tied to this app's package and the weight data type.
            DataSet dataSet = DataSet.create(
                // let's define a kind of source that stores the data
                new DataSource.Builder()
                    .setAppPackageName(activity)
                    .setDataType(DataType.TYPE_WEIGHT)
                    .setType(0)
                    .build()
            );

            // Create a data point with the data to insert
            DataPoint newDataPoint = dataSet.createDataPoint()
                .setTimestamp( // set the timestamp
                    date.toMidnightCalendar().getTimeInMillis(),
                    TimeUnit.MILLISECONDS
                );
            // Fit's weight field takes kilograms as a float, so the value comes from getValueInKg.
            newDataPoint
                .getValue(Field.FIELD_WEIGHT) // fill weight value
                .setFloat( // set weight in kilograms
                    weight.getValueInKg()
                );

            // add data to dataset
            dataSet.add(newDataPoint);

            // set data to history client API
            Log.d("PaaGoogleFit", "activity: " + activity);
            Log.d("PaaGoogleFit", "getLastSignedInAccount: " + GoogleSignIn.getLastSignedInAccount(activity));

            // The insert is asynchronous; the failure and completion listeners only log.
            Fitness.getHistoryClient(
                activity,
                GoogleSignIn.getLastSignedInAccount(activity)
            ).insertData(dataSet)
            .addOnFailureListener(new OnFailureListener() {
                @Override public void onFailure(Exception e) {
                    Log.e("PaaGoogleFit", "addWeight: onFailure()", e);
                    Log.e("PaaGoogleFit", e.getMessage());
                }
            }).addOnCompleteListener(new OnCompleteListener() {
                @Override public void onComplete(Task task) {
                    Log.d("PaaGoogleFit", "isSuccessful: " + task.isSuccessful());
                    Log.d("PaaGoogleFit", "addWeight: onComplete()");
                }
            });
        } catch (Exception ex) {
            Log.d("PaaGoogleFit", "addWeightToGoogleFit: " + ex.getMessage());
        }
    }

    /**
     * Deletes every point of dataType between the calendar built by toCalendar(0, 0) and the
     * end-of-day calendar of the same date.
     */
    private void deleteWeight(
        CalendarDate date,
        DataType dataType,
        Weight weight,
        boolean reinsert
    ) {
        try {
            long startTime = date.toCalendar(0, 0)
                .getTimeInMillis();
            long endTime = date.toEndOfDayCalendar()
                .getTimeInMillis();

            DataDeleteRequest request = new DataDeleteRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .addDataType(dataType)
                .build();

            // Invoke the History API to delete the request
            Log.d("PaaGoogleFit", "activity: " + activity);
            Log.d("PaaGoogleFit", "getLastSignedInAccount: " + GoogleSignIn.getLastSignedInAccount(activity));

            Fitness.getHistoryClient(
                activity,
                GoogleSignIn.getLastSignedInAccount(activity)
            ).deleteData(request)
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e("PaaGoogleFit", "deleteWeight: onFailure()", e);
                }
            }).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    Log.d("PaaGoogleFit", "isSuccessful: " + task.isSuccessful());
                    Log.d("PaaGoogleFit", "deleteWeight: onComplete()");

                    // re-insert the weight once the old entry is removed
                    if (reinsert && dataType.equals(DataType.TYPE_WEIGHT)) {
                        insertWeight(date, weight);
                    }
                }
            });
        } catch (Exception ex) {
            // Errors while building or sending the request are only logged, and no insert follows.
            Log.d("PaaGoogleFit", "deleteDataFromGoogleFit: " + ex.getMessage());
        }
    }
}
