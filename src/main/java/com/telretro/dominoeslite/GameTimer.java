package com.telretro.dominoeslite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * A simple timer class for tracking game time and calculating scores
 * 
 * Records and holds the time the game started and the current time, and can
 * calculate and retrieve the elapsed difference which is the currently elapsed
 * time. It can also calculate the score for the level, based on the formula. It
 * also formats times to be displayed as a string, and stores level values in
 * the shared preferences.
 */
public final class GameTimer {
	/** The currently elapsed time in seconds, from the most recent start */
	private int elapsedSeconds = 0;
	/** Time banked in seconds from previous timer starts and pauses */
	private int bankedSeconds = 0;
	/** The preferences filename to use for this timer */
	private String prefsName;

	/** The uptime in milliseconds when the timer was last started */
	private long startTime;
	/** Whether or not this timer is paused */
	private boolean paused = false;

	/**
	 * Instantiates a new game timer
	 */
	public GameTimer() {
		// All scores and medals from the public constructor go into the same preferences file, so
		// levels sharing a section name share entries.
		prefsName = "DominoesScores";
	}

	/**
	 * Instantiates a new game timer
	 */
	private GameTimer(final String preferencesName) {
		prefsName = preferencesName;
	}

	/**
	 * Formats an integer of seconds to a readable string
	 * 
	 * Formats an integer time value into a string of H:MM:SS, or M:SS when
	 * under an hour
	 * 
	 * @param seconds
	 *            - The time to format in seconds
	 * @return String - The time formatted as a string "H:MM:SS" or "M:SS"
	 */
	public static String formatTime(final int seconds) {
		String formatted;

		// Minutes are left unbounded here, so the hour split below comes from them; 3725 seconds
		// gives 62 minutes and 5 seconds, then 1 hour and 2 minutes, printed "1:02:05".
		final int minutes = seconds / 60;
		final int modSeconds = seconds % 60;

		final int hours = minutes / 60;
		final int modMinutes = minutes % 60;

		formatted = "";

		// The hour prefix ends with ":0" when minutes are under ten, so the minute digits that
		// follow are always two wide once hours show.
		if (hours > 0) {
			if (modMinutes < 10) {
				formatted = hours + ":0";
			} else {
				formatted = hours + ":";
			}
		}

		// Seconds are always zero-padded to two digits, while minutes are padded only when an hour
		// prefix is present; 65 seconds prints "1:05".
		if (modSeconds < 10) {
			formatted = formatted + modMinutes + ":0" + modSeconds;
		} else {
			formatted = formatted + modMinutes + ":" + modSeconds;
		}

		return formatted;
	}

	/**
	 * Gets the number of banked seconds
	 * 
	 * @return the bankedSeconds
	 */
	public final int getBankedSeconds() {
		return bankedSeconds;
	}

	/**
	 * Sets the number of banked seconds
	 * 
	 * @param bankedSeconds
	 *            - the number of bankedSeconds to set
	 */
	public final void setBankedSeconds(final int bankedSeconds) {
		this.bankedSeconds = bankedSeconds;
	}

	/**
	 * Sets the start time (time when the timer started)
	 * 
	 * @param startTime
	 *            the startTime to set
	 */
	public final void setStartTime(final long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Saves an integer to persistent storage
	 * 
	 * @param context
	 *            - The {@link android.content.Context}
	 * @param section
	 *            - The section of the preferences
	 * @param settingName
	 *            - The setting name to save
	 * @param value
	 *            - The value to store to the setting
	 */
	public final void saveInt(final Context context, final String section,
			final String settingName, final int value) {
		final SharedPreferences.Editor scoreEditor = context
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		// The key is the plain concatenation of section and setting name with no separator, so
		// "Level1" with "0Medal" collides with "Level10" with "Medal".
		scoreEditor.putInt(section + settingName, value);
		// commit() writes synchronously and blocks the caller until the value is stored.
		scoreEditor.commit();
	}

	/**
	 * Checks if a setting is present in persistent storage
	 * 
	 * @param context
	 *            - The {@link android.content.Context}
	 * @param section
	 *            - The section of the preferences
	 * @param settingName
	 *            - The setting name to check for
	 * @return boolean - True if the setting exists, false if not
	 */
	public final boolean hasValue(final Context context,
			final String section, final String settingName) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).contains(
				section + settingName);
	}

	/**
	 * Loads an integer from persistent storage
	 * 
	 * @param context
	 *            - The {@link android.content.Context}
	 * @param section
	 *            - The section of the preferences
	 * @param settingName
	 *            - The setting name to load
	 * @return int - The loaded setting value
	 */
	public final int loadInt(final Context context, final String section,
			final String settingName) {
		// A missing key reads as 0, which is also the "no medal" rating; use hasValue to tell the
		// two apart.
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(
				section + settingName, 0);
	}

	/**
	 * Gets the start time (time when the timer started)
	 * 
	 * @return the startTime
	 */
	public final long getStartTime() {
		return startTime;
	}

	/**
	 * Calculates the game score
	 * 
	 * @param moveCount
	 *            - The number of moves made
	 * @return int - The score calculated for the current time and moves
	 */
	public final int calculateScore(final int moveCount) {
		int score;
		final int currentTime = getTotalSeconds();

		final int expectedTime = GameConfig.getInstance()
				.getGameExpectedTime();
		final float timeRatio;
		final int expectedMoves = GameConfig.getInstance().getGameMinMoves();
		final float movesRatio;

		// Finishing early earns 50 points per spare second on top of 1100, so it always beats the
		// 1100 ceiling of a late finish.
		if (currentTime < expectedTime) {
			score = (expectedTime - currentTime) * 50 + 1100;
		} else {
			// Late finishes fall linearly from 1100 at the expected time to 100 at five times it;
			// with expected 60 and actual 120, the ratio is 1 - 120/300 = 0.6, scoring 700.
			timeRatio = 1 - (float) currentTime / (expectedTime * 5.0f);
			if (timeRatio > 0) {
				score = (int) (100 + 1000 * timeRatio);
			} else {
				score = 100;
			}
		}

		if (moveCount < expectedMoves) {
			// player has solved the level in fewer moves than the level expected
			// this earns a +100,000 bonus!!
			score += 100000;
		} else if (moveCount == expectedMoves) {
			// in this case, the player solved the level in exactly
			// the expected number of moves, so they get a bonus of 1000 points
			score += 1000;
		} else {
			// Extra moves add up to 1000 points, shrinking to nothing at three times the expected
			// count; with 10 expected and 15 used, the ratio is 0.5, adding 500.
			movesRatio = 1 - (float) moveCount
					/ ((float) expectedMoves * 3.0f);
			if (movesRatio > 0) {
				score = (int) (score + 1000 * movesRatio);
			}
		}

		return score;
	}

	/**
	 * Resets the timer Sets the start time to the current time and sets all
	 * seconds to zero
	 */
	public final void reset() {
		// set the start time to the current time and reset seconds
		startTime = SystemClock.uptimeMillis();
		elapsedSeconds = 0;
		bankedSeconds = 0;
		paused = false;
	}

	/**
	 * Gets the rating for the level
	 * 
	 * @param moveCount
	 *            - The number of moves made, which determines the
	 *            rating
	 * @return int - The rating (Medal for the level) 1 = gold, 2 = silver, 3 =
	 *         bronze, 0 = none
	 */
	protected final int getRating(final int moveCount) {
		int rating;
		int ratingMoves;
		int ratingTime;
		final int currentTime = getTotalSeconds();

		final int expectedTime = GameConfig.getInstance()
				.getGameExpectedTime();
		final int expectedMoves = GameConfig.getInstance().getGameMinMoves();

		// Using fewer moves than expected wins gold whatever the time taken.
		if (moveCount < expectedMoves) {
			// player has solved the level in fewer moves than the level expected
			// this earns a gold medal
			rating = 1;
		} else {
			if (moveCount == expectedMoves) {
				ratingMoves = 1;
			} else if (moveCount <= expectedMoves * 1.5f) {
				ratingMoves = 2;
			} else if (moveCount <= expectedMoves * 3) {
				ratingMoves = 3;
			} else {
				ratingMoves = 4;
			}

			if (currentTime <= expectedTime) {
				ratingTime = 1;
			} else if (currentTime <= expectedTime * 1.25f) {
				ratingTime = 2;
			} else if (currentTime <= expectedTime * 3.0f) {
				ratingTime = 3;
			} else {
				ratingTime = 4;
			}

			// The medal is the worse of the two ratings, so gold needs both the time and the exact
			// move count, and either rating of 4 gives no medal.
			if (ratingTime == 1 && ratingMoves == 1) {
				// got within time and (exactly) expected moves, gold medal
				rating = 1;
			} else if (ratingTime <= 2 && ratingMoves <= 2) {
				// got within time and moves, silver medal
				rating = 2;
			} else if (ratingTime <= 3 && ratingMoves <= 3) {
				// got within time and moves, bronze medal
				rating = 3;
			} else {
				rating = 0;
			}
		}
		return rating;
	}

	/**
	 * Pauses this timer Sets the elapsed seconds to zero, and credits these to
	 * the banked seconds
	 */
	public final void pause() {
		// Banking the current elapsed seconds lets resume() restart the clock from zero without
		// losing time already counted.
		paused = true;
		bankedSeconds += elapsedSeconds;
		elapsedSeconds = 0;
	}

	/**
	 * Resumes this timer Sets its start time to the current time and pause
	 * state to false
	 */
	public final void resume() {
		paused = false;
		// Only the start time is reset; elapsedSeconds stays 0 from pause() until the next tick
		// recomputes it from this start.
		startTime = SystemClock.uptimeMillis();
	}

	/**
	 * Updates the time elapsed Checks the current uptime millis and subtracts
	 * the start time and stores this in the elapsed seconds unless it's paused.
	 * 
	 * @return boolean - True if the timer has incremented a second
	 */
	public final boolean tick() {
		if (!paused) {
			// Uptime in milliseconds since the last start or resume, truncated to whole seconds.
			final int now = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
			// This is true only when a new whole second has been crossed, so callers can redraw
			// once per second rather than on every tick.
			final boolean updated = now > elapsedSeconds;
			elapsedSeconds = now;
			return updated;
		}
		return false;
	}

	/**
	 * Gets the total time in seconds (elapsed since the last start plus the
	 * banked seconds)
	 * 
	 * @return int - the total seconds
	 */
	public final int getTotalSeconds() {
		return elapsedSeconds + bankedSeconds;
	}

	/**
	 * Formats the total time to a readable string
	 * 
	 * @return String - the formatted string "H:MM:SS" or "M:SS"
	 */
	public final String formatTotalTime() {
		// This applies the same H:MM:SS or M:SS rules as formatTime to the banked plus elapsed
		// total.
		String formatted;
		final int timeInSeconds = getTotalSeconds();

		final int minutes = timeInSeconds / 60;
		final int seconds = timeInSeconds % 60;

		final int hours = minutes / 60;
		final int modMinutes = minutes % 60;

		formatted = "";

		if (hours > 0) {
			if (modMinutes < 10) {
				formatted = hours + ":0";
			} else {
				formatted = hours + ":";
			}
		}

		if (seconds < 10) {
			formatted = formatted + modMinutes + ":0" + seconds;
		} else {
			formatted = formatted + modMinutes + ":" + seconds;
		}

		return formatted;
	}
}
