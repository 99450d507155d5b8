/*
 * Reads the running application's targetSdkVersion on every call, so raising the target to
 * Lollipop or later brings back Robolectric's refusal without any change here.
 */
package com.torletec.storyboard;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric refuses every implicit service intent; Android refuses them only for apps that
 * target Lollipop or later. The app targets SDK 10, so its C2DM REGISTER intent is let through.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PreLollipopServiceIntents extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
