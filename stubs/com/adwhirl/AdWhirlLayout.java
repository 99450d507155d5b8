/*
 * Plain stand-in for the AdWhirl ad mediation SDK, an ad service that is not rebuilt here: it
 * fetches and shows no ads, and only lets the app's ad code run.
 */
package com.adwhirl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {

	/** The app's custom event; AdWhirl calls it when its turn comes. */
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	private AdWhirlInterface mAdWhirlInterface;

	public AdWhirlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
		mAdWhirlInterface = adWhirlInterface;
	}

	/** Moves on to the next ad network: the failed ad is taken out of the layout. */
	public void rollover() {
		// This stub only clears the layout; AdWhirl's own rollover goes on to request an ad from
		// the next network.
		removeAllViews();
	}
}
