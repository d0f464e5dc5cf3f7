package com.telretro.dominoeslite.Utility;

import android.app.Dialog;
import android.content.Context;

import com.telretro.dominoeslite.R;

/**
 * A simple dialog class
 * 
 * Instantiates a dialog using the ShinyDialog style
 * 
 */
public final class ShinyDialog extends Dialog {

	/**
	 * Instantiates a new styled dialog
	 * 
	 * @param context
	 *            - The {@link android.content.Context}
	 */
	public ShinyDialog(final Context context) {
		// Every dialog takes the ShinyDialog style resource, so all dialogs look alike.
		super(context, R.style.ShinyDialog);
	}
}
