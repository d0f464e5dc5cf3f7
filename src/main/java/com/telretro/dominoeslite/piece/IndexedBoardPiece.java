package com.telretro.dominoeslite.piece;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telretro.dominoeslite.GameConfig;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Location;
import com.telretro.dominoeslite.Utility.Point;

public final class IndexedBoardPiece extends BoardPiece {
	private int index;
	private BitmapDrawable image;
	private Rect bounds = new Rect();

	public IndexedBoardPiece(final GameField field, final Location loc, final Drawable source,
			final int index) {
		super(field);

		this.index = index;

		// set the tile background size from the config
		final GameConfig config = GameConfig.getInstance();
		this.size = config.getTileBackgroundSize();

		// modify the height while maintaining the aspect ratio
		this.size.y = (int) ((float) source.getIntrinsicHeight()
				/ (float) source.getIntrinsicWidth() * (float) this.size.x);

		// set the position from the config
		final Point tileSize = config.getTileSize();
		final int shift = config.getTileBackgroundRightShift();

		// The position is the bottom-left corner: x starts at the tile's left edge plus the
		// configured shift, and y is the bottom edge of row loc.y.
		this.position = new Cell(shift + loc.x * tileSize.x, (loc.y + 1)
				* tileSize.y);

		this.offset = new Cell(0, 0);

		// The cast assumes the source is a BitmapDrawable; any other drawable throws here.
		this.image = (BitmapDrawable) source;
	}

	@Override
	protected final void updateLayout() {
		// Bounds grow upward from position by size.y and rightward by size.x, then every edge is
		// scaled to screen pixels.
		this.bounds.set((int) ((this.position.x + this.offset.x) * this.scale),
				(int) ((this.position.y + this.offset.y - this.size.y) * this.scale),
				(int) ((this.position.x + this.offset.x + this.size.x) * this.scale),
				(int) ((this.position.y + this.offset.y) * this.scale));
		this.image.setBounds(this.bounds);
	}

	@Override
	protected final void draw(Canvas canvas) {
		// High quality uses the drawable's own draw with its bounds; otherwise the bitmap is
		// stretched straight into the same rectangle.
		if (this.highQuality)
			this.image.draw(canvas);
		else
			canvas.drawBitmap(this.image.getBitmap(), null, this.bounds, null);
	}

	@Override
	public final void release() {
		super.release();

		this.image = null;
	}

	@Override
	public final boolean isMovable() {
		return true;
	}

	public final int getIndex() {
		return index;
	}
}
