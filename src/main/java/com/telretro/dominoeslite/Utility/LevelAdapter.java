package com.telretro.dominoeslite.Utility;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telretro.dominoeslite.GameTimer;
import com.telretro.dominoeslite.LevelSelectActivity;
import com.telretro.dominoeslite.R;

/**
 * A simple level adapter class
 * 
 * Lists the levels for {@link LevelSelectActivity}
 * 
 * Constructor sets the unlock value and screen density addLevel increases
 * numberOfLevels (used by ListAdapter default methods) The getView method
 * creates the level layout views
 * 
 */
public final class LevelAdapter extends BaseAdapter {
  /**
   * The {@link LevelSelectActivity}
   */
  private LevelSelectActivity activity;
  /**
   * The {@link GameTimer}
   */
  private GameTimer scores;
  /**
   * The total number of levels
   */
  private int numberOfLevels;
  /**
   * The number of levels that are unlocked
   */
  private int unlocked;
  /**
   * The density of this device (screen density)
   */
  private float density;

  /**
   * Instantiates a new level adapter and presets some defaults
   * (numberOfLevels = 0)
   * 
   * @param thisActivity
   *          - The {@link LevelSelectActivity}
   * @param highestUnlocked
   *          - The number of levels that are unlocked
   * @param levelScores
   *          - The {@link GameTimer}
   * @param screenDPI
   *          - The density of this device (screen density)
   */
  public LevelAdapter(final LevelSelectActivity thisActivity, final int highestUnlocked,
      final GameTimer levelScores, final float screenDPI) {
    activity = thisActivity;
    numberOfLevels = 0;
    unlocked = highestUnlocked;
    scores = levelScores;
    density = screenDPI;
  }

  /**
   * Increase the number of cataloged levels
   */
  public final void addLevel() {
    // The count only ever grows, so each level must be added exactly once.
    numberOfLevels++;
  }

  /**
   * Sets the number of unlocked levels
   * 
   * @param unlockedLevels
   *          the new number of levels to set unlocked
   */
  public final void setUnlockedCount(final int unlockedLevels) {
    unlocked = unlockedLevels;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.Adapter#areAllItemsEnabled()
   */
  @Override
  public final boolean areAllItemsEnabled() {
    // false tells the list that some rows may be disabled, so it checks isEnabled for each row.
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.Adapter#getCount()
   */
  @Override
  public final int getCount() {
    return numberOfLevels;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.Adapter#getItem(int)
   */
  @Override
  public final Object getItem(final int position) {
    return position;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.Adapter#getItemId(int)
   */
  @Override
  public final long getItemId(final int position) {
    return position;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.BaseAdapter#getView(int, android.view.View,
   * android.view.ViewGroup)
   */
  @Override
  public final View getView(final int position, final View convertView, final ViewGroup parent) {
    // A new row is built on every call and convertView is never reused, so each scroll creates
    // fresh views.
    final LinearLayout horizontalLayout = new LinearLayout(activity);
    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
    // Rows fill the list width and wrap their height.
    horizontalLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    // 5 dp converted to pixels; at density 2.0 this is 10 pixels.
    int padding = (int) (5.0f * density);

    ShinyTextView text = new ShinyTextView(activity);
    // Positions start at 0, but level numbers shown to the player start at 1.
    final int levelNumber = position + 1;
    text.setText(Integer.toString(levelNumber));
    text.setTextSize(24f);
    text.setGravity(Gravity.CENTER);
    text.setPadding(padding, padding, 0, padding);
    text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    horizontalLayout.addView(text);

    /*
     * Load medal from shared preferences using the GameTimer "scores" object.
     */
    int medal;
    // A level with no stored medal shows as 0, the empty medal.
    if (scores.hasValue(activity, activity.getLevelName(position), "Medal")) {
      medal = scores.loadInt(activity, activity.getLevelName(position), "Medal");
    } else {
      medal = 0;
    }

    padding = (int) (5.0f * density);
    final ImageView imageView = new ImageView(activity);
    // Medal values follow GameTimer.getRating: 1 gold, 2 silver, 3 bronze, and anything else
    // empty.
    if (medal == 1) {
      imageView.setImageResource(R.drawable.medal_gold_tn);
    } else if (medal == 2) {
      imageView.setImageResource(R.drawable.medal_silver_tn);
    } else if (medal == 3) {
      imageView.setImageResource(R.drawable.medal_bronze_tn);
    } else {
      imageView.setImageResource(R.drawable.medal_empty_tn);
    }
    imageView.setPadding(padding / 2, padding, padding, padding);

    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    horizontalLayout.addView(imageView);

    /*
     * Locked levels get the inactive background, unlocked levels the normal one
     */
    if (position >= unlocked) {
      horizontalLayout.setBackgroundResource(R.drawable.button_inactive);
      horizontalLayout.setEnabled(false);
      text.setTextColor(Color.BLACK);
      text.setOutlined(false);
    } else {
      horizontalLayout.setBackgroundResource(R.drawable.button);
      text.setOutlined(true);
      text.setTextColor(Color.WHITE);
    }
    return horizontalLayout;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.Adapter#isEnabled(int)
   */
  @Override
  public final boolean isEnabled(final int n) {
    return (n < unlocked);
  }
}
