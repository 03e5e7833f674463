/*
 * Builds a vertical home-screen panel of assistant widgets plus a row holding a title, an icon and
 * an on/off switch. It decides which widgets show from the switch state, today's pregnancy state
 * and the suggested-article settings. The switch mirrors the stored automatic-backup-email
 * setting: turning it on checks the account's subscription in the background, and turning it off
 * asks for confirmation before writing the setting and member level. Each programmatic change of
 * the switch detaches the check listener first and reattaches it afterwards, so it does not
 * re-enter the subscribe or unsubscribe path. refresh re-syncs the switch with the stored setting
 * and then recomputes visibility through updateAssistantView.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;
import app.cycle.MemberLevel;
import app.cycle.Settings2;
import app.cycle.TrackingMode;
import app.cycle.UserProfile;
import app.cycle2.CalendarModel;
import app.data.PreferenceStorage;
import app.data.model.NetAccountApi;
import dialog.AlertDialogBuilder;
import app.format.CrashLogger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.proactiveapp.netaccount.PaaNetAccountServerException;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

public class IALayoutView extends LinearLayout {

    /**
     * Shared calendar model from the application; settings and profile are read from it, changed
     * and written back through it.
     */
    CalendarModel appData;
    /**
     * Preference storage for the account login, the account token and the suggested-article flags.
     */
    PreferenceStorage settings;

    Context context;

    IAWidgetView periodWidget;
    IAWidgetView pregnancyWidget;
    IAWidgetView fertilityWidget;
    IAWidgetView symptomWidget;
    IAWidgetView menopauseWidget;
    IAWidgetView doctorWidget;
    IAWidgetView suggestedArticleWidget;
    LinearLayout switchRow;
    Switch assistantSwitch;
    ImageView dismissButton;

    public IALayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IALayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Both constructors end here. Widgets are added in a fixed order: period, fertility, symptom,
     * menopause, pregnancy, doctor, then the switch row, then the suggested article widget. Each
     * widget starts hidden until updateAssistantView runs at the end.
     */
    private void init(final Context context, AttributeSet attrs) {
        this.context = context;
        appData = ((MainApplication) context.getApplicationContext())
                .getCalendarModel();
        settings = new PreferenceStorage(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // A single LayoutParams with 10dp margins is shared by all seven widgets.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Each widget's content kind is fixed here by setWidgetType.
        periodWidget = new IAWidgetView(context);
        Resources r = getResources();
        // 10dp converted to pixels for the current screen density.
        final int margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        params.setMargins(margin, margin, margin, margin);
        periodWidget.setLayoutParams(params);
        periodWidget.setWidgetType(IAWidgetView.WidgetType.PERIOD_WIDGET);
        addView(periodWidget);
        periodWidget.setVisibility(GONE);
        fertilityWidget = new IAWidgetView(context);
        fertilityWidget.setLayoutParams(params);
        fertilityWidget
                .setWidgetType(IAWidgetView.WidgetType.FERTILITY_WIDGET);
        addView(fertilityWidget);
        fertilityWidget.setVisibility(GONE);
        symptomWidget = new IAWidgetView(context);
        symptomWidget.setLayoutParams(params);
        symptomWidget.setWidgetType(IAWidgetView.WidgetType.SYMPTOM_WIDGET);
        addView(symptomWidget);
        symptomWidget.setVisibility(GONE);
        menopauseWidget = new IAWidgetView(context);
        menopauseWidget
                .setWidgetType(IAWidgetView.WidgetType.MENOPAUSE_WIDGET);
        menopauseWidget.setLayoutParams(params);
        addView(menopauseWidget);
        menopauseWidget.setVisibility(GONE);
        pregnancyWidget = new IAWidgetView(context);
        pregnancyWidget
                .setWidgetType(IAWidgetView.WidgetType.PREGNANCY_WIDGET);
        pregnancyWidget.setLayoutParams(params);
        addView(pregnancyWidget);
        pregnancyWidget.setVisibility(GONE);
        doctorWidget = new IAWidgetView(context);
        doctorWidget.setWidgetType(IAWidgetView.WidgetType.DOCTOR_WIDGET);
        doctorWidget.setLayoutParams(params);
        addView(doctorWidget);
        doctorWidget.setVisibility(GONE);
        final int switchRowPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        switchRow = new LinearLayout(context);
        switchRow.setPadding(switchRowPadding, switchRowPadding,
                switchRowPadding, switchRowPadding);
        TextView title = new TextView(context);
        LayoutParams titleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the title take the space left over after the icon and the switch in the
        // same row.
        titleParams.weight = 1.0f;
        title.setText(AppStrings.assistantTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setLayoutParams(titleParams);
        dismissButton = new ImageView(context);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // This right margin is 8 raw pixels, not converted from dp like the other sizes in this
        // method.
        imageParams.setMargins(0, 0, 8, 0);
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        dismissButton.setImageResource(ResourceIds.assistantIcon);
        dismissButton.setColorFilter(ContextCompat.getColor(context, ColorResources.iconTint));
        dismissButton.setLayoutParams(imageParams);
        // Tapping the icon only asks the application to refresh the main activity; it does not
        // change the switch or any setting.
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainApplication) context.getApplicationContext())
                        .refreshMainActivity();
            }
        });
        // The switch sits last in the row, after the title and the icon.
        assistantSwitch = new Switch(context);
        switchRow.addView(title);
        switchRow.addView(dismissButton);
        switchRow.addView(assistantSwitch);
        addView(switchRow);
        // The initial state is set before the listener is attached, so restoring it does not start
        // a subscription check.
        assistantSwitch.setChecked(appData.getSettings()
                .getAutomaticBackupEmail());
        attachCheckListener();
        suggestedArticleWidget = new IAWidgetView(context);
        suggestedArticleWidget
                .setWidgetType(IAWidgetView.WidgetType.SUGGESTED_ARTICLE_WIDGET);
        suggestedArticleWidget.setLayoutParams(params);
        addView(suggestedArticleWidget);
        suggestedArticleWidget.setVisibility(GONE);
        // Must run last, because it touches every widget field, the switch and the dismiss icon.
        updateAssistantView();
    }

    /**
     * Handles a user toggle. Turning it on with an account login checks the subscription; without
     * a login it flips the switch back off and refreshes the main activity UI. Turning it off puts
     * the switch back on at once and only turns it off if the user confirms in the dialog, so
     * cancelling leaves the assistant enabled.
     */
    private void attachCheckListener() {
        assistantSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            // subscribe
                            if (settings.hasAccountLogin()) {
                                fetchSubscription();
                            } else {
                                // The listener is removed around setChecked so this programmatic
                                // change does not call onCheckedChanged again.
                                detachCheckListener();
                                assistantSwitch.setChecked(false);
                                attachCheckListener();
                                ((MainApplication) context
                                        .getApplicationContext())
                                                .refreshMainActivityUi();
                            }
                        } else {
                            // unsubscribe
                            detachCheckListener();
                            assistantSwitch.setChecked(true);
                            attachCheckListener();
                            final AlertDialogBuilder builder = new AlertDialogBuilder(
                                    context);
                            builder.setTitle(AppStrings.assistantTitle);
                            // Three message parts joined by two line separators each, which leaves
                            // a blank line between parts.
                            builder.setMessage(getResources()
                                    .getString(AppStrings.disableMessagePart1)
                                    .concat(System
                                            .getProperty("line.separator"))
                                    .concat(System
                                            .getProperty("line.separator"))
                                    .concat(getResources()
                                            .getString(
                                                    AppStrings.disableMessagePart2))
                                    .concat(System
                                            .getProperty("line.separator"))
                                    .concat(System
                                            .getProperty("line.separator"))
                                    .concat(getResources().getString(
                                            AppStrings.disableMessagePart3)));
                            builder.setPositiveButton(AppStrings.disableButton,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            // On confirm, stores the setting as off, then lowers
                                            // the member level to ADVANCED unless the profile is
                                            // in MENOPAUSE tracking mode; the profile is saved
                                            // either way.
                                            Settings2 settings = appData
                                                    .getSettings();
                                            settings.setAutomaticBackupEmail(
                                                    false);
                                            appData.setSettings(settings,
                                                    false);

                                            UserProfile profile = appData
                                                    .getProfile();
                                            if (profile
                                                    .getApplicationMode() != TrackingMode.MENOPAUSE) {
                                                profile
                                                        .setMemberLevel(
                                                                MemberLevel.ADVANCED);
                                            }
                                            appData.setProfile(profile);
                                            // Only now is the switch shown off, again without
                                            // triggering the listener.
                                            detachCheckListener();
                                            assistantSwitch.setChecked(false);
                                            attachCheckListener();
                                            updateAssistantView();
                                        }
                                    });
                            builder.setNegativeButton(AppStrings.cancelButton,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            // no action needed
                                        }
                                    });
                            builder.show();
                        }
                    }
                });
    }

    private void detachCheckListener() {
        assistantSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Runs the subscription lookup on an AsyncTask. onPreExecute reads the account token and shows
     * a progress dialog on the UI thread, doInBackground calls the network API, and onPostExecute
     * applies the outcome back on the UI thread. Any exception is stored in error rather than
     * thrown, so the result handler picks one of three outcomes: error, active or inactive.
     */
    private void fetchSubscription() {
        new AsyncTask<Void, Void, Void>() {
            private Exception error;
            String accountId;
            ProgressDialog progressDialog = new ProgressDialog(context);
            // Stays false unless the lookup completes; the error branch is tested first in any
            // case.
            Boolean hasSubscription = false;

            protected void onPreExecute() {
                CrashLogger.logValue("asyncTask", 500);
                // The token is read on the UI thread before the background work starts, then used
                // by doInBackground.
                accountId = settings.getAccountToken();
                progressDialog.setMessage(getResources().getString(
                        AppStrings.loadingMessage));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.logValue("asyncTask", 501);
                try {
                    NetAccountApi api = NetAccountApi.getInstance();
                    // Runs on a worker thread and reads context and accountId; no views are
                    // touched until onPostExecute.
                    Log.d("IALayoutView", "getSubscriptionStatus");
                    hasSubscription = api
                            .getSubscriptionStatus(context, accountId)
                            .isActiveSubscription();
                } catch (PaaNetAccountServerException e) {
                    e.printStackTrace();
                    error = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e;
                }
                return null;
            }

            // Runs on the UI thread, which handleResult needs because it changes views and shows
            // dialogs.
            protected void onPostExecute(Void unused) {
                handleResult(unused);
            }

            void handleResult(Void unused) {
                CrashLogger.logValue("asyncTask", 502);
                try {
                    // A failure to dismiss is only printed, so the result is still applied.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On error the switch is forced off and the error goes to the application, but the
                // stored settings stay unchanged.
                if (error != null) {
                    detachCheckListener();
                    assistantSwitch.setChecked(false);
                    attachCheckListener();
                    updateAssistantView();
                    ((MainApplication) context.getApplicationContext())
                            .reportError(error);
                } else if (hasSubscription) {
                    // For an active subscription: switch on, intelligent and backup-email settings
                    // on, member level PLUS unless tracking MENOPAUSE, then a background sync and
                    // the greeting.
                    detachCheckListener();
                    assistantSwitch.setChecked(true);
                    attachCheckListener();
                    Settings2 settings = appData.getSettings();
                    settings.setIntelligentEnabled(true);
                    settings.setAutomaticBackupEmail(true);
                    appData.setSettings(settings, false);

                    // Unlike the unsubscribe path, the profile is saved here only when its level
                    // is changed.
                    UserProfile userProfile = appData.getProfile();
                    if (userProfile
                            .getApplicationMode() != TrackingMode.MENOPAUSE) {
                        userProfile.setMemberLevel(MemberLevel.PLUS);
                        appData.setProfile(userProfile);
                    }


                    // Visibility is recomputed after the settings write, so the checked switch
                    // brings up the assistant widgets.
                    updateAssistantView();
                    ((MainApplication) context.getApplicationContext())
                            .getSyncManager().syncInBackground();
                    ((MainApplication) context.getApplicationContext())
                            .showGreetingRobot();
                } else {
                    // For an inactive subscription: switch and both settings off, then a
                    // background sync.
                    detachCheckListener();
                    assistantSwitch.setChecked(false);
                    attachCheckListener();
                    Settings2 settings = appData.getSettings();
                    settings.setIntelligentEnabled(false);
                    settings.setAutomaticBackupEmail(false);
                    appData.setSettings(settings, false);
                    ((MainApplication) context.getApplicationContext())
                            .getSyncManager().syncInBackground();
                    // Visibility is recomputed with the switch off before deciding whether to
                    // prompt.
                    updateAssistantView();
                    // The subscribe prompt appears only when there are fewer than three records
                    // and no pregnancy data. With two records and no pregnancies it shows; with
                    // three records the code goes straight to refreshing the main activity.
                    if (appData.getAllRecordItems().size() < 3
                            && !appData.hasPregnancies()
                            && !appData.hasOpenPregnancyPeriod()) {
                        final AlertDialogBuilder builder = new AlertDialogBuilder(
                                context);
                        builder.setTitle(AppStrings.assistantTitle);
                        builder.setMessage(AppStrings.subscribeMessage);
                        // The subscribe button only refreshes the main activity; the later button
                        // closes the dialog without any change.
                        builder.setPositiveButton(AppStrings.subscribeButton,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        ((MainApplication) context
                                                .getApplicationContext())
                                                        .refreshMainActivity();
                                    }
                                });
                        builder.setNegativeButton(AppStrings.laterButton,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // do nothing
                                    }
                                });
                        builder.show();
                    } else {
                        ((MainApplication) context.getApplicationContext())
                                .refreshMainActivity();
                    }
                }
            }
        }.execute();
    }

    /**
     * With the switch on there are three cases, and each one shows the dismiss icon. If a
     * pregnancy covers today, only the pregnancy widget shows. Otherwise, if any pregnancy is
     * recorded, the menopause and doctor widgets show. Otherwise the period, fertility, symptom
     * and doctor widgets show.
     */
    private void updateAssistantView() {
        Log.d("IALayoutView", "updateAssistantView");
        // show pregnancy or period widget
        CalendarDate today = CalendarDate.today();
        // The switch's current state, not the stored setting, drives the choice below.
        final boolean assistantModeActive = assistantSwitch.isChecked();
        if (assistantModeActive) {
            if (appData.isInAnyPregnancy(today)) {
                periodWidget.setVisibility(GONE);
                fertilityWidget.setVisibility(GONE);
                symptomWidget.setVisibility(GONE);
                menopauseWidget.setVisibility(GONE);
                doctorWidget.setVisibility(GONE);
                pregnancyWidget.setVisibility(VISIBLE);
                pregnancyWidget.refresh();
                dismissButton.setVisibility(VISIBLE);
            } else {
                if (appData.hasPregnancies()) {
                    periodWidget.setVisibility(GONE);
                    fertilityWidget.setVisibility(GONE);
                    symptomWidget.setVisibility(GONE);
                    menopauseWidget.setVisibility(VISIBLE);
                    menopauseWidget.refresh();
                    doctorWidget.setVisibility(VISIBLE);
                    pregnancyWidget.setVisibility(GONE);
                    dismissButton.setVisibility(VISIBLE);
                } else {
                    pregnancyWidget.setVisibility(GONE);
                    periodWidget.setVisibility(VISIBLE);
                    periodWidget.refresh();
                    fertilityWidget.setVisibility(VISIBLE);
                    fertilityWidget.refresh();
                    symptomWidget.setVisibility(VISIBLE);
                    symptomWidget.refresh();
                    menopauseWidget.setVisibility(GONE);
                    doctorWidget.setVisibility(VISIBLE);
                    dismissButton.setVisibility(VISIBLE);
                }
            }
        } else {
            // With the switch off, the pregnancy or menopause widget can still show by the same
            // tests. The period, fertility, symptom and doctor widgets and the dismiss icon are
            // hidden in every case.
            if (appData.isInAnyPregnancy(today)) {
                pregnancyWidget.setVisibility(VISIBLE);
                pregnancyWidget.refresh();
            } else {
                if (appData.hasPregnancies()) {
                    menopauseWidget.setVisibility(VISIBLE);
                    menopauseWidget.refresh();
                } else {
                    pregnancyWidget.setVisibility(GONE);
                    menopauseWidget.setVisibility(GONE);
                }
            }
            periodWidget.setVisibility(GONE);
            fertilityWidget.setVisibility(GONE);
            symptomWidget.setVisibility(GONE);
            doctorWidget.setVisibility(GONE);
            dismissButton.setVisibility(GONE);
        }
        // The widget shows only when both article settings are on and the notification helper
        // returns at least one HOME_BANNER article; it ends up hidden in every other case.
        if (settings.isSuggestedArticlesActive()
                && settings.isSuggestedArticlesHomeActive()) {
            // check if there are relevant articles before showing widget
            if (((MainApplication) context.getApplicationContext())
                    .getNotificationHelper()
                    .getSuggestedArticles("HOME_BANNER").size() > 0) {
                suggestedArticleWidget.setVisibility(VISIBLE);
                suggestedArticleWidget.refresh();
            } else {
                suggestedArticleWidget.setVisibility(GONE);
            }
        } else {
            suggestedArticleWidget.setVisibility(GONE);
        }
        ((MainApplication) context.getApplicationContext()).refreshMainScreen();
        ((MainApplication) context.getApplicationContext())
                .refreshMainDisplay();
    }

    /**
     * When the switch and the stored setting differ, brings the switch in line without firing the
     * listener. It recomputes widget visibility in every case.
     */
    public void refresh() {
        if (assistantSwitch.isChecked() != appData.getSettings()
                .getAutomaticBackupEmail()) {
            detachCheckListener();
            assistantSwitch.setChecked(appData.getSettings()
                    .getAutomaticBackupEmail());
            attachCheckListener();
        }
        updateAssistantView();
    }

}
