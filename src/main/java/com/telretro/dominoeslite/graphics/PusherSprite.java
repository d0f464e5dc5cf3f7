package com.telretro.dominoeslite.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telretro.dominoeslite.GameConfig;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Point;

/**
 * Handles display of the remote domino pusher
 */
public final class PusherSprite extends BaseSprite {

	private Rect bounds;
	private int targetIndex, stepSize;
	// Scroll through frames defining action
	private Drawable restingDrawable, currentDrawable;
	private AnimationDrawable touchingAnim, pushingAnim;
	private int touchingFrameCount, pushingFrameCount;
	private BitmapDrawable currentBitmap;
	private int frameIndex;

	/**
	 * Constructor loading handles to all call drawables for later use
	 * 
	 * @param gameReference
	 *            The game field this is drawing to
	 * @param resting
	 *            Handle to resting frame drawable
	 * @param touching
	 *            Handle to touching 'frame set' drawable
	 * @param pushing
	 *            Handle to pushing 'frame set' drawable
	 */
	public PusherSprite(GameField gameReference, Drawable resting,
			Drawable touching, Drawable pushing) {
		// Provisional size from the resting art; it is replaced a few lines below by the
		// configured block size.
		super(gameReference, new Point(resting.getIntrinsicWidth(), resting
				.getIntrinsicHeight()));
		bounds = new Rect();
		// Save handles to 'animation states'
		restingDrawable = resting;
		if (touching instanceof AnimationDrawable) {
			touchingAnim = (AnimationDrawable) touching;
			touchingFrameCount = touchingAnim.getNumberOfFrames();
		}
		if (pushing instanceof AnimationDrawable) {
			pushingAnim = (AnimationDrawable) pushing;
			pushingFrameCount = pushingAnim.getNumberOfFrames();
		}
		// Default resting state
		currentDrawable = restingDrawable;
		// Cast requires the resting art to be a BitmapDrawable; other drawable types throw here.
		currentBitmap = (BitmapDrawable) currentDrawable;
		frameIndex = 0;
		// Set initial size relative to block size
		size = GameConfig.getInstance().getBlockSize();
		// Adjust x size based on art ratio
		float ratio = ((float) restingDrawable.getIntrinsicWidth() / (float) restingDrawable
				.getIntrinsicHeight());
		// Width follows the art's aspect ratio at the configured height, e.g. 40x80 art with
		// height 60 gives width 30.
		size.x = (int) (ratio * size.y);
		position = new Cell();
		// Replaces the camera offset taken in the base constructor with zero.
		offset = new Cell(0, 0);
	}

	// Recalculate drawing bounds from position, offset and scale
	protected final void updateLayout() {
		// Update drawing boundaries based on position
		bounds.set((int) ((position.x + offset.x - size.x / 2) * scale),
				(int) ((position.y + offset.y - size.y) * scale),
				(int) ((position.x + offset.x + size.x / 2) * scale),
				(int) ((position.y + offset.y) * scale));
		// Apply to current drawable
		currentDrawable.setBounds(bounds);
	}

	/**
	 * Update animation state to start pushing the domino
	 * 
	 * @param direction
	 *            Frame step per tick (-/+ values for left/right)
	 */
	public final void startPush(int direction) {
		// Reset frame to default
		frameIndex = 0;
		// Pushing runs to frame 3 forward, or to frame -3 through the touching frames backward.
		this.targetIndex = 3 * direction;
		// Frame increments based on given direction
		stepSize = direction;
	}

	/**
	 * Render 'current frame' of active arm animation
	 */
	public final void draw(Canvas canvas) {
		if (highQuality)
			currentDrawable.draw(canvas);
		else
			canvas.drawBitmap(currentBitmap.getBitmap(), null, bounds, null);
	}

	@Override
	public final void release() {
		super.release();
		// After release, draw or onTick would dereference these null handles.
		currentDrawable = null;
		currentBitmap = null;
		restingDrawable = null;
		touchingAnim = null;
		pushingAnim = null;
	}

	/**
	 * Frame distance from rest, ignoring which animation set it belongs to.
	 */
	public final int getAbsFrame() {
		return Math.abs(frameIndex);
	}

	/**
	 * Step through the frame sequence towards the target frame
	 */
	public final void onTick() {
		// Step through to target index (until finished)
		if (frameIndex != targetIndex)
			frameIndex += stepSize;
		// Remembered so bounds are only reapplied when the drawable actually changes.
		Drawable lastFrame = currentDrawable;
		// Determine drawable for this point in animation
		if (frameIndex == 0)
			// Resting
			currentDrawable = restingDrawable;
		else if (frameIndex < 0 && (-frameIndex) <= touchingFrameCount)
			// Touching animation (negative indices)
			currentDrawable = touchingAnim.getFrame((-frameIndex) - 1);
		else if (frameIndex > 0 && frameIndex <= pushingFrameCount)
			// Pushing animation (positive indices)
			currentDrawable = pushingAnim.getFrame(frameIndex - 1);
		// Update displayed bitmap handle
		currentBitmap = (BitmapDrawable) currentDrawable.getCurrent();
		// If the frame changed
		if (currentDrawable != lastFrame)
			// Apply current boundaries
			currentDrawable.setBounds(bounds);
	}
}
