package com.telretro.dominoeslite.Utility;

/**
 * A simple integer x,y point class
 * 
 */
public final class Point {
	/**
	 * The y-coordinate
	 */
	public int y;
	/**
	 * The x-coordinate
	 */
	public int x;

	/**
	 * Instantiates an empty point
	 * 
	 */
	public Point() {
		// Both coordinates start at the origin.
		x = y = 0;
	}

	/**
	 * Instantiates a point with the specified coordinates
	 * 
	 * @param xCoord
	 *            - The x coordinate of this point
	 * @param yCoord
	 *            - The y coordinate of this point
	 */
	public Point(final int xCoord, final int yCoord) {
		x = xCoord;
		y = yCoord;
	}

	/**
	 * Instantiates a point by copying this given point
	 * 
	 * @param p
	 *            - The point object to copy
	 */
	public Point(final Point p) {
		// Copies the coordinates, so later changes to either point do not affect the other.
		x = p.x;
		y = p.y;
	}
}
