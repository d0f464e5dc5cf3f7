/*
 * One board cell at a fixed Location that holds at most a block, a platform image piece, a
 * mechanism and an overlay, plus the game field used to reach other cells. The block, platform and
 * mechanism setters register this cell as the piece's owner when the piece changes. Neighbours are
 * found by stepping one unit and asking the game field. Drawing is split into three methods so the
 * caller sets the layer order across all cells.
 */
package com.telretro.dominoeslite;

import android.graphics.Canvas;

import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.Utility.Location;
import com.telretro.dominoeslite.piece.BoardPiece;
import com.telretro.dominoeslite.piece.ImagePiece;
import com.telretro.dominoeslite.piece.IndexedBoardPiece;
import com.telretro.dominoeslite.behavior.BlockBehavior;
import com.telretro.dominoeslite.piece.mechanism.PieceMover;

/**
 * A single board position that holds the pieces placed on it and can look up its neighbours.
 * 
 */
public final class BoardNavigator {
    
    // Member Variables
    private Location position;
    
    /**
     * A position holds at most one block, one platform piece and one mechanism.
     */
    private BlockBehavior block;
    private ImagePiece platform;
    
    private PieceMover mechanism;
    
    private GameField gameField;
    
    private IndexedBoardPiece overlay;
    /**
     * Index read from the last overlay dropped by clearOverlay; getOverlayValue falls back to it
     * while no overlay is set, and it stays 0 until the first clear.
     */
    private int savedOverlayValue = 0;    
    
    // Member Functions
    public BoardNavigator(Location position, GameField gameField) {
        this.position = position;
        this.gameField = gameField;
        block = null;
        platform = null;
        mechanism = null;
    }

    /**
     * Returns a new Location built from the field, so the caller gets its own object rather than
     * the stored position.
     */
    public final Location getPosition() {
        return new Location(position);
    }

    public final BoardNavigator neighbor(Direction direction) {
        // Up lowers y and Down raises it, so from (3,2) Up gives (3,1) and Right gives (4,2); any
        // other direction value leaves the location unchanged.
        Location neighbor = new Location(position);
        if (direction == Direction.Left) {
            neighbor.x--;
        } else if (direction == Direction.Up) {
            neighbor.y--;
        } else if (direction == Direction.Right) {
            neighbor.x++;
        } else if (direction == Direction.Down) {
            neighbor.y++;
        }
        // The bounds check is needed because getTileAt is only asked for valid locations.
        return gameField.isOnBoard(neighbor) ? gameField.getTileAt(neighbor) : null;
    }

    public final void drawPiece(Canvas canvas) {
        if (platform != null) {
            platform.render(canvas);
        }
    }

    public final void setMechanism(PieceMover mechanism) {
        // Only a changed, non-null mechanism gets setOwner; passing the current one again, or
        // null, calls nothing, and the replaced mechanism is not told.
        if (this.mechanism != mechanism) {
            this.mechanism = mechanism;
            if (this.mechanism != null) {
                this.mechanism.setOwner(this);
            }
        }
    }

    /**
     * BlockBehavior is tested first, so a piece that is both kinds becomes the block; a piece of
     * neither kind is ignored.
     */
    public final void setPiece(BoardPiece piece) {
        if (piece instanceof BlockBehavior) {
            setBlock((BlockBehavior) piece);
        } else if (piece instanceof ImagePiece) {
            setPlatform((ImagePiece) piece);
        }
    }

    public final void setBlock(BlockBehavior block) {
        if (this.block != block) {
            this.block = block;
            if (this.block != null) {
                this.block.setOwner(this);
            }
        }
    }

    /**
     * Unlike the other setters, this neither calls setOwner nor updates savedOverlayValue.
     */
    public final void setOverlay(IndexedBoardPiece overlay) {
        this.overlay = overlay;
    }

    public final void setPlatform(ImagePiece piece) {
        if (platform != piece) {
            platform = piece;
            if (platform != null) {
                platform.setOwner(this);
            }
        }
    }

    public final ImagePiece getPlatform() {
        return platform;
    }

    // walks in the given direction until a position holding an image piece is found
    public final ImagePiece findPieceInDirection(Direction direction) {
        // The walk starts at the neighbour, so this cell's own platform is never returned;
        // stepping off the board gives null.
        BoardNavigator current = this;
        do {
            current = current.neighbor(direction);
            if (current == null) {
                return null;
            }
        } while (current.platform == null);
        return current.platform;
    }

    public final void drawOverlay(Canvas canvas) {
        if (overlay != null) {
            overlay.render(canvas);
        }
    }

    public final void removePiece(BoardPiece piece) {
        // A block is cleared only if it is the one held here, while any ImagePiece clears the
        // platform whatever it is.
        if (piece instanceof BlockBehavior) {
            if (block == piece) {
                setBlock(null);
            }
        } else if (piece instanceof ImagePiece) {
            setPlatform(null);
        }
    }

    public final BlockBehavior getBlock() {
        return block;
    }

    /**
     * The block is rendered before the mechanism, so on the canvas the mechanism is painted over
     * the block.
     */
    public final void drawBlockAndMechanism(Canvas canvas) {
        if (block != null) {
            block.render(canvas);
        }
        if (mechanism != null) {
            mechanism.render(canvas);
        }
    }

    public final PieceMover getMechanism() {
        return mechanism;
    }

    // remembers the overlay's index before dropping it
    public final void clearOverlay() {
        if (overlay != null) {
            savedOverlayValue = overlay.getIndex();
        }
        overlay = null;
    }

    public final int getOverlayValue() {
        return overlay != null ? overlay.getIndex() : savedOverlayValue;
    }

    /**
     * An active block wins over an active mechanism; null if neither is active.
     */
    public final BoardPiece getActivePiece() {
        return block != null && block.isSelectable() ? block
                : mechanism != null && mechanism.isSelectable() ? mechanism : null;
    }
}
