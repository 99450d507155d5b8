/*
 * Runs the second half of a flip between two views: it hides the view being left, shows and
 * focuses the other, then turns the newly shown view back to face-on over 500 ms. The constructor
 * flag picks the direction, and the same view pair can be reused for both directions.
 */
package com.torletec.storyboard.animations;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class SwapViews implements Runnable {
	/**
	 * True means view1 is leaving and view2 is shown; false means the reverse.
	 */
	private boolean mIsFirstView;
	View view1;
	View view2;

	public SwapViews(boolean isFirstView, View image1, View image2) {
		mIsFirstView = isFirstView;
		this.view1 = image1;
		this.view2 = image2;
	}

	public void run() {
		// The pivot comes from view1's size in both branches, so a 300x200 view1 gives a pivot of
		// (150, 100).
		final float centerX = view1.getWidth() / 2.0f;
		final float centerY = view1.getHeight() / 2.0f;
		Flip3DAnimation rotation;

		if (mIsFirstView) {
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
			view2.requestFocus();

			rotation = new Flip3DAnimation(-90, 0, centerX, centerY);
		} else {
			view2.setVisibility(View.GONE);
			view1.setVisibility(View.VISIBLE);
			view1.requestFocus();

			// The starting angle is the mirror of the other branch, so the two directions turn
			// opposite ways.
			rotation = new Flip3DAnimation(90, 0, centerX, centerY);
		}

		rotation.setDuration(500);
		// Fill-after keeps the final face-on transform once the animation ends instead of snapping
		// back.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());

		if (mIsFirstView) {
			view2.startAnimation(rotation);
		} else {
			view1.startAnimation(rotation);
		}
	}
}
