/*
 * Splits a block into two moving halves when it is pushed upward. Before the split it acts as a
 * base block that accepts Left, Right or Up pushes while Waiting. The Up push builds two
 * LinkedBlock halves on the same owner, pushes one right and one left, and copies this block's
 * scale and offset to both. After that, draw, tick, push, scale and offset are passed on to the
 * halves, and canDrop, isIdle and facing are taken from them. The splitter finishes once both
 * halves are unlinked or both have left its owner.
 */
package com.telretro.dominoeslite.behavior;

import android.graphics.Canvas;

import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.Utility.MoveState;
import com.telretro.dominoeslite.graphics.DominoAnimator;
import com.telretro.dominoeslite.sound.SoundEffect;

public final class SplitterBlock extends BlockBehavior {
	/**
	 * Set only by the Up push and never cleared, so a block splits at most once.
	 */
	private boolean split = false;
	private LinkedBlock rightHalf = null; // On board
	private LinkedBlock leftHalf = null; // On board
	
	public SplitterBlock(GameField field, DominoAnimator anim) {
		super(field, anim);
	}
	
	// Keep the halves' scale in step with this block
	@Override
	public final void setScale(float scale) {
		super.setScale(scale);
		if (leftHalf != null) leftHalf.setScale(scale);
		if (rightHalf != null) rightHalf.setScale(scale);
	}
	
	@Override
	protected final void draw(Canvas c) {
		// Once split, the block's own sprite is no longer drawn; only halves still on this owner
		// are rendered here.
		if (split) {
			if (leftHalf != null && leftHalf.getOwner() == this.getOwner()) leftHalf.render(c);
			if (rightHalf != null && rightHalf.getOwner() == this.getOwner()) rightHalf.render(c);
		} else {
			super.draw(c);
		}
	}
	
	@Override
	public final void setOffset(Cell offset) {
		super.setOffset(offset);
		if (leftHalf != null) leftHalf.setOffset(offset);
		if (rightHalf != null) rightHalf.setOffset(offset);
	}
	
	public final void unlink(LinkedBlock piece) {
		if (leftHalf == piece) {
			leftHalf = null;
		}
		if (rightHalf == piece) {
			rightHalf = null;
		}
		// Finishing waits until both halves have been unlinked, in either order.
		if (leftHalf == null && rightHalf == null) {
			this.finish();
		}
	}
	
	@Override
	public final boolean canPush(Direction d) {
		// A split block refuses all pushes; before that, only Left, Right and Up pushes qualify,
		// and only while Waiting.
		if (split) {
			return false;
		} else {
			return getState() == MoveState.Waiting && (d == Direction.Left || d == Direction.Right || d == Direction.Up);
		}
	}

	@Override
	protected final void onPushing(Direction d, BlockBehavior partner) {
		if (split) {
			// Pass the push on to the halves
			if (leftHalf != null) leftHalf.push(d, partner);
			if (rightHalf != null) rightHalf.push(d, partner);
		} else {
			if (d == Direction.Up) {
				if (partner != null) partner.finish();
				
				// Split into two halves moving apart
				getField().getMusicPlayer().play(SoundEffect.SPLIT);
				// The half pushed Right is kept as leftHalf, which is why isFacingRight reports
				// true while it exists.
				leftHalf = new LinkedBlock(this, getField(),
						getField().getPieceFactory().createBlock(BlockType.Splitter), this);
				leftHalf.setOwner(getOwner());
				leftHalf.push(Direction.Right, null);
				leftHalf.setScale(this.scale);
				leftHalf.setOffset(this.offset);
				
				rightHalf = new LinkedBlock(this, getField(),
						getField().getPieceFactory().createBlock(BlockType.Splitter), this);
				rightHalf.setOwner(getOwner());
				rightHalf.push(Direction.Left, null);
				rightHalf.setScale(this.scale);
				rightHalf.setOffset(this.offset);
				
				split = true;
				setState(MoveState.Active);
			} else {
				super.onPushing(d, partner);
			}
		}
	}
	
	@Override
	protected final void onTick() {
		if (split) {
			// Control halves - act like standalone seperate blocks
			if (leftHalf != null && leftHalf.getOwner() == this.getOwner()) leftHalf.tick();
			if (rightHalf != null && rightHalf.getOwner() == this.getOwner()) rightHalf.tick();
			// Finishes when both halves are gone, or when both still exist and both have moved off
			// this owner.
			if (leftHalf == null && rightHalf == null) this.finish();
			else if (leftHalf != null && rightHalf != null &&
					(leftHalf.getOwner() != this.getOwner() && rightHalf.getOwner() != this.getOwner())) {
				// Both halves have left this block's owner
				this.finish();
			}
		} else {
			super.onTick();
		}
	}
	
	@Override
	protected final void detach() {
		// Finish the halves still owned here as well
		if (leftHalf != null && leftHalf.getOwner() == this.getOwner()) leftHalf.finish();
		if (rightHalf != null && rightHalf.getOwner() == this.getOwner()) rightHalf.finish();
		
		super.detach();
	}
	
	@Override
	public final boolean canDrop() {
		// A split block adds no condition of its own, and each remaining half must also agree, so
		// one half that cannot drop makes the whole result false.
		boolean can = (split) ? true : super.canDrop();
		
		if (leftHalf != null) {
			can = (can && leftHalf.canDrop());
		}
		if (rightHalf != null) {
			can = (can && rightHalf.canDrop());
		}
		
		return can;
	}
	
	@Override
	public final BlockType getType() {
		return BlockType.Splitter;
	}

	@Override
	public final boolean isIdle() {
		boolean idle = (split) ? true : super.isIdle();
		
		if (leftHalf != null) {
			idle = (idle && leftHalf.isIdle());
		}
		if (rightHalf != null) {
			idle = (idle && rightHalf.isIdle());
		}
		
		return idle;
	}
	
	@Override public final boolean isFacingRight() {
		return (split) ? (leftHalf != null) : super.isFacingRight();
	}
	@Override public final boolean isFacingLeft() {
		return (split) ? (rightHalf != null) : super.isFacingLeft();
	}
}
