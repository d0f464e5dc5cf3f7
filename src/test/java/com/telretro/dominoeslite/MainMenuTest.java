/*
 * Checks that the Dominoes activity first shows a splash screen and, once the main looper has
 * advanced 2600 ms, replaces it with the themed main menu. It also checks that the menu's four
 * buttons each start their own activity.
 */
package com.telretro.dominoeslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Test
	public void splashHandsOverToTheMainMenu() {
		Dominoes game = Robolectric.buildActivity(Dominoes.class).setup().get();
		assertNotNull(game.findViewById(R.id.splashLoader_levelImage));
		assertNull(game.findViewById(R.id.mainmenu_root));

		// idleFor runs only the delayed tasks due within 2600 ms, so the hand-over to the menu
		// must be scheduled no later than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));

		assertNotNull(game.findViewById(R.id.mainmenu_parentRelLay).getBackground());
		assertNotNull(game.findViewById(R.id.mainmenu_root));
	}

	@Test
	public void eachMenuButtonStartsItsActivity() {
		Dominoes game = Robolectric.buildActivity(Dominoes.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		ViewGroup menu = (ViewGroup) game.findViewById(R.id.mainmenu_root);
		// Child 0 is the title; the four buttons follow it.
		Class<?>[] started = {LevelGroupSelectActivity.class, HelpActivity.class,
				SettingsActivity.class, UpgradeAdPage.class};
		// getNextStartedActivity removes each intent it returns, so every pass checks only the
		// intent started by its own click.
		for (int i = 0; i < started.length; i++) {
			menu.getChildAt(i + 1).performClick();
			assertEquals(started[i].getName(),
					shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
