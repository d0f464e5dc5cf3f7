/*
 * Click listener that hides the HintScreen it was built with, whichever button is clicked.
 */
package com.telretro.dominoeslite;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener
{
	private HintScreen menu;

	ButtonClickListener (HintScreen parent)
	{
		super ();
		menu = parent;
	}

	@Override
	public final void onClick (View whichButton) {menu.hide ();}
}
