/*
 * Exercises the GameConfig singleton without an activity: resetInstance gives a fresh instance,
 * preferences go into the same DominoesPrefs store the game reads, and board and screen sizes are
 * fed in to check the derived scroll limits and zoom factors. The last test round-trips the level
 * settings through a Bundle and expects the layout to be recomputed for the new screen size.
 */
package com.telretro.dominoeslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telretro.dominoeslite.Utility.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DominoesPrefs", Context.MODE_PRIVATE);
	}

	@Test
	public void preferencesFallBackToTheirDefaultsAndSpeedsSetTheLoopDelay() {
		// With nothing stored, every setting takes its default and the loop delay is 50 ms.
		GameConfig config = GameConfig.resetInstance();
		config.loadPreferences(prefs());
		assertTrue(config.isSoundOn());
		assertTrue(config.isMusicOn());
		assertTrue(config.isVibrate());
		assertTrue(config.isDrawBackgrounds());
		assertTrue(config.isHighQgfx());
		assertFalse(config.isForceHintScreens());
		assertFalse(config.isShowAimScores());
		assertEquals(50, config.getGameLoopDelay());

		String[] speeds = {"slow", "normal", "fast", "warp"};
		// Expected delay for each game_speed value, index for index; warp is expected to give the
		// same 50 as normal.
		int[] delays = {80, 50, 30, 50};
		for (int i = 0; i < speeds.length; i++) {
			// commit writes at once, so loadPreferences sees the new speed, and music_enabled
			// false must override its default on every pass.
			prefs().edit().putString("game_speed", speeds[i]).putBoolean("music_enabled", false).commit();
			config.loadPreferences(prefs());
			assertEquals(delays[i], config.getGameLoopDelay());
			assertFalse(config.isMusicOn());
		}
	}

	@Test
	public void boardAndScreenSizeSetTheScrollLimitsAndZoom() {
		GameConfig config = GameConfig.resetInstance();
		config.setNumTiles(new Location(5, 4));
		// 5 by 4 tiles give a 200 by 280 background, and the minimum scroll offsets are its
		// negatives.
		assertEquals(-200, config.getMinScrollOffset().x);
		assertEquals(-280, config.getMinScrollOffset().y);
		assertEquals(200, config.getBgdSize().x);
		assertEquals(280, config.getBgdSize().y);

		// 480 / 200 = 2.4 across, 800 / 280 = 2.857 down: the larger fills the screen.
		config.setScreenSize(480, 800);
		assertEquals(800f / 280f, config.getMinZoomFactor(), 0.0001f);
		assertEquals(2 * 800f / 280f, config.getMaxZoomFactor(), 0.0001f);
		assertEquals(config.getMinZoomFactor(), config.getInitZoomFactor(), 0f);
		// The offset centres the board: across, minus half its width (100) plus half of the 168
		// units visible (480 / 2.857); down, minus 140 plus half of the 280 visible.
		assertEquals(-100 + 84, config.getScrollOffset().x);
		assertEquals(-140 + 140, config.getScrollOffset().y);

		// A wide screen is limited by the board's width instead.
		config.setScreenSize(800, 280);
		// 800 / 200 = 4 across beats 280 / 280 = 1 down.
		assertEquals(4f, config.getMinZoomFactor(), 0.0001f);
	}

	@Test
	public void savedStateRestoresTheLevelSettingsAndRecomputesTheLayout() {
		GameConfig config = GameConfig.resetInstance();
		config.setNumTiles(new Location(6, 5));
		config.setMaxPushes(3);
		config.setGameMinMoves(4);
		config.setGameExpectedTime(45);
		prefs().edit().putBoolean("show_aim_scores", true).putBoolean("vibrate", false).commit();
		config.loadPreferences(prefs());
		Bundle saved = new Bundle();
		// Level settings and preferences go into the Bundle, and a fresh instance restores them
		// below.
		config.saveState(saved);

		GameConfig restored = GameConfig.resetInstance();
		// The screen size is set before restoreState, so the layout is recomputed for it: the 240
		// by 360 board exactly fills the 240 by 360 screen at zoom 1.
		restored.setScreenSize(240, 360);
		restored.restoreState(saved);

		assertEquals(6, restored.getNumTiles().x);
		assertEquals(5, restored.getNumTiles().y);
		assertEquals(3, restored.getMaxPushes());
		assertEquals(4, restored.getGameMinMoves());
		assertEquals(45, restored.getGameExpectedTime());
		assertTrue(restored.isShowAimScores());
		assertFalse(restored.isVibrate());
		assertEquals(-240, restored.getMinScrollOffset().x);
		assertEquals(-360, restored.getMinScrollOffset().y);
		assertEquals(1f, restored.getMinZoomFactor(), 0.0001f);
	}
}
