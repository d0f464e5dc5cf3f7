package com.telretro.dominoeslite.behavior;

import com.telretro.dominoeslite.BoardNavigator;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.graphics.DominoAnimator;

/**
 * Block paired with another splitter; while both pieces share one tile it neither lands on,
 * bounces off, nor falls through that tile like a plain block.
 */
public final class LinkedBlock extends BlockBehavior
{
    private SplitterBlock owner2;
    private SplitterBlock linked2;

    public LinkedBlock (SplitterBlock owner, GameField gameField, DominoAnimator animator, SplitterBlock link)
    {
        super(gameField, animator);
        owner2 = owner;
        linked2 = link;
    }
    @Override
    protected final boolean canLand (BoardNavigator tile)
    {
        if (linked2 != null) {
            // Partner on a different tile: just vacate this tile. Same tile: the field claims this
            // block instead.
            if (getOwner() != linked2.getOwner()) {
                getOwner().setSelectedBlock(null);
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
        // Bouncing is suppressed only while the partner sits on this block's own tile.
        if (linked2 != null && getOwner() == linked2.getOwner()) return;
        super.bounce();
    }
    @Override
    protected final void detach ()
    {
        super.detach();
        if (linked2 != null) linked2.setSize(this);
    }

    @Override
    protected final void fall ()
    {
        if (linked2 != null) {
            landed = false;
            if (getOwner() != linked2.getOwner()) {
                getOwner().setSelectedBlock(null);
            } else {
                // Unlinking before clearing linked2 lets the partner drop its reference while both
                // still point at each other.
                linked2.setSize(this);
                linked2 = null;
            }
            setOwner(null);
            // Same restacking rule as the base fall: right-facing blocks go under, left-facing
            // ones over.
            if (isFacingRight()) {
                getField().getScene().addUnderLayer(this);
            } else {
                getField().getScene().addOverLayer(this);
            }
            if (fallTarget == null) getField().onTapped();
            getAnimator().resumeFromWait();
        } else {
            super.fall();
        }
    }
}
