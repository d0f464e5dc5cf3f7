/*
 * Holds at most one pending message with what value 0, which calls gameField.updateFrame when it
 * arrives.
 */
package com.telretro.dominoeslite;

/** Triggers a GameField frame update after a delay.
 *
 */
public final class DelayedUpdateHandler extends android.os.Handler
{
	private GameField field, gameField;
	private boolean running;

	public DelayedUpdateHandler (GameField field, GameField gameField)
	{
		super ();
		this.field = field;
		this.gameField = gameField;
		running = true;
	}

	public final void stop ()
	{
		// Clearing running also drops any message still in flight, so no update runs after stop.
		removeMessages (0);
		running = false;
	}

	public final void scheduleUpdate (long millisec)
	{
		// Removing the pending message first means repeated calls move the update later instead of
		// stacking several.
		removeMessages (0);
		sendMessageDelayed (obtainMessage (0), millisec);
	}

	@Override
	public final void handleMessage (android.os.Message msg)
	{
		if (running)
		{
			gameField.updateFrame ();
		}
	}
}
