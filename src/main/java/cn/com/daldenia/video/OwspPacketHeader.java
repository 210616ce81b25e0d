/*
 * Builds and parses the 8-byte header that starts each OWSP packet: a 4-byte total length followed
 * by a 4-byte sequence number. serialize writes the length through int2bytes directly and passes
 * the sequence through changeByteOrder first, and deserialize applies changeByteOrder to the
 * length and not to the sequence.
 */
package cn.com.daldenia.video;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *OWSP报文的报文头
 */
class OwspPacketHeader {
	// 报文总长度
	int packet_length;
	// 报文序号
	int packet_seq;

	// OwspPacketHeader的长度
	public static int GetStructSize() {
		// Two 4-byte ints, so 8 bytes.
		return 8;
	}

	public byte[] serialize() throws IOException {
		// struct转换到字节数组
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		// 将结构体按成员写入字节流
		dos.write(m_util.int2bytes(packet_length), 0, 4);		
		dos.write(m_util.changeByteOrder(m_util.int2bytes(packet_seq), 4),0, 4);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}

	// 字节数组转换到struct
	public static OwspPacketHeader deserialize(byte[] data, int iReadBefore) throws IOException {
		OwspPacketHeader owsp = new OwspPacketHeader();
				
		byte[] owsp_length = new byte[4];
		byte[] owsp_seq = new byte[4];
		owsp_length[0] = data[iReadBefore + 0];
		owsp_length[1] = data[iReadBefore + 1];
		owsp_length[2] = data[iReadBefore + 2];
		owsp_length[3] = data[iReadBefore + 3];
		owsp_seq[0] = data[iReadBefore + 4];
		owsp_seq[1] = data[iReadBefore + 5];
		owsp_seq[2] = data[iReadBefore + 6];
		owsp_seq[3] = data[iReadBefore + 7];
		MyUtil myUtil = new MyUtil();
		owsp.packet_length = myUtil.bytes2int(myUtil.changeByteOrder(owsp_length, 4));
		owsp.packet_seq = myUtil.bytes2int(owsp_seq);
		return owsp;
	}
}
