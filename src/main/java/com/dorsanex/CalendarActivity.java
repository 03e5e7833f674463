/*
 * Runs the main calendar screen. onCreate picks a month view in portrait or a landscape view with
 * a progress bar, and wires the day, previous-month and next-month controls. Users without a user
 * key are sent to the first-run screen, and pro builds whose version is not a beta start a license
 * check. onStart sends a usage report unless the application already records one as sent, while
 * onResume and data restores refresh the calendar. A Handler created in onCreate lets other
 * threads post messages back to the UI thread.
 */
package com.dorsanex;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.cylevia.R;
import com.dorsanex.data.DataController;
import com.dorsanex.report.ReportSender;
import com.dorsanex.report.UsageReport;

import java.util.Date;
import java.util.TimeZone;

public class CalendarActivity extends GenericActivity {
	
	// Generate your own 20 random bytes, and put them here.
  private static final byte[] salt = new byte[] {
      0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
  };

	/**
	 * Created in onCreate on the UI thread, so runnables posted through it run there; postMessage
	 * must not be called before onCreate.
	 */
	Handler handler;
	BaseCalendarView calendarView;
    private View.OnClickListener clickListener;
    private LicenseCheckerCallback licenseCallback;
	private LicenseChecker licenseChecker;

    // Posts the message to the UI thread.
    void postMessage(String message) {
    	handler.post(new MessageRunnable(this, message));
    }
    
    private java.util.Locale showLanguageDialog() {
    	try {
    		// Returns the current configuration locale for the usage report, or null if reading it
    		// throws.
    		return this.getResources().getConfiguration().locale;
    	} catch (Exception e) {
    		return null;
    	}
    }    
    
    private void sendPasswordRecovery() {
    	// Rebuilds the weekday header row, and does nothing when the current layout has no
    	// weekdays_layout.
    	LinearLayout layout = (LinearLayout) this.findViewById(R.id.weekdays_layout);
		if (layout != null) {
			layout.removeAllViews();
			// Rotates 1..7 so the configured first day leads: with firstDayOfWeek 2 the search
			// stops at index 1 and the order becomes 2,3,4,5,6,7,1. An unmatched value leaves
			// index at 7, which is reset to 0, giving 1 to 7.
			int firstDayOfWeek = this.getController().getFirstDayOfWeek();
			int[] daysOfWeek = new int[] { 1, 2, 3, 4, 5, 6, 7};
			int[] reorderedDaysOfWeek = new int[7];
	    	int index = 0;
	    	for (; index < 7; index++) {
	    		if (daysOfWeek[index] == firstDayOfWeek) break;
	    	}
	    	if (index >= 7) index = 0;
			for (int i = 0; i < 7; i++) {    		
	    		reorderedDaysOfWeek[i] = daysOfWeek[index];
	    		index++;
	    		// Wraps index from the last slot back to the start of the week.
	    		if (index > 6) index = 0;
	    	}
	    	for (int i = 0; i < 7; i++) {
	    		LinearLayout dayLayout = new LinearLayout(this);
	    		layout.addView(dayLayout);
	            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	                   LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	            layoutParams.setMargins(1, 1, 1, 1);
	            // Equal weight gives all seven cells the same width across the row.
	            layoutParams.weight = 1;
	            dayLayout.setLayoutParams(layoutParams);
	            dayLayout.setGravity(Gravity.CENTER);
	    		TextView textView = new TextView(this);            
	            dayLayout.addView(textView);
	            textView.setTextColor(Color.WHITE);
	            textView.setText(this.getString(AppUtils.getDayOfWeekNameId(reorderedDaysOfWeek[i])));
	    	}
		}    	
    }

	@Override
	protected final void onDataRestored() {
		super.onDataRestored();
		// The header re-reads the first day of week from the controller, then the calendar redraws
		// with the restored data.
		this.sendPasswordRecovery();
		this.calendarView.refresh();    	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		Configuration config = this.getResources().getConfiguration();
		int orientation = config.orientation;
		
		// requestWindowFeature must be called before setContentView, so the fullscreen, title-less
		// window is requested first.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		}
		
		// The listener must exist before the views, because both calendar views take it in their
		// constructors.
		clickListener = new DayClickListener(this, this);
		
		AppUtils.setupActivity(this);
		this.setContentView(R.layout.calendar);
		LinearLayout calendarLayout = (LinearLayout) this.findViewById(R.id.calendar_layout);
		// Portrait uses the month view with its month-name label and builds the weekday header;
		// landscape hands the progress bar to the landscape view instead.
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			String versionName = AppUtils.getVersionName(this);
			String title = "v." + versionName;
			TextView calendarTitle = (TextView)this.findViewById(R.id.calendar_title);
			calendarTitle.setText(AppEdition.getAppName(this) + ", " + title + " " + this.getString(R.string.my_calendar));
			TextView monthNameTextView = (TextView) this.findViewById(R.id.year_month_text_view);
			calendarView = new MonthCalendarView(this, clickListener, monthNameTextView);
    		this.sendPasswordRecovery();
		} else {
			calendarView = new LandscapeCalendarView(this, clickListener);
			calendarView.setProgressBar((ProgressBar)findViewById(R.id.progressbar));
		}
		this.updateTopBar(AppScreen.CALENDAR);
		calendarLayout.addView(calendarView);
		this.findViewById(R.id.previous_month_button).setOnClickListener(new PreviousMonthClickListener(this));
		this.findViewById(R.id.next_month_button).setOnClickListener(new NextMonthClickListener(this));

		// finish() only schedules the close, so the rest of onCreate still runs before the
		// first-run screen takes over.
		if (this.getController().getSettings().getUserKey() == null) {
        	this.finish();
        	this.startActivity(new Intent(AppScreen.FIRST_RUN.getAction(this)));
        }
		
		if (AppEdition.isPro(this)) {
			final String versionName = AppUtils.getVersionName(this);
	        
        // Construct the LicenseCheckerCallback. The library calls this when done.
        if (!versionName.contains("beta")) {
        	licenseCallback = new CalendarLicenseCallback(this);
        
	        // Construct the LicenseChecker with a Policy.
	        licenseChecker = new LicenseChecker(
	            this, new ServerManagedPolicy(
	                this, // Context
	                new AESObfuscator(salt, getPackageName(), "android_id")
	            ),
	            AppUtils.getLicenseKey() // Your public licensing key.
	        );
	        
	        // checkAccess reports back through CalendarLicenseCallback; licenseChecker stays null
	        // when no check was started, which onDestroy tests before releasing it.
	        licenseChecker.checkAccess(licenseCallback);
        }
		}
		this.updateHeaderTheme();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (licenseChecker != null) {
	  	  licenseChecker.onDestroy();
		}
		this.refreshAds();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the calendar each time the activity returns to the foreground.
		calendarView.refresh();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		MainApplication app = (MainApplication)this.getApplicationContext();
		// The report is built only for users with a key; without one the sent flag stays unset, so
		// a later start tries again.
		if(!app.isReportSent()) {
	    	UsageReport report = new UsageReport();
	    	DataController settings = this.getController();
	        if (settings.getSettings().getUserKey() != null) {
	    		report.setDate(new Date());
	    		report.setUserKey(settings.getSettings().getUserKey());
	    		report.setLocale(this.showLanguageDialog());
	    		report.setTimeZone(TimeZone.getDefault());
	    		report.setModel(android.os.Build.MODEL);
	    		report.setAppVersion(AppUtils.getVersionName(this));
	    		report.setOsVersion(android.os.Build.VERSION.RELEASE);
	    		report.setSdkVersion(android.os.Build.VERSION.SDK_INT);
	    		report.setManufacturer(android.os.Build.MANUFACTURER);
	    		report.setEdition(AppEdition.getType(this));
	    		try {
	    			// A failure while reading statistics is ignored, and the report goes out
	    			// without them.
	    			report.setStatistics(settings.getSettings().getStatistics().getSummary());
	    		} catch (Exception e) {}
	    		report.prepare();
	    		// ReportSender is its own thread, so sending does not block the UI thread.
	    		Thread thread = new ReportSender(report);
	    		thread.start();
	    		MainApplication myApp = (MainApplication)this.getApplicationContext();
	    		myApp.setReportSent();    		
	    	}
		}
		MainApplication myApp = (MainApplication)this.getApplicationContext();
		// Called on every start, whether or not a report was sent.
		myApp.onCalendarStart();
	}
}
