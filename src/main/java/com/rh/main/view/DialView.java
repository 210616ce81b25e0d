/*
 * Draws a ring plate with a centre disc that shows the current selection and a pointer. It turns
 * touches into an angle in [0, 2π) measured clockwise from three o'clock. setColorPlate switches
 * the ring between the hue wheel and the grey ramp and redraws. onTouchEvent updates
 * mPointerAngle, redraws, and signals the handler. The handler pulls the angle with
 * getPointerAngle, so one message can stand for many moves.
 */
package com.rh.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The LED dial: a colour wheel (or a grey brightness ramp) with a pointer. The pointer angle is in
 * radians, 0 at three o'clock and growing clockwise up to 2π, the way the wheel's colours run: red,
 * yellow, green, cyan, blue, magenta, back to red, so angle / 2π * 255 is the colour level that
 * DeviceFragment.computeRGB turns into RGB. On the brightness plate the ramp runs from black at 0 to
 * white at 2π. Touching the dial turns the pointer towards the touch and posts what = 1 to the
 * handler (one pending message at a time; the handler reads getPointerAngle()).
 */
public class DialView extends View {

	private static final double DOUBLE_PI = Math.PI * 2;
	/**
	 * Seven stops spaced evenly over the sweep, 60 degrees apart, matching hue 0, 60 ... 360, so
	 * the ring agrees with the HSV colour drawn in the centre.
	 */
	private static final int[] COLOR_PLATE = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };
	private static final int[] BRIGHTNESS_PLATE = { Color.BLACK, Color.WHITE };

	private Handler mHandler = null;
	private double mPointerAngle = 0;
	private boolean mColorPlate = true;
	private Paint mPlatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPlatePaint.setStyle(Paint.Style.STROKE);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public double getPointerAngle() {
		return mPointerAngle;
	}

	public void setColorPlate(boolean color) {
		mColorPlate = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 240 dp; resolveSize lets an exact or at-most size from the layout
		// take precedence.
		int nSize = (int) (240 * getResources().getDisplayMetrics().density);
		int nWidth = resolveSize(nSize, widthMeasureSpec);
		int nHeight = resolveSize(nSize, heightMeasureSpec);
		setMeasuredDimension(nWidth, nHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float nCx = getWidth() / 2f;
		float nCy = getHeight() / 2f;
		// Example: a 240 by 240 px view gives centre 120, radius 96 and ring 24. The stroke is
		// centred on the radius, so the ring covers 84 to 108 and the centre disc has radius 72.
		float nRadius = Math.min(nCx, nCy) * 0.8f;
		float nRing = nRadius / 4;

		mPlatePaint.setShader(new SweepGradient(nCx, nCy, mColorPlate ? COLOR_PLATE : BRIGHTNESS_PLATE, null));
		mPlatePaint.setStrokeWidth(nRing);
		canvas.drawCircle(nCx, nCy, nRadius, mPlatePaint);

		// The centre shows what the pointer selects.
		float nLevel = (float) (mPointerAngle / DOUBLE_PI);
		// The style is reset each draw because the pointer circle below leaves mPaint in STROKE
		// mode.
		mPaint.setStyle(Paint.Style.FILL);
		// Example: angle π gives level 0.5, which is hue 180 (cyan) on the colour plate and grey
		// 127 on the brightness plate.
		mPaint.setColor(mColorPlate ? Color.HSVToColor(new float[] { nLevel * 360, 1, 1 })
				: Color.rgb((int) (nLevel * 255), (int) (nLevel * 255), (int) (nLevel * 255)));
		canvas.drawCircle(nCx, nCy, nRadius - nRing, mPaint);

		float nPx = (float) (nCx + nRadius * Math.cos(mPointerAngle));
		// Screen y grows downward, so a positive sine puts the pointer below the centre, which
		// matches the clockwise angle.
		float nPy = (float) (nCy + nRadius * Math.sin(mPointerAngle));
		mPaint.setColor(Color.DKGRAY);
		mPaint.setStrokeWidth(nRing / 6);
		canvas.drawLine(nCx, nCy, nPx, nPy, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(nPx, nPy, nRing * 0.6f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The dial keeps the whole gesture, so a sliding menu around it does not take it.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Falls through: the DOWN also turns the pointer.
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Example: a touch straight above the centre gives atan2 = -π/2, which is normalised
			// to 3π/2 (level 0.75).
			double nAngle = Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f);
			mPointerAngle = nAngle < 0 ? nAngle + DOUBLE_PI : nAngle;
			invalidate();
			// At most one what = 1 is queued. When it runs, the handler reads the latest angle, so
			// quick moves coalesce without losing the final position.
			if (mHandler != null && !mHandler.hasMessages(1)) {
				mHandler.sendEmptyMessage(1);
			}
			return true;
		}
		// Other actions, such as cancel, are also consumed but leave the pointer where it was.
		return true;
	}
}
