/*
 * Serializes an 8-byte control request: deviceId as 4 bytes and size as 2 bytes, each passed
 * through MyUtil's changeByteOrder, with channel and cmdCode as single bytes between them.
 */
package cn.com.daldenia.video;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// 控制请求参数
class TLV_V_ControlRequest
{
    int deviceId;
    byte channel;
    byte cmdCode;
    short size;
    public static int GetStructSize(){
        // 4 + 1 + 1 + 2 bytes, the length serialize writes.
        return 8;
    }
    public byte[] serialize() throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        MyUtil m_util = new MyUtil();
        byte[] b = m_util.int2bytes(this.deviceId);
        b = m_util.changeByteOrder(b, 4);
        dos.write(b,0,4);
        dos.writeByte(this.channel);
        dos.writeByte(this.cmdCode);
        b = m_util.short2bytes(this.size);
        b = m_util.changeByteOrder(b, 2);
        dos.write(b,0,2);
        baos.close();
        dos.close();

        return baos.toByteArray();
    }

}
