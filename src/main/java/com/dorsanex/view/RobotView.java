/*
 * Shows a robot icon, a message line and a close button in a row, and types messages into the line
 * one character at a time through a Handler. showStatus, showWorking and showStillWorking each
 * cancel pending typing and slide the view back to its resting position. Only when that slide ends
 * do they start a robot animation and the new message. bounce slides the view up out of place; it
 * runs when the close button is tapped, or two seconds after typing finishes while the close
 * button is hidden. typeRunnable and hideRunnable share messageText and charIndex, so typeText
 * resets both before scheduling.
 */
package com.dorsanex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cycle.CalendarDate;
import app.cycle2.CalendarModel;
import app.format.ButtonDrawables;

import com.dorsanex.AppDrawables;
import com.dorsanex.AppStrings;
import com.dorsanex.MainApplication;

public class RobotView extends LinearLayout {
	private TextView messageView;
	private ImageView robotImage;
	private ImageButton closeButton;
	private enum State {
		IDLE, SHOWING, HIDING, ANIMATING_TEXT, WAITING_FOR_CLOSE
	}
	private boolean busy;
	private long charDelay = 50;
	private CharSequence messageText;
	private int charIndex;
	private Handler handler = new Handler();
	/**
	 * Each tick shows the first charIndex characters and then increments. For "Hi" the ticks show
	 * "", "H" and "Hi", so a message of n characters takes n + 1 ticks of charDelay milliseconds.
	 */
	private Runnable typeRunnable = new Runnable() {
		@Override
		public void run() {
			messageView.setText(messageText.subSequence(0, charIndex++));
			if (charIndex <= messageText.length()) {
				handler.postDelayed(typeRunnable, charDelay);
			} else if (closeButton.getVisibility() == View.GONE) {
				handler.postDelayed(hideRunnable, 2000);
			}
		}
	};
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			bounce();
		}
	};
	private Context context;
	private State state;
	private CalendarModel calendarModel;

	public RobotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public RobotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrSet) {
		this.context = context;
		this.calendarModel = ((MainApplication) context.getApplicationContext()).getCalendarModel();
		this.state = State.IDLE;

		Resources r = getResources();
		// Converts 5 dp of side margin, 1 dp of vertical margin and a 40 dp button size into
		// pixels for this screen.
		int marginSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						5, r.getDisplayMetrics());
		int vertMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						1, r.getDisplayMetrics());
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						40, r.getDisplayMetrics());

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(marginSize, vertMargin, marginSize, vertMargin);
		params.gravity = Gravity.CENTER_VERTICAL;
		this.robotImage = new ImageView(context);
		this.robotImage.setLayoutParams(params);
		this.robotImage.setImageResource(AppDrawables.ROBOT_IMAGE);
		this.addView(this.robotImage);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the message take all the width left between the robot icon and the close
		// button.
		params.weight = 1;
		params.gravity = Gravity.CENTER_VERTICAL;
		this.messageView = new TextView(context);
		this.messageView.setLayoutParams(params);
		this.messageView.setText("");
		float fontScale = context.getResources().getConfiguration().fontScale;
		// Dividing by the font scale cancels the user's text scaling, so the message keeps the
		// size 14 sp has at scale 1, whatever the setting.
		this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14/fontScale);
		this.addView(this.messageView);

		params = new LayoutParams(size, size);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(marginSize, 0, marginSize, 0);
		this.closeButton = new ImageButton(context);
		this.closeButton.setLayoutParams(params);
		this.closeButton.setImageResource(AppDrawables.CLOSE_ICON);
		// Pressed-state background built from the selected skin.
		this.closeButton.setBackgroundDrawable(ButtonDrawables.createPressableDrawable(calendarModel.getSelectedFeature(), context));
		this.addView(this.closeButton);

		this.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bounce();
			}
		});
	}

	private void resetPosition(final AnimatorListenerAdapter endAnimationListener) {
		messageView.setText("");
		// Returns to translationY 0 over 500 ms. The text is cleared first so the old message does
		// not show during the slide, and the passed listener starts the next message once the
		// slide ends.
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 0);
		animator.setDuration(500);
		animator.addListener(endAnimationListener);
		animator.start();
	}

	private void bounce() {
		// Moves the view 70 dp up over 500 ms and clears busy when done; each show method sets
		// busy again once its reset slide ends.
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								-70, getResources().getDisplayMetrics()));
		animator.setDuration(500);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				busy = false;
			}
		});
		animator.start();
	}

	private void playWaveAnimation() {
		robotImage.setImageResource(AppDrawables.ROBOT_WAVE_ANIMATION);
		// The cast requires the resource to be an animation-list drawable; the frame animation
		// starts right after it is set.
		AnimationDrawable drawable = (AnimationDrawable) robotImage.getDrawable();
		drawable.start();
	}

	private void playTypingAnimation() {
		robotImage.setImageResource(AppDrawables.ROBOT_TYPING_ANIMATION);
		AnimationDrawable drawable = (AnimationDrawable) robotImage.getDrawable();
		drawable.start();
	}

	public void typeText(CharSequence text) {
		// Both callbacks are removed so an earlier message's typing or scheduled bounce cannot
		// interleave with the new one.
		handler.removeCallbacks(typeRunnable);
		handler.removeCallbacks(hideRunnable);
		messageText = text;
		charIndex = 0;
		messageView.setText("");
		handler.postDelayed(typeRunnable, charDelay);
	}

	public void showStatus() {
		handler.removeCallbacks(typeRunnable);
		handler.removeCallbacks(hideRunnable);
		// A visible close button also stops the automatic bounce after typing.
		closeButton.setVisibility(VISIBLE);
		final String reaction;
		String reaction2 = context.getString(AppStrings.STATUS_DEFAULT);
		final CalendarDate today = CalendarDate.today();
		// Priority: a pregnancy covering today, then any stored pregnancy, then the default status
		// text.
		if (calendarModel.isInAnyPregnancy(today))
			reaction2 = context.getString(AppStrings.STATUS_IN_PREGNANCY);
		else if (calendarModel.hasPregnancies())
			reaction2 = context.getString(AppStrings.STATUS_HAS_PREGNANCIES);
		reaction = reaction2;
		resetPosition(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				busy = true;
				playWaveAnimation();
				// The greeting, second greeting and status are joined with single spaces into one
				// typed message.
				typeText(context.getString(AppStrings.GREETING).concat(" ")
						.concat(context.getString(AppStrings.GREETING_SECOND)).concat(" ")
						.concat(reaction));
			}
		});
	}

	public void showWorking() {
		handler.removeCallbacks(typeRunnable);
		handler.removeCallbacks(hideRunnable);
		// With the close button hidden, this message bounces away on its own two seconds after it
		// is fully typed.
		closeButton.setVisibility(GONE);
		resetPosition(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				busy = true;
				playTypingAnimation();
				typeText(context.getString(AppStrings.WORKING));
			}
		});
	}

	public void showStillWorking() {
		handler.removeCallbacks(typeRunnable);
		handler.removeCallbacks(hideRunnable);
		// Same sequence as showWorking, differing only in the message.
		closeButton.setVisibility(GONE);
		resetPosition(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				busy = true;
				playTypingAnimation();
				typeText(context.getString(AppStrings.STILL_WORKING));
			}
		});
	}

	public enum Reaction { NONE, GREETING, WORKING, STILL_WORKING };
}
