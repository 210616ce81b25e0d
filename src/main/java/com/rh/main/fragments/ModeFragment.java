/*
 * Shows scene modes as a grid. onCreateView inflates the layout, loads the mode_image typed array,
 * finds the grid and the close button, then fetches ModeData through a new DataControl and fills
 * the grid. Each cell shows a mode's image and name. A tap sends a run command for that mode, and
 * a long press loads the mode's control parameters and opens ModeSetActivity for editing. Editing
 * and adding are refused with a toast while DataControl reports a remote login; grid positions are
 * mapped to mode numbers through getModeIndex before any ModeData lookup.
 */
package com.rh.main.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.DataControl;
import com.bratetor.data.ModeData;
import com.rh.main.R;
import com.rh.main.activity.AboutUsActivity;
import com.rh.main.activity.ModeSetActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ModeFragment extends Fragment {
	private DataControl mDataControl;
	private ModeData mModeData;
	private TypedArray mModeImagesIdArray;
	private RelativeLayout mModeFrameView;
	
	private GridView mModeControlListView;
	private Button mModeLeftView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mModeFrameView = (RelativeLayout)inflater.inflate(R.layout.mode_frame, container, false);
		mDataControl = new DataControl();
		// initArray and the view lookup must run before updateData, because building the grid
		// reads mModeImagesIdArray and sets the adapter on mModeControlListView.
		initArray();
		initModeActivityView();
		initModeActivityOnClick();
		updateData();
		return mModeFrameView;
	}
	
	private void initArray() {
		// Kept for the fragment's life so each rebuild can fetch drawables by the image index that
		// ModeData gives.
		mModeImagesIdArray = getResources().obtainTypedArray(R.array.mode_image);
	}
	private void initModeActivityView() {
		mModeControlListView = (GridView)mModeFrameView.findViewById(R.id.mode_listview);
		mModeLeftView = (Button) mModeFrameView.findViewById(R.id.modeActivity_control_btn);
	}
	@SuppressLint("Recycle")
	private void initModeActivityOnClick() {
		mModeLeftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
	}
	public void updateData() {
		// Fetches ModeData again on every call before rebuilding the grid.
		mModeData = mDataControl.getModeData();
		updateModeControlListView();
	}
	
	@SuppressLint("DefaultLocale")
	public void updateModeControlListView() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();            

		//使HashMap来构建一个Item
		for(int i = 0; i < mModeData.size(); i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Grid order and mode numbering can differ: position i is mapped to a mode number, and
			// every lookup below uses that number.
			int nModeDataIndex = mModeData.getModeIndex(i);
			map.put("modeBtnDev", mModeImagesIdArray.getDrawable(mModeData.getModeImagesIndex(nModeDataIndex)));
			map.put("modeBtnEdit", R.drawable.btn_dev_edit_press);
			map.put("modeTextName", mModeData.getModeName(nModeDataIndex));
			// Zero-padded to two digits each, so hour 7 and minute 5 give "07:05".
			String nTimer = String.format("%02d:%02d",mModeData.getModeTimeHour(nModeDataIndex),mModeData.getModeTimeMinute(nModeDataIndex));
			map.put("modeTextTime", "" + nTimer.toString());
			getString(R.string.text_pretime);
			String nState = null;
			// Day slot 8 of the week state picks the status label: true shows the start text,
			// false the closed text.
			if(mModeData.getWeekDateState(nModeDataIndex,8))
			{
				nState = getString(R.string.text_start);
			}
			else
			{
				nState = getString(R.string.air_control_status_close);
			}
			map.put("modeTextStatus", nState.toString());
			listItem.add(map);
		}            
		// The adapter reads only the first two keys, so the time, status and edit entries stay in
		// the maps and are not drawn in the cells.
		modeControlListAdapter listItemAdapter = new modeControlListAdapter(getActivity(),listItem,// 数据源 
				R.layout.list_item_mode,//ListItem的XML实现
			//动态数组与ListItem对应的子项        
			new String[] {"modeBtnDev","modeTextName"}, 
			//ListItem的XML文件里面的控件ID
			 new int[]{R.id.mode_btn_dev,R.id.mode_text_mode, }
		);
		mModeControlListView.setAdapter(listItemAdapter);
	}
	
	public class modeControlListAdapter extends BaseAdapter {

		// 填充数据的list
		private ArrayList<HashMap<String, Object>> mAppList;
		// 用来导入布局
		private LayoutInflater mInflater;
		// 上下文
		private Context mContext;
		// 存放控件
		private String[] keyString;
		private int[] valueViewID;
		// 自定义控件集合
		private buttonViewHolder holder;
		int selectedPosition = -1; //选中的Item
		// 带自定义按钮的列表构造函数
		public modeControlListAdapter(Context c, ArrayList<HashMap<String, Object>> appList, int resource, String[] from, int[] to) {
			// Keeps the caller's list and copies the key and id arrays; index 0 is the image and
			// index 1 the name.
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
			return position;
		}
		
		public void removeItem(int position){
			mAppList.remove(position);
			notifyDataSetChanged();
		}
		public void setSelectedPosition(int position) {
            selectedPosition = position;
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
				convertView = mInflater.inflate(R.layout.list_item_mode, null);
				// A new cell gets a holder cached in its tag, so recycled cells skip the lookups.
				holder = new buttonViewHolder();
				// 实例对象
				holder.devButton = (ImageView)convertView.findViewById(valueViewID[0]);
				holder.nameText = (TextView)convertView.findViewById(valueViewID[1]);
				// 将控件集合存入tag
				convertView.setTag(holder);
			}
			
			// 获取自定义键值内容
			HashMap<String, Object> appInfo = mAppList.get(position);
			if (appInfo != null) {
				// 获取appInfo中的信息
				String name = (String) appInfo.get(keyString[1]);
				holder.nameText.setText(name);
				
				// 向自定义实例中填充内容
				Drawable modeButtonDrawable = (Drawable) appInfo.get(keyString[0]);
				holder.devButton.setImageDrawable(modeButtonDrawable);			
				// 给控件指定点击事件的监听
				convertView.setOnLongClickListener(new lvButtonLongClickListener(position));
				convertView.setOnClickListener(new lvButtonListener(position));
			}

			// 返回自定义内容view
			return convertView;
		}
		class lvButtonLongClickListener implements OnLongClickListener{
			private int position;

			lvButtonLongClickListener(int pos) {
				position = pos;
			}
			@Override
			public boolean onLongClick(View v) {
				// Remote sessions may not edit; only a local login reaches the parameter fetch.
				if(mDataControl.getRemoteLoginState())
				{
					Toast.makeText(getActivity(), "远程不能使用编辑功能", Toast.LENGTH_SHORT).show();
				}
				else
				{
					int nModeIndex = mModeData.getModeIndex(position);
					byte [] nModeControlParam = mDataControl.getModeControlParam(nModeIndex);
					// A block shorter than 896 bytes counts as a failed fetch and shows the
					// failure toast; only a block of 896 bytes or more is loaded into ModeData.
					if(nModeControlParam.length >= 896)
					{
						// ModeData is loaded and marked current before the editor starts, because
						// the Intent carries no extras naming the mode.
						mModeData.refreshModeCtrlData(nModeControlParam,mModeData.getModeIndex(position));
						mModeData.setCurrentSelectMode(mModeData.getModeIndex(position));
						Intent mIntent = new Intent(getActivity(),ModeSetActivity.class);
						startActivityForResult(mIntent, 110);
					}
					else
					{
						Toast.makeText(getActivity(), getString(R.string.text_get_mode_control_data_failed), Toast.LENGTH_SHORT).show();
					}
				}
				
				// Returning true consumes the long press, so the row's click listener does not also
				// start the mode when the finger lifts.
				return true;
			}
		}
		// 设置监听器
		class lvButtonListener implements android.view.View.OnClickListener {
			private int position;

			lvButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				v.getId();
				//获取场景模式数据
				int nModeIndex = mModeData.getModeIndex(position);
				// The cast keeps only the low 8 bits of the mode number; for example, 300 is sent
				// as 44.
				mDataControl.SendModeCon((byte)nModeIndex);
				// The toast appears once the command is sent; no result from SendModeCon is
				// checked.
				Toast.makeText(getActivity(), getString(R.string.text_start_mode_control), Toast.LENGTH_SHORT).show();

			}
		}

		// 自定类来存放按钮和文本内容
		private class buttonViewHolder{
			public ImageView devButton;
			public TextView nameText;
		}
	}
	/**
	 * Only makes the view visible; no animation runs.
	 */
	public final void showAnimation(View v){
		
		v.setVisibility(View.VISIBLE);
	}
	public final void hideAnimation(View v){
		// GONE also frees the view's layout space, unlike INVISIBLE.
		v.setVisibility(View.GONE);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves nothing extra, because onCreateView rebuilds the grid from ModeData.
		super.onSaveInstanceState(outState);
	}
	
	public void onModeAddShow(View v) {
		if(mDataControl.getRemoteLoginState())
		{
			Toast.makeText(getActivity(), "远程不能使用编辑功能", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Switches ModeData to a new current mode before opening the same editor that long
			// presses use.
			mModeData.setNewCurrentSelectMode();
			Intent mIntent = new Intent(getActivity(),ModeSetActivity.class);
			startActivityForResult(mIntent, 110);
		}
		
	}
	public void onModeAbout(View v){
		Intent intentAboutUsActivity = new Intent(getActivity(),AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
}
