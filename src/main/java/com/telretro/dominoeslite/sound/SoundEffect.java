/*
 * Events that SoundManager.play turns into a sound and, for most, a vibration.
 */
package com.telretro.dominoeslite.sound;

public enum SoundEffect {
	BLOCK_TOUCH, BLOCK_REST, BLOCK_FALL_GND, EXPLOSION, VANISH, PLACEBLOCK, RUBBLE, SPLIT, BRIDGE, PUSHER_PUSH
}
