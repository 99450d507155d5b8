/*
 * Runs the whole app start as a launcher would. It starts the web service replacement on the
 * unmodified sample content and runs AsyncTasks inline. It then follows each started activity
 * intent in turn, building that activity with Robolectric and saving a PNG of its window. The loop
 * ends when an activity starts no other. NATIVE graphics mode makes drawing produce real pixels.
 */
package com.torletec.storyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.torletec.storyboard.utilites.AsynWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import service.ClientWebService;

/**
 * The start (README): runs the app from its launcher activity on the sample content served by the
 * web service replacement, starts each activity it asks for, and writes each screen to
 * target/screens/. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ClientWebService service = ClientWebService.start(Paths.get("stubs/content"), 0);
		AsynWebService.baseURLString = service.baseUrl();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			screen(activity);
			// Lets the splash's web service task deliver its result, which starts the next
			// activity.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
				// The class is resolved by name from the intent and built with that intent, so its
				// extras reach it.
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				// Lets the start-up animations (the menu folding away) play out.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				screen(activity);
			}
		} finally {
			service.stop();
		}
	}

	private static void screen(Activity activity) throws Exception {
		View view = activity.getWindow().getDecorView();
		// Draws the views' animations (such as the folded-away menu) as of now.
		ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		// The bitmap matches the laid-out decor size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Screens are named by the activity's simple name, so a second start of the same activity
		// overwrites its image.
		File file = new File("target/screens", activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getName() + ", screen: " + file);
	}
}
