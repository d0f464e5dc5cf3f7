package com.telretro.dominoeslite.graphics;

import android.graphics.Canvas;

import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Point;

/**
 * Wraps a pusher sprite and passes calls through to it.
 */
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

	public void update(float timestep) {
		// The timestep is passed to the sprite as its scale.
		this.body.setScale(timestep);
	}

	public void draw(Canvas c) {
		body.render(c);
	}

	public void setPixelPos(Cell pos) {
		this.body.setPosition(pos);
	}

	/**
	 * The absolute position of the body of the pusher.
	 */
	public Cell getPos() {
		return this.body.getPosition();
	}

	public void moveTo(Cell coord) {
		// moveTo sets the sprite offset, while setPixelPos sets its absolute position.
		this.body.setOffset(coord);
	}

	public boolean isAtThree() {
		return this.body.getAbsFrame() == 3;
	}

	public boolean isHigh() {
		// True from absolute frame 3 onward, which includes the frame isAtThree checks.
		return this.body.getAbsFrame() >= 3;
	}

	/**
	 * Releases the pusher sprite.
	 */
	public void step() {
		this.body.release();
	}

	public void faceForward() {
		forward = true;
		// The sign passed to startPush gives the push direction: 1 forward, -1 backward.
		this.body.startPush(1);
	}

	public void faceBackward() {
		forward = false;
		this.body.startPush(-1);
	}

	public void reset() {
		this.body.tick();
	}
}
