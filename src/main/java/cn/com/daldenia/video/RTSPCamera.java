/*
 * Streams video from a camera over one socket, and sends it camera-movement commands over short
 * separate sockets. startPlay runs task4play on a daemon thread, which connects, sends the play
 * request built by RTSPUtil and checks the text reply with readRespHeader. It then reads
 * length-prefixed frames and hands each to the listener as an I-frame or a P-frame. The volatile
 * isPlaying flag is shared between that thread and callers: it is set true once the reply is
 * accepted, cleared by setPlaying(false) to stop the loop, and cleared again when the thread ends.
 * sendCtrlCmd only starts a control thread while isPlaying is true; the camera must be set or each
 * thread exits at once, and callbacks go to cListener with no null check.
 */
package cn.com.daldenia.video;

import cn.com.daldenia.util.Base64;
import cn.com.daldenia.util.DumpUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class RTSPCamera extends IStrategy {
    /**
     * Source of address, port and credentials, read by each play or control thread as it runs.
     */
    private Camera camera;
    protected Camera.ICamera cListener;
    /**
     * Written by callers and by the play thread; volatile so the loop sees a stop request made
     * from another thread.
     */
    private volatile boolean isPlaying = false;
    private static final String TAG = "RTSPCamera--";

    @Override
    public void setListener(Camera.ICamera listener) {
        cListener = listener;
    }
    public void setCamearInfo(Camera camera){
        this.camera = camera;
    }
    /**
     * Passing false asks the play loop to stop; it is checked before each frame header and each
     * payload read, so it takes effect once the current blocking read returns or times out after
     * 10 s.
     */
    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
    public boolean isRTSPPlaying() {
        return isPlaying;
    }

    // 取流说明：
    // 连接摄像头作Socket连接，发送rtsp协议的Get请求，一次正常的GET请求将返回两条数据：
    // 1、数据是文本的http协议头，这里用readRespHeader()实现
    // 2、数据是rtp包，在下面的循环中读取
    private Runnable task4play=new Runnable() {
        public void run() {
            if(camera != null){
                Socket socket = null;
                DataInputStream input = null;
                OutputStream output = null;
                String ip = camera.getIP();
                int port = camera.getPort();
                // One 512 KiB buffer is reused for every frame, so the array given to the listener
                // is overwritten by the next read once the callback returns.
                byte[] buffer = new byte[512*1024];
                try {
                    socket = createSocket(ip, port);
                    if (socket != null) {
                        input = new DataInputStream(socket.getInputStream());
                        output = socket.getOutputStream();

                        // The play request carries the user and password as plain header text; see
                        // RTSPUtil.buildPlayReqs.
                        byte[] buf = RTSPUtil.buildPlayReqs(ip, port, camera.getUsrName(), camera.getPwd());
                        RTSPUtil.sendRequest(buf, output);

                        //读头协议，正确状态 ok=true;
                        boolean ok = readRespHeader(input);
                        if (ok) {// 连接成功，开始接收数据
                            // isPlaying becomes true only here, after a 200 reply, and this is
                            // what lets sendCtrlCmd start control threads.
                            isPlaying = true;
                            cListener.onStartDecode(0);
                            while (true) {
                                if (!isPlaying) {
                                    cListener.onStopDecode(0);
                                    break;
                                }
                                DumpUtil.dLog(TAG, "isPlaying is ;  "+isPlaying);
                                // Bytes of the current payload read so far, reset for every frame.
                                int nPak_len = 0;
                                // The 20-byte header is read whole; the end of the stream throws EOFException.
                                input.readFully(buffer, 0, 20);
                                // 取4到8位，并改变字节顺序
                                byte[] tmpBuf = new byte[4];
                                System.arraycopy(buffer, 4, tmpBuf, 0, 4);
                                // Bytes 4 to 7 hold a big-endian length that includes the 12-byte
                                // RTP header already read within the 20 bytes, so 12 is taken off;
                                // for example 00 00 0B C4 gives 3012 and a payload of 3000 bytes.
                                int payloadLen = RTSPUtil.ntohl4java(tmpBuf) - 12;
                                // A negative length or one over 524288 delivers nothing, and the
                                // loop goes on to read the next 20 bytes from where the stream now
                                // stands.
                                if (payloadLen >= 0 && payloadLen <= buffer.length) {
                                    // Runs once per frame: it reads until the payload is full,
                                    // delivers it and breaks.
                                    while (true) {
                                        //读数据，直到读满payloadLen
                                        if (nPak_len < payloadLen && isPlaying) {
                                            try {
                                                // read may return fewer bytes than asked, so this
                                                // repeats until payloadLen bytes are in; a
                                                // SocketTimeoutException here is rethrown and
                                                // reported as a timeout.
                                                int readLen = input.read(buffer, nPak_len, payloadLen - nPak_len);

                                                if (readLen >= 0) {
                                                    nPak_len += readLen;
                                                    continue;
                                                }
                                                throw new EOFException("end of stream in a frame");
                                            } catch (IOException e) {
                                                // An incomplete frame is not delivered: the stream ends as failed.
                                                DumpUtil.dLog(TAG+"task4play--read excep:"+e);
                                                throw e;
                                            }
                                        }
                                        //如果未结束
                                        if (isPlaying) {
												//I帧大于二千
                                            if (payloadLen > 2000) {
                                                // Payloads over 2000 bytes go to onReceiveIFrame and
                                                // the rest to onReceivePFrame, so exactly 2000 bytes
                                                // counts as a P-frame; no frame-type bits in the
                                                // data are examined.
                                                cListener.onReceiveIFrame(0,buffer, 0, payloadLen);
                                            } else {
                                                cListener.onReceivePFrame(0, buffer, 0, payloadLen);
                                            }
                                        }
                                        // Whether or not the frame was delivered, control returns
                                        // to the outer loop, which calls onStopDecode if isPlaying
                                        // was cleared during the read.
                                        break;
                                    }
                                }
                            }
                        } else {// 鉴权失败抛给界面
                            // Any reply other than a 200 status line followed by two empty lines,
                            // including end of stream, is reported as a connection failure.
                            cListener.onConnectionFail(0);
                        }
                    } else {// 鉴权失败或者连接创建失败抛给界面
                        // createSocket returns null on any connect error, so refused or
                        // unreachable hosts are reported here.
                        cListener.onConnectionFail(0);
                    }
                } catch (UnknownHostException e) {
                    DumpUtil.eLog(TAG+"UnknownHostException:" + e.getMessage());
                    cListener.onConnectionFail(0);
                    //连接超时
                } catch (SocketTimeoutException e) {
                    DumpUtil.eLog(TAG+"TimeOutException:" + e.getMessage());
                    // Timeouts from the 10-second read limit, whether in the header or in a frame,
                    // are reported apart from other failures.
                    cListener.onConnectionTimeOut(0);
                } catch (IOException e) {
                    DumpUtil.eLog(TAG+"IOException:" + e.getMessage());
                    cListener.onConnectionFail(0);
                } finally {
                    // Runs on every exit path, so isPlaying is false once the thread ends and
                    // later sendCtrlCmd calls do nothing until a new stream starts.
                    isPlaying = false;
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    public void startPlay() {
        Thread thread = new Thread(task4play);
        // Daemon, so a running stream does not keep the JVM alive; each call opens its own
        // connection.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Takes no action for any operation type.
     */
    @Override
    protected void operate(OperType operType) {

    }

    /**
     * 读取协议头
     *
     * @param inStream
     * @return 状态码为200 OK且协议头读取完整时返回true
     * @throws IOException
     */
    public boolean readRespHeader(InputStream inStream) throws IOException {
        // Position of the byte being read; buf doubles when full, so headers longer than 512 bytes
        // are kept whole.
        int index = 0;
        boolean needloop=true;
        boolean isHeaderOk=false;
        int part=0;
        byte[] buf = new byte[512];
        while (needloop) {
            if (index == buf.length) {
                buf = Arrays.copyOf(buf, buf.length * 2);
            }
            // One byte per read, so nothing after the header is consumed and the frame data that
            // follows stays in the stream for task4play.
            int ret = inStream.read(buf, index, 1);
            // End of stream before the header is complete returns false.
            if (ret < 0) {
                break;
            }
            // Each CRLF ends a line; the index > 1 test skips matches in the first two bytes.
            if (index > 1 && buf[index] == 0x0a && buf[index - 1] == 0x0d) {//CRLF
                // part 0 is the status line, part 1 waits for the empty line ending the header,
                // part 2 waits for a second empty line.
                if(part == 0){
                    String status =new String(buf, 0, index + 1);
                    DumpUtil.dLog(TAG+"readRespHeader status = "+status);
                    //判断返回码
                    if (status.contains("200 OK")) {
                        // Any first line containing 200 OK counts, such as HTTP/1.1 200 OK;
                        // anything else stops reading and returns false.
                        part++;
                    } else {
                        break;
                    }
                }else if(1 == part){
                    // A CRLF directly after another CRLF is an empty line.
                    if (buf[index-2] == 0x0a && buf[index - 3] == 0x0d) {//CRLF
                        part++;
                    }
                }else{
                    if (buf[index-2] == 0x0a && buf[index - 3] == 0x0d) {//CRLF
                        // Success needs two empty lines after the status line, so a reply with
                        // only one keeps reading until more data, end of stream or the read
                        // timeout.
                        isHeaderOk=true;
                        break;
                    }
                }
            }
            index++;
        }

        return isHeaderOk;
    }

    // Each command gets its own task and socket, so commands sent in quick succession stay apart.
    private Runnable task4ctrl(final String curCtrlCmd) { return new Runnable() {

        // Opens a fresh connection, sends one control GET with Basic credentials, reads the reply
        // header and closes; the outcome is only logged and no listener callback is made.
        @Override
        public void run() {
            if(camera != null){
                String ip=camera.getIP();
                int port=camera.getPort();
                Socket socket4ctrl = createSocket(ip, port);
                DumpUtil.dLog(TAG+"task4ctrl ip/port = "+ip+"/" + port );
                if (socket4ctrl != null) {
                    // USR PASSWORD FOR  BASE64 : the camera's user:password
                    byte[] user = (camera.getUsrName() + ":" + camera.getPwd()).getBytes();
                    byte[] encUser = Base64.encode(user);

                    InputStream inStream = null;
                    OutputStream outStream = null;
                    try {
                        if (socket4ctrl != null && socket4ctrl.isConnected()){
                            outStream = socket4ctrl.getOutputStream();
                            byte[] requests = RTSPUtil.buildCtrlReqs(ip, new String(encUser), curCtrlCmd);
                            RTSPUtil.sendRequest(requests, outStream);
                            inStream = socket4ctrl.getInputStream();
                            // A false result is not reported; the socket is closed in finally
                            // either way.
                            if (readRespHeader(inStream)) {
                                DumpUtil.dLog(TAG+"task4ctrl,the camare is turning...");
                            }
                        }
                    } catch (IOException e) {
                        DumpUtil.dLog(TAG+"task4ctrl io execption:" + e.getMessage());
                        // Closed here and again in finally; closeSocket skips a socket that is
                        // already closed.
                        closeSocket(socket4ctrl);
                    } finally {
                        try {
                            if (outStream != null)
                                outStream.close();
                            if(inStream != null)
                                inStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }finally{
                            // Inner finally, so the socket is closed even if closing a stream
                            // throws.
                            closeSocket(socket4ctrl);
                        }
                    }
                }
            }
        }
    }; }

    /**
     * Ignored unless a stream is playing; each accepted command gets its own thread, whose daemon
     * status is inherited from the calling thread.
     */
    public void sendCtrlCmd(String rtspCmd) {
        if (isPlaying) {
            new Thread(task4ctrl(rtspCmd)).start();
        }
    }

    /**
     * Returns a connected socket with keep-alive and a 10-second read timeout, or null after any
     * failure, so callers test for null instead of catching.
     */
    private Socket createSocket(String ip, int port) {
        DumpUtil.dLog(TAG+"createSocket and ip/port=" + ip + "/" + port);
        Socket tmpSocket = null;
        try {
            tmpSocket = new Socket(ip, port);
            tmpSocket.setKeepAlive(true);
            // Every read on this socket, in readRespHeader and in the frame loop, throws
            // SocketTimeoutException after 10 s without data.
            tmpSocket.setSoTimeout(10 * 1000);
        } catch (SocketException e) {
            DumpUtil.dLog(TAG+"createSocket-SocketExcep:" + e);
            // If the constructor threw, tmpSocket is still null and closeSocket does nothing; if a
            // setter threw, the open socket is closed.
            closeSocket(tmpSocket);tmpSocket = null;
        } catch (UnknownHostException e) {
            DumpUtil.dLog(TAG+"createSocket-UnknownHostExcep:" + e);
            closeSocket(tmpSocket);tmpSocket = null;
        } catch (SocketTimeoutException e) {
            DumpUtil.dLog(TAG+"createSocket-SocketTimeoutExcep:" + e);
            closeSocket(tmpSocket);tmpSocket = null;
        } catch (IOException e) {
            DumpUtil.dLog(TAG+"createSocket-IOExcep:" + e);
            closeSocket(tmpSocket);tmpSocket = null;
        }
        return tmpSocket;
    }


    private void closeSocket(Socket socket) {
        DumpUtil.dLog(TAG + "closeSocket--");
        // Null and already closed sockets are skipped; the finally tries close once more if the
        // first attempt left the socket open.
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                DumpUtil.dLog(TAG + "closeSocket--IOException:" + e);
            } finally {
                if (!socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        DumpUtil.dLog(TAG + "closeSocket--IOException:" + e);
                    }
                }
            }
        }
    }

}
