package com.telretro.dominoeslite;

import android.content.DialogInterface;

/**
 * Restarts the level on the game field when pressed.
 */
final class JumpClickListener implements DialogInterface.OnClickListener{
	
	private GameField gameField; 
	
	JumpClickListener(GameField gf){
		super();
		gameField = gf;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		gameField.retryLevel();
	}
}
