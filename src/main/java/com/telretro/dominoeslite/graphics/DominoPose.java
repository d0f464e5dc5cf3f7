package com.telretro.dominoeslite.graphics;

/**
 * Domino animation pose enumerations
 */
public enum DominoPose {
		/**
		 * Poses a domino moves through while falling.
		 */
		Upright,
		UprightToTouch,
		TouchToTouchFallen,
		TouchFallenToRest,
		Rest, 
		Special
}
