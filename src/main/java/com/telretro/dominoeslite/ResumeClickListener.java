/*
 * Dialog button handler whose click calls quitLevel on the game field it was given at
 * construction.
 */
package com.telretro.dominoeslite;

import android.content.DialogInterface;

final class ResumeClickListener implements DialogInterface.OnClickListener{
	
	private GameField gameField; 
	
	ResumeClickListener(GameField gf){
		super();
		gameField = gf;
	}
	public final void onClick(DialogInterface dialog, int id) {
		gameField.quitLevel();
	}
}
