/*
 * Dialog button handler with an empty onClick, so pressing its button triggers no game action.
 */
package com.telretro.dominoeslite;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener{
	
	private GameField gameField; 
	
	DismissClickListener(GameField gf){
		super();
		gameField = gf;
	}
	public final void onClick(DialogInterface dialog, int id) {
	}
}
