/*
 * Shows the help screen: a toolbar and version label built from the edition's app name, a fixed
 * list of help topics, a help-site button, two striped images and a banner ad. Every topic goes
 * through addResourceItem, addCountedResourceItem or addTextItem into setItemText. setItemText
 * formats the label and hides topics marked pro-only when the device status resolves to
 * RESTRICTED.
 */
package com.dorsanex;

import app.format.ServerAddress;
import app.format.AppEditions;
import app.format.AppUtils;
import app.format.StatusResolver;
import app.market.DeviceType;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.view.StripedDrawable;

public class HelpActivity extends GenericAppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.LAYOUT_HELP);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        // The title joins the edition's app name and the localized help title with " - ".
        CharSequence title = AppEditions.getAppName(this) + " - " + getString(StringResources.helpfile_title);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // version tv
        TextView versionTextView = (TextView)findViewById(IdResources.versionTextView);
        CharSequence versionTextViewText = AppEditions.getAppName(this) + " " + AppUtils.getAppVersionLabel(this);
        versionTextView.setText(versionTextViewText);

        // Generic menu
        addResourceItem(IdResources.helpItem1, StringResources.about_this_version, false);
        addResourceItem(IdResources.helpItem2, StringResources.help_overview_how_to, false);
        addResourceItem(IdResources.helpItem3, StringResources.notifications, false);
        addResourceItem(IdResources.helpItem4, StringResources.help_tips, false);
        addResourceItem(IdResources.helpItem5, StringResources.help_viewing_trends, false);
        addResourceItem(IdResources.helpItem6, StringResources.help_understanding_prediction, false);
        addResourceItem(IdResources.helpItem7, StringResources.help_sign_in, false);
        addResourceItem(IdResources.helpItem8, StringResources.help_about_snooze, false);
        addResourceItem(IdResources.helpItem9, StringResources.help_navigate_back, false);
        addResourceItem(IdResources.helpItem10, StringResources.help_locking_instructions, false);
        // Counted items get their count appended in parentheses, so this one ends with "(10)".
        addCountedResourceItem(IdResources.helpItem11, StringResources.general_menu, false, 10);
        addCountedResourceItem(IdResources.helpItem12, StringResources.help_disable_coloring, false, 1);
        addResourceItem(IdResources.helpItem13, StringResources.help_need_help, false);
        addResourceItem(IdResources.helpItem14, StringResources.help_general_topic, false);
        addResourceItem(IdResources.helpItem15, StringResources.help_recurring_dates, false);
        // Pro items
        addResourceItem(IdResources.helpItem16, StringResources.help_ad_overview, true);
        addResourceItem(IdResources.helpItem17, StringResources.help_pro_topic, true);
        addCountedResourceItem(IdResources.helpItem18, StringResources.help_disable_coloring, true, 2);
        addResourceItem(IdResources.helpItem19, StringResources.help_enable_snooze, true);
        // This label is built at runtime from three strings joined with " + ". setItemText still
        // strips any hyphens inside them.
        addTextItem(IdResources.helpItem20, getString(StringResources.help_recurring_dates) + " + " + getString(StringResources.help_bbt) + " + " + getString(StringResources.help_lh_tests), true);
        addResourceItem(IdResources.helpItem21, StringResources.help_height_weight, true);
        addResourceItem(IdResources.helpItem22, StringResources.help_birth_control_dates, true);
        addResourceItem(IdResources.helpItem23, StringResources.help_statistics_calculation, true);
        addResourceItem(IdResources.helpItem24, StringResources.help_pro_extra_topic, true);
        addCountedResourceItem(IdResources.helpItem25, StringResources.reports_menu, true, 30);

        // help site button
        View helpSiteButton = findViewById(IdResources.helpSiteButton);
        helpSiteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The fixed help address goes through ServerAddress.resolve before AppUtils opens
                // it.
                AppUtils.openUrl(HelpActivity.this, ServerAddress.resolve("http://www.helpsite.example/faq"));
            }
        });

        ImageView imageView1 = (ImageView) findViewById(IdResources.stripeImageView);
        Configuration config = getResources().getConfiguration();
        // Screens whose smallest side is at least 600dp get the StripedDrawable built with the
        // extra true argument; smaller screens use the one-argument constructor. The second image
        // below repeats the same check.
        if(config.smallestScreenWidthDp >= 600) {
            StripedDrawable drawable = new StripedDrawable(HelpActivity.this, true);
            imageView1.setBackgroundDrawable(drawable);
        } else {
            StripedDrawable drawable = new StripedDrawable(HelpActivity.this);
            imageView1.setBackgroundDrawable(drawable);
        }
        ImageView imageView2 = (ImageView) findViewById(IdResources.promoImageView2);
        Configuration config2 = getResources().getConfiguration();
        if(config2.smallestScreenWidthDp >= 600) {
            StripedDrawable drawable = new StripedDrawable(HelpActivity.this, true);
            imageView2.setBackgroundDrawable(drawable);
        } else {
            StripedDrawable drawable = new StripedDrawable(HelpActivity.this);
            imageView2.setBackgroundDrawable(drawable);
        }
        // The banner uses the help screen's ad unit string together with the app id string.
        showBannerAd(getString(StringResources.ad_unit_help), getString(StringResources.app_id));
    }

    /**
     * A plain topic uses count 0, which adds no count suffix.
     */
    private void addResourceItem(int id, int resourceId, boolean onlyPro) {
        addCountedResourceItem(id, resourceId, onlyPro, 0);
    }

    private void addCountedResourceItem(int id, int resourceId, boolean onlyPro, int count) {
        String text = getString(resourceId);
        setItemText(id, text, onlyPro, count);
    }

    /**
     * Used for labels assembled at runtime rather than read from a single resource.
     */
    private void addTextItem(int id, String text, boolean onlyPro) {
        setItemText(id, text, onlyPro, 0);
    }

    /**
     * Every hyphen in text is removed, then "- " is prefixed, a positive count is appended in
     * parentheses, and pro-only items get a fixed suffix. For example, "Tips - more" with count 2
     * and not pro becomes "- Tips  more (2)". Pro-only items are set to GONE on RESTRICTED status;
     * otherwise visibility stays as the layout defines it.
     */
    private void setItemText(int id, String text, boolean onlyPro, int count) {
        TextView tv = (TextView)findViewById(id);
        String newText = "- " + text.replace("-", "");
        if (count > 0) {
            newText += " (" + count + ")";
        }
        if (onlyPro) {
            newText += " (CyleVia Pro)";
        }
        tv.setText(newText);
        if (onlyPro) {
            if (StatusResolver.getStatusFromResource(this) == DeviceType.RESTRICTED) {
                tv.setVisibility(View.GONE);
            }
        }
    }

}
