/*
 * Stand-in for the CategorySwipeView of the uk.co.jasonfry Android tools library, which no
 * registry serves: SwipeView paging with pages narrower than the view, written from its callers
 * in this app. Its listener also hears of pages being dragged and of the pages settling.
 */
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;

public class CategorySwipeView extends SwipeView {

	public interface OnPageChangedListener extends SwipeView.OnPageChangedListener {
		void onPageMoved();

		void onPageStopped();
	}

	public CategorySwipeView(Context context) {
		this(context, null);
	}

	public CategorySwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the width of each page and returns the side margin that centres a page in the view; a
	 * view not laid out yet is taken to be as wide as the screen.
	 */
	public int setPageWidth(int pageWidth) {
		mPageWidth = pageWidth;
		requestLayout();
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, (width - pageWidth) / 2);
	}

	@Override
	void onPagesMoved() {
		if (mListener instanceof OnPageChangedListener)
			((OnPageChangedListener) mListener).onPageMoved();
	}

	@Override
	void onPagesStopped() {
		if (mListener instanceof OnPageChangedListener)
			((OnPageChangedListener) mListener).onPageStopped();
	}
}
