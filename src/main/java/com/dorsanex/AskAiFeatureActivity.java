/*
 * One-screen introduction that is launched for a result. The start button records in
 * PreferenceStorage that the intro was shown and finishes with RESULT_OK. The up arrow finishes
 * without setting a result, so the caller receives RESULT_CANCELED and its RESULT_OK branch is not
 * taken.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.data.PreferenceStorage;

/**
 * The Ask-AI introduction (NotificationAction.ASK_AI_FEATURE), shown before the first chat. Its
 * button marks the introduction as seen and returns RESULT_OK, on which MainMDActivity opens the
 * chat.
 */
public class AskAiFeatureActivity extends GenericAppCompatActivity {

    /**
     * Request code for launching this screen for a result.
     */
    public static final int REQUEST_CODE = 2002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.askAiFeature);
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.askAiTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(IdResources.askAiFeatureStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PreferenceStorage(AskAiFeatureActivity.this).setAskAiIntroDone(true);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
