/*
 * Stand-in for a camera's image sensor and H.264 encoder, shared by the camera stand-in program
 * (CameraStub: DVR and HTTP/RTSP camera) and the P2P link stand-in (com.tutk.IOTC.AVAPIs).
 * The picture is plain: a white bar BAR_WIDTH pixels wide crosses a blue field, one step per frame
 * number; it is encoded with JCodec's H.264 encoder into an Annex-B byte stream.
 */
package camera;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

public class FrameSource {
	
	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;
	public static final int BAR_WIDTH = 32;
	// colours as 0..255 RGB
	public static final int[] FIELD_RGB = {30, 60, 200};
	public static final int[] BAR_RGB = {255, 255, 255};
	
	private final H264Encoder mEncoder = H264Encoder.createH264Encoder();
	private final Picture mRgb = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
	private final Picture mYuv = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420);
	private final Transform mToYuv = ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420);
	private boolean mKeyFrame;
	
	/**
	 * Left edge of the bar in picture number frameNo (8 pixels a frame, wrapping around).
	 */
	public static int barLeft(int frameNo) {
		return (frameNo * 8 % (WIDTH - BAR_WIDTH) + WIDTH - BAR_WIDTH) % (WIDTH - BAR_WIDTH);
	}
	
	/**
	 * Encodes picture number frameNo. keyOnly gives an IDR frame (SPS, PPS and an I slice) every
	 * time; otherwise the encoder's own GOP applies (an IDR frame every 25, P frames between).
	 */
	public byte[] encode(int frameNo, boolean keyOnly) {
		byte[] nData = mRgb.getPlaneData(0);
		int nLeft = barLeft(frameNo);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int[] nColour = x >= nLeft && x < nLeft + BAR_WIDTH ? BAR_RGB : FIELD_RGB;
				int i = (y * WIDTH + x) * 3;
				// JCodec keeps samples as signed bytes: value - 128
				nData[i] = (byte) (nColour[0] - 128);
				nData[i + 1] = (byte) (nColour[1] - 128);
				nData[i + 2] = (byte) (nColour[2] - 128);
			}
		}
		mToYuv.transform(mRgb, mYuv);
		// The encoder takes only pictures labelled YUV420J, but a decoder reads the stream (no VUI)
		// as video-range YUV 4:2:0, so the planes are converted as YUV420 and then handed in.
		Picture nIn = Picture.createPicture(WIDTH, HEIGHT, mYuv.getData(), ColorSpace.YUV420J);
		ByteBuffer nOut = ByteBuffer.allocate(mEncoder.estimateBufferSize(nIn));
		ByteBuffer nFrame;
		if (keyOnly) {
			nFrame = mEncoder.encodeIDRFrame(nIn, nOut);
			mKeyFrame = true;
		} else {
			EncodedFrame nEncoded = mEncoder.encodeFrame(nIn, nOut);
			nFrame = nEncoded.getData();
			mKeyFrame = nEncoded.isKeyFrame();
		}
		byte[] nBytes = new byte[nFrame.remaining()];
		nFrame.get(nBytes);
		return nBytes;
	}
	
	/**
	 * Whether the last encoded frame was a key (IDR) frame.
	 */
	public boolean isKeyFrame() {
		return mKeyFrame;
	}
}
