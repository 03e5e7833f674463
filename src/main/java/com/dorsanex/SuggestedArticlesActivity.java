/*
 * Lets the user turn suggested articles on or off as a whole and at four places in the app, using
 * five check boxes. onCreate fills the boxes from PreferenceStorage. The save menu item writes
 * each box back through its own setter, then finishes with RESULT_OK. Up closes the screen without
 * writing anything.
 */
package com.dorsanex;

import app.data.PreferenceStorage;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

/**
 * Where articles are suggested: on or off as a whole, from the user's records, on the home screen,
 * after saving a record, on the articles tab. Saved on the save action.
 */
public class SuggestedArticlesActivity extends GenericAppCompatActivity {

    /**
     * The check boxes are looked up in onCreate, and saveAndFinish reads them, so saving only
     * works once the layout is set.
     */
    private CheckBox activeCheckBox;
    private CheckBox autoCheckBox;
    private CheckBox homeCheckBox;
    private CheckBox popupCheckBox;
    private CheckBox tabCheckBox;

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes without calling setResult, so the caller gets the Activity default
        // (RESULT_CANCELED) and any toggled boxes are dropped.
        finish();
        return true;
    }

    public void saveAndFinish() {
        PreferenceStorage prefs = new PreferenceStorage(this);
        prefs.setSuggestedArticlesActive(activeCheckBox.isChecked());
        prefs.setSuggestedArticlesAutoActive(autoCheckBox.isChecked());
        prefs.setSuggestedArticlesHomeActive(homeCheckBox.isChecked());
        prefs.setSuggestedArticlesPopupActive(popupCheckBox.isChecked());
        prefs.setSuggestedArticlesTabActive(tabCheckBox.isChecked());
        // The result has to be set before finish() for the caller to receive RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.suggested_articles_setting);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.suggested_articles);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The boxes show the stored values each time the screen is created, so a recreated screen
        // starts from the saved state.
        PreferenceStorage prefs = new PreferenceStorage(this);
        activeCheckBox = (CheckBox) findViewById(IdResources.suggestedArticlesActive);
        autoCheckBox = (CheckBox) findViewById(IdResources.suggestedArticlesAutoActive);
        homeCheckBox = (CheckBox) findViewById(IdResources.suggestedArticlesHomeActive);
        popupCheckBox = (CheckBox) findViewById(IdResources.suggestedArticlesPopupActive);
        tabCheckBox = (CheckBox) findViewById(IdResources.suggestedArticlesTabActive);
        activeCheckBox.setChecked(prefs.isSuggestedArticlesActive());
        autoCheckBox.setChecked(prefs.isSuggestedArticlesAutoActive());
        homeCheckBox.setChecked(prefs.isSuggestedArticlesHomeActive());
        popupCheckBox.setChecked(prefs.isSuggestedArticlesPopupActive());
        tabCheckBox.setChecked(prefs.isSuggestedArticlesTabActive());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item writes; every item, including after a save, still goes on to the
        // superclass handler.
        if (item.getItemId() == IdResources.save_record) {
            saveAndFinish();
        }
        return super.onOptionsItemSelected(item);
    }
}
