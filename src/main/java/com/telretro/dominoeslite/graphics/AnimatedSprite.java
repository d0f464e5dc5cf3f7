package com.telretro.dominoeslite.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Point;

/**
 * Base handle for drawable-rendered screen elements
 */
public class AnimatedSprite extends BaseSprite {

	/**
	 * Set only for static bitmap art, or per frame by onTick for animations.
	 */
	private BitmapDrawable bitmap;
	private Drawable drawable;
	/**
	 * Art-to-screen ratios; division by zero yields Infinity or NaN when bounds are empty.
	 */
	private float scaleX, scaleY;
	private Rect bounds;
	// Scroll through frames defining action
	private AnimationDrawable animation;
	/**
	 * frame is the next frame to select, not the one currently shown.
	 */
	private int frame, frameCount;
	// Should hold on last frame once finished
	private boolean oneShot;

	/**
	 * Constructor loading drawable (static or animated) into drawable field
	 * 
	 * @param gameReference
	 *            The field this draws to
	 * @param drawable
	 *            Art to display (static or animated)
	 */
	public AnimatedSprite(GameField gameReference, Drawable drawable) {
		super(gameReference, new Point(drawable.getIntrinsicWidth(), drawable
				.getIntrinsicHeight()));
		// Default flags
		bounds = new Rect();
		// Only animations can be one-shot; static art never changes frame.
		oneShot = false;
		scaleX = 1;
		scaleY = 1;
		// Cache drawable (might be in a 'frame set')
		this.drawable = drawable;
		animation = null;
		bitmap = null;
		if (this.drawable instanceof AnimationDrawable) {
			// Save handle to animation for tick updates
			animation = (AnimationDrawable) this.drawable;
			// Start at first frame
			frame = 0;
			// Whether the animation holds on its last frame
			oneShot = animation.isOneShot();
			frameCount = animation.getNumberOfFrames();
		} else if (drawable instanceof BitmapDrawable) {
			// Static art, cache its bitmap
			this.bitmap = (BitmapDrawable) this.drawable;
		}
	}

	// Recalculate drawing bounds from position, offset and scale
	protected void updateLayout() {
		// Update drawing boundaries based on position
		bounds.set((int) ((position.x + offset.x - size.x / 2) * scale),
				(int) ((position.y + offset.y - size.y) * scale),
				(int) ((position.x + offset.x + size.x / 2) * scale),
				(int) ((position.y + offset.y) * scale));
		// Set on drawable
		drawable.setBounds(bounds);
		// Example: 64 px art drawn 32 px wide gives scaleX 2.
		scaleX = (float) drawable.getIntrinsicWidth()
				/ (float) (bounds.right - bounds.left);
		scaleY = (float) drawable.getIntrinsicHeight()
				/ (float) (bounds.bottom - bounds.top);
	}

	/**
	 * Render 'current frame' of active art animation
	 */
	protected final void draw(Canvas canvas) {
		if (bitmap != null && !highQuality)
			canvas.drawBitmap(bitmap.getBitmap(), null, bounds, null);
		else
			drawable.draw(canvas);
	}

	@Override
	public final void release() {
		// Call parent
		super.release();
		// After release, draw and updateLayout would throw on the null drawable.
		drawable = null;
		bitmap = null;
		animation = null;
	}

	/**
	 * Size of the art itself, independent of the configured sprite size.
	 */
	public final Point getNaturalSize() {
		return new Point(drawable.getIntrinsicWidth(), drawable
				.getIntrinsicHeight());
	}

	/**
	 * Step to the next frame of the animation
	 */
	protected final void onTick() {
		// Static art has no frames to advance.
		if (animation != null) {
			// Set active frame
			animation.selectDrawable(frame);
			// Get bitmap data handle for that frame
			bitmap = (BitmapDrawable) animation.getCurrent();
			// Increment frame, next time around
			frame++;
			// One-shot animations stay on the last frame; others loop to frame 0.
			if (frame >= frameCount)
				if (oneShot)
					frame = frameCount - 1;
				else
					frame = 0;
		}
	}

	/**
	 * Hook to restart animation at beginning of set
	 */
	public final void resetFrame() {
		if (animation != null) {
			// The next onTick selects frame 0 again before advancing.
			frame = 0;
			// Show the first frame
			animation.selectDrawable(frame);
		}
	}
}
