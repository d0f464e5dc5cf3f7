package com.telretro.dominoeslite.graphics;

/**
 * Game state metrics/switches
 */
public enum GameStatus {
	/**
	 * Overall state of a game in progress.
	 */
	Invalid, Playing, PointWaiting, Ended
}
