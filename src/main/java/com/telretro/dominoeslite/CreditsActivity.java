/*
 * Shows the credits layout and, when the drawable factory loads from the themes XML, sets a themed
 * background bitmap on its root; any load failure is only logged.
 */
package com.telretro.dominoeslite;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import com.telretro.dominoeslite.loaders.DrawableFactory;

/**
 * The credits activity.
 */
public class CreditsActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView below, since Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/* Try to initialise the DrawableFactory */
		DrawableFactory temp_dFactory = null;
		try {
			temp_dFactory = DrawableFactory.load(getApplication(), getResources().getXml(R.xml.drawable_themes));
		} catch (Resources.NotFoundException e) {
			Log.e("CreditsPage", "Could not initialise DrawableFactory, NotFoundException thrown: " + e.getMessage());
		} catch (Exception e) {
			Log.e("CreditsPage", "Could not initialise DrawableFactory, Exception thrown: " + e.getMessage());
		}
		
		setContentView(R.layout.credits);
		
		final LinearLayout temp_rootLinLay = (LinearLayout) findViewById(R.id.credits_root);
		// A failed load leaves the factory null, so the layout keeps its own background.
		if (temp_dFactory != null)
			temp_rootLinLay.setBackgroundDrawable(temp_dFactory.getBitmapDrawable(getApplication(), R.drawable.theme01_background));
	}
}
