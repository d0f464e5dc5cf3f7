/*
 * Lists seven animation kinds as plain enum constants, NoAnim through ChangeGravityAnim.
 */
package com.telretro.dominoeslite.graphics;

public enum AnimType {
		NoAnim, ToppleAnim, FallAnim, ExplosionAnim, BounceAnim, ReStandAnim, ChangeGravityAnim
	}
