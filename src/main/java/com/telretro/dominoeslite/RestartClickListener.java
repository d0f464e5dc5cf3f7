package com.telretro.dominoeslite;

import android.content.DialogInterface;

/**
 * Restores the level to the state saved before the push.
 */
final class RestartClickListener implements DialogInterface.OnClickListener {
	
	private GameField gameField; 
	
	RestartClickListener(GameField gf){
		super();
		gameField = gf;
	}
	public final void onClick(DialogInterface dialog, int id) {
		gameField.restoreBeforePush();
	}
}
