/*
 * A domino that never topples. A push from another block plays the touch sound and bounces the
 * pusher back, and a push with no owner does nothing. It stays Waiting, is not solid and always
 * reports droppable.
 */
package com.telretro.dominoeslite.behavior;

import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.graphics.DominoAnimator;

public final class StopperBlock extends BlockBehavior
{
    public StopperBlock (GameField gameField, DominoAnimator animator)
    {
        super(gameField, animator);
    }

    @Override
    public final void push (Direction side, BlockBehavior owner)
    {
        // onPushing is not called and the state never changes, so the stopper can bounce any
        // number of pushers.
        if (owner != null) {
            blockTouch();
            owner.bounce();
        }
    }

    @Override
    public final boolean canDrop ()
    {
        return true;
    }

    @Override
    public final boolean isSolid ()
    {
        return false;
    }

    @Override
    public final BlockType getType ()
    {
        return BlockType.Stopper;
    }
}
