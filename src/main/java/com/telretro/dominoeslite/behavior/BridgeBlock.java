/*
 * A bridge domino. When it is about to fall and the tile beyond its landing neighbor already has a
 * platform, it turns the neighbor tile into a platform and ends itself instead of falling. Once it
 * rests in the Rest pose, it reports idle only after onLanded has run.
 */
package com.telretro.dominoeslite.behavior;

import com.telretro.dominoeslite.BoardNavigator;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.graphics.DominoAnimator;
import com.telretro.dominoeslite.graphics.DominoPose;
import com.telretro.dominoeslite.sound.SoundEffect;

public final class BridgeBlock extends BlockBehavior
{
    private boolean bridged;
    public BridgeBlock (GameField gameField, DominoAnimator animator)
    {
        super(gameField, animator);
        bridged = false;
    }

    @Override
    protected final boolean canLand (BoardNavigator tile)
    {
        // The far side is Left when facing right, the same side onTick picks. For example, facing
        // right with a platform on the neighbor's left gives a platform on the neighbor, and
        // returning false stops the fall.
        if (tile != null && tile.neighbor(isFacingRight() ? Direction.Left :
                Direction.Right) != null &&
                tile.neighbor(isFacingRight() ? Direction.Left :
                        Direction.Right).getPlatform() != null) {
            GameField field = getField();
            field.getMusicPlayer().play(SoundEffect.BRIDGE);
            field.getPlatformManager().createAtTile(tile.getPosition());
            field.getScene().updateChildStates();
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected final void onLanded (BoardNavigator tile)
    {
        super.onLanded(tile);
        bridged = true;
    }

    @Override
    public final BlockType getType ()
    {
        return BlockType.Bridger;
    }

    @Override
    public final boolean isIdle ()
    {
        // In the Rest pose the base idle rules are bypassed, so idleness depends only on whether
        // the block has landed.
        if (getAnimator().getPose() == DominoPose.Rest) return bridged;
        return super.isIdle();
    }
}
