/*
 * Builds game objects with sprites from the sprite factory and places them on the game field. It
 * makes pushers with a chained partner on the neighbouring tile, blocks by type name, tile
 * backgrounds, platform pieces and rubble. restore rebuilds one object from the keys stored in a
 * Bundle.
 */
package com.telretro.dominoeslite.loaders;

import android.os.Bundle;

import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.Utility.Location;
import com.telretro.dominoeslite.piece.BoardPiece;
import com.telretro.dominoeslite.piece.ImagePiece;
import com.telretro.dominoeslite.piece.IndexedBoardPiece;
import com.telretro.dominoeslite.behavior.AscenderBlock;
import com.telretro.dominoeslite.behavior.BlockBehavior;
import com.telretro.dominoeslite.behavior.BlockType;
import com.telretro.dominoeslite.behavior.BridgeBlock;
import com.telretro.dominoeslite.behavior.ExploderBlock;
import com.telretro.dominoeslite.behavior.FinisherBlock;
import com.telretro.dominoeslite.behavior.PauseBlock;
import com.telretro.dominoeslite.behavior.SplitterBlock;
import com.telretro.dominoeslite.behavior.StopperBlock;
import com.telretro.dominoeslite.behavior.TumblerBlock;
import com.telretro.dominoeslite.behavior.VanisherBlock;
import com.telretro.dominoeslite.piece.mechanism.ChainedPusher;
import com.telretro.dominoeslite.piece.mechanism.PieceMover;
import com.telretro.dominoeslite.piece.mechanism.Pusher;
import com.telretro.dominoeslite.piece.mechanism.RubblePiece;
import com.telretro.dominoeslite.graphics.PieceHandle;
import com.telretro.dominoeslite.graphics.SpriteFactory;

public final class ObjectFactory {
	private GameField field;
	private SpriteFactory spriteFactory;

	public ObjectFactory(SpriteFactory spriteFactory, GameField field) {
		this.spriteFactory = spriteFactory;
		this.field = field;
	}

	public Pusher createPusher(Location at, Direction direction) {
		// Left-facing pushers get a sprite created with the left flag set.
		PieceHandle renderer = this.spriteFactory.createPusher(direction == Direction.Left);
		Pusher pusher = new Pusher(field, direction, renderer);
		this.field.placeAt(at, pusher);

		// The chained partner and the pusher hold references to each other. The partner sits on
		// the tile behind the pusher: at x + 1 when facing left, and at x - 1 otherwise.
		ChainedPusher chained = new ChainedPusher(field);
		chained.setPusher(pusher);
		pusher.setLinker(chained);
		if (direction == Direction.Left) {
			this.field.placeAt(at.x + 1, at.y, chained);
		} else {
			this.field.placeAt(at.x - 1, at.y, chained);
		}

		return pusher;
	}

	/**
	 * Recreates a saved game object from the bundle. Only a block that was
	 * waiting upright is returned.
	 */
	public BoardPiece restore(Bundle bundle) {
		// When onTile is false, pos keeps the defaults of new Location(), and the object is placed
		// there.
		boolean onTile = bundle.getBoolean("onTile");
		Location pos = new Location();
		if (onTile) {
			pos.x = bundle.getInt("platformCoord.x");
			pos.y = bundle.getInt("platformCoord.y");
		}
		// gameObjectType must be present. Rubble and remote pushers are placed on the field but
		// never returned.
		String identifier = bundle.getString("gameObjectType");
		if (identifier.contentEquals("Rubble")) {
			this.createRubble(pos);
		} else if (identifier.contentEquals("RemotePusher")) {
			Pusher pusher = this.createPusher(pos, Direction.valueOf(bundle.getString("direction")));
			Location partnerPos = new Location();
			partnerPos.x = bundle.getInt("partner.x");
			partnerPos.y = bundle.getInt("partner.y");
			PieceMover partner = this.field.getTileAt(partnerPos).getMechanism();
			// Two pushers are linked only if the partner tile already holds a Pusher. With a pair,
			// the one restored second makes the link in both directions.
			if (partner != null && partner instanceof Pusher) {
				Pusher partnerPusher = (Pusher) partner;
				partnerPusher.setNext(pusher);
				pusher.setNext(partnerPusher);
			}
		} else if (identifier.contentEquals("Block")) {
			String blocktype = bundle.getString("blockType");
			boolean upright = bundle.getBoolean("uprightBlockWaiting");
			// A saved block that was not waiting upright is not recreated.
			if (upright) {
				return this.createBlock(pos, blocktype);
			}
		}
		return null;
	}

	public BlockBehavior createBlock(Location at, String type) {
		int x = at.x;
		int y = at.y;
		BlockBehavior b = null;
		// An unknown type name makes valueOf throw IllegalArgumentException. A type with no case
		// leaves b null and places nothing.
		switch (BlockType.valueOf(type)) {
		case Standard:
			b = new BlockBehavior(field, this.spriteFactory.createBlock(BlockType.Standard));
			this.field.placeAt(x, y, b);
			break;
		case Stopper: {
			StopperBlock stopper = new StopperBlock(field, this.spriteFactory.createBlock(BlockType.Stopper));
			this.field.placeAt(x, y, stopper);
			b = stopper;
			break;
		}
		case Finisher: {
			FinisherBlock finisher = new FinisherBlock(field, this.spriteFactory.createBlock(BlockType.Finisher));
			this.field.placeAt(x, y, finisher);
			b = finisher;
			break;
		}
		case Exploder: {
			ExploderBlock exploder = new ExploderBlock(field, this.spriteFactory.createBlock(BlockType.Exploder));
			this.field.placeAt(x, y, exploder);
			b = exploder;
			break;
		}
		case Pauser: {
			PauseBlock pauser = new PauseBlock(field, this.spriteFactory.createBlock(BlockType.Pauser));
			this.field.placeAt(x, y, pauser);
			b = pauser;
			break;
		}
		case Vanisher: {
			VanisherBlock vanisher = new VanisherBlock(field, this.spriteFactory.createBlock(BlockType.Vanisher));
			this.field.placeAt(x, y, vanisher);
			b = vanisher;
			break;
		}
		case Tumbler: {
			TumblerBlock tumbler = new TumblerBlock(field, this.spriteFactory.createBlock(BlockType.Tumbler));
			this.field.placeAt(x, y, tumbler);
			b = tumbler;
			break;
		}
		case Bridger: {
			BridgeBlock bridger = new BridgeBlock(field, this.spriteFactory.createBlock(BlockType.Bridger));
			this.field.placeAt(x, y, bridger);
			b = bridger;
			break;
		}
		case Ascender: {
			AscenderBlock ascender = new AscenderBlock(field, this.spriteFactory.createBlock(BlockType.Ascender));
			this.field.placeAt(x, y, ascender);
			b = ascender;
			break;
		}
		case Splitter: {
			SplitterBlock splitter = new SplitterBlock(field, this.spriteFactory.createBlock(BlockType.Splitter));
			this.field.placeAt(x, y, splitter);
			b = splitter;
			break;
		}
		default:
			break;
		}
		return b;
	}

	/**
	 * Creates the tile background with the given index and places it on the
	 * field at the tile.
	 * 
	 * @param coord
	 * @param index
	 *            numeric index of the background art
	 * @return the placed piece, or null if none was created
	 */
	public IndexedBoardPiece createTileBackground(Location coord, int index) {
		// The sprite factory returns null for indices that have no background art, and then
		// nothing is placed.
		IndexedBoardPiece background = this.spriteFactory.createPlatformBackground(coord, index);
		if (background == null) {
			return null;
		}
		this.field.placeAt(coord.x, coord.y, background);
		return background;
	}

	public ImagePiece createAt(int x, int y) {
		ImagePiece platform = this.spriteFactory.createPlatformPiece(new Location(x, y));
		// Sets the tile's piece directly rather than going through placeAt, and also adds the
		// piece to the field's sprites.
		field.getTile(x, y).setPiece(platform);

		field.addSprite(platform);

		return platform;
	}

	public ImagePiece createAtTile(Location coord) {
		return createAt(coord.x, coord.y);
	}

	/**
	 * Takes the pusher, chained pusher or rubble off the tile at the location; finish() leaves
	 * the tile's mechanism slot as it is.
	 */
	public void removeAt(Location coord) {
		this.field.getTileAt(coord).setMechanism(null);
	}

	public RubblePiece createRubble(Location coord) {
		// The rubble sprite is looked up by the name "Rubble".
		RubblePiece rubble = new RubblePiece(this.field, this.spriteFactory.createNamed("Rubble"));
		this.field.placeAt(coord, rubble);
		return rubble;
	}
}
