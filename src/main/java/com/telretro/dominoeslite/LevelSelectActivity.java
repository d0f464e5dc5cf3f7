/*
 * Shows a grid of levels read from an XML resource named by the launching intent, and unlocks
 * levels up to one past the highest passed level stored in shared preferences. Tapping a level
 * goes through LevelItemClickListener to startLevel, which shows a loading dialog and launches
 * GameField for a result. onActivityResult dismisses that dialog and records a win by raising the
 * stored maximum. It then refreshes the grid and either chains into another level or returns group
 * completion to the caller. The dialog field also guards against launching twice, and saved state
 * keeps the selected level, completion flag and group number across recreation.
 */
package com.telretro.dominoeslite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.GridView;

import com.telretro.dominoeslite.Utility.LevelAdapter;
import com.telretro.dominoeslite.loaders.DrawableFactory;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LevelSelectActivity extends Activity {

	/**
	 * Only handed to the level adapter when it is created.
	 */
	private GameTimer progress;
	
	private String levelsFile;
	private int selectedLevel;
	/**
	 * Number of levels passed in this group; levels 1 to maxPassedLevel+1 are playable, so a value
	 * of 3 unlocks levels 1 to 4.
	 */
	private int maxPassedLevel;
	private int levelGroupNumber = 0;
	/**
	 * Level resource names in document order; level n is stored at index n-1.
	 */
	private Vector levelNames;
	private GridView gridView;
	private LevelAdapter levelAdapter;

	/**
	 * Non-null while a level launch is pending; startLevel refuses a new launch until
	 * onActivityResult, onBackPressed or onStop clears it.
	 */
	private ProgressDialog progressDialog = null;
	private boolean launchingLevel = false;
	/**
	 * Set by the win that first raises maxPassedLevel to the level count; after that, any result
	 * that does not chain into another level finishes this screen and reports completion.
	 */
	private boolean groupComplete = false;

	/**
	 * Walks the XML, appending each level element's name attribute and adding one adapter entry
	 * per level, so levelAdapter must exist before this runs. A parse or IO error is logged and
	 * keeps whatever levels were read before it.
	 */
	private void loadLevels(String filename) {
		levelNames = new Vector();

		// XML structure loading
		XmlResourceParser parser = getResources().getXml(getResources().getIdentifier(filename, "xml", getPackageName()));
		try {
			parser.next();
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().contentEquals("level")) {
						String levelName = parser.getAttributeValue(null, "name");
						levelNames.add(levelName);
						levelAdapter.addLevel();
					} 
					else if (parser.getName().contentEquals("background")) {
					}
				}
				eventType = parser.next();
			}
			parser.close();
		} catch (XmlPullParserException e) {
			Log.e("LevelSelectActivity", "XmlPullParserException");
		} catch (IOException e) {
			Log.e("LevelSelectActivity", "IOException");
		}
	}

	public final String getLevelName(int levelNumber) {
		return (String) this.levelNames.elementAt(levelNumber);
	}

	public final void startLevel(int levelNumber) {
		// Calling Activity of GameField Level
		if (levelNumber <= maxPassedLevel + 1 && progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.progress_msg_loading), true);
			selectedLevel = levelNumber;
			launchingLevel = true;
			Intent i = new Intent(this, GameField.class);
			// The level's XML resource id is resolved from its name, looked up at the 1-based
			// position minus one.
			i.putExtra("com.telretro.dominoeslite.level", getResources().getIdentifier((String) levelNames.elementAt(levelNumber - 1), "xml", getPackageName()));
			i.putExtra("com.telretro.dominoeslite.levelname", (String) levelNames.elementAt(levelNumber - 1));
			i.putExtra("com.telretro.dominoeslite.levelnumber", levelNumber);
			i.putExtra("com.telretro.dominoeslite.levelgroupnumber", levelGroupNumber);
			// The hint flag is true only for the newest unlocked level.
			i.putExtra("com.telretro.dominoeslite.hint", (levelNumber == (maxPassedLevel + 1)));
			i.putExtra("com.telretro.dominoeslite.islastlevel", levelNumber == levelNames.size());
			// Request code 1 is the only one onActivityResult handles.
			startActivityForResult(i, 1);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The loading dialog is dropped on every result, which also re-enables startLevel.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Passing Game Field Success
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data.getBooleanExtra("winResult", false)) {
				int oldMax = maxPassedLevel;
				// Only winning the frontier level advances progress; replaying an earlier level
				// leaves the maximum unchanged, and the clamp keeps it within the level count.
				if (selectedLevel == maxPassedLevel + 1) {
					maxPassedLevel++;
					
					if (maxPassedLevel > levelNames.size())
						maxPassedLevel = levelNames.size();
					
					SharedPreferences prefs = getSharedPreferences("DominoesPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// The key carries the levels file name, so each group keeps its own progress.
					editor.putInt("maxPassedLevel"+this.levelsFile, maxPassedLevel);
					editor.commit();
				}
				levelAdapter.setUnlockedCount(maxPassedLevel+1);
				gridView.invalidateViews();
				// Comparing with oldMax makes completion fire only on the win that finished the
				// group, not on later replays of any level.
				if (maxPassedLevel == levelNames.size() && maxPassedLevel > oldMax)
					groupComplete   = true;
				// Chained launches go back through startLevel, which reopens the dialog and uses
				// the same request code.
				if (data.getBooleanExtra("playNextLevel", false))
					startLevel(selectedLevel + 1);
				else if (data.getBooleanExtra("replayLevel", false))
					startLevel(selectedLevel);
				else if (groupComplete) {
					Intent intent = new Intent();
					intent.putExtra("groupComplete", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			// Passing Level Fail
			else {
				// A loss still reports completion if an earlier win in this session completed the
				// group.
				if (groupComplete) {
					Intent intent = new Intent();
					intent.putExtra("groupComplete", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}
	
	public void onBackPressed() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		try {
			// Before leaving, the shared factory is asked to release drawables; failures are
			// logged and the screen closes anyway.
			DrawableFactory factory = DrawableFactory.load(getApplication(), getResources().getXml(R.xml.drawable_themes));
			factory.releaseUnused();
		} catch (Resources.NotFoundException e) {
			Log.e("LevelSelectActivity", "Could not retrieve DrawableFactory, NotFoundException thrown: " + e.getMessage());
		} catch (Exception e) {
			Log.e("LevelSelectActivity", "Could not retrieve DrawableFactory, Exception thrown: " + e.getMessage());
		}
		finish();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DrawableFactory factory = null;
		try {
			factory = DrawableFactory.load(getApplication(), getResources().getXml(R.xml.drawable_themes));
		} catch (Resources.NotFoundException e) {
			Log.e("LevelSelectActivity", "Could not initialise DrawableFactory, NotFoundException thrown: " + e.getMessage());
		} catch (Exception e) {
			Log.e("LevelSelectActivity", "Could not initialise DrawableFactory, Exception thrown: " + e.getMessage());
		}

		// Drawables are released only on a fresh start, not when recreated from saved state.
		if (savedInstanceState == null && factory != null)
			factory.releaseUnused();
		
		progress = new GameTimer();
		
		Bundle parms = getIntent().getExtras();
		levelsFile = parms.getString("com.telretro.dominoeslite.levelsfile");
		levelGroupNumber = parms.getInt("com.telretro.dominoeslite.levelgroupnumber");

		SharedPreferences prefs = getSharedPreferences("DominoesPrefs", Context.MODE_PRIVATE);

		if (savedInstanceState == null)
			selectedLevel = 0;
		else {
			// Restored values replace the intent's group number and the defaults.
			selectedLevel = savedInstanceState.getInt("_selectedLevel", 0);
			groupComplete = savedInstanceState.getBoolean("_passedLastFinish", false);
			levelGroupNumber = savedInstanceState.getInt("_levelsNumber", 0);
		}
		
		// Detecting Max level passed
		maxPassedLevel = prefs.getInt("maxPassedLevel"+levelsFile, 0);

		// The title must be removed before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.level_loader);
		
		if (factory != null) {
			findViewById(R.id.levelLoader_root).setBackgroundDrawable(factory.getBitmapDrawable(getApplication(), R.drawable.theme01_background));
			factory.keepBackground();
		}
		
		gridView = (GridView) findViewById(R.id.levelLoader_gridview);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The adapter starts with maxPassedLevel+1 levels unlocked; loadLevels then adds the level
		// entries.
		levelAdapter = new LevelAdapter(this, maxPassedLevel+1, progress, dm.density);
		loadLevels(levelsFile);
		gridView.setOnItemClickListener(new LevelItemClickListener(this));
		gridView.setAdapter(levelAdapter);
	}
	public void onSaveInstanceState(Bundle bundle) {
		// These keys match the ones onCreate reads back.
		bundle.putInt("_selectedLevel", selectedLevel);
		bundle.putBoolean("_passedLastFinish", groupComplete);
		bundle.putInt("_levelsNumber", levelGroupNumber);
	}
	public void onStop() {
		super.onStop();
		// Clearing the dialog here also resets the launch guard for when the screen returns.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
