/*
 * A goal domino that cannot be selected and is not solid. Landing reports the move finished and
 * plays the rest sound even for a null tile, because it does not call the base onLanded. It
 * becomes droppable only after landing.
 */
package com.telretro.dominoeslite.behavior;

import com.telretro.dominoeslite.BoardNavigator;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.graphics.DominoAnimator;

public final class FinisherBlock extends BlockBehavior
{
    private boolean finisherLanded;
    public FinisherBlock (GameField gameField, DominoAnimator animator)
    {
        super(gameField, animator);
        finisherLanded = false;
    }

    protected final void onLanded (BoardNavigator tile)
    {
        finisherLanded = true;
        getField().onMoveFinished();
        blockRest();
    }

    public final boolean canDrop ()
    {
        return finisherLanded;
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
