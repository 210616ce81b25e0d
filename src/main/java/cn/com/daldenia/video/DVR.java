/*
 * Drives one DVR video channel over a TCP socket. operate() either starts a parser thread, clears
 * the play flag, or sends a PTZ control packet. The parser thread connects with the Camera's
 * address and credentials and sends the login request. It then reads the stream into a byte queue,
 * where onReceive splits it into OWSP packets and their TLV records and reports them through the
 * inherited icamera callbacks. mOutput is shared between that thread and sendCmd, so PTZ packets
 * can only go out while a connection is open. setCamearInfo must be called before PLAYING, or the
 * thread returns at once.
 */
package cn.com.daldenia.video;

import cn.com.daldenia.util.DumpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class DVR extends IStrategy{
		
	/**
	 * Volatile because operate() callers set and clear it while the parser thread polls it in its
	 * read loop and after each parsed packet.
	 */
	private volatile boolean isPlaying = false;
	private Camera camera;
	private OutputStream mOutput;
	private int mChannel = 0;
	/**
	 * Read timeout in milliseconds: 20 s without data raises SocketTimeoutException, which ends
	 * the session with onConnectionTimeOut.
	 */
	private static final int SOTIMEOUT = 20000;
	
	/**
	 * iChannel is only the index passed back in callbacks and PTZ packets; the channel sent at
	 * login comes from the Camera.
	 */
	public DVR(int iChannel) {
		mChannel = iChannel;
	}
	
	@Override
	protected void operate(OperType type) {
		// Each PTZ case hands a single command byte to sendCmd, which drops it unless playing and
		// connected.
		switch(type){
		case PLAYING :
			playing();
			break;
		case STOP :
			stop();
			break;
		case PTZ_LEFT :	
			sendCmd((byte) 11);
			break;
		case PTZ_RIGHT :
			sendCmd((byte) 12);
			break;
		case PTZ_UP :
			sendCmd((byte) 9);
			break;
		case PTZ_DOWN :
			sendCmd((byte) 10);
			break;
		case PTZ_STOP :
			sendCmd((byte) 0);
			break;
		case PTZ_ZOOM_IN :
			sendCmd((byte) 6);
			break;
		case PTZ_ZOOM_OUT :
			sendCmd((byte) 5);
			break;
		default:
			break;
		}
	}

	public void setCamearInfo(Camera camear) {
		camera = camear;
	}
	
	/**
	 * Each PLAYING starts a fresh thread running this, with its own socket; everything is closed
	 * in finally whatever the exit path.
	 */
	private Runnable dvrStreamParser = new Runnable() {
		
		public void run() {
			if (null == camera)
				return;

			String userName = camera.getUsrName();
			String passwd = camera.getPwd();
			String ip = camera.getIP();
			int port = camera.getPort();
			int channel = camera.getChannel();
			
			OutputStream output = null;
			InputStream input = null;
			Socket s = null;
			byte[] bytes = new byte[2048];
			int iRead = 0;
			try{
				icamera.onConnecting(mChannel);
				s = new Socket(ip, port);
				s.setKeepAlive(true);
				s.setSoTimeout(SOTIMEOUT);
				input = s.getInputStream();	
				output = s.getOutputStream();
				// Published so sendCmd, called from another thread, writes PTZ packets on this
				// same socket.
				mOutput = output;
				DVRUtil.userRequest(userName, passwd, channel, output);
				// playing() set isPlaying, so a stop() while connecting holds. stop() clears it, but
				// the loop only notices after the current read returns or times out.
				icamera.onStartDecode(mChannel);
				while(isPlaying){
					iRead = input.read(bytes,0,2048);
					if(iRead < 0){
						icamera.onConnectionFail(mChannel);
						break;
					}
					// Only the iRead bytes actually received are appended to the queue.
					OnReceiveDataPackage(bytes, iRead);
				}
				icamera.onStopDecode(mChannel);
			}catch (UnknownHostException e) {
				icamera.onConnectionFail(mChannel);	
				DumpUtil.eLog("DVR---Connect Fail:"+e.getMessage());
			}catch (SocketTimeoutException e) {
				DumpUtil.eLog("DVR---TimeOutExce:"+e.getMessage());
				icamera.onConnectionTimeOut(mChannel);
			}catch (IOException e) {
				DumpUtil.eLog("DVR---IOException:"+e.getMessage());
				icamera.onConnectionFail(mChannel);	
			}finally{
				if (null != input){
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != output){
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != mOutput){
					try {
						mOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != s){
					try {
						s.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Cleared so sendCmd stops writing once this session has ended.
				mOutput = null;
			}
		}
	};
	
	private void playing(){		
		isPlaying = true;
		Thread parser = new Thread(dvrStreamParser);
		// Daemon, so a thread blocked in read does not keep the process alive.
		parser.setDaemon(true);
		parser.start();
	}
	
	private void stop(){
		isPlaying = false;
	}
	
	/**
	 * Unparsed bytes live between the read and write indexes of a 30720-byte queue.
	 */
	private int mDataBufReadIndex = 0;
	private int mDataBufWriteIndex = 0;
	private final int MAXSIZE = 1024;
	private byte[] data_Buf = new byte[MAXSIZE*30];
	private void OnReceiveDataPackage(byte[] data,int len) {
		
		// 如果要超过存储队列的长度,则重新调整位置.
		if (mDataBufWriteIndex + len > data_Buf.length) {// 队列尾部空间不够,把后面的空间复制到前面

			// Compaction example: read 30000, write 30700, len 100 does not fit, so the 700
			// pending bytes move to offset 0 and write becomes 700.
			int tempLen = mDataBufWriteIndex - mDataBufReadIndex;
			System.arraycopy(data_Buf, mDataBufReadIndex, data_Buf, 0, tempLen);
			mDataBufWriteIndex = 0;
			mDataBufReadIndex = 0;
			mDataBufWriteIndex += tempLen;
		}

		// Still too big after compaction means pending plus new data exceed the queue, so pending
		// bytes are discarded and the new chunk starts at 0.
		if (mDataBufWriteIndex + len > data_Buf.length) {
			// pending data cannot make up a complete packet: drop it
			mDataBufWriteIndex = 0;
			mDataBufReadIndex = 0;
		}

		System.arraycopy(data, 0, data_Buf, mDataBufWriteIndex, len);
		mDataBufWriteIndex += len;
		
		while(true){
			// Parses as many complete packets as are buffered, stopping early if stop() cleared
			// isPlaying.
			if(!(onReceive()&&this.isPlaying)) break;
		}
	}
	
	/**
	 * Header sizes in bytes: 8 for the OWSP packet header, 4 for each TLV header.
	 */
	final int OWSPACKETSIZE = 8;
	final int TVLHEADERSIZE = 4;
	private boolean onReceive() {

		// 数据队列中是否还存在数据?
		if ((mDataBufReadIndex == mDataBufWriteIndex)
				|| (mDataBufWriteIndex - mDataBufReadIndex < OWSPACKETSIZE)) {
			return false;
		}
		try {
			OwspPacketHeader pktHdr = OwspPacketHeader.deserialize(data_Buf,
					mDataBufReadIndex);

			// packet_length counts 4 bytes beyond the TLV body, so a full packet spans 8 +
			// packet_length - 4 bytes; e.g. 104 needs 108 buffered.
			if (pktHdr.packet_length < 4
					|| pktHdr.packet_length - 4 > data_Buf.length - OWSPACKETSIZE) {
				// packet length cannot fit into the queue: drop buffered data
				mDataBufReadIndex = 0;
				mDataBufWriteIndex = 0;
				return false;
			}

			if ((mDataBufWriteIndex - mDataBufReadIndex) >= (OWSPACKETSIZE
					+ pktHdr.packet_length - 4)) {
				// 判断该包的协议包长.
				int tvlHdrLen = pktHdr.packet_length - 4;
				// Computed before walking the TLVs so the read index lands at the packet end even
				// if the walk breaks on a bad record.
				int packetEnd = mDataBufReadIndex + OWSPACKETSIZE + tvlHdrLen;
				mDataBufReadIndex += OWSPACKETSIZE;

				// 判断OWS包中是否存在TVL
				while (tvlHdrLen != 0) {

					if (tvlHdrLen < TVLHEADERSIZE)
						break;

					// 分析包类型
					TLV_HEADER tvlHdr = TLV_HEADER.deserialize(data_Buf,
							mDataBufReadIndex);

					mDataBufReadIndex += TVLHEADERSIZE;
					tvlHdrLen -= TVLHEADERSIZE;

					// A record claiming more than the body left stops the walk; the rest of the
					// packet is skipped via packetEnd.
					if (tvlHdr.tlv_len < 0 || tvlHdr.tlv_len > tvlHdrLen)
						break;

					if (null != icamera) {
						// 通知相应的活动处理报文数据
						switch (tvlHdr.tlv_type) {
						case 42:
							icamera.onLoginResponse(mChannel,data_Buf,mDataBufReadIndex,tvlHdr.tlv_len);
							break;
						case 70:
							TLV_V_DVSInfoRequest dvsInfoRequest =TLV_V_DVSInfoRequest.deserialize(data_Buf, mDataBufReadIndex);
							DumpUtil.dLog("DVR---company identify:"+new String (dvsInfoRequest.companyIdentity+"channel:"+dvsInfoRequest.channleNumber));
							break;
						case 100:
							icamera.onReceiveIFrame(mChannel,data_Buf,mDataBufReadIndex,tvlHdr.tlv_len);
							break;
						case 102:
							icamera.onReceivePFrame(mChannel,data_Buf,mDataBufReadIndex,tvlHdr.tlv_len);
							break;
						default:
							break;
						}
					}

					mDataBufReadIndex += tvlHdr.tlv_len;
					tvlHdrLen -= tvlHdr.tlv_len;
				}
				mDataBufReadIndex = packetEnd;
				return true;
			}

		} catch (IOException e) {
			// malformed packet: stop parsing for now
		}

		return false;
	}
	
	/**
	 * Starts at 2 and increments once per PTZ packet.
	 */
	private int mSequence = 2;
	private void sendCmd(byte cmd){
		if(!isPlaying || mOutput == null) return;
		
	
		byte iDeviceID = 0;
		try {
			DumpUtil.dLog("ptz control and the command is "+cmd);
			sendPtzCmd(iDeviceID, (byte) mChannel, cmd, mOutput);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void sendPtzCmd(int iDeviceID, byte iChannel, byte iCommand, OutputStream output) throws IOException {
		OwspPacketHeader owsheader = new OwspPacketHeader();
		// Same length rule as the parser: TLV header plus payload plus 4.
		owsheader.packet_length = TLV_HEADER.getStructSize() + 4 + TLV_V_ControlRequest.GetStructSize();
		owsheader.packet_seq = mSequence ++;
		
		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = 51;
		header.tlv_len = (short) TLV_V_ControlRequest.GetStructSize();
		
		TLV_V_ControlRequest controlRequest = new TLV_V_ControlRequest();
		controlRequest.cmdCode = iCommand;
		controlRequest.deviceId = iDeviceID;
		controlRequest.channel = iChannel;
		
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		bas.write(owsheader.serialize());
		bas.write(header.serialize());
		bas.write(controlRequest.serialize());
		byte[] ctr_Request = bas.toByteArray();
		output.write(ctr_Request, 0, ctr_Request.length);
	}
}
