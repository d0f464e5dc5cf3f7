package com.telretro.dominoeslite.graphics;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.telretro.dominoeslite.GameConfig;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Cell;

/**
 * Single layer of a background
 */
public final class BackgroundSprite extends AnimatedSprite {

	/**
	 * Owning background; stored but not read by this layer's own code.
	 */
	private Background background;
	/**
	 * Parallax multiplier applied to every offset passed to setOffset.
	 */
	private float parallaxRate;
	private Rect bounds2;

	public BackgroundSprite(Background background, GameField game,
			Drawable art, float parallaxRate) {
		super(game, art);
		bounds2 = new Rect();
		this.background = background;
		size = GameConfig.getInstance().getBgdSize();
		// Anchor is bottom-centre: x is half the width, y the full height, so the layer's top-left
		// starts at the origin.
		position = new Cell(size.x / 2, size.y);
		this.parallaxRate = parallaxRate;
		scale = GameConfig.getInstance().getInitZoomFactor();
	}

	protected final void updateLayout() {
		super.updateLayout();
		// Update drawing boundaries
		bounds2.set((int) ((position.x + offset.x - size.x / 2) * scale),
				(int) ((position.y + offset.y - size.y) * scale),
				(int) ((position.x + offset.x + size.x / 2) * scale),
				(int) ((position.y + offset.y) * scale));
	}

	/**
	 * Update scale factor of the layer
	 * 
	 * @param newZoom
	 *            The new scale to render at
	 */
	public final void setScale(float newZoom) {
		scale = newZoom;
		updateLayout();
	}

	/**
	 * Update offset, scaled by this layer's parallax factor
	 * 
	 * @param newOffset
	 *            The new offset from base position
	 */
	public final void setOffset(Cell newOffset) {
		// Offsets are scaled by the parallax rate and truncated toward zero, e.g. an offset of 10
		// at rate 0.25 moves this layer by 2.
		offset = new Cell((int) (newOffset.x * parallaxRate),
				(int) (newOffset.y * parallaxRate));
		updateLayout();
	}
}
