/*
 * Wraps a pusher sprite, passing size, scale, position, offset, drawing, ticking and release
 * straight through to it. A push is started forward with +1 or backward with -1. The sprite's
 * absolute frame is exposed as two checks.
 */
package com.telretro.dominoeslite.graphics;

import android.graphics.Canvas;

import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Point;

public final class PieceHandle {

	private boolean forward;
	private int counter = 0;
	private PusherSprite body;

	public PieceHandle(PusherSprite piece) {

		this.forward = true;
		this.body = piece;

	}

	/**
	 * Size of the pusher sprite.
	 */
	public Point getSize() {
		return this.body.getSize();
	}

	public void setSize(Point size) {
		this.body.setSize(size);
	}

	public void setScale(float scale) {
		this.body.setScale(scale);
	}

	public void draw(Canvas c) {
		body.render(c);
	}

	public void setPosition(Cell pos) {
		this.body.setPosition(pos);
	}

	/**
	 * The absolute position of the body of the pusher.
	 */
	public Cell getPosition() {
		return this.body.getPosition();
	}

	public void setOffset(Cell offset) {
		this.body.setOffset(offset);
	}

	public boolean isAtThree() {
		return this.body.getAbsFrame() == 3;
	}

	/**
	 * True from absolute frame 3 upward, so it holds whenever isAtThree does.
	 */
	public boolean isHigh() {
		return this.body.getAbsFrame() >= 3;
	}

	/**
	 * Releases the pusher sprite.
	 */
	public void release() {
		this.body.release();
	}

	public void startPushForward() {
		forward = true;
		this.body.startPush(1);
	}

	public void startPushBackward() {
		forward = false;
		this.body.startPush(-1);
	}

	public void tick() {
		this.body.tick();
	}
}
