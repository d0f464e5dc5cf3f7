/*
 * Tests level and theme loading under Robolectric: a resource that is not a level must end in the
 * game field's error dialog, and the drawable theme factory must switch themes by name and give
 * each theme's own drawables and colours. It must also refuse a themes document with an item of
 * unknown or missing type. The last test swaps the factory's static instance out by reflection and
 * restores it in finally, so later tests in the same process see the loaded factory unchanged. The
 * parse helper lets that test feed plain XML text to the factory.
 */
package com.telretro.dominoeslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.widget.TextView;

import com.telretro.dominoeslite.loaders.DrawableFactory;
import com.telretro.dominoeslite.loaders.ThemeElement;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
	@Test
	public void aResourceThatIsNoLevelEndsInTheErrorDialog() {
		// The extras point the game field at the levels_group01 XML, which the test treats as not
		// a level; setup() takes the activity through create, start and resume, so the failed load
		// and its dialog happen before the assertions.
		Intent open = new Intent().putExtra("com.telretro.dominoeslite.level", R.xml.levels_group01)
				.putExtra("com.telretro.dominoeslite.levelname", "levels_group01");
		GameField field = Robolectric.buildActivity(GameField.class, open).setup().get();

		// The latest shown dialog must be the error dialog, identified by its title text.
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(field.getString(R.string.dialog_gamefield_title_error),
				((TextView) error.findViewById(R.id.dialog_title)).getText().toString());
		// Pressing the positive button must finish the game field.
		error.findViewById(R.id.positiveButton).performClick();
		assertTrue(field.isFinishing());
	}

	@Test
	public void themesHoldTheirOwnDrawablesAndColours() {
		Context app = RuntimeEnvironment.getApplication();
		DrawableFactory themes = DrawableFactory.load(app, app.getResources().getXml(R.xml.drawable_themes));

		// In the "help" theme the bridger block is a plain bitmap, a piece with no entry gives
		// null, and an unset colour reads as 0.
		themes.setTheme("help");
		assertTrue(themes.getDrawable(app, ThemeElement.Block_Bridger_Upright) instanceof BitmapDrawable);
		assertNull(themes.getDrawable(app, ThemeElement.PlatformPiece));
		assertEquals(0, themes.getColour(ThemeElement.Background));

		themes.setTheme("theme01");
		assertEquals("theme01", themes.getThemeName());
		assertNotNull(themes.getDrawable(app, ThemeElement.PlatformPiece));
		assertNotEquals(0, themes.getColour(ThemeElement.Background));
		// Under theme01 the standard block's left fall is a 10-frame animation played once.
		AnimationDrawable fall = (AnimationDrawable) themes.getDrawable(app, ThemeElement.Block_Standard_Left);
		assertEquals(10, fall.getNumberOfFrames());
		assertTrue(fall.isOneShot());
		assertNull(themes.getDrawable(app, ThemeElement.BackgroundScroll));

		// An unknown name clears the current theme, so both its name and its drawables come back
		// null.
		themes.setTheme("no such theme");
		assertNull(themes.getThemeName());
		assertNull(themes.getDrawable(app, ThemeElement.PlatformPiece));
	}

	/** A parser over plain XML text, standing in for a compiled themes file. */
	private static XmlResourceParser parse(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		AttributeSet attributes = Xml.asAttributeSet(parser);
		// Calls declared on AttributeSet go to the attribute view of the same pull parser, so
		// attribute reads follow the parser's position; every other call goes to the parser
		// itself.
		return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
				new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> {
					// close is answered with null and does nothing, as a plain pull parser has no
					// close method.
					if (method.getName().equals("close")) {
						return null;
					}
					Object target = method.getDeclaringClass() == AttributeSet.class ? attributes : parser;
					try {
						return method.invoke(target, args);
					} catch (InvocationTargetException e) {
						// The parser's own exception is rethrown unwrapped, so the caller sees it
						// as if the parser had been called directly.
						throw e.getCause();
					}
				});
	}

	@Test
	public void aThemeItemOfUnknownTypeStopsTheLoad() throws Exception {
		// The singleton is saved and cleared so that the test can check that a failed load leaves
		// getInstance null.
		Field instance = DrawableFactory.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object loaded = instance.get(null);
		instance.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		try {
			// Two bad cases: a type name the factory doesn't know, and an item with no type
			// attribute at all.
			String[] types = {" type=\"VectorDrawable\"", ""};
			for (String type : types) {
				try {
					DrawableFactory.load(app, parse("<themes><theme name=\"t\">"
							+ "<item content=\"PlatformPiece\" drawable=\"platform_piece\"" + type + " />"
							+ "</theme></themes>"));
					fail("a theme item of unknown type must stop the load");
				} catch (Exception expected) {
					// The message must name the unknown type, or for the missing attribute say the
					// piece has an unknown drawable type.
					assertTrue(expected.getMessage().contains(type.isEmpty()
							? "PlatformPiece has unknown drawable type" : "VectorDrawable"));
					assertNull(DrawableFactory.getInstance());
				}
			}
			// A well-formed theme whose second item names art that doesn't exist; the colour is
			// given as #AARRGGBB.
			DrawableFactory plain = DrawableFactory.load(app, parse("<themes><theme name=\"t\">"
					+ "<item content=\"PlatformPiece\" drawable=\"platform_piece\" type=\"BitmapDrawable\" />"
					+ "<item content=\"BackgroundScroll\" drawable=\"no_such_art\" type=\"BitmapDrawable\" />"
					+ "<colour content=\"Background\" value=\"#FF102030\" />"
					+ "</theme></themes>"));
			plain.setTheme("t");
			// #FF102030 reads as the ARGB int 0xFF102030, alpha included.
			assertEquals(0xFF102030, plain.getColour(ThemeElement.Background));
			assertNotNull(plain.getDrawable(app, ThemeElement.PlatformPiece));
			// Art that can't be decoded gives no drawable, each time it is asked for, and no release fails on it.
			assertNull(plain.getDrawable(app, ThemeElement.BackgroundScroll));
			assertNull(plain.getDrawable(app, ThemeElement.BackgroundScroll));
			plain.releaseUnused();
		} finally {
			instance.set(null, loaded);
		}
	}
}
