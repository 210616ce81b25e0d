package cn.com.daldenia.video;

import android.graphics.Bitmap;

/**
 * Connection settings for one camera. The constructors never set the user name or password, so set
 * them before streaming starts.
 */
public class Camera{
	
	private static final int DEFAULT_CHANNEL = 0;
	public final static byte TYPE_VIDEO_DEFAULT = 0;
	/**
	 * The type codes are consecutive: default 0, RTSP 1, PSD 2.
	 */
	public final static byte TYPE_VIDEO_RTSP = TYPE_VIDEO_DEFAULT+1;
	public final static byte TYPE_VIDEO_PSD = TYPE_VIDEO_RTSP+1;
	
	private String ip;
	private int port;
	private int channel;
	private String usrName;
	private String usrPwd;
	private String UID;
	
	
	/**
	 * Uses channel 0 and a null UID.
	 */
	public Camera(String ip,int port){
		this(ip,port,DEFAULT_CHANNEL,null);
	}
	
	public Camera(String ip,int port,int channel,String uid){
		this.ip = ip;
		this.port = port;
		this.channel = channel;
		this.UID = uid;
	}
	
	public int getDefaultChannel(){
		return DEFAULT_CHANNEL;
	}
	
	public String getUsrName(){
		return usrName;
	}
	
	public void setUsrName(String uname){
		usrName = uname;
	}
	
	public String getPwd(){
		return usrPwd;
	}
	
	public void setPwd(String pwd){
		usrPwd = pwd;
	}
	
	public String getIP(){
		return ip;
	}
	
	public void setIP(String ipAddr){
		ip = ipAddr;
	}
	
	public int getPort(){
		return port;
	}
	
	public void setPort(int port){
		this.port = port;
	}
	
	public int getChannel(){
		return channel;
	}
	
	public void setChannel(int channel){
		this.channel = channel;
	}
	
	public String getUID(){
		return UID;
	}
	
	public void setUID(String uid){
		this.UID = uid;
	}
	
	/**
	 * Stream callbacks. The int argument is the channel index the stream owner was created with,
	 * except in onGetHandlerMsg, where it is a handler message code.
	 * In DVR, the byte array is its shared parse queue, so data at iIndex..iIndex+iLength is only
	 * valid during the call.
	 */
	public interface ICamera{
		public void onConnecting(int iChannel);
		public void onConnectionFail(int iChannel);
		public void onGetHandlerMsg(int what);
		public void onConnectionTimeOut(int iChannel);
		public void onLoginResponse(int iChannel,byte[] bytes, int iIndex,int iLength);
		public void onReceiveIFrame(int iChannel,byte[] bytts, int iIndex, int iLength);
		public void onReceivePFrame(int iChannel,byte[] bytts, int iIndex, int iLength);
		public void onStartDecode(int iChannel);
		public void onStopDecode(int iChannel);
		public void setBitmap(Bitmap bitmap);
	}

	
}
