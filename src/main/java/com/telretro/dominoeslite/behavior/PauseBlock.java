/*
 * A domino that holds a push from another block for a configured number of ticks before toppling,
 * then kicks its pusher. A push with no owner topples it at once. While pausing it ignores further
 * pushes and reports not idle, and the base state machine still runs after each pause tick.
 */
package com.telretro.dominoeslite.behavior;

import com.telretro.dominoeslite.GameConfig;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.Utility.MoveState;
import com.telretro.dominoeslite.graphics.DominoAnimator;

public final class PauseBlock extends BlockBehavior
{
    private Direction pauseSide;
    private boolean pausing;
    private int pauseTicks;

    public PauseBlock (GameField gameField, DominoAnimator animator)
    {
        super(gameField, animator);
        pausing = false;
        pauseTicks = 0;
    }

    @Override
    public final void push (Direction side, BlockBehavior owner)
    {
        onPushing(side, owner);
        // A push that arrives while the block is already pausing is ignored, so the first pusher's
        // side and partner are kept.
        if (getState() == MoveState.Waiting && !pausing) {
            pauseSide = side;
            // The pusher is not kicked here, so it stays paused at its Touch event until the pause
            // ends.
            if (owner != null) {
                blockTouch();
                linked = true;
                partner = owner;
                pauseTicks = 0;
                pausing = true;
            } else {
                if (side == Direction.Left) {
                    toppleLeft();
                } else if (side == Direction.Right) {
                    toppleRight();
                }
            }
        }
    }

    @Override
    protected final void onTick ()
    {
        // Hold the push for the configured number of ticks, then topple
        if (pausing) {
            ++pauseTicks;
            // pauseTicks is incremented before the comparison. With a duration of 3, the topple
            // starts on the third tick after the push.
            if (pauseTicks == GameConfig.getInstance().getPauserDuration()) {
                if (pauseSide == Direction.Left) {
                    toppleLeft();
                } else if (pauseSide == Direction.Right) {
                    toppleRight();
                }
                if (linked) partner.kick();
                pausing = false;
                pauseTicks = 0;
            }
        }
        // This runs after the pause logic, so a topple started this tick is handled by the Active
        // branch and its animator is stepped in the same tick.
        super.onTick();
    }

    @Override
    public final BlockType getType ()
    {
        return BlockType.Pauser;
    }

    @Override
    public final boolean isIdle ()
    {
        return super.isIdle() && !pausing;
    }
}
