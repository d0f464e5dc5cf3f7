package com.telretro.dominoeslite.Utility;

/**
 * MoveState enumerated class
 * 
 * The states of movement
 * 
 */
public enum MoveState {
  /**
   * Waiting
   */
  Waiting, /**
   * Active
   */
  Active, /**
   * Resting
   */
  Resting, /**
   * Falling
   */
  Falling, /**
   * Gravity changing
   */
  GravityChange;
}
