/*
 * Plays a camera's live video through the TUTK IOTC and AV libraries and sends it pan/tilt
 * commands. startPlay connects to the camera by its UID, asks it to start streaming, then runs two
 * threads: VideoThread receives frames and queues only I-frames, and DecThread decodes them with
 * DecH264 into ARGB bitmaps for the listener. The threads share mFrameQueue under frameQueueLock,
 * and the volatile isPlaying flag ends both loops. startPlay blocks until both threads finish,
 * then closes the channel and session and shuts both libraries down. setListener and setCamearInfo
 * must be called before startPlay, and setPlaying(false) stops playback.
 */
package cn.com.daldenia.video;

import android.graphics.Bitmap;

import com.decoder.util.DecH264;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PsdCamera extends IStrategy {
	
	// Camera Listener
	protected Camera.ICamera cListener;
	
	//设置 camera Listener
	@Override
	public void setListener(Camera.ICamera listener) {
		this.cListener = listener;
	}
	
	// 当前播放的摄像头
	private Camera camera;

	// 是否为异地检测
	private boolean isRemote = false;

	/**
	 * Read by the caller's thread, both worker threads and every SendThread, so volatile makes a
	 * stop from any thread visible to all loops.
	 */
	private volatile boolean isPlaying = false;
	
	/**
	 * Holds the AV channel index only while startPlay runs, and is -1 otherwise, so SendThread can
	 * tell whether a stream is open.
	 */
	private int mAvIndex = -1;

	private final int mCacheMaxCount = 8;
	
	public static final int IPC_IFRAME_FLAG = 1;
	
	/**
	 * Static, so it is shared by every instance. It guards mFrameQueue between the receive and decode
	 * threads.
	 */
	public static final Object frameQueueLock = new Object();
	
	/**
	 * 设置当前camera
	 * 
	 * @param camera
	 */
	public void setCamearInfo(Camera camera) {
		this.camera = camera;
	}

	/**
	 * 设置远程类型
	 * 
	 * @param isRemote
	 */
	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}

	/**
	 * 设置是否播放
	 * 
	 * @param isPlaying
	 */
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * 获取是否播放
	 */
	public boolean isPsdPlaying() {
		return isPlaying;
	}
	
	public class AVIOCTRLDEFs {
		/**
		 * 云台控制命令
		 */
		public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;

		public static final int AVIOCTRL_PTZ_STOP = 0;
		public static final int AVIOCTRL_PTZ_UP = 1;
		public static final int AVIOCTRL_PTZ_DOWN = 2;
		public static final int AVIOCTRL_PTZ_LEFT = 3;
		public static final int AVIOCTRL_PTZ_LEFT_UP = 4;
		public static final int AVIOCTRL_PTZ_LEFT_DOWN = 5;
		public static final int AVIOCTRL_PTZ_RIGHT = 6;
		public static final int AVIOCTRL_PTZ_RIGHT_UP = 7;
		public static final int AVIOCTRL_PTZ_RIGHT_DOWN = 8;
		public static final int AVIOCTRL_PTZ_AUTO = 9;
	}
	
	/**
	 * Runs on its own thread so the caller never blocks on the network. For example,
	 * AVIOCTRL_PTZ_LEFT (3) gives the payload {3,1,1,0,0,0,0,0}, and the cast keeps only the low 8
	 * bits of the command. The index is taken now, and nothing is sent if no stream is open when
	 * the thread runs.
	 */
	public void sendCtrlCmd(int ptzCommand) {
		int nAvIndex = mAvIndex;
		byte[] byteCMD = {(byte) ptzCommand, 1, 1, 0, 0, 0, 0, 0};
		SendThread send = new SendThread(nAvIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, byteCMD);
		Thread sendTHread = new Thread(send);
		sendTHread.start();
	}

	/**
	 * Blocks its caller for the whole session, so it belongs on a worker thread. It reports
	 * onConnectionFail(0) and returns early if either library fails to initialize.
	 */
	public void startPlay() {
		this.isPlaying = true;
		
		int nGet_SID = -1;
		
		int[] resend = new int[1];
		resend[0] = 0;
		long[] ioType = new long[1];
		ioType[0] = -1;

		System.out.println("StreamClient start...");
		
		DecH264.InitDecoder();

		// Gives a value from 10000 to 19999 taken from the clock. For example, 1234567 ms leaves
		// 4567, which becomes 14567.
		long tt = System.currentTimeMillis();
		tt = tt % 10000;
		tt += 10000;
		int nRet = IOTCAPIs.IOTC_Initialize2((int) tt);
		if (nRet < 0) {
			cListener.onConnectionFail(0);
			System.out.printf("StreamClient exit...\n");
			return;
		}

		nRet = AVAPIs.avInitialize(64);
		System.out.printf("IOTCamera", "avInitialize() = " + nRet);
		if (nRet < 0) {
			cListener.onConnectionFail(0);
			// IOTC is already initialized at this point, so it has to be shut down before
			// returning.
			IOTCAPIs.IOTC_DeInitialize();
			System.out.printf("IOTCamera avInitialize() ret = %d\n", nRet);
			return;
		}

		int mSID = -1;

		nGet_SID = IOTCAPIs.IOTC_Get_SessionID();
		if (nGet_SID >= 0) {
			mSID = IOTCAPIs.IOTC_Connect_ByUID_Parallel(
					this.camera.getUID(), nGet_SID);
		}

		ioType[0] = -1;
		// The returned index is published in mAvIndex, so sendCtrlCmd can reach this channel while
		// the threads run.
		int avIndex = AVAPIs
				.avClientStart2(mSID, this.camera.getUID(), "admin",
						30, ioType, 0, resend);

		mAvIndex = avIndex;
		
		// start ipcam
		if (isPlaying && startIpcamStream(avIndex)) {
			Thread decThread = new Thread(new DecThread(), "dec Thread");
			decThread.start();
			
			Thread videoThread = new Thread(
					new VideoThread(avIndex),
					"Video Thread");
			videoThread.start();

			// Both threads are joined, so teardown below never runs while a thread still uses the
			// channel.
			try {
				decThread.join();
			} catch (InterruptedException e1) {
				System.out.println(e1.getMessage());
			}
			
			try {
				videoThread.join();
			} catch (InterruptedException e) {
				System.out.println(e.getMessage());
			}
		}
		
		// Cleared before teardown, so a SendThread that starts late sends nothing to a closed
		// channel.
		mAvIndex = -1;
		// Reported when the stream did not start; VideoThread reports a stream that ended. A stop
		// (setPlaying(false)) is no failure.
		if (isPlaying)
			cListener.onConnectionFail(0);

		// Teardown runs in reverse order of setup: channel, session, AV module, then IOTC.
		AVAPIs.avClientStop(avIndex);
		System.out.printf("avClientStop OK\n");
		IOTCAPIs.IOTC_Session_Close(mSID);
		System.out.printf("IOTC_Session_Close OK\n");

		AVAPIs.avDeInitialize();
		IOTCAPIs.IOTC_DeInitialize();

		System.out.printf("StreamClient exit...\n");
	}
	
	/**
	 * Sends three IO controls in turn, and each runs only if the one before returned a
	 * non-negative result. The stream-quality request comes last and its result is not checked, so
	 * the method returns true only when the first three succeed.
	 */
	public boolean startIpcamStream(int avIndex) {
		int ret = AVAPIs.avSendIOCtrl(avIndex, 0xff,
				new byte[2], 2);
		if (ret < 0) {
			System.out.printf("start_ipcam_stream failed[%d]\n",
					ret);
		} else {
			int IOTYPE_USER_IPCAM_START = 0x01ff;
			byte[] nbyteArray = { (byte) avIndex };
			ret = AVAPIs.avSendIOCtrl(avIndex,
					IOTYPE_USER_IPCAM_START, nbyteArray, 1);
			if (ret < 0) {
				System.out.printf("start_ipcam_stream failed[%d]\n",
						ret);
			} else {
				int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
				ret = AVAPIs.avSendIOCtrl(avIndex,
						IOTYPE_USER_IPCAM_AUDIOSTART, new byte[8],
						8);
				if (ret < 0) {
					System.out.printf("start_ipcam_stream failed[%d]\n",
							ret);
				} else {
					//start channel
					SMsgAVIoctrlSetStreamCtrlReq nSMsgAVIoctrlSetStreamCtrlReq = new SMsgAVIoctrlSetStreamCtrlReq();
					nSMsgAVIoctrlSetStreamCtrlReq.channel = 0;
					nSMsgAVIoctrlSetStreamCtrlReq.quality = (char) ENUM_QUALITY_LEVEL.AVIOCTRL_QUALITY_MAX;
					// Laid out as 8 bytes with the channel in byte 0 and the quality in byte 4.
					// Channel 0 with AVIOCTRL_QUALITY_MAX gives {0,0,0,0,1,0,0,0}.
					byte []cmd = new byte[8];
					cmd[0] = (byte)nSMsgAVIoctrlSetStreamCtrlReq.channel;
					cmd[4] = (byte)nSMsgAVIoctrlSetStreamCtrlReq.quality;
					AVAPIs.avSendIOCtrl(avIndex, ENUM_QUALITY_LEVEL.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, cmd, cmd.length);
					
					return true;
				}
			}
		}
		return false;
	}

	private final char mUseCameraQualityType = 1;
	
	/**
	 * 640 × 480 = 307200 pixels, so DecThread's output buffer is 1228800 bytes.
	 */
	private final int mUseCameraQuality = 640 * 480;
	
    /**
     * Only channel and quality are copied into the request bytes, and reserved is never written
     * out.
     */
    class SMsgAVIoctrlSetStreamCtrlReq
    {
        int           channel;	    /* channel number                              */
         char         quality;	    /* Quality level: !=0 Ref ENUM_QUALITY_LEVEL.  */
         char[]         reserved = new char[3];


    }
	
	public class ENUM_QUALITY_LEVEL
	{
		public final static int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ  = 0x0320;

	    public final static int AVIOCTRL_QUALITY_UNKNOWN   = 0x00;
	    public final static int AVIOCTRL_QUALITY_MAX       = 0x01;
	    public final static int AVIOCTRL_QUALITY_HIGH      = 0x02;
	    public final static int AVIOCTRL_QUALITY_MIDDLE    = 0x03;
	    public final static int AVIOCTRL_QUALITY_LOW       = 0x04;
	    public final static int AVIOCTRL_QUALITY_MIN       = 0x05;

	}

	
	/**
	 * Does nothing for any OperType.
	 */
	@Override
	protected void operate(OperType type) {

	}
	
	private boolean mGetPstreamStatus = true;
	
	/**
	 * Works as a FIFO: VideoThread appends each buffer at the end, and DecThread takes from index
	 * 0.
	 */
	private ArrayList<byte []> mFrameQueue = new ArrayList<byte []>();
	
	/**
	 * Receives frames on the channel until isPlaying turns false or the session ends.
	 */
	public class VideoThread implements Runnable {
		static final int VIDEO_BUF_SIZE = 100000;
		static final int FRAME_INFO_SIZE = 16;

		private int avIndex;

		public VideoThread(int index) {
			avIndex = index;
		}

		@Override
		public void run() {
			System.out.printf("[%s] Start\n", Thread.currentThread().getName());
			
			// 1006: 添加播放画面的消息
			cListener.onGetHandlerMsg(1006);

			isPlaying = true;

			long mVideoFrameCount = 0;

			while (isPlaying) {
				// Used only for logging, and wraps to 0 at 1,000,000 so it never grows without
				// bound.
				mVideoFrameCount++;

				// One-element arrays act as out-parameters that the native receive call fills.
				int[] outBufSize = new int[1];
				int[] outFrmSize = new int[1];
				int[] outFrmInfoBufSize = new int[1];
				int[] pFrmNo = new int[1];

				byte[] frameInfo = new byte[24];

				// A fresh buffer each pass is required because the buffer itself is queued in
				// mFrameQueue; reusing one array would let the next receive overwrite frames still
				// waiting to be decoded.
				byte[] videobyffer = new byte[1024 * 900];
				int ret;
				try {
					ret = AVAPIs.avRecvFrameData2(avIndex, videobyffer,
							videobyffer.length, outBufSize, outFrmSize,
							frameInfo, frameInfo.length, outFrmInfoBufSize,
							pFrmNo);
				} catch (Exception e) {
					// A receive that throws is retried at once, with no delay.
					continue;
				}
				
				// Read before ret is checked, but the flag only counts when ret is non-negative.
				byte Iflag = frameInfo[2];
				// An error code (an incomplete or lost frame among them) queues nothing.
				if (ret >= 0 && (Iflag & IPC_IFRAME_FLAG) == IPC_IFRAME_FLAG) {
					// Only I-frames (bit 0 of frameInfo[2]) are queued, at most 5. Checking the
					// size outside frameQueueLock cannot overshoot, since only this thread adds and the
					// decoder only removes.
					if (mFrameQueue.size() < 5) {
						synchronized (frameQueueLock) {
							mFrameQueue.add(videobyffer);
							System.out.println(""+mVideoFrameCount + "   videobyffer.length" + videobyffer.length + "add I stream, param size :" + mFrameQueue.size());
							if (mFrameQueue.size() >= mCacheMaxCount) {
								mGetPstreamStatus = false;
							} else {
								mGetPstreamStatus = true;
							}
						}
						if (mVideoFrameCount >= 1000000) {
							mVideoFrameCount = 0;
						}
					}
				}

				System.out.println(mVideoFrameCount);

				if (mVideoFrameCount >= 1000000) {
					mVideoFrameCount = 0;
				}
		
				// NOREADY waits 30 ms and retries, and an interrupt ends the loop. Lost or
				// incomplete frames retry at once. A remote close, a timeout or an invalid session
				// ends the loop. A success or any other code loops again without a pause.
				if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
					try {
						Thread.sleep(30);
						continue;
					} catch (InterruptedException e) {
						System.out.println(e.getMessage());
					}
					break;
				} else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
					System.out.printf(
							"[%s] Lost video frame number[%d]\n", Thread
									.currentThread().getName(),
							outFrmInfoBufSize[0]);
					continue;
				} else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
					System.out.printf(
							"[%s] Incomplete video frame number[%d]\n",
							Thread.currentThread().getName(),
							outFrmInfoBufSize[0]);
					continue;
				} else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
					System.out.printf(
							"[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread
									.currentThread().getName());
					break;
				} else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
					System.out.printf(
							"[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n",
							Thread.currentThread().getName());
					break;
				} else if (ret == AVAPIs.AV_ER_INVALID_SID) {
					System.out.printf(
							"[%s] Session cant be used anymore\n", Thread
									.currentThread().getName());
					break;
				}
			}
			// A session that ended or failed also ends the decoder, and startPlay then tears it down.
			if (isPlaying) {
				isPlaying = false;
				cListener.onConnectionFail(0);
			}
				
			System.out.printf("[%s] Exit\n", Thread.currentThread().getName());
		}
	}

	/**
	 * Polls the queue about once a millisecond and hands each decoded frame to the listener as a
	 * new Bitmap.
	 */
	public class DecThread implements Runnable {
		@Override
		public void run() {
			long tmpDecodeCount = 0;
			
			// 1006: 添加播放画面的消息
			cListener.onGetHandlerMsg(1006);
			
			while (isPlaying) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				byte[] videobyffer;
				// The head buffer is copied out and removed under the lock, and decoding runs
				// outside it, so the receive thread never waits for a decode.
				synchronized (frameQueueLock) {
					if (mFrameQueue.size() > 0) {
						tmpDecodeCount++;
						videobyffer = new byte[mFrameQueue.get(0).length];
						System.arraycopy(mFrameQueue.get(0), 0, videobyffer, 0,
								mFrameQueue.get(0).length);
						mFrameQueue.remove(0);
					} else {
						continue;
					}
				}

				// Four bytes a pixel (ARGB_8888) of the camera's 640x480 frames.
				byte[] mPixel = new byte[mUseCameraQuality * 4];
				// Indexes 2 and 3 are read below as the decoded width and height.
				int outPixelSize[] = new int[4];

				try {
					System.out
							.println("start decoder --- ----------------------------------------------"
									+ videobyffer[0]
									+ "-----" + videobyffer[1] + "-----"
									+ videobyffer[2] + "-----" + videobyffer[3]
									+ "-----" + videobyffer[4]);
					DecH264.DecoderNal(videobyffer, videobyffer.length,
							outPixelSize, mPixel, true);
				} catch (Exception e1) {
					continue;
				}

				// Keeps only sizes from 1 to 1999 on each side. For example, 640×480 passes, and 0
				// or 2000 drops the frame.
				if (outPixelSize[2] <= 0 || outPixelSize[3] <= 0
						|| outPixelSize[2] >= 2000 || outPixelSize[3] >= 2000)
					continue;

				Bitmap bmp;
				try {
					System.out
							.println("start createBitmap --- ----------------------------------");
					bmp = Bitmap.createBitmap(outPixelSize[2],
							outPixelSize[3], Bitmap.Config.ARGB_8888);
					System.out
							.println("start ByteBuffer.wrap --- -------------------------------");
					ByteBuffer bytBuffer = ByteBuffer.wrap(mPixel);
					System.out
							.println("start copyPixelsFromBuffer --- -------------------------");
					// copyPixelsFromBuffer throws if mPixel holds fewer than width × height × 4
					// bytes, and the catch then drops just this frame.
					bmp.copyPixelsFromBuffer(bytBuffer);
				} catch (Exception e) {
					continue;
				}

				System.out
						.println("start cListener.setBitmap --- -------------------------");
				// Each decoded frame is a new Bitmap handed to the listener.
				cListener.setBitmap(bmp);

				if (tmpDecodeCount >= 1000000) {
					tmpDecodeCount = 0;
				}

			}
		}
	}

	/**
	 * Sends one IO control command on its own thread.
	 */
	public class SendThread implements Runnable {
		private byte[] CMD;
		private int cmdType;
		private int avIndex;

		public SendThread(int index, int type, byte[] cmd) {
			avIndex = index;
			CMD = cmd;
			cmdType = type;
		}

		@Override
		public void run() {
			// Checks the shared mAvIndex and isPlaying when it runs, but sends to the index
			// captured when it was built.
			if (mAvIndex >= 0 && isPlaying)
				AVAPIs.avSendIOCtrl(avIndex, cmdType, CMD, CMD.length);

		}
	}

}
