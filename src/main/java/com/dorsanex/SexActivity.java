/*
 * Edits the sex record for one calendar day, which arrives as an Integer date key in the "date"
 * intent extra. onCreate loads any stored record from the data store into a decimal picker, an
 * hours view, a yes/no checkbox pair and two seek bars. Each widget's listener keeps its icon and
 * label in step through the matching set method. Saving deletes the old record and writes a new
 * one only when some field holds a value, and the delete menu item removes the record after a
 * confirmation dialog; both report RESULT_OK, while up navigation reports RESULT_CANCELED. Which
 * sections show depends on stored settings, which are reapplied when the screen started by
 * sexMoreOptions returns.
 */
package com.dorsanex;

import app.cycle.CalendarDate;
import app.cycle.HourSet;
import app.cycle.YesNo;
import app.cycle2.CalendarModel;
import app.cycle.Settings2;
import app.format.AppUtils;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.proactiveapp.decimalpicker.DecimalPicker;
import com.dorsanex.view.HoursView;
import ads.ActivityHelper;
import dialog.AlertDialogBuilder;

public class SexActivity extends GenericAppCompatActivity {

	/**
	 * Day being edited, decoded from the intent's date key in onCreate and used as the key for
	 * every data store call.
	 */
	private CalendarDate date;
	private AppCompatImageView sexIcon;
	private CheckBox checkBoxNo;
	private CheckBox checkBoxYes;
	private AppCompatImageView countIcon;
	private TextView countText;
	private SeekBar countSeekBar;
	private AppCompatImageView hoursIcon;
	private TextView hoursText;
	private SeekBar hoursSeekBar;
	private DecimalPicker decimalPicker;
	private HoursView hoursView;

	/**
	 * NO is checked first, so it wins if both boxes were ever checked at once; null means neither
	 * box is checked.
	 */
	private YesNo getSexSelection() {
		if (checkBoxNo.isChecked()) {
			return YesNo.NO;
		} else if (checkBoxYes.isChecked()) {
			return YesNo.YES;
		} else {
			return null;
		}
	}

	private int getHoursValue() {
		return hoursSeekBar.getProgress();
	}

	/**
	 * Progress 0 stands for no value, and any other position maps one lower, so progress 3 reads
	 * as 2 and progress 1 as an explicit 0.
	 */
	private Integer getCountValue() {
		if (countSeekBar.getProgress() == 0) {
			return null;
		} else {
			return countSeekBar.getProgress()-1;
		}
	}

	/**
	 * The other box is unchecked before this one is checked. That uncheck fires the other box's
	 * listener, which calls back here with null and clears both boxes, so checking the requested
	 * box last is what leaves it selected. Its own listener then re-enters with the same value and
	 * changes nothing.
	 */
	private void setSexSelection(YesNo value) {
		if (value == null) {
			checkBoxNo.setChecked(false);
			checkBoxYes.setChecked(false);
			sexIcon.setImageResource(ResourceIds.iconBlank);
		} else if (value == YesNo.NO) {
			checkBoxYes.setChecked(false);
			checkBoxNo.setChecked(true);
			sexIcon.setImageResource(ResourceIds.iconNo);
		} else if (value == YesNo.YES) {
			checkBoxNo.setChecked(false);
			checkBoxYes.setChecked(true);
			sexIcon.setImageResource(ResourceIds.iconYes);
		}
	}

	/**
	 * Zero means no duration, so a dash and a blank icon replace the number and the hours icon.
	 */
	private void setHoursValue(int value) {
		hoursSeekBar.setProgress(value);
		if (value == 0) {
			hoursText.setText("-");
		} else {
			hoursText.setText(String.valueOf(value));
		}
		if (value == 0) {
			hoursIcon.setImageResource(ResourceIds.iconBlank);
		} else {
			hoursIcon.setImageResource(ResourceIds.iconHours);
		}
	}

	/**
	 * Inverse of getCountValue: value 2 sets progress 3, and null sets progress 0 with a dash and
	 * a blank icon. An explicit 0 shows the cancelLabel text and the zero-count icon.
	 */
	private void setCountValue(Integer value) {
		if (value != null) {
			countSeekBar.setProgress(value+1);
			if (value==0) {
				countText.setText(AppStrings.cancelLabel);
			} else {
				countText.setText(value.toString());
			}
			if (value==0) {
				countIcon.setImageResource(ResourceIds.iconCountZero);
			} else {
				countIcon.setImageResource(ResourceIds.iconCount);
			}
		} else {
			countSeekBar.setProgress(0);
			countText.setText("-");
			countIcon.setImageResource(ResourceIds.iconBlank);
		}
	}	
	
	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation leaves without saving and reports RESULT_CANCELED.
		cancelAndFinish();
		return true;
	}

	public void cancelAndFinish() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, 
									int resultCode, 
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The settings screen started by sexMoreOptions may have switched sections on or off, so
		// visibility is reapplied whatever the request or result code.
		updateSectionVisibility();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title window feature has to be requested before any content is set, so this block
		// runs ahead of super.onCreate and setContentView.
		if (AppUtils.isFullScreenMode(this)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);			
		}
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.sexLayout);
		Toolbar myToolbar = (Toolbar) findViewById(IdResources.toolbar);
		myToolbar.setTitle(AppStrings.sexTitle);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.decimalPicker = findViewById(IdResources.decimalPicker);
		// The picker holds whole numbers from 0 to 24 in steps of 1.
		decimalPicker.setMinValue(0);	
		decimalPicker.setMaxValue(24);
		decimalPicker.setStep(1.0F);
		decimalPicker.setDecimalPlaces(0);
		this.hoursView = (HoursView) findViewById(IdResources.hoursView);		
		// Changing the hour selection overwrites the picker value with the number of hours chosen.
		hoursView.setOnHoursChangedListener(new HoursView.OnHoursChangedListener() {
		        @Override
		        public void onHoursChanged(int hours) {
		            decimalPicker.setValue(hours);
		        }
		});
		Integer dateStr = (Integer) getIntent().getSerializableExtra("date");
		if (dateStr != null) {
			this.date = CalendarDate.fromDateKey(dateStr);
		}
		else {
			finish();
		}
		// Defaults for a day without a record: count 1, no yes/no choice, no intensity, zero
		// duration and an empty hour set.
		int sex = 1;
		YesNo protectedSex = null;
		Integer intensity = null;
		int duration = 0;
		HourSet hourSet = new HourSet();
		if (getDataStore().hasSexRecord(date)) {
			sex = getDataStore().getSexCount(date);
			// A stored -1 is the record's zero count; saveAndFinish writes picker 0 back as -1.
			if (sex == -1) {
				sex = 0;
			}
			hourSet = getDataStore().getSexRecord(date);
			protectedSex = getDataStore().getProtectedSex(date);
			intensity = getDataStore().getSexIntensity(date);
			duration  = getDataStore().getSexDuration(date);
		}
		decimalPicker.setValue(sex);
		hoursView.setHours(hourSet);
		this.sexIcon = (AppCompatImageView) findViewById(IdResources.sexIcon);
		this.checkBoxNo = findViewById(IdResources.checkBoxNo);
		this.checkBoxYes = findViewById(IdResources.checkBoxYes);
		// Listeners are attached before setSexSelection(protectedSex), so the initial state goes
		// through the same path as a user click. sexIcon must already be found because
		// setSexSelection updates it.
		checkBoxNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setSexSelection(YesNo.NO);
				} else {
					setSexSelection(null);
				}
			}
		});		
		checkBoxYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setSexSelection(YesNo.YES);
				} else {
					setSexSelection(null);
				}
			}
		});
		setSexSelection(protectedSex);
		this.countIcon = (AppCompatImageView) findViewById(IdResources.countIcon);
		this.countText = (TextView) findViewById(IdResources.countText);
		this.countSeekBar = (SeekBar) findViewById(IdResources.countSeekBar);
		countSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Uses the same position-to-count mapping as getCountValue: position 0 clears the
				// value, and position n sets n-1.
				if (arg1 == 0) {
					setCountValue(null);
				} else {
					setCountValue(arg1-1);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}			
		});
		setCountValue(intensity);
		this.hoursIcon = (AppCompatImageView) findViewById(IdResources.hoursIcon);
		this.hoursText = (TextView) findViewById(IdResources.hoursText);
		this.hoursSeekBar = (SeekBar) findViewById(IdResources.hoursSeekBar);
		hoursSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				setHoursValue(arg1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}			
		});		
		setHoursValue(duration);
		updateSectionVisibility();
		loadAds(getString(AppStrings.adSexPlacementId), getString(AppStrings.adSexHeader), getString(AppStrings.adSexMessage), true, getString(AppStrings.adDownloadButton), ActivityHelper.AdSize.SMALL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuResources.sexMenu, menu);
		// Delete is offered only when the day already has a record.
		if (!getDataStore().hasSexRecord(date)) {
			menu.setGroupVisible(IdResources.deleteMenuGroup, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem  item) {
		int id = item.getItemId();
		if (id == IdResources.saveItem) {
			saveAndFinish();
		} else if (id == IdResources.deleteItem) {
			showDeleteDialog();
		}
		// Save and delete items are also passed to the superclass handler, and its return value is
		// used.
		return super.onOptionsItemSelected(item);
	}

	public void showDeleteDialog() {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setTitle(AppStrings.deleteDialogTitle);
		builder.setPositiveButton(AppStrings.deleteLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				final CalendarModel calendarModel = getDataStore();
				// Deletes only if a record exists, then still reports RESULT_OK with an empty
				// intent.
				if (calendarModel.hasSexRecord(date)) {
					calendarModel.deleteSexRecord(date);
				}
				// report back to the parent activity
				setResult(Activity.RESULT_OK, new Intent());
				finish();				
			}
		});
		builder.setNegativeButton(AppStrings.cancelLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();                   
			}
		});
		builder.show();
	}
	
    public void sexMoreOptions(View view) {
    	// Opens the show/hide settings screen limited to the sex options with request code 1;
    	// onActivityResult reapplies section visibility on return.
    	Intent intent = new Intent(NotificationAction.SHOW_HIDE_SETTING.getClassName(this));
    	intent.putExtra("showOnlySexParams", true);
        startActivityForResult(intent, 1);    	
    }
    
	public void saveAndFinish() {
		CalendarModel calendarModel = getDataStore();
		int sex = (int) decimalPicker.getValue();
		// A picker value of 0 is stored as -1, so a day saved with picker 0 shows 0 again when it
		// is reloaded.
		if (sex == 0) {
			sex = -1;
		}
		int sexDuration = getHoursValue();
		HourSet hourSet = hoursView.getHours();		
		// The record is replaced, not updated: any old record goes first. A new one is added only
		// if the count is nonzero or a yes/no choice, an intensity or a duration is set. The hour
		// set alone does not keep a record, so clearing those four fields deletes the day's entry.
		if (calendarModel.hasSexRecord(date)) {
			calendarModel.deleteSexRecord(date);
		}
		if (sex != -1 || getSexSelection() != null || getCountValue() != null || sexDuration != 0) {
			calendarModel.addSexRecord(date, sex, hourSet, getSexSelection(), getCountValue(), sexDuration);
		}
		// report back to the parent activity
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * Each of four stored settings switches one section between VISIBLE and GONE; these are the
	 * same settings that ShowHideSettingActivity writes.
	 */
	public void updateSectionVisibility() {
		Settings2 settings = getDataStore().getSettings();
		if (!settings.getSexTimeEnabled()) {
			hoursView.setVisibility(View.GONE);
		}
		else {
			hoursView.setVisibility(View.VISIBLE);
		}
		if (!settings.getSexCondomEnabled()) {
			findViewById(IdResources.condomSection).setVisibility(View.GONE);
		} else {
			findViewById(IdResources.condomSection).setVisibility(View.VISIBLE);
		}
		if (!settings.getSexOrgasmEnabled()) {
			findViewById(IdResources.orgasmSection).setVisibility(View.GONE);
			
		} else {
			findViewById(IdResources.orgasmSection).setVisibility(View.VISIBLE);
		}
		if (!settings.getShowInfoLine()) {
			findViewById(IdResources.infoLineSection).setVisibility(View.GONE);
			
		} else {
			findViewById(IdResources.infoLineSection).setVisibility(View.VISIBLE);
		}
	}	
}
