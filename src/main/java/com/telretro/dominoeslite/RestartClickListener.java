package com.telretro.dominoeslite;

import android.content.DialogInterface;

/**
 * Restarts the level from its restored start state.
 */
final class RestartClickListener implements DialogInterface.OnClickListener {
	
	private GameField gameField; 
	
	RestartClickListener(GameField gf){
		super();
		gameField = gf;
	}
	public final void onClick(DialogInterface dialog, int id) {
		gameField.resetAfterRestore();
	}
}
