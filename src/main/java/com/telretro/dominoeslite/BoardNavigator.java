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
     * A position holds at most one block, one image piece and one highlight.
     */
    private BlockBehavior selectedBlock;
    private ImagePiece selectedPiece;
    
    private PieceMover highlight;
    
    private GameField gameField;
    
    private IndexedBoardPiece overlay;
    private int savedOverlayValue = 0;    
    
    // Member Functions
    public BoardNavigator(Location position, GameField gameField) {
        this.position = position;
        this.gameField = gameField;
        selectedBlock = null;
        selectedPiece = null;
        highlight = null;
    }

    public final Location getPosition() {
        return new Location(position);
    }

    /**
     * Returns null when the neighbour would fall outside the board; Direction values not listed
     * here return this same position's navigator.
     */
    public final BoardNavigator neighbor(Direction direction) {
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
        if (selectedPiece != null) {
            selectedPiece.render(canvas);
        }
    }

    public final void setHighlight(PieceMover highlight) {
        // The back-link is set only on a change, and stays on the old piece when it is replaced or
        // cleared.
        if (this.highlight != highlight) {
            this.highlight = highlight;
            if (this.highlight != null) {
                this.highlight.setOwner(this);
            }
        }
    }

    /**
     * Any other BoardPiece type is ignored.
     */
    public final void setPiece(BoardPiece piece) {
        if (piece instanceof BlockBehavior) {
            setSelectedBlock((BlockBehavior) piece);
        } else if (piece instanceof ImagePiece) {
            setSelectedPiece((ImagePiece) piece);
        }
    }

    public final void setSelectedBlock(BlockBehavior selectedBlock) {
        if (this.selectedBlock != selectedBlock) {
            this.selectedBlock = selectedBlock;
            if (this.selectedBlock != null) {
                this.selectedBlock.setOwner(this);
            }
        }
    }

    public final void setOverlay(IndexedBoardPiece overlay) {
        this.overlay = overlay;
    }

    public final void setSelectedPiece(ImagePiece piece) {
        if (selectedPiece != piece) {
            selectedPiece = piece;
            if (selectedPiece != null) {
                selectedPiece.setOwner(this);
            }
        }
    }

    public final ImagePiece getSelectedPiece() {
        return selectedPiece;
    }

    // walks in the given direction until a position holding an image piece is found
    public final ImagePiece findPieceInDirection(Direction direction) {
        BoardNavigator current = this;
        do {
            current = current.neighbor(direction);
            if (current == null) {
                return null;
            }
        } while (current.selectedPiece == null);
        return current.selectedPiece;
    }

    public final void drawOverlay(Canvas canvas) {
        if (overlay != null) {
            overlay.render(canvas);
        }
    }

    /**
     * A block is cleared only if it is the one held here; any image piece clears the held piece
     * whatever it is.
     */
    public final void removePiece(BoardPiece piece) {
        if (piece instanceof BlockBehavior) {
            if (selectedBlock == piece) {
                setSelectedBlock(null);
            }
        } else if (piece instanceof ImagePiece) {
            setSelectedPiece(null);
        }
    }

    public final BlockBehavior getSelectedBlock() {
        return selectedBlock;
    }

    public final void drawBlockAndHighlight(Canvas canvas) {
        if (selectedBlock != null) {
            selectedBlock.render(canvas);
        }
        if (highlight != null) {
            highlight.render(canvas);
        }
    }

    public final PieceMover getHighlight() {
        return highlight;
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
     * An active block wins over an active highlight; null if neither is active.
     */
    public final BoardPiece getActivePiece() {
        return selectedBlock != null && selectedBlock.isSelectable() ? selectedBlock
                : highlight != null && highlight.isSelectable() ? highlight : null;
    }
}
