package com.telretro.dominoeslite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telretro.dominoeslite.loaders.DrawableFactory;
import com.telretro.dominoeslite.loaders.ThemeElement;

/**
 * The help screen activity. Shows a tutorial about the game to the user in a 5-page wizard.
 */
public class HelpActivity extends Activity {
	
	private int currentPage;
	private int[] layoutIds;
	private String previousThemeName;
	
	private void showPage(final int pageNo) {
		// Clamps to 0..layoutIds.length−1; Next on the last page stays there and a negative index
		// becomes 0.
		currentPage = (pageNo >= 0) ? pageNo : 0;
		currentPage = (currentPage < layoutIds.length) ? currentPage : (layoutIds.length - 1);
		setContentView(layoutIds[currentPage]);
		
		/* On the last (the Block-Type page), the available Block Types will be shown. The icons/pictures for that have to be set somehow. */
		if (currentPage == layoutIds.length - 1) {
			/* Try to initialise the DrawableFactory */
			DrawableFactory temp_dFactory = null;
			// The factory is loaded again each time the block-type page is shown.
			try {
				temp_dFactory = DrawableFactory.load(getApplication(), getResources().getXml(R.xml.drawable_themes));
			} catch (Resources.NotFoundException e) {
				Log.e("HelpActivity", "Could not initialise DrawableFactory, NotFoundException thrown: " + e.getMessage());
			} catch (Exception e) {
				Log.e("HelpActivity", "Could not initialise DrawableFactory, Exception thrown: " + e.getMessage());
			}

			/* Get all the image views. */
			final ImageView temp_blockstandard = (ImageView) findViewById(R.id.help_blockimg_standard);
			final ImageView temp_blockfinisher = (ImageView) findViewById(R.id.help_blockimg_finisher);
			final ImageView temp_blockstopper = (ImageView) findViewById(R.id.help_blockimg_stopper);
			final ImageView temp_blockexploder = (ImageView) findViewById(R.id.help_blockimg_exploder);
			final ImageView temp_blocksplitter = (ImageView) findViewById(R.id.help_blockimg_splitter);
			final ImageView temp_blocktumbler = (ImageView) findViewById(R.id.help_blockimg_tumbler);
			final ImageView temp_blockbridger = (ImageView) findViewById(R.id.help_blockimg_bridger);
			
			/* Set all the images */
			if (temp_dFactory != null) {
				temp_blockstandard.setImageDrawable(temp_dFactory.getDrawable(this, ThemeElement.Block_Standard_Upright));
				temp_blockfinisher.setImageDrawable(temp_dFactory.getDrawable(this, ThemeElement.Block_Finisher_Upright));
				temp_blockstopper.setImageDrawable(temp_dFactory.getDrawable(this, ThemeElement.Block_Stopper_Upright));
				temp_blockexploder.setImageDrawable(temp_dFactory.getDrawable(this, ThemeElement.Block_Exploder_Upright));
				temp_blocksplitter.setImageDrawable(temp_dFactory.getDrawable(this, ThemeElement.Block_Splitter_Upright));
				temp_blocktumbler.setImageDrawable(temp_dFactory.getDrawable(this, ThemeElement.Block_Tumbler_Upright));
				temp_blockbridger.setImageDrawable(temp_dFactory.getDrawable(this, ThemeElement.Block_Bridger_Upright));
			}
		}
	}
	
	/**
	 * Triggers the CreditsActivity when the user pressed the Exit-button.
	 * @param v	Required for the OnClickListener.
	 */
	public void HelpscreenExitButtonPressed( View v ) {
		// The help activity is not finished here, so it stays beneath the credits.
		startActivity(new Intent(this, CreditsActivity.class));
    }
    
	/**
	 * Goes to the next page of the help activity as soon as the button assigned to this function is pressed.
	 * @param v	Required for the OnClickListener.
	 */
    public void HelpscreenNextButtonPressed( View v ) {
    	showPage(currentPage + 1);
    }
    
	/**
	 * Goes to the previous page of the help activity as soon as the button assigned to this function is pressed.
	 * @param v	Required for the OnClickListener.
	 */
    public void HelpscreenPrevButtonPressed( View v ) {
    	showPage(currentPage - 1);
    }
    
    /**
     * Skips to the "Block-Type" page (which is the last page).
     * @param v The view that triggered the activity.
     */
    public void HelpscreenTypesButtonPressed( View v ) {
    	showPage(layoutIds.length - 1);
    }
    
    /**
     * Restores the theme that was active before the help screen and closes it.
     */
    @Override
	public void onBackPressed() {
    	// The factory is null when loading failed; previousThemeName is set only when it loaded in
    	// onCreate.
    	if (DrawableFactory.getInstance() != null)
    		DrawableFactory.getInstance().setTheme(previousThemeName);
		// Back always closes the help screen, from any page.
		finish();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Load the DrawableFactory, remember the current theme and switch to the help theme. */
		DrawableFactory temp_dFactory = null;
		try {
			temp_dFactory = DrawableFactory.load(getApplication(), getResources().getXml(R.xml.drawable_themes));
		} catch (Resources.NotFoundException e) {
			Log.e("HelpActivity", "Could not initialise DrawableFactory, NotFoundException thrown: " + e.getMessage());
		} catch (Exception e) {
			Log.e("HelpActivity", "Could not initialise DrawableFactory, Exception thrown: " + e.getMessage());
		}
		if (temp_dFactory != null) {
			// The current theme is recorded before switching to "help" so onBackPressed can
			// restore it.
			previousThemeName = temp_dFactory.getThemeName();
			temp_dFactory.setTheme("help");
		}
		
		// Must precede showPage, whose setContentView would otherwise make this call fail.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		layoutIds = new int[] {R.layout.helpscreen01, R.layout.helpscreen02, R.layout.helpscreen03, R.layout.helpscreen04, R.layout.helpscreen05};
		
		/* Check whether we have a saved state. If so, load it. */
		currentPage = 0;
		// The "_currentLayout" key must match the one written in onSaveInstanceState.
		if (savedInstanceState != null)
			currentPage = savedInstanceState.getInt("_currentLayout", 0);
		
		/* Show the wanted page. */
		showPage(currentPage);
	}
	
	/**
	 * Stores the page index under the key onCreate reads back after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		/* Save the currently viewed page. */
		outState.putInt("_currentLayout", currentPage);
	}
}
