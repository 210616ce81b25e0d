/*
 * Drives live video as a single eagerly created instance: start stops any running strategy and
 * plays an RTSP, DVR or PSD camera, which then calls back through the ICamera methods. Frame
 * callbacks check and copy the frame, decode it into a shared pixel array and push the resulting
 * bitmap to the VideoView. Connection or login failures and the first decoded frame are reported
 * to the UI through the Handler. Decoding relies on onStartDecode having created the decoder
 * before any frame arrives.
 */
package cn.com.daldenia.video;

import android.graphics.Bitmap;
import android.os.Handler;

import cn.com.daldenia.util.DumpUtil;
import cn.com.daldenia.video.Camera.ICamera;
import cn.com.daldenia.video.IStrategy.OperType;

import com.android.h264decode.H264Decode;
import com.rh.main.Constant;
import com.rh.main.view.VideoView;

/**
 * 播放控制器
 */

public final class PlaybackController implements ICamera
{
	// 日志标志
	private final String TAG = "PlaybackController";
	// RTSP
	private RTSPCamera rtspCamera;
	/**
	 * Kept apart from mIStrategy so that PTZ commands and stopRunning can still reach the PSD
	 * camera.
	 */
	private PsdCamera psdCamera;
	// DVR
	private DVR dvr;
	// 父类
	private IStrategy mIStrategy;
	
	/**
	 * Created once by initDecoder and set back to null by releaseDecoder, so each onStopDecode
	 * must come before a new decoder can be made.
	 */
	private H264Decode decoder;
	/**
	 * Static, and set to true by every getInstance call, so the first frame decoded afterwards
	 * notifies the UI once.
	 */
	private static boolean mIsStartDecode = false;
	
	private Bitmap mBitmap;
	/**
	 * Holds one int per pixel of the current bitmap and is refilled by the decoder on every frame.
	 */
	private int[] mPixels;
	private VideoView mView;
	// handler
	private Handler mHandler;	
	
	public boolean isRtsp = false;
	
	/**
	 * Created when the class loads; the private constructor keeps this the only instance.
	 */
	private static final PlaybackController INSTANCE = new PlaybackController();

	private PlaybackController()
	{

	}

	public static PlaybackController getInstance()
	{
		mIsStartDecode = true;
		return INSTANCE;
	}

	/**
	 * Sends the command to whichever strategy start last chose, so start must run first or
	 * mIStrategy is null.
	 */
	public void controlNav(OperType mOperType)
	{
		mIStrategy.operate(mOperType);
	}

	public void setHandler(Handler handler)
	{
		mHandler = handler;
	}
	
	// 初始化H264解码器
	public synchronized void initDecoder(int channel)
	{
		DumpUtil.dLog(TAG, Thread.currentThread().getName());
		DumpUtil.dLog(TAG, "ready to init a Decoder---------");
		// A later call keeps the existing decoder even if its channel differs, until
		// releaseDecoder clears it.
		if (decoder == null){
			decoder = new H264Decode();
			decoder.Initialize(channel);
		}
		else{
			DumpUtil.dLog(TAG,
					"the decoder is not null!@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		}
		DumpUtil.dLog(TAG, "init a decoder sucessful!");
	}
	
	// 初始化位图
	private void initBitmap(int width, int height)
	{
		if (mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
		// RGB_565 bitmap; the pixel array gets width*height ints, for example 640x480 gives
		// 307200.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		mPixels = new int[width * height];
	}
	
	public void start(Camera camera, byte cameraType)
	{
		DumpUtil.dLog(TAG, "start invoks");
		// 开启上一次视频播放时,停止上一个
		if (mIStrategy != null){
			mIStrategy.operate(OperType.STOP);
			DumpUtil.dLog(TAG, "stop the camera!!!");
			mIStrategy = null;
		}

		if (camera != null){
			if (cameraType == Camera.TYPE_VIDEO_RTSP){
				rtspCamera = new RTSPCamera();
				rtspCamera.setCamearInfo(camera);
				rtspCamera.setListener(this);
				rtspCamera.startPlay();
				mIStrategy = rtspCamera;
			}else if(cameraType == Camera.TYPE_VIDEO_DEFAULT){

				// The DVR is not started here; it begins playing only when the operate(PLAYING)
				// call below reaches it.
				dvr = new DVR(camera.getChannel());
				dvr.setCamearInfo(camera);
				dvr.setListener(this);
				mIStrategy = dvr;
			}else if(cameraType == Camera.TYPE_VIDEO_PSD){
				psdCamera = new PsdCamera();
				psdCamera.setCamearInfo(camera);
				psdCamera.setListener(this);
				// PSD startPlay runs on its own thread, so start returns before that camera has
				// connected.
				new Thread()
				{
					public void run(){
						
						psdCamera.startPlay();
					}
				}.start();
				mIStrategy = psdCamera;
			}

			mIStrategy.operate(OperType.PLAYING);
		}
	}
	
	/**
	 * Only the argument that fits the camera type is used: the OperType for a DVR, the string for
	 * RTSP and the int for PSD; any other type does nothing.
	 */
	public void ctrlPtz(byte cameraType, OperType type, String cmd, int psdCmd){
		DumpUtil.dLog(TAG, "ctrlptz----------cmd = " + cmd);
		if(Camera.TYPE_VIDEO_DEFAULT == cameraType){
			ctrlPtz(type);
		}else if(Camera.TYPE_VIDEO_RTSP == cameraType){
			ctrlPtz(cmd);
		}else if(Camera.TYPE_VIDEO_PSD == cameraType){
			psdCtrlPtz(psdCmd);
		}
	}
	
	private void ctrlPtz(OperType type){
		if(null != dvr){
			dvr.operate(type);
		}
	}
	
	private void ctrlPtz(String cmd){
		if(null != rtspCamera){
			rtspCamera.sendCtrlCmd(cmd);
		}
	}
	private void psdCtrlPtz(int cmd){
		if(null != psdCamera){
			psdCamera.sendCtrlCmd(cmd);
		}
	}

	public void stopRunning()
	{

		// Stops every camera that was ever created, not only the current strategy.
		if (dvr != null){
			dvr.operate(OperType.STOP);
		}
		if (rtspCamera != null){
			rtspCamera.setPlaying(false);
		}
		
		if (psdCamera != null){
			psdCamera.setPlaying(false);
		}

		// Clearing the bitmap makes startDecode build a fresh one from the decoder's size on the
		// next decoded frame.
		mBitmap = null;
		DumpUtil.dLog(TAG, System.currentTimeMillis() +"---stopRunning" + "----");
	}

	private void releaseDecoder(int channel)
	{
		if (decoder != null){
			decoder.Destory(channel);
			decoder = null;
		}
	}
	
	public void setPlayerView(VideoView mView)
	{
		this.mView = mView;
	}

	public void setBitmap(Bitmap mBitmap)
	{
		if( mView != null){
			mView.setBitmap(mBitmap);
			// postInvalidate lets the redraw be requested from a decoding thread that is not the
			// UI thread.
			mView.postInvalidate();
		}
	}
	
	// icamera 回调接口的实现
	public void onConnectionFail(int channel)
	{
		DumpUtil.dLog(TAG, "OnConnectionFail() callback");
		// Failure, timeout and a rejected login all post the same message, 114, to the UI.
		onGetHandlerMsg(114);
	}

	public void onConnectionTimeOut(int channel)
	{		
		DumpUtil.dLog(TAG, "OnConnectionTimeOut() callback");
		onGetHandlerMsg(114);
	}

	public void onConnecting(int channel)
	{
		DumpUtil.dLog(TAG, "OnConnecting() callback");
	}

	public void onLoginResponse(int channel, byte[] pBuffer, int iReadBefore, int len)
	{
		DumpUtil.dLog(TAG, "OnLoginResponse() callback");
		TLV_V_LoginResponse loginResponse = TLV_V_LoginResponse.deserialize(
				pBuffer, iReadBefore);
		int loginR = loginResponse.result;
		// Any result other than 1 counts as a rejected login.
		if (loginR != 1)//不合法的用户串
			onGetHandlerMsg(114);			
	}

	public synchronized void onStartDecode(int channel)
	{
		DumpUtil.dLog(TAG, "OnStartDecode() callback");
		initDecoder(channel);
	}

	public void onReceivePFrame(int channle, byte[] pBuffer, int iReadBefore, int len)
	{
		DumpUtil.dLog(TAG, "OnReceivePFrame() callback");
		if (!isFrameInBuffer(pBuffer, iReadBefore, len)) {
			DumpUtil.dLog(TAG, "invalid frame length: " + len);
			return;
		}
		// The decoder takes the whole array together with its length, so the frame is copied out
		// into an array of exactly len bytes.
		byte[] pBuffer1 = new byte[len];
		System.arraycopy(pBuffer, iReadBefore, pBuffer1, 0, len);
		startDecode(channle, pBuffer1);
	}

	public void onReceiveIFrame(int channel, byte[] pBuffer, int iReadBefore, int len) {
		DumpUtil.dLog(TAG, "OnReceiveIFrame() callback");
		if (!isFrameInBuffer(pBuffer, iReadBefore, len)) {
			DumpUtil.dLog(TAG, "invalid frame length: " + len);
			return;
		}
		byte[] pBuffer1;
		try {
			pBuffer1 = new byte[len];
		} catch (OutOfMemoryError e) {
			DumpUtil.dLog(TAG, "out of memory!!!!! the size is       "
					+ len / 1024 + "kb");
			return;
		}
		DumpUtil.dLog(TAG, "test   !!!!! the size is       " + len / 1024
				+ "kb");
		try {
			System.arraycopy(pBuffer, iReadBefore, pBuffer1, 0, len);
		} catch (ArrayIndexOutOfBoundsException e) {
			DumpUtil.dLog(TAG, e.getStackTrace().toString());
		}
		startDecode(channel, pBuffer1);
	}

	private static boolean isFrameInBuffer(byte[] buffer, int offset, int len)
	{
		// Comparing len with buffer.length - offset avoids int overflow in offset + len. For a
		// 100-byte buffer at offset 90, len 10 passes and len 11 fails; len 0 passes.
		return buffer != null && offset >= 0 && len >= 0
				&& offset <= buffer.length && len <= buffer.length - offset;
	}

	public void onStopDecode(int channel)
	{
		DumpUtil.dLog(TAG, "OnStopDecode() callback");
		releaseDecoder(channel);
	}
	
	public void onGetHandlerMsg(int what)
	{
		// Without a handler the message is dropped; with one it arrives after 200 ms.
		if( mHandler != null)
			mHandler.sendEmptyMessageDelayed(what, 200);
	}

	// 解码
	private synchronized boolean startDecode(int channel, byte[] pFrame)
	{
		boolean result = true; //false表示遇到错误，true 正常
		
		// 第一次解码时通知界面
		if (mIsStartDecode){
			if(mHandler != null){
				mIsStartDecode = false;
				mHandler.sendMessage(mHandler.obtainMessage(1006));
			}
		}
		// A missing frame or decoder stops all playback; a failed DecodeOneFrame below only
		// returns false.
		if (pFrame == null || decoder == null){
			result = false;
			stopRunning();
			return result;
		}
		
		int len = pFrame.length;
		DumpUtil.dLog(TAG, "start to decode the frame");
		if (decoder.DecodeOneFrame(channel, pFrame, len) != -1){
			
			try{
				// A width or height of -1 in the shared Constant values, or a null bitmap, makes
				// the code read the size from the decoder and rebuild the bitmap; otherwise the
				// existing size is reused.
				if (Constant.Video.frameHeight != -1
						&& Constant.Video.frameWidth != -1 && mBitmap != null)
				{
				}
				else{
					Constant.Video.frameWidth = decoder.GetWidth(channel);
					Constant.Video.frameHeight = decoder.GetHeight(channel);
					initBitmap(Constant.Video.frameWidth, Constant.Video.frameHeight);
				}
			}catch(IllegalArgumentException e){
				result = false;
				return result;
			}
			
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			int outPutpixl = -1;
			try{
				// If GetPixel throws, outPutpixl stays -1 and playback is stopped just below.
				outPutpixl = decoder.GetPixel(channel, mPixels);
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				DumpUtil.dLog(TAG, "ArrayIndexOutOfBoundsException");
			}
			DumpUtil.dLog(TAG, "decode the frame sucessful!");

			if (outPutpixl == -1){
				result = false;
				stopRunning();
				return result;
			}
			try{
				// The stride equals the width, so mPixels is copied row by row into the whole
				// bitmap.
				if (mBitmap != null)
					mBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
			}catch(IllegalStateException e){
				DumpUtil.dLog("the bitmap is not mutable" + e);
				stopRunning();
				return false;
			}catch(IllegalArgumentException e){
				DumpUtil.dLog("x, y, width, height are outside of the bitmap's bounds."+ e);
				stopRunning();
				return false;
			}catch(ArrayIndexOutOfBoundsException e){
				DumpUtil.dLog("the pixels array is too small to receive the specified number of pixels" + e);
				stopRunning();
				return false;
			}

			DumpUtil.printThreads(TAG, Thread.currentThread());
			setBitmap(mBitmap);
			
		}else{
			result = false;
			return result;
		}
		return result;
	}

}
