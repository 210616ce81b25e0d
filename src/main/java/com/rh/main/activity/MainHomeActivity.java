/*
 * Shows a grid of eight menu buttons and keeps the alarm poller in DataControl pointed at this
 * screen's handler. The poller posts message 5 for a new alarm, which becomes a system
 * notification, and messages 1 and 2 when a data refresh fails or succeeds. When the activity is
 * recreated with saved state, it copies the saved login details into a new DataControl, opens
 * SplashActivity and finishes. A connectivity receiver, registered in onCreate and removed in
 * onDestroy, passes each network change to NetworkProber. The Back key and the exit cell each need
 * two presses within 2000 ms to close the app.
 */
package com.rh.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bratetor.data.AlarmData;
import com.bratetor.data.DataControl;
import com.bratetor.data.NetworkProber;
import com.bratetor.data.SmartHomeLog;
import com.rh.main.R;

public class MainHomeActivity extends Activity {
	/**
	 * Created in initHandle. Until then it is null, so it must exist before it is handed to
	 * DataControl.
	 */
	private Handler mHandler;
	/**
	 * Set only on a fresh start in onCreate. updateAlarm reads the refreshed alarm entries from
	 * it.
	 */
	private AlarmData mAlarmData;
	private ProgressDialog pd;
	/**
	 * Chooses between the first-start path and a later refresh for messages 1 and 2. It is cleared
	 * after the first successful refresh.
	 */
	private boolean isOnCreating;
	private long exitTime = 0;
	/**
	 * A separate timer from exitTime, so a Back press and an exit-cell press never pair up to
	 * close the app.
	 */
	private long exitTimeBack = 0;
	private GridView gridView;
	
	/**
	 * One drawable per grid cell. The index is the position given to meunButtonListener, so this
	 * order decides each cell's action (3 account, 4 system setup, 6 recommended, 7 exit, others
	 * open LeftMenuActivity). The length sets the grid's item count.
	 */
	int[] mainMeun={R.drawable.main_mode_press,
			R.drawable.main_area_press,
			R.drawable.main_alarm_press,
			R.drawable.main_usersetting_press,
			R.drawable.main_systemsetting_press,
			R.drawable.main_refresh_press,
			R.drawable.main_recommended_press,
			R.drawable.main_exit_press,
			};
	/**
	 * Replaced with a fresh instance when the activity is recreated from saved state.
	 */
	private DataControl mDataControl = new DataControl();
	
	@SuppressLint("HandlerLeak")
	private void initHandle() {
		// Handler() binds to the looper of the thread running onCreate, so handleMessage runs on
		// the UI thread and may show toasts and start activities.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what)
				{
				// Refresh failed. On the first start the user is sent back to LoginActivity and
				// this screen closes.
				case 1:
					System.out.println("login error");
					Toast.makeText(getApplicationContext(), getString(R.string.toast_text_refresh_data_failed),
							Toast.LENGTH_SHORT).show();
					// This screen starts no refresh of its own, so it may have no progress dialog.
					if (pd != null)
						pd.cancel();
					if (isOnCreating) {
						Intent mIntent = new Intent(MainHomeActivity.this, LoginActivity.class);
						MainHomeActivity.this.startActivity(mIntent);
						MainHomeActivity.this.finish();
					}
					break;
					// Refresh succeeded. Both branches set main position 1 and open
					// LeftMenuActivity. On the first start the flag is cleared, so later successes
					// take the first branch and close the dialog.
					case 2:

					{
						System.out.println("login success");
						Toast.makeText(getApplicationContext(), getString(R.string.toast_text_refresh_data_successed),
								Toast.LENGTH_SHORT).show();
						if (!isOnCreating) {
							DataControl.setMainPos(1);
							Intent intentLeftMenuActivity = new Intent(MainHomeActivity.this, LeftMenuActivity.class);
							MainHomeActivity.this.startActivity(intentLeftMenuActivity);
							if (pd != null)
								pd.cancel();
						} else {
							DataControl.setMainPos(1);
							Intent intentLeftMenuActivity = new Intent(MainHomeActivity.this, LeftMenuActivity.class);
							MainHomeActivity.this.startActivity(intentLeftMenuActivity);
							isOnCreating = false;
						}
					}
					break;

					// Posted for a new alarm, and turned into a status-bar notification.
					case 5:

					{
						updateAlarm();
					}

					break;
				}
			}
		};
	}
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_home);
		
        gridView = (GridView) findViewById(R.id.main_gridview);
        gridView.setAdapter(new lvButtonAdapter(this));
        
		// Registered before either branch, so the unregister in onDestroy has a match even when
		// the recreation branch finishes at once.
		initOnReceiver();
		// Must run before setControlAlaHandler below, or DataControl would receive a null handler.
		initHandle();
		// The keys here must match those written in onSaveInstanceState. A missing port reads as 0
		// from getShort.
		if (savedInstanceState != null) {

			SmartHomeLog.ActivityStartLog("is onReCreate LeftMenuActivity");
			boolean isRemote = savedInstanceState.getBoolean("isRemote");
			String userName = savedInstanceState.getString("userName");
			String userPwd = savedInstanceState.getString("userPwd");
			String userIp = savedInstanceState.getString("userIp");
			short userPort = savedInstanceState.getShort("userPort");

			System.out.println("" +
			userName+userIp+userPort+isRemote);

			mDataControl = new DataControl();
			mDataControl.setGetAlarmRefreshDataRunState(false);
			
			mDataControl.SetUserIpAndPort(userIp, userPort);
			mDataControl.SetUserNameAndPassword(userName, userPwd);
			mDataControl.setRemoteLoginState(isRemote);
			mDataControl.setReCreateState(true);
			savedInstanceState.clear();
			mDataControl.myLog("leftMenuActivity  reOnCreate");
			
			Intent intentSplashActivity = new Intent(this, SplashActivity.class);
			startActivity(intentSplashActivity);
			
			System.out.println("savedInstance is clear");
			finish();
		}
		else {
			// Stored alarms are loaded from the database before polling starts, and the handler is
			// registered first so the poller's results have a target.
			mAlarmData = mDataControl.getAlarmData();
			mDataControl.setControlAlaHandler(mHandler,this);
			mDataControl.getAlarmData().getDataBaseAlarmInfo();
			mDataControl.startRefreshAlarm();
			mHandler.sendEmptyMessage(8);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Other keys than Back keep their usual meaning. Two Back presses within 2000 ms exit. For
		// example, presses at 10000 and 11500 ms are 1500 ms apart, so the app exits. Presses at
		// 10000 and 12500 ms are 2500 ms apart, so the toast shows again and the timer restarts.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// exitTimeBack starts at 0, so the first press always differs by more than 2000 ms and
		// only shows the toast.
		if ((System.currentTimeMillis() - exitTimeBack) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTimeBack = System.currentTimeMillis();
		} else {
			// The home screen is brought up first, so the user lands on the launcher when
			// System.exit ends the process.
			Intent startMain = new Intent(Intent.ACTION_MAIN);
	        startMain.addCategory(Intent.CATEGORY_HOME);
	        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(startMain);
	        System.exit(0);
		}
		return true;
	}

	
	public void showAlarmDialog(String nAlarmData) {
	}
	
	private void initOnReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// 监听intent中的数据
			Bundle b = intent.getExtras();
			// Every extra of the broadcast is logged as key and value before the action is
			// checked.
			Object[] lstName = b.keySet().toArray();
			// 显示所有的信息
			for (int i = 0; i < lstName.length; i++) {
				String keyName = lstName[i].toString();
				Log.e(keyName, String.valueOf(b.get(keyName)));
			}

			// 网络变化时
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// The probed state is stored through NetworkProber's setter, where other code can
				// read it.
				int state = NetworkProber.getNetworkState(context);
				NetworkProber.setWifiState(state);
			}

		}

	};
	
	/**
	 * The text is the area name for the first refreshed alarm's zone, two spaces, then that
	 * alarm's name, for example "Kitchen  Smoke".
	 */
	public void updateAlarm() {
		// 构建Notification，并设定相关信息
		String nAlarmInfoName = mAlarmData.getRefreshAlarmInfoName(0);

		nAlarmInfoName = mDataControl.getAreaData().getElectricAreaNameByAlarmZone(mAlarmData
				.getRefreshAlarmInfoZone(0)) + "  " +nAlarmInfoName;

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = getString(R.string.text_smarthome_alarm_info);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// Sound and vibration come from the device's default settings.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		Context context = getApplicationContext();
		CharSequence contentTitle = getString(R.string.text_smarthome_alarm_info);
		CharSequence contentText = nAlarmInfoName;
		// The shared main position is set to 2 when the notification is posted, not when it is
		// tapped.
		DataControl.setMainPos(2);
		
		Intent notificationIntent = new Intent(this, LeftMenuActivity.class);
		// Request code 0 and flags 0 give the same PendingIntent for this intent each time.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		// ID 0 is fixed, so each new alarm replaces the previous notification instead of adding
		// one.
		mNotificationManager.notify(0, notification);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen, it takes the poller's messages again.
		mDataControl.setControlAlaHandler(mHandler,this);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These five values are what the recreation branch of onCreate reads back under the same
		// keys.
		outState.putString("userIp", mDataControl.getStringIp());
		outState.putShort("userPort", mDataControl.getPort());
		outState.putBoolean("isRemote", mDataControl.getRemoteLoginState());
		outState.putString("userName", mDataControl.getUserName());
		outState.putString("userPwd",mDataControl.getUserPwd());
		super.onSaveInstanceState(outState);
	}
	
	public void onAbout(View v){
		Intent intentAboutUsActivity = new Intent(MainHomeActivity.this, AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
	
	public class lvButtonAdapter extends BaseAdapter {
		  
        private Context mContext;  
        private LayoutInflater mInflater;   
        /**
         * One field shared by all calls and reassigned on every getView, not kept per row.
         */
        private buttonViewHolder holder;
        
        //带参全局变量mContext的构造方法    
        public lvButtonAdapter(Context c) {
            mContext = c;
            mInflater=LayoutInflater.from(mContext);
        } 
        
        //GridView中item的总数  
        public int getCount() {  
            return mainMeun.length;  
        }  
        
        public Object getItem(int position) {  
            return null;  
        }  
  
        public long getItemId(int position) {  
            return 0;  
        }
        
        //创建每个Button 
        @SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {  
              
               
                // A recycled view brings its holder in its tag. A new view is inflated and gets a
                // new holder tagged onto it.
                if (convertView != null) {  
                    holder = (buttonViewHolder) convertView.getTag();  
        } else {  
                     convertView = mInflater.inflate(R.layout.grid_item_main, null);  
                     holder = new buttonViewHolder();
                     holder.mainButton = (ImageButton)convertView.findViewById(R.id.main_meun_image);
                     convertView.setTag(holder);  
                }  
                
                // View.setBackground exists only from API level 16.
                holder.mainButton.setBackground(holder.mainButton.getResources().getDrawable(mainMeun[position]));
                // A new listener is set on every bind, so a recycled button acts on its current
                // position.
                holder.mainButton.setOnClickListener(new meunButtonListener(position));
                
                return convertView;  
        } //getView(...)
        
        private class buttonViewHolder {
            ImageButton mainButton;
        }
        
        class meunButtonListener implements View.OnClickListener {
        	private int position;
        	
        	meunButtonListener(int pos) {
        		position=pos;
        	}
        	
        	@Override
        	public void onClick(View v) {
        		if (position==3) {
    				DataControl.setUserTemp(1);
    				Intent intentAccountActivity = new Intent(MainHomeActivity.this, AccountManageActivity.class);
    				startActivity(intentAccountActivity);
    			}
    			else if (position==4) {
    				// In a remote login, positions 4 and 6 show a toast instead of opening their
    				// screens.
    				if (DataControl.mRemoteLogin) {
    					Toast.makeText(getApplicationContext(),"远程不能使用编辑功能",
    							Toast.LENGTH_SHORT).show();
    				}else {
    					Intent intentSetupActivity = new Intent(MainHomeActivity.this, SystemSetupActivity.class);
    					startActivity(intentSetupActivity);
    				}
    			}
    			else if (position==6) {
    				if (DataControl.mRemoteLogin) {
    					Toast.makeText(getApplicationContext(),"远程不能使用编辑功能",
    							Toast.LENGTH_SHORT).show();
    				}else {
    					Intent intentRecoActivity = new Intent(MainHomeActivity.this, RecommendedActivity.class);
    					startActivity(intentRecoActivity);
    				}
    			}
    			else if (position==7) {
    				// Same two-press rule as the Back key but with its own timer. For example,
    				// Back at 10000 ms and this cell at 11000 ms still only shows the toast.
    				if ((System.currentTimeMillis() - exitTime) > 2000) {
    					Toast.makeText(getApplicationContext(), "再按一次退出程序",
    							Toast.LENGTH_SHORT).show();
    					exitTime = System.currentTimeMillis();
    				} else {
    					Intent startMain = new Intent(Intent.ACTION_MAIN);
    			        startMain.addCategory(Intent.CATEGORY_HOME);
    			        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			        startActivity(startMain);
    			        System.exit(0);
    				}
    			}
    			else {
    				// Positions 0, 1, 2 and 5 land here. For example, tapping cell 2 sets main
    				// position 2 before LeftMenuActivity opens.
    				DataControl.setMainPos(position);
    				Intent intentLeftMenuActivity = new Intent(MainHomeActivity.this, LeftMenuActivity.class);
    				startActivity(intentLeftMenuActivity);
    			}
        	}
        }//class meunButtonListener
        
      
    }	//class lvButtonAdapter
}
