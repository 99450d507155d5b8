/*
 * Handles only REGISTRATION broadcasts that carry a registration_id. It hands the id to a new
 * AsynC2DMService task, giving the task the application context, which outlives the receiver's
 * short-lived context.
 */
package com.torletec.storyboard.utilites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the C2DM registration broadcast and registers its id with the client's web service
 * through AsynC2DMService, which stores the id and the device id under these keys.
 */
public class C2DMReceiver extends BroadcastReceiver {

	public static final String PREF_KEY = "C2DMSettings";
	public static final String REGISTRATION_KEY = "RegistrationID";
	public static final String DEVICEID_KEY = "DeviceID";

	@Override
	public void onReceive(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		// A broadcast with any other action, or without the id, starts no task, so nothing is sent
		// or stored.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction()) && registrationId != null) {
			AsynC2DMService service = new AsynC2DMService();
			service.applicationContext = context.getApplicationContext();
			service.execute(registrationId);
		}
	}
}
