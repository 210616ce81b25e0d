/*
 * Decodes the 12-byte header that precedes a video frame: channel id, a reserved byte, a checksum,
 * the frame index and a time value.
 */
package cn.com.daldenia.video;

import java.io.IOException;

class TLV_V_VideoFrameInfo {
	
	byte channelId;
	
	byte reserve;
	
	short checksum;
	
	int frameIndex;
	
	int time;
	
	public static int GetStructSize()
    {
        // Two single bytes, a 2-byte checksum and two 4-byte ints add up to 12.
        return 12; 
    }
	
	//deserialize
	  public static TLV_V_VideoFrameInfo deserialize(byte[] data, int iReadBefore) throws IOException
	     {
		    // Offsets are fixed from i, so data must hold i + 12 bytes; with i = 0, frameIndex
		    // comes from data[4] to data[7] and time from data[8] to data[11].
		    int i = iReadBefore;
		    MyUtil m_util = new MyUtil();
		    TLV_V_VideoFrameInfo videoInfo = new TLV_V_VideoFrameInfo();
		    videoInfo.channelId=data[i];
		    videoInfo.reserve=data[i+1];
		    byte[] checksum = new byte[] {data[i+2],data[i+3]};
		    videoInfo.checksum=m_util.bytes2short(checksum);
		    byte[] frameindex = new byte[] {data[i+4],data[i+5],data[i+6],data[i+7]};
		    videoInfo.frameIndex=m_util.bytes2int(frameindex);
			byte[] time = new byte[] {data[i+8],data[i+9],data[i+10],data[i+11]};
			videoInfo.time=m_util.bytes2int(time);
		    return videoInfo;
	     }//deserialize
  
}//TLV_V_VideoFrameInfo
