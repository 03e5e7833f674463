/*
 * Lets the user choose the app language from radio buttons built over AppUtils' parallel label and
 * locale arrays. onCreate relabels and renumbers the buttons so that id 0 is the system default
 * and id i+1 stands for supportedLocales[i], then checks the stored locale. saveLanguage maps the
 * checked id back, saves it, refreshes the app locale and returns RESULT_OK.
 */
package com.dorsanex;

import app.cycle.Settings2;
import app.format.AppUtils;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

public class LanguageSettingActivity extends GenericAppCompatActivity {

    private RadioGroup languageGroup;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void cancelRecord(View view) {
        finish();
    }

    public void saveLanguage() {
        Settings2 record = getDataStore().getSettings();

        int selectedId = languageGroup.getCheckedRadioButtonId();
        // Id 0 (the default button) and -1 (nothing checked) both store a null locale; otherwise
        // the id is shifted back, so id 3 stores supportedLocales[2].
        if (selectedId > 0) {
            record.setLocale(AppUtils.supportedLocales[selectedId - 1]);
        } else {
            record.setLocale(null);
        }

        getDataStore().saveSettings(record, true);
        // The app locale is refreshed only after the settings are saved, and RESULT_OK is returned
        // on every save, changed or not.
        getMainApp().updateLocale();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.LAYOUT_LANGUAGE_SETTING);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(StringResources.language);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        languageGroup = (RadioGroup) findViewById(IdResources.languageGroup);
        // The group must have one more child than labelResIds has entries; child 0 becomes the
        // default option.
        RadioButton defaultButton = (RadioButton) languageGroup.getChildAt(0);
        defaultButton.setText(StringResources.default_value);
        // Ids are replaced so they double as offsets into the locale array, shifted by one.
        defaultButton.setId(0);
        for (int i = 0; i < AppUtils.labelResIds.length; i++) {
            RadioButton button = (RadioButton) languageGroup.getChildAt(i + 1);
            button.setText(AppUtils.labelResIds[i]);
            button.setId(i + 1);
        }

        Settings2 record = getDataStore().getSettings();
        // Stays 0, the default button, when no locale is stored or the stored one matches none of
        // the supported locales.
        int checkedId = 0;
        if (record.getLocale() != null) {
            for (int i = 0; i < AppUtils.supportedLocales.length; i++) {
                if (record.getLocale().equals(AppUtils.supportedLocales[i])) {
                    checkedId = i + 1;
                    break;
                }
            }
        }
        languageGroup.check(checkedId);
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
            saveLanguage();
        }

        return super.onOptionsItemSelected(item);
    }

}
