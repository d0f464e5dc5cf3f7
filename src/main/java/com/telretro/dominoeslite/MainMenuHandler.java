/*
 * On any message, switches the activity to the main menu layout, gives its root the themed
 * background from the shared drawable factory, and starts the fade-in animation.
 */
package com.telretro.dominoeslite;

/** Shows the main menu layout with its themed background and fade-in animation.
 *
 */
final class MainMenuHandler extends android.os.Handler
{
	private Dominoes activity;

	MainMenuHandler (Dominoes activity)
	{
		super ();
		this.activity = activity;
	}

	@Override
	public final void handleMessage (android.os.Message arrivedMessage)
	{
		// This must come first, because the findViewById calls below look up views inside this
		// layout.
		activity.setContentView (R.layout.main);
		com.telretro.dominoeslite.loaders.DrawableFactory factory =
			com.telretro.dominoeslite.loaders.DrawableFactory.getInstance ();
		activity.findViewById (R.id.mainmenu_parentRelLay).setBackgroundDrawable (factory.getBitmapDrawable (activity.getApplication (), R.drawable.theme01_background));
		factory.keepBackground ();

		android.view.animation.Animation fadeMenuIn = android.view.animation.AnimationUtils.loadAnimation (activity, R.anim.menu_fade);
		activity.findViewById (R.id.mainmenu_root).startAnimation (fadeMenuIn);
	}
}
