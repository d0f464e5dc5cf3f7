/*
 * Handles taps in the level-group list. The first row opens the level selection screen, and any
 * other row opens the upgrade screen. For the first row it records group 1 as the highest unlocked
 * group and sends that number and the row's level file as intent extras.
 */
package com.telretro.dominoeslite;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class LevelGroupItemClickListener implements AdapterView.OnItemClickListener {
	private LevelGroupSelectActivity activity;
	
	LevelGroupItemClickListener(LevelGroupSelectActivity activity){
		super();
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if(position == 0){
			activity.highestUnlockedGroup = (position + 1);
			Intent levelInfoIntent = new Intent(activity, LevelSelectActivity.class);
			levelInfoIntent.putExtra("com.telretro.dominoeslite.levelsfile", activity.getLevelFile(position));
			levelInfoIntent.putExtra("com.telretro.dominoeslite.levelgroupnumber", activity.highestUnlockedGroup);
			// request code for the level selection screen
			activity.startActivityForResult(levelInfoIntent, 2);
		}
		else{
			activity.startUpgradeScreen(null);
		}
    }
}
