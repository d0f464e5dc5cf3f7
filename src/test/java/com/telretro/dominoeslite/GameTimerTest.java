/*
 * Tests GameTimer's score, medal, time formatting and clock against a level set in GameConfig with
 * an expected time of 60 s and a minimum of 10 moves. The score and medal helpers inject elapsed
 * time through setBankedSeconds instead of running the clock; the last test moves Robolectric's
 * SystemClock by hand to check ticking, pausing and resuming.
 */
package com.telretro.dominoeslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GameTimerTest {
	private GameTimer timer;

	@Before
	public void level() {
		// Scores depend on these level settings, so they are set on a fresh config before each
		// test builds its timer.
		GameConfig config = GameConfig.resetInstance();
		config.setGameExpectedTime(60);
		config.setGameMinMoves(10);
		timer = new GameTimer();
	}

	private int scoreAfter(int seconds, int moves) {
		timer.setBankedSeconds(seconds);
		return timer.calculateScore(moves);
	}

	private int medalAfter(int seconds, int moves) {
		timer.setBankedSeconds(seconds);
		return timer.getRating(moves);
	}

	@Test
	public void scoreRewardsSpareSecondsAndPenalisesExtraTimeAndMoves() {
		// Beating the minimum, 9 moves of 10 in 20 s, adds 100000 on top; both (400, 30) and (300,
		// 40) score 100.
		assertEquals(40 * 50 + 1100 + 100000, scoreAfter(20, 9));
		assertEquals(900 + 1000, scoreAfter(60, 10));
		assertEquals(700 + 500, scoreAfter(120, 15));
		assertEquals(100, scoreAfter(400, 30));
		assertEquals(100, scoreAfter(300, 40));
	}

	@Test
	public void medalIsTheWorseOfTheTimeAndMovesBands() {
		// The cases mark the bands: gold (1) within 60 s and 10 moves, silver (2) within 75 s and
		// 15, bronze (3) within 180 s and 30, and none (0) past either; fewer moves than the
		// minimum gives gold even at 500 s.
		assertEquals(1, medalAfter(500, 9));
		assertEquals(1, medalAfter(60, 10));
		assertEquals(2, medalAfter(61, 10));
		assertEquals(2, medalAfter(75, 15));
		assertEquals(3, medalAfter(76, 15));
		assertEquals(3, medalAfter(60, 16));
		assertEquals(3, medalAfter(180, 30));
		assertEquals(0, medalAfter(181, 10));
		assertEquals(0, medalAfter(60, 31));
	}

	@Test
	public void timesShowHoursOnlyWhenThereAreAny() {
		assertEquals("0:00", GameTimer.formatTime(0));
		assertEquals("1:05", GameTimer.formatTime(65));
		assertEquals("59:59", GameTimer.formatTime(3599));
		assertEquals("1:02:05", GameTimer.formatTime(3725));
		assertEquals("2:10:00", GameTimer.formatTime(7800));
		timer.setBankedSeconds(3725);
		assertEquals("1:02:05", timer.formatTotalTime());
		timer.setBankedSeconds(65);
		assertEquals("1:05", timer.formatTotalTime());
	}

	@Test
	public void pausedTimeIsNotCountedAndBankedTimeIsKept() {
		timer.reset();
		ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
		// After 2.5 s the first tick reports a change and a second tick at the same instant does
		// not; only whole seconds count, so the total is 2.
		assertTrue(timer.tick());
		assertFalse(timer.tick());
		assertEquals(2, timer.getTotalSeconds());

		timer.pause();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		// Time that passes while paused adds nothing, and the 2 s counted so far are kept as
		// banked.
		assertFalse(timer.tick());
		assertEquals(2, timer.getBankedSeconds());
		assertEquals(2, timer.getTotalSeconds());

		timer.resume();
		// resume sets the start time to now, so the 1.2 s after it adds one whole second to the 2
		// banked.
		assertEquals(SystemClock.uptimeMillis(), timer.getStartTime());
		ShadowSystemClock.advanceBy(Duration.ofMillis(1200));
		assertTrue(timer.tick());
		assertEquals(3, timer.getTotalSeconds());

		timer.reset();
		assertEquals(0, timer.getTotalSeconds());
	}
}
