package com.telretro.dominoeslite.behavior;

import com.telretro.dominoeslite.BoardNavigator;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.Utility.MoveState;
import com.telretro.dominoeslite.graphics.AnimType;
import com.telretro.dominoeslite.graphics.DominoAnimator;
import com.telretro.dominoeslite.graphics.GameStatus;

/**
 * Tumbler that, after landing, plays a stand-up animation and then pushes itself onward in the
 * direction it faces.
 */
public final class TumblerBlock extends BlockBehavior {
	private boolean restPending = false; // set once the tumbler has landed
	private boolean animating = false; // true while ReStand animation is playing
	
	public TumblerBlock(GameField field, DominoAnimator animator) {
		super(field, animator);
	}

	@Override
	protected final void onBlocked() {
		// Nothing happens when blocked
	}
	
	@Override
	protected final void onOtherTouch() {
		// Check to see if we were done tumbling
		if (animating) {
			// Only once the stand-up animation has ended does it return to Waiting and tumble on;
			// other animations or a running one leave it active.
			if (getAnimator().getAnim() == AnimType.ReStandAnim && getAnimator().getState() == GameStatus.Ended) {
				setState(MoveState.Waiting);
				this.push(isFacingRight()?Direction.Right:Direction.Left, null);
				animating = false;
			}
		}
	}

	@Override
	protected final void onLanded(BoardNavigator nav) {
		// The animating check keeps a second landing from restarting the stand-up animation while
		// one plays.
		if (nav != null && !animating) {
			// Stand back up where it landed
			getAnimator().startAnim(AnimType.ReStandAnim);
			setState(MoveState.Active);
			
			if (nav != null) {
				// Stop the moving animation
				blockRest();
				attachTo(nav);
			}
			
			// Landing clears any link, so the next push starts with no partner.
			restPending = true; 
			animating = true;
			linked = false;
		}
	}
	
	@Override
	public final BlockType getType() {
		return BlockType.Tumbler;
	}
	
	@Override
	public final boolean isSelectable() {
		// Not selectable mid-animation, even though it is Waiting again only after the animation
		// finishes.
		return getState() == MoveState.Waiting && !animating;
	}
	
	@Override
	public final boolean isIdle() {
		return super.isIdle() && !animating;
	}
}
