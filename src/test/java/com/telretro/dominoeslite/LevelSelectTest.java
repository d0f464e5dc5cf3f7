/*
 * Drives the two selection screens, the group gallery and a group's level grid, building each with
 * Robolectric and clicking through its adapter. Progress is kept in DominoesPrefs under
 * maxPassedLevel plus the levels file name, and medals in DominoesScores, so tests seed those
 * stores before building an activity and read them after calling onActivityResult. Request code 2
 * brings a group's result back to the gallery and code 1 a level's result back to the grid;
 * started activities are read from the shadow and not launched.
 */
package com.telretro.dominoeslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectTest {
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static int resourceOf(View view) {
		// The id of the background drawable, which tells an enabled button from an inactive one.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void click(AdapterView<?> list, int position) {
		// performItemClick needs a view, so the adapter builds a fresh one for the position; the
		// id passed is the position too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void galleryOpensGroupOneAndSendsOtherGroupsToTheUpgradePage() {
		LevelGroupSelectActivity groups = Robolectric.buildActivity(LevelGroupSelectActivity.class).setup().get();
		AdapterView<?> gallery = (AdapterView<?>) groups.findViewById(R.id.levelgroupLoader_container);
		ListAdapter adapter = (ListAdapter) gallery.getAdapter();
		// Four groups with only the first enabled; the enabled one uses the button background and
		// a locked one button_inactive.
		assertEquals(4, adapter.getCount());
		assertTrue(adapter.isEnabled(0));
		assertFalse(adapter.isEnabled(1));
		assertEquals(R.drawable.button, resourceOf(adapter.getView(0, null, gallery)));
		assertEquals(R.drawable.button_inactive, resourceOf(adapter.getView(1, null, gallery)));

		click(gallery, 0);
		ShadowActivity.IntentForResult levels = shadowOf(groups).getNextStartedActivityForResult();
		assertEquals(LevelSelectActivity.class.getName(), levels.intent.getComponent().getClassName());
		assertEquals(2, levels.requestCode);
		assertEquals("levels_group01", levels.intent.getStringExtra("com.telretro.dominoeslite.levelsfile"));
		assertEquals(1, levels.intent.getIntExtra("com.telretro.dominoeslite.levelgroupnumber", 0));

		// A locked group still takes the click and opens the upgrade page.
		click(gallery, 1);
		assertEquals(UpgradeAdPage.class.getName(),
				shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCompletedGroupUnlocksTheNextAndShowsTheUpgradePage() {
		LevelGroupSelectActivity groups = Robolectric.buildActivity(LevelGroupSelectActivity.class).setup().get();
		AdapterView<?> gallery = (AdapterView<?>) groups.findViewById(R.id.levelgroupLoader_container);
		// A result while no group is cleared unlocks nothing more.
		groups.onActivityResult(2, Activity.RESULT_OK, new Intent());
		assertFalse(((ListAdapter) gallery.getAdapter()).isEnabled(1));
		// With group 1's progress at 6, a groupComplete result unlocks group 2 only and starts the
		// upgrade page.
		prefs("DominoesPrefs").edit().putInt("maxPassedLevellevels_group01", 6).commit();

		groups.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("groupComplete", true));

		assertTrue(((ListAdapter) gallery.getAdapter()).isEnabled(1));
		assertFalse(((ListAdapter) gallery.getAdapter()).isEnabled(2));
		assertEquals(UpgradeAdPage.class.getName(),
				shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
		// Progress read at start-up unlocks the same groups.
		LevelGroupSelectActivity again = Robolectric.buildActivity(LevelGroupSelectActivity.class).setup().get();
		AdapterView<?> gallery2 = (AdapterView<?>) again.findViewById(R.id.levelgroupLoader_container);
		assertTrue(((ListAdapter) gallery2.getAdapter()).isEnabled(1));
	}

	private static LevelSelectActivity openGroupOne() {
		Intent open = new Intent().putExtra("com.telretro.dominoeslite.levelsfile", "levels_group01")
				.putExtra("com.telretro.dominoeslite.levelgroupnumber", 1);
		return Robolectric.buildActivity(LevelSelectActivity.class, open).setup().get();
	}

	@Test
	public void levelGridShowsLocksAndMedalsAndStartsALevel() {
		// One level passed: levels 1 and 2 are open and 3 is locked; level 1's stored medal 2
		// shows the silver thumbnail, and a locked level shows the empty one.
		prefs("DominoesPrefs").edit().putInt("maxPassedLevellevels_group01", 1).commit();
		prefs("DominoesScores").edit().putInt("level01_01Medal", 2).commit();
		LevelSelectActivity levels = openGroupOne();
		AdapterView<?> grid = (AdapterView<?>) levels.findViewById(R.id.levelLoader_gridview);
		ListAdapter adapter = (ListAdapter) grid.getAdapter();
		assertEquals(6, adapter.getCount());
		assertTrue(adapter.isEnabled(1));
		assertFalse(adapter.isEnabled(2));
		ViewGroup first = (ViewGroup) adapter.getView(0, null, grid);
		assertEquals(R.drawable.button, resourceOf(first));
		assertEquals(R.drawable.medal_silver_tn,
				shadowOf(((ImageView) first.getChildAt(1)).getDrawable()).getCreatedFromResId());
		ViewGroup third = (ViewGroup) adapter.getView(2, null, grid);
		assertEquals(R.drawable.button_inactive, resourceOf(third));
		assertEquals(R.drawable.medal_empty_tn,
				shadowOf(((ImageView) third.getChildAt(1)).getDrawable()).getCreatedFromResId());

		// Clicking a locked level starts nothing.
		click(grid, 2);
		assertNull(shadowOf(levels).getNextStartedActivityForResult());

		click(grid, 1);
		ShadowActivity.IntentForResult game = shadowOf(levels).getNextStartedActivityForResult();
		assertEquals(GameField.class.getName(), game.intent.getComponent().getClassName());
		assertEquals(1, game.requestCode);
		assertEquals(R.xml.level01_02, game.intent.getIntExtra("com.telretro.dominoeslite.level", 0));
		assertEquals("level01_02", game.intent.getStringExtra("com.telretro.dominoeslite.levelname"));
		assertEquals(2, game.intent.getIntExtra("com.telretro.dominoeslite.levelnumber", 0));
		assertEquals(1, game.intent.getIntExtra("com.telretro.dominoeslite.levelgroupnumber", 0));
		// Level 2 is the first not yet passed and opens with the hint; a progress dialog shows
		// while the level starts.
		assertTrue(game.intent.getBooleanExtra("com.telretro.dominoeslite.hint", false));
		assertFalse(game.intent.getBooleanExtra("com.telretro.dominoeslite.islastlevel", true));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aWinStoresProgressAndALossChangesNothing() {
		LevelSelectActivity levels = openGroupOne();
		AdapterView<?> grid = (AdapterView<?>) levels.findViewById(R.id.levelLoader_gridview);
		click(grid, 0);
		shadowOf(levels).getNextStartedActivityForResult();

		// A loss stores no progress, keeps level 2 locked and dismisses the progress dialog.
		levels.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("winResult", false));
		assertEquals(0, prefs("DominoesPrefs").getInt("maxPassedLevellevels_group01", 0));
		assertFalse(((ListAdapter) grid.getAdapter()).isEnabled(1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(grid, 0);
		shadowOf(levels).getNextStartedActivityForResult();
		// A win with playNextLevel raises progress to 1 and starts level 2 at once.
		levels.onActivityResult(1, Activity.RESULT_OK,
				new Intent().putExtra("winResult", true).putExtra("playNextLevel", true));
		assertEquals(1, prefs("DominoesPrefs").getInt("maxPassedLevellevels_group01", 0));
		assertTrue(((ListAdapter) grid.getAdapter()).isEnabled(1));
		Intent next = shadowOf(levels).getNextStartedActivityForResult().intent;
		assertEquals("level01_02", next.getStringExtra("com.telretro.dominoeslite.levelname"));

		// Level 2's win moves progress on; a replayed win of level 1 then changes nothing.
		levels.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("winResult", true));
		click(grid, 0);
		levels.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("winResult", true));
		assertEquals(2, prefs("DominoesPrefs").getInt("maxPassedLevellevels_group01", 0));
	}

	@Test
	public void passingTheLastLevelReturnsGroupComplete() {
		// With five passed, level 6 at position 5 is open and marked last; its win brings progress
		// to 6 and finishes the grid with groupComplete for the gallery.
		prefs("DominoesPrefs").edit().putInt("maxPassedLevellevels_group01", 5).commit();
		LevelSelectActivity levels = openGroupOne();
		click((AdapterView<?>) levels.findViewById(R.id.levelLoader_gridview), 5);
		Intent last = shadowOf(levels).getNextStartedActivityForResult().intent;
		assertTrue(last.getBooleanExtra("com.telretro.dominoeslite.islastlevel", false));

		levels.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("winResult", true));

		assertEquals(6, prefs("DominoesPrefs").getInt("maxPassedLevellevels_group01", 0));
		assertTrue(levels.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(levels).getResultCode());
		assertTrue(shadowOf(levels).getResultIntent().getBooleanExtra("groupComplete", false));
	}
}
