/*
 * Shows checkboxes for sound, music, vibration, background drawing, intro hints, aim scores and
 * high-quality graphics, each loaded from the DominoesPrefs preferences. settingToggle treats a
 * clicked view's string tag as the preference key and stores the box's checked state, so a box's
 * tag must equal the key onCreate reads for it.
 */
package com.telretro.dominoeslite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

public class SettingsActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.settings);
		
		SharedPreferences prefs = getSharedPreferences("DominoesPrefs", Context.MODE_PRIVATE);
		
		CheckBox checkbox = (CheckBox) findViewById(R.id.settings_checkbox_sound);
		// Sound, music, vibration, backgrounds and high-quality graphics default to on; intro
		// hints and aim scores default to off.
		checkbox.setChecked(prefs.getBoolean("sound_enabled", true));
		
		checkbox = (CheckBox) findViewById(R.id.settings_checkbox_music);
		checkbox.setChecked(prefs.getBoolean("music_enabled", true));
		
		checkbox = (CheckBox) findViewById(R.id.settings_checkbox_vibrate);
		checkbox.setChecked(prefs.getBoolean("vibrate", true));
		
		checkbox = (CheckBox) findViewById(R.id.settings_checkbox_drawbgds);
		checkbox.setChecked(prefs.getBoolean("draw_backgrounds", true));
		
		checkbox = (CheckBox) findViewById(R.id.settings_checkbox_hints);
		checkbox.setChecked(prefs.getBoolean("force_intro_hints", false));
		
		checkbox = (CheckBox) findViewById(R.id.settings_checkbox_aimscores);
		checkbox.setChecked(prefs.getBoolean("show_aim_scores", false));
		
		checkbox = (CheckBox) findViewById(R.id.settings_checkbox_highqgfx);
		checkbox.setChecked(prefs.getBoolean("use_highq_gfx", true));
	}
	
	public void settingToggle(View v) {
		// Views without a non-empty String tag are ignored; a tagged view is cast to CheckBox.
		if (!(v.getTag() instanceof String))
			return;
		
		String tag = (String) v.getTag();
		
		if (tag.length() <= 0)
			return;
		
		SharedPreferences prefs = getSharedPreferences("DominoesPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(tag, ((CheckBox)v).isChecked());
		// commit writes the change before returning.
		editor.commit();
	}
}
