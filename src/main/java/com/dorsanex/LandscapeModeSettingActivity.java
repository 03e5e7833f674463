/*
 * A single checkbox edits the landscapeMode setting: onCreate loads it from the stored settings,
 * and the save menu item writes it back and finishes. Up navigation closes without saving.
 */
package com.dorsanex;

import app.cycle.Settings2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

public class LandscapeModeSettingActivity extends GenericAppCompatActivity {

    private CheckBox landscapeCheckBox;

    @Override
    public boolean onSupportNavigateUp() {
        closeWithoutSaving();
        return true;
    }

    public void closeWithoutSaving() {
        finish();
    }

    public void saveAndFinish() {
        Settings2 record = getDataStore().getSettings();
        // The checkbox is bound to the landscapeMode setting. RESULT_OK is set only when the value
        // actually changed, so the caller can react only to a real change.
        boolean orientationChanged = (record.getLandscapeMode() != landscapeCheckBox.isChecked());
        // The setting is saved even when it is unchanged; only the result code depends on whether
        // it changed.
        record.setLandscapeMode(landscapeCheckBox.isChecked());
        getDataStore().saveSettings(record, true);
        // With no change no result is set, so the caller gets Android's default RESULT_CANCELED.
        if (orientationChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.LAYOUT_LANDSCAPE_MODE_SETTING);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(StringResources.title_landscape_mode_setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        landscapeCheckBox = (CheckBox) findViewById(IdResources.landscapeCheckBox);

        Settings2 record = getDataStore().getSettings();
        // Loaded once in onCreate, so saveAndFinish compares the checkbox against the stored
        // value.
        landscapeCheckBox.setChecked(record.getLandscapeMode());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResources.save_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == IdResources.save_record) {
            saveAndFinish();
        }

        return super.onOptionsItemSelected(item);
    }

}
