/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib) that the app was built with. Written
 * from the app's calls (FragmentChangeActivity): a view group holding the content ("above") over
 * a menu ("behind"). Opening slides the content right until only the behind offset of it shows.
 *
 * Open or close it with showMenu(), showContent(), toggle(), or by touch when sliding is enabled:
 * DOWN, MOVE sideways more than the touch slop, UP. A move to the right opens (with the default
 * touch mode only from a DOWN in the left border strip, a twentieth of the width wide; with
 * TOUCHMODE_FULLSCREEN from anywhere); a move to the left closes; the content follows the finger and
 * settles open when released past half way. A tap on the content while open closes the menu.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private FrameLayout mBehind;
	private FrameLayout mAbove;
	private CanvasTransformer mTransformer;
	private Drawable mShadow;
	private int mShadowWidth = 0;
	private int mBehindOffset = 0;
	private float mBehindScrollScale = 0.33f;
	private float mFadeDegree = 0;
	private int mTouchModeAbove = 0;
	private boolean mSlidingEnabled = true;
	// How far the content is slid right, 0 (closed) .. getOpenOffset() (open).
	private int mOffset = 0;
	private boolean mOpen = false;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mDownOffset;
	private boolean mSliding = false;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind);
		addView(mAbove);
		mBehind.setVisibility(View.INVISIBLE);
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		mAbove.addView(view, params);
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The content jumps to the open position at once, while the library's showMenu() slides it
	 * there with an animated scroll; showContent() and toggle() differ from the library in the
	 * same way.
	 */
	public void showMenu() {
		mOpen = true;
		slideTo(getOpenOffset());
	}

	public void showContent() {
		mOpen = false;
		slideTo(0);
	}

	public void toggle() {
		if (mOpen) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		slideTo(mOffset);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId, getContext().getTheme());
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mTransformer = transformer;
		invalidate();
	}

	private int getOpenOffset() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private float getPercentOpen() {
		return getOpenOffset() == 0 ? (mOpen ? 1 : 0) : (float) mOffset / getOpenOffset();
	}

	private void slideTo(int nOffset) {
		mOffset = Math.max(0, Math.min(nOffset, getOpenOffset()));
		mAbove.setTranslationX(mOffset);
		mBehind.setTranslationX(-(1 - getPercentOpen()) * mBehind.getWidth() * mBehindScrollScale);
		mBehind.setVisibility(mOpen || mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int nWidth = getDefaultSize(0, widthMeasureSpec);
		int nHeight = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(nWidth, nHeight);
		mAbove.measure(MeasureSpec.makeMeasureSpec(nWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(nHeight, MeasureSpec.EXACTLY));
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, nWidth - mBehindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(nHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mAbove.layout(0, 0, r - l, b - t);
		mBehind.layout(0, 0, Math.max(0, r - l - mBehindOffset), b - t);
		// Keeps an open menu open at the new width.
		slideTo(mOpen && !mSliding ? getOpenOffset() : mOffset);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child != mBehind) {
			if (mShadow != null && mOffset > 0) {
				mShadow.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
				mShadow.draw(canvas);
			}
			return super.drawChild(canvas, child, drawingTime);
		}
		// The menu shows only left of the content; it darkens as it closes.
		canvas.save();
		canvas.clipRect(0, 0, mOffset, getHeight());
		canvas.save();
		if (mTransformer != null) {
			mTransformer.transformCanvas(canvas, getPercentOpen());
		}
		boolean nMore = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		canvas.drawColor(Color.argb((int) (255 * mFadeDegree * (1 - getPercentOpen())), 0, 0, 0));
		canvas.restore();
		return nMore;
	}

	private void down(MotionEvent event) {
		mDownX = event.getX();
		mDownY = event.getY();
		mDownOffset = mOffset;
		mSliding = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mSlidingEnabled) {
			return false;
		}
		float nDx = event.getX() - mDownX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(event);
			// While open, touches on the content strip belong to the menu.
			return mOpen && mDownX >= mOffset;
		case MotionEvent.ACTION_MOVE:
			// The left border here is a twentieth of the width, while the library's default margin
			// mode uses a fixed strip 48 dp wide.
			boolean nFromEdge = mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX < getWidth() / 20;
			if (Math.abs(nDx) > mTouchSlop && Math.abs(nDx) > Math.abs(event.getY() - mDownY)
					&& ((nDx > 0 && !mOpen && nFromEdge) || (nDx < 0 && mOpen))) {
				mSliding = true;
			}
			return mSliding;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mSlidingEnabled) {
			return false;
		}
		float nDx = event.getX() - mDownX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the DOWN, or when open over the content strip.
			down(event);
			return mOpen || mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX < getWidth() / 20;
		case MotionEvent.ACTION_MOVE:
			if (!mSliding && Math.abs(nDx) > mTouchSlop) {
				mSliding = true;
			}
			if (mSliding) {
				slideTo(mDownOffset + (int) nDx);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only the position decides here, while the library also settles by the fling's speed
			// and distance, so a quick short swipe there can open or close the menu.
			if (mSliding && mOffset > getOpenOffset() / 2) {
				showMenu();
			} else {
				showContent();
			}
			mSliding = false;
			return true;
		}
		return true;
	}
}
