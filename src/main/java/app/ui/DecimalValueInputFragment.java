/*
 * Lets the user pick a whole number within the range of the ReportRow in the arguments, and
 * reports it to the host activity together with the request tag. onAttach captures the host as the
 * listener, onCreateView reads the row and tag, and onViewCreated configures the picker from them.
 * Saving reads the picker, so it works only after the view exists. There is only a save action, so
 * this screen cannot report an empty value.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.proactiveapp.decimalpicker.DecimalPicker;
import com.dorsanex.R;
import com.dorsanex.view.ReportRow;

public class DecimalValueInputFragment extends BaseFragment {

    private ReportRow valueInfo;

    private DecimalPicker picker;

    /**
     * Set in onAttach. A host that does not implement the interface makes attaching throw.
     */
    private DecimalValueInputListener listener;

    private String tag;

    /**
     * Sends the picker's current whole value and then closes, so the host gets one callback per
     * save.
     */
    public void saveValue() {
        listener.onDecimalValueInput(picker.getIntValue(), tag);
        close();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof DecimalValueInputListener) {
            listener = (DecimalValueInputListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement DecimalValueInputListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        valueInfo = (ReportRow) getDataArgument();
        tag = getTagArgument();
        View view = inflater.inflate(R.layout.fragment_decimal_input, container, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            saveValue();
        }
        // Save has already closed the fragment by the time the superclass handler runs. Other
        // items go to the superclass unchanged.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View parent = view.findViewById(R.id.main_content);
        parent.setBackgroundColor(getResources().getColor(R.color.main_background));

        picker = view.findViewById(R.id.picker);
        TextView infoText = view.findViewById(R.id.info_text);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(valueInfo.getName());
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A row without a description hides the text view instead of showing an empty line.
        if (valueInfo.getDescription() != null) {
            infoText.setText(valueInfo.getDescription());
        } else {
            infoText.setVisibility(View.GONE);
        }

        // With step 1 and no decimal places, getIntValue returns whole numbers from startIndex to
        // endIndex. For example, start 0, end 20 and count 7 opens on 7.
        picker.setMinValue(valueInfo.getStartIndex());
        picker.setMaxValue(valueInfo.getEndIndex());
        picker.setValue(valueInfo.getCount());
        picker.setStep(1.0f);
        picker.setDecimalPlaces(0);

    }
}
