/*
 * Builds the two text requests sent to the camera and decodes the frame length field for
 * RTSPCamera. buildPlayReqs produces the GET that starts the stream, with a small body whose
 * length is fixed in Content-Length. buildCtrlReqs produces the camera-movement GET, sendRequest
 * writes either one and flushes, and ntohl4java decodes a big-endian 4-byte field.
 */
package cn.com.daldenia.video;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RTSPUtil {
    /**
     * 构建播放请求
     * @param ip
     * @param port
     * @param usr
     * @param pwd
     * @throws IOException
     */
    public static byte[] buildPlayReqs(String ip, int port, String usr, String pwd) throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        StringBuffer sBuffer = new StringBuffer();
        String http = "GET http://" + ip + ":" + port
                + "/livestream/12?action=play&media=video" + " HTTP/1.1"
                + CRLF;

        // Headers end with an empty line, then the body is Cseq and Transport, 59 bytes in all, as
        // CONTENT_LENGTH states; the Authorization line sends user and password as plain text
        // separated by a space.
        sBuffer.append(http).append(USER_AGENT_PLAY).append(CONECTION)
                .append(CACHE_CONTROL).append("Authorization: " + usr + SPACE + pwd + CRLF)
                .append(CONTENT_LENGTH).append(CRLF).append(CSEQ)
                .append(TRANSPORT);

        // writeBytes keeps only the low byte of each char, so ip, user or password characters
        // above 255 are sent altered.
        dos.writeBytes(sBuffer.toString());
        // ByteArrayOutputStream keeps its bytes after close, so toByteArray still returns the full
        // request.
        baos.close();
        dos.close();

        return baos.toByteArray();
    }

    /**
     * 构建控制命令Cmd
     * @param ip
     * @param usrByBase64
     * @param cmd
     * @return
     * @throws IOException
     */
    public static byte[] buildCtrlReqs(String ip, String usrByBase64, String cmd) throws IOException{
        // 固定参数
        byte vel = 40;
        // vel 40 is sent as the speed, and cmd is placed into the query without escaping.
        String cgi = "GET /cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=" + cmd
                + "&" + "-speed=" + vel + " HTTP/1.1" + CRLF;
        String host = "Host: " + ip + CRLF;
        String auth = "Authorization: Basic " + usrByBase64 + CRLF;

        StringBuffer sBuffer = new StringBuffer();
        // The final CRLF ends the header with an empty line; this request has no body.
        sBuffer.append(cgi).append(ACCEPTION).append(LANGUAGE).append(ENCODING)
                .append(USR_AGENT_CTRL).append(host).append(CONECTION)
                .append(auth).append(CRLF);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeBytes(sBuffer.toString());
        baos.close();
        dos.close();

        return baos.toByteArray();
    }

    /**
     * 发送控制/播放请求
     * @param request
     * @param outStream
     * @throws IOException
     */
    public static void sendRequest(byte[] request, OutputStream outStream) throws IOException{
        outStream.write(request);
        // flush sends the whole request before the caller starts reading the reply.
        outStream.flush();
    }

    /**
     * 将大端顺序的4个字节转换为int
     *
     * @param data
     * @return
     */
    public static int ntohl4java(byte[] data) {
        // Each byte is masked with 0xFF so a negative Java byte adds no sign bits:
        // {0x00,0x00,0x0B,0xC4} gives 3012, and a first byte of 0x80 or more gives a negative int.
        int i = 0;
        i = data[0] & 0xFF;
        i <<= 8;
        i |= data[1] & 0xFF;
        i <<= 8;
        i |= data[2] & 0xFF;
        i <<= 8;
        i |= data[3] & 0xFF;
        return i;
    }

    // rtsp-http协议文本格式
    private static final String SPACE = " ";
    private static final String CRLF = "\r\n";
    private static final int CSEQ_LEN = ("Cseq: 1\r\n").length();
    /**
     * 9 + 50 = 59 bytes, the exact size of the Cseq and Transport body that buildPlayReqs writes
     * after the empty line.
     */
    private static final int CONTENTLEN = CSEQ_LEN
            + ("Transport: RTP/AVP/TCP;unicast;interleaved=0-1" + CRLF + CRLF)
            .length();
    private static final String CONTENT_LENGTH = "Content-Length: "
            + CONTENTLEN + CRLF;

    private static final String USER_AGENT_PLAY = "User-Agent: HiIpcam/V100R003 VodClient/1.0.0"
            + CRLF;

    private static final String CONECTION = "Connection: Keep-Alive" + CRLF;
    private static final String CACHE_CONTROL = "Cache-Control: no-cache" + CRLF;
    private static final String CSEQ = "Cseq: 1" + CRLF;
    private static final String TRANSPORT = "Transport: RTP/AVP/TCP;unicast;interleaved=0-1"
            + CRLF + CRLF;

    private static final String ACCEPTION = "Accept: */*" + CRLF;
    private static final String LANGUAGE = "Accept-Language: zh-cn" + CRLF;
    private static final String ENCODING = "Accept-Encoding: gzip, deflate"
            + CRLF;
    private static final String USR_AGENT_CTRL = "User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727)"
            + CRLF;
}
