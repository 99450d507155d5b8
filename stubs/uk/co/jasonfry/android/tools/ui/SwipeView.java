/*
 * Stand-in for the SwipeView of the uk.co.jasonfry Android tools library, which no registry
 * serves: a small working pager written from its callers in this app. Pages are added to a
 * LinearLayout (getChildContainer()), each as wide as the view (or as setPageWidth in
 * CategorySwipeView sets); a drag or fling settles on the nearest page and a change of page is
 * reported to the OnPageChangedListener. A disabled view does not swipe.
 */
package uk.co.jasonfry.android.tools.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * This stub scrolls a FrameLayout itself; the library's SwipeView extends HorizontalScrollView.
 */
public class SwipeView extends FrameLayout {

	public interface OnPageChangedListener {
		void onPageChanged(int oldPage, int newPage);
	}

	private final LinearLayout mContainer;
	private final boolean mVertical;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private ObjectAnimator mAnimator;
	private float mDownAlong, mDownAcross, mLastAlong;
	private boolean mDragging;
	private int mCurrentPage;
	OnPageChangedListener mListener;
	int mPageWidth;

	public SwipeView(Context context) {
		this(context, null);
	}

	public SwipeView(Context context, AttributeSet attrs) {
		this(context, attrs, false);
	}

	SwipeView(Context context, AttributeSet attrs, boolean vertical) {
		super(context, attrs);
		mVertical = vertical;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		super.addView(mContainer, -1, generateDefaultLayoutParams());
	}

	public LinearLayout getChildContainer() {
		return mContainer;
	}

	/** Adds a page at the end; margins of LinearLayout params the page already has are kept. */
	@Override
	public void addView(View page) {
		LinearLayout.LayoutParams params = page.getLayoutParams() instanceof LinearLayout.LayoutParams
				? (LinearLayout.LayoutParams) page.getLayoutParams()
				: new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mContainer.addView(page, params);
	}

	public int getPageCount() {
		return mContainer.getChildCount();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		mListener = listener;
	}

	/** Shows the page at once, without animating and without telling the listener. */
	public void setCurrentPage(int page) {
		cancelAnimator();
		mCurrentPage = clamp(page);
		scrollToOffset(mCurrentPage * pageSize());
	}

	/** Moves to the page with an animation; a change of page is told to the listener. */
	public void scrollToPage(int page) {
		int oldPage = mCurrentPage;
		mCurrentPage = clamp(page);
		cancelAnimator();
		// Before the view has its size there is nothing to animate: onLayout shows the page.
		if (pageSize() > 0) {
			mAnimator = ObjectAnimator.ofInt(this, mVertical ? "scrollY" : "scrollX", offset(),
					mCurrentPage * pageSize());
			mAnimator.setDuration(250);
			mAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (animation == mAnimator) {
						mAnimator = null;
						onPagesStopped();
					}
				}
			});
			mAnimator.start();
		}
		if (oldPage != mCurrentPage && mListener != null)
			mListener.onPageChanged(oldPage, mCurrentPage);
	}

	/** Called while the user drags the pages. */
	void onPagesMoved() {
	}

	/** Called when the pages have settled on a page. */
	void onPagesStopped() {
	}

	int pageSize() {
		return pageSize(getWidth(), getHeight());
	}

	private int pageSize(int width, int height) {
		if (mVertical)
			return height;
		return mPageWidth > 0 ? mPageWidth : width;
	}

	private int clamp(int page) {
		return Math.max(0, Math.min(page, getPageCount() - 1));
	}

	private int offset() {
		return mVertical ? getScrollY() : getScrollX();
	}

	private void scrollToOffset(int offset) {
		if (mVertical)
			scrollTo(0, offset);
		else
			scrollTo(offset, 0);
	}

	private void cancelAnimator() {
		ObjectAnimator animator = mAnimator;
		mAnimator = null;
		if (animator != null)
			animator.cancel();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int page = pageSize(width, height);
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContainer.getChildAt(i).getLayoutParams();
			params.width = mVertical ? LayoutParams.MATCH_PARENT : page;
			params.height = mVertical ? page : LayoutParams.MATCH_PARENT;
		}
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mContainer.measure(mVertical ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : unspecified,
				mVertical ? unspecified : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		mContainer.layout(0, 0, mContainer.getMeasuredWidth(), mContainer.getMeasuredHeight());
		// A new size or a changed set of pages keeps the current page in view.
		if (mAnimator == null && !mDragging) {
			mCurrentPage = clamp(mCurrentPage);
			scrollToOffset(mCurrentPage * pageSize());
		}
	}

	private float along(MotionEvent event) {
		return mVertical ? event.getY() : event.getX();
	}

	private float across(MotionEvent event) {
		return mVertical ? event.getX() : event.getY();
	}

	/** Takes over a drag along this view's axis from the pages; one across it is left to them. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startTouch(event);
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDragIfMoved(event);
		}
		return mDragging;
	}

	private void startTouch(MotionEvent event) {
		mDownAlong = mLastAlong = along(event);
		mDownAcross = across(event);
		mDragging = false;
	}

	private void startDragIfMoved(MotionEvent event) {
		float distance = Math.abs(along(event) - mDownAlong);
		if (!mDragging && distance > mTouchSlop && distance > Math.abs(across(event) - mDownAcross)) {
			mDragging = true;
			mLastAlong = along(event);
			cancelAnimator();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				startDragIfMoved(event);
				if (mDragging) {
					int max = Math.max(0, (getPageCount() - 1) * pageSize());
					int offset = (int) Math.max(0, Math.min(max, offset() + mLastAlong - along(event)));
					mLastAlong = along(event);
					scrollToOffset(offset);
					onPagesMoved();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				if (mDragging) {
					mDragging = false;
					int size = pageSize();
					int page = size == 0 ? mCurrentPage : Math.round((float) offset() / size);
					// A fling moves one page on in its direction.
					if (Math.abs(velocity) > mMinFlingVelocity)
						page = mCurrentPage + (velocity < 0 ? 1 : -1);
					scrollToPage(page);
				}
				break;
		}
		return true;
	}
}
