/*
 * Stand-in for the P2P SDK's AV module (JNI library): the audio/video channel to a camera over an
 * IOTC session. The camera is simulated in this process: after the start command (0x01FF) it
 * delivers a frame every FRAME_INTERVAL ms, each an H.264 I-frame (JCodec, camera.FrameSource) of a
 * picture that changes with the frame number; frame info byte 2 bit 0 marks the I-frame. IO control
 * commands are accepted and printed (PTZ commands by name).
 */
package com.tutk.IOTC;

import camera.FrameSource;

import java.util.HashMap;

public class AVAPIs {
	
	public static final int AV_ER_INVALID_SID = -20010;
	public static final int AV_ER_DATA_NOREADY = -20012;
	public static final int AV_ER_INCOMPLETE_FRAME = -20013;
	public static final int AV_ER_LOSED_THIS_FRAME = -20014;
	public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
	public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
	
	private static final int FRAME_INTERVAL = 100;
	private static final int FRAME_INFO_SIZE = 16;
	private static final int IPC_FRAME_FLAG_IFRAME = 1;
	private static final int IOTYPE_USER_IPCAM_START = 0x01FF;
	private static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;
	private static final String[] PTZ_NAMES = {"stop", "up", "down", "left", "left-up",
		"left-down", "right", "right-up", "right-down", "auto"};
	
	private static int sNextIndex = 0;
	private static final HashMap<Integer, Channel> sChannels = new HashMap<Integer, Channel>();
	
	private static class Channel {
		int mSID;
		boolean mStarted;
		int mFrameNo;
		long mNextFrameTime;
		final FrameSource mSource = new FrameSource();
	}
	
	/**
	 * Nothing to set up in this process.
	 */
	public static int avInitialize(int maxChannels) {
		return 0;
	}
	
	/**
	 * Does nothing and returns 0, whereas the SDK's call shuts down the AV module; channels left
	 * in sChannels stay usable after it here.
	 */
	public static int avDeInitialize() {
		return 0;
	}
	
	/**
	 * Opens the AV channel on an open session; the account and password are not checked.
	 */
	public static synchronized int avClientStart2(int sid, String account, String password, int timeoutSec,
			long[] servType, int channel, int[] resend) {
		if (IOTCAPIs.getUID(sid) == null)
			return AV_ER_INVALID_SID;
		Channel nChannel = new Channel();
		nChannel.mSID = sid;
		int nIndex = sNextIndex++;
		sChannels.put(nIndex, nChannel);
		servType[0] = 0;
		resend[0] = 0;
		return nIndex;
	}
	
	public static synchronized void avClientStop(int av) {
		sChannels.remove(av);
	}
	
	private static synchronized Channel channel(int av) {
		return sChannels.get(av);
	}
	
	public static int avSendIOCtrl(int av, int ioType, byte[] data, int len) {
		Channel nChannel = channel(av);
		if (nChannel == null)
			return AV_ER_INVALID_SID;
		String nUID = IOTCAPIs.getUID(nChannel.mSID);
		if (ioType == IOTYPE_USER_IPCAM_PTZ_COMMAND && len > 0) {
			int nCmd = data[0] & 0xFF;
			System.out.println("P2P camera " + nUID + ": PTZ command " + nCmd + " ("
					+ (nCmd < PTZ_NAMES.length ? PTZ_NAMES[nCmd] : "?") + ")");
		} else {
			System.out.println("P2P camera " + nUID + ": IO control 0x" + Integer.toHexString(ioType)
					+ ", " + len + " bytes");
		}
		if (ioType == IOTYPE_USER_IPCAM_START) {
			synchronized (nChannel) {
				nChannel.mStarted = true;
			}
		}
		return 0;
	}
	
	/**
	 * Receives the next frame into buf. Returns its size, or AV_ER_DATA_NOREADY while none is due.
	 */
	public static int avRecvFrameData2(int av, byte[] buf, int bufSize, int[] outBufSize, int[] outFrmSize,
			byte[] frmInfo, int frmInfoSize, int[] outFrmInfoSize, int[] frmNo) {
		Channel nChannel = channel(av);
		if (nChannel == null)
			return AV_ER_INVALID_SID;
		if (IOTCAPIs.getUID(nChannel.mSID) == null)
			return AV_ER_SESSION_CLOSE_BY_REMOTE;
		synchronized (nChannel) {
			long nNow = System.currentTimeMillis();
			if (!nChannel.mStarted || nNow < nChannel.mNextFrameTime)
				return AV_ER_DATA_NOREADY;
			nChannel.mNextFrameTime = nNow + FRAME_INTERVAL;
			int nFrameNo = nChannel.mFrameNo++;
			byte[] nFrame = nChannel.mSource.encode(nFrameNo, true);
			if (nFrame.length > bufSize)
				return AV_ER_LOSED_THIS_FRAME;
			System.arraycopy(nFrame, 0, buf, 0, nFrame.length);
			frmInfo[2] = IPC_FRAME_FLAG_IFRAME;
			outBufSize[0] = nFrame.length;
			outFrmSize[0] = nFrame.length;
			outFrmInfoSize[0] = FRAME_INFO_SIZE;
			frmNo[0] = nFrameNo;
			return nFrame.length;
		}
	}
}
