package com.telretro.dominoeslite.graphics;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.telretro.dominoeslite.GameConfig;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Point;

/**
 * Handles on-screen elements behind dominoes
 */
public final class Background {

	/**
	 * Only the base layer survives release; the other two may be null.
	 */
	private BackgroundSprite baseLayer, scrollLayer, midLayer;
	/**
	 * scrollOffset is the scroll layer's current x, scrollHeight its fixed y.
	 */
	private int scrollOffset, scrollHeight;

	/**
	 * Store initial values for future reference
	 * 
	 * @param gameReference
	 *            The field this draws to
	 * @param fixedBaseArt
	 *            The fixed background art
	 * @param scrollArt
	 *            The background used for scrolling
	 * @param midArt
	 *            The mid background layer
	 */
	public Background(GameField gameReference, Drawable fixedBaseArt,
			Drawable scrollArt, Drawable midArt) {
		// FIXED BASE LAYER
		scrollOffset = 0;
		// Create art layer at configured parallax rate
		baseLayer = new BackgroundSprite(this, gameReference, fixedBaseArt,
				GameConfig.getInstance().getBgdParallax());
		// Vertical scale of the base layer relative to its art
		float scaledRatio = ((float) baseLayer.getSize().y / (float) fixedBaseArt
				.getIntrinsicHeight());
		// SCROLLING LAYER
		if (scrollArt != null) {
			// Scroll layer shares the base layer's parallax rate, so it moves in step with it.
			scrollLayer = new BackgroundSprite(this, gameReference, scrollArt,
					GameConfig.getInstance().getBgdParallax());
			// Scale to vertical ratio
			scrollLayer.setSize(new Point(
					(int) (scrollArt.getIntrinsicWidth() * scaledRatio),
					(int) (scrollArt.getIntrinsicHeight() * scaledRatio)));
			// Place the scrolling layer at its scaled height
			scrollHeight = (int) (scaledRatio * scrollArt.getIntrinsicHeight());
			// Anchor is bottom-centre, so y equal to the height puts the layer's top at 0.
			scrollLayer.setPosition(new Cell(0, scrollHeight));
		}
		// MID LAYER
		if (midArt != null)
			midLayer = new BackgroundSprite(this, gameReference, midArt,
					GameConfig.getInstance().getBgdParallax() * 1.25f);
	}

	/**
	 * Releases the scrolling and mid layers
	 */
	public final void release() {
		// Clear drawables
		if (midLayer != null)
			midLayer.release();
		// Cleared so draw, scroll and setOffset skip the released layer.
		midLayer = null;
		if (scrollLayer != null)
			scrollLayer.release();
		scrollLayer = null;
	}

	/**
	 * Apply a new zoom to all layers
	 * 
	 * @param newZoom
	 *            The new scale to render at
	 */
	public final void setScale(float newZoom) {
		// Update static layer
		baseLayer.setScale(newZoom);
		// Update any scrolling layer
		if (scrollLayer != null)
			scrollLayer.setScale(newZoom);
		// Mid layer was built with 1.25 times the base parallax, so it shifts further per offset.
		if (midLayer != null)
			midLayer.setScale(newZoom);
	}

	/**
	 * Drawn back to front: base, then scroll, then mid on top.
	 */
	public final void draw(Canvas canvas) {
		// Render base layer
		if (baseLayer != null)
			baseLayer.render(canvas);
		// Render scrolling layer (if valid)
		if (scrollLayer != null)
			scrollLayer.render(canvas);
		// Render mid layer (if valid)
		if (midLayer != null)
			midLayer.render(canvas);
	}

	/**
	 * Update base, scrolling, and mid layer offsets
	 * 
	 * @param value
	 *            The new offset (from default world position)
	 */
	public final void setOffset(Cell value) {
		// baseLayer is never null here; release keeps it.
		baseLayer.setOffset(value);
		if (scrollLayer != null)
			scrollLayer.setOffset(value);
		if (midLayer != null)
			midLayer.setOffset(value);
	}

	/**
	 * Scroll the background
	 */
	public final void scroll() {
		// Without scroll art nothing moves and no animation is ticked.
		if (scrollLayer != null) {
			// Update location
			scrollOffset++;
			// Wrap around once past the right edge
			if (scrollOffset > baseLayer.getSize().x + scrollLayer.getSize().x
					/ 2)
				scrollOffset = -scrollLayer.getSize().x / 2;
			// Update screen position
			scrollLayer.setPosition(scrollOffset, scrollHeight);
			// Advance scroll layer animation
			scrollLayer.tick();
		}
	}
}
