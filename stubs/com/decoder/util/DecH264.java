/*
 * Stand-in for the native (JNI) H.264 decoder that PsdCamera (P2P cameras) uses. It hands on to the
 * H264Decode stand-in (JCodec's decoder) and writes the picture in the memory layout that
 * Bitmap(ARGB_8888).copyPixelsFromBuffer reads: R,G,B,A bytes on Android. The graphics that
 * Robolectric runs on the host lay the bytes out otherwise, so the layout is read once from a 1x1
 * bitmap.
 */
package com.decoder.util;

import android.graphics.Bitmap;

import com.android.h264decode.H264Decode;

import java.nio.ByteBuffer;

public class DecH264 {
	
	private static H264Decode sDecoder;
	private static int[] sPixels = new int[0];
	// byte positions of red, green, blue and alpha within a pixel
	private static int[] sOrder;
	
	public static synchronized void InitDecoder() {
		sDecoder = new H264Decode();
		sDecoder.Initialize(0);
	}
	
	/**
	 * Decodes the frame in nal[0..len). On success outSize[2] and outSize[3] are the width and the
	 * height and outPixels holds width * height RGBA pixels; on failure both sizes are 0. The flag
	 * is accepted and not used.
	 */
	public static synchronized void DecoderNal(byte[] nal, int len, int[] outSize, byte[] outPixels, boolean flag) {
		outSize[2] = 0;
		outSize[3] = 0;
		// The caller passes its whole receive buffer: zero bytes after the last NAL unit are
		// trailing_zero_8bits of the byte stream and are left out.
		while (len > 0 && nal[len - 1] == 0)
			len--;
		if (sDecoder == null || sDecoder.DecodeOneFrame(0, nal, len) == -1)
			return;
		int nWidth = sDecoder.GetWidth(0);
		int nHeight = sDecoder.GetHeight(0);
		if (sPixels.length < nWidth * nHeight)
			sPixels = new int[nWidth * nHeight];
		sDecoder.GetPixel(0, sPixels);
		int[] nOrder = byteOrder();
		for (int i = 0; i < nWidth * nHeight; i++) {
			int nColour = sPixels[i];
			outPixels[i * 4 + nOrder[0]] = (byte) (nColour >> 16);
			outPixels[i * 4 + nOrder[1]] = (byte) (nColour >> 8);
			outPixels[i * 4 + nOrder[2]] = (byte) nColour;
			outPixels[i * 4 + nOrder[3]] = (byte) (nColour >> 24);
		}
		outSize[2] = nWidth;
		outSize[3] = nHeight;
	}
	
	private static int[] byteOrder() {
		if (sOrder == null) {
			sOrder = new int[] {0, 1, 2, 3};
			try {
				Bitmap nProbe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				nProbe.setPixel(0, 0, 0xFF102030);
				ByteBuffer nBytes = ByteBuffer.allocate(4);
				nProbe.copyPixelsToBuffer(nBytes);
				for (int i = 0; i < 4; i++) {
					int nByte = nBytes.get(i) & 0xFF;
					int nChannel = nByte == 0x10 ? 0 : nByte == 0x20 ? 1 : nByte == 0x30 ? 2 : 3;
					sOrder[nChannel] = i;
				}
			} catch (RuntimeException e) {
				// no Android graphics here (plain JVM): Android's order
			} catch (LinkageError e) {
				// no Android graphics here (plain JVM): Android's order
			}
		}
		return sOrder;
	}
}
