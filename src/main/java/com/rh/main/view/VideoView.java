/*
 * Draws the most recently handed-in frame scaled into the view, and sizes the view from the screen
 * size it is given. A frame is held in one volatile field that decoder threads overwrite and that
 * onDraw reads once per pass. Sizing and drawing both branch on the same scale level, so
 * setScaleLevel asks for a new layout and a redraw together.
 */
package com.rh.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the camera's decoded frames. The decoder threads hand each frame in with setBitmap and then
 * call postInvalidate; onDraw scales the current frame into the view: at scale level 3 (full
 * screen) it fills the view, otherwise it keeps the frame's aspect ratio, centred.
 * Without exact layout sizes the view measures the screen width (setSystemWidth) by a 16:9 height,
 * the top padding ViewCamera gives the camera list below it, or the whole screen at level 3.
 */
public class VideoView extends View {
	
	private int mSystemWidth;
	private int mSystemHeight;
	/**
	 * Only the value 3 changes measuring or drawing, so any other level acts as normal.
	 */
	private int mScaleLevel = 2;
	// set from the decoder threads
	private volatile Bitmap mBitmap;
	/**
	 * With bitmap filtering, the scaled frame is smoothed rather than showing blocky pixels.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Reused on every draw so that onDraw allocates nothing.
	 */
	private final Rect mDst = new Rect();
	
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSystemWidth(int screenWidth, int screenHeight) {
		mSystemWidth = screenWidth;
		mSystemHeight = screenHeight;
		requestLayout();
	}
	
	/**
	 * 3 = full screen, 2 = normal.
	 */
	public void setScaleLevel(int level) {
		mScaleLevel = level;
		requestLayout();
		invalidate();
	}
	
	/**
	 * A new stream of this camera type (0 DVR, 1 RTSP/HTTP, 2 P2P) is about to play: the last frame
	 * of the previous stream is dropped.
	 */
	public void setProtocolType(byte type) {
		mBitmap = null;
		invalidate();
	}
	
	public void setBitmap(Bitmap frame) {
		// This does not redraw by itself: the caller must invalidate, and until then the old
		// picture stays on screen.
		mBitmap = frame;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before setSystemWidth has been called, the view sizes itself the default way from the
		// layout's specs.
		if (mSystemWidth <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int nWidth = resolveSize(mSystemWidth, widthMeasureSpec);
		// The width is divided before it is multiplied, so it is rounded down to a multiple of 16
		// first. For example, a width of 1080 gives 1080 / 16 = 67, and 67 * 9 = 603, not 607.
		int nHeight = mScaleLevel == 3 && mSystemHeight > 0 ? mSystemHeight : nWidth / 16 * 9;
		setMeasuredDimension(nWidth, resolveSize(nHeight, heightMeasureSpec));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The frame is read once into a local, so a decoder thread swapping in the next frame
		// cannot change it between the checks and the draw.
		Bitmap nBitmap = mBitmap;
		if (nBitmap == null || nBitmap.isRecycled() || getWidth() == 0 || getHeight() == 0)
			return;
		int nViewW = getWidth();
		int nViewH = getHeight();
		if (mScaleLevel == 3) {
			mDst.set(0, 0, nViewW, nViewH);
		} else {
			// the largest frame-shaped rectangle that fits, centred
			int nW = nViewW;
			// For example, a 1080×603 view and a 640×480 frame: nH = 1080*480/640 = 810, which is
			// more than 603. The height is therefore capped at 603 and nW = 603*640/480 = 804,
			// giving the rectangle (138, 0, 942, 603).
			int nH = nViewW * nBitmap.getHeight() / nBitmap.getWidth();
			if (nH > nViewH) {
				nH = nViewH;
				nW = nViewH * nBitmap.getWidth() / nBitmap.getHeight();
			}
			mDst.set((nViewW - nW) / 2, (nViewH - nH) / 2, (nViewW + nW) / 2, (nViewH + nH) / 2);
		}
		canvas.drawBitmap(nBitmap, null, mDst, mPaint);
	}
}
