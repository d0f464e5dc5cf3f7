package com.telretro.dominoeslite.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telretro.dominoeslite.GameConfig;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Point;

/**
 * Handles display of a domino block
 */
public final class BlockSprite extends BaseSprite {

	private Rect bounds;
	/**
	 * frameIndex moves by stepSize until it equals targetIndex; a step that overshoots never
	 * stops.
	 */
	private int targetIndex, stepSize;
	// Scroll through frames defining action
	private Drawable restingDrawable, currentDrawable;
	private AnimationDrawable leftAnim, rightAnim;
	private int leftFrameCount, rightFrameCount;
	private BitmapDrawable currentBitmap;
	private int frameIndex;

	/**
	 * Constructor loading handles to all call drawables for later use
	 * 
	 * @param gameReference
	 *            The game field this is drawing to
	 * @param resting
	 *            Handle to resting frame drawable
	 * @param left
	 *            Handle to left 'frame set' drawable
	 * @param right
	 *            Handle to right 'frame set' drawable
	 */
	public BlockSprite(GameField gameReference, Drawable resting,
			Drawable left, Drawable right) {
		// Provisional size from the resting art; it is replaced below by the configured block
		// size.
		super(gameReference, new Point(resting.getIntrinsicWidth(), resting
				.getIntrinsicHeight()));
		bounds = new Rect();
		// Save handles to 'animation states'
		restingDrawable = resting;
		if (left instanceof AnimationDrawable) {
			leftAnim = (AnimationDrawable) left;
			leftFrameCount = leftAnim.getNumberOfFrames();
		}
		if (right instanceof AnimationDrawable) {
			rightAnim = (AnimationDrawable) right;
			rightFrameCount = rightAnim.getNumberOfFrames();
		}
		// Default resting state
		currentDrawable = restingDrawable;
		// Cast requires resting art to be a BitmapDrawable.
		currentBitmap = (BitmapDrawable) currentDrawable;
		frameIndex = 0;
		// Set initial size relative to block size
		size = GameConfig.getInstance().getBlockSize();
		// Adjust y size based on art ratio
		float ratio = ((float) resting.getIntrinsicHeight() / (float) resting
				.getIntrinsicWidth());
		// Height follows the art's aspect ratio at the configured width, e.g. 40x80 art at width
		// 30 gives height 60.
		size.y = (int) (ratio * size.x);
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
	 * Set the animation state to step towards a target frame
	 * 
	 * @param start
	 *            The frame to start at
	 * @param end
	 *            The frame to stop at
	 * @param speed
	 *            The frame step per tick
	 */
	public final void setFrameState(int start, int end, int speed) {
		// Negative indices select left frames, positive ones right frames, and 0 the resting art.
		frameIndex = start;
		targetIndex = end;
		stepSize = speed;
	}

	/**
	 * Render 'current frame' of active block animation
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
		restingDrawable = null;
		currentDrawable = null;
		leftAnim = null;
		rightAnim = null;
	}

	public final int getFrameIndex() {
		return frameIndex;
	}

	/**
	 * Step through the frame sequence towards the target frame
	 */
	public final void onTick() {
		// Step through to target index (until finished)
		if (frameIndex != targetIndex)
			frameIndex += stepSize;
		// Kept so bounds are only reapplied when the drawable changes.
		Drawable lastFrame = currentDrawable;
		// Determine drawable for this point in animation
		if (frameIndex == 0)
			// Resting
			currentDrawable = restingDrawable;
		else if (frameIndex < 0 && (-frameIndex) <= leftFrameCount)
			// Left animation (negative indices)
			currentDrawable = leftAnim.getFrame((-frameIndex) - 1);
		else if (frameIndex > 0 && frameIndex <= rightFrameCount)
			// Right animation (positive indices)
			currentDrawable = rightAnim.getFrame(frameIndex - 1);
		// Update displayed bitmap handle
		currentBitmap = (BitmapDrawable) currentDrawable.getCurrent();
		// If the frame changed
		if (currentDrawable != lastFrame)
			// Apply current boundaries
			currentDrawable.setBounds(bounds);
	}

	/**
	 * Distance from upright regardless of fall direction.
	 */
	public final int getAbsFrame() {
		return Math.abs(frameIndex);
	}
}
