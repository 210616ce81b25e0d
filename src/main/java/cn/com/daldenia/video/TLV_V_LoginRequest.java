/*
 * Packs login fields into a fixed 56-byte message for sending, in field order.
 */
package cn.com.daldenia.video;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_V_LoginRequest {
	
		byte[] userName = new byte[32];
	
		byte[] password = new byte[16];
	
		int deviceId;
	
		byte flag;
	
		byte channel;
	
		byte[] reserve = new byte[2];
	
		public static int GetStructSize()
        {
            // 32 (user name) + 16 (password) + 4 (deviceId) + 1 + 1 + 2 reserve bytes gives 56.
            return 56;
        }
		
		public byte[] serialize() throws IOException 
		{
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 DataOutputStream dos = new DataOutputStream(baos);
			 MyUtil m_util = new MyUtil();
			 
			 // Each array write assumes the field still holds at least the stated length; a
			 // shorter array would make the write throw.
			 dos.write(userName, 0, 32);
	         dos.write(password, 0, 16);
	         // deviceId goes through MyUtil's byte-order change rather than
	         // DataOutputStream.writeInt, so its byte order is set by MyUtil.
	         dos.write(m_util.changeByteOrder(m_util.int2bytes(deviceId),4), 0, 4);
	         dos.writeByte(flag);
	         dos.writeByte(channel);
	         dos.write(reserve, 0, 2);
	         
	         baos.close();
			 dos.close();
	        return baos.toByteArray();
		}

}//TLV_V_LoginRequest
