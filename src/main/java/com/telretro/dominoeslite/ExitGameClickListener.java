/*
 * Dialog button handler whose click calls finish on the game field it was given at construction.
 */
package com.telretro.dominoeslite;

import android.content.DialogInterface;

final class ExitGameClickListener implements DialogInterface.OnClickListener{

	private GameField gameField; 
	
	ExitGameClickListener(GameField gf){
		super();
		gameField = gf;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		gameField.finish();
	}
}
