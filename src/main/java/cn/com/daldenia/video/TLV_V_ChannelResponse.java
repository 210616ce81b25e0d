/*
 * Reads a four-byte channel response, a short result followed by two single bytes, from a byte
 * array after skipping a given number of leading bytes.
 */
package cn.com.daldenia.video;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_ChannelResponse{
    short result;
    byte currentChannel;
    byte reserve;

    public static int GetStructSize(){
        return 4;
    }

    public static TLV_V_ChannelResponse deserialize(byte[] b,int iReadBefore) throws IOException{
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        DataInputStream dis = new DataInputStream(bais);
        // 先读掉前面几个字节，然后再去读各字段
        TLV_V_ChannelResponse daHead = new TLV_V_ChannelResponse();
        MyUtil m_util = new MyUtil();
        // Skips the first iReadBefore bytes by reading them back into b itself, which leaves b
        // unchanged; readByte throws EOFException if the array ends before all four fields.
        dis.read(b,0,iReadBefore);
        byte[] testbyte = new byte[2];
        dis.read(testbyte,0,2);
        daHead.result = m_util.bytes2short(testbyte);
        daHead.currentChannel = dis.readByte();
        daHead.reserve = dis.readByte();
        bais.close();
        dis.close();
        return daHead;
    }
}
