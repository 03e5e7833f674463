/*
 * Lock screen that checks an entered passcode against the password in the calendar model's
 * settings and is colored by the selected skin; login, cancelLogin and forgotPassword are view
 * click handlers.
 */
package com.dorsanex;

import app.cycle.Skin;
import app.cycle2.CalendarModel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class LoginActivity extends GenericAppCompatActivity {

  @Override
  protected CalendarModel getDataStore() {
    return (((MainApplication) getApplicationContext()).getCalendarModel());
  }

  public void cancelLogin(View view) {
    finish();
  }

  /** The unlock button: the right passcode unlocks and closes the lock screen, a wrong one shows E3. */
  public void login(View view) {
    EditText passwordField = findViewById(IdResources.loginPassword);
    // Exact, case-sensitive string comparison; a null stored password never matches.
    if (passwordField.getText().toString().equals(getDataStore().getSettings().getPassword())) {
      getMainApp().getTracker().lock();
      finish();
    } else {
      findViewById(IdResources.E3).setVisibility(View.VISIBLE);
    }
  }

  public void forgotPassword(View view) {
    // The string returned by getClassName becomes the intent's action.
    Intent intent = new Intent(NotificationAction.PASSWORD_RECOVERY.getClassName(LoginActivity.this));
    startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.J0);

    final Skin selectedFeature = getDataStore().getSelectedFeature();
    findViewById(IdResources.m1).setBackgroundColor(selectedFeature.getBackgroundColor(this));
    findViewById(IdResources.o4).setBackgroundResource(selectedFeature.getResourceIdT(this));
    // Hidden at start so the message appears only after a failed attempt.
    findViewById(IdResources.E3).setVisibility(View.GONE);
  }

}
