/*
 * Stand-in for the network cameras the app plays (camera types 0 and 1), as a program of its own:
 *  - a DVR speaking OWSP/TLV as DVR.java / DVRUtil.java do: it reads the login packet (version TLV
 *    40, login TLV 41) and answers with a login response TLV 42: result 1 for user "admin" and
 *    password "123456", after which it streams H.264 frames as TLV 100 (key frame) and 102 (other
 *    frames), one packet each; result 2 for others, after which it closes. PTZ packets (TLV 51)
 *    are printed.
 *    Wire layout: packet length big-endian int (4 + the TLV bytes), sequence little-endian int,
 *    then TLVs of little-endian short type, short length and the body.
 *  - an HTTP/RTSP camera as RTSPCamera.java reads it: "GET ...livestream..." with the header
 *    "Authorization: admin 123456" gets "200 OK", a header block and a second block ending in a
 *    blank line, then for each frame a 20-byte header ('$', channel 0, 2 reserved bytes, big-endian
 *    length = 12 + payload, a 12-byte RTP header) and the H.264 payload. Other credentials get
 *    "401 Unauthorized". "GET /cgi-bin/hi3510/ptzctrl.cgi?...-act=<cmd>" with Basic admin:123456 is
 *    printed and answered "200 OK".
 * The picture and encoder are camera.FrameSource, a frame every FRAME_INTERVAL ms.
 * Ports (loopback): main reads the system properties camerastub.dvr.port (default 5050) and
 * camerastub.http.port (default 8081). Run: java camera.CameraStub. Test/run hook: in-process
 * CameraStub.start(dvrPort, httpPort) (0 = a free port; getDvrPort/getHttpPort), close() when done.
 */
package camera;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;

public class CameraStub implements Closeable {
	
	public static final String USER = "admin";
	public static final String PASSWORD = "123456";
	private static final int FRAME_INTERVAL = 100;
	
	private static final int TLV_VERSION = 40;
	private static final int TLV_LOGIN_REQUEST = 41;
	private static final int TLV_LOGIN_RESPONSE = 42;
	private static final int TLV_CONTROL = 51;
	private static final int TLV_I_FRAME = 100;
	private static final int TLV_P_FRAME = 102;
	private static final int LOGIN_OK = 1;
	private static final int LOGIN_REFUSED = 2;
	
	private final ServerSocket mDvrServer;
	private final ServerSocket mHttpServer;
	private final Thread mDvrAcceptor;
	private final Thread mHttpAcceptor;
	private volatile boolean mRunning = true;
	
	public static void main(String[] args) throws Exception {
		CameraStub nStub = start(Integer.getInteger("camerastub.dvr.port", 5050),
				Integer.getInteger("camerastub.http.port", 8081));
		nStub.mDvrAcceptor.join();
		nStub.mHttpAcceptor.join();
	}
	
	/**
	 * Listens on the loopback ports (0 = any free port) and serves until close().
	 */
	public static CameraStub start(int dvrPort, int httpPort) throws IOException {
		return new CameraStub(dvrPort, httpPort);
	}
	
	private CameraStub(int dvrPort, int httpPort) throws IOException {
		InetAddress nLoopback = InetAddress.getLoopbackAddress();
		mDvrServer = new ServerSocket(dvrPort, 50, nLoopback);
		try {
			mHttpServer = new ServerSocket(httpPort, 50, nLoopback);
		} catch (IOException e) {
			mDvrServer.close();
			throw e;
		}
		System.out.println("camera stand-in: DVR on " + nLoopback.getHostAddress() + ":" + getDvrPort()
				+ ", HTTP/RTSP camera on port " + getHttpPort() + ", user " + USER + "/" + PASSWORD);
		mDvrAcceptor = acceptor(mDvrServer, true);
		mHttpAcceptor = acceptor(mHttpServer, false);
	}
	
	public int getDvrPort() {
		return mDvrServer.getLocalPort();
	}
	
	public int getHttpPort() {
		return mHttpServer.getLocalPort();
	}
	
	/**
	 * Stops listening (the ports are free on return) and ends the streams.
	 */
	public void close() throws IOException {
		mRunning = false;
		mDvrServer.close();
		mHttpServer.close();
		try {
			mDvrAcceptor.join();
			mHttpAcceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	private Thread acceptor(final ServerSocket server, final boolean dvr) {
		Thread nThread = new Thread("camerastub-" + (dvr ? "dvr" : "http")) {
			public void run() {
				while (mRunning) {
					final Socket nSocket;
					try {
						nSocket = server.accept();
					} catch (IOException e) {
						break;
					}
					Thread nClient = new Thread() {
						public void run() {
							try {
								if (dvr)
									serveDvr(nSocket);
								else
									serveHttp(nSocket);
							} catch (IOException e) {
								// the app closed the connection
							} finally {
								closeQuietly(nSocket);
							}
						}
					};
					nClient.setDaemon(true);
					nClient.start();
				}
			}
		};
		nThread.setDaemon(true);
		nThread.start();
		return nThread;
	}
	
	// ---- DVR (OWSP/TLV) ----
	
	private void serveDvr(final Socket socket) throws IOException {
		final DataInputStream nIn = new DataInputStream(socket.getInputStream());
		OutputStream nOut = socket.getOutputStream();
		ByteBuffer nLogin = readPacket(nIn);
		String nUser = null;
		String nPassword = null;
		int nChannel = 0;
		while (nLogin != null && nLogin.remaining() >= 4) {
			int nType = nLogin.getShort() & 0xFFFF;
			int nLen = nLogin.getShort() & 0xFFFF;
			byte[] nBody = new byte[Math.min(nLen, nLogin.remaining())];
			nLogin.get(nBody);
			if (nType == TLV_VERSION && nBody.length >= 4)
				System.out.println("DVR: protocol version " + nBody[0] + "." + nBody[2]);
			if (nType == TLV_LOGIN_REQUEST && nBody.length >= 56) {
				nUser = cString(nBody, 0, 32);
				nPassword = cString(nBody, 32, 16);
				nChannel = nBody[53];
			}
		}
		boolean nOk = USER.equals(nUser) && PASSWORD.equals(nPassword);
		System.out.println("DVR: login " + nUser + " channel " + nChannel + (nOk ? " accepted" : " refused"));
		ByteBuffer nResult = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
		nResult.putShort((short) (nOk ? LOGIN_OK : LOGIN_REFUSED)).putShort((short) 0);
		int nSeq = 1;
		nOut.write(packet(nSeq++, TLV_LOGIN_RESPONSE, nResult.array()));
		nOut.flush();
		if (!nOk)
			return;
		// PTZ packets arrive on the same connection while frames go out
		Thread nReader = new Thread() {
			public void run() {
				try {
					ByteBuffer nPacket;
					while ((nPacket = readPacket(nIn)) != null) {
						while (nPacket.remaining() >= 4) {
							int nType = nPacket.getShort() & 0xFFFF;
							int nLen = nPacket.getShort() & 0xFFFF;
							if (nLen > nPacket.remaining())
								break;
							if (nType == TLV_CONTROL && nLen >= 6) {
								// control body: device id (int), channel, command, size
								int nCmd = nPacket.get(nPacket.position() + 5);
								System.out.println("DVR: PTZ command " + nCmd + " (" + dvrCommandName(nCmd)
										+ ") channel " + nPacket.get(nPacket.position() + 4));
							}
							nPacket.position(nPacket.position() + nLen);
						}
					}
				} catch (IOException e) {
					// connection closed
				}
				closeQuietly(socket);
			}
		};
		nReader.setDaemon(true);
		nReader.start();
		FrameSource nSource = new FrameSource();
		long nDue = System.currentTimeMillis();
		for (int nFrameNo = 0; mRunning && !socket.isClosed(); nFrameNo++) {
			byte[] nFrame = nSource.encode(nFrameNo, false);
			nOut.write(packet(nSeq++, nSource.isKeyFrame() ? TLV_I_FRAME : TLV_P_FRAME, nFrame));
			nOut.flush();
			nDue += FRAME_INTERVAL;
			pause(nDue);
		}
	}
	
	private static String dvrCommandName(int cmd) {
		switch (cmd) {
		case 0: return "stop";
		case 5: return "zoom out";
		case 6: return "zoom in";
		case 9: return "up";
		case 10: return "down";
		case 11: return "left";
		case 12: return "right";
		default: return "?";
		}
	}
	
	/**
	 * One OWSP packet with one TLV.
	 */
	private static byte[] packet(int seq, int type, byte[] body) {
		ByteBuffer nPacket = ByteBuffer.allocate(8 + 4 + body.length);
		nPacket.order(ByteOrder.BIG_ENDIAN).putInt(4 + 4 + body.length);
		nPacket.order(ByteOrder.LITTLE_ENDIAN).putInt(seq);
		nPacket.putShort((short) type).putShort((short) body.length).put(body);
		return nPacket.array();
	}
	
	/**
	 * The TLV bytes of the next OWSP packet (little-endian), or null at the end of the stream.
	 */
	private static ByteBuffer readPacket(DataInputStream in) throws IOException {
		byte[] nHeader = new byte[8];
		try {
			in.readFully(nHeader);
		} catch (EOFException e) {
			return null;
		}
		int nLength = ByteBuffer.wrap(nHeader).getInt();
		if (nLength < 4 || nLength > 65536)
			throw new IOException("bad packet length " + nLength);
		byte[] nTlvs = new byte[nLength - 4];
		in.readFully(nTlvs);
		return ByteBuffer.wrap(nTlvs).order(ByteOrder.LITTLE_ENDIAN);
	}
	
	private static String cString(byte[] b, int offset, int max) {
		int nEnd = offset;
		while (nEnd < offset + max && b[nEnd] != 0)
			nEnd++;
		return new String(b, offset, nEnd - offset);
	}
	
	// ---- HTTP/RTSP camera ----
	
	private void serveHttp(Socket socket) throws IOException {
		InputStream nIn = socket.getInputStream();
		OutputStream nOut = socket.getOutputStream();
		String nRequest = readLine(nIn);
		String nAuthorization = null;
		int nContentLength = 0;
		String nLine;
		while ((nLine = readLine(nIn)) != null && nLine.length() > 0) {
			int nColon = nLine.indexOf(':');
			if (nColon < 0)
				continue;
			String nName = nLine.substring(0, nColon).trim();
			String nValue = nLine.substring(nColon + 1).trim();
			if (nName.equalsIgnoreCase("Authorization"))
				nAuthorization = nValue;
			else if (nName.equalsIgnoreCase("Content-Length"))
				nContentLength = Integer.parseInt(nValue);
		}
		if (nRequest == null)
			return;
		for (int i = 0; i < nContentLength && nIn.read() >= 0; i++) {
			// the play request's body (Cseq and Transport lines) needs no answer of its own
		}
		if (nRequest.contains("/livestream/")) {
			if (!(USER + " " + PASSWORD).equals(nAuthorization)) {
				System.out.println("HTTP camera: play refused, authorization " + nAuthorization);
				writeText(nOut, "HTTP/1.1 401 Unauthorized\r\nConnection: close\r\n\r\n");
				return;
			}
			System.out.println("HTTP camera: play " + nRequest);
			writeText(nOut, "HTTP/1.1 200 OK\r\nServer: camerastub\r\nConnection: Keep-Alive\r\n\r\n"
					+ "Cseq: 1\r\nTransport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n\r\n");
			streamRtp(socket, nOut);
		} else if (nRequest.contains("ptzctrl.cgi")) {
			if (!isBasic(nAuthorization)) {
				System.out.println("HTTP camera: control refused, authorization " + nAuthorization);
				writeText(nOut, "HTTP/1.1 401 Unauthorized\r\nConnection: close\r\n\r\n");
				return;
			}
			int nAct = nRequest.indexOf("-act=");
			String nCmd = nAct < 0 ? "" : nRequest.substring(nAct + 5).split("[& ]")[0];
			System.out.println("HTTP camera: PTZ command " + nCmd);
			String nBody = "[Succeed]" + nCmd + "\r\n\r\n";
			writeText(nOut, "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + nBody.length()
					+ "\r\nConnection: close\r\n\r\n" + nBody);
		} else {
			writeText(nOut, "HTTP/1.1 404 Not Found\r\nConnection: close\r\n\r\n");
		}
	}
	
	private static boolean isBasic(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic "))
			return false;
		try {
			String nPair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()));
			return (USER + ":" + PASSWORD).equals(nPair);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
	
	private void streamRtp(Socket socket, OutputStream out) throws IOException {
		FrameSource nSource = new FrameSource();
		long nDue = System.currentTimeMillis();
		for (int nFrameNo = 0; mRunning && !socket.isClosed(); nFrameNo++) {
			byte[] nFrame = nSource.encode(nFrameNo, false);
			ByteBuffer nPacket = ByteBuffer.allocate(20 + nFrame.length);
			nPacket.put((byte) '$').put((byte) 0).putShort((short) 0);
			nPacket.putInt(12 + nFrame.length);
			// RTP header: version 2, marker set (a whole frame), payload type 96 (H.264),
			// sequence, 90 kHz timestamp, SSRC
			nPacket.put((byte) 0x80).put((byte) (0x80 | 96)).putShort((short) nFrameNo);
			nPacket.putInt(nFrameNo * 90 * FRAME_INTERVAL).putInt(0x43414d31);
			nPacket.put(nFrame);
			// header and payload in one write, so the 20-byte header arrives whole
			out.write(nPacket.array());
			out.flush();
			nDue += FRAME_INTERVAL;
			pause(nDue);
		}
	}
	
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream nLine = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			nLine.write(c);
		if (c < 0 && nLine.size() == 0)
			return null;
		String s = nLine.toString("ISO-8859-1");
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}
	
	private static void writeText(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("ISO-8859-1"));
		out.flush();
	}
	
	/**
	 * Waits until the time due (no wait when already late).
	 */
	private static void pause(long due) {
		long nWait = due - System.currentTimeMillis();
		if (nWait <= 0)
			return;
		try {
			Thread.sleep(nWait);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
