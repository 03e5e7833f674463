/*
 * Base screen for the app's activities: it builds the options-menu dialogs (help, week start,
 * language, temperature scale, backup, notifications, skins, statistics, cycle lengths, password),
 * the top tab bar and the skin-dependent header. All settings are read from and saved through the
 * one Controller held by MainApplication, and the dialog buttons hand their work to separate
 * listener classes. Pause and resume also go through MainApplication: onPause records the pause,
 * and onResume signs the user out after a timed-out absence. When a password is set and the user
 * is not signed in, onResume shows a sign-in dialog over the screen.
 */
package com.dorsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.cylevia.R;
import com.dorsanex.backup.SdCardBackup;
import com.dorsanex.data.Controller;
import com.dorsanex.model.CycleSettings;
import com.dorsanex.model.Period;
import com.dorsanex.model.Skin;
import com.dorsanex.model.TemperatureScale;
import com.dorsanex.model.UserSettings;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicInteger;

public class GenericActivity extends Activity {
	/**
	 * Last skin applied by updateHeaderTheme, so the header views are only restyled when the
	 * controller's skin differs from this one.
	 */
	private Skin cachedSkin;
	
	/**
	 * Builds a read-only value cell for the statistics dialog, at text size 24 with 13 px of
	 * padding above and below.
	 */
	private View createLabel(String text) {
		TextView textView = new TextView(this);
		textView.setTextColor(Utils.textColor);
		textView.setText(text);
		textView.setTextSize(24);
		textView.setPadding(0, 13, 0, 13);
		return textView;
	}

	/**
	 * The dialog's email field is filled from the stored settings. The send listener gets both the
	 * field and the settings object, so what the user typed can be checked or stored there.
	 */
	void showSaveToServerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.save_data_to_server));
		final UserSettings settings = getController().getUserSettings();
		FormLayout layout = new FormLayout(this);
		builder.setView(layout);
		final EditText emailEditText = new EditText(this);
		emailEditText.setText(settings.getEmail());
		layout.addRow(getString(R.string.enter_email), emailEditText);
		builder.setPositiveButton(R.string.send, new SaveToServerSendListener(this, emailEditText, settings, this));
		builder.setNeutralButton(getString(R.string.cancel), new SaveToServerCancelListener(this));
		builder.create().show();
	}

	/**
	 * Asks for an email and a backup id, and the restore listener reads both fields. The email
	 * label is reused from another prompt with its colon taken out, and the id field only accepts
	 * digits.
	 */
	void showRestoreFromServerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.restore_date_from_server));
		UserSettings settings = getController().getUserSettings();
		FormLayout layout = new FormLayout(this);
		builder.setView(layout);
		final EditText emailEditText = new EditText(this);
		emailEditText.setMaxLines(2);
		emailEditText.setText(settings.getEmail());
		layout.addRow(getString(R.string.enter_email).replace(":", ""), emailEditText);
		final EditText backupIdEditText = new EditText(this);
		backupIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addRow(getString(R.string.backup_id), backupIdEditText);
		builder.setPositiveButton(R.string.restore, new RestoreFromServerListener(this, emailEditText, backupIdEditText));
		builder.setNeutralButton(R.string.cancel, new RestoreFromServerCancelListener(this));
		builder.show();
	}

	/**
	 * Returns whether a view with that id exists in the current layout, so a caller can try a
	 * second view id when the first is absent.
	 */
	private boolean setViewBackgroundResource(int viewId, int resid) {
		boolean viewFound = false;
		View view = findViewById(viewId);
		if (view != null) {
			view.setBackgroundResource(resid);
			viewFound = true;
		}
		return viewFound;
	}

	/**
	 * The cast assumes that any view found under viewId is an ImageView. A missing view is skipped
	 * silently.
	 */
	private void setViewImageResource(int viewId, int resid) {
		ImageView view = (ImageView) findViewById(viewId);
		if (view != null) {
			view.setImageResource(resid);
		}
	}

	/**
	 * The order matters: the backup is restored first, then the controller reloads its data, and
	 * only then is onDataRestored called. Subclasses that refresh their screens in that hook
	 * therefore see the restored data.
	 */
	void restoreFromSdCard() {
		SdCardBackup backup = new SdCardBackup(this);
		try {
			backup.restore();
			getController().reload();
			onDataRestored();
			Toast toast = Toast.makeText(this, R.string.restore_successful, 2000);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (FileNotFoundException e) {
			Utils.showMessage(this, getString(R.string.file_not_found), e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showMessage(this, "Error", e.getMessage());
		}
	}

	/**
	 * The email field starts empty, unlike the other email prompts. The send listener gets both
	 * the stored settings and what the user typed.
	 */
	void showForgotPasswordDialog() {
		final UserSettings settings = getController().getUserSettings();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.forgot_password);
		FormLayout layout = new FormLayout(this);
		builder.setView(layout);
		final EditText emailEditText = new EditText(this);
		layout.addRow(getString(R.string.enter_email), emailEditText);
		builder.setView(layout);
		builder.setPositiveButton(R.string.send, new ForgotPasswordSendListener(this, settings, emailEditText));
		builder.setNeutralButton(R.string.cancel, new ForgotPasswordCancelListener(this));
		builder.show();
	}

	/**
	 * Item 0 is the phone's own setting, so language i in the code list appears at position i+1.
	 * For example, a stored language equal to languageCodes[2] preselects item 3, and a null or
	 * unknown language preselects item 0. The preselection only lines up with the labels if
	 * languageNames and languageCodes list languages in the same order.
	 */
	private void showLanguageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(getString(R.string.choose_language));
		final UserSettings settings = getController().getUserSettings();
		int selectedItem = 0;
		if (settings.getLanguage() != null) {
			for (int i=0 ; i<Utils.languageCodes.length ; i++) {
				if (settings.getLanguage().equals(Utils.languageCodes[i])) {
					selectedItem = i+1;
					break;
				}
			}
		}
		String[] items = new String[Utils.languageNames.length + 1];
		items[0] = getString(R.string.phone_settings);
		for (int i=0 ; i<Utils.languageNames.length ; i++) {
			items[i+1] = Utils.languageNames[i];
		}
		builder.setSingleChoiceItems(items, selectedItem, new LanguageChoiceListener(this, settings));
		builder.show();		
	}

	/**
	 * Builds a 4-digit numeric password from SecureRandom, for example "0472", and sends it with
	 * the email and a checksum as query parameters. The whole response is read as UTF-8 text. The
	 * new password is stored only when the response has no "ERROR" in it, and in that case true is
	 * returned. Network and read failures are thrown to the caller as IOException.
	 */
	boolean sendPasswordRecovery() throws IOException {
		UserSettings settings = getController().getUserSettings();
		String email = settings.getEmail();
		String chars = "0123456789";
		StringBuffer randomPassword = new StringBuffer();
		SecureRandom rnd = new SecureRandom();
		for (int i=0 ; i<4 ; i++) {
			int index = rnd.nextInt(chars.length());
			randomPassword.append(chars.charAt(index));
		}
		String password = randomPassword.toString();
		String currentPassword = settings.getPassword();
		// a current password of 4 characters is sent instead of a new one
		if (currentPassword.length() == 4) {
			for (int i=0 ; i<currentPassword.length() && Character.isDigit(currentPassword.charAt(i)) ; i++) {
			}
			password = currentPassword;
		}
		// The checksum is built from the email and the same password that is sent, so it has to be
		// computed after the password is chosen.
		String checksum = Utils.checksum(email, password);
		StringBuffer parameters = new StringBuffer();
		Utils.appendParameter(parameters, "email", email);
		Utils.appendParameter(parameters, "password", password);
		Utils.appendParameter(parameters, "checksum", checksum);
		String urlString = "https://service.example/password_recovery?" + parameters.toString();
		URL url = new URL(urlString);
		URLConnection urlConnection = url.openConnection();
		// Connecting and reading each give up after 10 seconds rather than blocking for as long as
		// the connection allows.
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		urlConnection.connect();
		InputStream is = urlConnection.getInputStream();
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader;
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		String responseText = writer.toString();
		if (responseText.contains("ERROR")) {
			return false;
		}
		// Reached only for a response without "ERROR". The stored password is replaced with the
		// one just sent, so the local password and the sent password stay the same.
		settings.setPassword(password);
		getController().saveUserSettings(settings);
		return true;
	}	
	
	/**
	 * Every activity reaches the same Controller through the application object, so settings saved
	 * on one screen are seen by the others.
	 */
	protected Controller getController() {
		MainApplication application = (MainApplication) getApplicationContext();
		return application.getController();
	}
	
	protected final void setViewBackgroundColor(int viewId, int color) {
		View view = findViewById(viewId);
		if (view != null) view.setBackgroundColor(color);
	}

	/**
	 * The tab for the current screen gets its active image and no click listener, and each other
	 * tab opens its own screen. The weight-chart tab is null-checked because some layouts do not
	 * contain it. The other three tabs are used without a check.
	 */
	protected final void updateTopBar(Screen fragmentType) {
		ImageView calendarTopImageView = (ImageView) findViewById(R.id.top_calendar);
		ImageView roundCalendarTopImageView = (ImageView) findViewById(R.id.top_round_calendar_or_pro);
		ImageView bmtChartTopImageView = (ImageView) findViewById(R.id.top_bmt_chart);
		ImageView weightChartTopImageView = (ImageView) findViewById(R.id.top_weight_chart);
		if (fragmentType == Screen.CALENDAR) {
			calendarTopImageView.setImageResource(R.drawable.top_calendar_active);
		} else {
			calendarTopImageView.setOnClickListener(new OpenScreenClickListener(this, Screen.CALENDAR.getAction(this)));
		}
		if ((fragmentType == Screen.ROUND_CALENDAR) || (fragmentType == Screen.BUY_PRO)) {
			roundCalendarTopImageView.setImageResource(R.drawable.top_round_calendar_or_pro_active);
		} else {
			// In landscape the free edition hides the round-calendar/pro tab. Otherwise the pro
			// edition opens the round calendar and the free edition opens the buy-pro screen.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppEdition.isFree(this)) {
				roundCalendarTopImageView.setVisibility(View.GONE);
			} else {
				if (AppEdition.isPro(this)) roundCalendarTopImageView.setOnClickListener(new OpenScreenClickListener(this, Screen.ROUND_CALENDAR.getAction(this)));
				if (AppEdition.isFree(this)) roundCalendarTopImageView.setOnClickListener(new OpenScreenClickListener(this, Screen.BUY_PRO.getAction(this)));
			}
		}
		if (fragmentType == Screen.BMT_CHART) {
			bmtChartTopImageView.setImageResource(R.drawable.top_bmt_chart_active);
		} else {
			bmtChartTopImageView.setOnClickListener(new OpenScreenClickListener(this, Screen.BMT_CHART.getAction(this)));
		}
		if (weightChartTopImageView != null) {
			if (fragmentType == Screen.WEIGHT_CHART) {
				weightChartTopImageView.setImageResource(R.drawable.top_weight_chart_active);
			} else {
				weightChartTopImageView.setOnClickListener(new OpenScreenClickListener(this, Screen.WEIGHT_CHART.getAction(this)));
			}
		}
	}

	protected final void showProOnlyDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(this.getString(R.string.pro_only_functionality));
		alertDialog.setButton("Close", new ProOnlyCloseListener(this));
		alertDialog.show();
	}
	
	/**
	 * The identity check with != compares the skin instance. If the skin is the same as last time,
	 * the header is not restyled again on each resume.
	 */
	protected void updateHeaderTheme() {
		Skin skin = getController().getSkin();
		if ((cachedSkin == null) || (cachedSkin != skin)) {
			// Layouts contain one of two header logo views. When the first id is not found, the
			// second id gets the alternate logo.
			if (!setViewBackgroundResource(R.id.calendar_header_logo, skin.getHeaderLogo())) {
				setViewBackgroundResource(R.id.calendar_header_logo_2, skin.getHeaderLogo2());
			}
			setViewBackgroundColor(R.id.calendar_background, skin.getBackgroundColor());
			setViewImageResource(R.id.next_month_button_image, skin.getNextMonthImage());
			setViewImageResource(R.id.previous_month_button_image, skin.getPreviousMonthImage());
			setViewImageResource(R.id.next_month_vertical_button_image, skin.getNextMonthVerticalImage());
			setViewImageResource(R.id.previous_month_vertical_button_image, skin.getPreviousMonthVerticalImage());
			setViewBackgroundResource(R.id.ad_layout, skin.getAdBackground());
			setViewBackgroundResource(R.id.ad_layout_landscape, skin.getAdLandscapeBackground());
			setViewBackgroundColor(R.id.calendar_title, skin.getTitleColor());
			cachedSkin = skin;
		}
	}

	/**
	 * Hook that restoreFromSdCard calls after the controller has reloaded. It does nothing here,
	 * and subclasses override it to redraw.
	 */
	protected void onDataRestored() {
	}
	
	/**
	 * Does nothing when the current layout has no view with id ad.
	 */
	protected final void refreshAds() {
		AdView adView = (AdView) findViewById(R.id.ad);
		if (adView != null) adView.a();		
	}

	/**
	 * Returns true for every item handled here. Unknown items go to the Activity default, and its
	 * result is returned.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.help:
				startActivity(new Intent(Screen.HELP.getAction(this)));
				break;
			case R.id.week_starts_with:
				AlertDialog.Builder weekStartsWithBuilder = new AlertDialog.Builder(this); 
				weekStartsWithBuilder.setTitle(getString(R.string.week_starts_with));
				final UserSettings weekStartsWithSettings = getController().getUserSettings();
				// The stored week start is used directly as the checked index: 0 is phone
				// settings, 1 is Sunday and 2 is Monday.
				weekStartsWithBuilder.setSingleChoiceItems(new String[]{getString(R.string.phone_settings), getString(R.string.weekday_long_sun), getString(R.string.weekday_long_mon)}, weekStartsWithSettings.getWeekStart(),
					new WeekStartChoiceListener(this, weekStartsWithSettings));
				weekStartsWithBuilder.show();
				break;
			case R.id.language:
				showLanguageDialog();
				break;
			case R.id.temperature_scale:
				AlertDialog.Builder temperatureBuilder = new AlertDialog.Builder(this); 
				temperatureBuilder.setTitle(getString(R.string.temperature));
				final UserSettings temperatureSettings = getController().getUserSettings();
				// The RadioGroup keeps the Celsius and Fahrenheit buttons mutually exclusive. The
				// save listener gets both buttons and reads which one is checked.
				final RadioGroup radioButtonGroup = new RadioGroup(this);
				temperatureBuilder.setView(radioButtonGroup);
				final RadioButton celsiusButton = new RadioButton(this);
				radioButtonGroup.addView(celsiusButton);
				celsiusButton.setText(R.string.celsius);
				celsiusButton.setTextColor(Utils.textColor);
				TemperatureScale currentTemperatureScale = temperatureSettings.getTemperatureScale();
				// With no stored scale, the default scale decides which button starts checked.
				if (currentTemperatureScale == null) currentTemperatureScale = TemperatureScale.getDefault();
				if (currentTemperatureScale == TemperatureScale.CELSIUS) celsiusButton.setChecked(true);
				final RadioButton fahrenheitButton = new RadioButton(this);
				radioButtonGroup.addView(fahrenheitButton);
				fahrenheitButton.setText(R.string.fahrenheit);
				fahrenheitButton.setTextColor(Utils.textColor);
				if (currentTemperatureScale == TemperatureScale.FAHRENHEIT) fahrenheitButton.setChecked(true);
				temperatureBuilder.setPositiveButton(getString(R.string.save), new TemperatureSaveListener(this, celsiusButton, temperatureSettings, fahrenheitButton));
				temperatureBuilder.setNeutralButton(getString(R.string.cancel), new TemperatureCancelListener(this));
				temperatureBuilder.show();
				break;
			case R.id.backup:
				final AlertDialog backupDialog;
				AlertDialog.Builder backupDialogBuilder = new AlertDialog.Builder(this);
				backupDialogBuilder.setTitle(getString(R.string.backup));
				LinearLayout backupLayout = new LinearLayout(this);
				backupLayout.setOrientation(LinearLayout.VERTICAL);
				Button backupButton = new Button(this);
				backupLayout.addView(backupButton);
				backupButton.setText(R.string.save_data_to_server);
				Button restoreButton = new Button(this);
				backupLayout.addView(restoreButton);
				restoreButton.setText(R.string.restore_date_from_server);
				Button sdBackupButton = new Button(this);
				backupLayout.addView(sdBackupButton);
				sdBackupButton.setText(R.string.save_data_to_sd_card);
				Button sdRestoreButton = new Button(this);
				backupLayout.addView(sdRestoreButton);
				sdRestoreButton.setText(R.string.restore_date_from_sd_card);
				Button closeButton = new Button(this);
				backupLayout.addView(closeButton);
				closeButton.setText(R.string.close);
				backupDialogBuilder.setView(backupLayout);
				// The buttons get their listeners only after the dialog has been created, because
				// each listener receives that dialog instance.
				backupDialog = backupDialogBuilder.create();
				backupDialog.show();
				closeButton.setOnClickListener(new BackupCloseClickListener(this, backupDialog));
				backupButton.setOnClickListener(new SaveToServerClickListener(this, backupDialog));
				restoreButton.setOnClickListener(new RestoreFromServerClickListener(this, backupDialog));
				sdBackupButton.setOnClickListener(new SaveToSdCardClickListener(this, backupDialog));
				sdRestoreButton.setOnClickListener(new RestoreFromSdCardClickListener(this, backupDialog));
				break;
			case R.id.notifications:
				// The free edition only gets the pro-only notice instead of this dialog.
				if (AppEdition.isPro(this)) {					
					AlertDialog.Builder notificationsDialogBuilder = new AlertDialog.Builder(this);
					notificationsDialogBuilder.setTitle(getString(R.string.notifications));
					final CycleSettings settings = getController().getCycleSettings();
					FormLayout notificationsLayout = new FormLayout(this);
					notificationsDialogBuilder.setView(notificationsLayout);
					
					// The AtomicInteger is a mutable holder that can be captured by several
					// listeners. The click, time-set and checkbox listeners change it, and the
					// save listener reads the final value.
					final AtomicInteger pillTime = new AtomicInteger();
					pillTime.set(settings.getPillNotificationTime());					
					
					// pill
					final TextView pillTimeTextView = new TextView(this);
					pillTimeTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					pillTimeTextView.setTextColor(0xFFFFFFFF);
					pillTimeTextView.setText(Utils.formatTime(this, pillTime.get()));
					
					// One time-set listener is shared by the time label and the checkbox listener,
					// so both paths update the same holder and label.
					final PillTimeSetListener pillTimeListener = new PillTimeSetListener(this, pillTime, pillTimeTextView);
					pillTimeTextView.setOnClickListener(new PillTimeClickListener(this, pillTime, pillTimeListener));
					final CheckBox pillCheckBox = new CheckBox(this);
					pillCheckBox.setChecked(settings.isPillNotificationEnabled());
					pillCheckBox.setOnCheckedChangeListener(new PillCheckedChangeListener(this, pillTimeListener, pillTime, pillTimeTextView));
					
					LinearLayout pillLayout = new LinearLayout(this);
					pillLayout.setOrientation(LinearLayout.HORIZONTAL);
					pillLayout.addView(pillCheckBox);
					pillLayout.addView(pillTimeTextView);

					notificationsLayout.addRow(getString(R.string.pill_notification), pillLayout);

					// menstruation
					final AtomicInteger menstruationTime = new AtomicInteger();
					menstruationTime.set(settings.getMenstruationNotificationTime());					

					// Days-before picker, limited to 0–10. It is only visible while menstruation
					// notifications are enabled, and the checkbox listener gets it so it can be
					// toggled.
					final NumberInput menstruationDaysPicker = new NumberInput(this, 0, 10, settings.getNotificationDaysBefore());
					if (settings.isMenstruationNotificationEnabled()) {
						menstruationDaysPicker.setVisibility(View.VISIBLE);
					} else {
						menstruationDaysPicker.setVisibility(View.GONE);
					}
					
					final TextView menstruationTimeTextView = new TextView(this);
					menstruationTimeTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					menstruationTimeTextView.setTextColor(0xFFFFFFFF);
					menstruationTimeTextView.setText(Utils.formatTime(this, menstruationTime.get()));
					
					// This listener also gets the days picker, so setting a time can affect the
					// picker as well as the label.
					final MenstruationTimeSetListener menstruationTimeListener = new MenstruationTimeSetListener(this, menstruationTime, menstruationTimeTextView, menstruationDaysPicker); 
							
					menstruationTimeTextView.setOnClickListener(new MenstruationTimeClickListener(this, menstruationTime, menstruationTimeListener));
					final CheckBox menstruationCheckBox = new CheckBox(this);
					menstruationCheckBox.setChecked(settings.isMenstruationNotificationEnabled());
					menstruationCheckBox.setOnCheckedChangeListener(new MenstruationCheckedChangeListener(this, menstruationTimeListener, menstruationTime, menstruationTimeTextView, menstruationDaysPicker));
					
					LinearLayout menstruationLayout = new LinearLayout(this);
					menstruationLayout.setOrientation(LinearLayout.HORIZONTAL);
					menstruationLayout.addView(menstruationCheckBox);
					menstruationLayout.addView(menstruationTimeTextView);

					notificationsLayout.addRow(getString(R.string.menstruation_notification), menstruationLayout);
					notificationsLayout.addRow(getString(R.string.set_notification_x_days_before), menstruationDaysPicker);
					// Saving reads the time holders and the picker, not the labels, so the values
					// changed by the other listeners are what gets stored.
					notificationsDialogBuilder.setPositiveButton(getString(R.string.save), new NotificationsSaveListener(this, settings, pillTime, menstruationTime, menstruationDaysPicker));
					notificationsDialogBuilder.setNeutralButton(getString(R.string.cancel), new NotificationsCancelListener(this));
					notificationsDialogBuilder.show();
				} else {
					showProOnlyDialog();
				}
				break;
			case R.id.skins:
				startActivity(new Intent(Screen.SKINS.getAction(this)));
				break;
			case R.id.statistics:
				AlertDialog.Builder statisticsBuilder = new AlertDialog.Builder(this); 
				statisticsBuilder.setTitle(getString(R.string.statistics));
				FormLayout statisticsLayout = new FormLayout(this);
				statisticsBuilder.setView(statisticsLayout);
				
				// With no recorded period, the first cycle start date is shown as "-".
				Period period = getController().getFirstPeriod();
				String periodStartDateString = "-";
				if (period != null) periodStartDateString = DateFormat.getDateFormat(this).format(period.getStartDate());
				statisticsLayout.addRow(getString(R.string.first_cycle_start_date), createLabel(periodStartDateString));
				DecimalFormat format0 = new DecimalFormat("##0");
				// The average is rounded to whole days. A result of 0 or less, for example when
				// there is no history, falls back to the configured length. A computed average of
				// 27.6 shows "28", and an average of 0 with a configured length of 28 also shows
				// "28".
				float averageCycleLength = (float)Math.round(getController().getAverageCycleLength());
				String averageCycleLengthString = format0.format(getController().getCycleSettings().getCycleLength());
				if (averageCycleLength > 0) averageCycleLengthString = format0.format(averageCycleLength);
				statisticsLayout.addRow(getString(R.string.average_cycle_length), createLabel(averageCycleLengthString));
				float averagePeriodLength = (float)Math.round(getController().getAveragePeriodLength());
				String averagePeriodLengthString = format0.format(getController().getCycleSettings().getPeriodLength());
				if (averagePeriodLength > 0) averagePeriodLengthString = format0.format(averagePeriodLength);
				statisticsLayout.addRow(getString(R.string.average_period_length), createLabel(averagePeriodLengthString));
				statisticsBuilder.setNeutralButton(getString(R.string.close), new StatisticsCloseListener(this));
				statisticsBuilder.show();
				break;
			case R.id.cycle_period:
				AlertDialog.Builder cycleBuilder = new AlertDialog.Builder(this); 
				cycleBuilder.setTitle(getString(R.string.cycle_period_length));
				FormLayout cycleLayout = new FormLayout(this);
				cycleBuilder.setView(cycleLayout);
				// Pickers are bounded: cycle 15–99 days, period 2–14 days and luteal phase 8–18
				// days, each starting at the current setting.
				final NumberInput cycleLengthPicker = new NumberInput(this, 15, 99, getController().getCycleSettings().getCycleLength());
				cycleLayout.addRow(getString(R.string.cycle_length), cycleLengthPicker);
				final NumberInput periodLengthPicker = new NumberInput(this, 2, 14, getController().getCycleSettings().getPeriodLength());
				cycleLayout.addRow(getString(R.string.period_length), periodLengthPicker);
				// The luteal picker is always created and passed to the save listener, but only
				// the pro edition adds it to the form. In the free edition the user cannot change
				// it from its current value.
				final NumberInput lutealPhasePicker = new NumberInput(this, 8, 18, getController().getCycleSettings().getLutealPhaseLength());
				if (AppEdition.isPro(this)) {
					cycleLayout.addRow(getString(R.string.luteal_phase), lutealPhasePicker);
				}
				// The two empty rows only add space before the forecast checkbox.
				cycleLayout.addRow("", new TextView(this));
				cycleLayout.addRow("", new TextView(this));
				final CheckBox forecastCheckBox = new CheckBox(this);
				forecastCheckBox.setChecked(getController().getCycleSettings().isAutomaticForecast());
				cycleLayout.addRow(getString(R.string.automatic_forecast), forecastCheckBox);
				cycleBuilder.setPositiveButton(getString(R.string.save), new CyclePeriodSaveListener(this, cycleLengthPicker, periodLengthPicker, lutealPhasePicker, forecastCheckBox));
				cycleBuilder.setNeutralButton(getString(R.string.cancel), new CyclePeriodCancelListener(this));
				cycleBuilder.show();
				break;
			case R.id.set_password:
				AlertDialog.Builder setPasswordBuilder = new AlertDialog.Builder(this); 
				setPasswordBuilder.setTitle(getString(R.string.set_password));
				final UserSettings passwordSettings = getController().getUserSettings();
				FormLayout setPasswordLayout = new FormLayout(this);
				setPasswordBuilder.setView(setPasswordLayout);
				final EditText passwordEditText = new EditText(this);
				setPasswordLayout.addRow(getString(R.string.password), passwordEditText);
				passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				// Both password fields start with the current password, so an unchanged dialog has
				// matching fields and Save enabled.
				passwordEditText.setText(passwordSettings.getPassword());
				final EditText passwordRepeatEditText = new EditText(this);
				setPasswordLayout.addRow(getString(R.string.password_repeat), passwordRepeatEditText);
				passwordRepeatEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordRepeatEditText.setText(passwordSettings.getPassword());
				final EditText emailEditText = new EditText(this);
				emailEditText.setText(passwordSettings.getEmail());
				setPasswordLayout.addRow(getString(R.string.email_password_recovery), emailEditText);
				setPasswordBuilder.setPositiveButton(getString(R.string.save), new PasswordSaveListener(this, passwordSettings, passwordEditText, emailEditText));
				setPasswordBuilder.setNeutralButton(getString(R.string.cancel), new PasswordCancelListener(this));
				AlertDialog setPasswordAlertDialog = setPasswordBuilder.create();
				setPasswordAlertDialog.show();
				// getButton only returns the button after the dialog has been shown, which is why
				// this comes after show(). BUTTON1 is the positive Save button.
				Button button = setPasswordAlertDialog.getButton(AlertDialog.BUTTON1);
				// Save starts enabled only when both fields match. The text watcher added below
				// takes over checking from then on.
				if (!passwordEditText.getText().toString().equals(passwordRepeatEditText.getText().toString())) {
					button.setEnabled(false);
				} else {
					button.setEnabled(true);
				}
				PasswordTextWatcher textWatcher = new PasswordTextWatcher(this, passwordSettings.getPassword(), passwordEditText, passwordRepeatEditText, button, setPasswordLayout);
				passwordEditText.addTextChangedListener(textWatcher);
				passwordRepeatEditText.addTextChangedListener(textWatcher);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}	

	/**
	 * onResume later reads the pause time kept by MainApplication to decide whether to sign out.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((MainApplication)this.getApplicationContext()).onActivityPaused();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		long now = System.currentTimeMillis();
		long pausedAt = ((MainApplication)this.getApplicationContext()).getPausedAt();
		long expiresAt = ((MainApplication)this.getApplicationContext()).getExpiresAt();
		// Counts as not expired only when an expiry time is set and has not passed. With expiresAt
		// at 0 the session is always expired, so an absence of over 5 seconds, for example paused
		// at 10000 and resumed at 16000, signs the user out.
		boolean expired = true;
		if ((expiresAt > 0) && (now <= expiresAt)) expired = false;
		// sign out when expired and away for more than 5 seconds
		if (expired && (pausedAt > 0) && ((now - pausedAt) > 5000)) {
			((MainApplication)this.getApplicationContext()).setSignedIn(false);
		}
		final UserSettings settings = getController().getUserSettings();
		// The sign-in dialog appears only when a non-empty password is stored and the application
		// is not signed in.
		if (((settings.getPassword() != null) && (settings.getPassword().length() > 0)) && !((MainApplication)this.getApplicationContext()).isSignedIn()) {
			final UserSettings passwordSettings = getController().getUserSettings();
			// disable screen
			final Dialog dialog = new Dialog(this, getController().getSkin().getDialogTheme());
			dialog.setTitle(AppEdition.getAppName(this));
			FormLayout layout = new FormLayout(GenericActivity.this);
			layout.applyDialogStyle();
			layout.applyFullWidth();
			layout.setPadding(3, 3, 10, 0);
			layout.setGravity(Gravity.TOP);
			dialog.setContentView(layout);
			final EditText passwordEditText = new EditText(this);
			layout.addRow(getString(R.string.enter_password), passwordEditText);
			passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// The button height is 60 density-independent pixels converted to pixels, so 120 px at
			// density 2.0.
			int buttonHeight = (int)(60 * this.getResources().getDisplayMetrics().density);
			Button okButton = new Button(this);
			okButton.setHeight(buttonHeight);
			okButton.setText(R.string.sign_in);
			okButton.setOnClickListener(new SignInClickListener(this, passwordSettings, passwordEditText, dialog, layout));
			layout.addFullRow(okButton);
			// The forgot-password button is offered only when a recovery email is stored.
			if ((passwordSettings.getEmail() != null) && (passwordSettings.getEmail().length() > 0)) {
				Button recoverButton = new Button(this);
				recoverButton.setHeight(buttonHeight);
				recoverButton.setText(R.string.forgot_password);
				recoverButton.setOnClickListener(new ForgotPasswordClickListener(this));
				layout.addFullRow(recoverButton);
			}
			Button closeButton = new Button(this);
			closeButton.setHeight(buttonHeight);
			closeButton.setText(R.string.cancel);
			closeButton.setOnClickListener(new SignInCancelClickListener(this));
			layout.addFullRow(closeButton);
			// Cancelling the dialog, for example with the back key, goes to its own listener
			// instead of just leaving the screen uncovered.
			dialog.setOnCancelListener(new SignInCancelListener(this));
			dialog.show();
		}

		// The header is refreshed on every resume, so a skin picked on another screen shows up
		// here. The cached skin keeps this cheap when nothing changed.
		updateHeaderTheme();
	}
}
