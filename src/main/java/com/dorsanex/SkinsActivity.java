/*
 * Skin chooser screen: each skin view opens a preview that offers Select for skins the user has
 * and Buy for the rest, but Buy only when in-app billing is supported. Purchase events reach
 * SkinsPurchaseObserver through BillingEvents, registered in onCreate and onStart and unregistered
 * in onStop. onStart rebuilds every label and highlight from the controller, so a purchase or
 * selection shows up after the screen is shown again.
 */
package com.dorsanex;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevia.R;
import com.dorsanex.billing.BillingEvents;
import com.dorsanex.billing.InAppBillingService;
import com.dorsanex.data.Controller;
import com.dorsanex.model.Skin;

import java.util.List;

public class SkinsActivity extends GenericActivity {
	InAppBillingService billingService;
	/**
	 * Set once in onCreate from the billing service's support check. It decides whether Buy is
	 * offered at all.
	 */
	boolean billingAvailable;
	private Handler handler;
	private SkinsPurchaseObserver billingListener;

	void showSkinPreview(Skin skin) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ImageView previewImageView = new ImageView(this);
		previewImageView.setImageResource(skin.getPreviewImage());
		builder.setView(previewImageView);
		// Available skins get Select. Other skins get Buy only when billing is supported, and
		// otherwise the preview offers just Cancel.
		if (getController().isSkinAvailable(skin)) {
			builder.setPositiveButton(getString(R.string.select), new SkinSelectListener(this, skin));
		} else if (billingAvailable) {
			builder.setPositiveButton(getString(R.string.buy), new SkinBuyListener(this, skin));
		}
		builder.setNeutralButton(getString(R.string.cancel), new SkinPreviewCancelListener(this));
		builder.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.setupActivity(this);
		setContentView(R.layout.skins);
		
		handler =  new Handler();
		billingListener = new SkinsPurchaseObserver(this, handler);
		
		billingService = new InAppBillingService();
		billingService.setContext(this);
		BillingEvents.register(billingListener);
		billingAvailable = billingService.checkBillingSupported();
		
		setTitle(AppEdition.getAppName(this) + " - " + getString(R.string.skins));
		
		findViewById(R.id.close).setOnClickListener(new SkinsCloseClickListener(this));
		
		for (Skin skin: Skin.values()) {
			findViewById(skin.getViewId()).setOnClickListener(new SkinClickListener(this, skin));
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		billingService.unbind();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		BillingEvents.register(billingListener);
		
		// update skins status
		Skin[] skins = Skin.values();
		Controller controller = getController();
		Skin currentSkin = controller.getSkin();
		List<Skin> ownedSkins = controller.getOwnedSkins();
		for (Skin skin: skins) {
			TextView skinName = (TextView)findViewById(skin.getLabelId());
			String skinText = "#" + skin.getNumber();
			// A skin's label starts as "#" plus its number, and prefixes are added in turn. A
			// purchasable, unowned skin 3 with billing available becomes "Buy #3". A free or owned
			// one becomes "Select #3". A free, purchasable, unowned skin gets both prefixes:
			// "Select Buy #3".
			if (billingAvailable && skin.isPurchasable() && !ownedSkins.contains(skin)) {
				skinText = getString(R.string.buy) + " " + skinText;
			}
			if (skin.isFree() || ownedSkins.contains(skin)) {
				skinText = getString(R.string.select) + " " + skinText;
			}
			skinName.setText(skinText);
			View skinView = findViewById(skin.getViewId());		
			// The current skin is shown on a black background with a bold label. All others are
			// reset to white and normal, so only one stays highlighted.
			if (currentSkin == skin) {
				skinView.setBackgroundColor(0xFF000000);
				skinName.setTypeface(null, Typeface.BOLD);
			} else {
				skinView.setBackgroundColor(0xFFFFFFFF);
				skinName.setTypeface(null, Typeface.NORMAL);
			}
		}		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		BillingEvents.unregister();
	}	
	
}
