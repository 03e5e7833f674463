/*
 * Lets the user pick a time of day for one setting. The TimeConfig argument supplies the toolbar
 * title, an optional hint and a stored value that TimeUtils splits into hour and minute. Done
 * combines the picker's hour and minute into minutes, passes them with the setting key to the
 * host's PickListener, and leaves the screen. onAttach throws if the host does not implement
 * PickListener.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import app.format.TimeUtils;

import com.dorsanex.view.TimeConfig;

import java.util.Calendar;

public class TimeInputFragment extends BaseFragment {
    private TimeConfig timeConfig;
    private PickListener listener;
    private String settingKey;

    private TimePicker timePicker;

    /**
     * The picker's hour is 0–23 whatever display mode it uses. TimeUtils.toMinutes turns it and
     * the minute into the single value that the listener receives.
     */
    public void submitTime() {
        int minutes = TimeUtils.toMinutes(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        listener.onPicked(minutes, settingKey);
        navigateBack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PickListener) {
                listener = (PickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement TimeInputListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.dorsanex.MenuResources.menu_done, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read before the view is inflated, so onViewCreated can use timeConfig.
        timeConfig = (TimeConfig) getTimeConfigArg();
        settingKey = getKeyArg();
        final View fragmentView = inflater.inflate(com.dorsanex.LayoutIds.fragment_time_input, container, false);
        setHasOptionsMenu(true);
        rootView = fragmentView;
        return fragmentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.dorsanex.IdResources.action_done) {
            submitTime();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(com.dorsanex.IdResources.background_layout).setBackgroundColor(getResources().getColor(com.dorsanex.ColorResources.screen_background));

        timePicker = (TimePicker) view.findViewById(com.dorsanex.IdResources.time_picker);
        TextView hintTextView = (TextView) view.findViewById(com.dorsanex.IdResources.time_hint);

        Toolbar toolbar = (Toolbar) view.findViewById(com.dorsanex.IdResources.toolbar);
        toolbar.setTitle(timeConfig.getText());
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // A null unit hides the hint instead of leaving an empty line.
        if (timeConfig.getUnit() != null) {
            hintTextView.setText(timeConfig.getUnit());
        } else {
            hintTextView.setVisibility(View.GONE);
        }

        int hour, minute;
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        // a stored time (minutes of the day) replaces the current time
        if (timeConfig.getCount() > 0) {
            hour = TimeUtils.hoursOf(timeConfig.getCount());
            minute = TimeUtils.minutesOf(timeConfig.getCount());
        }
        // The hour and minute are set while the picker is in 24-hour mode, and only then is the
        // display switched to the device's own 12- or 24-hour setting.
        timePicker.setIs24HourView(Boolean.TRUE);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
    }

}
