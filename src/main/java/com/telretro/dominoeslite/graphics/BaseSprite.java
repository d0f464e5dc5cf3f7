package com.telretro.dominoeslite.graphics;

import android.graphics.Canvas;

import com.telretro.dominoeslite.GameConfig;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Point;

/**
 * Base sprite handling size, position, scale, offset and visibility
 */
public class BaseSprite {

	/**
	 * Copied from isHighQgfx at construction, so later config changes do not affect existing
	 * sprites.
	 */
	protected boolean highQuality;
	protected float scale;
	protected Cell offset;
	protected Point size;
	protected Cell position;
	private boolean visible;

	/**
	 * Constructor for new sprite
	 * 
	 * @param gameReference
	 *            The field this draws to
	 * @param size
	 *            The size of this sprite
	 */
	public BaseSprite(GameField gameReference, Point size) {
		// Just store size for updateLayout()
		this.size = size;
		// Make a position for render update handling
		position = new Cell();
		// Initialize scaling to camera values
		scale = gameReference.getScene().getZoom();
		// Holds the screen's own offset object until setOffset replaces it with a copy.
		offset = gameReference.getScene().getScroll();
		// Start visible
		this.visible = true;
		// Cache graphics quality flag
		this.highQuality = GameConfig.getInstance().isHighQgfx();
	}

	/**
	 * Recalculate drawing bounds; overridden by subclasses
	 */
	protected void updateLayout() {
	}

	/**
	 * Hidden or released sprites draw nothing.
	 */
	public final void render(Canvas canvas) {
		// Call to own rendering system
		if (visible)
			draw(canvas);
	}

	protected void draw(Canvas canvas) {
	}

	/**
	 * Subclasses that override this must call super, or the sprite keeps rendering.
	 */
	public void release() {
		visible = false;
	}

	public final void hide() {
		visible = false;
	}

	/**
	 * Fixed entry point; subclasses customise onTick instead.
	 */
	public final void tick() {
		onTick();
	}

	protected void onTick() {
	}

	/**
	 * Update camera-independent offset
	 * 
	 * @param newOffset
	 *            The new offset from base position
	 */
	public void setOffset(Cell newOffset) {
		// Copies the cell so later changes by the caller do not move this sprite.
		offset = new Cell(newOffset);
		updateLayout();
	}

	/**
	 * Update scale factor of internal drawables.
	 * 
	 * @param newZoom
	 *            The new scale to render at
	 */
	public void setScale(float newZoom) {
		scale = newZoom;
		updateLayout();
	}

	/**
	 * Get a copy of the sprite size
	 */
	public Point getSize() {
		// Returned copy; changes to it do not resize the sprite.
		return new Point(size);
	}

	/**
	 * Writes into the existing size object, which may be shared with whoever supplied it.
	 */
	public void setSize(Point size) {
		this.size.y = size.y;
		this.size.x = size.x;
		updateLayout();
	}
	
	public final void setPosition(int x, int y) {
		position.x = x;
		position.y = y;
		updateLayout();
	}
	
	public void setPosition(Cell position) {
		this.position.x = position.x;
		this.position.y = position.y;
		updateLayout();
	}

	public Cell getPosition() {
		return new Cell(position);
	}

	public Cell getTopPosition() {
		// Half a height above the anchor, which is the bottom edge, i.e. the vertical centre.
		return new Cell(position.x, position.y - size.y / 2);
	}
}
