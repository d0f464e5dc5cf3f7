package com.telretro.dominoeslite;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.piece.BoardPiece;
import com.telretro.dominoeslite.behavior.BlockBehavior;

/**
 * This class handles the input of the user onto the scene and calls methods of the BoardLayer class accordingly.
 */
public class GameView extends View {
	/* Zoom and scrolling */
	private float zoomScale;
	/**
	 * Scroll offset in unzoomed scene units: screen drags are divided by zoomScale before being
	 * added.
	 */
	private Cell viewOffset;
	/* Multitouch */
	private float pinchStartDistance;
	/**
	 * Screen midpoint of the first two pointers, captured when the second pointer goes down.
	 */
	private Cell pinchCenter;
	/* Layered structure */
	private BoardLayer scene;
	/* Argument storers */
	private Cell touchDownPoint;
	/**
	 * Timestamp in ms of the last first-pointer down, used for the 500 ms tap test.
	 */
	private long touchDownTime;
	
	/**
	 * The current touch interaction mode.
	 */
	private TouchMode touchState = TouchMode.UI_NONE;
	
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		zoomScale = 1.f;
		viewOffset = new Cell(0, 0);
		pinchCenter = new Cell(0, 0);
		loadViewState();
	}
	
	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		zoomScale = 1.f;
		viewOffset = new Cell(0, 0);
		pinchCenter = new Cell(0, 0);
		loadViewState();
	}
	
	/**
	 * Gets the distance between the first two fingers touching the screen.
	 * @param event	The touch event, first two fingers needed.
	 * @return	The distance between the first two fingers.
	 */
	private static float pinchSpacing(MotionEvent event) {
		  // Needs at least two pointers; getX(1) and getY(1) have no pointer to read otherwise.
		  float x = event.getX(0) - event.getX(1);
		  float y = event.getY(0) - event.getY(1);
		  return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * Loads the default view zoom level and scroll position from the GameConfig and sets it to the local variables zoomScale and viewOffset.
	 */
	private void loadViewState() {
		zoomScale = GameConfig.getInstance().getInitZoomFactor();
		viewOffset = GameConfig.getInstance().getScrollOffset();
	}
	
	/**
	 * Makes the GameView show the given BoardLayer as the scene of the game, which includes all content that is shown in the level.
	 * @param scene	The BoardLayer that is to be shown in the level.
	 */
	public final void setScene(final BoardLayer scene) {
		this.scene = scene;
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		// setScene must have been called before the first draw, or scene is null here.
		scene.draw(canvas);
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		/* The GameView always fills all the space it is given. */
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		/* If the GameView size changed (i.e. when rotating), the game has to pass on this information to all game elements. */
		GameConfig.getInstance().setScreenSize(w, h);
		// The scene is refreshed for the new size first, then its zoom and scroll become the local
		// baseline.
		scene.applyViewState();
		
		zoomScale = scene.getZoom();
		viewOffset = scene.getScroll();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		/* Determine some stuff out of the event, like the current position. */
		final int actionCode = event.getAction();
		// Only the first pointer's position drives dragging, tapping and swiping.
		Cell touchPoint = new Cell((int) event.getX(0), (int) event.getY(0));
		
		// ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
		// pointer.
		switch (actionCode & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			/* Pass drag events to the scene. */
			
			switch (touchState) {
			case UI_DRAG_BLOCK:
				scene.dragCarried(touchPoint);
				break;
			case UI_ZOOM:
				/* Keep zooming. */
				final float newScaleFactor = pinchSpacing(event) / pinchStartDistance * zoomScale;
				scene.setZoom(newScaleFactor);
				// The offset shifts by c / ratio − c; with pinch centre x 300 and ratio 1.5 it
				// moves by 300 / 1.5 − 300 = −100.
				scene.setScroll(new Cell((int)((pinchCenter.x / (newScaleFactor / zoomScale)) - pinchCenter.x + viewOffset.x),
										 (int)((pinchCenter.y / (newScaleFactor / zoomScale)) - pinchCenter.y + viewOffset.y)));
				break;
			case UI_SCROLL:
				/* If the user touched the screen at a point outside of a block, he may want to scroll around. */
				final Cell newViewOffset = new Cell((int) (viewOffset.x + (touchPoint.x - touchDownPoint.x) / zoomScale),
													(int) (viewOffset.y + (touchPoint.y - touchDownPoint.y) / zoomScale));
				scene.setScroll(newViewOffset);
				break;
			case UI_NONE:
			case UI_TOPPLE:
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			/* When the second pointer goes down, start zooming. */
			zoomScale = scene.getZoom();
			viewOffset = scene.getScroll();
			pinchCenter = new Cell((int)((event.getX(0) + event.getX(1)) / 2),
								   (int)((event.getY(0) + event.getY(1)) / 2));
			
			switch (touchState) {
			case UI_DRAG_BLOCK:
				pinchStartDistance = pinchSpacing(event);
				// The carried piece is released so it stops following the first finger during the
				// pinch.
				scene.releaseCarried();
				touchState = TouchMode.UI_ZOOM;
				break;
			case UI_TOPPLE:
				pinchStartDistance = pinchSpacing(event);
				scene.clearSelection();
				touchState = TouchMode.UI_ZOOM;
				break;
			case UI_SCROLL:
			case UI_ZOOM:
			case UI_NONE:
			default:
				pinchStartDistance = pinchSpacing(event);
				touchState = TouchMode.UI_ZOOM;
				break;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			viewOffset = scene.getScroll();
			zoomScale = scene.getZoom();
			
			switch (touchState) {
			case UI_NONE:
				touchDownTime = System.currentTimeMillis();
				touchDownPoint = touchPoint;
				touchState = TouchMode.UI_DRAG_BLOCK;
				
				// tryPickUp fails outside any piece, so the same gesture becomes a scroll instead
				// of a drag.
				if (!scene.tryPickUp(touchPoint)) {
					/* If the touch event is outside of a block, enable scrolling. */
					touchState = TouchMode.UI_SCROLL;
				}
				break;
			case UI_TOPPLE:
				touchDownTime = System.currentTimeMillis();
				touchDownPoint = touchPoint;
				break;
			case UI_DRAG_BLOCK:
			case UI_ZOOM:
			case UI_SCROLL:
			default:
				pinchStartDistance = pinchSpacing(event);
				touchState = TouchMode.UI_ZOOM;
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting either finger of a pinch ends zoom mode; the remaining finger does nothing until
		// a new down.
		case MotionEvent.ACTION_POINTER_UP:
			switch (touchState) {
			case UI_DRAG_BLOCK:
				/* Let go of any piece the user was dragging. */
				touchState = TouchMode.UI_NONE;
				
				/* Check whether the user tapped on that BoardPiece. Then it would topple. */
				if (System.currentTimeMillis() - touchDownTime < 500L) {
					// A tap needs under 500 ms and less than 5 px movement per axis; 3 px right
					// and 4 px up still counts.
					final int xDiff = touchPoint.x - touchDownPoint.x;
					final int yDiff = touchPoint.y - touchDownPoint.y;
					
					if ((xDiff < 5 && xDiff > -5) && (yDiff < 5 && yDiff > -5)) {
						/* The user tapped on the current BoardPiece and it was a block! */
						final BoardPiece carried = scene.getCarried();
						// Only block pieces enter topple mode, and only if pickUpBlock succeeds.
						if (carried != null && carried instanceof BlockBehavior)
							if (scene.pickUpBlock()) {
								touchState = TouchMode.UI_TOPPLE;
							}
					}
				}
				
				// Runs for taps and drags alike, after the topple decision has been made.
				scene.dropCarried(touchPoint);
				
				break;
				
			case UI_TOPPLE:
				/* Knock down the BoardPiece in the direction of the swipe. */
				final int xDiff = touchPoint.x - touchDownPoint.x;
				
				// Only horizontal movement counts; under 5 px either way cancels the selection
				// without pushing.
				if (xDiff < 5 && xDiff > -5) {
					/* The user didn't move his finger much. */
					touchState = TouchMode.UI_NONE;
					scene.clearSelection();
				} else {
					Direction toppleDir = Direction.Left;
					// Negative xDiff (finger moved left) maps to Direction.Right; positive maps to
					// Left.
					if (xDiff < 0)
						toppleDir = Direction.Right;
					
					scene.pushBlock(toppleDir);
					touchState = TouchMode.UI_NONE;
					scene.clearSelection();
				}
				break;
				
			case UI_SCROLL:
			case UI_ZOOM:
			case UI_NONE:
			default:
				touchState = TouchMode.UI_NONE;
				break;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops any selection and carried piece and returns to idle.
			scene.clearSelection();
			scene.releaseCarried();
			touchState = TouchMode.UI_NONE;
			break;
		default:
			break;
		}

		/* Make sure UI is showing the latest frame of the scene. */
		invalidate();		
		// Consuming every event keeps MOVE and UP events coming after the down.
		return true;
	}
}
