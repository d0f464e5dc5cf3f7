/*
 * Starts the level for the clicked item; positions start at 0 and level numbers at 1, so position
 * 0 starts level 1.
 */
package com.telretro.dominoeslite;

import android.view.View;
import android.widget.AdapterView;

final class LevelItemClickListener implements AdapterView.OnItemClickListener
{
	private LevelSelectActivity activity;

	LevelItemClickListener (LevelSelectActivity activity)
	{
		super ();
		this.activity = activity;
	}

	@Override
	public final void onItemClick (AdapterView whichGroup,
		View whichButton, int whichPosition, long whichButtonID)
	{
		activity.startLevel (whichPosition + 1);
	}
}
