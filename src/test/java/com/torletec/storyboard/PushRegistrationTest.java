/*
 * Exercises the push registration round trip. The splash start sends a C2DM REGISTER service
 * intent, and the test plays the C2DM side by broadcasting REGISTRATION. The receiver's task then
 * posts the id to the web service replacement, and the test checks the recorded posts and the C2DM
 * preferences. AppMainActivity.deviceID is static, so it is reset to show that the stored value
 * comes back.
 */
package com.torletec.storyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torletec.storyboard.utilites.C2DMReceiver;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3: the C2DM registration and the device's registration with the web service. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
	@Rule
	public AppRule app = new AppRule();

	private final Application context = RuntimeEnvironment.getApplication();

	/** Plays the C2DM service: answers REGISTER with the registration broadcast. */
	private void answerRegistration(String registrationId) {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		// The category names the app's package; idling lets the receiver's task finish and deliver
		// its result.
		registration.addCategory("Rass.Book054");
		registration.putExtra("registration_id", registrationId);
		context.sendBroadcast(registration);
		AppRule.idle();
	}

	private SharedPreferences settings() {
		return context.getSharedPreferences(C2DMReceiver.PREF_KEY, 0);
	}

	@Test
	public void firstStartRegistersAndTheNextReusesTheDevice() {
		AppRule.startSplash();
		Intent register = shadowOf(context).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertTrue(register.getParcelableExtra("app") instanceof PendingIntent);
		assertNotNull(register.getStringExtra("sender"));
		// The static device id is set during the splash start and later compared with the posted
		// and stored values.
		String deviceId = AppMainActivity.deviceID;

		answerRegistration("REG-42");

		assertEquals(1, app.service.registrations().size());
		Map<String, String> post = app.service.registrations().get(0);
		assertEquals("YOUR_CLIENT_ID", post.get("cid"));
		assertEquals("REG-42", post.get("dt"));
		// The post carries the client id, the registration id, t equal to 1 and the device id,
		// under short keys.
		assertEquals("1", post.get("t"));
		assertEquals(deviceId, post.get("udid"));
		assertEquals("REG-42", settings().getString(C2DMReceiver.REGISTRATION_KEY, null));
		assertEquals(deviceId, settings().getString(C2DMReceiver.DEVICEID_KEY, null));

		// With the started-services log cleared and deviceID nulled, the second start sends no
		// REGISTER and deviceID returns equal to the stored one.
		shadowOf(context).clearStartedServices();
		AppMainActivity.deviceID = null;
		AppRule.startSplash();

		assertNull(shadowOf(context).getNextStartedService());
		assertEquals(deviceId, AppMainActivity.deviceID);
	}

	@Test
	public void failedPostStoresNothing() {
		AppRule.startSplash();
		// Stopping the service after the start makes only the registration post fail, and nothing
		// is written.
		app.service.stop();

		answerRegistration("REG-42");

		assertNull(settings().getString(C2DMReceiver.REGISTRATION_KEY, null));
		assertNull(settings().getString(C2DMReceiver.DEVICEID_KEY, null));
	}
}
