package com.telretro.dominoeslite.Utility;

/**
 * A simple column-row grid cell
 */
public final class Cell {
    /**
     * The y-coordinate (row)
     */
    public int y;

    /**
     * The x-coordinate (column)
     */
    public int x;

    /**
     * Instantiates an empty cell
     */
    public Cell() {
        // Both column and row start at 0.
        x = y = 0;
    }

    /**
     * Instantiates a cell with the specified coordinates
     * 
     * @param col
     *        - The column coordinate of this cell
     * @param row
     *        - The row coordinate of this cell
     */
    public Cell(final int col, final int row) {
        x = col;
        y = row;
    }

    /**
     * Instantiates a cell by copying this given cell
     * 
     * @param c
     *        - The cell object to copy
     */
    public Cell(final Cell c) {
        // Copies the column and row, so later changes to either cell do not affect the other.
        x = c.x;
        y = c.y;
    }
}
