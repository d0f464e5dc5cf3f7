/*
 * Enumerates seven domino interaction states; None comes first, so its ordinal is zero.
 */
package com.telretro.dominoeslite.graphics;

/**
 * Domino interaction states
 */
public enum DominoState {
	None, 
	Touch, 
	TouchFallen, 
	Rest, 
	FallLeavePlatform, 
	FallHitUpright, 
	GravChangeReleaseTouching,
}
