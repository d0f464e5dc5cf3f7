/*
 * Base for everything placed on the board: a sprite that keeps its field and the BoardNavigator
 * holding it. attachTo moves it between owners, and setOwner fires the onAttach hook. finish marks
 * it done, and detach takes it off both its owner and the field. Subclasses change behavior by
 * overriding the empty hooks and the capability flags.
 */
package com.telretro.dominoeslite.piece;

import com.telretro.dominoeslite.BoardNavigator;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Point;
import com.telretro.dominoeslite.graphics.BaseSprite;

public class BoardPiece extends BaseSprite {
	protected GameField field;

	private boolean finished;
	private BoardNavigator owner;

	protected BoardPiece(GameField field) {
		super(field, new Point(10, 10));

		this.field = field;
		this.finished = false;
	}

	public boolean canDrop() {
		return true;
	}

	public void onDrag(Cell delta) {

	}

	public void onReset() {

	}

	protected void detach() {
		if (this.owner != null)
			this.owner.removePiece(this);

		if (this.field != null)
			this.field.removeSprite(this);
	}

	protected void onAttach(BoardNavigator owner) {

	}

	protected void onUpdateState() {

	}

	// moves this piece from its current owner to the given one
	public final void attachTo(BoardNavigator owner) {
		// The old owner lets go first. The new owner must be non-null, since setPiece is called on
		// it before setOwner runs onAttach.
		if (this.owner != null)
			this.owner.removePiece(this);

		owner.setPiece(this);
		this.setOwner(owner);
	}

	public final void finish() {
		this.finished = true;
		this.detach();
	}
	
	public final void updateState() {
		this.onUpdateState();
	}

	public boolean isSelectable() {
		return false;
	}

	public boolean isMovable() {
		return false;
	}

	/**
	 * Stores the owner without telling the previous one, unlike attachTo; null is passed on to
	 * onAttach, so subclasses check for it.
	 */
	public final void setOwner(BoardNavigator owner) {
		this.owner = owner;
		this.onAttach(this.owner);
	}

	public final boolean isFinished() {
		return finished;
	}

	public final GameField getField() {
		return field;
	}

	public final BoardNavigator getOwner() {
		return owner;
	}

	public boolean isIdle() {
		return true;
	}
}
