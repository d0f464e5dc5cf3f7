/*
 * An exploding domino. The first push on a Waiting block plays the explosion, and when the
 * animation ends the block kicks its pusher and finishes itself and any platform under it. onTick
 * replaces the base state machine entirely, so this block never topples, falls or links. It never
 * reports droppable, and it is idle only before it explodes.
 */
package com.telretro.dominoeslite.behavior;

import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.Utility.MoveState;
import com.telretro.dominoeslite.graphics.AnimType;
import com.telretro.dominoeslite.graphics.DominoAnimator;
import com.telretro.dominoeslite.graphics.GameStatus;
import com.telretro.dominoeslite.sound.SoundEffect;

public final class ExploderBlock extends BlockBehavior
{
    private boolean exploded;

    public ExploderBlock (GameField gameField, DominoAnimator animator)
    {
        super(gameField, animator);
    }

    @Override
    public final void push (Direction side, BlockBehavior owner)
    {
         // The push side is ignored and the onPushing hook is not called. The exploded flag makes
         // this happen only once.
         if (getState() == MoveState.Waiting && !exploded) {
             exploded = true;
             getField().getMusicPlayer().play(SoundEffect.EXPLOSION);
             getAnimator().startAnim(AnimType.ExplosionAnim);
             getField().getScene().updateChildStates();
             if (owner != null) {
                 linked = true;
                 partner = owner;
             }
         }
    }

    @Override
    protected final void onTick ()
    {
        // The kick releases the pusher, which is still paused at its Touch event with requested
        // set. Without it the pusher would turn blocked.
        if (exploded && getAnimator().getAnim() == AnimType.ExplosionAnim &&
                getAnimator().getState() == GameStatus.Ended) {
            if (linked) partner.kick();
            finish();
            if (getOwner() != null && getOwner().getPlatform() != null) {
                getOwner().getPlatform().finish();
            }
        }
        // The animator is stepped on every tick, whether or not the explosion has finished.
        getAnimator().step();
    }

    @Override
    public final boolean canDrop ()
    {
        return false;
    }

    @Override
    public final BlockType getType ()
    {
        return BlockType.Exploder;
    }

    @Override
    public final boolean isIdle ()
    {
        return !exploded && super.isIdle();
    }
}
