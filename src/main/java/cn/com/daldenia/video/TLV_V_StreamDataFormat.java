/*
 * Decodes a 40-byte stream format record, describing the video and audio of a stream, from a byte
 * buffer at a given offset. Single-byte fields are copied directly, while the 2- and 4-byte fields
 * are gathered into small arrays and converted by MyUtil.
 */
package cn.com.daldenia.video;

class TLV_V_StreamDataFormat {
	
	byte videoChannel;
	
	byte audioChannel;
	
	byte dataType;
	
	byte reserve;
	
	int codecId;
	
	int videobitrate;
	
	short width;
	
	short height;
	
	byte framerate;
	
	byte colorDepth;
	
	short videoreserve;
	
	int audiobitrate;
	
	int samplesPerSecond;
	
	short bitsPerSample;
	
	short channelNumber;
	
	short blockAlign;
	
	short frameInterval;
	
	short audioreserve;
	
	short waveFormat;
	
    public static int GetStructSize()
    {
        // Sum of the layout decoded below: four bytes, two ints (8), two shorts (4), two bytes,
        // one short (2), two ints (8), six shorts (12), giving 40.
        return 40;
    }
	
	//deserialize
	  public static TLV_V_StreamDataFormat deserialize(byte[] data, int iReadBefore)
	     {
		    // Every field is read at a fixed offset from i, so data must hold i + 40 bytes or the
		    // access throws ArrayIndexOutOfBoundsException.
		    int i = iReadBefore;
		    TLV_V_StreamDataFormat streamDataFormat = new TLV_V_StreamDataFormat();
		    streamDataFormat.videoChannel=data[i];
		    streamDataFormat.audioChannel=data[i+1];
		    streamDataFormat.dataType=data[i+2];
		    streamDataFormat.reserve=data[i+3];
		    MyUtil myUtil = new MyUtil();
		    // Offsets 4 to 11 are the two ints; with iReadBefore 8, codecId comes from data[12] to
		    // data[15] and videobitrate from data[16] to data[19].
		    byte[] codecId = new byte[]{data[i+4],data[i+5],data[i+6],data[i+7]};
		    streamDataFormat.codecId = myUtil.bytes2int(codecId);
		    byte[] videobitrate = new byte[]{data[i+8],data[i+9],data[i+10],data[i+11]};
		    streamDataFormat.videobitrate = myUtil.bytes2int(videobitrate);
			// Frame size follows at offsets 12 to 15, so with iReadBefore 8 width uses data[20]
			// and data[21].
			byte[] width = new byte[]{data[i+12],data[i+13]};
			streamDataFormat.width = myUtil.bytes2short(width);
			byte[] height = new byte[]{data[i+14],data[i+15]};
			streamDataFormat.height = myUtil.bytes2short(height);
			streamDataFormat.framerate=data[i+16];
			streamDataFormat.colorDepth=data[i+17];
			byte[] videoreserve = new byte[]{data[i+18],data[i+19]};
			streamDataFormat.videoreserve = myUtil.bytes2short(videoreserve);
			// Audio fields occupy offsets 20 to 39: two ints, then six shorts, ending with
			// waveFormat at the record's last two bytes.
			streamDataFormat.audiobitrate = myUtil.bytes2int(new byte[]{data[i+20],data[i+21],data[i+22],data[i+23]});
			streamDataFormat.samplesPerSecond = myUtil.bytes2int(new byte[]{data[i+24],data[i+25],data[i+26],data[i+27]});
			streamDataFormat.bitsPerSample = myUtil.bytes2short(new byte[]{data[i+28],data[i+29]});
			streamDataFormat.channelNumber = myUtil.bytes2short(new byte[]{data[i+30],data[i+31]});
			streamDataFormat.blockAlign = myUtil.bytes2short(new byte[]{data[i+32],data[i+33]});
			streamDataFormat.frameInterval = myUtil.bytes2short(new byte[]{data[i+34],data[i+35]});
			streamDataFormat.audioreserve = myUtil.bytes2short(new byte[]{data[i+36],data[i+37]});
			streamDataFormat.waveFormat = myUtil.bytes2short(new byte[]{data[i+38],data[i+39]});
			return streamDataFormat;
	     }//deserialize
  
}//TLV_V_StreamDataFormat
