/*
 * Stand-in for the native (JNI) H.264 decoder library that PlaybackController uses. It hands on to
 * JCodec's H.264 decoder and gives the decoded picture out as ARGB colour ints for
 * Bitmap.setPixels. The channel arguments are accepted; each instance keeps one decoder.
 */
package com.android.h264decode;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

public class H264Decode {
	
	// largest picture the decode buffer takes
	private static final int MAX_WIDTH = 1920;
	private static final int MAX_HEIGHT = 1088;
	
	private H264Decoder mDecoder;
	private byte[][] mBuffer;
	// last decoded picture as RGB, with its visible area
	private Picture mRgb;
	private int mLeft;
	private int mTop;
	private int mWidth;
	private int mHeight;
	
	public int Initialize(int channel) {
		mDecoder = new H264Decoder();
		mBuffer = Picture.create(MAX_WIDTH, MAX_HEIGHT, ColorSpace.YUV420).getData();
		mRgb = null;
		return 0;
	}
	
	/**
	 * Decodes one access unit (Annex-B NAL units) from frame[0..len). Returns 0 when a picture came
	 * out, -1 when none did.
	 */
	public int DecodeOneFrame(int channel, byte[] frame, int len) {
		if (mDecoder == null)
			return -1;
		Picture nYuv;
		try {
			nYuv = mDecoder.decodeFrame(ByteBuffer.wrap(frame, 0, len), mBuffer);
		} catch (RuntimeException e) {
			return -1;
		}
		if (nYuv == null)
			return -1;
		if (mRgb == null || mRgb.getWidth() != nYuv.getWidth() || mRgb.getHeight() != nYuv.getHeight())
			mRgb = Picture.create(nYuv.getWidth(), nYuv.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(nYuv.getColor(), ColorSpace.RGB).transform(nYuv, mRgb);
		mLeft = nYuv.getCrop() == null ? 0 : nYuv.getCrop().getX();
		mTop = nYuv.getCrop() == null ? 0 : nYuv.getCrop().getY();
		mWidth = nYuv.getCroppedWidth();
		mHeight = nYuv.getCroppedHeight();
		return 0;
	}
	
	public int GetWidth(int channel) {
		return mRgb == null ? 0 : mWidth;
	}
	
	public int GetHeight(int channel) {
		return mRgb == null ? 0 : mHeight;
	}
	
	/**
	 * Fills pixels with the last picture, row by row, as 0xAARRGGBB (opaque). Returns the number of
	 * pixels, or -1 without a picture.
	 */
	public int GetPixel(int channel, int[] pixels) {
		if (mRgb == null)
			return -1;
		byte[] nData = mRgb.getPlaneData(0);
		int nStride = mRgb.getWidth();
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				int i = ((mTop + y) * nStride + mLeft + x) * 3;
				// JCodec keeps samples as signed bytes: value - 128
				pixels[y * mWidth + x] = 0xFF000000 | ((nData[i] + 128) << 16)
						| ((nData[i + 1] + 128) << 8) | (nData[i + 2] + 128);
			}
		}
		return mWidth * mHeight;
	}
	
	public void Destory(int channel) {
		mDecoder = null;
		mBuffer = null;
		mRgb = null;
	}
}
