package com.dorsanex;

import app.cycle.SkinTheme;
import app.cycle2.CalendarModel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class LoginActivity extends GenericAppCompatActivity {

  /**
   * Reads the model straight from the application object, so the cast fails unless it is a
   * MainApplication.
   */
  @Override
  protected CalendarModel getDataStore() {
    return (((MainApplication) getApplicationContext()).getCalendarModel());
  }

  public void cancelLogin(View view) {
    finish();
  }

  public void forgotPassword(View view) {
    Intent intent = new Intent(NotificationAction.PASSWORD_RECOVERY.getClassName(LoginActivity.this));
    startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.J0);

    // Both backgrounds follow the selected SkinTheme, and E3 is hidden on every open.
    final SkinTheme selectedFeature = getDataStore().getSelectedFeature();
    findViewById(IdResources.m1).setBackgroundColor(selectedFeature.getBackgroundColor(this));
    findViewById(IdResources.o4).setBackgroundResource(selectedFeature.getBackgroundDrawableId(this));
    findViewById(IdResources.E3).setVisibility(View.GONE);
  }

}
