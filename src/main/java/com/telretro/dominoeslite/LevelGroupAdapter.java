/*
 * Builds a gallery of level-group tiles, each from a drawable looked up by name and a label.
 * addGroup fills two parallel lists that getView reads by position. Positions at or beyond
 * unlockedCount are drawn greyed and report disabled.
 */
package com.telretro.dominoeslite;

import com.telretro.dominoeslite.Utility.ShinyTextView;

public final class LevelGroupAdapter extends android.widget.BaseAdapter
{
	private LevelGroupSelectActivity activity;
	private android.content.Context context;
	/**
	 * Groups 0 to count-1 are enabled; the default of 0 leaves every group disabled.
	 */
	private int unlockedCount = 0;
	private java.util.Vector imageIds = new java.util.Vector ();
	private java.util.Vector labels = new java.util.Vector ();

	public LevelGroupAdapter (LevelGroupSelectActivity activity, android.content.Context context)
	{
		super ();
		this.activity = activity;
		this.context = context;
	}

	public final void setUnlockedCount (int count) {unlockedCount = count;}

	public final void addGroup (String label, String imageId)
	{
		labels.add (label);
		// Android's getIdentifier returns 0 when no drawable has that name.
		imageIds.add (activity.getResources ().getIdentifier (imageId, "drawable", activity.getPackageName ()));
	}

	@Override
	public final boolean areAllItemsEnabled () {return false;}

	@Override
	public final int getCount () {return imageIds.size ();}

	@Override
	public final Object getItem (int position) {return position;}

	@Override
	public final long getItemId (int position) {return position;}

	/**
	 * Builds a fresh view on every call without reusing convertView, and returns null for
	 * positions beyond the label list.
	 */
	@Override
	public final android.view.View getView (int position, android.view.View convertView, android.view.ViewGroup parent)
	{
		android.widget.LinearLayout wrapper = null;
		if (position < labels.size ())
		{
			android.util.DisplayMetrics metrics = new android.util.DisplayMetrics ();
			activity.getWindowManager ().getDefaultDisplay ().getMetrics (metrics);
			wrapper = new android.widget.LinearLayout (context);
			wrapper.setOrientation (android.widget.LinearLayout.VERTICAL);
			// Uses 1.5 times the shorter screen side. On a 1280x720 screen that is 1080, so each
			// tile is 360 wide and 540 tall.
			int galleryHeight = (int) (1.5f * ((metrics.widthPixels > metrics.heightPixels) ? metrics.heightPixels : metrics.widthPixels));
			wrapper.setLayoutParams (new android.widget.Gallery.LayoutParams (galleryHeight / 3, galleryHeight / 2));

			android.view.View paddingTop = new android.view.View (context);
			// A zero height with weights 0.2, 0.5 and 0.3 splits the tile's height between the top
			// spacer, the image and the caption.
			android.widget.LinearLayout.LayoutParams spaceParams = new android.widget.LinearLayout.LayoutParams (android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0);
			spaceParams.weight = 0.2f;
			wrapper.addView (paddingTop, spaceParams);

			// 10dp of padding; at density 2 this is 20 pixels.
			int padding = (int) (10f * metrics.density);
			android.widget.ImageView image = new android.widget.ImageView (context);
			image.setImageResource (((Integer) imageIds.get (position)).intValue ());
			image.setPadding (padding, padding, padding, padding);
			image.setScaleType (android.widget.ImageView.ScaleType.CENTER_INSIDE);
			spaceParams = new android.widget.LinearLayout.LayoutParams (android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0);
			spaceParams.weight = 0.5f;
			wrapper.addView (image, spaceParams);

			ShinyTextView caption = new ShinyTextView (context);
			caption.setText ((String) labels.get (position));
			caption.setGravity (android.view.Gravity.CENTER);
			spaceParams = new android.widget.LinearLayout.LayoutParams (android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0);
			spaceParams.weight = 0.3f;
			spaceParams.gravity = android.view.Gravity.CENTER;
			caption.setTextSize (24f);
			wrapper.addView (caption, spaceParams);

			// The same test as isEnabled, written as position >= unlockedCount; with a count of 2,
			// positions 0 and 1 stay enabled.
			if (position + 1 > this.unlockedCount)
			{
				wrapper.setEnabled (false);
				wrapper.setBackgroundResource (R.drawable.button_inactive);
				caption.setTextColor (android.graphics.Color.BLACK);
				caption.setOutlined (false);
			}
			else
			{
				wrapper.setBackgroundResource (R.drawable.button);
				caption.setTextColor (android.graphics.Color.WHITE);
				caption.setOutlined (true);
			}
		}
		return wrapper;
	}

	@Override
	public final boolean isEnabled (int position) {return position < unlockedCount;}
}
