/*
 * A link that passes the sender of any push, whatever its direction, to its Pusher's resetFrom,
 * which removes the sender, the pusher's linker and the pusher. With no pusher set, pushes do
 * nothing.
 */
package com.telretro.dominoeslite.piece.mechanism;

import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.behavior.BlockBehavior;

public final class ChainedPusher extends PieceMover {

	private Pusher pusher;

	public ChainedPusher(GameField field) {
		super(field);
	}

	@Override
	protected final void onPush(Direction dir, BlockBehavior sender) {
		if (this.pusher != null)
			this.pusher.resetFrom(sender);
	}

	public final void setPusher(Pusher pusher) {
		this.pusher = pusher;
	}

}
