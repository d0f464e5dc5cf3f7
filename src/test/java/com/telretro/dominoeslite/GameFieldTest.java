/*
 * Plays levels of group 1 inside a Robolectric-built GameField activity and provides the helpers
 * the other game tests import: start builds the launch intent, frames and playUntilDialog advance
 * the main looper that runs the game loop, and touch, push and drag turn board tiles into touches
 * on the game view. Tests then read results from dialogs, labels, the scores store, the activity's
 * result intent and the shadowed system services. touch reads the current scroll and zoom on each
 * call, so the helpers stay correct after a pinch or scroll.
 */
package com.telretro.dominoeslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.behavior.BlockBehavior;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameFieldTest {
	/** Starts a level of group 1 with the extras that the level grid gives it. */
	static ActivityController<GameField> start(String level, boolean hint) {
		// levelnumber is parsed from the name after its first eight characters, so "level01_03"
		// gives 3, and islastlevel is set only for level01_06.
		Context app = RuntimeEnvironment.getApplication();
		Intent open = new Intent()
				.putExtra("com.telretro.dominoeslite.level", app.getResources().getIdentifier(level, "xml", app.getPackageName()))
				.putExtra("com.telretro.dominoeslite.levelname", level)
				.putExtra("com.telretro.dominoeslite.levelnumber", Integer.parseInt(level.substring(8)))
				.putExtra("com.telretro.dominoeslite.levelgroupnumber", 1)
				.putExtra("com.telretro.dominoeslite.hint", hint)
				.putExtra("com.telretro.dominoeslite.islastlevel", level.equals("level01_06"));
		ActivityController<GameField> controller = Robolectric.buildActivity(GameField.class, open).setup();
		// Four frames, 200 ms of looper time, run before the controller is returned, so callers
		// touch a level that has already been running.
		frames(4);
		return controller;
	}

	/** Runs the game loop for the given number of 50 ms frames. */
	static void frames(int count) {
		// Idling the main looper also moves SystemClock forward, so the game timer sees the same
		// 50 ms per frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L * count));
	}

	/** Runs the game loop until a new dialog shows, and returns it. */
	static Dialog playUntilDialog() {
		// The dialog that is already latest is remembered so that only a different, showing dialog
		// counts; after 400 frames (20 s) without one the result is null.
		Dialog before = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 400; i++) {
			frames(1);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != before && dialog.isShowing()) {
				return dialog;
			}
		}
		return null;
	}

	/** Sends a touch to the game view at the middle of the domino standing on tile (x, y). */
	static void touch(GameField field, int action, int x, int y, int dx) {
		BoardLayer scene = field.getScene();
		Cell scroll = scene.getScroll();
		float zoom = scene.getZoom();
		// Tile (x, y) maps to board point (40x + 20, 80y + 33), which is shifted by the scroll and
		// scaled by the zoom, and dx moves only the x; at zoom 1 with no scroll, tile (0,3) lands
		// at (20, 273).
		float screenX = (40 * x + 20 + scroll.x) * zoom + dx;
		float screenY = (80 * y + 33 + scroll.y) * zoom;
		long now = SystemClock.uptimeMillis();
		field.findViewById(R.id.maingame_gameview).dispatchTouchEvent(MotionEvent.obtain(now, now, action, screenX, screenY, 0));
	}

	/** Taps the domino on tile (x, y) and swipes so that it falls to the right or the left. */
	static void push(GameField field, int x, int y, boolean right) {
		// The first down and up are a tap on the domino; the second down starts at the same point,
		// and its up lands 60 px to the right or left, which makes the swipe.
		touch(field, MotionEvent.ACTION_DOWN, x, y, 0);
		touch(field, MotionEvent.ACTION_UP, x, y, 0);
		touch(field, MotionEvent.ACTION_DOWN, x, y, 0);
		touch(field, MotionEvent.ACTION_UP, x, y, right ? 60 : -60);
	}

	/** Drags the domino on tile (x, y) to tile (toX, toY). */
	static void drag(GameField field, int x, int y, int toX, int toY) {
		touch(field, MotionEvent.ACTION_DOWN, x, y, 0);
		// The down picks the piece up at its source tile; only the move and the up use the target
		// tile.
		touch(field, MotionEvent.ACTION_MOVE, toX, toY, 0);
		touch(field, MotionEvent.ACTION_UP, toX, toY, 0);
	}

	static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
	}

	static SharedPreferences scores() {
		// The store that holds level results, keyed by level name plus HighScore, Moves, Time or
		// Medal.
		return RuntimeEnvironment.getApplication().getSharedPreferences("DominoesScores", Context.MODE_PRIVATE);
	}

	@Test
	public void aLevelWonByItsSolutionStoresScoreAndMedal() {
		GameField field = start("level01_01", false).get();
		// level01_01 is won by one rightward push from (0,3) with no moves, so the message shows 0
		// moves and the medal is gold, stored as 1.
		push(field, 0, 3, true);

		Dialog win = playUntilDialog();
		assertTrue(title(win).endsWith(field.getString(R.string.dialog_gamefield_title_win)));
		String message = ((TextView) win.findViewById(R.id.dialog_message)).getText().toString();
		assertTrue(message.startsWith(field.getString(R.string.gamefield_winmsg_newhighscore)));
		assertTrue(message.contains(field.getString(R.string.gamefield_winmsg_moves) + "0"));
		assertEquals(R.drawable.medal_gold,
				shadowOf(((android.widget.ImageView) win.findViewById(R.id.dialog_imageRight)).getDrawable()).getCreatedFromResId());

		// Scores are read only after the negative button, which finishes the activity with
		// winResult and playNextLevel both set.
		win.findViewById(R.id.negativeButton).performClick();

		assertTrue(scores().getInt("level01_01HighScore", 0) > 0);
		assertEquals(0, scores().getInt("level01_01Moves", -1));
		assertTrue(scores().contains("level01_01Time"));
		assertEquals(1, scores().getInt("level01_01Medal", 0));
		assertTrue(field.isFinishing());
		Intent result = shadowOf(field).getResultIntent();
		assertTrue(result.getBooleanExtra("winResult", false));
		assertTrue(result.getBooleanExtra("playNextLevel", false));
	}

	@Test
	public void aMoveFillsTheGapAndCountsOnTheMovesLabel() {
		GameField field = start("level01_02", false).get();
		BlockBehavior spare = field.getTile(5, 1).getBlock();

		drag(field, 5, 1, 2, 3);

		assertSame(spare, field.getTile(2, 3).getBlock());
		assertNull(field.getTile(5, 1).getBlock());
		assertEquals(1, field.getScene().getMoveCount());
		// The moves label is the prefix string, then the count, then a trailing space.
		assertEquals(field.getString(R.string.gamefield_UI_moves) + "1 ",
				((TextView) field.findViewById(R.id.maingame_movestext)).getText().toString());

		// A drop on a tile that holds a domino puts it back and does not count.
		drag(field, 2, 3, 3, 3);
		assertSame(spare, field.getTile(2, 3).getBlock());
		assertEquals(1, field.getScene().getMoveCount());

		push(field, 0, 3, true);
		assertTrue(title(playUntilDialog()).endsWith(field.getString(R.string.dialog_gamefield_title_win)));
	}

	@Test
	public void aLostLevelOffersRestoreToBeforeThePush() {
		GameField field = start("level01_02", false).get();
		push(field, 0, 3, true);

		Dialog lose = playUntilDialog();
		assertTrue(title(lose).endsWith(field.getString(R.string.dialog_gamefield_title_lose)));
		assertFalse(scores().contains("level01_02HighScore"));

		// The lose dialog's neutral button closes it and puts the board back as it was before the
		// push; two frames let that restore run.
		lose.findViewById(R.id.neutralButton).performClick();
		frames(2);

		assertFalse(lose.isShowing());
		BlockBehavior first = field.getTile(0, 3).getBlock();
		assertNotNull(first);
		assertTrue(first.isSelectable());
		// The same move and push as the move test then win the level.
		drag(field, 5, 1, 2, 3);
		push(field, 0, 3, true);
		assertTrue(title(playUntilDialog()).endsWith(field.getString(R.string.dialog_gamefield_title_win)));
	}

	@Test
	public void backOpensTheQuitDialogWhoseQuitLeavesWithoutAWin() {
		GameField field = start("level01_01", false).get();
		field.onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(title(quit).endsWith(field.getString(R.string.dialog_gamefield_title_quit)));

		// The quit dialog's neutral button starts HelpActivity.
		quit.findViewById(R.id.neutralButton).performClick();
		assertEquals(HelpActivity.class.getName(),
				shadowOf(field).getNextStartedActivity().getComponent().getClassName());

		field.onBackPressed();
		// The negative button finishes with RESULT_OK; reading winResult with a default of true
		// means the extra must be present and false.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertTrue(field.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(field).getResultCode());
		assertFalse(shadowOf(field).getResultIntent().getBooleanExtra("winResult", true));
	}

	@Test
	public void aLevelThatCannotBeLoadedShowsTheErrorDialogWhoseButtonLeaves() {
		// Resource id 0 names no level file, so setup shows the error dialog instead of a board.
		Intent open = new Intent().putExtra("com.telretro.dominoeslite.level", 0)
				.putExtra("com.telretro.dominoeslite.levelname", "missing");
		GameField field = Robolectric.buildActivity(GameField.class, open).setup().get();

		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(field.getString(R.string.dialog_gamefield_title_error), title(error));
		assertTrue(((TextView) error.findViewById(R.id.dialog_message)).getText().toString().contains("Level file not found!"));

		error.findViewById(R.id.positiveButton).performClick();
		assertTrue(field.isFinishing());

		// Setup that fails before the sound manager exists still pauses and resumes behind its dialog.
		ActivityController<GameField> noLevel = Robolectric.buildActivity(GameField.class, new Intent()).setup();
		noLevel.pause().resume();
		assertEquals(field.getString(R.string.dialog_gamefield_title_error), title(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void theGameSurvivesARecreateMidLevel() {
		ActivityController<GameField> controller = start("level01_02", false);
		drag(controller.get(), 5, 1, 2, 3);

		// recreate destroys and rebuilds the activity; the moved domino and the moves label must
		// come back in the new instance.
		controller.recreate();
		frames(4);

		GameField field = controller.get();
		assertNotNull(field.getTile(2, 3).getBlock());
		assertNull(field.getTile(5, 1).getBlock());
		assertEquals(field.getString(R.string.gamefield_UI_moves) + "1 ",
				((TextView) field.findViewById(R.id.maingame_movestext)).getText().toString());
		push(field, 0, 3, true);
		assertTrue(title(playUntilDialog()).endsWith(field.getString(R.string.dialog_gamefield_title_win)));
	}

	/**
	 * The same preference store GameConfig loads its settings from.
	 */
	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DominoesPrefs", Context.MODE_PRIVATE);
	}

	@Test
	public void theHintShowsOnTheFirstUnpassedLevelOrWhenForcedAndItsButtonDismissesIt() {
		// With the hint extra set, the hint image is added, and its button takes it out of the
		// layout again.
		GameField field = start("level01_01", true).get();
		View hint = field.findViewById(R.id.hintscreen_image);
		assertNotNull(hint);
		field.findViewById(R.id.hintscreen_button).performClick();
		assertNull(field.findViewById(R.id.hintscreen_image));

		// Without the extra no hint shows, unless force_intro_hints is stored as true.
		assertNull(start("level01_01", false).get().findViewById(R.id.hintscreen_image));
		settings().edit().putBoolean("force_intro_hints", true).commit();
		assertNotNull(start("level01_01", false).get().findViewById(R.id.hintscreen_image));
	}

	@Test
	public void bestAndAimLabelsFollowTheStoredScoresAndTheSetting() {
		// A stored best time of 65 s shows as 1:05, and the aim labels stay hidden until
		// show_aim_scores is set.
		scores().edit().putInt("level01_01Time", 65).putInt("level01_01Moves", 2).commit();
		GameField field = start("level01_01", false).get();
		assertEquals(View.VISIBLE, field.findViewById(R.id.maingame_besttimetext).getVisibility());
		assertEquals(field.getString(R.string.gamefield_UI_best) + "1:05 ",
				((TextView) field.findViewById(R.id.maingame_besttimetext)).getText().toString());
		assertEquals(View.GONE, field.findViewById(R.id.maingame_aimtimetext).getVisibility());

		settings().edit().putBoolean("show_aim_scores", true).commit();
		field = start("level01_01", false).get();
		assertEquals(field.getString(R.string.gamefield_UI_aim) + "0:20 ",
				((TextView) field.findViewById(R.id.maingame_aimtimetext)).getText().toString());
		assertEquals(field.getString(R.string.gamefield_UI_aim) + "0 ",
				((TextView) field.findViewById(R.id.maingame_aimmovestext)).getText().toString());

		// After 22 more frames, 1.1 s, the time label reads one whole second.
		frames(22);
		assertEquals(field.getString(R.string.gamefield_UI_time) + "0:01 ",
				((TextView) field.findViewById(R.id.maingame_timetext)).getText().toString());
	}

	@Test
	public void theOptionsMenuRestartsTheLevel() {
		GameField field = start("level01_02", false).get();
		drag(field, 5, 1, 2, 3);
		assertNotNull(field.getTile(2, 3).getBlock());

		// Menu items are clicked by GameMenuOption ordinal as the item id; restart puts the
		// dragged domino back on (5,1) and resets the move count.
		assertTrue(shadowOf(field).clickMenuItem(GameMenuOption.MENU_RESTART.ordinal()));

		assertNull(field.getTile(2, 3).getBlock());
		assertNotNull(field.getTile(5, 1).getBlock());
		assertEquals(0, field.getScene().getMoveCount());
		assertTrue(shadowOf(field).clickMenuItem(GameMenuOption.MENU_HELP.ordinal()));
		assertEquals(HelpActivity.class.getName(),
				shadowOf(field).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pinchZoomsWithinItsLimitsAndADragOnTheBoardScrolls() {
		GameField field = start("level01_03", false).get();
		BoardLayer scene = field.getScene();
		float zoom = scene.getZoom();
		Cell scroll = scene.getScroll();
		View view = field.findViewById(R.id.maingame_gameview);
		long now = SystemClock.uptimeMillis();

		// A one-finger drag 100 px to the right over the board scrolls it, so the scroll x grows.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 250, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 250, 20, 0));
		assertTrue(scene.getScroll().x > scroll.x);

		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] near = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		near[0].x = 140; near[0].y = 200; near[1].x = 180; near[1].y = 200;
		MotionEvent.PointerCoords[] far = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		far[0].x = 20; far[0].y = 200; far[1].x = 300; far[1].y = 200;
		// Two fingers 40 px apart spread to 280 px, seven times as far, yet the zoom only doubles:
		// it starts at the minimum, and the maximum is twice that, as GameConfigTest shows.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, fingers, near, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, near, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, fingers, far, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(2 * zoom, scene.getZoom(), 0.001f);
		assertEquals(GameConfig.getInstance().getMaxZoomFactor(), scene.getZoom(), 0.001f);
	}

	@Test
	public void soundManagerVibratesOnlyAsTheSettingAndRingerModeAllow() {
		Context app = RuntimeEnvironment.getApplication();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

		// Three wins: with the ringer silent, and then with vibrate off, no vibration is recorded;
		// the case that allows it runs last, because once the shadow records a vibration the zero
		// checks could no longer pass.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		push(start("level01_01", false).get(), 0, 3, true);
		playUntilDialog();
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		settings().edit().putBoolean("vibrate", false).commit();
		push(start("level01_01", false).get(), 0, 3, true);
		playUntilDialog();
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		settings().edit().putBoolean("vibrate", true).commit();
		push(start("level01_01", false).get(), 0, 3, true);
		frames(20);
		assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
	}
}
