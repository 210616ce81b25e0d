/*
 * Converts a four-byte header of two short fields, a type and a length, to and from bytes.
 * serialize writes each field through MyUtil's short2bytes and changeByteOrder; deserialize reads
 * the same four bytes from any offset in a larger array.
 */
package cn.com.daldenia.video;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_HEADER {
    // HEADER
    short tlv_type;
    short tlv_len;

    public static int getStructSize(){
        // Two 2-byte fields, so 4 bytes.
        return 4;
    }

    public byte[] serialize() throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        MyUtil m_util = new MyUtil();
        byte[] b = m_util.short2bytes(this.tlv_type);
        b = m_util.changeByteOrder(b, 2);
        dos.write(b,0,2);
        b = m_util.short2bytes(this.tlv_len);
        b = m_util.changeByteOrder(b, 2);
        dos.write(b,0,2);
        baos.close();
        dos.close();

        return baos.toByteArray();
    }

    /**
     * Reads b[iReadBefore] to b[iReadBefore+3], and an array shorter than iReadBefore+4 throws
     * ArrayIndexOutOfBoundsException; the bytes go to bytes2short without changeByteOrder, unlike
     * in serialize.
     */
    public static TLV_HEADER deserialize(byte[] b,int iReadBefore) throws IOException{
        TLV_HEADER daHead = new TLV_HEADER();
        byte[] tlv_type = new byte[2];
        byte[] tlv_length = new byte[2];
        // 跳过前面几个字节，然后再去读type与length
        tlv_type[0] = b[iReadBefore+0];
        tlv_type[1] = b[iReadBefore+1];
        tlv_length[0] = b[iReadBefore+2];
        tlv_length[1] = b[iReadBefore+3];
        MyUtil myutil = new MyUtil();
        daHead.tlv_type = myutil.bytes2short(tlv_type);
        daHead.tlv_len = myutil.bytes2short(tlv_length);

        return daHead;
    }
}
