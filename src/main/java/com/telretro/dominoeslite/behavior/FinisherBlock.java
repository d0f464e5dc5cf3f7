package com.telretro.dominoeslite.behavior;

import com.telretro.dominoeslite.BoardNavigator;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.graphics.DominoAnimator;

/**
 * Endpoint block: it can't be selected, isn't solid, and may only be dropped after it has landed.
 */
public final class FinisherBlock extends BlockBehavior
{
    private boolean finished2;
    public FinisherBlock (GameField gameField, DominoAnimator animator)
    {
        super(gameField, animator);
        finished2 = false;
    }

    protected final void onLanded (BoardNavigator tile)
    {
        finished2 = true;
        // Landing here ends the run, so the field is notified before the rest sound plays.
        getField().onTapped();
        blockRest();
    }

    public final boolean canDrop ()
    {
        return finished2;
    }

    public final boolean isSelectable ()
    {
        return false;
    }

    public final boolean isSolid ()
    {
        return false;
    }

    public final BlockType getType ()
    {
        return BlockType.Finisher;
    }
}
