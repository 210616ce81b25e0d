package cn.com.daldenia.video;

import cn.com.daldenia.util.DumpUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 用于跟dvr通信过程中的数据包的发送
 */
public class DVRUtil {
	
	/**
	 * 发送登录消息给dvr
	 */
	public static boolean userRequest(String userName, String passWord, int curChannel, OutputStream outStream) throws IOException{
		// With no stream nothing is sent and false is returned. A null userName or passWord throws
		// NullPointerException at getBytes below; a failed write throws its IOException.
		if( outStream == null)
			return false;
		
		//构造owsh
		OwspPacketHeader owsheader = new OwspPacketHeader();
		owsheader.packet_seq = 0x00000002;
		
		//构造version info Tlv结构
		TLV_V_VersionInfoRequest verRequest = new TLV_V_VersionInfoRequest();
		verRequest.versionMajor = 3;
		verRequest.versionMinor = 8;
		TLV_HEADER tlv_version = new TLV_HEADER();
		tlv_version.tlv_type = 0x28;
		tlv_version.tlv_len = (short) TLV_V_VersionInfoRequest.GetStructSize();
		
		//构造登录的Tlv结构
		TLV_V_LoginRequest loginRequest = new TLV_V_LoginRequest();
		// Uses the platform default charset. Only as many bytes as the fields hold are sent.
		byte[] uName = userName.getBytes();
		int uLen = Math.min(uName.length, loginRequest.userName.length);
		System.arraycopy(uName, 0, loginRequest.userName, 0, uLen);
		byte[] uPwd = passWord.getBytes();
		int pLen = Math.min(uPwd.length, loginRequest.password.length);
		System.arraycopy(uPwd, 0, loginRequest.password, 0, pLen);
		loginRequest.deviceId = 1;
		loginRequest.flag = 0;
		// Only the low 8 bits are kept; for example, channel 257 is sent as 1.
		loginRequest.channel = (byte)curChannel;
		loginRequest.reserve = new byte[2];
		TLV_HEADER tlv_login = new TLV_HEADER();
		tlv_login.tlv_type = 0x29;
		tlv_login.tlv_len = (short) TLV_V_LoginRequest.GetStructSize();
		
		//计算包的总长度
		owsheader.packet_length = 
			4 + TLV_HEADER.getStructSize() + 
			tlv_version.tlv_len + TLV_HEADER.getStructSize() +
			tlv_login.tlv_len;
		//报文的发送
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);
		try {
			// Write order must match packet_length: the 8-byte header, then each TLV header
			// directly followed by its body.
			dos.write(owsheader.serialize());
			dos.write(tlv_version.serialize());
			dos.write(verRequest.serialize());
			dos.write(tlv_login.serialize());
			dos.write(loginRequest.serialize());
			byte[] sendData = bas.toByteArray();
			// The whole packet is built in memory first so it reaches outStream in a single write.
			outStream.write(sendData, 0, sendData.length);
			outStream.flush();
			dos.close();
			bas.close();
			// Nulling marks both streams as closed so the finally block skips them.
			dos = null;
			bas = null;
		} catch (IOException e) {
			// On failure, finally still closes whichever stream was left open.
			throw e;
		}finally{
			// 出错时关闭仍未关闭的流
			try {
				if( dos != null)
					dos.close();
				if( bas != null)
					bas.close();
			} catch (IOException e) {
				DumpUtil.dLog("DVRUtil--sendUsrRequest--userRequest:" + e);
			}
		}
		
		return true;
	}
}
