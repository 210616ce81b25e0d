/*
 * Builds the login packet and writes it in one call. The packet is an OWSP header with sequence 2,
 * followed by a version TLV and then a login TLV.
 */
package cn.com.daldenia.video;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DVRHelper {
	
	/**
	 * A null stream means nothing is sent. The name and password bytes, in the default charset,
	 * are copied from offset 0 into fixed-size fields, so they must fit those fields.
	 */
	public static void userRequest(String userName,String passWord,int curChannel,OutputStream outStream) throws IOException{
		if(outStream == null) return;
		
		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_seq = 2;
		
		TLV_V_VersionInfoRequest verRequest = new TLV_V_VersionInfoRequest ();
		verRequest.versionMajor = 3;
		verRequest.versionMinor = 8;
		
		TLV_HEADER tlv_version = new TLV_HEADER();
		tlv_version.tlv_type = 40;
		tlv_version.tlv_len = (short) TLV_V_VersionInfoRequest.GetStructSize();
		
		TLV_V_LoginRequest loginRequest = new TLV_V_LoginRequest();
		byte[] uName = userName.getBytes();
		int uLen = uName.length;
	    System.arraycopy(uName, 0, loginRequest.userName, 0, uLen);
	    
		byte[] uPwd = passWord.getBytes();
	    int pLen = uPwd.length;
	    System.arraycopy(uPwd, 0, loginRequest.password, 0, pLen);
	    
	    loginRequest.deviceId = 1;
	    loginRequest.flag = 0;
	    loginRequest.channel = (byte) curChannel;
	    loginRequest.reserve = new byte[2];
	    
		TLV_HEADER tlv_login = new TLV_HEADER();
		tlv_login.tlv_type = 41;
		tlv_login.tlv_len = (short) TLV_V_LoginRequest.GetStructSize();
		// Two TLV headers plus both payloads plus 4, matching the length rule the DVR parser
		// applies to incoming packets.
		owsheader.packet_length = 
				TLV_HEADER.getStructSize()+4+tlv_version.tlv_len+
				TLV_HEADER.getStructSize()+tlv_login.tlv_len;
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);
		// Write order fixes the wire layout: header, version TLV, login TLV.
		dos.write(owsheader.serialize());
		dos.write(tlv_version.serialize());
		dos.write(verRequest.serialize());
		dos.write(tlv_login.serialize());
		dos.write(loginRequest.serialize());
		
		byte[] sendData = bas.toByteArray();
		outStream.write(sendData, 0, sendData.length);
		// Closing only releases the in-memory buffers; outStream is left open for the session.
		dos.close();
		bas.close();
	}
}
