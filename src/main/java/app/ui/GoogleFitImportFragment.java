/*
 * Imports weight readings from Google Fit into the app's data store. If the last signed-in account
 * holds the needed permissions, readFitData requests weight points and addPoint files each one
 * into a three-level map: data type name, then source app package, then calendar day to value.
 * When the read task completes, whether or not it succeeded, the map goes to SourceListAdapter.
 * Tapping a row asks for confirmation, and importData then writes the stored weight for each day.
 * The map is created in onViewCreated before ensureFitPermission starts the read.
 */
package app.ui;

import app.cycle.CalendarDate;
import app.cycle.Weight;
import app.cycle.WeightUnit;
import app.adapter.SourceListAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.HealthDataTypes;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GoogleFitImportFragment extends BaseFragment {

    private ListView listView;
    private TextView emptyView;
    private SourceListAdapter adapter;
    /**
     * Maps type name to package name to CalendarDate to Float. Filled by addPoint and handed to
     * the adapter.
     */
    private Map valuesByTypeAndSource;

    /**
     * Groups a point by type and source and keys its value by local calendar day. A later point
     * for the same source and day replaces the earlier one: readings of 70.2 and then 70.5 on one
     * day leave 70.5.
     */
    private void addPoint(DataPoint point) {

        String sourceName = point.getDataSource().getAppPackageName();
        String type = point.getDataType().getName();
        // Stays 0 for any point whose data type is not DataType.TYPE_WEIGHT, so other types would be stored
        // as zero.
        float value = 0;

        if (point.getDataType().equals(DataType.TYPE_WEIGHT)) {
	        value = point.getValue(Field.FIELD_WEIGHT).asFloat();
        }
        
        // Each branch creates any inner maps that are missing and then stores the value under the
        // day.
        if (valuesByTypeAndSource.containsKey(type)) {

            Map valuesBySource = (Map) valuesByTypeAndSource.get(type);

            if (valuesBySource.containsKey(sourceName)) {

                Map values = (Map) valuesBySource.get(sourceName);

                Calendar calendar = Calendar.getInstance();
                // The timestamp becomes a date in the device's default time zone, so the day key
                // follows local time.
                calendar.setTimeInMillis(point.getTimestamp(TimeUnit.MILLISECONDS));
                CalendarDate date = CalendarDate.fromCalendar(calendar);

                if (values.containsKey(date)) {
                    values.put(date, value);
                } else {
                    values.put(date, value);
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(point.getTimestamp(TimeUnit.MILLISECONDS));
                CalendarDate date = CalendarDate.fromCalendar(calendar);
                Map values = new HashMap<CalendarDate, Float>();
                values.put(date, value);
                valuesBySource.put(sourceName, values);
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(point.getTimestamp(TimeUnit.MILLISECONDS));
            CalendarDate date = CalendarDate.fromCalendar(calendar);
            Map values = new HashMap<CalendarDate, Float>();
            values.put(date, value);
            Map valuesBySource = new HashMap<String, Map<CalendarDate, Float>>();
            valuesBySource.put(sourceName, values);
            valuesByTypeAndSource.put(type, valuesBySource);
        }
    }

    /**
     * Asks Google Fit for DataType.TYPE_WEIGHT points and hands the collected map to the adapter once the
     * task completes.
     */
    private void readFitData() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, -1);
        long startTime = calendar.getTimeInMillis();

        // the request covers everything from the earliest timestamp up to now
        DataReadRequest readRequest = new DataReadRequest.Builder()
            .read(DataType.TYPE_WEIGHT)
            .setTimeRange(1, endTime, TimeUnit.MILLISECONDS)
            .build();

        // Reads with the last signed-in account. The listeners below run once the task finishes.
        Fitness.getHistoryClient(getContext(), GoogleSignIn.getLastSignedInAccount(getContext()))
            .readData(readRequest)
            .addOnSuccessListener(new OnSuccessListener() {
                public void handleResponse(DataReadResponse readDataResult) {
                    Log.e("GoogleFitImportFragment", "onSuccess()");

                    // Only the weight data set is taken from the response.
                    DataSet dataSet = readDataResult.getDataSet(DataType.TYPE_WEIGHT);

                    // Each point is filed into valuesByTypeAndSource.
                    for (DataPoint point : (List<DataPoint>) dataSet.getDataPoints()) {
                        addPoint(point);
                    }

                }

                @Override
                public void onSuccess(Object result) {
                    handleResponse((DataReadResponse) result);
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A failure is only logged. The complete listener below still runs.
                    Log.e("GoogleFitImportFragment", "onFailure()", e);
                }
            })
            .addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    // Runs after either success or failure, so the adapter receives the map even
                    // when it is empty.
                    adapter.setData(valuesByTypeAndSource);
                }
            });

    }

    /**
     * Turns a Fit data type name into a display title. Any other type gives an empty string, so
     * the message then starts with ": ".
     */
    private String getTypeTitle(String type) {
        if (DataType.TYPE_WEIGHT.getName().equals(type)) {
            return getString(AppStrings.weight);
        } else if (HealthDataTypes.TYPE_BASAL_BODY_TEMPERATURE.getName().equals(type)) {
            return getString(AppStrings.healthData);
        } else {
            return "";
        }
    }

    /**
     * For each day, any stored weight is deleted before the new one is added, so imported values
     * replace existing ones. Every value is taken as kilograms.
     */
    private void importData(String type, Map values) {

        for (Map.Entry<CalendarDate, Float> entry : (Set<Map.Entry<CalendarDate, Float>>) values.entrySet()) {
            if (getDataStore().hasWeight(entry.getKey())) {
                getDataStore().deleteWeight(entry.getKey());
            }

            Weight weight = Weight.fromUnitValue(entry.getValue(), WeightUnit.KILOGRAM);

            getDataStore().addWeight(entry.getKey(), weight);
        }

        // Observers are notified once after the whole batch, not once per record.
        getDataObserver().onDataChanged();

        String title = getString(AppStrings.googleFit).concat(": ").concat(getString(AppStrings.imported));
        // For example, 12 imported days give the weight title, ": 12 " and the records word.
        String message = getTypeTitle(type).concat(": ").concat(String.valueOf(values.size())).concat(" ").concat(getString(AppStrings.records));

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setTitle(title).setMessage(message).setPositiveButton(AppStrings.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).create();
        builder.show();
    }

    /**
     * Reads data only if the signed-in account already holds both access levels for DataType.TYPE_WEIGHT.
     * Otherwise nothing is requested and the list stays empty.
     */
    private void ensureFitPermission() {

        FitnessOptions options = FitnessOptions.builder()
            .addDataType(DataType.TYPE_WEIGHT, 0)
            .addDataType(DataType.TYPE_WEIGHT, 1)
            .build();

        // Without these permissions readFitData is never called, the adapter gets no data and the
        // empty view stays visible.
        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(getContext()), options)) {
            readFitData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.googleFitImport, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(IdResources.mainLayout).setBackgroundColor(getResources().getColor(ColorResources.screenBackground));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.googleFit);

        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before ensureFitPermission so that addPoint has a map to fill.
        valuesByTypeAndSource = new HashMap<String, Map<String, Map<CalendarDate, Float>>>();

        listView = (ListView) view.findViewById(IdResources.sourceList);
        adapter = new SourceListAdapter(getContext());
        listView.setAdapter(adapter);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        // The list shows this view while the adapter has no items.
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, final int position, long id) {

                // Each adapter item is a map. The loop below keeps only the value of the entry it
                // visits last, so when there are several entries the map's iteration order decides
                // which one is used.
                Map mapByTypeAndSource = (Map) adapter.getItem(position);

                // Starts empty, so an item map with no entries gives 0 records.
                Map values = new HashMap<CalendarDate, Float>();

                for (Map.Entry<String, Map<CalendarDate, Float>> entry : (Set<Map.Entry<String, Map<CalendarDate, Float>>>) mapByTypeAndSource.entrySet()) {
                    values = entry.getValue();
                }

                // The dialog title text and the import both use this position's group key.
                final String type = adapter.getGroupKey(position);

                String message = getTypeTitle(type).concat(": ").concat(String.valueOf(values.size())).concat(" ").concat(getString(AppStrings.records));
                // Adds the replace-data warning on a new line after the record count.
                message = message.concat(System.getProperty("line.separator")).concat(getString(AppStrings.replaceDataWarning));

                // A final copy so the dialog callback can use it.
                final Map dataToImport = values;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
                builder.setTitle(AppStrings.googleFit).setMessage(message).setPositiveButton(AppStrings.importButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        importData(type, dataToImport);
                    }
                }).setNegativeButton(AppStrings.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create();
                builder.show();
            }
        });

        ensureFitPermission();
    }
}
