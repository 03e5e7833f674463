/*
 * Shows account help text. onCreate numbers the three step labels by prefixing their layout text
 * with "1) ", "2) " and "3) ". It then builds a contact line from string resources. When
 * isPaidPlan returns false it hides the header, intro, steps and step images.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class AccountHelpActivity extends GenericAppCompatActivity {
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.account_help);
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.account_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = (TextView) findViewById(IdResources.help_step_1);
        // The prefix is added at runtime in front of whatever text the layout holds for each step.
        textView.setText("1) " + textView.getText());
        TextView textView2 = (TextView) findViewById(IdResources.help_step_2);
        textView2.setText("2) " + textView2.getText());
        TextView textView3 = (TextView) findViewById(IdResources.help_step_3);
        textView3.setText("3) " + textView3.getText());
        String appName = getString(AppStrings.app_name);
        ((TextView) findViewById(IdResources.help_contact)).setText(appName + ": " + getString(AppStrings.support_contact) + " " + getString(AppStrings.support_email));
        // The contact line is not in this list, so it stays visible on every plan.
        if (!isPaidPlan()) {
            findViewById(IdResources.help_header).setVisibility(View.GONE);
            findViewById(IdResources.help_intro).setVisibility(View.GONE);
            findViewById(IdResources.help_step_1).setVisibility(View.GONE);
            findViewById(IdResources.help_step_1_image).setVisibility(View.GONE);
            findViewById(IdResources.help_step_2).setVisibility(View.GONE);
            findViewById(IdResources.help_step_3).setVisibility(View.GONE);
            findViewById(IdResources.help_step_2_image).setVisibility(View.GONE);
            findViewById(IdResources.help_step_3_image).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.account_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close finishes the activity but still passes the item on to the default handling instead
        // of returning true.
        if (item.getItemId() == IdResources.action_close) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
