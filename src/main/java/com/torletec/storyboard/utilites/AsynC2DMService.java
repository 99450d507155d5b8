/*
 * Registers the device token with the web service in the background. It posts the client id, the
 * token, type "1" and the device id to the RegisterDevice endpoint. Only if that call returns
 * without throwing does it save the token and device id in private preferences. applicationContext
 * must be set before execute.
 */
package com.torletec.storyboard.utilites;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.torletec.storyboard.AppMainActivity;

public class AsynC2DMService extends AsyncTask<String, Integer, Boolean> {

	public Context applicationContext;
	
	@Override
	protected Boolean doInBackground(String... params) {
		RestClient client = new RestClient(
				AsynWebService.baseURLString + "/RegisterDevice");

		client.AddParam("cid", AsynWebService.clientID);
		// The token is the first task argument; calling with no arguments throws outside the try
		// block.
		client.AddParam("dt", params[0]);
		client.AddParam("t", "1");
		client.AddParam("udid", AppMainActivity.deviceID);
		
		try {
			client.Execute(RestClient.RequestMethod.POST);
			
			// Placed after Execute so the token is stored only once the post has not thrown.
			SharedPreferences preferences = applicationContext.getSharedPreferences(
					C2DMReceiver.PREF_KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(C2DMReceiver.REGISTRATION_KEY, params[0]);
			editor.putString(C2DMReceiver.DEVICEID_KEY, AppMainActivity.deviceID);
			editor.commit();
			
		} catch (Exception e) {
			
			// Any failure, including a null applicationContext, ends here and gives false, with
			// nothing saved.
			return false;
		}
		
		return true;
	}

}
