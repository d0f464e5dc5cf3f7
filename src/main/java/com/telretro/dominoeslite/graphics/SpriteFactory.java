package com.telretro.dominoeslite.graphics;

import android.graphics.drawable.Drawable;

import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Location;
import com.telretro.dominoeslite.piece.ImagePiece;
import com.telretro.dominoeslite.piece.IndexedBoardPiece;
import com.telretro.dominoeslite.behavior.BlockType;
import com.telretro.dominoeslite.loaders.DrawableFactory;
import com.telretro.dominoeslite.loaders.ThemeElement;

/**
 * Factory for creating sprites at run-time with returned model and sprite
 * reference
 */
public final class SpriteFactory {

	/**
	 * Field passed to every sprite and drawable load.
	 */
	private GameField field;
	private DrawableFactory resources;

	/**
	 * Store needed resources for on-demand loading
	 * 
	 * @param gameReference
	 *            The field to draw to
	 * @param resources
	 *            The global drawable assets
	 */
	public SpriteFactory(GameField gameReference, DrawableFactory resources) {
		this.field = gameReference;
		this.resources = resources;
	}

	/**
	 * Create a named sprite from internal resources
	 * 
	 * @param name
	 *            The name of the sprite to create
	 * @return The named sprite, or null for an unknown name
	 */
	public final AnimatedSprite createNamed(String name) {
		// Unknown names fall through and return null.
		AnimatedSprite result = null;
		// Determine type of sprite requested
		if (name.contentEquals("BlockSelector"))
			result = new AnimatedSprite(field,
					resources.getDrawable(field, ThemeElement.BlockSelector));
		else if (name.contentEquals("Rubble"))
			result = new AnimatedSprite(field,
					resources.getDrawable(field, ThemeElement.Rubble));
		return result;
	}

	/**
	 * Creates the backdrop for the playing field
	 * 
	 * @return The created background
	 */
	public final Background createBackground() {
		return new Background(field,
				resources.getDrawable(field, ThemeElement.Background),
				resources.getDrawable(field, ThemeElement.BackgroundScroll),
				resources.getDrawable(field, ThemeElement.BackgroundMid));
	}

	/**
	 * Creates a new primary game model (sprite and behavior model)
	 * 
	 * @param type
	 *            The type of block to create
	 * @return The created block
	 */
	public final DominoAnimator createBlock(BlockType type) {
		// Every branch assigns a sprite; unmatched types get the standard block art.
		BlockSprite sprite;
		if (type == BlockType.Bridger)
			sprite = new BlockSprite(
					field,
					resources.getDrawable(field,
							ThemeElement.Block_Bridger_Upright),
					resources
							.getDrawable(field, ThemeElement.Block_Bridger_Left),
					resources.getDrawable(field,
							ThemeElement.Block_Bridger_Right));
		else if (type == BlockType.Exploder)
			sprite = new BlockSprite(
					field,
					resources.getDrawable(field,
							ThemeElement.Block_Exploder_Upright),
					resources.getDrawable(field,
							ThemeElement.Block_Exploder_Left),
					resources.getDrawable(field,
							ThemeElement.Block_Exploder_Right));
		else if (type == BlockType.Finisher)
			sprite = new BlockSprite(
					field,
					resources.getDrawable(field,
							ThemeElement.Block_Finisher_Upright),
					resources.getDrawable(field,
							ThemeElement.Block_Finisher_Left),
					resources.getDrawable(field,
							ThemeElement.Block_Finisher_Right));
		else if (type == BlockType.Pauser)
			sprite = new BlockSprite(
					field,
					resources.getDrawable(field,
							ThemeElement.Block_Pauser_Upright),
					resources.getDrawable(field, ThemeElement.Block_Pauser_Left),
					resources.getDrawable(field,
							ThemeElement.Block_Pauser_Right));
		else if (type == BlockType.Stopper)
			sprite = new BlockSprite(
					field,
					resources.getDrawable(field,
							ThemeElement.Block_Stopper_Upright),
					resources.getDrawable(field,
							ThemeElement.Block_Stopper_Left),
					resources.getDrawable(field,
							ThemeElement.Block_Stopper_Right));
		else if (type == BlockType.Vanisher)
			sprite = new BlockSprite(
					field,
					resources.getDrawable(field,
							ThemeElement.Block_Vanisher_Upright),
					resources.getDrawable(field,
							ThemeElement.Block_Vanisher_Left),
					resources.getDrawable(field,
							ThemeElement.Block_Vanisher_Right));
		else if (type == BlockType.Tumbler)
			sprite = new BlockSprite(
					field,
					resources.getDrawable(field,
							ThemeElement.Block_Tumbler_Upright),
					resources.getDrawable(field,
							ThemeElement.Block_Tumbler_Left),
					resources.getDrawable(field,
							ThemeElement.Block_Tumbler_Right));
		else if (type == BlockType.Splitter)
			sprite = new BlockSprite(
					field,
					resources.getDrawable(field,
							ThemeElement.Block_Splitter_Upright),
					resources.getDrawable(field,
							ThemeElement.Block_Splitter_Left),
					resources.getDrawable(field,
							ThemeElement.Block_Splitter_Right));
		else
			// Standard/'basic' block (no specialization)
			sprite = new BlockSprite(
					field,
					resources.getDrawable(field,
							ThemeElement.Block_Standard_Upright),
					resources.getDrawable(field,
							ThemeElement.Block_Standard_Left),
					resources.getDrawable(field,
							ThemeElement.Block_Standard_Right));
		// The sprite is wrapped with its behaviour model; the animator is what callers receive.
		return new DominoAnimator(field, sprite);
	}

	/**
	 * Creates a new remote pusher sprite
	 * 
	 * @param leftHand
	 *            Determines if a left or right pusher is created
	 * @return Handle to the new pusher sprite
	 */
	public final PieceHandle createPusher(boolean leftHand) {
		// Left and right pushers differ only in the theme elements loaded.
		return new PieceHandle(
				leftHand ? new PusherSprite(field, resources.getDrawable(field,
						ThemeElement.RemotePusher_Left_Resting),
						resources.getDrawable(field,
								ThemeElement.RemotePusher_Left_Touching),
						resources.getDrawable(field,
								ThemeElement.RemotePusher_Left_Pushing))
						: new PusherSprite(field, resources.getDrawable(field,
								ThemeElement.RemotePusher_Right_Resting),
								resources.getDrawable(field,
										ThemeElement.RemotePusher_Right_Touching),
								resources.getDrawable(field,
										ThemeElement.RemotePusher_Right_Pushing)));
	}

	/**
	 * Create a sprite containing a background image for a platform
	 * 
	 * @param location
	 *            The location of this platform piece on the grid
	 * @param index
	 *            The numeric index of the background art
	 * @return The created sprite, or null if no drawable exists
	 */
	public final IndexedBoardPiece createPlatformBackground(Location location,
			int index) {
		// Null result is a normal outcome when the theme has no art for the index.
		IndexedBoardPiece backPiece = null;
		// Theme element for this index
		ThemeElement bgdId;
		Drawable bitmap;
		// Initialize ID to default
		bgdId = ThemeElement.None;
		// Match to existing resource ID
		switch (index) {
		// Only 1 to 10 map to art; other indices keep ThemeElement.None.
		case 1:
			bgdId = ThemeElement.PlatformBackground01;
			break;
		case 2:
			bgdId = ThemeElement.PlatformBackground02;
			break;
		case 3:
			bgdId = ThemeElement.PlatformBackground03;
			break;
		case 4:
			bgdId = ThemeElement.PlatformBackground04;
			break;
		case 5:
			bgdId = ThemeElement.PlatformBackground05;
			break;
		case 6:
			bgdId = ThemeElement.PlatformBackground06;
			break;
		case 7:
			bgdId = ThemeElement.PlatformBackground07;
			break;
		case 8:
			bgdId = ThemeElement.PlatformBackground08;
			break;
		case 9:
			bgdId = ThemeElement.PlatformBackground09;
			break;
		case 10:
			bgdId = ThemeElement.PlatformBackground10;
			break;
		}
		// Create new element from generic piece with that resource handle
		bitmap = resources.getDrawable(field, bgdId);
		// Null when the theme gives no drawable, including the None default for out-of-range
		// indices.
		if (bitmap != null)
			backPiece = new IndexedBoardPiece(field, location, bitmap, index);
		else
			// No drawable for this index
			backPiece = null;
		return backPiece;
	}

	/**
	 * Create a sprite used as the foundation for a string of playing blocks
	 * 
	 * @param location
	 *            The starting location of this piece on the grid
	 * @return The created piece
	 */
	public final ImagePiece createPlatformPiece(Location location) {
		return new ImagePiece(field, location,
				resources.getDrawable(field, ThemeElement.PlatformPiece));
	}

	/**
	 * Sets the theme the drawables are loaded from
	 * 
	 * @param theme
	 *            The theme name
	 */
	public final void setTheme(String theme) {
		// Changes the theme for later loads only; sprites already created keep their art.
		resources.setTheme(theme);
	}

	/**
	 * @return The name of the theme the drawables are loaded from
	 */
	public final String getThemeName() {
		return resources.getThemeName();
	}
}
