/*
 * Defers the swap by posting it to view1's message queue once the first animation ends, handing
 * the isFirstView flag and both views unchanged to SwapViews; the start and repeat callbacks do
 * nothing.
 */
package com.torletec.storyboard.animations;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the first half of a flip: when the turn away finishes, SwapViews shows the other view and
 * turns it into place.
 */
public final class DisplayNextView implements Animation.AnimationListener {
	private boolean mIsFirstView;
	View view1;
	View view2;

	public DisplayNextView(boolean isFirstView, View view1, View view2) {
		mIsFirstView = isFirstView;
		this.view1 = view1;
		this.view2 = view2;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		view1.post(new SwapViews(mIsFirstView, view1, view2));
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
