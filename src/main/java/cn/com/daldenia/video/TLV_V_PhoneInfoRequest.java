/*
 * Packs the phone identity, OS name and four reserved bytes into a fixed 36-byte message.
 */
package cn.com.daldenia.video;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_V_PhoneInfoRequest {
	byte[] equipmentIdentity = new byte[16];
	byte[] equipmentOS = new byte[16];
	byte reserve1;
	byte reserve2;
	byte reserve3;
	byte reserve4;
    
	/**
	 * 16 (identity) + 16 (OS) + 4 single reserved bytes gives 36.
	 */
	public static int getStructSize()
    {
        return  36;
    }
	
	public byte[] serialize() throws IOException 
	{
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 DataOutputStream dos = new DataOutputStream(baos);		 
		 // Each array is written at a fixed length of 16, so a field replaced by a shorter array
		 // would make this write throw.
		 dos.write(equipmentIdentity, 0, 16);
         dos.write(equipmentOS, 0, 16);
         dos.writeByte(reserve1);
         dos.writeByte(reserve2);
         dos.writeByte(reserve3);
         dos.writeByte(reserve4);	         
         baos.close();
		 dos.close();
        return baos.toByteArray();
	}

}
