/*
 * Reads a 72-byte device information record out of a byte buffer, starting after a given number of
 * leading bytes, into a plain holder object. deserialize skips the prefix, copies four 16-byte
 * identity and name blocks in order, decodes the year through MyUtil, then reads the remaining
 * single-byte fields one after another.
 */
package cn.com.daldenia.video;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_DVSInfoRequest {
	byte[] companyIdentity = new byte[16];
	byte[] equipmentIdentity = new byte[16];
	byte[] equipmentName = new byte[16];
	byte[] equipmentVersion = new byte[16];
	short m_year;
	byte m_month;
	byte m_day;
	byte channleNumber;
	byte reserve1;
	byte reserve2;
	byte reserve3;

	/**
	 * The 72 is the sum of the fields deserialize consumes: four 16-byte arrays (64), a 2-byte
	 * year, then six single bytes.
	 */
	public static int GetStructSize()
    {
        return 72;
    }

	 public static TLV_V_DVSInfoRequest deserialize(byte[] data, int iReadBefore) throws IOException
     {
		 ByteArrayInputStream bais = new ByteArrayInputStream(data);  
	     DataInputStream dis  = new DataInputStream(bais);
		 TLV_V_DVSInfoRequest daHead = new TLV_V_DVSInfoRequest();
		 MyUtil m_util = new MyUtil();
		 // Advances the stream past the first iReadBefore bytes; they are read back into the same
		 // positions of data, so its contents stay as they were.
		 dis.read(data,0,iReadBefore);
		 byte[] testbyte = new byte[2];
		 
		 dis.read(daHead.companyIdentity,0,16);
		 dis.read(daHead.equipmentIdentity,0,16);
		 dis.read(daHead.equipmentName,0,16);
		 dis.read(daHead.equipmentVersion,0,16);
		 dis.read(testbyte,0,2);
         daHead.m_year = m_util.bytes2short(testbyte);
         daHead.m_month = dis.readByte();
         daHead.m_day  = dis.readByte();
         daHead.channleNumber = dis.readByte();
         daHead.reserve1  = dis.readByte();
         daHead.reserve2  = dis.readByte();
         daHead.reserve3  = dis.readByte();
         bais.close();
		 dis.close();
         return daHead;
     }//deserialize
}//TLV_V_DVSInfoRequest
