package com.telretro.dominoeslite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.telretro.dominoeslite.loaders.DrawableFactory;

/**
 * This activity is run by the OS when the user starts the application.
 * Without a saved state, it acts as a splash screen for the first few seconds and then runs the main menu (by activating the MainMenuHandler class).
 * With a saved state, it shows the main menu directly.
 */
public class Dominoes extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede either setContentView call below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/* Try to initialise the DrawableFactory */
		DrawableFactory temp_dFactory = null;
		try {
			temp_dFactory = DrawableFactory.load(getApplication(), getResources().getXml(R.xml.drawable_themes));
		} catch (Resources.NotFoundException e) {
			Log.e("Dominoes", "Could not initialise DrawableFactory, NotFoundException thrown: " + e.getMessage());
		} catch (Exception e) {
			Log.e("Dominoes", "Could not initialise DrawableFactory, Exception thrown: " + e.getMessage());
		}
		
		// A null state means a fresh launch; a recreated activity (e.g. after rotation) gets a
		// bundle and skips the splash.
		if (savedInstanceState == null) {
			/* Without a saved state, show the splash screen first. */
			
			setContentView(R.layout.loading);
			
			/* In the meantime, set the background drawable, start the splash screen animation and trigger the MainMenuHandler after a delay. */
			final LinearLayout temp_rootLinLay = (LinearLayout) findViewById(R.id.splashLoader_parentLinLay);
			if (temp_dFactory != null) {
				temp_rootLinLay.setBackgroundDrawable(temp_dFactory.getBitmapDrawable(getApplication(), R.drawable.theme01_background));
				// Called only after the background drawable has been set on the layout.
				temp_dFactory.keepBackground();
			}
			
			final View temp_levelimg = findViewById(R.id.splashLoader_levelImage);
			final Animation temp_anim = AnimationUtils.loadAnimation(this, R.anim.splash_fade);
			temp_levelimg.startAnimation(temp_anim);
			
			final MainMenuHandler temp_mainMenuHandler = new MainMenuHandler(this);
			temp_mainMenuHandler.removeMessages(0);
			// Message 0 reaches MainMenuHandler 2600 ms later, while the splash fade animation
			// runs.
			temp_mainMenuHandler.sendMessageDelayed(temp_mainMenuHandler.obtainMessage(0), 2600);
		} else {
			/* With a saved state, skip the splash screen and show the main menu. */
			
			setContentView(R.layout.main);
			// The main menu layout is shown directly here, with the same themed background as the
			// splash.
			final View temp_rootRelLay = findViewById(R.id.mainmenu_parentRelLay);
			if (temp_dFactory != null) {
				temp_rootRelLay.setBackgroundDrawable(temp_dFactory.getBitmapDrawable(getApplication(), R.drawable.theme01_background));
				temp_dFactory.keepBackground();
			}
		}
	}
	
	/**
	 * Starts the help screen activity as soon as the button assigned to this function is pressed.
	 * @param v	Required for the OnClickListener.
	 */
    public void startHelpScreen( View v ) {
    	/* Start the HelpActivity. */
        startActivity(new Intent(this, HelpActivity.class));
    }
    
	/**
	 * Starts the level group select screen as soon as the button assigned to this function is pressed.
	 * @param v	Required for the OnClickListener.
	 */
    public void startNewGame( View v ) {
    	/* Start the LevelGroupSelectActivity. */
        startActivity(new Intent(this, LevelGroupSelectActivity.class));
    }

	/**
	 * Calls the activity to show the settings to the user.
	 * @param v	The view that called the method.
	 */
	public void startSettingsActivity(View v) {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	/**
	 * Starts the upgrade screen as soon as the button assigned to this function is pressed.
	 * @param v	Required for the OnClickListener.
	 */
	public void startUpgradeScreen(View v) {
		startActivity(new Intent(this, UpgradeAdPage.class));
	}
}
