/*
 * Shows the screen that advertises the paid edition. It lays out buy_pro, rewrites the seven
 * feature lines with a plus prefix and attaches BuyProClickListener to the buy button. Whenever
 * the header theme is updated, it also tints the screenshot area from the current theme.
 */
package com.cylevia;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.TextView;

import com.dorsanex.AppScreen;
import com.dorsanex.AppUtils;
import com.dorsanex.GenericActivity;

public class BuyProActivity extends GenericActivity {
	@Override
	protected final void updateHeaderTheme() {   
		// Runs the base header styling first, then paints the screenshot strip with the theme
		// background so both match.
		super.updateHeaderTheme();
		
		this.setViewBackgroundColor(R.id.pro_buy_screenshots_background, this.getController().getTheme().getBackgroundColor());
	}    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setupActivity(this);
		this.setContentView(R.layout.buy_pro);
		this.updateTopBar(AppScreen.BUY_PRO);

		// Each feature text loses every hyphen and gains a "+ " prefix; for example "- Backup"
		// becomes " Backup" and then "+  Backup", with two spaces.
		TextView t = (TextView)findViewById(R.id.pro_text_1);
		t.setText("+ " + t.getText().toString().replace("-", ""));
		TextView t2 = (TextView)findViewById(R.id.pro_text_2);
		t2.setText("+ " + t2.getText().toString().replace("-", ""));
		TextView t3 = (TextView)findViewById(R.id.pro_text_3);
		t3.setText("+ " + t3.getText().toString().replace("-", ""));
		TextView t4 = (TextView)findViewById(R.id.pro_text_4);
		t4.setText("+ " + t4.getText().toString().replace("-", ""));
		TextView t5 = (TextView)findViewById(R.id.pro_text_5);
		t5.setText("+ " + t5.getText().toString().replace("-", ""));
		TextView t6 = (TextView)findViewById(R.id.pro_text_6);
		t6.setText("+ " + t6.getText().toString().replace("-", ""));
		TextView t7 = (TextView)findViewById(R.id.pro_text_7);
		t7.setText("+ " + t7.getText().toString().replace("-", ""));
		this.findViewById(R.id.pro_buy).setOnClickListener(new BuyProClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the option_menu resource; returning true makes the menu show.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
