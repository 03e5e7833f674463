/*
 * Lets the user pick one calendar day and hands it back to the hosting activity. onAttach keeps
 * the activity as the DaySelectListener. onCreateView reads the input data and request key through
 * BaseFragment and inflates the layout. onViewCreated fills the toolbar title, the note label and
 * the picker from that data. Choosing the menu's OK action calls saveDate, which reports the
 * picked day with the stored request key and then calls close().
 */
package app.ui;

import app.cycle.CalendarDate;

import com.dorsanex.view.CalendarDayState;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class DateInputFragment extends BaseFragment {
    private CalendarDayState dateInfo;
    private DaySelectListener listener;
    private DatePicker datePicker;
    private String requestKey;

    /**
     * The date is built from the picker's current fields. DatePicker reports the month zero-based
     * (January is 0), which is why ofZeroBasedMonth is used. The request key goes back unchanged,
     * so the listener can match the answer to its request.
     */
    public void saveDate() {
        listener.onDaySelected(CalendarDate.ofZeroBasedMonth(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth()), requestKey);
        close();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the host when the fragment attaches, instead of failing later when saveDate
        // dereferences listener.
        if (!(context instanceof DaySelectListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement CalendarDateInputListener");
        }
        listener = (DaySelectListener) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.dorsanex.MenuResources.date_input_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // dateInfo must be set here, before onViewCreated, which reads its text, note and start
        // day.
        this.dateInfo = (CalendarDayState) getInputData();
        this.requestKey = getRequestKey();
        View rootView = inflater.inflate(com.dorsanex.LayoutIds.date_input,
                container, false);
        setHasOptionsMenu(true);
        this.rootView = rootView;
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.dorsanex.IdResources.action_ok) {
            saveDate();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(com.dorsanex.IdResources.background_layout)
                .setBackgroundColor(
                        getResources().getColor(
                                com.dorsanex.ColorResources.background));

        this.datePicker = (DatePicker) view
                .findViewById(com.dorsanex.IdResources.date_picker);

        TextView noteLabel = (TextView) view.findViewById(com.dorsanex.IdResources.description_text);

        Toolbar toolbar = (Toolbar) view.findViewById(com.dorsanex.IdResources.toolbar);
        toolbar.setTitle(dateInfo.getText());
        getAppCompatActivity().setSupportActionBar(toolbar);
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A null note hides the label with GONE, so it takes no space in the layout.
        if (dateInfo.getNote() == null) {
            noteLabel.setVisibility(View.GONE);
        } else {
            noteLabel.setText(dateInfo.getNote());
        }

        this.datePicker.updateDate(dateInfo.getStartDay().getYear(), dateInfo.getStartDay().getMonth(),
                dateInfo.getStartDay().getDay());
    }

}
