/*
 * A pusher whose drawing, geometry and animation all live in a PieceHandle motor. A push from its
 * trigger direction retracts the motor, kicks the sender and makes the next pusher extend. Once
 * that pusher's motor is at three, it pushes the block beside it. A push from any other direction
 * removes the sender, the linker and this pusher from the platform.
 */
package com.telretro.dominoeslite.piece.mechanism;

import android.graphics.Canvas;

import com.telretro.dominoeslite.BoardNavigator;
import com.telretro.dominoeslite.GameConfig;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.Utility.Location;
import com.telretro.dominoeslite.Utility.Point;
import com.telretro.dominoeslite.behavior.BlockBehavior;
import com.telretro.dominoeslite.sound.SoundEffect;
import com.telretro.dominoeslite.graphics.PieceHandle;

public final class Pusher extends PieceMover {
	/**
	 * True from the start of a push until onTick sees the motor high; isIdle reports the inverse.
	 */
	private boolean pushed;
	/**
	 * Only a pusher set going by its partner is armed, and only an armed one pushes a neighboring
	 * block in onTick.
	 */
	private boolean armed;
	private Pusher next;
	private Direction trigger;
	private ChainedPusher linker;
	private PieceHandle motor;

	public Pusher(GameField field, Direction trigger, PieceHandle motor) {
		super(field);

		this.next = null;
		this.armed = false;
		this.pushed = false;
		this.motor = motor;
		this.trigger = trigger;
	}

	public final Direction getTrigger() {
		return trigger;
	}

	public final void setLinker(ChainedPusher linker) {
		this.linker = linker;
	}

	public final void setNext(Pusher next) {
		this.next = next;
	}

	public final Pusher getNext() {
		return next;
	}

	@Override
	public final void setPosition(Cell pos) {
		this.motor.setPosition(pos);
	}

	@Override
	public final void setOffset(Cell offset) {
		this.motor.setOffset(offset);
	}
	
	@Override
	public final Point getSize() {
		return this.motor.getSize();
	}
	
	@Override
	public final void setSize(Point size) {
		this.motor.setSize(size);
	}

	@Override
	public final void setScale(float scale) {
		this.motor.setScale(scale);
	}

	@Override
	protected final void draw(Canvas canvas) {
		this.motor.draw(canvas);
	}

	@Override
	public final Cell getPosition() {
		return this.motor.getPosition();
	}

	@Override
	public final boolean isIdle() {
		return !this.pushed;
	}

	@Override
	protected final void detach() {
		super.detach();

		if (this.next != null) {
			// The neighbor's link is cleared only where it points back at this removed pusher; in
			// a group of three or more it may lead on to another pusher.
			if (this.next.next == this)
				this.next.next = null;
			this.next = null;
		}
	}

	@Override
	protected final void onPush(Direction dir, BlockBehavior sender) {
		if (this.pushed == false) {
			if (dir == this.trigger) {
				this.armed = false;
				this.pushed = true;

				this.motor.startPushBackward();

				// Without a sender there is nothing to kick and no sound plays.
				if (sender != null) {
					sender.kick();
					this.getField().getMusicPlayer().play(SoundEffect.PUSHER_PUSH);
				}

				// The partner starts only if it is idle. It is marked pushed at once, so it
				// ignores further pushes until its own motor is high.
				if (this.next != null && this.next.pushed == false) {
					this.next.armed = true;
					this.next.motor.startPushForward();
					this.next.pushed = true;
				}
			}
		}

		// Any direction other than the trigger tears the pusher down, even while it is already
		// pushed.
		if (dir != this.trigger)
			this.resetChain(sender);
	}

	@Override
	protected final void onTick() {
		if (this.pushed) {
			this.motor.tick();

			if (this.armed && this.motor.isAtThree()) {
				// The block on the trigger side is pushed in the opposite direction, with no
				// sender.
				final BoardNavigator neighbor = this.getOwner().neighbor(this.trigger);

				if (neighbor != null) {
					final BlockBehavior piece = neighbor.getBlock();

					if (piece != null) {
						piece.push(Direction.opposite(this.trigger), null);
						this.getField().getMusicPlayer().play(SoundEffect.PUSHER_PUSH);
					}
				}
			}

			// Reaching high ends the push cycle, and the pusher accepts pushes again.
			if (this.motor.isHigh())
				this.pushed = false;
		}
	}

	public final void resetFrom(BlockBehavior caller) {
		this.resetChain(caller);
	}

	@Override
	public final void release() {
		super.release();

		this.motor.release();
	}

	@Override
	protected final void onAttach(BoardNavigator owner) {
		if (owner != null) {
			final Location loc = owner.getPosition();
			final GameConfig config = GameConfig.getInstance();
			final Point tileSize = config.getTileSize();
			// Example: tile 32x24, location (2,3) and platform piece height 10 give x = 80 and y =
			// 72 + 24 - 10 = 86.
			final int x = loc.x * tileSize.x + tileSize.x / 2;
			final int y = loc.y * tileSize.y + tileSize.y
					- config.getPlatformPieceSize().y;
			this.setPosition(new Cell(x, y));
		}
	}

	/**
	 * The caller is removed first, then the linker, then this pusher. Each is removed from the
	 * platform manager before finish detaches it, so this pusher and any linker must have owners.
	 */
	private void resetChain(BlockBehavior caller) {
		// destroy the caller
		if (caller != null) {
			if (caller.getOwner() != null)
				this.getField().getPlatformManager()
						.removeAt(caller.getOwner().getPosition());

			caller.finish();
		}

		// destroy the linker
		if (this.linker != null) {
			this.getField().getPlatformManager()
					.removeAt(this.linker.getOwner().getPosition());
			this.linker.finish();
		}

		// destroy this
		this.getField().getPlatformManager().removeAt(this.getOwner().getPosition());
		this.finish();
	}
}
