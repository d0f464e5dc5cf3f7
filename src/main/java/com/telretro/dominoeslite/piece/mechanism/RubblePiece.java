/*
 * A fixed hazard that shows an AnimatedSprite and forwards all geometry, drawing and ticks to it.
 * It reports itself neither movable nor droppable and plays the rubble sound when attached. Any
 * block that is added to it, removed from it or pushes it with direction Up is destroyed: the
 * block is removed from the platform and then finished.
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
import com.telretro.dominoeslite.graphics.AnimatedSprite;

public final class RubblePiece extends PieceMover {

	private AnimatedSprite content;

	public RubblePiece(GameField field, AnimatedSprite content) {
		super(field);

		this.content = content;

		final GameConfig config = GameConfig.getInstance();
		this.size = config.getBlockSize();

		// Width comes from the block size, and height keeps the sprite's natural aspect. For
		// example, a natural size of 64x48 with width 40 gives 0.75 * 40 = 30. setSize then passes
		// the result to the content.
		final Point nSize = content.getNaturalSize();
		float aspect = (float) nSize.y / (float) nSize.x;
		this.size.y = (int) (aspect * (float) this.size.x);

		this.setSize(this.size);
	}

	@Override
	public final void setPosition(Cell pos) {
		this.content.setPosition(pos);
	}

	@Override
	public final void setOffset(Cell offset) {
		this.content.setOffset(offset);
	}

	@Override
	public final Point getSize() {
		return this.content.getSize();
	}

	@Override
	public final Cell getPosition() {
		return this.content.getPosition();
	}

	@Override
	public final Cell getTopPosition() {
		return this.content.getTopPosition();
	}

	@Override
	public final void setSize(Point size) {
		this.content.setSize(size);
	}

	@Override
	public final void setScale(float scale) {
		this.content.setScale(scale);
	}

	@Override
	protected final void draw(Canvas canvas) {
		this.content.render(canvas);
	}

	@Override
	public final boolean isMovable() {
		return false;
	}

	@Override
	public final boolean canDrop() {
		return false;
	}

	@Override
	protected final void onAttach(BoardNavigator owner) {
		if (owner != null) {
			final Location loc = owner.getPosition();
			final GameConfig config = GameConfig.getInstance();
			final Point tileSize = config.getTileSize();
			// Same placement as a pusher: centered on the tile horizontally, with the bottom of a
			// platform piece on the tile's bottom edge.
			final int x = loc.x * tileSize.x + tileSize.x / 2;
			final int y = loc.y * tileSize.y + tileSize.y
					- config.getPlatformPieceSize().y;
			this.setPosition(new Cell(x, y));

			this.getField().getMusicPlayer().play(SoundEffect.RUBBLE);
		}
	}

	@Override
	protected final void onPieceAdded(BlockBehavior piece) {
		// The piece must still have an owner here, because its position is read without a null
		// check.
		this.getField().getPlatformManager()
				.removeAt(piece.getOwner().getPosition());
		piece.finish();
	}

	@Override
	protected final void onPieceRemoved(BlockBehavior piece) {
		this.getField().getPlatformManager()
				.removeAt(piece.getOwner().getPosition());
		piece.finish();
	}

	@Override
	protected final void onPush(Direction dir, BlockBehavior sender) {
		// Only an Up push with a real sender destroys that sender. The sender may already have
		// lost its owner, so the platform is cleared only when an owner exists.
		if (dir == Direction.Up && sender != null) {
			if (sender.getOwner() != null)
				this.getField().getPlatformManager()
						.removeAt(sender.getOwner().getPosition());

			sender.finish();
		}
	}

	@Override
	public final void release() {
		super.release();

		this.content.release();
	}

	@Override
	protected final void onTick() {
		this.content.tick();
	}
}
