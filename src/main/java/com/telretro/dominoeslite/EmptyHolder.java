package com.telretro.dominoeslite;

/**
 * An empty class that holds no data
 */
public final class EmptyHolder {
  /**
   * Instantiates a new empty object holder
   */
  public EmptyHolder() {
  }
}
