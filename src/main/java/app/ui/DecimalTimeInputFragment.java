/*
 * Lets the user pick a whole number and a time of day for the ExportRecord in the fragment
 * arguments, then reports the choice to the host activity and closes. onAttach captures the host
 * as the listener, onCreateView reads the record and tag from the arguments, and onViewCreated
 * binds both pickers to the record. Both steps must run before any save. The save action reports
 * an IntPair of the number and the time, the clear action reports null, and both send the tag back
 * so the host can match the reply to its request.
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

import com.proactiveapp.decimalpicker.DecimalPicker;
import com.dorsanex.R;
import com.dorsanex.view.ExportRecord;
import com.dorsanex.view.IntPair;

import java.util.Calendar;

public class DecimalTimeInputFragment extends BaseFragment {

    private ExportRecord info;

    private DecimalPicker picker;

    private TimePicker timePicker;

    /**
     * Set in onAttach, and every save path calls it. A host that does not implement the interface
     * makes attaching throw, so the failure shows up at attach time rather than at save time.
     */
    private DecimalTimeInputListener listener;

    private String tag;

    /**
     * Sends a null pair, which is how the clear action tells the host there is no value, then
     * closes the fragment.
     */
    public void saveValue() {
        listener.onValueTimeInput(null, tag);
        close();
    }

    /**
     * Needs the pickers bound by onViewCreated. The first value is the picker's whole-number
     * value. The second is the picked hour and minute combined by TimeUtils.toMinutes, the same
     * form onViewCreated reads back through hoursOf and minutesOf.
     */
    public void saveValueWithTime() {
        IntPair pair = new IntPair();
        pair.setFirst(picker.getIntValue());
        pair.setSecond(TimeUtils.toMinutes(timePicker.getCurrentHour(),
                timePicker.getCurrentMinute()));
        listener.onValueTimeInput(pair, tag);
        close();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof DecimalTimeInputListener) {
            listener = (DecimalTimeInputListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement DecimalValueTimeInputListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_value_time_input, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        info = (ExportRecord) getDataArgument();
        tag = getTagArgument();
        View view = inflater.inflate(R.layout.fragment_decimal_time_input, container, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            saveValueWithTime();
        } else if (itemId == R.id.action_clear) {
            saveValue();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View parent = view.findViewById(R.id.main_content);
        parent.setBackgroundColor(getResources().getColor(R.color.main_background));

        picker = view.findViewById(R.id.picker);
        timePicker = view.findViewById(R.id.timePicker);
        TextView infoText = view.findViewById(R.id.info_text);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(info.getName());
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (info.getDescription() != null) {
            infoText.setText(info.getDescription());
        } else {
            infoText.setVisibility(View.GONE);
        }

        // The range and start value come from the record. With step 1 and no decimal places the
        // picker yields whole numbers: for example, start 1, end 10 and count 4 opens on 4 and
        // steps through 1 to 10.
        picker.setMinValue(info.getStartIndex());
        picker.setMaxValue(info.getEndIndex());
        picker.setValue(info.getCount());
        picker.setStep(1.0f);
        picker.setDecimalPlaces(0);

        // Starts from the current clock time. A stored position above zero replaces it, so zero or
        // a negative value means no time was saved.
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        if (info.getPosition() > 0) {
            hours = TimeUtils.hoursOf(info.getPosition());
            minutes = TimeUtils.minutesOf(info.getPosition());
        }

        // The hour and minute are applied while the picker is in 24-hour mode. Only after that is
        // the display switched to the device's 12- or 24-hour preference.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minutes);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
    }

}
