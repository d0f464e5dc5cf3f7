/*
 * Removes the block the moment it is pushed, blocked or lands: each of these three hooks plays the
 * vanish sound and then finishes the block.
 */
package com.telretro.dominoeslite.behavior;

import com.telretro.dominoeslite.BoardNavigator;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.graphics.DominoAnimator;
import com.telretro.dominoeslite.sound.SoundEffect;

public final class VanisherBlock extends BlockBehavior {
	public VanisherBlock(GameField field, DominoAnimator anim) {
		super(field, anim);
	}

	@Override
	protected final void onPushed() {
		getField().getMusicPlayer().play(SoundEffect.VANISH);
		this.finish();
	}

	@Override
	protected final void onBlocked() {
		getField().getMusicPlayer().play(SoundEffect.VANISH);
		this.finish();
	}

	@Override
	protected final void onLanded(BoardNavigator nav) {
		// nav is not checked, so landing removes the block even when no cell is given.
		getField().getMusicPlayer().play(SoundEffect.VANISH);
		this.finish();
	}
	
	@Override
	public final BlockType getType() {
		return BlockType.Vanisher;
	}
}
