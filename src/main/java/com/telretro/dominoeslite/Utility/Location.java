package com.telretro.dominoeslite.Utility;

/**
 * A simple integer x,y location class
 * 
 */
public final class Location {
	/**
	 * The y-coordinate
	 */
	public int y;
	/**
	 * The x-coordinate
	 */
	public int x;

	/**
	 * Instantiates an empty location Defaults: x, y = 0
	 * 
	 */
	public Location() {
		// Both coordinates start at the origin.
		x = y = 0;
	}

	/**
	 * Instantiates a location with the specified coordinates
	 * 
	 * @param xCoord
	 *            - The x coordinate of this location
	 * @param yCoord
	 *            - The y coordinate of this location
	 */
	public Location(final int xCoord, final int yCoord) {
		x = xCoord;
		y = yCoord;
	}

	/**
	 * Instantiates a location by copying this given location
	 * 
	 * @param l
	 *            - The location object to copy
	 */
	public Location(final Location l) {
		// Copies the coordinates, so the new location is independent of the one passed in.
		x = l.x;
		y = l.y;
	}
}
