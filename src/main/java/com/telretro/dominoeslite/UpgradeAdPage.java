/*
 * Shows a full-screen upgrade page with the themed background from the shared DrawableFactory,
 * plus a buy handler that opens a store listing. If the factory fails to load, the error is logged
 * and the page still appears.
 */
package com.telretro.dominoeslite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.telretro.dominoeslite.loaders.DrawableFactory;

public class UpgradeAdPage extends Activity {
	
	/**
	 * Sends a market URI with ACTION_VIEW, leaving the system to choose an app that can open the
	 * listing.
	 */
	public void BuyButtonPressed(View v) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.dominoes"));
		startActivity(marketIntent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be removed before setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Initialise DrawableFactory
		DrawableFactory factory = null;
		try {
			factory = DrawableFactory.load(getApplication(), getResources().getXml(R.xml.drawable_themes));
		} catch (Resources.NotFoundException e) {
			Log.e("UpgradePage", "Could not initialise DrawableFactory, NotFoundException thrown: " + e.getMessage());
		} catch (Exception e) {
			Log.e("UpgradePage", "Could not initialise DrawableFactory, Exception thrown: " + e.getMessage());
		}
		
		setContentView(R.layout.full_ad);
		
		LinearLayout bg = (LinearLayout) findViewById(R.id.fullad_root);
		// This uses the same themed background as the level select screen; if loading failed
		// above, the page shows without it.
		if (factory != null)
			bg.setBackgroundDrawable(factory.getBitmapDrawable(getApplication(), R.drawable.theme01_background));
	}
}
