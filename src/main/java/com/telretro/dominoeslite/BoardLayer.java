/*
 * Holds the game field's pieces, its over and under layers and its sprites, and drives their
 * per-frame tick, draw, scroll and zoom. Removals are queued and only applied inside update after
 * the ticks, so no list changes while it is being iterated. The static lock is shared by draw,
 * reset and update. A touch runs tryPickUp, then dragCarried, then either dropCarried or
 * pickUpBlock; each maps screen pixels to world pixels through zoom and scroll, and then to a grid
 * cell. After at least one push, update tells the game field a move is finished once nothing is
 * animating.
 */
package com.telretro.dominoeslite;

/** Manages all objects that exist at a particular layer of the game field.
 *
 */
public final class BoardLayer
{
	/**
	 * Static, so every BoardLayer instance locks on this one monitor.
	 */
	private static final Object lock = new Object ();

	private com.telretro.dominoeslite.graphics.Background backgroundLayer = null;
	private com.telretro.dominoeslite.graphics.AnimatedSprite backgroundImage = null;
	/**
	 * Main piece list: ticked, rescaled, scrolled and saved; its entries leave only through
	 * pendingRemovals in update or through reset.
	 */
	private java.util.Vector childLayers = new java.util.Vector ();
	private java.util.Vector pendingRemovals = new java.util.Vector ();
	/**
	 * Under layers are drawn before gameField.drawAll and over layers after it. While either list
	 * is non-empty, isSettled and canPush return false and update reports no finished move.
	 */
	private java.util.Vector underLayers = new java.util.Vector ();
	private java.util.Vector pendingUnderRemovals = new java.util.Vector ();
	private java.util.Vector overLayers = new java.util.Vector ();
	private java.util.Vector pendingOverRemovals = new java.util.Vector ();
	/**
	 * Sprites are ticked and drawn last, so they paint over everything else; blockSelector lives
	 * here while a block is selected.
	 */
	private java.util.Vector sprites = new java.util.Vector ();
	private java.util.Vector pendingSpriteRemovals = new java.util.Vector ();

	/**
	 * Non-null only between a successful tryPickUp and the drop or release that follows. lastCell
	 * is the cell the piece was taken from, where releaseCarried tries to put it back.
	 */
	private com.telretro.dominoeslite.piece.BoardPiece carriedObject = null;
	private BoardNavigator lastCell;

	private com.telretro.dominoeslite.graphics.AnimatedSprite blockSelector;
	/**
	 * True while blockSelector sits in sprites, so the selector is queued for removal only once.
	 */
	private boolean showSelectorPending = false;
	private GameField gameField = null;
	private com.telretro.dominoeslite.behavior.BlockBehavior selectedBlock = null;
	private float zoomFactor = 1f;
	/**
	 * Pushes since resetPushCount. pushBlock and pickUpBlock refuse once it reaches GameConfig's
	 * maximum, and update checks for a finished move only while it is above zero.
	 */
	private int pushCount = 0;
	/**
	 * Counts successful drops only; failed drops that go through releaseCarried are not counted.
	 */
	private int moveCount = 0;
	private boolean drawBackgrounds = true;
	private boolean useCachedBackground = false;
	private boolean pending = false;
	/**
	 * Set by restoreState so that applyViewState keeps the restored zoom and scroll instead of
	 * loading the config defaults.
	 */
	private boolean restored;

	private com.telretro.dominoeslite.Utility.Cell scrollOffset;

	public BoardLayer (GameField parent)
	{
		gameField = parent;
		scrollOffset = new com.telretro.dominoeslite.Utility.Cell (0, 0);
		restored = false;
	}

	/**
	 * Only queues the sprite; update removes it after the next sprite ticks.
	 */
	private void removeSprite (com.telretro.dominoeslite.graphics.BaseSprite which) {pendingSpriteRemovals.add (which);}

	/**
	 * Returns false when the left neighbour's block faces right, or the right neighbour's block
	 * faces left, and that block is in Rest, TouchFallenToRest or TouchToTouchFallen. Both sides
	 * are always checked, so when unlink is true each such neighbour gets linkTo(null), even if
	 * the first side has already failed.
	 */
	private static boolean isSidesClear (BoardNavigator target, boolean unlink)
	{
		boolean clear = true;

		// A resting neighbour block that touches the target cell keeps it blocked.
		BoardNavigator neighbor = target.neighbor (com.telretro.dominoeslite.Utility.Direction.Left);
		com.telretro.dominoeslite.behavior.BlockBehavior neighborBlock = null;

		if (neighbor != null && (neighborBlock = neighbor.getBlock ()) != null && neighborBlock.isFacingRight ())
		{
			com.telretro.dominoeslite.graphics.DominoPose neighborPose =
				neighborBlock.getAnimator ().getPose ();
			if (neighborPose == com.telretro.dominoeslite.graphics.DominoPose.Rest || neighborPose == com.telretro.dominoeslite.graphics.DominoPose.TouchFallenToRest || neighborPose == com.telretro.dominoeslite.graphics.DominoPose.TouchToTouchFallen)
			{
				if (unlink)
				{
					neighborBlock.linkTo (null);
				}
				clear = false;
			}
		}

		// Mirror of the left-side check: only a right neighbour facing back toward the target can
		// block it.
		neighbor = target.neighbor (com.telretro.dominoeslite.Utility.Direction.Right);
		neighborBlock = null;

		if (neighbor != null && (neighborBlock = neighbor.getBlock ()) != null && neighborBlock.isFacingLeft ())
		{
			com.telretro.dominoeslite.graphics.DominoPose neighborPose =
				neighborBlock.getAnimator ().getPose ();
			if (neighborPose == com.telretro.dominoeslite.graphics.DominoPose.Rest || neighborPose == com.telretro.dominoeslite.graphics.DominoPose.TouchFallenToRest || neighborPose == com.telretro.dominoeslite.graphics.DominoPose.TouchToTouchFallen)
			{
				if (unlink)
				{
					neighborBlock.linkTo (null);
				}
				clear = false;
			}
		}

		return clear;
	}

	/**
	 * Integer division maps world pixels to a tile. With 64x64 tiles on a 10x8 board, (130, 70)
	 * gives (2, 1). The bounds are strict, so x or y equal to 0, or x equal to 640, give null, as
	 * does any point off the board.
	 */
	public static com.telretro.dominoeslite.Utility.Location toGridCell (com.telretro.dominoeslite.Utility.Cell whichPx)
	{
		GameConfig settings = GameConfig.getInstance ();
		com.telretro.dominoeslite.Utility.Point cellSize = settings.getTileSize ();
		com.telretro.dominoeslite.Utility.Location numCells = settings.getNumTiles ();
		if (whichPx.x > 0 && whichPx.x < (cellSize.x * numCells.x) && whichPx.y > 0 && whichPx.y < cellSize.y * numCells.y)
		{
			return new com.telretro.dominoeslite.Utility.Location (whichPx.x / cellSize.x, whichPx.y / cellSize.y);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Divides by zoom first, then removes scroll. With zoom 2 and scroll (-100, 0), screen (300,
	 * 40) gives (150 + 100, 20) = (250, 20). The int cast truncates toward zero.
	 */
	private com.telretro.dominoeslite.Utility.Cell screenToWorld (com.telretro.dominoeslite.Utility.Cell screenCoord)
	{
		return new com.telretro.dominoeslite.Utility.Cell ((int) (screenCoord.x / zoomFactor - scrollOffset.x), (int) (screenCoord.y / zoomFactor - scrollOffset.y));
	}

	private boolean hasCarried ()
	{
		return carriedObject != null;
	}

	public final com.telretro.dominoeslite.piece.BoardPiece getCarried () {return carriedObject;}

	/**
	 * Clamps to the configured range before applying; with a range of 0.5 to 2, a request of 3
	 * sets 2. The clamped value goes to the background, the cached image, every child piece and
	 * every sprite.
	 */
	public final void setZoom (float value)
	{
		GameConfig settings = GameConfig.getInstance ();
		float clamped = value;
		float minScale = settings.getMinZoomFactor ();
		float maxScale = settings.getMaxZoomFactor ();
		if (clamped < minScale)
		{
			clamped = minScale;
		}
		else if (clamped > maxScale)
		{
			clamped = maxScale;
		}
		zoomFactor = clamped;
		if (backgroundLayer != null)
		{
			backgroundLayer.setScale (clamped);
		}
		if (backgroundImage != null)
		{
			backgroundImage.setScale (clamped);
		}
		for (java.util.ListIterator iter = childLayers.listIterator (); iter.hasNext ();)
		{
			((com.telretro.dominoeslite.piece.BoardPiece) iter.next ()).setScale (clamped);
		}
		for (java.util.ListIterator iter = sprites.listIterator (); iter.hasNext ();)
		{
			((com.telretro.dominoeslite.graphics.BaseSprite) iter.next ()).setScale (clamped);
		}
	}

	/**
	 * Painter's order, later paints over earlier: background layer, cached image or field pieces,
	 * under layers, drawAll, over layers, carried piece, selected block, sprites. Holding the lock
	 * keeps update and reset from changing the lists mid-draw.
	 */
	public final void draw (android.graphics.Canvas whichCanvas)
	{
		synchronized (lock)
		{
			if (drawBackgrounds)
			{
				if (backgroundLayer != null)
				{
					backgroundLayer.draw (whichCanvas);
				}
				// Relies on createBackgroundSnapshot having built backgroundImage whenever this
				// flag is set.
				if (useCachedBackground)
				{
					backgroundImage.render (whichCanvas);
				}
				else
				{
					gameField.drawPieces (whichCanvas);
				}
			}

			java.util.ListIterator iter;
			for (iter = underLayers.listIterator (); iter.hasNext ();)
			{
				((com.telretro.dominoeslite.piece.BoardPiece) iter.next ()).render (whichCanvas);
			}
			gameField.drawAll (whichCanvas);

			for (iter = overLayers.listIterator (); iter.hasNext ();)
			{
				((com.telretro.dominoeslite.piece.BoardPiece) iter.next ()).render (whichCanvas);
			}

			if (hasCarried ())
			{
				carriedObject.render (whichCanvas);
			}
			if (selectedBlock != null)
			{
				selectedBlock.render (whichCanvas);
			}
			for (iter = sprites.listIterator (); iter.hasNext ();)
			{
				com.telretro.dominoeslite.graphics.BaseSprite sprite = (com.telretro.dominoeslite.graphics.BaseSprite) iter.next ();
				sprite.render (whichCanvas);
			}
		}
	}

	/**
	 * Releases the carried piece first, so it is back on a cell or finished before the objects are
	 * recorded. Counters, scroll, zoom and the background flag go under the same keys that
	 * restoreState reads.
	 */
	public final void saveState (android.os.Bundle bundle)
	{
		releaseCarried ();
		bundle.putInt ("_pushCount", pushCount);
		bundle.putInt ("_currentScrollOffset.X", scrollOffset.x);
		bundle.putInt ("_currentScrollOffset.Y", scrollOffset.y);
		bundle.putFloat ("_currentZoomFactor", zoomFactor);
		bundle.putInt ("_moveCount", moveCount);
		bundle.putBoolean ("_drawBackgrounds", drawBackgrounds);

		java.util.ArrayList gameObjects = new java.util.ArrayList ();
		for (java.util.ListIterator iter = childLayers.listIterator (); iter.hasNext ();)
		{
			com.telretro.dominoeslite.piece.BoardPiece child = (com.telretro.dominoeslite.piece.BoardPiece) iter.next ();
			// Image pieces, indexed tile pieces and chained pushers get no bundle. Any other child
			// is saved, and a child that matches none of the types below keeps only its tile keys.
			if (!(child instanceof com.telretro.dominoeslite.piece.ImagePiece || child instanceof com.telretro.dominoeslite.piece.IndexedBoardPiece || child instanceof com.telretro.dominoeslite.piece.mechanism.ChainedPusher))
			{
				android.os.Bundle gameObjectProperties = new android.os.Bundle ();
				if (child.getOwner () != null)
				{
					gameObjectProperties.putBoolean ("onTile", true);
					gameObjectProperties.putInt ("platformCoord.x", child.getOwner ().getPosition ().x);
					gameObjectProperties.putInt ("platformCoord.y", child.getOwner ().getPosition ().y);
				}
				else
				{
					gameObjectProperties.putBoolean ("onTile", false);
				}
				if (child instanceof com.telretro.dominoeslite.piece.mechanism.RubblePiece)
				{
					gameObjectProperties.putString ("gameObjectType", "Rubble");
				}
				else if (child instanceof com.telretro.dominoeslite.piece.mechanism.Pusher)
				{
					com.telretro.dominoeslite.piece.mechanism.Pusher pusherObj = (com.telretro.dominoeslite.piece.mechanism.Pusher) child;
					gameObjectProperties.putString ("gameObjectType", "RemotePusher");
					gameObjectProperties.putString ("direction", pusherObj.getTrigger ().toString ());
					// A pusher's partner is saved as the grid position of the cell that owns its
					// next piece.
					gameObjectProperties.putInt ("partner.x", pusherObj.getNext ().getOwner ().getPosition ().x);
					gameObjectProperties.putInt ("partner.y", pusherObj.getNext ().getOwner ().getPosition ().y);
				}
				else if (child instanceof com.telretro.dominoeslite.behavior.BlockBehavior)
				{
					gameObjectProperties.putString ("gameObjectType", "Block");
					com.telretro.dominoeslite.behavior.BlockBehavior block = (com.telretro.dominoeslite.behavior.BlockBehavior) child;
					gameObjectProperties.putString ("blockType", block.getType ().toString ());
					// Only MoveState.Waiting counts as waiting; every other state is saved as
					// false.
					if (block.getState () == com.telretro.dominoeslite.Utility.MoveState.Waiting)
					{
						gameObjectProperties.putBoolean ("uprightBlockWaiting", true);
					}
					else
					{
						gameObjectProperties.putBoolean ("uprightBlockWaiting", false);
					}
				}
				gameObjects.add (gameObjectProperties);
			}
		}
		bundle.putParcelableArrayList ("gameObjects", gameObjects);
	}

	/**
	 * Needs a selected block and pushes remaining; with a maximum of 3, pushes are accepted at
	 * counts 0, 1 and 2. The field state is saved before the push changes it.
	 */
	public final void pushBlock (com.telretro.dominoeslite.Utility.Direction side)
	{
		if (selectedBlock != null && pushCount < GameConfig.getInstance ().getMaxPushes ())
		{
			gameField.saveState ();
			selectedBlock.push (side, null);
			pushCount++;
		}
	}

	public final void setBackgroundLayer (com.telretro.dominoeslite.graphics.Background whichLayer) {backgroundLayer = whichLayer;}

	/**
	 * Null is ignored. A new child gets the current offset and zoom so it lines up with the pieces
	 * already there.
	 */
	public final void addLayer (com.telretro.dominoeslite.piece.BoardPiece newChild)
	{
		if (newChild != null)
		{
			childLayers.add (newChild);
			newChild.setOffset (scrollOffset);
			newChild.setScale (zoomFactor);
		}
	}

	/**
	 * While the cached background bitmap is in use, tile backgrounds are not added as pieces.
	 */
	public final void addTileBackground (com.telretro.dominoeslite.piece.IndexedBoardPiece child)
	{
		if (!useCachedBackground)
		{
			addLayer (child);
		}
	}

	public final void setDrawBackgrounds (boolean which) {drawBackgrounds = which;}

	/**
	 * Returns true at once if something is already carried. Otherwise it takes the cell's active
	 * piece off the cell, remembers that cell, and queues removal of a visible selector. It
	 * returns false when the point is off the board or the cell is missing or empty.
	 */
	public final boolean tryPickUp (com.telretro.dominoeslite.Utility.Cell whichPosition)
	{
		boolean success = false;
		if (carriedObject != null)
		{
			success = true;
		}
		else
		{
			com.telretro.dominoeslite.Utility.Location location = BoardLayer.toGridCell (screenToWorld (whichPosition));
			if (location != null)
			{
				BoardNavigator cell = gameField.getTileAt (location);
				if (cell != null)
				{
					com.telretro.dominoeslite.piece.BoardPiece topmostObject = cell.getActivePiece ();
					if (topmostObject != null)
					{
						carriedObject = topmostObject;
						lastCell = cell;
						cell.removePiece (carriedObject);
						if (showSelectorPending)
						{
							removeSprite (blockSelector);
							showSelectorPending = false;
						}
						success = true;
					}
				}
			}
		}
		return success;
	}

	public final float getZoom () {return zoomFactor;}

	/**
	 * Rebuilds the background through the piece factory, reads the keys that saveState wrote, and
	 * passes each object bundle to the platform manager. It then reapplies scroll and zoom so the
	 * recreated pieces pick them up.
	 */
	public final void restoreState (android.os.Bundle bundle)
	{
		restored = true;

		backgroundLayer = gameField.getPieceFactory ().createBackground ();

		pushCount = bundle.getInt ("_pushCount");
		scrollOffset.x = bundle.getInt ("_currentScrollOffset.X");
		scrollOffset.y = bundle.getInt ("_currentScrollOffset.Y");
		zoomFactor = bundle.getFloat ("_currentZoomFactor");
		moveCount = bundle.getInt ("_moveCount");
		gameField.setMovesText (moveCount);
		drawBackgrounds = bundle.getBoolean ("_drawBackgrounds");

		java.util.ArrayList gameObjects = bundle.getParcelableArrayList ("gameObjects");
		for (java.util.ListIterator iter = gameObjects.listIterator (); iter.hasNext ();)
		{
			android.os.Bundle gameObjectProperties = (android.os.Bundle) iter.next ();
			gameField.getPlatformManager ().restore (gameObjectProperties);
		}
		setScroll (scrollOffset);
		setZoom (zoomFactor);
	}

	/**
	 * Pieces receive world coordinates, so drag positions follow zoom and scroll.
	 */
	public final void dragCarried (com.telretro.dominoeslite.Utility.Cell whichPosition)
	{
		if (hasCarried ())
		{
			carriedObject.onDrag (screenToWorld (whichPosition));
		}
	}

	public final void addOverLayer (com.telretro.dominoeslite.piece.BoardPiece which) {overLayers.add (which);}

	/**
	 * Removal from the main list is always queued; removal from the over and under layers is
	 * queued only where the piece is present. All of them apply on the next update.
	 */
	public final void removeLayer (com.telretro.dominoeslite.piece.BoardPiece whichObject)
	{
		pendingRemovals.add (whichObject);
		if (overLayers.contains (whichObject))
		{
			queueOverRemoval (whichObject);
		}
		if (underLayers.contains (whichObject))
		{
			queueUnderRemoval (whichObject);
		}
	}

	/**
	 * A drop succeeds only on a different cell that has a platform, no mechanism, no block, and no
	 * resting neighbour facing into it. Success plays a sound, places the piece and counts a move;
	 * any failure, including off-board, sends the piece back through releaseCarried.
	 */
	public final void dropCarried (com.telretro.dominoeslite.Utility.Cell whichPosition)
	{
		boolean success = false;
		if (hasCarried ())
		{
			com.telretro.dominoeslite.Utility.Location location = BoardLayer.toGridCell (screenToWorld (whichPosition));
			if (location != null)
			{
				BoardNavigator cell = gameField.getTileAt (location);
				// Dropping on the cell that owns the piece is treated as a failure, so it is
				// released rather than counted as a move.
				if (cell != null && cell != carriedObject.getOwner ())
				{
					// Passes false so that a rejected drop does not unlink the neighbouring
					// blocks.
					if (cell.getPlatform () != null && cell.getMechanism () == null &&
						cell.getBlock () == null && isSidesClear (cell, false))
					{
						gameField.getMusicPlayer ().play (com.telretro.dominoeslite.sound.SoundEffect.PLACEBLOCK);
						cell.setPiece (carriedObject);
						success = true;
						moveCount++;
						gameField.setMovesText (moveCount);
						carriedObject = null;
					}
				}
			}
			if (!success)
			{
				releaseCarried ();
			}
		}
	}

	public final void queueOverRemoval (com.telretro.dominoeslite.piece.BoardPiece whichLayer) {pendingOverRemovals.add (whichLayer);}

	public final void addUnderLayer (com.telretro.dominoeslite.piece.BoardPiece which) {underLayers.add (which);}

	public final void resetPushCount () {pushCount = 0;}

	public final com.telretro.dominoeslite.Utility.Cell getScroll () {return new com.telretro.dominoeslite.Utility.Cell (scrollOffset);}

	/**
	 * Writes only the two counters, under the same keys that saveState uses.
	 */
	public final void saveCounts (android.os.Bundle bundle)
	{
		bundle.putInt ("_pushCount", pushCount);
		bundle.putInt ("_moveCount", moveCount);
	}

	public final void queueUnderRemoval (com.telretro.dominoeslite.piece.BoardPiece whichLayer) {pendingUnderRemovals.add (whichLayer);}

	/**
	 * Re-reads the background flag from config. On the first call with caching on, it renders the
	 * tile pieces once into an offscreen bitmap and clears them from the field, so draw then
	 * paints a single image; it does nothing once backgroundImage exists.
	 */
	public final void createBackgroundSnapshot ()
	{
		drawBackgrounds = GameConfig.getInstance ().isDrawBackgrounds ();
		if (drawBackgrounds && backgroundImage == null && useCachedBackground)
		{
			com.telretro.dominoeslite.Utility.Point cellSize = GameConfig.getInstance ().getTileSize ();
			com.telretro.dominoeslite.Utility.Location numCells = GameConfig.getInstance ().getNumTiles ();
			// Sized to the whole board: 64px tiles on a 10x8 board give a 640x512 bitmap, at 4
			// bytes per pixel in ARGB_8888.
			android.graphics.Bitmap offScreenBitmap = android.graphics.Bitmap.createBitmap ((cellSize.x * numCells.x), (cellSize.y * numCells.y), android.graphics.Bitmap.Config.ARGB_8888);
			android.graphics.Canvas canvas = new android.graphics.Canvas (offScreenBitmap);

			gameField.drawPieces (canvas);
			gameField.clearPieces ();

			com.telretro.dominoeslite.graphics.AnimatedSprite background = new com.telretro.dominoeslite.graphics.AnimatedSprite (gameField, new android.graphics.drawable.BitmapDrawable (offScreenBitmap));
			background.setSize (new com.telretro.dominoeslite.Utility.Point ((cellSize.x * numCells.x), (cellSize.y * numCells.y)));
			background.setPosition (new com.telretro.dominoeslite.Utility.Cell ((cellSize.x * numCells.x) / 2, (cellSize.y * numCells.y)));

			backgroundImage = background;
		}
	}

	/**
	 * Runs under the lock so a draw or update cannot see half-cleared lists. Children and sprites
	 * are released before their lists are cleared.
	 */
	public final void reset ()
	{
		synchronized (lock)
		{
			pending = false;

			if (backgroundLayer != null)
			{
				backgroundLayer.release ();
			}
			if (backgroundImage != null)
			{
				backgroundImage.release ();
			}
			backgroundImage = null;
			for (java.util.ListIterator iter = childLayers.listIterator (); iter.hasNext ();)
			{
				((com.telretro.dominoeslite.piece.BoardPiece) iter.next ()).release ();
			}
			childLayers.clear ();
			underLayers.clear ();
			overLayers.clear ();
			carriedObject = null;
			selectedBlock = null;
			blockSelector = null;
			for (java.util.ListIterator iter = sprites.listIterator (); iter.hasNext ();)
			{
				((com.telretro.dominoeslite.graphics.BaseSprite) iter.next ()).release ();
			}
			sprites.clear ();
		}
	}

	/**
	 * Settled means no under or over layers, nothing carried, and every child reporting canDrop.
	 */
	public final boolean isSettled ()
	{
		if (overLayers.size () > 0 || underLayers.size () > 0)
		{
			return false;
		}
		if (hasCarried ())
		{
			return false;
		}
		for (java.util.ListIterator iter = childLayers.listIterator (); iter.hasNext ();)
		{
			com.telretro.dominoeslite.piece.BoardPiece child = (com.telretro.dominoeslite.piece.BoardPiece) iter.next ();
			if (!child.canDrop ())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Order per frame: scroll the background, tick children, apply queued child, over and under
	 * removals, tick sprites, apply sprite removals, then check for a finished move. The index
	 * loops re-read size each time, so a child added during a tick is ticked in the same pass.
	 */
	public final void update ()
	{
		synchronized (lock)
		{
			if (drawBackgrounds && backgroundLayer != null)
			{
				backgroundLayer.scroll ();
			}
			for (int child = 0; child < childLayers.size (); child++)
			{
				((com.telretro.dominoeslite.piece.BoardPiece) childLayers.elementAt (child)).tick ();
			}
			for (java.util.ListIterator iter = pendingRemovals.listIterator (); iter.hasNext ();)
			{
				com.telretro.dominoeslite.piece.BoardPiece e = (com.telretro.dominoeslite.piece.BoardPiece) iter.next ();
				childLayers.remove (e);
			}
			pendingRemovals.clear ();
			for (java.util.ListIterator iter = pendingOverRemovals.listIterator (); iter.hasNext ();)
			{
				com.telretro.dominoeslite.piece.BoardPiece e = (com.telretro.dominoeslite.piece.BoardPiece) iter.next ();
				overLayers.remove (e);
			}
			pendingOverRemovals.clear ();
			for (java.util.ListIterator iter = pendingUnderRemovals.listIterator (); iter.hasNext ();)
			{
				com.telretro.dominoeslite.piece.BoardPiece e = (com.telretro.dominoeslite.piece.BoardPiece) iter.next ();
				underLayers.remove (e);
			}
			pendingUnderRemovals.clear ();
			for (int s = 0; s < sprites.size (); s++)
			{
				((com.telretro.dominoeslite.graphics.BaseSprite) sprites.elementAt (s)).tick ();
			}
			for (java.util.ListIterator iter = pendingSpriteRemovals.listIterator (); iter.hasNext ();)
			{
				com.telretro.dominoeslite.graphics.BaseSprite e = (com.telretro.dominoeslite.graphics.BaseSprite) iter.next ();
				sprites.remove (e);
			}
			pendingSpriteRemovals.clear ();
			// After at least one push, with no under or over layers, nothing carried and every
			// child idle, onMoveFinished is called. Nothing here clears pushCount, so the call
			// repeats on each update while these conditions hold.
			if (pushCount > 0)
			{
				if (overLayers.size () <= 0 && underLayers.size () <= 0)
				{
					if (!hasCarried ())
					{
						boolean allIdle = true;
						for (int child = 0; child < childLayers.size (); child++)
						{
							com.telretro.dominoeslite.piece.BoardPiece element = (com.telretro.dominoeslite.piece.BoardPiece) childLayers.elementAt (child);
							if (!element.isIdle ())
							{
								allIdle = false;
								break;
							}
						}
						if (allIdle)
						{
							gameField.onMoveFinished ();
						}
					}
				}
			}
		}
	}

	public final void updateChildStates ()
	{
		for (java.util.ListIterator i = childLayers.listIterator (); i.hasNext ();)
		{
			((com.telretro.dominoeslite.piece.BoardPiece) i.next ()).updateState ();
		}
	}

	/**
	 * Resets the piece, then tries its original cell. If that cell now has a mechanism, a block,
	 * or a resting neighbour facing in, the piece is finished instead: an occupying block is
	 * unlinked, and otherwise a platform is created at that tile. The carried reference is always
	 * cleared.
	 */
	public final void releaseCarried ()
	{
		if (hasCarried ())
		{
			carriedObject.onReset ();
			if (lastCell != null)
			{
				com.telretro.dominoeslite.behavior.BlockBehavior block = lastCell.getBlock ();
				if (lastCell.getMechanism () != null || block != null ||
					!BoardLayer.isSidesClear (lastCell, true))
				{
					carriedObject.finish ();
					if (block != null)
					{
						block.linkTo (null);
					}
					else
					{
						gameField.getPlatformManager ().createAtTile (lastCell.getPosition ());
					}
				}
				else
				{
					lastCell.setPiece (carriedObject);
				}
			}
			carriedObject = null;
		}
	}

	/**
	 * Needs a solid carried block and pushes remaining. The block becomes the selection and goes
	 * back to its cell, and the selector sprite is placed over it. Any other carried piece is
	 * simply released, and the method returns false.
	 */
	public final boolean pickUpBlock ()
	{
		boolean success = false;
		if (carriedObject instanceof com.telretro.dominoeslite.behavior.BlockBehavior)
		{
			if (((com.telretro.dominoeslite.behavior.BlockBehavior) carriedObject).isSolid ()
				&&
				pushCount < GameConfig.getInstance ().getMaxPushes ())
			{
				selectedBlock = (com.telretro.dominoeslite.behavior.BlockBehavior) carriedObject;
				releaseCarried ();
				// The selector is built once and reused; only reset clears it. Scaling keeps its
				// aspect ratio, so a 40x80 graphic with a configured height of 60 gets factor 0.75
				// and becomes 30x60.
				if (blockSelector == null)
				{
					blockSelector = gameField.getPieceFactory ().createNamed ("BlockSelector");
					com.telretro.dominoeslite.Utility.Point lastSize = blockSelector.getSize ();
					float resizeFactor = (float) GameConfig.getInstance ().getSelectorGraphicHeight () / lastSize.y;
					blockSelector.setSize (new com.telretro.dominoeslite.Utility.Point ((int) (lastSize.x * resizeFactor), (int) (lastSize.y * resizeFactor)));
				}
				com.telretro.dominoeslite.Utility.Cell selectedTop = selectedBlock.getTopPosition ();
				// Shifts the selector from the block's top by half the selector's height.
				selectedTop.y += blockSelector.getSize ().y / 2;
				blockSelector.setPosition (selectedTop);
				blockSelector.resetFrame ();
				// Added with the current offset and zoom so it scrolls and scales with the board;
				// showSelectorPending marks it for removal later.
				sprites.add (blockSelector);
				blockSelector.setOffset (scrollOffset);
				blockSelector.setScale (zoomFactor);
				showSelectorPending = true;
				success = true;
			}
			else
			{
				// A block that is not solid, or one picked up after the push limit is reached,
				// also clears any earlier selection.
				releaseCarried ();
				selectedBlock = null;
				carriedObject = null;
			}
		}
		else
		{
			releaseCarried ();
		}
		return success;
	}

	public final void clearSelection ()
	{
		selectedBlock = null;
		if (showSelectorPending)
		{
			removeSprite (blockSelector);
			showSelectorPending = false;
		}
	}

	/**
	 * Pushing is allowed only when no under or over layers remain and every child reports
	 * isMovable.
	 */
	public final boolean canPush ()
	{
		if (underLayers.size () > 0 || overLayers.size () > 0)
		{
			return false;
		}
		for (java.util.ListIterator iter = childLayers.listIterator (); iter.hasNext ();)
		{
			com.telretro.dominoeslite.piece.BoardPiece child = (com.telretro.dominoeslite.piece.BoardPiece) iter.next ();
			if (!child.isMovable ())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Without a restored state, the config's initial zoom and scroll are used. Either way they are
	 * applied to all pieces through setScroll and setZoom.
	 */
	public final void applyViewState ()
	{
		if (!restored)
		{
			zoomFactor = GameConfig.getInstance ().getInitZoomFactor ();
			scrollOffset = GameConfig.getInstance ().getScrollOffset ();
		}
		setScroll (scrollOffset);
		setZoom (zoomFactor);
	}

	public final int getMoveCount ()
	{
		return moveCount;
	}

	/**
	 * The caller's Cell becomes the layer's offset and is clamped in place. The lower bound is the
	 * minimum plus the screen size divided by zoom: with minimum (-1000, -800), an 800x480 screen
	 * and zoom 2, it is (-600, -560), so x = -700 becomes -600. The upper bound is checked last,
	 * so it wins if the bounds cross.
	 */
	public final void setScroll (com.telretro.dominoeslite.Utility.Cell whichOffset)
	{
		scrollOffset = whichOffset;
		com.telretro.dominoeslite.Utility.Cell lowerBorder = new com.telretro.dominoeslite.Utility.Cell (GameConfig.getInstance ().getMinScrollOffset ());
		com.telretro.dominoeslite.Utility.Cell upperBorder = new com.telretro.dominoeslite.Utility.Cell (GameConfig.getInstance ().getMaxScrollOffset ());
		com.telretro.dominoeslite.Utility.Point viewRange = new com.telretro.dominoeslite.Utility.Point (GameConfig.getInstance ().getScreenSize ());
		lowerBorder.x = (int) (lowerBorder.x + viewRange.x / zoomFactor);
		lowerBorder.y = (int) (viewRange.y / zoomFactor + lowerBorder.y);
		// Clamp to the specified scrollable borders
		if (scrollOffset.x < lowerBorder.x)
		{
			scrollOffset.x = lowerBorder.x;
		}
		if (scrollOffset.y < lowerBorder.y)
		{
			scrollOffset.y = lowerBorder.y;
		}

		if (scrollOffset.x > upperBorder.x)
		{
			scrollOffset.x = upperBorder.x;
		}
		if (scrollOffset.y > upperBorder.y)
		{
			scrollOffset.y = upperBorder.y;
		}
		if (backgroundLayer != null)
		{
			// Pieces receive the same object that was just clamped, so they see the clamped
			// values.
			backgroundLayer.setOffset (whichOffset);
		}
		if (backgroundImage != null)
		{
			backgroundImage.setOffset (whichOffset);
		}
		for (java.util.ListIterator iter = childLayers.listIterator (); iter.hasNext ();)
		{
			((com.telretro.dominoeslite.piece.BoardPiece) iter.next ()).setOffset (whichOffset);
		}

		for (java.util.ListIterator iter = sprites.listIterator (); iter.hasNext ();)
		{
			((com.telretro.dominoeslite.graphics.BaseSprite) iter.next ()).setOffset (whichOffset);
		}
	}
}
