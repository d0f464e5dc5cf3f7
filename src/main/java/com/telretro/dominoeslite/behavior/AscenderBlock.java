/*
 * Lets the base push handling run first; if the block is still Waiting afterward, it records the
 * push direction, links to any non-null partner and attaches itself to the cell above its owner,
 * staying put when there is none.
 */
package com.telretro.dominoeslite.behavior;

import com.telretro.dominoeslite.BoardNavigator;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.Utility.MoveState;
import com.telretro.dominoeslite.graphics.DominoAnimator;

public final class AscenderBlock extends BlockBehavior {
	private Direction pushDirection;
	
	public AscenderBlock(GameField field, DominoAnimator anim) {
		super(field, anim);
	}
	
	@Override
	public final void push(Direction d, BlockBehavior partner) {
		onPushing(d, partner);
		if (getState() == MoveState.Waiting) {
			pushDirection = d;
			if (partner != null) {
				linked = true;
				this.partner = partner;
			}
			BoardNavigator above = getOwner().neighbor(Direction.Up);
			if (above != null) attachTo(above);
		}
	}
	
	@Override
	public final BlockType getType() {
		return BlockType.Ascender;
	}
}
