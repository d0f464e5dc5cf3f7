/*
 * A domino tied to a SplitterBlock. While the link exists, canLand always allows the fall, and
 * what happens depends on whether the block shares the linked splitter's tile. If it does, it is
 * added as a sprite, ignores bounces and drops the link when it falls. If not, it only clears its
 * own tile. Detaching also unlinks it from the splitter.
 */
package com.telretro.dominoeslite.behavior;

import com.telretro.dominoeslite.BoardNavigator;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.graphics.DominoAnimator;

public final class LinkedBlock extends BlockBehavior
{
    private SplitterBlock ownerSplitter;
    private SplitterBlock linkedSplitter;

    public LinkedBlock (SplitterBlock owner, GameField gameField, DominoAnimator animator, SplitterBlock link)
    {
        super(gameField, animator);
        ownerSplitter = owner;
        linkedSplitter = link;
    }
    @Override
    protected final boolean canLand (BoardNavigator tile)
    {
        // canLand runs from onTick while the block is Active, so getOwner is non-null here.
        if (linkedSplitter != null) {
            if (getOwner() != linkedSplitter.getOwner()) {
                getOwner().setBlock(null);
            } else {
                getField().addSprite(this);
            }
            return true;
        }
        return super.canLand(tile);
    }
    @Override
    public final void bounce ()
    {
        // A block on the same tile as its linked splitter is not bounced back.
        if (linkedSplitter != null && getOwner() == linkedSplitter.getOwner()) return;
        super.bounce();
    }
    @Override
    protected final void detach ()
    {
        super.detach();
        if (linkedSplitter != null) linkedSplitter.unlink(this);
    }

    @Override
    protected final void fall ()
    {
        // Mirrors the base fall. The tile's block is cleared only when the tile is not shared with
        // the splitter. A shared tile instead has its link dropped first.
        if (linkedSplitter != null) {
            landed = false;
            if (getOwner() != linkedSplitter.getOwner()) {
                getOwner().setBlock(null);
            } else {
                // Unlinking before clearing linkedSplitter lets the partner drop its reference while
                // both still point at each other.
                linkedSplitter.unlink(this);
                linkedSplitter = null;
            }
            setOwner(null);
            if (isFacingRight()) {
                getField().getScene().addUnderLayer(this);
            } else {
                getField().getScene().addOverLayer(this);
            }
            if (fallTarget == null) getField().onMoveFinished();
            getAnimator().resumeFromWait();
        } else {
            super.fall();
        }
    }
}
