/*
 * Holds one device's connection and channel settings as a serializable, cloneable bean with plain
 * getters and setters. Instances are built empty and filled through setters, or partly through the
 * four-argument constructor, and copied with clone when an independent object is needed.
 */
package cn.com.daldenia.video;

import java.io.Serializable;

/**
 * 设备信息
 */

public class DeviceInfo implements Serializable, Cloneable
{
	/**
	 * Fixed serialization version so stored or transferred instances stay readable while this
	 * value is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	private String id;// ID
	private String deviceName;// 设备名称
	/**
	 * Starts at 0 for every new instance unless a constructor or setIsLogin changes it.
	 */
	private int isLogin = 0;// 是否登录
	private int subChn;// 子通道号
	private int netPro;// 网络协议
	private String opRight;// 设备操作权限
	private int chnIndex;// 设备通道
	private String chnName;// 设备通道名称
	private int devDataPro; //设备协议
	private String devGuid; //唯一标识
	private String devIp; //IP地址
	private int devCmdPort; //Port
	private int devConnType; //联网方式
	private String devUser; //用户名
	private String devPsw; //密码
	private int streamPort; //流端口
	private int isEnable; //设备的使能状态
	private int localId; //本地id
	
	/**
	 * Leaves every field at its default (null, or 0) so that callers fill it through the setters.
	 */
	public DeviceInfo()
	{
		
	}

	/**
	 * Sets only id, deviceName and isLogin; deviceIp is not stored, and every other field keeps
	 * its default until a setter is called.
	 */
	public DeviceInfo(String id, String deviceName, String deviceIp,int isLogin)
	{
		super();
		this.id = id;
		this.deviceName = deviceName;
		this.isLogin = isLogin;
	}

	/**
	 * Prints only id, deviceName, isLogin, chnIndex and chnName; the address, ports, user name and
	 * password are not included.
	 */
	public String toString()
	{		
		return "DeviceInfo [id=" + id + ","
				+ " deviceName=" + deviceName + ","
				+ " isLogin=" + isLogin + ","
				+ " chnIndex=" + chnIndex + ", "
				+ "chnName=" + chnName + "]";
	}
	
	
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public int getIsLogin()
	{
		return isLogin;
	}


	public void setIsLogin(int isLogin)
	{
		this.isLogin = isLogin;
	}

	public int getSubChn()
	{
		return subChn;
	}

	public void setSubChn(int subChn)
	{
		this.subChn = subChn;
	}

	public int getNetPro()
	{
		return netPro;
	}

	public void setNetPro(int netPro)
	{
		this.netPro = netPro;
	}

	public String getOpRight()
	{
		return opRight;
	}

	public void setOpRight(String opRight)
	{
		this.opRight = opRight;
	}

	public int getChnIndex()
	{
		return chnIndex;
	}

	public void setChnIndex(int chnIndex)
	{
		this.chnIndex = chnIndex;
	}

	public String getChnName() {
		return chnName;
	}

	public void setChnName(String chnName) {
		this.chnName = chnName;
	}	
	
	public int getDevDataPro() {
		return devDataPro;
	}

	public void setDevDataPro(int devDataPro) {
		this.devDataPro = devDataPro;
	}
	
	public String getDevGuid() {
		return devGuid;
	}

	public void setDevGuid(String devGuid) {
		this.devGuid = devGuid;
	}
	
	public String getDevIp() {
		return devIp;
	}

	public void setDevIp(String devIp) {
		this.devIp = devIp;
	}
	
	public int getDevCmdPort() {
		return devCmdPort;
	}

	public void setDevCmdPort(int devPort) {
		this.devCmdPort = devPort;
	}
	
	public int getDevConnType() {
		return devConnType;
	}

	public void setDevConnType(int devConnType) {
		this.devConnType = devConnType;
	}

	public String getDevUser() {
		return devUser;
	}

	public void setDevUser(String devUser) {
		this.devUser = devUser;
	}
	
	public String getDevPsw() {
		return devPsw;
	}

	public void setDevPsw(String devPsw) {
		this.devPsw = devPsw;
	}
	
	public int getStreamPort() {
		return streamPort;
	}

	public void setStreamPort(int streamPort) {
		this.streamPort = streamPort;
	}

	public int getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}
	
	public int getLocalId() {
		return localId;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	/**
	 * Returns a field-by-field copy, so the Strings are shared between the two objects, which is
	 * harmless because Strings cannot change.
	 */
	public Object clone()
	{
		DeviceInfo d = null;
        try
        {
            // The class implements Cloneable, so Object.clone copies the fields; if the exception
            // were thrown anyway, the caller would get null.
            d = (DeviceInfo) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return d;
	}
}
