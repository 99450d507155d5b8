/*
 * Checks the splash start against the rule's web service in four cases. A normal start loads the
 * client info and stories, fills the root folder cache and opens the main screen. A repeat start
 * with the service stopped reads the cache. A first start with neither service nor cache shows a
 * retry dialog. An unknown client id shows an error dialog. The app keeps clientInfo and stories
 * in static fields, which the tests reset to force a reload.
 */
package com.torletec.storyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.torletec.storyboard.entites.Frame;
import com.torletec.storyboard.entites.Story;
import com.torletec.storyboard.utilites.AsynWebService;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 and J2: the start with and without the client's web service. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	@Rule
	public AppRule app = new AppRule();

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void startLoadsTheClientAndOpensTheMainScreen() {
		// Gives the start a known GPS location, from which address distances are measured.
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location paris = new Location(LocationManager.GPS_PROVIDER);
		paris.setLatitude(48.85);
		paris.setLongitude(2.35);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(paris);

		SplashScreenActivity splash = AppRule.startSplash();

		assertTrue(splash.isFinishing());
		AppMainActivity main = AppRule.next(splash, AppMainActivity.class);
		assertEquals("hello@client.example", AppMainActivity.clientInfo.getEmailAddress());
		assertEquals("Old town shop, Market Square 5", AppMainActivity.clientInfo.getAddresses().get(0).getDescription());
		assertEquals("Harbour office, Quay Street 1", AppMainActivity.clientInfo.getAddresses().get(1).getDescription());
		assertEquals("Station kiosk, Platform 2", AppMainActivity.clientInfo.getAddresses().get(2).getDescription());
		assertEquals(3, AppMainActivity.stories.size());
		ArrayList<Frame> frames = AppMainActivity.stories.get(0).getFrames();
		assertEquals(111, frames.get(0).getFrameID());
		assertEquals(112, frames.get(1).getFrameID());
		assertEquals(113, frames.get(2).getFrameID());
		File root = context.getDir("root", Context.MODE_PRIVATE);
		// Downloaded images and the serialized client info and stories are written to the app's
		// private root directory.
		for (String name : new String[] { "splash.png", "about.png", "logo.png", "ClientInfo.dat", "Stories.dat" })
			assertTrue(name, new File(root, name).exists());
		// The splash image's file name is recorded under the splash key.
		assertEquals("splash.png", context.getSharedPreferences(SplashScreenActivity.PREF_KEY, 0)
				.getString(SplashScreenActivity.SPLASHSCREEN_KEY, null));
		assertTrue(main.findViewById(Rass.Book054.R.id.lstStoriesCon).isShown());
	}

	@Test
	public void serviceDownUsesTheCache() {
		AppRule.startMain();
		app.service.stop();
		// Clears the statics the first start filled, so the values below can come only from the
		// cache files.
		AppMainActivity.clientInfo = null;
		AppMainActivity.stories = new ArrayList<Story>();

		AppMainActivity main = AppRule.startMain();

		assertEquals("hello@client.example", AppMainActivity.clientInfo.getEmailAddress());
		assertEquals("Harbour walk", AppMainActivity.stories.get(0).getTitle());
		assertEquals(3, main.lstStories.getAdapter().getCount());
	}

	@Test
	public void serviceDownWithoutCacheAsksToCheckTheConnection() {
		app.service.stop();

		SplashScreenActivity splash = AppRule.startSplash();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Please check your internet connection then try again.",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The dialog blocks the move to the main screen, and its positive button finishes the
		// splash.
		assertNull(shadowOf(splash).getNextStartedActivity());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRule.idle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void unknownClientIsAnError() {
		// A client id with no content folder on the service, set after the rule's own setup.
		AsynWebService.clientID = "NO_SUCH_CLIENT";

		AppRule.startSplash();

		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
	}
}
