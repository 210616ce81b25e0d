/*
 * Runs the main screen of a home-control app: four fragments (mode, area, style, alarm) share one
 * container, and the activity shows one of them at a time. A side-menu list passes each row's
 * position to switchContent. A DataControl instance is given this activity's Handler and posts
 * numbered messages back, which the handler turns into data refreshes on the fragments. On a fresh
 * start the activity builds the fragments, loads stored alarm data and starts the alarm refresh.
 * On a recreation it instead copies the saved login details into a new DataControl and restarts
 * from SplashActivity, while back presses, activity results and button clicks go to the fragment
 * named by mShowFragmentIndex.
 */
package com.rh.main.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.DataControl;
import com.bratetor.data.NetworkProber;
import com.bratetor.data.SmartHomeLog;
import com.rh.main.R;
import com.rh.main.fragments.AlarmFragment;
import com.rh.main.fragments.AreaFragment;
import com.rh.main.fragments.ModeFragment;
import com.rh.main.fragments.StyleFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class LeftMenuActivity extends FragmentActivity {
	private String[] mLeftmenu;
	private Handler mHandler;
	private ProgressDialog pd;
	/**
	 * Fixed slots: 0 ModeFragment, 1 AreaFragment, 2 StyleFragment, 3 AlarmFragment. Every cast in
	 * the class depends on this order, and the slots stay null until initFragmentView fills them.
	 */
	private Fragment[] mContent = new Fragment[4];
	/**
	 * Slot of the fragment now shown. switchContent hides this slot before changing it, so it must
	 * always name a fragment that has already been added.
	 */
	private int mShowFragmentIndex = 0;
	private TypedArray mLeftmenuIcon;
	private ListView mListView;
	private BroadcastReceiver mReceiver;
	/**
	 * While true, a failed refresh returns to LoginActivity, and a successful one clears the flag
	 * without cancelling the progress dialog.
	 */
	private boolean isOnCreating;
	private DataControl mDataControl = new DataControl();
	/**
	 * Time of the last back press that took the first exit branch. Because it starts at 0, the
	 * first press always takes that branch.
	 */
	private long exitTime = 0;
	private static Boolean isExit = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_menu_activity);
		System.out.println("主页菜单::"+DataControl.mainPos);
		SmartHomeLog.ActivityStartLog("start LeftMenuActivity");
		// The receiver and the handler are built before the branch below, because the fresh-start
		// path hands mHandler to DataControl.
		initOnReceiver();
		initHandle();
		// A non-null bundle means the system recreated the activity. The keys read here are the
		// ones onSaveInstanceState writes.
		if (savedInstanceState != null) {
			SmartHomeLog.ActivityStartLog("is onReCreate LeftMenuActivity");
			boolean isRemote = savedInstanceState.getBoolean("isRemote");
			String userName = savedInstanceState.getString("userName");
			String userPwd = savedInstanceState.getString("userPwd");
			String userIp = savedInstanceState.getString("userIp");
			short userPort = savedInstanceState.getShort("userPort");
			System.out.println(userName+userIp+userPort+isRemote);
			mDataControl = new DataControl();
			mDataControl.setGetAlarmRefreshDataRunState(false);
			mDataControl.SetUserIpAndPort(userIp, userPort);
			mDataControl.SetUserNameAndPassword(userName, userPwd);
			mDataControl.setRemoteLoginState(isRemote);
			mDataControl.setReCreateState(true);
			savedInstanceState.clear();
			mDataControl.myLog("leftMenuActivity  reOnCreate");
			
			// Restart from the splash screen after the activity was recreated
			Intent intentSplashActivity=new Intent(LeftMenuActivity.this,SplashActivity.class);
			startActivity(intentSplashActivity);
			System.out.println("savedInstance is clear");
			// Calling finish() inside onCreate skips onStart and onResume, so on this path the
			// empty mContent slots are never reached.
			finish();
		} else {
			// The handler is handed over for both control and alarm messages before the fragments
			// are built and the refresh starts.
			mDataControl.setControlHandler(mHandler,LeftMenuActivity.this);
			mDataControl.setControlAlaHandler(mHandler,LeftMenuActivity.this);
			initFragmentView();
			// 获取数据
			mDataControl.getAlarmData().getDataBaseAlarmInfo();
			mDataControl.startRefreshAlarm();
			// Message 8 goes through the main-thread queue behind the fragment transactions
			// committed above. The alarm fragment then redraws its list.
			mHandler.sendEmptyMessage(8);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandle() {
		// Message codes: 1 means the refresh failed, 2 means it succeeded, 5, 7 and 8 update the
		// alarm fragment, and 6 reloads the area and style lists. Cancelling pd under codes 1 and
		// 2 relies on switchContent(5) having created it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case 1:
					System.out.println("login error");
					Toast.makeText(getApplicationContext(),getString(R.string.toast_text_refresh_data_failed),Toast.LENGTH_SHORT).show();
					pd.cancel();
					if (isOnCreating) {
						Intent mIntent = new Intent(
								LeftMenuActivity.this,
								LoginActivity.class);
						startActivity(mIntent);
						finish();
					}
					break;
				case 2:
					System.out.println("login success");
					Toast.makeText(getApplicationContext(),getString(R.string.toast_text_refresh_data_successed),Toast.LENGTH_SHORT).show();
					// On the first successful load the three data fragments refresh and
					// isOnCreating is cleared. Later successes follow a user refresh, so they also
					// dismiss the progress dialog.
					if (isOnCreating) {
						((ModeFragment) mContent[0]).updateData();
						System.out.println("ModeFragment update success");
						((AreaFragment) mContent[1]).updateData();
						System.out.println("AreaFragment update success");
						((StyleFragment) mContent[2]).updateData();
						System.out.println("StyleFragment update success");
						isOnCreating=false;
					} else {
						((ModeFragment) mContent[0]).updateData();
						((AreaFragment) mContent[1]).updateData();
						((StyleFragment) mContent[2]).updateData();
						pd.cancel();
					}
					break;
				case 8:
					((AlarmFragment)mContent[3]).refershAlarmList();
					break;
				case 7:
					((AlarmFragment)mContent[3]).updateTitleInfo();
					break;
				case 5:
					System.out.println("REFRESH_ALARM_SUCCESSED");
					((AlarmFragment)mContent[3]).updateAlarmInfo();
					System.out.println("REFRESH_ALARM_SUCCESSED   finish updateAlarmInfo");
					System.out.println("REFRESH_ALARM_SUCCESSED   finish switchContent");
					break;
				case 6:
					((AreaFragment) mContent[1]).updateListViewData();
					((StyleFragment) mContent[2]).updateListViewData();
					break;
				}
			}
		};
	}

	private void initOnReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Bundle b = intent.getExtras();
				// Logs every extra of the broadcast, using the key as the log tag and its value as
				// the message.
				Object[] lstName = b.keySet().toArray();
				// 显示所有收到的extra数据
				for (int i = 0; i < lstName.length; i++) {
					String keyName = lstName[i].toString();
					Log.e(keyName, String.valueOf(b.get(keyName)));
				}
				// Only connectivity changes update the stored network state, and the filter
				// registered below accepts only that action.
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					int state = NetworkProber.getNetworkState(context);
					NetworkProber.setWifiState(state);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity.
        registerReceiver(mReceiver, filter);
	}

	private void initFragmentView() {
		System.out.println("start initFragmentView");
		mContent[0] = new ModeFragment();
		mContent[1] = new AreaFragment();
		mContent[2] = new StyleFragment();
		mContent[3] = new AlarmFragment();
		System.out.println("initContent successed");
		// All four fragments go into the same container, each in its own transaction. Transactions
		// are applied in the order they are committed.
		getSupportFragmentManager().beginTransaction().add(R.id.mainActivity_area_fragment, mContent[0]).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.mainActivity_area_fragment, mContent[1]).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.mainActivity_area_fragment, mContent[2]).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.mainActivity_area_fragment, mContent[3]).commit();
		System.out.println("add fragment successed");
		System.out.println("set behindContent successed");
		
		

		int nContentSize = mContent.length;
		// Every slot is hidden, then slot 1 is shown and recorded. switchContent then has a
		// visible fragment to hide when it moves to DataControl.mainPos.
		for (int i = 0; i < nContentSize; ++i) 
		{
			getSupportFragmentManager().beginTransaction().hide(mContent[i]).commit();
		}
		
		getSupportFragmentManager().beginTransaction().show(mContent[1]).commit();
		mShowFragmentIndex=1;
		switchContent(DataControl.mainPos);
		System.out.println("set animation successed");
	}

	/**
	 * Maps a menu position to an action. Positions 0 and 1 show the fragment in the same slot, 2
	 * shows the alarm fragment in slot 3, 3 and 4 open other activities, and 5 starts a data
	 * refresh; any other position does nothing. For example, position 2 hides the current slot,
	 * sets mShowFragmentIndex to 3 and shows AlarmFragment.
	 */
	public void switchContent(int position) {
		
		switch (position) 
		{
			case 0:
			case 1:
			{
				getSupportFragmentManager().beginTransaction().hide(mContent[mShowFragmentIndex]).commit();
				mShowFragmentIndex=position;
				getSupportFragmentManager().beginTransaction().show(mContent[mShowFragmentIndex]).commit();
				// Refreshes the shown fragment 500 ms later. mShowFragmentIndex is read when the
				// runnable runs, so a switch made in between decides which fragment is updated.
				new Handler().postDelayed(new Runnable() 
				{
					public void run()
					{
						if(mShowFragmentIndex==0)
						{
							((ModeFragment) mContent[mShowFragmentIndex]).updateData();
						}
						else if(1 == mShowFragmentIndex)
						{
							((AreaFragment) mContent[mShowFragmentIndex]).updateData();
						}
						else if(2 == mShowFragmentIndex)
						{
							((StyleFragment) mContent[mShowFragmentIndex]).updateData();
						}
					}
				}, 500);
			}
			break;
			case 2:
			{
				getSupportFragmentManager().beginTransaction().hide(mContent[mShowFragmentIndex]).commit();
				mShowFragmentIndex=3;
				getSupportFragmentManager().beginTransaction().show(mContent[mShowFragmentIndex]).commit();
			}
			break;
			case 3:
			{
				DataControl.setUserTemp(1);
				Intent intentAccountActivity = new Intent(
						LeftMenuActivity.this,
						AccountManageActivity.class);
				startActivity(intentAccountActivity);
			}
			break;
			case 4:
			{
				// A remote login gets a toast instead of the setup screen.
				if (mDataControl.getRemoteLoginState()) {
					Toast.makeText(LeftMenuActivity.this,
							"远程不能使用编辑功能", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intentSetupActivity = new Intent(
							LeftMenuActivity.this,
							SystemSetupActivity.class);
					startActivity(intentSetupActivity);
				}
			}
			break;
			case 5:
			{
				// Starts a login-data fetch. The result comes back as handler message 1 or 2, and
				// both paths cancel this dialog once isOnCreating is false.
				mDataControl.getLoginData();
				pd = ProgressDialog.show(LeftMenuActivity.this,getString(R.string.progress_text_refreshing_data),getString(R.string.progress_text_alarm_getting_data));
			}
			break;
		}
	}
	
	public void showAlarmDialog(String nAlarmData)
	{
		// The dialog's OK button has an empty listener, so pressing it only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alertdialog_text_new_alarm_info));
		builder.setMessage(nAlarmData);
		builder.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	@Override
	protected void onDestroy()
	{
		// Pairs with the registerReceiver call made in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		// Coming back to this screen, it takes the poller's messages again.
		mDataControl.setControlAlaHandler(mHandler,LeftMenuActivity.this);
		// Reloads the data of the shown fragment each time the screen comes back, so changes made
		// in another activity show up.
		if(1 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[1]).updateData();
		}
		else if(2 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[2]).updateData();
		}
		else if(mShowFragmentIndex==0)
		{
			((ModeFragment) mContent[0]).updateData();
		}
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// A back press first unwinds the inner state of the area or style fragment, one layer per
		// press: full-screen camera, then the control view back to the list, then the camera view.
		// Only when none of these applies does exitBy2Click run. The method returns false in every
		// case and never calls super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(1 == mShowFragmentIndex)
			{
				if (((AreaFragment) mContent[1]).isCameraFullshow()) {
					((AreaFragment) mContent[1]).cameraCancelFullshow();
					return false;
				}
				if (!((AreaFragment) mContent[1]).isListViewShow()) {
					((AreaFragment) mContent[1]).changeControlView(-1);
					return false;
				}
				if (((AreaFragment) mContent[1]).isCamerashow()) {
					((AreaFragment) mContent[1]).cameraCloseView();
					return false;
				}
			}
			else if(2 == mShowFragmentIndex)
			{
				if (((StyleFragment) mContent[2]).isCameraFullshow()) {
					((StyleFragment) mContent[2]).cameraCancelFullshow();
					return false;
				}
				if (!((StyleFragment) mContent[2]).isListViewShow()) {
					((StyleFragment) mContent[2]).changeControlView(-1);
					return false;
				}
				if (((StyleFragment) mContent[2]).isCamerashow()) {
					((StyleFragment) mContent[2]).cameraCloseView();
					return false;
				}
			}
			exitBy2Click();
		}
		return false;
	}
	
	
	private void exitBy2Click() 
	{
		// With exitTime at 0, the difference is the current epoch time in ms, far above 2000. So
		// the first press opens MainHomeActivity with request code 101, finishes this activity and
		// records the time. A press within 2000 ms of that goes to the home screen and ends the
		// process with System.exit(0).
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			 startActivityForResult(new Intent(this, MainHomeActivity.class), 101);
			LeftMenuActivity.this.finish();
			exitTime = System.currentTimeMillis();
		} else {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Result handling ignores requestCode and depends on the shown slot. In slots 1 and 2,
		// result codes 101 to 104 reload the fragment's data and 1041 restarts its device edit
		// view. In slot 0 only 110 reloads; other codes, and slot 3, are ignored.
		if(1 == mShowFragmentIndex)
		{
	        switch (resultCode) {  
	        case 101:  
	            ((AreaFragment) mContent[1]).updateData();
	            break;
	        case 102:
	            ((AreaFragment) mContent[1]).updateData();
	        	break;
	        case 103:
	            ((AreaFragment) mContent[1]).updateData();
	        	break;
	        case 104:
	            ((AreaFragment) mContent[1]).updateData();
	        	break;
	        case 1041:
	            ((AreaFragment) mContent[1]).restartDevEditView();
	        	break;
	        }
		}
		else if(2 == mShowFragmentIndex)
		{
	        switch (resultCode) {  
	        case 101:  
	            ((StyleFragment) mContent[2]).updateData();
	            break;
	        case 102:
	            ((StyleFragment) mContent[2]).updateData();
	        	break;
	        case 103:
	            ((StyleFragment) mContent[2]).updateData();
	        	break;
	        case 104:
	            ((StyleFragment) mContent[2]).updateData();
	        	break;
	        case 1041:
	            ((StyleFragment) mContent[2]).restartDevEditView();
	        	break;
	        }
		}
		else if(mShowFragmentIndex==0)
		{
	        switch (resultCode) 
	        {  
			case 110:
			{
				((ModeFragment) mContent[0]).updateData();
			}
			break;
	        }
		}
	}
	
	/**
	 * Passes the click to the area or style fragment, whichever is shown. The same pattern repeats
	 * in the handlers below, and with slot 0 or 3 shown the click is dropped.
	 */
	public void onClickAirControl(View v)
	{
		if(1 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[1]).onClickAirControl(v);
		}
		else if(2 == mShowFragmentIndex)
		{
			((StyleFragment) mContent[2]).onClickAirControl(v);
		}
	}
	
	public void onClickAutoControl(View v)
	{
		if(1 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[1]).onClickAutoControl(v);
		}
		else if(2 == mShowFragmentIndex)
		{
			((StyleFragment) mContent[2]).onClickAutoControl(v);
		}
	}

	public void onClickProjectorControl(View v)
	{
		if(1 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[1]).onClickProjectorControl(v);
		}
		else if(2 == mShowFragmentIndex)
		{
			((StyleFragment) mContent[2]).onClickProjectorControl(v);
		}
	}
	
	
	public void onClickWatercontrol(View v)
	{
		if(1 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[1]).onClickWatercontrol(v);
		}
		else if(2 == mShowFragmentIndex)
		{
			((StyleFragment) mContent[2]).onClickWatercontrol(v);
		}
	}
	
	
	public void onClickMusicControl(View v)
	{
		if(1 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[1]).onClickMusicControl(v);
		}
		else if(2 == mShowFragmentIndex)
		{
			((StyleFragment) mContent[2]).onClickMusicControl(v);
		}
	}
	
	
	public void onClickCameraShowBtn(View v)
	{
		if(1 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[1]).onClickCameraShowBtn(v);
		}
		else if(2 == mShowFragmentIndex)
		{
			((StyleFragment) mContent[2]).onClickCameraShowBtn(v);
		}
	}
	
	
	public void onClickRibbonControl(View v)
	{
		if(1 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[1]).onClickRibbonControl(v);
		}
		else if(2 == mShowFragmentIndex)
		{
			((StyleFragment) mContent[2]).onClickRibbonControl(v);
		}
	}
	
	public void onClickRackControl(View v)
	{
		if(1 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[1]).onClickRackControl(v);
		}
		else if(2 == mShowFragmentIndex)
		{
			((StyleFragment) mContent[2]).onClickRackControl(v);
		}
	}
	
	public void onClickTvControl(View v)
	{
		if(1 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[1]).onClickTvControl(v);
		}
		else if(2 == mShowFragmentIndex)
		{
			((StyleFragment) mContent[2]).onClickTvControl(v);
		}
	}
	
	public void onClickLEDControl(View v)
	{
		if(1 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[1]).onClickLEDControl(v);
		}
		else if(2 == mShowFragmentIndex)
		{
			((StyleFragment) mContent[2]).onClickLEDControl(v);
		}
	}
	
	/**
	 * The mode and alarm handlers call their fixed slot whatever fragment is shown.
	 */
	public void onModeAddShow(View v)
	{
		((ModeFragment) mContent[0]).onModeAddShow(v);
	}
	
	public void onModeAbout(View v)
	{
		((ModeFragment) mContent[0]).onModeAbout(v);
	}
	
	public void onAlarmAbout(View v)
	{
		((AlarmFragment) mContent[3]).onAlarmAbout(v);
	}
	
	public void onAreaAbout(View v)
	{
		if(1 == mShowFragmentIndex)
		{
			((AreaFragment) mContent[1]).onAreaAbout(v);
		}
		else if(2 == mShowFragmentIndex)
		{
			((StyleFragment) mContent[2]).onAreaAbout(v);
		}
	}
	
	public void setSlidingEnabled(boolean b) 
	{
	}
	
	private void updateListView()
	{
		// Builds one map per menu title under "row_title". The adapter reads only that key, and it
		// takes the icon from mLeftmenuIcon by position.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();  
        int nSize=mLeftmenu.length;
        
        for (int i = 0; i < nSize; i++)  
        {  
            HashMap<String, Object> map = new HashMap<String, Object>();  
            map.put("row_title", mLeftmenu[i]);
            listItem.add(map);  
        }  
        
        lvButtonAdapter listItemAdapter = new lvButtonAdapter(this,listItem,R.layout.list_item_account,
                new String[] {"row_icon","row_title","row_layout"},  
                new int[] {R.id.row_icon,R.id.row_title,R.id.row_layout}
            );  
		
        mListView.setAdapter(listItemAdapter);
	}
	
	
	/**
	 * Side-menu adapter. Each row shows a title from its map and an icon from mLeftmenuIcon, and
	 * clicking the row layout calls switchContent with the row position, so row order must match
	 * the cases in switchContent.
	 */
	public class lvButtonAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private buttonViewHolder holder;
		private String[] keyString;
		private int[] valueViewID;
		private ArrayList<HashMap<String, Object>> mAppList;

		/**
		 * from and to are copied into fresh arrays. getView uses to[0], to[1] and to[2] as the
		 * icon, title and layout view ids, and from[1] as the title key.
		 */
		public lvButtonAdapter(Context c, ArrayList<HashMap<String, Object>> appList, int resource,
				String[] from, int[] to) {
			mAppList = appList;
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			keyString = new String[from.length];
			valueViewID = new int[to.length];
			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, valueViewID, 0, to.length);
		}

		@Override
		public int getCount() {
			return mAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Removes the row and notifies the list so it redraws. Later rows shift down by one, and
		 * their click listeners get the new positions on the next getView.
		 */
		public void removeItem(int position) {
			mAppList.remove(position);
			this.notifyDataSetChanged();
		}

		private class buttonViewHolder {
			ImageView mRowIcon;
			TextView mRowName;
			LinearLayout mRowLayout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the holder stored as its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView != null) {
				holder = (buttonViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.row, null);
				holder = new buttonViewHolder();
				holder.mRowIcon = (ImageView) convertView
						.findViewById(valueViewID[0]);
				holder.mRowName = (TextView) convertView
						.findViewById(valueViewID[1]);
				holder.mRowLayout = (LinearLayout) convertView
						.findViewById(valueViewID[2]);
				convertView.setTag(holder);
			}
			HashMap<String, Object> appInfo = mAppList.get(position);
			if (appInfo != null) {
				String aname = (String) appInfo.get(keyString[1]);
				holder.mRowName.setText(aname);
				// getResourceId returns R.drawable.exit when the typed array has no resource at
				// this position.
				holder.mRowIcon.setImageResource(mLeftmenuIcon.getResourceId(position, R.drawable.exit));
				// A new listener is attached on every bind, because recycled row views move
				// between positions and each listener captures the current one.
				holder.mRowLayout
						.setOnClickListener(new devButtonListener(position));
			}
			return convertView;
		}
		
		class devButtonListener implements View.OnClickListener  
		{  
		    private int position;  
		    devButtonListener(int pos)  
		    {  
		        position = pos;  
		    }  
		      
		    public void onClick(View v)   
		    {  
		        switchContent(position);
		    }  
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the login details under the keys that onCreate reads back on recreation. The key
		// names must match in both places.
		outState.putString("userIp", mDataControl.getStringIp());
		outState.putShort("userPort", mDataControl.getPort());
		outState.putBoolean("isRemote", mDataControl.getRemoteLoginState());
		outState.putString("userName", mDataControl.getUserName());
		outState.putString("userPwd",mDataControl.getUserPwd());
		super.onSaveInstanceState(outState);
	}
}
