/*
 * Holds a protocol version pair and writes it as four bytes. short2bytes puts each short high byte
 * first, and changeByteOrder then swaps the two bytes, so each short goes out low byte first;
 * GetStructSize reports that fixed length.
 */
package cn.com.daldenia.video;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// 协议版本请求 (TLV type 40), sent with the login request: two little-endian shorts
class TLV_V_VersionInfoRequest {
	
	short versionMajor;
	
	short versionMinor;
	
	public static int GetStructSize()
	{
		return 4;
	}
	
	public byte[] serialize() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();
		// Example: versionMajor 3 becomes {0x00, 0x03} from short2bytes, then {0x03, 0x00} after
		// the swap.
		dos.write(m_util.changeByteOrder(m_util.short2bytes(versionMajor), 2), 0, 2);
		dos.write(m_util.changeByteOrder(m_util.short2bytes(versionMinor), 2), 0, 2);
		// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the four
		// bytes afterwards.
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
