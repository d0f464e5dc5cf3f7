/*
 * Drives the help wizard, credits, settings and upgrade pages, each built through setup and
 * checked by its views, started intents or stored preferences. pageTitle relies on each page's
 * root layout holding its title as its first child. The help test also checks that the current
 * theme is restored on back, and the settings test reads the stored values back through a fresh
 * GameConfig.
 */
package com.telretro.dominoeslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telretro.dominoeslite.loaders.DrawableFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	/** The title of the page on screen: the first child of the page's root layout. */
	private static String pageTitle(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void helpWizardStepsStopsAtTheEndsAndShowsTheBlockTypes() {
		// The controller is kept so that the activity can be recreated later.
		ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
		HelpActivity help = controller.get();
		assertEquals(help.getString(R.string.help01_title), pageTitle(help));
		// Prev on the first page keeps the wizard on page 1.
		help.HelpscreenPrevButtonPressed(null);
		assertEquals(help.getString(R.string.help01_title), pageTitle(help));

		help.HelpscreenNextButtonPressed(null);
		assertEquals(help.getString(R.string.help02_title), pageTitle(help));
		// After recreation the wizard is still on page 2, so the current page must survive it.
		controller.recreate();
		help = controller.get();
		assertEquals(help.getString(R.string.help02_title), pageTitle(help));

		// From page 2 three presses reach page 5 and the fourth leaves it there, as the wizard
		// stops at its last page.
		for (int i = 0; i < 4; i++) {
			help.HelpscreenNextButtonPressed(null);
		}
		assertEquals(help.getString(R.string.help05_title), pageTitle(help));
		int[] images = {R.id.help_blockimg_standard, R.id.help_blockimg_finisher, R.id.help_blockimg_stopper,
				R.id.help_blockimg_exploder, R.id.help_blockimg_splitter, R.id.help_blockimg_tumbler,
				R.id.help_blockimg_bridger};
		// Each block type on the last page must have its image.
		for (int id : images) {
			assertNotNull(((ImageView) help.findViewById(id)).getDrawable());
		}

		help.HelpscreenPrevButtonPressed(null);
		assertEquals(help.getString(R.string.help04_title), pageTitle(help));
		// From page 4 the Types button jumps straight to page 5.
		help.HelpscreenTypesButtonPressed(null);
		assertEquals(help.getString(R.string.help05_title), pageTitle(help));

		// Exit leaves the wizard for the credits page.
		help.HelpscreenExitButtonPressed(null);
		assertEquals(CreditsActivity.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backFromHelpRestoresTheThemeBeforeIt() {
		// theme01 is made current first so that the theme the help page replaces is known.
		DrawableFactory.load(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getResources().getXml(R.xml.drawable_themes)).setTheme("theme01");
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals("help", DrawableFactory.getInstance().getThemeName());

		// Back must put theme01 back and close the help page.
		help.onBackPressed();

		assertEquals("theme01", DrawableFactory.getInstance().getThemeName());
		assertTrue(help.isFinishing());
	}

	@Test
	public void creditsNameTheGameOnTheThemedBackground() {
		CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
		assertNotNull(credits.findViewById(R.id.credits_root).getBackground());
		assertEquals(credits.getString(R.string.app_name), pageTitle(credits));
	}

	@Test
	public void settingsShowStoredValuesAndStoreEachTap() {
		Context app = RuntimeEnvironment.getApplication();
		// Only sound is stored, as false; the other boxes show their defaults.
		SharedPreferences prefs = app.getSharedPreferences("DominoesPrefs", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("sound_enabled", false).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		int[] boxes = {R.id.settings_checkbox_sound, R.id.settings_checkbox_music, R.id.settings_checkbox_vibrate,
				R.id.settings_checkbox_drawbgds, R.id.settings_checkbox_hints, R.id.settings_checkbox_aimscores,
				R.id.settings_checkbox_highqgfx};
		// Expected ticks, in box order: sound off as stored, then music, vibrate and backgrounds
		// on, hints and aim scores off, high-quality graphics on.
		boolean[] shown = {false, true, true, true, false, false, true};
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(shown[i], ((CheckBox) settings.findViewById(boxes[i])).isChecked());
		}

		// Each tap writes at once: vibrate goes from on to off, and aim scores from off to on.
		settings.findViewById(R.id.settings_checkbox_vibrate).performClick();
		settings.findViewById(R.id.settings_checkbox_aimscores).performClick();
		assertFalse(prefs.getBoolean("vibrate", true));
		assertTrue(prefs.getBoolean("show_aim_scores", false));

		// A fresh config reads the same file: the stored false for sound, the two taps, and music
		// on by default.
		GameConfig config = GameConfig.resetInstance();
		config.loadPreferences(prefs);
		assertFalse(config.isSoundOn());
		assertFalse(config.isVibrate());
		assertTrue(config.isShowAimScores());
		assertTrue(config.isMusicOn());
	}

	@Test
	public void upgradePageBuyButtonOpensTheMarketListing() {
		UpgradeAdPage page = Robolectric.buildActivity(UpgradeAdPage.class).setup().get();
		ViewGroup root = (ViewGroup) page.findViewById(R.id.fullad_root);
		assertNotNull(root.getBackground());

		// The buy button is the root layout's last child.
		root.getChildAt(root.getChildCount() - 1).performClick();

		Intent market = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.dominoes"), market.getData());
		// The tap starts exactly one activity.
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
