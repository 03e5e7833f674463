/*
 * Searches the tracked entries of every active profile for a submitted query and lists the hits;
 * tapping a hit opens that day in the calendar and closes the search screen. onCreate sets up the
 * toolbar and the result list with an adapter that starts without a cursor. onCreateOptionsMenu
 * inflates the menu and wires the search view, whose submit handler calls searchEntries.
 * searchEntries builds a fresh MatrixCursor with one row per hit (primary key, icon resource,
 * title, date key string, lowered query) and swaps it into the adapter. The click listener reads
 * the date key back from column 3, so row layout and column order must stay in step.
 */
package com.dorsanex;

import app.adapter.SearchResultAdapter;
import app.cycle.UserProfile;
import app.cycle.Mood;
import app.cycle.PartialDate;
import app.cycle.Record;
import app.cycle.Temperature;
import app.cycle.TestResult;
import app.cycle.TestResult2;
import app.cycle.TrackingItem;
import app.cycle.Weight;
import app.cycle.YesNo;
import app.resources.PregnancyTestResources;
import app.resources.SortOptionResources;
import app.resources.SymptomResources;
import app.resources.TestResultResources;

import android.app.SearchManager;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import format.SymbolFormatter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds the adapter and list between onCreate, which creates them, and searchEntries, which
 * replaces the adapter's cursor on each submitted search.
 */
public class SearchActivity extends GenericAppCompatActivity {
    /**
     * Created once in onCreate with no cursor; each search hands it a new cursor, so the list
     * shows only the latest results.
     */
    private SearchResultAdapter searchAdapter;
    private ListView resultsList;
    /**
     * Column order matters: searchEntries fills rows positionally in this order, and the item
     * click reads the date key string from index 3.
     */
    private static final String[] SEARCH_COLUMNS = new String[] {
            "_id", SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_TEXT_2
    };

    // Opens the soft keyboard through the hidden showSoftInputUnchecked method, if the platform has it
    private void showSoftInput() {
        // Without the input method service there is nothing to call, so the keyboard simply stays
        // hidden.
        InputMethodManager svc = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (svc == null) {
            return;
        }
        Method showSoftInputUnchecked;
        try {
            // Looked up by name at runtime; where the method does not exist the lookup fails and
            // the keyboard is left as it is.
            showSoftInputUnchecked = svc.getClass().getMethod("showSoftInputUnchecked", int.class, ResultReceiver.class);
        } catch (NoSuchMethodException e) {
            showSoftInputUnchecked = null;
        }
        // Failures of the reflective call are swallowed, so a missing keyboard never interrupts
        // the search screen.
        if (showSoftInputUnchecked != null) {
            try {
                showSoftInputUnchecked.invoke(svc, 0, null);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The keyboard is hidden before finishing so it does not stay open over the screen
        // underneath.
        hideKeyboard();
        finish();
        return true;
    }

    /**
     * Gets its result by scanning each active profile's extra entries newest first and matching
     * the lower-cased query against localized labels and formatted values, per entry type. Most
     * types match when the query is part of the type's label or of the shown value; several pill
     * types, ovulation and blood pressure match on the label alone. Every hit adds one row, except
     * moods, which add one row per mood value. The finished cursor always replaces the adapter's
     * cursor, even when empty.
     */
    public void searchEntries(String query) {
        // A new cursor is built on every call, so earlier results never mix with the current ones.
        MatrixCursor matrixCursor = new MatrixCursor(SEARCH_COLUMNS);
        String trimmedQuery = query.trim();
        // A blank or whitespace-only query skips the scan, so the adapter gets an empty cursor and
        // the list is cleared.
        if (trimmedQuery.length() > 0) {
            for (UserProfile settings : (List<UserProfile>) getDataModel().getAllCycleSettings()) {
                // Inactive profiles and profiles with no extra entries add nothing.
                if (settings.isActive() && settings.getExtraEntries().size() > 0) {
                    List<Record> entries = settings.getExtraEntries();
                    // Newest entries first
                    Collections.sort(entries, new Comparator<Record>() {
                        @Override
                        public int compare(Record o1, Record o2) {
                            // Compares date keys in reverse: for keys 5 and 3 this returns -1 for
                            // (5, 3), putting the larger key, the later date, first, so rows come
                            // out newest first within each profile.
                            if (o1.getDate().toDateKey() < o2.getDate().toDateKey()) {
                                return 1;
                            }
                            if (o1.getDate().toDateKey() > o2.getDate().toDateKey()) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                    // Rows are appended in this sorted order; profiles are handled one after
                    // another, so results are grouped by profile.
                    for (Record record : entries) {
                        // Period markers and forecasts are not searchable
                        if (record.getType() != TrackingItem.START_PERIOD && record.getType() != TrackingItem.END_PERIOD
                                && record.getType() != TrackingItem.MIDDLE_PERIOD && record.getType() != TrackingItem.OVULATION_FORECAST
                                && record.getType() != TrackingItem.FERTILITY_FORECAST && record.getType() != TrackingItem.PERIOD_FORECAST
                                && record.getType() != TrackingItem.SEMIFERTILITY_FORECAST) {
                            // The trimmed query is lowered once per entry and also stored in each
                            // row's last column.
                            String lowerQuery = trimmedQuery.toLowerCase();
                            boolean matches;
                            String title;
                            int symptomIcon;
                            // A symptom matches when the query is part of the general symptoms
                            // label or of this symptom's own summary text.
                            if (record.getType().isSymptom()) {
                                matches = getString(AppStrings.symptoms).toLowerCase().contains(lowerQuery);
                                title = getString(SymptomResources.getSymptomSummaryRes(record.getType()));
                                if (title.toLowerCase().contains(lowerQuery)) {
                                    matches = true;
                                }
                                // The title gets the category prefix and the icon is looked up
                                // only for a match; non-matching symptoms add no row.
                                if (matches) {
                                    title = getString(AppStrings.symptoms).concat(": ").concat(title);
                                    symptomIcon = SymptomResources.getSymptomTitleRes(record.getType());
                                } else {
                                    symptomIcon = 0;
                                }
                                if (matches) {
                                    matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(symptomIcon), title, record.getDate().toDateKeyString(), lowerQuery});
                                }
                            } else if (record.getType().equals(TrackingItem.MOOD)) {
                                matches = getString(AppStrings.mood).toLowerCase().contains(lowerQuery);
                                // Uses the second string value when set and otherwise falls back
                                // to the first; the value is a comma-separated list of mood names.
                                String moodValues = record.getStringValue2() != null ? record.getStringValue2() : record.getStringValue();
                                // Each mood in the list is tested separately, so a record with two
                                // moods can add two rows sharing one primary key and date.
                                for (StringTokenizer stringTokenizer = new StringTokenizer(moodValues, ","); stringTokenizer.hasMoreTokens(); ) {
                                    Mood mood = Mood.valueOf(stringTokenizer.nextToken());
                                    if (mood != null) {
                                        // When the query matches the mood label itself, every mood
                                        // of the record matches and each gets its own row.
                                        if (getString(SortOptionResources.getNameResId(mood)).toLowerCase().contains(lowerQuery) || matches) {
                                            title = getString(AppStrings.mood).concat(": ").concat(getString(SortOptionResources.getNameResId(mood)));
                                            int moodIcon = SortOptionResources.getIconResId(mood);
                                            matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(moodIcon), title, record.getDate().toDateKeyString(), lowerQuery});
                                        }
                                    }
                                }
                            } else {
                                int iconRes;
                                if (record.getType().equals(TrackingItem.TEMPERATURE)) {
                                    matches = getString(AppStrings.temperature).toLowerCase().contains(lowerQuery);
                                    // The stored value is converted into the user's chosen
                                    // temperature unit before formatting, so the query is compared
                                    // with the text the user sees.
                                    Temperature temperature = Temperature.fromKelvin(record.getFloatValue(), getDataModel().getUserSettings().getTemperatureUnit());
                                    if (temperature.formatWithSymbol(true).toLowerCase().contains(lowerQuery) || matches) {
                                        title = getString(AppStrings.temperature).concat(": ").concat(temperature.formatWithSymbol(true));
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(0), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.SEX)) {
                                    matches = getString(AppStrings.sex).toLowerCase().contains(lowerQuery);
                                    // The title stays empty unless the stored answer is yes or no,
                                    // in which case it holds that localized word.
                                    title = "";
                                    String answerPart = "";
                                    if (record.getStringValue2() != null) {
                                        YesNo answer = YesNo.valueOf(record.getStringValue2());
                                        if (answer.equals(YesNo.YES)) {
                                            title = getString(AppStrings.yes);
                                        } else if (answer.equals(YesNo.NO)) {
                                            title = getString(AppStrings.no);
                                        }
                                        // The answer part can match through its label or its
                                        // yes/no text, turning matches true even when the sex
                                        // label does not contain the query.
                                        if (getString(AppStrings.sex_answer).toLowerCase().contains(lowerQuery) || title.toLowerCase().contains(lowerQuery)) {
                                            matches = true;
                                        }
                                        answerPart = ", ".concat(getString(AppStrings.sex_answer)).concat(": ").concat(title);
                                    }
                                    String countPart = "";
                                    // The count matches on its label or its digits, so a query of
                                    // 2 matches a count of 12 as well as 2.
                                    if (record.getIntNullValue() != null) {
                                        if (getString(AppStrings.sex_count).toLowerCase().contains(lowerQuery) || String.valueOf(record.getIntNullValue()).contains(lowerQuery)) {
                                            matches = true;
                                        }
                                        countPart = ", ".concat(getString(AppStrings.sex_count)).concat(": ").concat(String.valueOf(record.getIntNullValue()));
                                    }
                                    // The final title joins only the parts that were present, for
                                    // example the sex label, then the answer part, then the count
                                    // part, each part starting with a comma.
                                    if (matches) {
                                        title = getString(AppStrings.sex).concat(answerPart).concat(countPart);
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(ResourceIds.sex), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.HORMONAL_CONTRACEPTIVE_PILL)) {
                                    // Pill entries match only on their localized label and carry
                                    // no value, so the title is just that label with its fixed
                                    // icon.
                                    if (getString(AppStrings.hormonal_contraceptive_pill).toLowerCase().contains(lowerQuery)) {
                                        title = getString(AppStrings.hormonal_contraceptive_pill);
                                        iconRes = ResourceIds.hormonal_contraceptive_pill;
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(iconRes), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.EMERGENCY_CONTRACEPTIVE_PILL)) {
                                    if (getString(AppStrings.emergency_contraceptive_pill).toLowerCase().contains(lowerQuery)) {
                                        title = getString(AppStrings.emergency_contraceptive_pill);
                                        iconRes = ResourceIds.emergency_contraceptive_pill;
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(iconRes), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.MULTIVITAMIN_PILL)) {
                                    if (getString(AppStrings.multivitamin_pill).toLowerCase().contains(lowerQuery)) {
                                        title = getString(AppStrings.multivitamin_pill);
                                        iconRes = ResourceIds.multivitamin_pill;
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(iconRes), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.PILL)) {
                                    if (getString(AppStrings.pill).toLowerCase().contains(lowerQuery)) {
                                        title = getString(AppStrings.pill);
                                        iconRes = ResourceIds.pill;
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(iconRes), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.ANTI_DEPRESSANT_PILL)) {
                                    if (getString(AppStrings.anti_depressant_pill).toLowerCase().contains(lowerQuery)) {
                                        title = getString(AppStrings.anti_depressant_pill);
                                        iconRes = ResourceIds.anti_depressant_pill;
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(iconRes), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.ANTI_INFLAMMATORY_PILL)) {
                                    if (getString(AppStrings.anti_inflammatory_pill).toLowerCase().contains(lowerQuery)) {
                                        title = getString(AppStrings.anti_inflammatory_pill);
                                        iconRes = ResourceIds.anti_inflammatory_pill;
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(iconRes), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.ANTIBIOTICS_PILL)) {
                                    if (getString(AppStrings.antibiotics_pill).toLowerCase().contains(lowerQuery)) {
                                        title = getString(AppStrings.antibiotics_pill);
                                        iconRes = ResourceIds.antibiotics_pill;
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(iconRes), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.SLEEPING_PILL)) {
                                    if (getString(AppStrings.sleeping_pill).toLowerCase().contains(lowerQuery)) {
                                        title = getString(AppStrings.sleeping_pill);
                                        iconRes = ResourceIds.sleeping_pill;
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(iconRes), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.WEIGHT)) {
                                    // Weight matches on its label or on the rounded value
                                    // formatted in the user's weight scale.
                                    matches = getString(AppStrings.weight).toLowerCase().contains(lowerQuery);
                                    SymbolFormatter symbolFormatter = new SymbolFormatter(this);
                                    // The stored value is turned into a Weight in the scale taken
                                    // from user settings, so the searched text follows the unit
                                    // the user chose.
                                    Weight weight = Weight.fromStoredValue(record.getFloatValue(), getDataModel().getUserSettings().getWeightScale());
                                    if (weight.formatRounded(symbolFormatter).toLowerCase().contains(lowerQuery) || matches) {
                                        title = getString(AppStrings.weight).concat(": ").concat(weight.formatRounded(symbolFormatter));
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(0), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.NOTE)) {
                                    matches = getString(AppStrings.note).toLowerCase().contains(lowerQuery);
                                    // A note matches when the query is part of its text or of the
                                    // note label; the whole note text becomes the title.
                                    if (record.getStringValue().toLowerCase().contains(lowerQuery) || matches) {
                                        title = getString(AppStrings.note).concat(": ").concat(record.getStringValue());
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(0), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.OVULATION)) {
                                    // Ovulation entries match on the label alone and use a fixed
                                    // icon.
                                    if (getString(AppStrings.ovulation).toLowerCase().contains(lowerQuery)) {
                                        title = getString(AppStrings.ovulation);
                                        iconRes = ResourceIds.ovulation;
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(iconRes), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.OVULATION_TEST)) {
                                    matches = getString(AppStrings.ovulation_test).toLowerCase().contains(lowerQuery);
                                    // Ovulation tests use TestResult2, while pregnancy tests use
                                    // TestResult. Each is paired with its own resources class for
                                    // text and icon; there getTextResId gives the icon, and
                                    // getIconResId (getColorResId) the text.
                                    TestResult2 ovulationResult = TestResult2.valueOf(record.getStringValue());
                                    // The result enum is read from the first string value and
                                    // turned into shown text, which is what the query is compared
                                    // with.
                                    String resultText = getString(TestResultResources.getIconResId(ovulationResult));
                                    if (resultText.toLowerCase().contains(lowerQuery) || matches) {
                                        title = getString(AppStrings.ovulation_test).concat(": ").concat(resultText);
                                        iconRes = TestResultResources.getTextResId(ovulationResult);
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(iconRes), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.PREGNANCY_TEST)) {
                                    matches = getString(AppStrings.pregnancy_test).toLowerCase().contains(lowerQuery);
                                    TestResult pregnancyResult = TestResult.valueOf(record.getStringValue());
                                    // As for ovulation tests, the result is parsed from the first
                                    // string value and the query is compared with its localized
                                    // text.
                                    String resultText = getString(PregnancyTestResources.getColorResId(pregnancyResult));
                                    if (resultText.toLowerCase().contains(lowerQuery) || matches) {
                                        title = getString(AppStrings.pregnancy_test).concat(": ").concat(resultText);
                                        iconRes = PregnancyTestResources.getIconResource(pregnancyResult);
                                        matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(iconRes), title, record.getDate().toDateKeyString(), lowerQuery});
                                    }
                                } else if (record.getType().equals(TrackingItem.BLOOD_PRESSURE) && getString(AppStrings.blood_pressure).toLowerCase().contains(lowerQuery)) {
                                    // Reached only when the type is blood pressure and the label
                                    // contains the query; the three int values are joined through
                                    // PartialDate formatting for the title.
                                    title = getString(AppStrings.blood_pressure).concat(": ").concat(new PartialDate(record.getIntValue(), record.getIntValue2(), record.getIntValue3()).format());
                                    iconRes = ResourceIds.blood_pressure;
                                    matrixCursor.addRow(new Object[]{Long.valueOf(record.getPrimaryKey()), Integer.valueOf(iconRes), title, record.getDate().toDateKeyString(), lowerQuery});
                                }
                            }
                        }
                    }
                }
            }
        }
        // Hands over the new cursor whether or not it has rows, so an empty search empties the
        // list.
        this.searchAdapter.changeCursor(matrixCursor);
    }

    /**
     * Needs the menu from onCreateOptionsMenu, since the search view is the action view of the
     * search item in that menu.
     */
    public void setupSearchView(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(IdResources.action_search));
        // Lets the search field stretch across the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Shows the search view expanded as a text field from the start, so the user can type
        // without first tapping an icon.
        searchView.setIconifiedByDefault(false);
        // Only a submitted query runs a search. A text change returns false and searches nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchEntries(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Focus comes first so the keyboard has a field to attach to.
        searchView.requestFocus();
        // Posting defers the keyboard request until the view has been laid out and focused; called
        // earlier, the input method may ignore it.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById, or the list and toolbar lookups find
        // nothing.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_search);
        this.resultsList = (ListView) findViewById(IdResources.search_results);
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        // An empty title keeps the toolbar free for the search view.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts without a cursor, so the list is empty until the first submitted search.
        this.searchAdapter = new SearchResultAdapter(this, null, 0);
        this.resultsList.setAdapter(this.searchAdapter);
        this.resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter returns the cursor moved to the clicked row, so the following reads
                // come from that row.
                MatrixCursor cursor = (MatrixCursor) searchAdapter.getItem(position);
                Intent intent = new Intent(NotificationAction.CALENDAR_DAY.getClassName(getApplicationContext()));
                // Column 3 holds the date key as a string; MatrixCursor parses it to an int for
                // the calendar day screen.
                intent.putExtra("date", cursor.getInt(3));
                startActivity(intent);
                // Hides the keyboard and finishes, so going back from the calendar skips this
                // search screen.
                hideKeyboard();
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before setupSearchView, which looks up the search item in it.
        getMenuInflater().inflate(MenuResources.search, menu);
        setupSearchView(menu);
        return true;
    }
}
