package com.telretro.dominoeslite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.telretro.dominoeslite.loaders.DrawableFactory;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads for each level group a name and image from the levelgroups.xml file in the res/xml/ directory and shows it via the adapter to the user.
 */
public class LevelGroupSelectActivity extends Activity {
	/** Instance of the Adapter class.  Handles loading and unloading groups as they are called for. */
	private LevelGroupAdapter groupAdapter;
	
	/** Main view of the activity */
	private LinearLayout rootLayout;
	
	/** This layout's gallery widget for viewing groups. */
	private Gallery groupGallery;
	
	/** The number of unlocked (playable) groups. */
	private int unlockedGroupCount;
	
	/** The number of the highest unlocked group. */
	protected int highestUnlockedGroup;
	
	/**
	 * This vector holds all the level group files in String format, read from the levelgroups.xml resources file.
	 */
	private Vector levelFiles = new Vector();
	
	/**
	 * Holds the corresponding level counts as Integer values. That means, level group number 12 has 20 levels when levelCounts[12] = 20.
	 */
	private Vector levelCounts = new Vector();
	
	/**
	 * Determines how many level groups are unlocked.
	 */
	private void updateUnlockedGroups() {
		/* Accessor for all our saved data */
		final SharedPreferences settings = getSharedPreferences("DominoesPrefs", MODE_PRIVATE);
		
		// Takes the highest cleared group, plus one: with 10-level groups and progress 10, 3, 0,
		// the loop gives 1, then 2 unlocked.
		unlockedGroupCount = 0;
		for (int i = 0; i < levelCounts.size(); i++) {
			/* For each group check if the last level has been cleared.  if it
			 * has, the following group is unlocked.
			 */
			final int levelNum = settings.getInt("maxPassedLevel" + levelFiles.get(i), 0);
			// A group counts as cleared once stored progress reaches its level count; a group of 0
			// levels is always cleared.
			if (((Integer) levelCounts.get(i)).intValue() <= levelNum) {
				unlockedGroupCount = i + 1;
			}
		}
		
		unlockedGroupCount += 1; // Account for initial 1 group being unlocked
		// 1-based; callers subtract 1 for the gallery position.
		highestUnlockedGroup = unlockedGroupCount;
		
		/* Never unlock more groups than there are. */
		if (highestUnlockedGroup > levelFiles.size())
			highestUnlockedGroup = levelFiles.size();
		// Clearing every group would give size + 1; with no groups both counts end at 0.
		if (unlockedGroupCount > levelFiles.size())
			unlockedGroupCount = levelFiles.size();
	}
	
	/**
	 * This function gets the level information out of the "levelgroups.xml" file in the res/xml/ directory and assigns the file names, image names and level counts to the corresponding Vectors.
	 */
	private void loadLevelGroups() {
		final XmlResourceParser parser = getResources().getXml(R.xml.levelgroups);

		try {
			// Moves past the document start so the loop inspects real tags.
			parser.next();
			int eventType = parser.getEventType();
			
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if ((parser.getEventType() == XmlResourceParser.START_TAG)
					&& (parser.getName().contentEquals("levelgroup"))) {
					/* Add the level group to the adapter. */
					final String group_name = getResources().getString(parser.getAttributeResourceValue(null, "name", -1));
					final String group_file = parser.getAttributeValue(null, "file");
					final String group_image = parser.getAttributeValue(null, "image");
					// A missing numLevels reads as 0, which makes that group count as cleared.
					final int group_numlevels = parser.getAttributeIntValue(null, "numLevels", 0);
					
					// levelFiles, levelCounts and the adapter are filled in the same order, so one
					// index refers to the same group in all three.
					levelFiles.add(group_file);
					levelCounts.add(new Integer(group_numlevels));
					groupAdapter.addGroup(group_name, group_image);
				}
				
				eventType = parser.next();
			}
			
			parser.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives back the file name of the level group.
	 * @param levelFileNumber	The number of the level group file whose name should be returned.
	 * @return	The level group file name that corresponds to the asked index.
	 */
	public final String getLevelFile(final int levelFileNumber) {
		// The index must be below the number of loaded groups, or Vector.get throws.
		return (String) levelFiles.get(levelFileNumber);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request code 2 with RESULT_OK refreshes the unlock state and opens the upgrade
		// page.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			/* Refresh the unlocked groups. */
			updateUnlockedGroups();
			groupAdapter.setUnlockedCount(unlockedGroupCount);
			// The adapter is set again so the gallery rebuilds its items with the new unlocked
			// count.
			groupGallery.setAdapter(groupAdapter);
			groupGallery.setSelection(highestUnlockedGroup - 1);
			
			/* Show the upgrade page. */
			startActivity(new Intent(this, UpgradeAdPage.class));
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Try to initialise the DrawableFactory */
		DrawableFactory temp_dFactory = null;
		try {
			temp_dFactory = DrawableFactory.load(getApplication(), getResources().getXml(R.xml.drawable_themes));
		} catch (Resources.NotFoundException e) {
			Log.e("LevelGroupSelectActivity", "Could not initialise DrawableFactory, NotFoundException thrown: " + e.getMessage());
		} catch (Exception e) {
			Log.e("LevelGroupSelectActivity", "Could not initialise DrawableFactory, Exception thrown: " + e.getMessage());
		}
		
		/* First, create the view. */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must come before this call.
		setContentView(R.layout.levelgroup_loader);
		
		/* Create the gallery and apply a custom adapter. */
		groupGallery = (Gallery) findViewById(R.id.levelgroupLoader_container);
		rootLayout = (LinearLayout) findViewById(R.id.levelgroupLoader_root);
		// Must exist before loadLevelGroups, which adds every group to it.
		groupAdapter = new LevelGroupAdapter(this, this);
		
		/* Set background to the default theme. */
		if (temp_dFactory != null) {
			rootLayout.setBackgroundDrawable(temp_dFactory.getBitmapDrawable(getApplication(), R.drawable.theme01_background));
			temp_dFactory.keepBackground();
		}
		
		loadLevelGroups();
		// Depends on the vectors filled by loadLevelGroups.
		updateUnlockedGroups();
		
		groupAdapter.setUnlockedCount(unlockedGroupCount);
		
		/* Apply the adapter and show the highest unlocked group. */
		groupGallery.setAdapter(groupAdapter);
		// Gallery positions are 0-based, hence the −1.
		groupGallery.setSelection(highestUnlockedGroup - 1);
		
		groupGallery.setOnItemClickListener(new LevelGroupItemClickListener(this));
	}
	
	/**
	 * Starts the upgrade screen as soon as the button assigned to this function is pressed.
	 * @param v	Required for the OnClickListener.
	 */
	public void startUpgradeScreen( View v ) {
    	/* Start the UpgradeAdPage. */
        startActivity(new Intent(this, UpgradeAdPage.class));
    }
}
