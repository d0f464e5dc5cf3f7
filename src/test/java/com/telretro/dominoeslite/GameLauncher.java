package com.telretro.dominoeslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the game: Robolectric stands in for the phone. It starts the
 * launcher activity as Android would, lets the splash hand over to the main menu and writes a
 * screenshot of each to target/screenshots/. Run it with the README's start command; it is kept
 * out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher {
	@Test
	public void start() throws IOException {
		Activity game = Robolectric.buildActivity(Dominoes.class).setup().get();
		screenshot(game, "1-splash.png");
		// 2.6 s of looper time lets the splash hand over to the main menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		screenshot(game, "2-main-menu.png");
	}

	static void screenshot(Activity activity, String name) throws IOException {
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size. The NATIVE graphics mode is what makes draw()
		// paint real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screenshots", name);
		// mkdirs creates target/screenshots under the working directory on the first run.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
