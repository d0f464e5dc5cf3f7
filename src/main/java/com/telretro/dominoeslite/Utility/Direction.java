package com.telretro.dominoeslite.Utility;

/**
 * An enumerated class for storing the game board direction data
 * 
 * Also returns the opposite of each direction given Example: If Down is given,
 * return Up If Up is given, return Down If Left is given, return Right
 * 
 */
public enum Direction {
  /**
   * No direction
   */
  None, /**
   * Upward
   */
  Up, /**
   * To the right
   */
  Right, /**
   * Downward
   */
  Down, /**
   * To the left
   */
  Left;

  /**
   * Gives the opposite of a given direction
   * 
   * @param dir
   *          - The direction to get an opposite for
   * @return Direction - The opposite direction
   */
  public static Direction opposite(final Direction dir) {
    // Left and Right swap, and Up and Down swap; None, and any value not listed, maps to None.
    return (dir == Direction.Left ? Direction.Right : (dir == Direction.Right
        ? Direction.Left : (dir == Direction.Up ? Direction.Down : (dir == Direction.Down
            ? Direction.Up : Direction.None))));
  }
}
