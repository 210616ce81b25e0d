/*
 * Caches a home-control device's configuration and status replies and sends edits and commands to
 * it through SmartSocket, using the remote (unique id) or local (IP and port) form of each call
 * depending on mRemoteLogin. Callers set the context and handlers first, then call initDataControl
 * and InitSQLHelper, then getLoginData or getBackupData. That thread fetches camera, mode, zone,
 * alarm-zone, device, status and button-name replies, trying each up to 11 times, and passes them
 * to the data objects through updateShowData. Edits run in order on one executor and post a
 * success or failure code to mHandler, while control commands run on a cached pool. A daemon
 * poller started by startRefreshAlarm queues an alarm fetch about every 3 s and refetches device
 * status when the reported status index changes.
 */
package com.bratetor.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.rh.main.R;
import com.touchhome.net.SmartSocket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connection settings and the latest device replies live in static fields shared by all instances,
 * and so do the context and the alarm handler, so the poller reports to the screen that registered
 * last; mHandler is per instance. Blocking loads run on CommunicationThread, and
 * edits run on executors and report back through mHandler message codes.
 */
public class DataControl {
	/**
	 * Static, so the value set by any screen is seen by every instance and every later screen.
	 */
	public static int mainPos = 0;
	public static void setMainPos(int mainPos){
		DataControl.mainPos = mainPos;
	}
	public static int userTemp=1;
	public static int areaDevControl=1;
	public static void setUserTemp(int userTemp){
		DataControl.userTemp=userTemp;
	}
	public static void setAreaDevControl(int areaDevControl){
		DataControl.areaDevControl=areaDevControl;
	}
	/**
	 * Selector passed to CommunicationThread; its run method switches on it to choose the login
	 * load or the backup load.
	 */
	private static final int START_GET_LOGIN_DATA_THREAD=0;
	private static final int START_GET_BACKUP_DATA_THREAD=1;
	/**
	 * A single worker thread runs edits, the phone read and every alarm poll one at a time, in the
	 * order they were submitted.
	 */
	private static final ExecutorService mSingleExecutor= Executors.newSingleThreadExecutor();
	/**
	 * Control commands go to a cached pool so each one starts at once on its own thread instead of
	 * waiting behind queued edits or polls.
	 */
	private static final ExecutorService mSendControlExecutor=Executors.newCachedThreadPool();
	/**
	 * Set by each send and by the poller, and cleared by mSendHandler's delayed message, by a
	 * failed network check or by the end of a poll task.
	 */
	private   static  boolean mGetElectricStatusConnecting=false;
	/**
	 * Reply buffers: the fetch loops write a marker into byte 0 and then replace the array with
	 * the one SmartSocket returns, so these sizes only matter until the first fetch.
	 */
	private static byte[] mElectricParam;
	private static byte[] mElectricStatusParam;			
	private static  byte[] mCameraInfoParam;
	private static  byte[] mAirBtnNameParam;
	private static byte[]  mAreaInfoParam;
	private static byte[]  mModeParam;
	private static byte[] mModeControlParam;
	/**
	 * Sixteen mode-control slots, indexed 0..15, filled by updateModeControlBackupData.
	 */
	private static ArrayList<byte[]> mModeControlParamList;
	private static byte[] mRegisterParam;
	private static byte[] mPhoneInfoParam;
	private static byte[] mAlarmDevInfoParam;
	private static JsonData  mJsonData;
	private static ModeData mModeData;
	private static StyleData mTypeData;
	private static CameraData mCameraData;
	private static AlarmData mAlarmData;
	/**
	 * Key for every remote (PToS/PToCMS) call. A remote login in updateSystemData stores the
	 * 6-byte device id here, and a local login thread stores the raw GetSystemDevID reply.
	 */
	public static  byte[] mUniqueId;
	/**
	 * Bytes of mUserIp, set only on the local path of the two loaders. Local calls made before
	 * then pass null.
	 */
	private static byte[] mByteIp; 
	/**
	 * Boxed, so getPort and the account update throw a NullPointerException if SetUserIpAndPort
	 * has not been called.
	 */
	private static Short mPort;
	private static String mUserName="";
	private static String mPassword="";
	private static String mUserIp="";
	private static byte[] mUserPhoneParam;
	private static AccountData mAccountData;
	private static FatbalanceAccountData mFatbalanceAccountData;
	private static AreaData mAreaData;
	private static RecommendedData recommendedData;
	private  static final int mGetDataTimeDelay=500;
	/**
	 * Per instance and replaced by each getLoginData or getBackupData call, so SetContinueStatus
	 * reaches only the latest thread.
	 */
	private CommunicationThread mCommunicationThread;
	public static boolean mRemoteLogin=false;
	private static boolean mReCreateState=false;
	private static boolean mNetWorkState=false;
	private static boolean mGetAlarmRefreshDataRunState=false;
	private Handler mHandler; 
	/**
	 * Receives 7 for every alarm reply of 14 bytes or more, 5 when AlarmData reports an alarm, and
	 * 6 after device status was refreshed.
	 */
	private static Handler mAlaHandler;  
	/**
	 * Status index taken from the last alarm reply whose status fetch succeeded. It starts at 0,
	 * so the first poll with a nonzero index triggers a status fetch.
	 */
	private static int mOldElectricIndex=0;
	/**
	 * Assigned only here and in startRefreshAlarm, so once a poller has been created, later
	 * startRefreshAlarm calls start no new one, even after it has stopped.
	 */
	private static RefreshAlarmInfoThread mRefreshAlarmInfoThread=null;
	private static  boolean SEND_REFRESH_STATE=false;
	/**
	 * 2 s after a send or edit, or 5 s after a successful mode-control backup load, mSendHandler
	 * clears the busy flag.
	 */
	private static final int DELAYTIME_SHORT=2000;
	private static final int DELAYTIME_LONG=5000;
	private static final int SEND_CONTROL_DATA=1;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs this DataControl. Each sender removes the pending message before posting a new
	 * one, so the busy flag clears only after the delay following the latest send.
	 */
	private Handler mSendHandler=new Handler(){
		 public void handleMessage (Message msg) {
             switch(msg.what) {    
             case SEND_CONTROL_DATA:
            	 mGetElectricStatusConnecting=false;
             break;
                 
             }    
           }
	};
	private static Context mContext;
	private static int accountIndex;
	private static String accountName;
	private static boolean loginStatus;
	/**
	 * Returns the static name stored by setAccountIndex, which is shared by all instances.
	 */
	public String getAccountName(){
		return accountName;
	}
	/**
	 * mHandler is per instance and receives every result code posted by this object. The context
	 * is static, so the last screen to register is the one used for toasts and network checks. A
	 * null handler throws on toString.
	 */
	public void setControlHandler(Handler nHandler,Context nContext){
		mHandler=nHandler;
		mContext=nContext;
		myLog(nHandler.toString());
	}
	/**
	 * Replaces only the shared context and alarm handler, and leaves mHandler unchanged.
	 */
	public void setControlAlaHandler(Handler nHandler,Context nContext){
		mContext=nContext;
		mAlaHandler=nHandler;
	}	
	public void setRemoteLoginState(boolean nRemoteLogin){
		mRemoteLogin=nRemoteLogin;
	}
	public void setReCreateState(boolean nReCreate){
		mReCreateState=nReCreate;
	}	
	public boolean getReCreateState(){
		return mReCreateState;
	}	
	public boolean getRemoteLoginState(){
		return mRemoteLogin;
	}
	public void setNetWorkState(boolean nState){
		myLog("mNetWorkState "+nState);
		mNetWorkState=nState;
	}
	/**
	 * Must run after a context has been registered, because AlarmData is built with mContext.
	 * Calling it again replaces every data object and buffer, which drops what was loaded.
	 */
	public void initDataControl(){
		mAreaData=new AreaData();
		mModeData=new ModeData();	
		mTypeData=new StyleData();
		mCameraData=new CameraData();
		mAccountData=new AccountData();
		mFatbalanceAccountData=new FatbalanceAccountData();
		recommendedData=new RecommendedData();
		mAlarmData=new AlarmData(mContext);
		mElectricParam=new byte[6000];
		mElectricStatusParam=new byte[600];
		mAreaInfoParam=new byte[1000];
		mModeParam=new byte[448];			
		mModeControlParam=new byte[1000];
		mUserPhoneParam=new byte[100];
		mAirBtnNameParam=new byte[9000];
		mCameraInfoParam=new byte[1600];	
		mRefreshAlarmInfoParam=new byte[1000];
		mAlarmDevInfoParam=new byte[900];

		mModeControlParamList=new ArrayList<byte[]>();
		// Preallocates one 1000-byte buffer per slot, so the list already has 16 entries before
		// the backup loader calls set(i, ...).
		for(int i=0;i<16;i++){
			byte[] nModeControlParam=new byte[1000];
			mModeControlParamList.add(nModeControlParam);
		}
		mMyLog=new MyLog();
	}
			/**
			 * Needs initDataControl first, because every data object it touches is null until
			 * then. The account, recommended and fat-balance data are refreshed only after their
			 * helpers are initialised.
			 */
			public void InitSQLHelper(Context nContext){
			mAreaData.InitSQLHelper(nContext);
			mTypeData.InitSQLHelper(nContext);
			mCameraData.InitSQLHelper(nContext);
			mAccountData.InitSQLHelper(nContext);
			mAlarmData.InitSQLHelper(nContext);
			mFatbalanceAccountData.InitSQLHelper(nContext);
			mAccountData.refreshAccountData();
			recommendedData.InitSQLHelper(nContext);
			recommendedData.refreshRecommendedData();
			mFatbalanceAccountData.refreshFatbalanceAccountData();
		}
			/**
			 * Starts a new CommunicationThread each time without stopping an earlier one, so two
			 * quick calls can run two loaders at once over the same static buffers.
			 */
			public void getLoginData(){
				mCommunicationThread=new CommunicationThread(START_GET_LOGIN_DATA_THREAD);
				mCommunicationThread.start();
			}
			public void getBackupData(){
				mCommunicationThread=new CommunicationThread(START_GET_BACKUP_DATA_THREAD);
				mCommunicationThread.start();
			}
			/**
			 * Idempotent while a poller exists: only the first call creates and starts the thread.
			 */
			public void startRefreshAlarm(){
				if(null==mRefreshAlarmInfoThread){
					mRefreshAlarmInfoThread=new RefreshAlarmInfoThread();
					mRefreshAlarmInfoThread.start();
				}
			}
			/**
			 * Passing false ends the poller loop once the current 3 s sleep returns. Tasks already
			 * queued on the single executor still run.
			 */
			public void setGetAlarmRefreshDataRunState(boolean nState){
				mGetAlarmRefreshDataRunState=nState;  
			}
			public void SetUserNameAndPassword(String nName,String nPwd){
				mUserName=nName;
				mPassword=nPwd;
			}
			public void SetUserIpAndPort(String nIp,short nPort){
				mUserIp=nIp;
				mPort=nPort;
			}
			public void setAccountIndex(int nAccountIndex,String nAccountName){
				accountIndex=nAccountIndex;
				accountName=nAccountName;
			}
			public void setUnique(byte[] nUnique){
					mUniqueId=nUnique;
			}
			/**
			 * Throws a NullPointerException if neither loader has been started. Passing false
			 * makes the login loader return at its next check, while the backup path reads no such
			 * flag.
			 */
			public void SetContinueStatus(boolean nStatus){
				mCommunicationThread.setThreadContinueStatus(nStatus);
			}			
			/**
			 * Blocking load used by the backup thread, so it must stay off the main thread. It
			 * returns true only when the device, status, button-name, mode and zone fetches
			 * succeed, and on each failure it posts 1 to mHandler and returns false. The camera
			 * and alarm-zone replies never cause a failure.
			 */
			public boolean updateSystemData(){
				myLog("start updateSystemData");
				SmartSocket.InitUDP();
				myLog("InitUDP successed"); 
				myLog("mRemoteLogin"+mRemoteLogin);
				
				if(mRemoteLogin){
					byte nCmsIndex=0;    //连接的云端服务器索引
					byte[] nUserName=mUserName.getBytes();
					byte[] nPassword=mPassword.getBytes();

					// An empty name or password fails at once with message 1, without any network
					// traffic.
					if((0==nUserName.length)||(0==nPassword.length)){
						mHandler.sendEmptyMessage( 1);
						return false;
					}
					mUniqueId=new byte[2];
					mUniqueId[0]=-1;
					for(int i=0;i<=10;i++){
					mUniqueId=SmartSocket.GetUserNameAndPassword(nCmsIndex,nUserName,nPassword);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// A first byte of -1 means no reply, and -23 means a successful login. On
						// success, bytes 1..6 are the device id and replace the raw reply; any other
						// reply is a refusal and is marked as no reply. Each of the up to 11
						// attempts waits 100 ms, so a failure takes at least 1.1 s.
						if( -1==mUniqueId[0]){
							continue;
						}else{
							if(mUniqueId[0]!=-23){
								mUniqueId[0]=-1;
								continue;
						}else{
							byte[] nId=new byte[6];
							for(int j=0;j<6;j++){
								nId[j]=mUniqueId[j+1];
							}
							mUniqueId=nId;
							break;
						}
						}
					}		
				}else{
					// The local path leaves mUniqueId as it was, so the check below depends on a
					// value stored earlier, for example through setUnique. If it is null, the
					// check throws.
					mByteIp=mUserIp.getBytes();	
				}
				if(-1!=mUniqueId[0]){
					myLog("updateSystemData ip and port get success");
					// The alarm zones are fetched once with no retry, and their reply is not
					// checked before being kept.
					mAlarmDevInfoParam[0]=-1;
					if(mRemoteLogin){	
						mAlarmDevInfoParam=SmartSocket.PToSGetAlarmZone(mUniqueId);		
					}else{
						mAlarmDevInfoParam=SmartSocket.GetAlarmZoneInfo(mByteIp,  mPort);
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					myLog("GetAlarmZoneInfo data get success");
					boolean nGetElectricState=false;	
					mElectricParam[0]=-1;
					for(int i=0;i<=10;i++){										
						if(mRemoteLogin){		
							mElectricParam=SmartSocket.PToSGetElectric(mUniqueId);
						}else{
							mElectricParam=SmartSocket.GetElectricFile(mByteIp,mPort);
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// A device reply counts as valid once its first byte is non-negative. Each
						// of the up to 11 tries is followed by a 100 ms sleep.
						if(mElectricParam[0]<0||128<=mElectricParam[0]){
							continue;
						}else{
							nGetElectricState=true;
							break;
						}
					}
					if(false==nGetElectricState){
						mHandler.sendEmptyMessage( 1);
						myLog("updateSystemData device data false");
						return false;
					}	
					myLog("updateSystemData device data get success");
					boolean nGetElectricStatusParamState=false;
						mElectricStatusParam[0]=-1;
						for(int i=0;i<=10;i++){
							if(mRemoteLogin){		
								mElectricStatusParam=SmartSocket.PToSGetElectricStatus(mUniqueId);
							}else{
								mElectricStatusParam=SmartSocket.GetElectricStatusFile(mByteIp,mPort);
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Only a first byte of exactly -1 counts as no reply, so other
							// negative values are accepted as status data.
							if(-1==mElectricStatusParam[0]){
								continue;
							}else{
								nGetElectricStatusParamState=true;
								break;
							}
						}
						if(false==nGetElectricStatusParamState){
							myLog("GetElectricStatusFile failed");
							mHandler.sendEmptyMessage( 1);
							myLog("updateSystemData device state data false");
							return false;
						}
						myLog("updateSystemData device state data get success");
					// The camera loop stops at the first non-negative first byte. After 11
					// failures it keeps the last reply and carries on.
					mCameraInfoParam[0]=-1;
					for(int i=0;i<=10;i++){										
						if(mRemoteLogin){		
							mCameraInfoParam=SmartSocket.PToSGetVideoInfo(mUniqueId); 
						}else{
							mCameraInfoParam=SmartSocket.GetVideoInfo(mByteIp,mPort);
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(mCameraInfoParam[0]<0){
							continue;
						}else{
							break;
						}
					}
					myLog("updateSystemData video data get success");
					boolean nGetAirBtnNameParamState=false;
						mAirBtnNameParam[0]=-1;
						for(int i=0;i<=10;i++){
							if(mRemoteLogin){		
								mAirBtnNameParam=SmartSocket.PToSGetAirNameInfo(mUniqueId);
							}else{
								mAirBtnNameParam=SmartSocket.GetAirNameInfo(mByteIp,mPort);
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(-1==mAirBtnNameParam[0]){
								continue;
							}else{
								nGetAirBtnNameParamState=true;
								break;
							}
						}
						if(false==nGetAirBtnNameParamState){
							mHandler.sendEmptyMessage( 1);
							myLog("updateSystemData air btn name data false");
							return false;
						}
					myLog("updateSystemData air btn name data get success");
					boolean nGetModeState=false;
						// The mode fetch uses -2 as its no-reply marker and retries only on that
						// exact value.
						mModeParam[0]=-2;
						for(int i=0;i<=10;i++){
							if(mRemoteLogin){		
								mModeParam=SmartSocket.PToSGetElectricMode(mUniqueId);
							}else{
								mModeParam=SmartSocket.GetElectricModeFile(mByteIp,mPort);
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(-2==mModeParam[0]){
								continue;
							}else{
								nGetModeState=true;
								break;
							}
						}
						if(false==nGetModeState){
							mHandler.sendEmptyMessage(1);
							myLog("updateSystemData mode data false");
							return false;
						}
					myLog("updateSystemData mode data get success");
					boolean nGetZoneInfoState=false;
						mAreaInfoParam[0]=-1;
						for(int i=0;i<=10;i++){
							if(mRemoteLogin){		
								mAreaInfoParam=SmartSocket.PToSGetElectricZone(mUniqueId);	
							}else{
								mAreaInfoParam=SmartSocket.GetZoneInfo(mByteIp,mPort);	  
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Unlike the status and button-name fetches, any negative first byte
							// here makes the zone fetch retry.
							if(mAreaInfoParam[0]<0){
								continue;
							}else{
								nGetZoneInfoState=true;
								break;
							}
						}
						if(false==nGetZoneInfoState){
							mHandler.sendEmptyMessage(1);
							myLog("updateSystemData area data false");
							return false;
						}
					myLog("updateSystemData area data get success");
					// Runs only after every required reply has arrived, so the data objects are
					// never fed a partial set from this method.
					updateShowData();
					return true;
				}else{
					mHandler.sendEmptyMessage(1);
					return false;
				}
					
			}
				/**
				 * Parses the cached replies into the area, style, camera, mode and alarm objects.
				 * Area and style data read the same zone, device and status buffers, so both views
				 * come from one load. Area data applies status after sequencing, and style data
				 * applies it before.
				 */
				public void updateShowData(){
					myLog("start updateShowData");
					mAreaData.refreshAreaInfo(mAreaInfoParam);
					mAreaData.refreshAreaElectricInfo(mElectricParam); 
					mAreaData.refreshAirBtnName(mAirBtnNameParam); 
					mAreaData.updateAreaSequence();
					mAreaData.updateElectricSequence();
					mAreaData.refreshElectricStatus(mElectricStatusParam);
					myLog("area data update successed");
					mTypeData.refreshAreaInfo(mAreaInfoParam);
					mTypeData.refreshAreaElectricInfo(mElectricParam); 
					mTypeData.refreshElectricStatus(mElectricStatusParam);
					mTypeData.updateAreaSequence();
					mTypeData.updateElectricSequence();
					myLog("type data update successed");
					mCameraData.refreshCameraData(mCameraInfoParam); 
					myLog("camera data update successed");
					mModeData.refreshModeData(mModeParam);
					myLog("mode data update successed");
					mAlarmData.updateAlarmData(mAlarmDevInfoParam);
				}
				/**
				 * Local-only backup of all 16 mode-control slots, 11 tries each. On the first slot
				 * that fails, it posts 1, clears the busy flag and returns false, leaving the
				 * earlier slots replaced. On success, the busy flag clears 5 s later.
				 */
				private boolean updateModeControlBackupData(){
					boolean nResult=false;
					mGetElectricStatusConnecting=true;
					mSendHandler.removeMessages(SEND_CONTROL_DATA);
					for(int i=0;i<16;i++){
						// Each slot gets a fresh buffer marked -1, so a slot whose tries all fail
						// is detected by the check after the inner loop.
						byte[] nParam=new byte[1000];
						nParam[0]=-1;
						for(int j=0;j<=10;j++){								
							nParam=SmartSocket.GetElectricModeConFile(mByteIp,mPort, i);
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(nParam[0]<0){
								continue;
							}else{
								// Each fetched slot replaces the buffer preallocated in
								// initDataControl, so the list keeps its 16 entries.
								mModeControlParamList.set(i,nParam);
								break;
							}
						}
						if(nParam[0]<0){
							mHandler.sendEmptyMessage(1);
							mGetElectricStatusConnecting=false;
							return nResult;
						}
	
					}
					mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_LONG);
					return true;
				}
				/**
				 * Always returns 0. The network check and the toast run on the caller's thread,
				 * and only the send itself runs on the cached pool.
				 */
				public int SendElectricCon(byte[] nCmd){
					mGetElectricStatusConnecting=true;
					mSendHandler.removeMessages(SEND_CONTROL_DATA);
					boolean isLegal=NetworkProber.isNetLegal(mContext);
					if(!isLegal){
						Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show(); 
						mGetElectricStatusConnecting=false;
					}else{
						mSendControlExecutor.execute(new SendElectricConThread(nCmd));
						mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
						
					}
					return 0;
			}
			
			private class SendElectricConThread extends  Thread
			{
				/**
				 * Fixed 8-byte command. A longer cmd throws ArrayIndexOutOfBoundsException in the
				 * constructor on the caller's thread, and a shorter one leaves the trailing bytes
				 * 0.
				 */
				byte[] nCmd=new byte[8];
				public SendElectricConThread(byte[] cmd){
					int nSize=cmd.length;
					for(int i=0;i<nSize;i++){
						nCmd[i]=cmd[i];
					}
				}
				@Override
				public void run() {				
					if(mRemoteLogin){		
						byte[] nRemoteCmd=new byte[5];
						// Remote form: byte 2 is passed as the device number and bytes 3..7 as a
						// 5-byte payload. For example, {a, b, 5, c1, c2, c3, c4, c5} sends device
						// 5 with payload c1..c5.
						System.arraycopy(nCmd, 3, nRemoteCmd, 0, 5);
						SmartSocket.PToSContrlCMD(nCmd[2], mUniqueId, nRemoteCmd);
					}else{
						// Local form: all 8 bytes are sent as they are to the stored IP and port.
						SmartSocket.SendElectric(mByteIp, mPort,nCmd, nCmd.length);
					}
					System.out.println("电器编号" + nCmd[2]);
				}
			}
	
			/**
			 * Local-only add that posts 5012 on success and 5013 on failure, including when the
			 * network check fails.
			 */
			public void AddElectric(final byte[]nElectricInfo){
				mGetElectricStatusConnecting=true;
				mSendHandler.removeMessages(SEND_CONTROL_DATA);
				boolean isLegal=NetworkProber.isNetLegal(mContext);
			    if(!isLegal){				        	
		        	Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
		        	mGetElectricStatusConnecting=false;
		        	mHandler.sendEmptyMessage(5013);
			    }else{				 
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {	
							System.out.println("wo kao !");
							int error = SmartSocket.AddElectricInfo(mByteIp, mPort,
									nElectricInfo, nElectricInfo.length);
							// Negative means failure, and zero or positive means success. The
							// Down* methods instead treat zero as failure.
							if (error < 0) {
								mHandler.sendEmptyMessage(5013);
							} else{
								mHandler.sendEmptyMessage(5012);
							}
						}
				});
				mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
			    }
			}
			/**
			 * Posts 5016 on a non-negative result and 5017 on a negative result or a failed
			 * network check.
			 */
			public void EditElectricInfo(final byte[]nElectricInfo,final int nCode){
				mGetElectricStatusConnecting=true;
				mSendHandler.removeMessages(SEND_CONTROL_DATA);
				boolean isLegal=NetworkProber.isNetLegal(mContext);
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
					mGetElectricStatusConnecting=false;
					mHandler.sendEmptyMessage(5017);
				}else{
					// The task sends its own arguments, so a second call made before the single
					// executor reaches this task does not change what it sends.
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {				
							int error=SmartSocket.EditElectricInfo(mByteIp, mPort, nElectricInfo,nCode);
						if(error<0){
							mHandler.sendEmptyMessage(5017);
						}else{
							mHandler.sendEmptyMessage(5016);
						}
					}
				
					});
					mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
				}
			}
			/**
			 * Posts 5018 on a non-negative result and 5019 on a negative result or a failed
			 * network check.
			 */
			public void DelElectricInfo(final int nCode){	
				mGetElectricStatusConnecting=true;
				mSendHandler.removeMessages(SEND_CONTROL_DATA);
				boolean isLegal=NetworkProber.isNetLegal(mContext);
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
					mGetElectricStatusConnecting=false;
					mHandler.sendEmptyMessage(5019);
				}else{       
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {
							int error=SmartSocket.DelElectricInfo(mByteIp, mPort,nCode);
					if(error<0){
						mHandler.sendEmptyMessage(5019);
					}else{
						mHandler.sendEmptyMessage(5018);
					}	
				}
			});
					mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
				}
			}
			/**
			 * Tries the download up to 10 times, sleeping 500 ms after each non-positive result,
			 * so a failure holds the single executor for about 5 s and delays queued edits and
			 * polls. Posts 5022 on success and 5023 on failure.
			 */
			public void DownElectricFile(final byte[]nElectricInfo){
				mGetElectricStatusConnecting=true;
				mSendHandler.removeMessages(SEND_CONTROL_DATA);
				boolean isLegal=NetworkProber.isNetLegal(mContext);
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
					mGetElectricStatusConnecting=false;
					mHandler.sendEmptyMessage(5023);
				}else{
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {
							boolean nGetState=false;
							for(int i=0;i<10;i++){
								int error=SmartSocket.DownElectricFile(mByteIp, mPort, nElectricInfo, nElectricInfo.length);
								if(error<=0){
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}else{
									nGetState=true;
									break;
								}
							}
							if(nGetState){
								mHandler.sendEmptyMessage(5022);
							}else{
								mHandler.sendEmptyMessage(5023);
							}
						}
				});
					mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
				}
			}
			/**
			 * Same 10-try, 500 ms retry as the downloads. Posts 5014 when a try returns a positive
			 * value and 5015 otherwise.
			 */
			public void setAlarmZoneInfo(final byte[] zoneInfo,final int nIndex){	
				mGetElectricStatusConnecting=true;
				mSendHandler.removeMessages(SEND_CONTROL_DATA);
				boolean isLegal=NetworkProber.isNetLegal(mContext);
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
					mGetElectricStatusConnecting=false;
					mHandler.sendEmptyMessage(5015);
				}else{       
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {
							boolean nGetState=false;
							for(int i=0;i<10;i++){
								int error=SmartSocket.SetAlarmZoneInfo(mByteIp, mPort,zoneInfo,nIndex);
								if(error<=0){
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}else{
									nGetState=true;
									break;
								}
							}
							if(nGetState){
								mHandler.sendEmptyMessage(5014);
							}else{
								mHandler.sendEmptyMessage(5015);
							}	
				}
			});
					mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
				}
			}
			/**
			 * Returns 0 at once and posts no result message, so the caller cannot learn whether
			 * the add reached the device. EditArea and DelArea behave the same.
			 */
			public int AddArea(final byte[] zoneInfo){
					mGetElectricStatusConnecting=true;
					mSendHandler.removeMessages(SEND_CONTROL_DATA);
					boolean isLegal=NetworkProber.isNetLegal(mContext);
					if(!isLegal){
						Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show(); 
						mGetElectricStatusConnecting=false;	
					}else{
						mSingleExecutor.execute(new Runnable(){
							@Override
							public void run() {				
								SmartSocket.AddZoneInfo(mByteIp, mPort, zoneInfo);
						}
					});
						mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
					}
					return 0;
			}
			public int EditArea(final byte[] zoneInfo,final int index){
				mGetElectricStatusConnecting=true;
				mSendHandler.removeMessages(SEND_CONTROL_DATA);
				boolean isLegal=NetworkProber.isNetLegal(mContext);	
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
					mGetElectricStatusConnecting=false;		
				}else{
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {			
							SmartSocket.EditZoneInfo(mByteIp, mPort,zoneInfo, index);
					}
				});
					mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
			}
				return 0;
			}
			public int DelArea(final int index){
				mGetElectricStatusConnecting=true;
				mSendHandler.removeMessages(SEND_CONTROL_DATA);
				boolean isLegal=NetworkProber.isNetLegal(mContext);
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
					mGetElectricStatusConnecting=false;		
				}else{
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {				
							SmartSocket.DelZoneInfo(mByteIp, mPort, index);
						}
					});
					mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
				}
				return 0;
			}
			/**
			 * Downloads the zone table with up to 10 tries 500 ms apart. Posts 5024 on success and
			 * 5025 on failure.
			 */
			public void DownArea(final byte[]nAreaInfo){
				mGetElectricStatusConnecting=true;
				mSendHandler.removeMessages(SEND_CONTROL_DATA);
				boolean isLegal=NetworkProber.isNetLegal(mContext);
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
					mGetElectricStatusConnecting=false;
					mHandler.sendEmptyMessage(5025);
				}else{
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {
							boolean nGetState=false;
							for(int i=0;i<10;i++){
								int error=SmartSocket.DownZoneInfo(mByteIp, mPort, nAreaInfo, nAreaInfo.length);	
								if(error<=0){
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}else{
									nGetState=true;
									break;
								}
							}
							if(nGetState){
								mHandler.sendEmptyMessage(5024);
							}else{
								mHandler.sendEmptyMessage(5025);
							}	
					}
			});
					mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
				}
			}
			/**
			 * mModeParam is replaced before the send is queued, so getModeDataParam returns the
			 * new table even if all 10 tries fail. Posts 5006 on success and 5007 on failure.
			 */
			public void DownElectricModeFile(final byte[]nModeInfo){
				mGetElectricStatusConnecting=true;
				mSendHandler.removeMessages(SEND_CONTROL_DATA);
				boolean isLegal=NetworkProber.isNetLegal(mContext);
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
					mGetElectricStatusConnecting=false;
					mHandler.sendEmptyMessage(5007);
				}else{
					mModeParam=nModeInfo; 
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {
							boolean nGetState=false;
							for(int i=0;i<10;i++){
								int nError=SmartSocket.DownElectricModeFile(mByteIp, mPort,nModeInfo, nModeInfo.length);
								if(nError<=0){
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}else{
									nGetState=true;
									break;
								}
							}
							if(nGetState){
								mHandler.sendEmptyMessage(5006);
							}else{
								mHandler.sendEmptyMessage(5007);
							}
					}
			});
					mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
				}
			}
			
			/**
			 * Only the single mModeControlParam buffer is replaced, and the 16-slot list stays as
			 * it was. Posts 5008 on success and 5009 on failure.
			 */
			public void DownElectricModeConFile(final byte[]nModeConInfo,final int nIndex){
				mGetElectricStatusConnecting=true;
				mSendHandler.removeMessages(SEND_CONTROL_DATA);
				boolean isLegal=NetworkProber.isNetLegal(mContext);
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
					mGetElectricStatusConnecting=false;
					mHandler.sendEmptyMessage(5009);
				}else{
					mModeControlParam=nModeConInfo;
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {
							boolean nGetState=false;
							for(int i=0;i<10;i++){
								int nError=SmartSocket.DownElectricModeConFile(mByteIp, mPort,nModeConInfo, nIndex);
								if(nError<=0){
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}else{
									nGetState=true;
									break;
								}
							}
							if(nGetState){
								mHandler.sendEmptyMessage(5008);
							}else{
								mHandler.sendEmptyMessage(5009);
							}	
					}
			});
					mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
				}
			}
			/**
			 * Blocking, local-only read of one mode-control slot on the caller's thread, taking up
			 * to about 1.1 s. The -4 marker is the only value that triggers a retry, and the last
			 * reply is returned even after 11 tries.
			 */
			public byte[] getModeControlParam(int nIndex){
				mModeControlParam[0]=-4;
				for(int i=0;i<=10;i++){								
					mModeControlParam=SmartSocket.GetElectricModeConFile(mByteIp,mPort, nIndex);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(-4==mModeControlParam[0]){
						continue;
					}else{
						break;
					}
				}
				return mModeControlParam;
			}
			/**
			 * Runs synchronously on the caller's thread, with no network check and no busy flag.
			 */
			public void SendModeCon(byte nModeIndex){
				if(mRemoteLogin){		 
					SmartSocket.PToCMSModeCon(nModeIndex, mUniqueId);
				}else{
					SmartSocket.SendModeCon(mByteIp, mPort,nModeIndex);
				}
			}
			/**
			 * Synchronous local call whose raw SmartSocket result is returned unchanged. The same
			 * holds for the delete and add below.
			 */
			public int EditVideoInfo(byte[]nVideoInfo,int nIndex){
				int nError=SmartSocket.EditVideoInfo(mByteIp, mPort,nVideoInfo, nIndex);
				return nError;
			}
			public int DelVideoInfo(int nIndex){
				int nError=SmartSocket.DelVideoInfo(mByteIp, mPort,nIndex);
				return nError;
			}
			public int AddVideoInfo(byte[]nVideoInfo){
				int nError=SmartSocket.AddVideoInfo(mByteIp, mPort,nVideoInfo);
				return nError;
			}
			/**
			 * Downloads the video table with up to 10 tries 500 ms apart. Posts 5026 on success
			 * and 5027 on failure.
			 */
			public void DownVideoInfo(final byte[]nVideoInfo){
				mGetElectricStatusConnecting=true;
				mSendHandler.removeMessages(SEND_CONTROL_DATA);
				boolean isLegal=NetworkProber.isNetLegal(mContext);			
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
					mGetElectricStatusConnecting=false;
					mHandler.sendEmptyMessage(5027);
				}else{
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {
							boolean nGetState=false;
							for(int i=0;i<10;i++){
								int nError=SmartSocket.DownVideoInfo(mByteIp, mPort,nVideoInfo, nVideoInfo.length);
								if(nError<=0){
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}else{
									nGetState=true;
									break;
								}
							}
							if(nGetState){
								mHandler.sendEmptyMessage(5026);
							}else{
								mHandler.sendEmptyMessage(5027);
							}	
					}
			});
					mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
				}
			}
			/**
			 * Synchronous local call, like the video edits, returning SmartSocket's result
			 * directly.
			 */
			public int EditAirName(byte[]nAirNameInfo,int nCode){
				int nError=SmartSocket.EditAirNameInfo(mByteIp, mPort,nAirNameInfo, nCode);
				return nError;
			}
			public int DelAirName(int nCode){
				int nError=SmartSocket.DelAirNameInfo(mByteIp, mPort,nCode);
				return nError;
			}
			public int AddAirName(byte[]nAirNameInfo){
				int nError=SmartSocket.AddAirNameInfo(mByteIp, mPort,nAirNameInfo);
				return nError;
			}
			/**
			 * Downloads the button names with up to 10 tries 500 ms apart. Posts 5028 on success
			 * and 5029 on failure.
			 */
			public void DownAirName(final byte[]nAirNameInfo){
				mGetElectricStatusConnecting=true;
				mSendHandler.removeMessages(SEND_CONTROL_DATA);
				boolean isLegal=NetworkProber.isNetLegal(mContext);
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
					mGetElectricStatusConnecting=false;
					mHandler.sendEmptyMessage(5029);
				}else{
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {
							boolean nGetState=false;
							for(int i=0;i<10;i++){
								int nError=SmartSocket.DownAirNameInfo(mByteIp, mPort,nAirNameInfo, nAirNameInfo.length);
								if(nError<=0){
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}else{
									nGetState=true;
									break;
								}
							}
							if(nGetState){
								mHandler.sendEmptyMessage(5028);
							}else{
								mHandler.sendEmptyMessage(5029);
							}	
					}
			});
					mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(SEND_CONTROL_DATA),DELAYTIME_SHORT);
				}
			}
			/**
			 * Synchronous on the caller's thread. The remote or local form is chosen by
			 * mRemoteLogin, and its result is returned unchanged.
			 */
			public int ArmOrDisarm(byte nAlarmInfo){
				int nError;
				if(mRemoteLogin){		 
					nError= SmartSocket.PToCMSArmCon(nAlarmInfo, mUniqueId);
				}else{
					nError=SmartSocket.ArmOrDisarm(mByteIp, mPort,nAlarmInfo);
				}
				return nError;
			}
			/**
			 * Local only. The caller supplies the time bytes, such as those from getCurrentTime.
			 */
			public byte[] GetSystemDevID(byte[] nSystemTime){

					return SmartSocket.GetSystemDevID(mByteIp, mPort,nSystemTime);	
	
		
			}
			/**
			 * Reads the phone list on the single executor without touching the busy flag. Posts
			 * 5001 when a reply with a non-negative first byte arrives within 11 tries, otherwise
			 * 5002. The reply stays in mUserPhoneParam for getUserPhoneParam.
			 */
			public void GetUserPhone(){	
			
				boolean isLegal=NetworkProber.isNetLegal(mContext);
					if(!isLegal){
						Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
						mHandler.sendEmptyMessage(5002);
						return;
					}
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {			
							boolean nGetStatus=false;
						mUserPhoneParam[0]=-1;
						for(int i=0;i<=10;i++){
							mUserPhoneParam=SmartSocket.GetUserPhone(mByteIp, mPort);
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(mUserPhoneParam[0]<0){
								continue;
							}else{
								nGetStatus=true;
								break;
							}
						}
						if(nGetStatus){
							mHandler.sendEmptyMessage(5001);
						}else{
							mHandler.sendEmptyMessage(5002);
						}
					}
			});
			}
			/**
			 * A failed network check shows only a toast and posts nothing. The task reads the
			 * static mUserPhoneParam when it runs, so a later SetUserPhone or a GetUserPhone reply
			 * that lands first changes what is sent. Posts 5020 on a positive result, otherwise
			 * 5021.
			 */
			public void SetUserPhone(byte[]nPhoneInfo){
 				boolean isLegal=NetworkProber.isNetLegal(mContext);
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();
				}else{
				mUserPhoneParam=nPhoneInfo;
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {	
							int nError=SmartSocket.SetUserPhone( mByteIp,  mPort,mUserPhoneParam);
						if(nError>0){
							mHandler.sendEmptyMessage(5020);
						}else{
							mHandler.sendEmptyMessage(5021);
						}
					}
			});
				}
			}
			/**
			 * Posts SmartSocket's result itself as the message code, so mHandler must handle
			 * whatever values that call returns. Posts 5004 when the network check fails.
			 */
			public void RegUserInformation(byte[]nRegisterInfo){
				
				boolean isLegal=NetworkProber.isNetLegal(mContext);
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();	
					mHandler.sendEmptyMessage(5004);
				}else{
					mRegisterParam=nRegisterInfo;
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {		
							int nGetStatus=SmartSocket.EditUserInformation(mRegisterParam);
							// mRegisterParam is shared with EditUserInformation and read when the
							// task runs, not when it was queued.
							mHandler.sendEmptyMessage(nGetStatus);
					}
			});
				}
			}
			/**
			 * Only a result of exactly 1 counts as success (5010). Every other value, or a failed
			 * network check, gives 5011.
			 */
			public void EditUserInformation(byte[]nEditPwdInfo){
				
				boolean isLegal=NetworkProber.isNetLegal(mContext);
				if(!isLegal){
					Toast.makeText(mContext,mContext.getText(R.string.network_connection_failed), Toast.LENGTH_LONG).show();	
					mHandler.sendEmptyMessage(5011);
				}else{
					mRegisterParam=nEditPwdInfo;
					mSingleExecutor.execute(new Runnable(){
						@Override
						public void run() {			

						int nGetStatus=SmartSocket.PToCMSEditUserPassword(mRegisterParam);
						if(1==nGetStatus){
							mHandler.sendEmptyMessage(5010);
						}else{
							mHandler.sendEmptyMessage(5011);
						}
					}
			});
				}
			}
			/**
			 * The data objects are static and shared, so every caller gets the same instance,
			 * which is null before initDataControl.
			 */
			public AreaData getAreaData(){
				return mAreaData;
			}
			public AccountData getAccountData(){
				return mAccountData;
			}
			public RecommendedData getRecommendedData(){
				return recommendedData;
			}
			public FatbalanceAccountData getFatbalanceAccountData(){
				return mFatbalanceAccountData;
			}
			public CameraData getCameraData(){
				return mCameraData;
			}
			public ModeData getModeData(){
				return mModeData;
			}
			public AlarmData getAlarmData(){
				return mAlarmData;
			}
			public StyleData getTypeData(){
				return mTypeData;
			}
			public byte[] getUserPhoneParam(){
				return mUserPhoneParam;
			}
			public String getStringIp(){
				return mUserIp;	
			}
			  public short getPort(){
				 return mPort; 
			    }
			public String getUserName(){
				return mUserName;	
			}
			public String getUserPwd(){
				return mPassword;	
			}
			/**
			 * These getters return the live buffers. After a load they are the arrays SmartSocket
			 * returned, and any change a caller makes is seen by every user.
			 */
			public  byte[] getAreaDataParam(){
				return mAreaInfoParam;
			}
			public  byte[] getModeDataParam(){
				return mModeParam;
			}
			public ArrayList<byte[]> getModeControlDataParam(){
				return mModeControlParamList;
			}
			public  byte[] getCameraDataParam(){
				return mCameraInfoParam;
			}
			public  byte[] getAirBtnNameDataParam(){
				return mAirBtnNameParam;
			}
			public  byte[] getElectricDataParam(){
				return mElectricParam;
			}
			public  byte[] getElectricStatusDataParam(){
				return mElectricStatusParam;
			}
			public  byte[] getAlarmDataParam(){
				return mAlarmDevInfoParam;
			}
			public JsonData getJsonData(){
				return mJsonData;
			}
		
			
			/**
			 * Latest raw alarm reply. Each poll task replaces it before parsing.
			 */
			private static byte[] mRefreshAlarmInfoParam;

			/**
			 * Daemon thread, so it does not keep the process's VM from exiting. Its constructor
			 * sets the run flag to true, which overrides any earlier
			 * setGetAlarmRefreshDataRunState(false).
			 */
			private  class RefreshAlarmInfoThread extends Thread{
					public RefreshAlarmInfoThread(){
					setDaemon(true);
					mGetAlarmRefreshDataRunState=true;
					SmartHomeLog.ActivityStartLog("init getalarm thread");
				}
				@Override
					public void run() {
						// The 1 s wait before the first poll gives a loader time to fill the
						// buffers used below.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Each pass queues one poll task, but only when the network check passes,
						// and then sleeps 3 s. Tasks wait behind any queued edits on the single
						// executor, so several polls can be pending at once.
						while(mGetAlarmRefreshDataRunState){
							boolean isLegal = NetworkProber.isNetLegal(mContext);
							if (isLegal) {
								   mGetElectricStatusConnecting=true;
                                   System.out.println("无线程正在执行");
								mSingleExecutor.execute(new Runnable() {  
									@Override 
									public void run() {
										System.out.println("start to refreshalarminfo");
										mRefreshAlarmInfoParam = new byte[1000];
										if(mRemoteLogin){
											mRefreshAlarmInfoParam=SmartSocket.PToSGetAlarmInfo(mUniqueId);
										}else{
											mRefreshAlarmInfoParam=SmartSocket.GetAlarmCode(mByteIp, mPort);
										}
										// At least 14 bytes are required, because bytes 5, 6 and
										// 13 are read below.
										if(mRefreshAlarmInfoParam.length>=14){
											boolean nAlarmState=mAlarmData.refreshAlarmInfo(mRefreshAlarmInfoParam);
											if(nAlarmState){
											mAlaHandler.sendEmptyMessage(5);
											}
											mAlaHandler.sendEmptyMessage(7);												
											// The status index is little-endian. For example,
											// bytes 5 = 0x10 and 6 = 0x02 give 0x0210 = 528.
											int nElectricIndex=byte2short(new byte[]{mRefreshAlarmInfoParam[5],mRefreshAlarmInfoParam[6]});
											System.out.println("get electric status index"+ nElectricIndex);
											System.out.println("get alarm status "+String.format("%d",mRefreshAlarmInfoParam[13]));
											// Status is refetched only when the index changed,
											// with one try per poll.
											if(mOldElectricIndex!=nElectricIndex){
											    mElectricStatusParam[0]=-1;		
										        if(mRemoteLogin){
													mElectricStatusParam=SmartSocket.PToSGetElectricStatus(mUniqueId);
												}else{
													mElectricStatusParam=SmartSocket.GetElectricStatusFile(mByteIp,mPort);
												}	   												
												// The logging loop reads 40 bytes, so a status reply
												// with a non-negative first byte must be at least 40
												// bytes long.
												// The index is recorded once its status arrived, so a
												// failed fetch is tried again at the next poll.
												if(mElectricStatusParam[0]>=0){
													mOldElectricIndex=nElectricIndex;
													String nStrArray="";
													for(int i=0;i<40;i++){
														nStrArray+=String.format("%d", mElectricStatusParam[i]);
													}
													System.out.println("new electric status index"+ mOldElectricIndex);
														
											mAreaData.refreshElectricStatus(mElectricStatusParam);
										mAlaHandler.sendEmptyMessage(6);
                                        }
								    	}
										}
										// Runs after every poll task, including a short reply, so
										// polling clears the busy flag even while a send's delayed
										// clear is still pending.
										mGetElectricStatusConnecting = false;
									}
								});
							}
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						SmartHomeLog.ActivityStartLog("finish getalarm thread");
				}	
				/**
				 * Has the same effect as setGetAlarmRefreshDataRunState(false): the loop exits
				 * after its current sleep.
				 */
				public void cancel(){	
							mGetAlarmRefreshDataRunState=false;
				}
			}
			/**
			 * Runs one of the two blocking loads chosen by mStartThread. Nothing follows the
			 * switch, so a break and a return inside a case both end the thread.
			 */
			private class CommunicationThread extends Thread{
				int mStartThread=-1;
				boolean CONTINUE_RUN_STATUS=true;
				public CommunicationThread(int nThread){
					mStartThread=nThread;
				}
				public void setThreadContinueStatus(boolean nStatus){
					CONTINUE_RUN_STATUS=nStatus;
				}
			
				@Override
				public void run()  {
					switch(mStartThread){
					case START_GET_LOGIN_DATA_THREAD:
						boolean nGetZoneInfoState=false;
						boolean nGetModeState=false;   
						boolean nGetElectricState=false; 
						boolean nGetAirBtnNameParamState=false;
						boolean nGetElectricStatusParamState=false;
					
						myLog("mRemoteLogin"+mRemoteLogin);
						// The remote login sends the current mUniqueId as a lowercase hex string
						// in place of a user name, so setUnique must run before getLoginData. For
						// example, {0x0A, (byte)0xFF} becomes "0aff".
						if(mRemoteLogin){
							SmartSocket.InitUDP();
							byte nCmsIndex=0;    //连接的云端服务器索引
							byte[] nUserName=mUserName.getBytes();
							byte[] nPassword=mPassword.getBytes();

							if((0==nUserName.length)||(0==nPassword.length)){
								mHandler.sendEmptyMessage( 1);
								return ;
							}
							// Static and reset at each remote attempt. The check after the else
							// branch relies on it only when mRemoteLogin is set.
							loginStatus=false;
							for(int i=0;i<=10;i++){		
								 byte[] unique=mUniqueId;
								 String uniqueStr="";
								 for(int j=0;j<unique.length;j++){
									 int temp=unique[j];
									 String hexStr="";
									 if(temp<0){
										 temp=temp+256;
									 }
									 if(Integer.toHexString(temp).length()==1){
										 hexStr="0"+Integer.toHexString(unique[j]);
									 }else{
										 hexStr=Integer.toHexString(temp);
									 }
									 uniqueStr=uniqueStr+hexStr;
								 }
								// The reply is kept only in mUniqueIdTemp, and a first byte of -23
								// means success. A refused login still ends the loop, because only
								// -1 leads to another try.
								byte[] mUniqueIdTemp=SmartSocket.GetUserNameAndPassword(nCmsIndex,uniqueStr.getBytes(),nPassword);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if( -1==mUniqueIdTemp[0]){
									continue;
								}else{
									if(mUniqueIdTemp[0]==-23){
										loginStatus=true;
									break;
								}
								}
							}		
						}else{
							mByteIp=mUserIp.getBytes();	
						}
						if(mRemoteLogin&&loginStatus==false){
							mHandler.sendEmptyMessage( 1);
							return;
						}
						myLog("updateSystemData ip and port get success");
						// The login loader fetches in a different order from updateSystemData:
						// camera, mode, zones, alarm zones, devices, status, a 1.5 s pause, then
						// button names.
						mCameraInfoParam[0]=-1;
							for(int i=0;i<=10;i++){									
								if(mRemoteLogin){		
									mCameraInfoParam=SmartSocket.PToSGetVideoInfo(mUniqueId); 
								}else{
									mCameraInfoParam=SmartSocket.GetVideoInfo(mByteIp,mPort);
								}
								// The continue flag is checked after each fetch and before its
								// sleep, so a cancel takes effect at the next fetch.
								if(false==CONTINUE_RUN_STATUS){
									return;
								}
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(mCameraInfoParam[0]<0){
									continue;
								}else{
									break;
								}
							}
							myLog("updateSystemData video data get success");
						if(false==CONTINUE_RUN_STATUS){
							return;
						}
							nGetModeState=false;
							mModeParam[0]=-2;
							for(int i=0;i<=10;i++){
								if(mRemoteLogin){		
									mModeParam=SmartSocket.PToSGetElectricMode(mUniqueId);
								}else{
									mModeParam=SmartSocket.GetElectricModeFile(mByteIp,mPort);
								}	
								if(false==CONTINUE_RUN_STATUS){
									return;
								}
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(-2==mModeParam[0]){
									continue;
								}else{
									nGetModeState=true;
									break;
								}
							}
							if(false==nGetModeState){
								mHandler.sendEmptyMessage( 1);
								break;
							}
						myLog("updateSystemData mode data get success");
						if(false==CONTINUE_RUN_STATUS){
							break;
						}
							nGetZoneInfoState=false;
							mAreaInfoParam[0]=-1;
							for(int i=0;i<=10;i++){
								if(mRemoteLogin){		
									mAreaInfoParam=SmartSocket.PToSGetElectricZone(mUniqueId);	
								}else{
									mAreaInfoParam=SmartSocket.GetZoneInfo(mByteIp,mPort);	 
								}
								if(false==CONTINUE_RUN_STATUS){
									return;
								}
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(mAreaInfoParam[0]<0){
									continue;
								}else{
									nGetZoneInfoState=true;
									break;
								}
							}
							if(false==nGetZoneInfoState){
								mHandler.sendEmptyMessage(1);
								myLog("updateSystemData area data false"); 
								break;
							}
						myLog("updateSystemData area data get success");
							// The alarm zones get a single attempt whose reply is not checked, as
							// in updateSystemData.
							mAlarmDevInfoParam[0]=-1;
						if(mRemoteLogin){	
							mAlarmDevInfoParam=SmartSocket.PToSGetAlarmZone(mUniqueId);		
						}else{
							mAlarmDevInfoParam=SmartSocket.GetAlarmZoneInfo(mByteIp,  mPort);
						}
						if(false==CONTINUE_RUN_STATUS){
							return;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						myLog("GetAlarmZoneInfo data get success");
						if(false==CONTINUE_RUN_STATUS){
							break;
						}
							nGetElectricState=false;
							mElectricParam[0]=-1;
							for(int i=0;i<=10;i++){	
								if(mRemoteLogin){		
									mElectricParam=SmartSocket.PToSGetElectric(mUniqueId);
								}else{
									mElectricParam=SmartSocket.GetElectricFile(mByteIp,mPort);
								}
								if(false==CONTINUE_RUN_STATUS){
									return;
								}
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(mElectricParam[0]<0||128<=mElectricParam[0]){
									continue;
								}else{
									nGetElectricState=true;
									break;
								}
							}
							if(false==nGetElectricState){
								mHandler.sendEmptyMessage( 1);
								myLog("updateSystemData device data false");
								break;
						}	
						myLog("updateSystemData device data get success");
						if(false==CONTINUE_RUN_STATUS){
							break;
						}
						nGetElectricStatusParamState=false;
						mElectricStatusParam[0]=-1;
						for(int i=0;i<=10;i++){
							if(mRemoteLogin){		
								mElectricStatusParam=SmartSocket.PToSGetElectricStatus(mUniqueId);
							}else{
								mElectricStatusParam=SmartSocket.GetElectricStatusFile(mByteIp,mPort);
							}
							if(false==CONTINUE_RUN_STATUS){
									return;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(-1==mElectricStatusParam[0]){
								continue;
							}else{
								nGetElectricStatusParamState=true;
								break;
							}
						}
						if(false==nGetElectricStatusParamState){
							myLog("GetElectricStatusFile failed");
							mHandler.sendEmptyMessage( 1);
							myLog("updateSystemData device state data false");
							break;
						}
						myLog("updateSystemData device state data get success");
							
						if(false==CONTINUE_RUN_STATUS){
							break;
						}
							// A 1.5 s pause separates the status fetch from the button-name fetch.
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							nGetAirBtnNameParamState=false;
							mAirBtnNameParam[0]=-1;
							for(int i=0;i<=10;i++){
								if(mRemoteLogin){		
									mAirBtnNameParam=SmartSocket.PToSGetAirNameInfo(mUniqueId);
								}else{
									mAirBtnNameParam=SmartSocket.GetAirNameInfo(mByteIp,mPort);
								}
								if(false==CONTINUE_RUN_STATUS){
										return;
								}
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(-1==mAirBtnNameParam[0]){
									continue;
								}else{
									nGetAirBtnNameParamState=true;
									break;
								}
							}
							if(false==nGetAirBtnNameParamState){
								mHandler.sendEmptyMessage( 1);
								myLog("updateSystemData air btn name data false");
								break;
							}
								myLog("updateSystemData air btn name data get success");
							if(false==CONTINUE_RUN_STATUS){
									break;
							}
								updateShowData();
							// After a local login, reads the device id and saves it as decimal
							// text in the account at accountIndex. For example, {1, 2, 3, -1, 0,
							// 16} becomes "1,2,3,255,0,16". A reply longer than 6 bytes overflows
							// uniques, and a shorter one leaves zeros.
							if(false==mRemoteLogin){
								byte[] unique=SmartSocket.GetSystemDevID(mUserIp.getBytes(),mPort,getCurrentTime());
								 int[] uniques=new int[6];
								 for(int i=0;i<unique.length;i++){
									 int temp=unique[i];
									 if(temp<0){
										 temp=temp+256;
									 }
									 uniques[i]=temp;
								 }
							
								 String mAccountUserName=String.format("%d", uniques[0]);
								 mAccountUserName+=","+String.format("%d", uniques[1]);
								 mAccountUserName+=","+String.format("%d", uniques[2]);
								 mAccountUserName+=","+String.format("%d", uniques[3]);
								 mAccountUserName+=","+String.format("%d", uniques[4]);
								 mAccountUserName+=","+String.format("%d", uniques[5]);
							
							 mAccountData.setEditAccountIndex(accountIndex);
							 mAccountData.updateAccount(accountName, mAccountUserName, mPassword, mUserIp, mPort.toString());
							 // mUniqueId becomes the raw id reply, so a later remote call uses
							 // this device id.
							 mUniqueId=unique;
							} 
								myLog("send return handler mHandler"+String.valueOf(mHandler));
	   								// Message 2 reports a completed login load. Every failure path
	   								// has already posted 1 and ended the thread.
	   								mHandler.sendEmptyMessage(2);
                     break;
					// Message 2 is sent only when both the full update and all 16 mode-control
					// slots load. Otherwise the failing step has already posted 1.
					case START_GET_BACKUP_DATA_THREAD:	
						if(updateSystemData()){
							myLog("updateSystemData success");
								if(updateModeControlBackupData()){			
									System.out.println("updateModeControlBackupData success");
										mHandler.sendEmptyMessage(2);
										}
								}
							break;

								
					default:
						break;
					}
				}
			}
			/**
			 * Sends every trace to the shared MyLog under the tag "test".
			 */
			public void myLog(String nLog){
				MyLog.d("test", nLog);
			}
			private static MyLog mMyLog;
		
		
	/**
	 * Byte 0 is the low byte, masked to 0..255, and byte 1 is the high byte, sign-extended by the
	 * shift. For example, {0x34, 0x12} gives 4660, and {0x00, (byte)0x80} gives -32768.
	 */
	public static int byte2short(byte[] res){
		return (res[1]<<8)|(res[0]&0xff);
	}
	/**
	 * Builds six bytes from the device's default time zone: the year modulo 100, the month
	 * converted from 0-based to 1..12, then day, hour, minute and second. Each value fits in a
	 * byte without wrapping.
	 */
	public static byte[] getCurrentTime(){
		SimpleDateFormat formatter  =   new  SimpleDateFormat("yyyyMMddHHmmss");       
		Date   curDate  =new   Date(System.currentTimeMillis());//获取当前时间  
		int   year=curDate.getYear()%100;
		int   month=curDate.getMonth()+1;
		int   date=curDate.getDate();
		int   hours=curDate.getHours();
		int   minutes=curDate.getMinutes();
		int   sec=curDate.getSeconds();
		byte[] nTime=new byte[]{
				(byte)year,
				(byte)month,
				(byte)date,
				(byte)hours,
				(byte)minutes,
				(byte)sec
		};
		return  nTime;
	}
}
