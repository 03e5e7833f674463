/*
 * Settings screen that edits seven stored settings through checkboxes and four display preferences
 * through a seek bar, two tappable preview rows and two checkbox groups that behave as
 * single-choice selectors. onCreate finds the views and wires listeners, applyVisibilityOptions
 * hides rows according to intent extras, and then loadSettings fills the controls and draws the
 * preview. refreshCalendarViews rebuilds the sample day views whenever the seek bar or
 * showPeriodEnd changes. Nothing is written until the save menu item runs saveSettings, which
 * stores everything, asks the main app to refresh the calendar when a display preference changed,
 * and closes; up navigation closes without saving.
 */
package com.dorsanex;

import app.cycle.CalendarDate;
import app.cycle.Settings2;
import app.cycle2.CalendarModel;
import app.data.PreferenceStorage;
import app.format.AppUtils;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.view.CalendarDayView;
import com.dorsanex.view.MonthDayView;

public class ShowHideSettingActivity extends GenericAppCompatActivity {

	private TextView cycleDayLabel;
	
	private CheckBox checkBoxFertile;
	private CheckBox checkBoxPeriodStart;
	private CheckBox checkBoxOvulation;
	private CheckBox checkBoxFertility;
	private TextView sexLabel;
	private CheckBox checkBoxSexCount;
	private CheckBox checkBoxSexParams;
	private CheckBox checkBoxAdditional;
	
	private CheckBox cycleModeNone;
	private CheckBox cycleModeStandard;
	private CheckBox cycleModeAdvanced;

	private CheckBox cycleOff;
	private CheckBox cycleOn;

	private SeekBar cycleLengthSeekBar;
	private LinearLayout periodContainer;
	private LinearLayout forecastContainer;
	/**
	 * Marks which preview container is selected. It is loaded from and saved as the
	 * rounded-corners preference, and set by tapping either container.
	 */
	private boolean showPeriodEnd;

	/**
	 * The listeners for the two more-params checkboxes are registered after their setChecked
	 * calls, so loading does not fire them. updateMoreParamsVisibility is therefore called
	 * explicitly at the end, and so is refreshCalendarViews, because the seek bar listener ignores
	 * changes made from code.
	 */
	private void loadSettings() {
		Settings2 settings = getDataStore().getSettings();
		
		this.checkBoxPeriodStart.setChecked(settings.getSexTimeEnabled());
		this.checkBoxFertile.setChecked(settings.getSexCondomEnabled());
		this.checkBoxOvulation.setChecked(settings.getSexOrgasmEnabled());
		this.checkBoxFertility.setChecked(settings.getShowInfoLine());
		this.checkBoxSexCount.setChecked(settings.getIntelligentAssistant());
		this.checkBoxSexParams.setChecked(settings.getCycleDayNumbering());
		this.checkBoxSexParams.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				updateMoreParamsVisibility();
			}
		});
		this.checkBoxAdditional.setChecked(settings.getSubscriptionActive());
		this.checkBoxAdditional.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				updateMoreParamsVisibility();
			}
		});
		
		PreferenceStorage s = new PreferenceStorage(this);
		// The stored width is one more than the progress: a stored 3 sets progress 2, and
		// saveSettings writes progress+1 back.
		cycleLengthSeekBar.setProgress(s.getCalendarBorderWidth()-1);
		this.showPeriodEnd = s.isCalendarRoundedCorners();
		// One mode box ends checked for a stored value of 0, 1 or 2; any other value leaves all
		// three unchecked.
		this.cycleModeNone.setChecked(s.getIconSizeInCalendarView()==0);
		this.cycleModeStandard.setChecked(s.getIconSizeInCalendarView()==1);
		this.cycleModeAdvanced.setChecked(s.getIconSizeInCalendarView()==2);
		this.cycleOn.setChecked(s.isHomeStartTab());
		this.cycleOff.setChecked(!s.isHomeStartTab());
		updateMoreParamsVisibility();
		refreshCalendarViews();
	}

	/**
	 * Only the first of the three extras that is true applies, checked in the order shown. The
	 * full-screen and feature checks then hide further rows on top of whichever branch ran.
	 */
	private void applyVisibilityOptions() {
		boolean showOnlyCycleDayNumbering = getIntent().getBooleanExtra("showOnlyCycleDayNumbering", false);
		boolean showOnlySexParams = getIntent().getBooleanExtra("showOnlySexParams", false);
		boolean showOnlyMoreParams = getIntent().getBooleanExtra("showOnlyMoreParams", false);
		if (showOnlyCycleDayNumbering) {
			this.cycleDayLabel.setVisibility(View.GONE);
			this.checkBoxPeriodStart.setVisibility(View.GONE);
			this.checkBoxFertile.setVisibility(View.GONE);
			this.checkBoxOvulation.setVisibility(View.GONE);
			this.checkBoxFertility.setVisibility(View.GONE);
			this.sexLabel.setVisibility(View.GONE);
			this.checkBoxSexParams.setVisibility(View.GONE);
			this.checkBoxAdditional.setVisibility(View.GONE);
			findViewById(IdResources.sexHeader).setVisibility(View.GONE);
			findViewById(IdResources.sexCountRow).setVisibility(View.GONE);
			findViewById(IdResources.sexTogglesRow).setVisibility(View.GONE);	        
		} else if (showOnlySexParams) {
			this.cycleOn.setVisibility(View.GONE);
			this.cycleOff.setVisibility(View.GONE);
			this.sexLabel.setVisibility(View.GONE);
			this.checkBoxSexCount.setVisibility(View.GONE);
			this.checkBoxSexParams.setVisibility(View.GONE);
			this.checkBoxAdditional.setVisibility(View.GONE);
			findViewById(IdResources.sexHeader).setVisibility(View.GONE);
			findViewById(IdResources.sexCountRow).setVisibility(View.GONE);
			findViewById(IdResources.sexTogglesRow).setVisibility(View.GONE);
		} 
		else if (showOnlyMoreParams) {
			this.cycleDayLabel.setVisibility(View.GONE);
			this.checkBoxPeriodStart.setVisibility(View.GONE);
			this.checkBoxFertile.setVisibility(View.GONE);
			this.checkBoxOvulation.setVisibility(View.GONE);
			this.checkBoxFertility.setVisibility(View.GONE);
		}
		if (AppUtils.isFullScreenMode(this)) {
			this.checkBoxSexParams.setVisibility(View.GONE);
			this.checkBoxAdditional.setVisibility(View.GONE);
			findViewById(IdResources.sexHeader).setVisibility(View.GONE);
			findViewById(IdResources.sexTogglesRow).setVisibility(View.GONE);
		}
		if (!AppUtils.isFeatureAvailable(this)) {
			findViewById(IdResources.sexTogglesRow).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a row of sample days in each container, advancing the date by one day per view. With
	 * showPeriodEnd false, the first container gets a start at today and a forecast at today+1,
	 * and the second gets a start at today+2 and a forecast at today+3. With it true, each row
	 * gains an end day, giving today to today+2 and today+3 to today+5. The selected container
	 * gets the highlight background, and the seek bar shows only when showPeriodEnd is false.
	 */
	private void refreshCalendarViews() {
        int cycleLength = cycleLengthSeekBar.getProgress()+1;
		if (this.showPeriodEnd) {
			cycleLengthSeekBar.setVisibility(View.GONE);
			periodContainer.setBackgroundResource(ResourceIds.selectedBackground);
			forecastContainer.setBackgroundResource(0);
		} else {
			cycleLengthSeekBar.setVisibility(View.VISIBLE);
			forecastContainer.setBackgroundResource(ResourceIds.selectedBackground);
			periodContainer.setBackgroundResource(0);
		}
		// This runs on every user seek bar move and every container tap, so old views are cleared
		// first; otherwise previews would pile up.
		periodContainer.removeAllViews();
		forecastContainer.removeAllViews();
        CalendarDate today = CalendarDate.today();
        // Every view gets the seek bar progress plus one as its length. Views in the first row get
        // true as the last argument and views in the second row get false.
        CalendarDayView periodStartView = new CalendarDayView(this, today, CalendarDayView.PeriodType.PERIOD_START, false, cycleLength, null, true);
        periodContainer.addView(periodStartView);
        if (this.showPeriodEnd) {
            today = today.plusDays(1);
            CalendarDayView periodEndView = new CalendarDayView(this, today, CalendarDayView.PeriodType.PERIOD_END, false, cycleLength, null, true);
            periodContainer.addView(periodEndView);        	
        } 
        today = today.plusDays(1);
        CalendarDayView forecastView = new CalendarDayView(this, today, CalendarDayView.PeriodType.PERIOD_FORECAST, false, cycleLength, null, true);
        periodContainer.addView(forecastView);
        today = today.plusDays(1);
        CalendarDayView periodStartView2 = new CalendarDayView(this, today, CalendarDayView.PeriodType.PERIOD_START, false, cycleLength, null, false);
        forecastContainer.addView(periodStartView2);
        if (this.showPeriodEnd) {
            today = today.plusDays(1);
            CalendarDayView periodEndView2 = new CalendarDayView(this, today, CalendarDayView.PeriodType.PERIOD_END, false, cycleLength, null, false);
            forecastContainer.addView(periodEndView2);        	
        } 
        today = today.plusDays(1);
        forecastView = new CalendarDayView(this, today, CalendarDayView.PeriodType.PERIOD_FORECAST, false, cycleLength, null, false);
        forecastContainer.addView(forecastView);
	}

	/**
	 * If either box is checked, the container shows with text built from both box states.
	 * Otherwise it is hidden and the label text is left as it was.
	 */
	private void updateMoreParamsVisibility() {  	
        TextView label = (TextView) findViewById(IdResources.moreParamsLabel);
        View moreParamsContainer = (LinearLayout) findViewById(IdResources.moreParamsContainer);
        if (checkBoxSexParams.isChecked() || checkBoxAdditional.isChecked()) {
        	moreParamsContainer.setVisibility(View.VISIBLE);
       		label.setText(AppUtils.getMoreParamsText(this, checkBoxSexParams.isChecked(), checkBoxAdditional.isChecked()));
        }
        else {
    		moreParamsContainer.setVisibility(View.GONE);
        }
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Leaves without saving, so checkbox and preview changes made on this visit are dropped.
		finish();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.showHideLayout);

        Toolbar myToolbar = (Toolbar) findViewById(IdResources.toolbar);
        myToolbar.setTitle(getString(AppStrings.cycleTitle)+"/"+getString(AppStrings.settingsTitle));
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.cycleDayLabel = findViewById(IdResources.cycleDayLabel);
        this.checkBoxPeriodStart = findViewById(IdResources.checkBoxPeriodStart);
        this.checkBoxFertile = findViewById(IdResources.checkBoxFertile);
        this.checkBoxOvulation = findViewById(IdResources.checkBoxOvulation);
        this.checkBoxFertility = findViewById(IdResources.checkBoxFertility);
        this.sexLabel = findViewById(IdResources.sexLabel);
        this.checkBoxSexCount = findViewById(IdResources.checkBoxSexCount);
        this.checkBoxSexParams = findViewById(IdResources.checkBoxSexParams);
        this.checkBoxSexParams.setText(getString(AppStrings.sexParamsFirst)+" / "+getString(AppStrings.sexParamsSecond));
        this.checkBoxAdditional = findViewById(IdResources.checkBoxAdditional);
        
        this.cycleModeNone = findViewById(IdResources.cycleModeNone);
        this.cycleModeStandard = findViewById(IdResources.cycleModeStandard);
        this.cycleModeAdvanced = findViewById(IdResources.cycleModeAdvanced);
                        
        // The three mode boxes act as one choice: a click that checks one box unchecks the other
        // two, and a click that would uncheck the selected box checks it again, so one stays
        // selected once any is. Click listeners run after the box has toggled, so isChecked gives
        // the new state.
        this.cycleModeNone.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	        if (cycleModeNone.isChecked()) {
        	        cycleModeStandard.setChecked(false);
    	            cycleModeAdvanced.setChecked(false);
    	        } else {
    	        	cycleModeNone.setChecked(true);
    	        }
    	    }
    	});

    	this.cycleModeStandard.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	        if (cycleModeStandard.isChecked()) {
        	        cycleModeNone.setChecked(false);
    	            cycleModeAdvanced.setChecked(false);
    	        } else {
    	        	cycleModeStandard.setChecked(true);
    	        }
    	    }
    	});

    	this.cycleModeAdvanced.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	        if (cycleModeAdvanced.isChecked()) {
        	        cycleModeNone.setChecked(false);
    	            cycleModeStandard.setChecked(false);
    	        } else {
    	        	cycleModeAdvanced.setChecked(true);
    	        }
    	    }
    	});
        
        this.cycleOff = findViewById(IdResources.cycleOff);
        this.cycleOn = findViewById(IdResources.cycleOn);
    	// The on/off pair uses the same single-choice handling, so exactly one of the two stays
    	// checked.
    	this.cycleOff.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	        if (cycleOff.isChecked()) {
        	        cycleOn.setChecked(false);
    	        } else {
    	        	cycleOff.setChecked(true);
    	        }
    	    }
    	});

    	this.cycleOn.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	        if (cycleOn.isChecked()) {
        	        cycleOff.setChecked(false);
    	        } else {
    	        	cycleOn.setChecked(true);
    	        }
    	    }
    	});
                	        
    	this.cycleLengthSeekBar = (SeekBar) findViewById(IdResources.cycleLengthSeekBar);
    	cycleLengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

    		@Override
    		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    			// Only user drags redraw the preview; setProgress in loadSettings does not trigger
    			// a redraw, so loadSettings redraws itself.
    			if (fromUser) {
    				refreshCalendarViews();
    			}
    		}

    		@Override
    		public void onStartTrackingTouch(SeekBar seekBar) {
    		}

    		@Override
    		public void onStopTrackingTouch(SeekBar seekBar) {
    		}
		});
    	this.periodContainer = findViewById(IdResources.periodContainer);
    	this.forecastContainer = findViewById(IdResources.forecastContainer);
    	// Tapping a container selects it: the period container turns showPeriodEnd on, the
    	// forecast container turns it off, and the preview is redrawn.
    	this.periodContainer.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
	            showPeriodEnd = true;
	    		refreshCalendarViews();
		    }
		});
    	this.forecastContainer.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
	            showPeriodEnd = false;
	    		refreshCalendarViews();
		    }
		});
		
		// Three MonthDayView instances, built with arguments 0, 1 and 2, go into their own
		// containers. They are added once here and are not rebuilt later.
		LinearLayout periodDaysLayout = findViewById(IdResources.periodDaysContainer);
		MonthDayView periodView = new MonthDayView(this, 0);
		periodDaysLayout.addView(periodView);
		LinearLayout fertilityDaysLayout = findViewById(IdResources.fertileDaysContainer);
		MonthDayView fertilityView = new MonthDayView(this, 1);
		fertilityDaysLayout.addView(fertilityView);		
		LinearLayout ovulationDaysLayout = findViewById(IdResources.ovulationDaysContainer);
		MonthDayView ovulationView = new MonthDayView(this, 2);
		ovulationDaysLayout.addView(ovulationView);
		// Visibility is applied before settings are loaded. loadSettings changes only checked
		// states, the seek bar, the previews and the more-params container, none of which
		// applyVisibilityOptions hides.
		applyVisibilityOptions();
		loadSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuResources.showHideMenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem  item) {
		int id = item.getItemId();
		if (id == IdResources.saveSettingsItem) {
			saveSettings();
		}
		return super.onOptionsItemSelected(item);
	}

	public void saveSettings() {
		// The settings object is read, updated field by field from the checkboxes and written back
		// with setSettings(settings, true).
		Settings2 settings = getDataStore().getSettings();
		settings.setSexTimeEnabled(checkBoxPeriodStart.isChecked());
		settings.setSexCondomEnabled(checkBoxFertile.isChecked());
		settings.setSexOrgasmEnabled(checkBoxOvulation.isChecked());
		settings.setShowInfoLine(checkBoxFertility.isChecked());
		settings.setIntelligentAssistant(checkBoxSexCount.isChecked());
		settings.setCycleDayNumbering(checkBoxSexParams.isChecked());
		settings.setSubscriptionActive(checkBoxAdditional.isChecked());
		CalendarModel calendarModel = getDataStore();				
		calendarModel.setSettings(settings, true);
		PreferenceStorage pfs = new PreferenceStorage(this);
		// Each preference is compared with its stored value before it is overwritten. A change to
		// width, rounded corners or mode sets refresh, while the home start tab is saved without
		// forcing a refresh. Example: a stored width of 3 with progress 3 gives a new width of 4,
		// so refresh is true.
		boolean refresh = (pfs.getCalendarBorderWidth() != cycleLengthSeekBar.getProgress()+1);
		pfs.setCalendarBorderWidth(cycleLengthSeekBar.getProgress()+1);
		if (pfs.isCalendarRoundedCorners() != showPeriodEnd) {
			refresh = true;
		}
		pfs.setCalendarRoundedCorners(showPeriodEnd);
		// Mode is 0 unless standard (1) or advanced (2) is checked; standard is tested first.
		int cycleMode = 0;
		if (this.cycleModeStandard.isChecked()) {
			cycleMode = 1;
		}
		else if (this.cycleModeAdvanced.isChecked()) {
			cycleMode = 2;
		}
		if (pfs.getIconSizeInCalendarView() != cycleMode) {
			refresh = true;
		}
		pfs.setIconSizeInCalendarView(cycleMode);	
		pfs.setHomeStartTab(this.cycleOn.isChecked());
		if (refresh)
			getMainApp().refreshCalendar();
		finish();		
	}	
}
