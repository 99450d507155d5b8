/*
 * Stand-in for the VerSwipeView of the uk.co.jasonfry Android tools library, which no registry
 * serves: the vertical counterpart of SwipeView, written from its callers in this app. Its pages
 * are as tall as the view; vertical drags page it, horizontal ones are left to a pager around it.
 */
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;

public class VerSwipeView extends SwipeView {

	public VerSwipeView(Context context) {
		super(context, null, true);
	}
}
