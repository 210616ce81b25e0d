/*
 * Shows the alarm screen. onCreateView inflates the layout, creates a DataControl, takes its
 * AlarmData and wires four buttons: one closes the host activity, and three send arming commands
 * and toast success or failure. refershAlarmList and updateAlarmInfo turn the refreshed alarm
 * records into list rows, putting the area name for each record's zone in front of the record
 * name; updateAlarmInfo also posts a status-bar notification for the first record. The inner
 * lvButtonAdapter draws the rows, and its delete button asks for confirmation through
 * deleteAlarmInfo and then rebuilds the list. The list methods need onCreateView to have set
 * mDataControl, mAlarmData and mListView first.
 */
package com.rh.main.fragments;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.AlarmData;
import com.bratetor.data.DataControl;
import com.rh.main.R;
import com.rh.main.activity.AboutUsActivity;
import com.rh.main.activity.FragmentChangeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmFragment extends Fragment {
	private RelativeLayout mAlarmFrameView;
	private DataControl mDataControl;
	private AlarmData mAlarmData;
	
	//获取ListView对象
	private ListView mListView;
	private Button mBtnLeft;
	private Button mBtnAlarm,mBtnAlarmAtHome,mBtnDisAlarm;
	/**
	 * Holds the row index from deleteAlarmInfo until the confirm button's callback reads it back.
	 */
	private int mDeleteAlarmInfoPosition;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because onCreateView must return the view and let the fragment
		// manager attach it.
		mAlarmFrameView = (RelativeLayout)inflater.inflate(R.layout.alarm_frame, container, false);
		// Each fragment instance builds its own DataControl; mAlarmData is taken from it once here
		// and reused by the list and delete methods.
		mDataControl = new DataControl();
		mAlarmData = mDataControl.getAlarmData();
		mListView = (ListView)mAlarmFrameView.findViewById(R.id.alarm_frame_alarminfo_listview);
		mBtnLeft = (Button)mAlarmFrameView.findViewById(R.id.alarm_frame_menu_btn);
		mBtnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the whole host activity, not only this fragment.
				getActivity().finish();
			}
		});
		
		mBtnAlarm = (Button)mAlarmFrameView.findViewById(R.id.alarm_frame_control_alarm);
		mBtnAlarmAtHome = (Button)mAlarmFrameView.findViewById(R.id.alarm_frame_control_alarmathome);
		mBtnDisAlarm = (Button)mAlarmFrameView.findViewById(R.id.alarm_frame_control_disalarm);
		// 布防
		mBtnAlarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any result above zero counts as success; zero or a negative result shows the
				// failure toast. The three buttons differ only in the command byte they pass and
				// in their message pair.
				if(mDataControl.ArmOrDisarm((byte) 66) > 0){
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.text_alarm_successed), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.text_alarm_failed), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 在家布防
		mBtnAlarmAtHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDataControl.ArmOrDisarm((byte) 68) > 0){
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.text_at_home_alarm_successed), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.text_at_home_alarm_failed), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 撤防
		mBtnDisAlarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDataControl.ArmOrDisarm((byte) 65) > 0){
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.text_disalarm_successed), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.text_disalarm_failed), Toast.LENGTH_SHORT).show();
				}
			}
		});
		return mAlarmFrameView;
	}
	public void updateTitleInfo() {
		mAlarmData.getAlarmStatus();
	}
	/**
	 * Rebuilds the list from scratch: one map per refreshed record, then a new adapter replaces
	 * the old one. It runs after a deletion and, unlike updateAlarmInfo, posts no notification.
	 */
	public void refershAlarmList(){
		System.out.println("trace20140310-- start updateAlarmInfo");
		ArrayList<HashMap<String, Object>> listItem = 
			new ArrayList<HashMap<String, Object>>();            

		String nAlarmInfoName;
		//使HashMap来构建一个Item
		int nSize =  mAlarmData.getRefreshAlarmInfoSize();
		System.out.println("trace20140310-- mAlarmData size " + nSize);
		for(int i = 0;i < nSize;i++)
		{
			nAlarmInfoName = mAlarmData.getRefreshAlarmInfoName(i);
			// Row text is the area name, two spaces, then the record name; for example, area
			// Kitchen and record Smoke give "Kitchen  Smoke".
			nAlarmInfoName = mDataControl.getAreaData().getElectricAreaNameByAlarmZone(mAlarmData.getRefreshAlarmInfoZone(i)) + "  "+ nAlarmInfoName;
			System.out.println("trace20140310-- mAlarmData name " + nAlarmInfoName);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("account_name", nAlarmInfoName);
			listItem.add(map);

		}
		// Each map holds only account_name; the other two keys name the row widgets that the
		// adapter wires with listeners rather than data.
		lvButtonAdapter listItemAdapter = new lvButtonAdapter(getActivity(),listItem,// 数据源 
			R.layout.list_item_alarm,//ListItem的XML实现
			//动态数组与ListItem对应的子项        
			new String[] {"account_name","account_relativelayout", "account_delete"}, 
			//ListItem的XML文件里面的控件ID
			 new int[]{R.id.list_item_account_name, R.id.list_item_account_relativelayout, R.id.list_item_account_delete}
		);
		System.out.println("trace20140310-- listItemAdapter ");
		//添加并且显示
		mListView.setAdapter(listItemAdapter);
		System.out.println("trace20140310-- setAdapter ");
	}


	/**
	 * Builds the rows the same way as refershAlarmList and adds a notification for index 0. When
	 * the size is zero, no notification is posted and the list gets an empty adapter.
	 */
	public void updateAlarmInfo() {
		System.out.println("trace20140310-- start updateAlarmInfo");
		ArrayList<HashMap<String, Object>> listItem = 
			new ArrayList<HashMap<String, Object>>();            

		String nAlarmInfoName;
		//使HashMap来构建一个Item
		int nSize = mAlarmData.getRefreshAlarmInfoSize();
		System.out.println("trace20140310-- mAlarmData size " + nSize);
		for(int i = 0;i < nSize;i++)
		{
			nAlarmInfoName = mAlarmData.getRefreshAlarmInfoName(i);
			nAlarmInfoName = mDataControl.getAreaData().getElectricAreaNameByAlarmZone(mAlarmData.getRefreshAlarmInfoZone(i)) + "  "+ nAlarmInfoName;

			// 第一条报警信息同时发送通知
			if(i == 0){
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(ns);

				// 定义Notification的各种属性
				int icon = R.drawable.ic_launcher;                                      //通知图标
				CharSequence tickerText = getString(R.string.text_smarthome_alarm_info); //通知内容
				long when = System.currentTimeMillis();                                   //发送通知的时间

				//创建通知
				Notification notification = new Notification(icon, tickerText, when);

				// 设置通知的事件消息
				Context context = getActivity().getApplicationContext();   //上下文
				CharSequence contentTitle = getString(R.string.text_smarthome_alarm_info);    //通知栏标题
		        CharSequence contentText = nAlarmInfoName;      //通知栏内容
		        Intent notificationIntent = new Intent(getActivity(), FragmentChangeActivity.class); //点击该通知后要跳转的Activity
		        // Tapping the notification opens FragmentChangeActivity; the request code and the
		        // flags are both 0.
		        PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, notificationIntent, 0);
		        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		        
		        // 把Notification传递给NotificationManager  
		        mNotificationManager.notify(0, notification);  


			}
			System.out.println("trace20140310-- mAlarmData name " + nAlarmInfoName);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("account_name", nAlarmInfoName);
			listItem.add(map);

		}
		lvButtonAdapter listItemAdapter = new lvButtonAdapter(getActivity(),listItem,// 数据源 
			R.layout.list_item_account,//ListItem的XML实现
			//动态数组与ListItem对应的子项        
			new String[] {"account_name","account_relativelayout", "account_delete"}, 
			//ListItem的XML文件里面的控件ID
			 new int[]{R.id.list_item_account_name, R.id.list_item_account_relativelayout, R.id.list_item_account_delete}
		);
		System.out.println("trace20140310-- listItemAdapter ");
		//添加并且显示
		mListView.setAdapter(listItemAdapter);
		System.out.println("trace20140310-- setAdapter ");
	}

	/**
	 * Shows the record's content in the dialog title. On confirm it deletes that record by its
	 * content and rebuilds the list; cancel only closes the dialog.
	 */
	private void deleteAlarmInfo(int position) {
		mDeleteAlarmInfoPosition = position;
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.btn_delete) + "  " + mAlarmData.getAlarmInfoContent(mDeleteAlarmInfoPosition))
		.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The content string is looked up again at confirm time from the stored position,
				// and deletion matches on that string.
				mAlarmData.deleteAlarmInfo(mAlarmData.getAlarmInfoContent(mDeleteAlarmInfoPosition));
				refershAlarmList();
			}
		}).setNegativeButton(getString(R.string.btn_cancel), null).show();
	}
	
	/**
	 * Opens the about screen using the host activity as context.
	 */
	public void onAlarmAbout(View v){
			Intent intentAboutUsActivity = new Intent(getActivity(),AboutUsActivity.class);
			startActivity(intentAboutUsActivity);
	}
	
	/**
	 * 动态数组Adapter，带Button的List适配器
	 */
	public class lvButtonAdapter extends BaseAdapter {

		// 填充数据的list
		private ArrayList<HashMap<String, Object>> mAppList;
		// 用来导入布局
		private LayoutInflater mInflater;
		// 上下文
		private Context mContext;
		// 存放控件
		private String[] keyString;
		/**
		 * Copies of the from and to arrays. Index 0 is the name text, 1 the row layout and 2 the
		 * delete control; getView relies on this order.
		 */
		private int[] valueViewID;
		// 自定义控件集合
		private buttonViewHolder holder;
		// 带自定义按钮的列表构造函数
		public lvButtonAdapter(Context c, ArrayList<HashMap<String, Object>> appList, int resource, String[] from, int[] to) {
			// Keeps the caller's list itself, so removeItem changes the same list the fragment
			// built; the key and id arrays are copied instead.
			mAppList = appList;
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			keyString = new String[from.length];
			valueViewID = new int[to.length];

			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, valueViewID, 0, to.length);
		}

		// 返回Item总数
		@Override
		public int getCount() {
			return mAppList.size();
		}

		// 返回Item的HashMap
		@Override
		public Object getItem(int position) {
			return mAppList.get(position);
		}

		// 获取Item ID
		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids shift when a row is removed.
			return position;
		}
		
		/**
		 * Removes the item from the backing list and notifies the ListView so it redraws with the
		 * shorter data.
		 */
		public void removeItem(int position){
			mAppList.remove(position);
			notifyDataSetChanged();
		}

		// 列表项视图，复用convertView
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 判断是否已经存在了实例
			if (convertView != null) {
				// 如有直接获取
				holder = (buttonViewHolder)convertView.getTag();
				
			} else {
				// 不存在，实例化并存放在控件集合中
				convertView = mInflater.inflate(R.layout.list_item_account, null);
				// A new row gets a holder cached in its tag, so recycled rows skip the
				// findViewById lookups.
				holder = new buttonViewHolder();
				// 实例对象
				holder.accountName = (TextView)convertView.findViewById(valueViewID[0]);
				holder.listItem = (RelativeLayout)convertView.findViewById(valueViewID[1]);
				holder.deleteBtn = (RelativeLayout)convertView.findViewById(valueViewID[2]);
				// 将控件集合存入tag
				convertView.setTag(holder);
			}
			
			// 获取自定义键值内容
			HashMap<String, Object> appInfo = mAppList.get(position);
			// Listeners are set again on every bind, because a recycled view may still carry
			// listeners for an older position.
			if (appInfo != null) {
				// 获取appInfo中的信息
				String aname = (String) appInfo.get(keyString[0]);
				
				// 向自定义实例中填充内容
				holder.accountName.setText(aname);
				
				// 给控件指定点击事件的监听
				holder.listItem.setOnClickListener(new devButtonListener(position));
				holder.deleteBtn.setOnClickListener(new	deleteButtonListener(position));
			}

			// 返回自定义内容view
			return convertView;
		}

		/**
		 * Row-body listener; it stores its position, but its onClick body is empty, so tapping the
		 * row body triggers no action.
		 */
		class devButtonListener implements android.view.View.OnClickListener {
			private int position;

			devButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
			}
		}
		/**
		 * Captures the row position at bind time and passes it to deleteAlarmInfo on tap.
		 */
		class deleteButtonListener implements android.view.View.OnClickListener {
			private int position;

			deleteButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				deleteAlarmInfo(position);
			}
		}

		// 自定类来存放按钮和文本内容
		private class buttonViewHolder{
			/**
			 * Found once per inflated row. deleteBtn is cast to RelativeLayout, so the cast must
			 * match the widget type in the layout.
			 */
			public TextView accountName;
			public RelativeLayout listItem;
			public RelativeLayout deleteBtn;
		}
	}
}
