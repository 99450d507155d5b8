/*
 * JUnit rule that, before each test, copies the sample content into a temporary folder, starts
 * ClientWebService on it and points AsynWebService's static base URL and client id at it. After
 * the test it stops the service and deletes the folder. Its static helpers advance Robolectric's
 * paused main looper and chain activity starts. Because AsyncTask work runs inline, a start
 * followed by idle has finished the app's web service calls.
 */
package com.torletec.storyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.torletec.storyboard.utilites.AsynWebService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import service.ClientWebService;

/**
 * Serves a copy of the sample content through the web service replacement, points the app at it
 * and runs AsyncTasks in place, so the app starts as its launcher would.
 */
public class AppRule extends ExternalResource {
	public final TemporaryFolder folder = new TemporaryFolder();
	public Path content;
	public ClientWebService service;

	@Override
	protected void before() throws Throwable {
		folder.create();
		// The target does not exist yet. Files.walk yields the sample root first, so copying it
		// creates the content directory, and each subdirectory is created before the files inside
		// it.
		content = folder.getRoot().toPath().resolve("content");
		Path sample = Paths.get("stubs/content");
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, content.resolve(sample.relativize(file).toString()));
		}
		service = ClientWebService.start(content, 0);
		// A trailing slash, as in the app's own setting: the code then joins paths with "//".
		AsynWebService.baseURLString = service.baseUrl() + "/";
		AsynWebService.clientID = "YOUR_CLIENT_ID";
		// doInBackground runs within execute on the calling thread, while the results the task
		// posts wait for the main looper to be idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Override
	protected void after() {
		service.stop();
		folder.delete();
	}

	/** Replaces a text in the client's content file, such as its cbi.json. */
	public void edit(String file, String from, String to) throws Exception {
		Path path = content.resolve("YOUR_CLIENT_ID").resolve(file);
		// String.replace changes every occurrence, and a text that is not found leaves the file
		// unchanged without any error.
		Files.writeString(path, Files.readString(path).replace(from, to));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, so animations and delayed posts finish. */
	public static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The options menu as the activity makes it; null when it would not open. */
	public static Menu options(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return activity.onPrepareOptionsMenu(menu) ? menu : null;
	}

	/** Starts the launcher activity and lets its web service task finish. */
	public static SplashScreenActivity startSplash() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		idle();
		return splash;
	}

	/** Starts the activity that the given one asked for. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs create, start, resume and visible with the intent the previous activity sent,
		// so its extras arrive as the app wrote them.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The app from its launcher to the main screen. */
	public static AppMainActivity startMain() {
		return next(startSplash(), AppMainActivity.class);
	}
}
