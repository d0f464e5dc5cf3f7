/*
 * Block kinds returned by getType and passed to the piece factory's createBlock.
 */
package com.telretro.dominoeslite.behavior;

public enum BlockType {
	Standard, Pauser, Stopper, Exploder, Finisher, Splitter, Vanisher, Tumbler, Bridger, Ascender
}
