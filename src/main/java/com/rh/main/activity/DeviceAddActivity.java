/*
 * Lets the user pick a device type from a grid and then fill in a form whose fields depend on the
 * chosen position: positions above 20 are alarm-zone devices with a code and zone type, the rest
 * are factory devices. addDevOk validates the form, shows a non-cancelable progress dialog and
 * sends a byte record through DataControl.AddElectric. Replies come back as messages to mHandler,
 * which reads the form again when recording the result. For alarm-zone devices a second request
 * (setAlarmZoneInfo with mAlarmZoneInfo) is sent only after the first succeeds, and the device is
 * recorded only on its reply.
 */
package com.rh.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.AlarmData;
import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;
import com.rh.main.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceAddActivity extends Activity 
{
	private GridView mDevAddGridView;
	private String[] mDevTypeName;
	private TypedArray mDevTypeImages;
	private TypedArray mAreaTypeImages;
	private View mDevAddSetView;
	private LinearLayout mMainView;
	private ProgressDialog mProgressDialog;
	
	private DataControl mDataControl;
	private AreaData mAreaData;
	private AlarmData mAlarmData;
	//////////////////set view 控件
	private RelativeLayout mAlarmCodeLayout;
	private RelativeLayout mAlarmTypeLayout;
	private RelativeLayout mDevFactoryLayout;
	private Spinner mSpArea;
	private Spinner mSpFactory;
	private Spinner mSpAlarmZoneType;
	private EditText mEtSetName;
	private EditText mEtSetCode;
	//加入设备的类型
	private int mAddType;
	/**
	 * Buffer that addDevOk replaces with the zone record built by getAddAlarmZoneInfo; mHandler
	 * sends it only after the device record is accepted (5012).
	 */
	byte[] mAlarmZoneInfo = new byte[27];
	//厂商信息的 厂商类型
	int[] mFactoryTableInfo = { 0x00, 0x01, 0x02, 0x03, 0x30, 0x08, 0x50, 0x04,0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10 };

	@Override
	public void onCreate(Bundle savedInstanceState)  
	{
		// Must be called before setContentView, otherwise Android rejects the window feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_add_activity);
		
		//获取接口对象
		mDataControl = new DataControl();
		// mHandler is a field initializer, so it already exists here; registering it routes every
		// DataControl reply for this screen to handleMessage.
		mDataControl.setControlHandler(mHandler,this);
		//获取数据对象
		mAreaData = mDataControl.getAreaData();
		mAlarmData = mDataControl.getAlarmData();
		//主界面视图
		mDevTypeName = getResources().getStringArray(R.array.dev_type_names);
		mDevTypeImages = getResources().obtainTypedArray(R.array.dev_type_images);
		mAreaTypeImages = getResources().obtainTypedArray(R.array.area_type_press_images);
		
		//点击设备后出现的界面
		mDevAddSetView = findViewById(R.id.dev_add_set);
		// The form starts hidden so the type grid is shown first; an item tap swaps the two views.
		mDevAddSetView.setVisibility(View.GONE);
		mMainView = (LinearLayout)findViewById(R.id.dev_add_main);
		//初始化设备编辑框
		mEtSetName = (EditText)findViewById(R.id.viewDevAddEdit_editText);
		//设备的ID
		mEtSetCode = (EditText)findViewById(R.id.viewDevAddEdit_CodeEditText);
		//设备的厂家
		mSpFactory = (Spinner)findViewById(R.id.viewDevAddEdit_spFactory);
		//设备的区域
		mSpArea = (Spinner)findViewById(R.id.viewDevAddEdit_spArea);
		//是否为防区类型的layout视图
		mAlarmCodeLayout = (RelativeLayout)findViewById(R.id.dev_add_code_set);
		mAlarmTypeLayout = (RelativeLayout)findViewById(R.id.dev_add_alarm_type_set);
		mDevFactoryLayout = (RelativeLayout)findViewById(R.id.viewDevAddEdit_factory_set);
		//防区类型
		mSpAlarmZoneType = (Spinner)findViewById(R.id.viewDevAddEdit_spAlarmType);
		// initGrid needs mDevTypeName and mDevTypeImages loaded above, and updateSpinner needs
		// mAreaData, so these calls must stay after them.
		initGrid();
		updateSpinner();
	}

	private void initGrid()
	{
        mDevAddGridView = (GridView)findViewById(R.id.sys_dev_add_gridview);
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
 
        // One cell per type name; the image array is indexed in parallel, and a missing entry
        // gives resource id 0.
        for(int i = 0; i < mDevTypeName.length; i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", mDevTypeImages.getResourceId(i, 0));//添加图像资源的ID
            map.put("ItemText", mDevTypeName[i]);//按序号做ItemText
            lstImageItem.add(map);
        }
 
        // SimpleAdapter binds the int under ItemImage as an image resource on R.id.ItemImage and
        // the string under ItemText on R.id.ItemText.
        SimpleAdapter saImageItems = new SimpleAdapter(this,
                                                      lstImageItem,// 数据来源
                                                      R.layout.sys_devadd_gridview,//网格项的布局
                                                      new String[] {"ItemImage","ItemText"}, //动态数组与ImageItem对应的子项       
                                                      new int[] {R.id.ItemImage,R.id.ItemText});
        //添加并且显示
        mDevAddGridView.setAdapter(saImageItems);
        //添加消息处理
        mDevAddGridView.setOnItemClickListener(new ItemClickListener());
	}
		
	class ItemClickListener implements AdapterView.OnItemClickListener		
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			// The grid position doubles as the device type code sent in the record and as the
			// switch between the two form variants: position 21 shows the code and zone-type rows,
			// position 20 shows the factory row.
			mAddType = position;
			mMainView.setVisibility(View.GONE);
			mDevAddSetView.setVisibility(View.VISIBLE);
			if (mAddType > 20)
			{
				mAlarmCodeLayout.setVisibility(View.VISIBLE);
				mAlarmTypeLayout.setVisibility(View.VISIBLE);
				mDevFactoryLayout.setVisibility(View.GONE);
			}
			else
			{
				mAlarmCodeLayout.setVisibility(View.GONE);
				mAlarmTypeLayout.setVisibility(View.GONE);
				mDevFactoryLayout.setVisibility(View.VISIBLE);
			}
			//设备名称
			mEtSetName.setText(mDevTypeName[position]);	
		}
	}
	
	private void updateSpinner()
    {
    	// The spinner's selected position is later sent as the area index, so its order must match
    	// mAreaData's area order.
    	devGridAdapter saImageItems = new devGridAdapter(   
                this,            
                R.layout.area_add_sipview,              
                new String[] {"ItemImage","ItemText"},          
                new int[] {R.id.area_add_spinner_image,R.id.area_add_spinner_text}
                );  
		//加载适配器
		mSpArea.setAdapter(saImageItems);
    }
	
	private Handler mHandler = new Handler()
	{
		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) 
		{
			// 5007, 5013 and 5015 are failure replies that dismiss the dialog and toast; 5012
			// means the device record was accepted and 5014 that the zone info was accepted.
			switch (msg.what) 
			{
				case 5007:
					mProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.alertdialog_text_save_dev_data_failed), Toast.LENGTH_SHORT).show();
					break;	
				case 5012: 
					//添加到防区信息中 return 的是防区链表中的序号
					if (mAddType > 20)
					{
						// A result of -1 means no new zone index is available; the request stops
						// here with a failure toast and the zone info is never sent.
						if (-1 != mAlarmData.getNewAlarmZoneIndex())
						{
							// The progress dialog stays up; it is dismissed only when the 5014 or
							// 5015 reply arrives.
							mDataControl.setAlarmZoneInfo(mAlarmZoneInfo, mAlarmData.getNewAlarmZoneIndex());
						}
						else
						{
							mProgressDialog.dismiss();
							Toast.makeText(getApplicationContext(),getResources().getString(R.string.alertdialog_text_save_dev_data_failed), Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						mProgressDialog.dismiss();
						//更新设备表中的数据信息
						mAreaData.sureAddElectricInfo(mAddType, mFactoryTableInfo[mSpFactory.getSelectedItemPosition()], mEtSetName.getText().toString(), mSpArea.getSelectedItemPosition(), -1);
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.alertdialog_text_save_dev_data_successed), Toast.LENGTH_SHORT).show();
						mMainView.setVisibility(View.VISIBLE);
						mDevAddSetView.setVisibility(View.GONE);
						//更新设备数据库
						mDataControl.getTypeData().sureAddElectricInfo(mAddType, mFactoryTableInfo[mSpFactory.getSelectedItemPosition()], mEtSetName.getText().toString(), mSpArea.getSelectedItemPosition(), -1);
					}
					break;
				case 5013:
					mProgressDialog.dismiss();
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getString(R.string.alertdialog_text_save_dev_data_failed),
							Toast.LENGTH_SHORT);
					toast.show();
					break;
				case 5014:
					//防区设备增加成功
					mProgressDialog.dismiss();
					// The new zone index is passed both in the factory slot and as the zone index,
					// and is read before addAlarmZoneInfo stores the zone entry locally.
					mAreaData.sureAddElectricInfo(mAddType, mAlarmData.getNewAlarmZoneIndex(), mEtSetName.getText().toString(), mSpArea.getSelectedItemPosition(), mAlarmData.getNewAlarmZoneIndex());
					mDataControl.getTypeData().sureAddElectricInfo(mAddType, mAlarmData.getNewAlarmZoneIndex(), mEtSetName.getText().toString(), mSpArea.getSelectedItemPosition(), mAlarmData.getNewAlarmZoneIndex());
					mAlarmData.addAlarmZoneInfo(mEtSetCode.getText().toString(), mEtSetName.getText().toString(), mSpAlarmZoneType.getSelectedItemPosition(), 0, 0);
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.alertdialog_text_save_dev_data_successed), Toast.LENGTH_SHORT).show();
					mMainView.setVisibility(View.VISIBLE);
					mDevAddSetView.setVisibility(View.GONE);
					break;
				case 5015:
					mProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.alertdialog_text_save_dev_data_failed), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}			
		};
	};
	
	//将图片和名称两个功能结合在一起
	public class devGridAdapter extends BaseAdapter
	{
		/**
		 * Shared across getView calls and reassigned on each call, so it is only valid during that
		 * call.
		 */
		private ImageViewHolder holder;
		private Context mContext;
		private LayoutInflater mInflater;
		private int[]  valueViewID;
		private String[] keyString;
	
		/**
		 * The from and to arrays are copied so later changes by the caller do not affect binding;
		 * the resource argument is not kept, and getView inflates its own layout.
		 */
		public devGridAdapter(Context c,int resource,String[] from,int[] to) 
		{
			mContext = c;
			mInflater=LayoutInflater.from(mContext);	
			keyString = new String[from.length];
			valueViewID = new int[to.length];
			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, valueViewID, 0, to.length); 
		}
		
		public int getCount() 
		{
			// Read on each call, so the spinner reflects the area list as it is when the spinner
			// queries it.
			return mAreaData.getAreaSize();
		}

		public Object getItem(int position) 
		{
			// No item objects are exposed; callers use the selected position only.
			return null;
		}

		public long getItemId(int position) 
		{
			return 0;
		}

		@SuppressLint({ "NewApi", "ResourceAsColor" })
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Recycled views carry their holder in the tag; new ones are inflated and bound using
			// valueViewID[0] for the image and valueViewID[1] for the text.
			if (convertView != null) 
			{
				holder = (ImageViewHolder) convertView.getTag();
			} 
			else 
			{
				convertView = mInflater.inflate(R.layout.area_add_sipview,null);
				holder = new ImageViewHolder();
				holder.devImage = (ImageView) convertView.findViewById(valueViewID[0]);
				holder.nameText = (TextView) convertView.findViewById(valueViewID[1]);	
				convertView.setTag(holder);
			}
			// The area's image value is an index into area_type_press_images, converted to a
			// resource id, with 0 if absent.
			holder.devImage.setBackgroundResource(mAreaTypeImages.getResourceId(mAreaData.getAreaImages(position),0));
			holder.nameText.setText(mAreaData.getAreaName(position));			
			return convertView;
		} 
		
		private class ImageViewHolder 
		{
			ImageView devImage;
			TextView nameText;
		}
	}

	//隐藏设备增加界面
	public void hideDevAddEditView(View vew)
	{
		// Returns to the grid without sending anything or clearing the form.
		mMainView.setVisibility(View.VISIBLE);
		mDevAddSetView.setVisibility(View.GONE);
	}
	
	//增加设备
	public void addDevOk(View vew)
	{
		// Checks run in order and stop at the first failure; the code checks apply only to
		// alarm-zone types, so a 21+ type with code "12345678" (8 characters) is rejected before
		// the duplicate lookup.
		if (mEtSetName.getText().toString().equals(""))
		{
			Toast.makeText(getBaseContext(),getResources().getString(R.string.toast_text_dev_name_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else if (20 < mAddType && mEtSetCode.getText().toString().length() < 9)
		{
			Toast.makeText(getBaseContext(),getResources().getString(R.string.toast_text_dev_id_error), Toast.LENGTH_SHORT).show();
		}
		else if (20 < mAddType && mAlarmData.isCodeHave(mEtSetCode.getText().toString()))
		{
			Toast.makeText(getBaseContext(),getResources().getString(R.string.toast_text_dev_id_is_exist), Toast.LENGTH_SHORT).show();
		}
		else 
		{
			// The dialog cannot be cancelled by the user and is dismissed only from mHandler.
			mProgressDialog = new ProgressDialog(DeviceAddActivity.this);
			mProgressDialog.setTitle(getResources().getString(R.string.progress_text_add_dev));
			mProgressDialog.setMessage(getResources().getString(R.string.progress_text_uploading_data));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			byte[] nElectricInfo;
			//设备种类 厂商种类 名字 区域 防区序号
			if (mAddType > 20)
			{
				// For alarm-zone devices the new zone index fills both the factory and zone slots,
				// and the zone record is prepared now with 0xff as its last argument.
				nElectricInfo = mAreaData.getAddElectricInfo(mAddType, mAlarmData.getNewAlarmZoneIndex(), mEtSetName.getText().toString(), mSpArea.getSelectedItemPosition(), mAlarmData.getNewAlarmZoneIndex());
				mAlarmZoneInfo = mAlarmData.getAddAlarmZoneInfo(mEtSetCode.getText().toString() ,mSpAlarmZoneType.getSelectedItemPosition(), mEtSetName.getText().toString(), 0xff);
			}
			else
			{
				nElectricInfo = mAreaData.getAddElectricInfo(mAddType, mFactoryTableInfo[mSpFactory.getSelectedItemPosition()], mEtSetName.getText().toString(), mSpArea.getSelectedItemPosition(), -1);
			}
			// Only the device record is sent here; the zone record waits for the 5012 reply.
			mDataControl.AddElectric(nElectricInfo);				
		}
	}

	//返回主界面
	public void onDevAddViewHide(View v) 
	{
		// Result code 103 with the launching intent, the same result the back key sets.
		setResult(103, getIntent());
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:// 返回键
			setResult(103, getIntent());
			finish();
			break;
		}
		// Returns false even after finishing on the back key; other keys are not handled here.
		return false;
	}
	
	public void onAbout(View v)
	{
		// Opens the about screen on top of this one without finishing it.
		Intent intentAboutUsActivity = new Intent(this, AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
}
