/*
 * A movable board piece that draws one bitmap. Its width comes from the config and its height
 * keeps the image's aspect ratio. It is centered on a tile column and stands on the tile's bottom
 * edge. updateLayout turns position, offset, size and scale into pixel bounds, which draw then
 * fills.
 */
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

public final class ImagePiece extends BoardPiece {
	private BitmapDrawable image;
	private Rect bounds = new Rect();

	public ImagePiece(final GameField field, final Location loc,
			final Drawable source) {
		super(field);

		// set the platform piece size from the config
		this.size = GameConfig.getInstance().getPlatformPieceSize();

		// modify the height while maintaining the aspect ratio
		this.size.y = (int) ((float) source.getIntrinsicHeight()
				/ (float) source.getIntrinsicWidth() * (float) this.size.x);

		// set the position from the config
		final Point tileSize = GameConfig.getInstance().getTileSize();
		// Example: tile 32x24 at location (2,3) gives x = 64 + 16 = 80 and y = 4 * 24 = 96, the
		// bottom of that row.
		this.position = new Cell(tileSize.x * loc.x + tileSize.x / 2,
				(loc.y + 1) * tileSize.y);

		this.offset = new Cell(0, 0);

		// source must be a BitmapDrawable, or this cast throws ClassCastException.
		this.image = (BitmapDrawable) source;
	}

	@Override
	protected final void updateLayout() {
		// Example: position (80,96), offset (0,0), size (40,20) and scale 1.5 give left 90, top
		// 114, right 150 and bottom 144.
		this.bounds.set((int) ((this.position.x + this.offset.x - this.size.x / 2) * this.scale),
				(int) ((this.position.y + this.offset.y - this.size.y) * this.scale),
				(int) ((this.position.x + this.offset.x + this.size.x / 2) * this.scale),
				(int) ((this.position.y + this.offset.y) * this.scale));
		this.image.setBounds(this.bounds);
	}

	@Override
	protected final void draw(Canvas canvas) {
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
}
