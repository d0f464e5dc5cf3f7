/*
 * Dialog button handler whose click calls finishWin with option 0 on the game field it was given.
 */
package com.telretro.dominoeslite;

import android.content.DialogInterface;

final class OptionZeroClickListener implements DialogInterface.OnClickListener{
	
	private GameField gameField; 
	
	OptionZeroClickListener(GameField gf){
		super();
		gameField = gf;
	}
	public final void onClick(DialogInterface dialog, int id) {
		gameField.finishWin(0);
	}
}
