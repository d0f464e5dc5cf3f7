/*
 * Board piece that other blocks can enter, leave or push. addPiece, removePiece and pushFrom each
 * just call an overridable hook, empty here, so subclasses decide what happens. It is movable by
 * default.
 */
package com.telretro.dominoeslite.piece.mechanism;

import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.piece.BoardPiece;
import com.telretro.dominoeslite.behavior.BlockBehavior;

public class PieceMover extends BoardPiece {

	public PieceMover(GameField field) {
		super(field);
	}

	public final void addPiece(BlockBehavior piece) {
		this.onPieceAdded(piece);
	}

	public final void removePiece(BlockBehavior piece) {
		this.onPieceRemoved(piece);
	}

	public final void pushFrom(Direction dir, BlockBehavior sender) {
		this.onPush(dir, sender);
	}

	protected void onPieceAdded(BlockBehavior piece) {

	}

	protected void onPieceRemoved(BlockBehavior piece) {

	}

	protected void onPush(Direction dir, BlockBehavior sender) {

	}

	@Override
	public boolean isMovable() {
		return true;
	}
}
