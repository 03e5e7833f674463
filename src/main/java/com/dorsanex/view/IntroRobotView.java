/*
 * Shows a dismissible intro banner that it builds entirely in code: a robot image on the left and,
 * beside it, a vertical column holding a message text, a "don't show" button, a checkbox and an OK
 * button. Both buttons store the reminder preference as the opposite of the checkbox state, then
 * slide the whole view upward. The dismiss button also notifies the application before sliding. A
 * handler-driven runnable can reveal the message one character at a time, reading the shared
 * fullText and charIndex fields.
 */
package com.dorsanex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dorsanex.AppStrings;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;
import app.cycle2.CalendarModel;
import app.data.PreferenceStorage;

public class IntroRobotView extends LinearLayout {

	private Context context;
	private ImageView robotImage;
	private TextView textView;
	private Button okButton;
	private Button dontShowButton;
	private CheckBox dontShowCheckBox;
	private CalendarModel calendarModel;
	private boolean animating;
	
	/**
	 * Pause between typed characters, so a 20-character message takes about one second to appear.
	 */
	private long typingDelay = 50 ;// milliseconds per character
	private CharSequence fullText;
	private int charIndex;
	private Handler handler = new Handler();
	/**
	 * Shows the first charIndex characters, then advances the index and reposts itself while
	 * charIndex is at most the length. For "abc" starting at 0, the runs show "", "a", "ab" and
	 * "abc", and then the index reaches 4 and stops. fullText must be non-null and charIndex must
	 * be within 0..length, or subSequence throws.
	 */
	private Runnable typeRunnable = new Runnable() {
		@Override
		public void run() {
			textView.setText(fullText.subSequence(0, charIndex++));
			if (charIndex <= fullText.length()) {
				handler.postDelayed(typeRunnable, typingDelay);
			}
		}
	};
	/**
	 * Wraps slideOut so it can be posted to the handler.
	 */
	private Runnable slideOutRunnable = new Runnable() {
		
		@Override
		public void run() {
			slideOut();
		}
	};
	
	private enum IntroState {
		IDLE, SHOWING, HIDING, ANIMATING_TEXT, WAITING_FOR_CLOSE
	}

    private IntroState state;

	
	public IntroRobotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	/**
	 * An ObjectAnimator given a single value animates from the current translationY to that value,
	 * so this moves the view up by 210dp over 500ms from wherever it now sits. The view is only
	 * moved, not removed or hidden. The int cast truncates the pixel value, so at density 2.625
	 * the target is -551 rather than -551.25.
	 */
	private void slideOut() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
				-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics()));
		animator.setDuration(500);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Cleared only when the slide finishes, not when it starts.
				animating = false;
			}
		});
		animator.start();
	}

	/**
	 * The application context must be a MainApplication or the cast throws. Children are added in
	 * order, so the image sits left of the column, and the column holds text, dismiss button,
	 * checkbox and OK button from top to bottom.
	 */
	private void initViews(final Context context, AttributeSet attrs) {
		this.context = context;
		calendarModel = ((MainApplication) context.getApplicationContext()).getCalendarModel();
		this.state = IntroState.IDLE;

        Resources r = this.getResources(); 
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
        int robotWidthDp = 40; // robot width in dp
        int robotWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, robotWidthDp, r.getDisplayMetrics());
        int robotHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, r.getDisplayMetrics());
        
        // Main robot image
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 5dp on three sides and only 1dp at the bottom.
        params.setMargins(margin, margin, margin, bottomMargin);
        robotImage = new ImageView(context);
        robotImage.setLayoutParams(params);
        robotImage.setImageResource(ResourceIds.k4);
        this.addView(robotImage);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        layout.setLayoutParams(layoutParams);
        
        // Variable text to be shown typing
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		// Weight 1 lets the text take the column's leftover height, which pushes the buttons and
		// checkbox to their wrapped sizes below it.
		textParams.weight = 1.0f;
		float fontScale = context.getResources().getConfiguration().fontScale;
	
		textView = new TextView(context);
		textView.setLayoutParams(textParams);
		textView.setText("");
		// Dividing by fontScale cancels the user's system font scaling. At fontScale 1.3 this sets
		// about 10.77sp, which renders at roughly 14dp.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f / fontScale);
        layout.addView(textView);
        
        LinearLayout.LayoutParams dontShowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
    	        LinearLayout.LayoutParams.WRAP_CONTENT);
        dontShowButton = new MaterialButton(context);
        dontShowButton.setText(AppStrings.L6);
        dontShowButton.setLayoutParams(dontShowParams);
        layout.addView(dontShowButton);
        // The checkbox is read at click time, so creating it further below is fine, because clicks
        // can only arrive after initViews returns. A checked box turns the reminder off.
        dontShowButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				PreferenceStorage preferenceStorage = new PreferenceStorage(context);
				preferenceStorage.setIntelligentAssistantReminderActive(!dontShowCheckBox.isChecked());
				((MainApplication) context.getApplicationContext()).handleIntroAction();
				slideOut();
			}
		});
        
        dontShowCheckBox = new CheckBox(context);
        dontShowCheckBox.setText(AppStrings.u4);
        layout.addView(dontShowCheckBox);
        
        // OK button
        okButton = new MaterialButton(context);
        okButton.setText(AppStrings.o2);
        // Shares the same wrap-content params object as the dismiss button.
        okButton.setLayoutParams(dontShowParams);
        // Unlike the dismiss button, this saves the preference and slides out without calling
        // handleIntroAction.
        okButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				PreferenceStorage preferenceStorage = new PreferenceStorage(context);
				preferenceStorage.setIntelligentAssistantReminderActive(!dontShowCheckBox.isChecked());
				slideOut();
			}
		});
        layout.addView(okButton);
        
        addView(layout);
	}

	/**
	 * Runs the same initViews as the two-argument constructor.
	 */
	public IntroRobotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}
}
