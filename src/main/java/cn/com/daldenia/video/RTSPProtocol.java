/*
 * Shared constants for the camera link: command names, a default user name, stream type names, and
 * payload type and channel numbers. It also has two plain field holders, one for the interleaved
 * transport header and one for the 12-byte RTP header.
 */
package cn.com.daldenia.video;

public class RTSPProtocol {
    // rtsp 控制命令
    public final static String CMD_RTSP_STOP = "stop";
    /**
     * Plain strings that suit the act value RTSPUtil.buildCtrlReqs places in the control URL.
     */
    public final static String CMD_RTSP_UP = "up";
    public final static String CMD_RTSP_DOWN = "down";
    public final static String CMD_RTSP_LEFT = "left";
    public final static String CMD_RTSP_RIGHT = "right";
    public final static String CMD_RTSP_HSCAN = "hscan";
    public final static String CMD_RTSP_ZOOMIN = "zoomin";
    public final static String CMD_RTSP_ZOOMOUT = "zoomout";
    // rtsp-user: the password is the camera's own
    public final static String RTSP_USRNAME = "admin";

    // rtsp 数据
    public final static String STREAM_TYPE1="video_audio_data";
    public final static String STREAM_TYPE2="video_audio";
    public final static String STREAM_TYPE3="video_data";
    public final static String STREAM_TYPE4="audio_data";
    public final static String STREAM_TYPE5="video";
    public final static String STREAM_TYPE6="audio";
    public final static String STREAM_TYPE7="data";

    public final static int PT_H264 = 96;
    public final static int PT_G711 = 8;
    public final static int PT_G726 = 97;
    public final static int PT_DATA = 100;
    public final static int CHANNEL1 = 11;
    public final static int CHANNEL2 = 12;

    // rtsp 传输数据的头部
    public static class RTSPInterleavedHeader {
        /**
         * Plain field holder with no parsing code; RTSPCamera reads the frame length straight from
         * the received bytes.
         */
        public short dollar;
        public short channelId;
        public int reserving;
        public long payloadLen;
        public RTPHeader rtpHead;
    }

    // rtsp 包的头部
    public static class RTPHeader {
        /**
         * Matches the 12 that RTSPCamera subtracts from the received length to get the payload
         * size.
         */
        public static final int RTPHEADER_LEN = 12;
        public byte protocolVersion; //2bit
        public byte paddingFlag; //1bit
        public byte headerExtensionFlag; //1bit
        public byte csrcCount;
        public byte markerBit; //1bit
        public byte payloadType;
        public int sequenceNnumber; // 16bit
        public long syncSource; // 32bit
        public long timestampInMms;
    }
}
