/*
 * Dialog button handler whose click calls showHelp on the game field it was given.
 */
package com.telretro.dominoeslite;

import android.content.DialogInterface;

final class HelpClickListener implements DialogInterface.OnClickListener{
	
	private GameField gameField; 
	
	HelpClickListener(GameField gf){
		super();
		gameField = gf;
	}
	public final void onClick(DialogInterface dialog, int id) {
		gameField.showHelp();
	}
}
