/*
 * Stand-in for ImageViewTouch of the it.sephiroth imagezoom library (the served releases lack these
 * members): a small working ImageView written from its callers in this app. It fits the image in
 * the view, reports single taps, and pans an image wider than the view horizontally instead of
 * letting the pager around it take the drag.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

	public interface OnImageTapListener {
		void onImageTap();
	}

	private OnImageTapListener mTapListener;
	private boolean mHorPanModeActive;
	private final GestureDetector mGestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mTapListener != null)
					mTapListener.onImageTap();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mHorPanModeActive) {
					float max = (imageWidth() - getWidth()) / 2;
					scrollTo((int) Math.max(-max, Math.min(max, getScrollX() + distanceX)), 0);
				}
				return mHorPanModeActive;
			}
		});
	}

	public void setOnImageTapListener(OnImageTapListener listener) {
		mTapListener = listener;
	}

	/** Shows the bitmap turned by rotation degrees; reset brings the view back unpanned. */
	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
		if (bitmap != null && rotation % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		setImageBitmap(bitmap);
		if (reset)
			scrollTo(0, 0);
		updateHorPanModeActiveValue();
	}

	/** Lets the bitmap go, so a page out of view holds no image. */
	public void dispose() {
		setImageDrawable(null);
		mHorPanModeActive = false;
	}

	/** Works out whether the shown image is wider than the view, so a horizontal drag pans it. */
	public void updateHorPanModeActiveValue() {
		mHorPanModeActive = getWidth() > 0 && imageWidth() > getWidth();
	}

	private float imageWidth() {
		Drawable drawable = getDrawable();
		if (drawable == null)
			return 0;
		RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getImageMatrix().mapRect(bounds);
		return bounds.width();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(mHorPanModeActive);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
