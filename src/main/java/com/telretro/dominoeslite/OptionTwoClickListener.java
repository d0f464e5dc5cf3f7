/*
 * Dialog button handler whose click calls finishWin with option 2 on the game field it was given.
 */
package com.telretro.dominoeslite;

import android.content.DialogInterface;

final class OptionTwoClickListener implements DialogInterface.OnClickListener{
	
	private GameField gameField; 
	
	OptionTwoClickListener(GameField gf){
		super();
		gameField = gf;
	}
	public final void onClick(DialogInterface dialog, int id) {
		gameField.finishWin(2);
	}
}
