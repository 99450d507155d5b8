/*
 * Shows the splash image, starts the initial web-service task and requests push registration. When
 * a stored image name is found, onCreate shows that image from the private "root" directory. It
 * also resets the shared ClientInfo held by AppMainActivity and hands this activity to an
 * AsynWebService. loadImage and onWebServiceComplete are public entry points: one shows and
 * remembers a new splash file, the other opens AppMainActivity with the loaded stories or reports
 * a lost connection.
 */
package com.torletec.storyboard;

import Rass.Book054.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.torletec.storyboard.entites.ClientInfo;
import com.torletec.storyboard.entites.Story;
import com.torletec.storyboard.utilites.AsynWebService;
import com.torletec.storyboard.utilites.C2DMReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class SplashScreenActivity extends Activity {

	public static String SPLASHSCREEN_KEY = "SplashScreenName";
	public static String PREF_KEY = "AppSettings";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		SharedPreferences settings = this.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		// A null name means no splash image has been stored yet, so the layout's own image stays.
		String splashScreenImageName = settings.getString(SPLASHSCREEN_KEY, null);
		if(splashScreenImageName!=null){
			try {
				File imageFile = new File(getDir("root", Context.MODE_PRIVATE), splashScreenImageName);
				// The stored name can outlive its file, so the file is checked before it is
				// decoded.
				if(imageFile.exists()){
					ImageView imgSplashScreen = (ImageView) this.findViewById(R.id.imgSplashScreen);
					FileInputStream imageStream = new FileInputStream(imageFile);
					imgSplashScreen.setImageBitmap(BitmapFactory.decodeStream(imageStream));
					imageStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
				
		// The shared ClientInfo is replaced with one holding an empty address list before the task
		// starts.
		AppMainActivity.clientInfo = new ClientInfo();
		AppMainActivity.clientInfo .setAddresses(new ArrayList<>());
		AsynWebService task = new AsynWebService();
		// The task gets this activity both as its context and as the splash screen it reports to.
		task.applicationContext = this;
		task.splashScreen = this;
		task.execute();
		
		SharedPreferences c2dmSettings = this.getSharedPreferences(C2DMReceiver.PREF_KEY, Context.MODE_PRIVATE);
		String regId = c2dmSettings.getString(C2DMReceiver.REGISTRATION_KEY, null);
		AppMainActivity.deviceID = c2dmSettings.getString(C2DMReceiver.DEVICEID_KEY, null);
		// When no device ID is stored, a random UUID is used for this run; the new ID is not saved
		// here.
		if(AppMainActivity.deviceID == null){
			AppMainActivity.deviceID = UUID.randomUUID().toString();
		}
		// Registration is requested only when no registration ID is stored; the PendingIntent
		// identifies this app to the push service.
		if(regId==null){
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
			registrationIntent.putExtra("sender", "push.sender@mail.example");
			startService(registrationIntent);
		}
	}

	public void loadImage(final File imageFile) {
		// Views may only be changed on the UI thread, so the work is posted there, which lets a
		// worker thread call this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ImageView imgSplashScreen = (ImageView) SplashScreenActivity.this.findViewById(R.id.imgSplashScreen);
					FileInputStream imageStream = new FileInputStream(imageFile);
					imgSplashScreen.setImageBitmap(BitmapFactory.decodeStream(imageStream));
					imageStream.close();
					SharedPreferences settings = SplashScreenActivity.this.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = settings.edit();
					// Only the file name is stored; on the next launch, onCreate resolves it
					// against the private "root" directory.
					prefEditor.putString(SPLASHSCREEN_KEY, imageFile.getName());
					prefEditor.commit();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void onWebServiceComplete(ArrayList<Story> result, boolean noWebAccess){
		// A null result is treated as an empty list of stories.
		if(result==null)
			result = new ArrayList<Story>();
		if(!noWebAccess){
			AppMainActivity.stories = result;
			// Finishing first keeps the splash screen off the back stack, so Back from the main
			// screen does not return here.
			finish();
			startActivity(new Intent(this, AppMainActivity.class));
		}else{
			// Without web access the stories are dropped, and the dialog's OK button closes the
			// splash screen.
			new AlertDialog.Builder(this)
			.setMessage("Please check your internet connection then try again.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
		}
	}
}
