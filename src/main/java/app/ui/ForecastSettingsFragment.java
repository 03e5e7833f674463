/*
 * Shows three controls (a type radio group, a months radio group and a text field for the ignore
 * length) and fills them from the DayStats argument read in onCreateView. saveForecast runs when
 * the confirm menu item is tapped. It reads the controls back, checks the ignore length, and hands
 * a PeriodInfo and the original tag to the listener before closing. The listener is taken from the
 * host activity in onAttach, so it is present before any view exists.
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
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import app.cycle.MemberLevel;
import app.format.AppUtils;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.MenuResources;
import com.dorsanex.view.DayStats;
import com.dorsanex.view.PeriodInfo;

/**
 * Period or fertility forecast settings: the forecast type, the months the forecast is computed
 * from, and the cycle length above which a cycle is ignored. SettingsFragment2 packs the current
 * values into a DayStats (title string id in count, layout id in offset, type in period, ignore
 * length in startDay, months in shift); the result goes to the host as a PeriodInfo whose period is
 * the type, count the months and index the ignore length. The host must implement
 * ForecastSettingsListener.
 */
public class ForecastSettingsFragment extends BaseFragment {

    /** Forecast types in the order of the type group's buttons. */
    private static final MemberLevel[] TYPES = {MemberLevel.STANDARD, MemberLevel.ADVANCED, MemberLevel.PLUS};
    /** Months in the order of the range group's buttons. */
    private static final int[] MONTHS = {3, 6, 9, 12};

    /**
     * Read once from the arguments. It supplies the layout id, the toolbar title and the starting
     * values, and it is the fallback for any group with nothing checked.
     */
    private DayStats forecastInfo;
    /**
     * Stored here and passed back unchanged, so the host can tell which request the result
     * answers.
     */
    private String tag;
    private ForecastSettingsListener listener;
    private RadioGroup typeGroup;
    private RadioGroup rangeGroup;
    private EditText ignoreInput;

    public void saveForecast() {
        // When no button is checked, the checked id is -1, no view is found and the index comes
        // out as -1. The branches below then keep the stored value.
        int typeIndex = typeGroup.indexOfChild(typeGroup.findViewById(typeGroup.getCheckedRadioButtonId()));
        int rangeIndex = rangeGroup.indexOfChild(rangeGroup.findViewById(rangeGroup.getCheckedRadioButtonId()));
        // An empty field stays 0, which means no limit.
        int ignoreLength = 0;
        String text = ignoreInput.getText().toString().trim();
        if (text.length() > 0) {
            try {
                ignoreLength = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // Text that is not a number becomes -1, so the range check below rejects it
                // together with out-of-range numbers.
                ignoreLength = -1;
            }
        }
        // 0 means no limit; otherwise the limit must be a cycle length the app accepts (15..365).
        if (ignoreLength != 0 && (ignoreLength < 15 || ignoreLength > 365)) {
            AppUtils.showAlert(getContext(), null, getString(AppStrings.ignore_length_invalid));
            return;
        }
        PeriodInfo periodInfo = new PeriodInfo();
        // The button's position selects the type, so the buttons in the layout must follow the
        // order of TYPES.
        periodInfo.setPeriod(typeIndex >= 0 ? TYPES[typeIndex] : forecastInfo.getPeriod());
        periodInfo.setCount(rangeIndex >= 0 ? MONTHS[rangeIndex] : forecastInfo.getShift());
        periodInfo.setIndex(ignoreLength);
        // The listener gets the result first and the screen closes afterwards, so the host sees
        // the new values before the fragment is popped.
        listener.saveForecastSettings(periodInfo, tag);
        close();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws during attach unless the host activity implements the listener, so saveForecast
        // never finds the listener null.
        if (context instanceof ForecastSettingsListener) {
            listener = (ForecastSettingsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ForecastSettingsListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.settingsEditor, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the confirm item saves. Every item is also passed to the superclass, so the up
        // arrow is handled there.
        if (item.getItemId() == IdResources.confirm) {
            saveForecast();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // showForecastSettings must have stored the DayStats and the tag before the fragment is
        // created; with no arguments, forecastInfo is null and the next call throws.
        forecastInfo = (DayStats) getDataArgument();
        tag = getTagArgument();
        // The layout id is carried in the offset field, so one fragment can inflate different
        // layouts.
        View view = inflater.inflate(forecastInfo.getOffset(), container, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(IdResources.forecast_layout).setBackgroundColor(getResources().getColor(ColorResources.background));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        // count holds a string resource id here, which the toolbar resolves to the title text.
        toolbar.setTitle(forecastInfo.getCount());
        getAppActivity().setSupportActionBar(toolbar);
        getAppActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        typeGroup = (RadioGroup) view.findViewById(IdResources.forecast_type_group);
        rangeGroup = (RadioGroup) view.findViewById(IdResources.forecast_range_group);
        ignoreInput = (EditText) view.findViewById(IdResources.forecast_ignore_length);
        // A button is checked only when the stored type equals one of TYPES. Otherwise the group
        // stays unchecked and saving keeps the stored type.
        for (int i = 0; i < TYPES.length && i < typeGroup.getChildCount(); i++) {
            if (TYPES[i] == forecastInfo.getPeriod()) {
                typeGroup.check(typeGroup.getChildAt(i).getId());
            }
        }
        // Months other than 3, 6, 9 or 12 leave the range group unchecked, and saving then keeps
        // the stored month count.
        for (int i = 0; i < MONTHS.length; i++) {
            if (MONTHS[i] == forecastInfo.getShift()) {
                rangeGroup.check(rangeGroup.getChildAt(i).getId());
            }
        }
        // A stored value of 0 or less leaves the field empty, which saves as 0 (no limit).
        if (forecastInfo.getStartDay() > 0) {
            ignoreInput.setText(String.valueOf(forecastInfo.getStartDay()));
        }
    }
}
