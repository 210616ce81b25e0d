/*
 * Lets the user pick a device from a paged drag-and-drop grid (one page per area) and then edit or
 * delete it; dragging also reorders devices. Grid events reach mHandler: selecting a device fills
 * the edit form, and swaps or cross-page moves go straight to AreaData. editDevOk and
 * editDevCancel send upload requests through DataControl behind a progress dialog, and the results
 * arrive on mDataControlHandler, which updates local data and finishes. For alarm devices (type
 * above 20) the 5016 and 5018 branches only send alarm-zone data, and the local updates are left
 * to the 5014 branch. mAreaIndex, mElectricIndex, mEditType and mDelState are set before a request
 * and read when its result arrives.
 */
package com.rh.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.animoto.android.views.ExamplePagedDragDropGridAdapter;
import com.animoto.android.views.Item;
import com.animoto.android.views.OnPageChangedListener;
import com.animoto.android.views.Page;
import com.animoto.android.views.PagedDragDropGrid;
import com.bratetor.data.AlarmData;
import com.bratetor.data.AreaData;
import com.bratetor.data.ConstData;
import com.bratetor.data.DataControl;
import com.bratetor.data.StyleData;
import com.rh.main.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceEditActivity extends Activity implements View.OnClickListener {

	private PagedDragDropGrid mDevEditGridView = null;
	private ExamplePagedDragDropGridAdapter mDevEditGridviewAdapter = null;
	private TextView mAreaNameTop = null;
	private View mDevEditSetView = null;
	private TypedArray mDevTypeImages = null;
	private TypedArray mAreaTypeImages = null;

	private EditText mEtName = null;
	private EditText mEtAlarmCode = null;
	private Spinner mSpArea = null;
	private Spinner mSpFactory = null;
	private Spinner mSpZoneType = null;
	/**
	 * Index of the area whose grid page is showing; page changes update it, and it is the source
	 * area for every edit, delete and move.
	 */
	private int mAreaIndex = 0;
	/**
	 * Index of the selected device within its area, not within the whole grid.
	 */
	private int mElectricIndex = 0;
	private int mAlarmZoneIndex = 0;
	/**
	 * Type of the selected device; values above 20 take the alarm-zone path in the form, the
	 * upload and the result handling.
	 */
	private int mEditType = 0;
	private DataControl mDataControl = null;
	private AreaData mAreaData = null;
	private AlarmData mAlarmData = null;
	private StyleData mStyleData = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Replaced by the buffer built in editDevOk for alarm devices and sent when the 5016 result
	 * arrives.
	 */
	private byte[] mAlarmZoneInfo = new byte[27];
	private LinearLayout mMainView = null;
	/**
	 * mNewArea and mNewFactory are captured at submit time, so the result handler applies the
	 * values that were uploaded.
	 */
	private int mNewArea = 0;
	private int mNewFactory = 0;
	/**
	 * Tells the 5014 branch whether the pending request is a delete or an edit; editDevCancel sets
	 * it before the confirm dialog even appears.
	 */
	private boolean mDelState = false;
	//待删除设备编码
	private int mDelElectricCode = 0;
	//待删除设备类型
	private int mDelElectricType = 0;
	private RelativeLayout mAlarmCodeLayout = null;
	private RelativeLayout mAlarmTypeLayout = null;
	private RelativeLayout mDevFactoryLayout = null;
	
	/**
	 * Maps factory spinner position to the stored factory code. For example, position 4 uploads
	 * 0x30, and a stored 0x30 selects position 4 when a device is loaded.
	 */
	int[] mFactoryTableInfo =	{0, 1, 2, 3, 0x30, 8, 0x50, 
									 4, 9, 10, 11, 12, 13, 14, 15, 16};
	@SuppressLint("ShowToast")
	private Handler mDataControlHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 设备信息更新成功
			case 5014:
				// In the delete case the alarm zone record is removed before the area's device
				// entry, using the indices saved in editDevCancel.
				if (mDelState) {
					mAlarmData.deleteAlarmZoneInfo(mAlarmZoneIndex);
					mAreaData.delElectricInfo(mElectricIndex, mAreaIndex);
					mDevEditSetView.setVisibility(View.GONE);
					mMainView.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.toast_text_delete_dev_successed), Toast.LENGTH_SHORT).show();
					// Deleting a type 6 device also removes its name by device code; a return of
					// -1 selects the failure toast.
					if (mDelElectricType == 6) {
						int nDelFlag = mDataControl.DelAirName(mDelElectricCode);
						if (nDelFlag != -1) {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.toast_text_delete_air_successed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.toast_text_delete_air_failed), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Applies the zone code, name and zone type from the form to the alarm record,
					// then moves or renames the device locally.
					mAlarmData.editAlarmZoneInfo(mAlarmZoneIndex, mEtAlarmCode.getText().toString(), 
							mEtName.getText().toString(), mSpZoneType.getSelectedItemPosition(), 0);									
					mDevEditSetView.setVisibility(View.GONE);
					mMainView.setVisibility(View.VISIBLE);
					mAreaData.updateElectricInfo(mAreaIndex, mElectricIndex, mNewArea, mNewFactory,
							mEtName.getText().toString(), mAlarmZoneIndex);
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.toast_text_edit_dev_successed), Toast.LENGTH_SHORT).show();
				}
				// Finishes without setting a result code, unlike the cancel and back paths.
				mProgressDialog.dismiss();
				finish();
				break;
			case 5015:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_text_edit_dev_failed), Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
				break;
			// 设备编辑信息上传成功
			case 5016:
				// For alarm devices the device upload is only the first step: the zone buffer is
				// sent next, and the local update waits for the 5014 result.
				if (20 < mEditType) {
					mDataControl.setAlarmZoneInfo(mAlarmZoneInfo, mAlarmZoneIndex);
				} else {
					mDevEditSetView.setVisibility(View.GONE);
					mMainView.setVisibility(View.VISIBLE);
					mAreaData.updateElectricInfo(mAreaIndex, mElectricIndex, mNewArea, mNewFactory,
							mEtName.getText().toString(), mAlarmZoneIndex);
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.toast_text_edit_dev_successed), Toast.LENGTH_SHORT).show();
					mProgressDialog.dismiss();
					finish();
				}
				break;
			case 5017:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_text_edit_dev_failed), Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
				break;
			// 设备删除信息上传成功
			case 5018:
				// The delete buffer is fetched before the type check but is sent only for alarm
				// devices; other devices are removed locally right away.
				byte[] nAlarmZoneInfo = mAlarmData.getDelAlarmZoneInfo();
				if (20 < mEditType) {
					mDataControl.setAlarmZoneInfo(nAlarmZoneInfo, mAlarmZoneIndex);
				}else {
					mAreaData.delElectricInfo(mElectricIndex, mAreaIndex);
					mDevEditSetView.setVisibility(View.GONE);
					mMainView.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.toast_text_delete_dev_successed), Toast.LENGTH_SHORT).show();
					if (mDelElectricType == 6) {
						int nDelFlag = mDataControl.DelAirName(mDelElectricCode);
						if (nDelFlag != -1) {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.toast_text_delete_air_successed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.toast_text_delete_air_failed), Toast.LENGTH_SHORT).show();
						}
					}
					mProgressDialog.dismiss();
					finish();			
				}
				break;
			case 5019:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_text_edit_dev_failed), Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
				break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 同一页内设备交换
			case 1001:
				// The SparseIntArray describes the position changes inside the current page, and
				// AreaData applies them to the current area.
				SparseIntArray nSparseIntArray = (SparseIntArray) msg.obj;
				mAreaData.areaElectricSwap(mAreaIndex, nSparseIntArray);
				break;
			// 选中要编辑的设备
			case 1003:
				// msg.obj is a grid-wide index. With areas of 3 and 4 devices, item 5 on page 1
				// becomes 5 - 3 = 2 within area 1.
				mElectricIndex = (Integer) msg.obj;
				// 减前面区域的设备个数;
				mElectricIndex = mElectricIndex - mAreaData.getBeforeAreaElectricCount(mAreaIndex);
				System.out.println("electricIndex" + mElectricIndex);
				System.out.println("electricAreaIndex" + mAreaIndex);
				mEtName.setText(mAreaData.getElectricName(mAreaIndex,
						mElectricIndex));
				// 设备厂家
				int nIndex = 0;
				// Reverse lookup of the stored factory code; if no entry matches, nIndex stays 0
				// and the first spinner entry is shown.
				for (int i = 0; i < mFactoryTableInfo.length; i++) {
					if (mFactoryTableInfo[i] == mAreaData.getElectricFactory(mAreaIndex, mElectricIndex)){
						nIndex = i;
						break;
					}
				}
				mSpFactory.setSelection(nIndex);
				mSpArea.setSelection(mAreaIndex);
				mEditType  = mAreaData.getElectricType(mAreaIndex,
						mElectricIndex);
				
				mEtAlarmCode.setText(mAlarmData.getAlarmZoneCodeString(
					mAreaData.getElectricAlarmZoneIndex(mAreaIndex,mElectricIndex)));
				int nSpZoneType = mAlarmData.getAlarmZoneType(mAreaData
						.getElectricAlarmZoneIndex(mAreaIndex, mElectricIndex));
				// 防区类型
				if (nSpZoneType > 7) {
					//判断防区类型是否在范围内
					nSpZoneType = 0;
				}
				mSpZoneType.setSelection(nSpZoneType);
				// Alarm devices show the zone code and zone type rows and hide the factory row;
				// other devices show the opposite.
				if (mEditType > 20) {
					mAlarmCodeLayout.setVisibility(View.VISIBLE);
					mAlarmTypeLayout.setVisibility(View.VISIBLE);
					mDevFactoryLayout.setVisibility(View.GONE);
				}else {
					mAlarmCodeLayout.setVisibility(View.GONE);
					mAlarmTypeLayout.setVisibility(View.GONE);
					mDevFactoryLayout.setVisibility(View.VISIBLE);
				}
				break;
			// 设备移到前一页
			case 1004:
				// Moves an item between the current area and the area before it, using the mapping
				// and moved item carried in msg.obj.
				ConstData.MoveGridItemData nRightMoveGridItemData = (ConstData.MoveGridItemData) msg.obj;
				mAreaData.areaElectricChangePageSwap(mAreaIndex - 1, mAreaIndex,
						nRightMoveGridItemData.mSparseIntArray,
						nRightMoveGridItemData.nMoveItem);
				break;
			// 设备移到后一页
			case 1005:
				ConstData.MoveGridItemData nLeftMoveGridItemData = (ConstData.MoveGridItemData) msg.obj;
				// Same as above, with the following area as the other side of the move.
				mAreaData.areaElectricChangePageSwap(mAreaIndex + 1, mAreaIndex,
						nLeftMoveGridItemData.mSparseIntArray,
						nLeftMoveGridItemData.nMoveItem);
				break;
			}
		}
	};

	@SuppressLint("Recycle")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dev_edit_activity);
		mDevTypeImages = getResources().obtainTypedArray(R.array.dev_type_images);
		mAreaTypeImages = getResources().obtainTypedArray(
				R.array.area_type_press_images);
		mDataControl = new DataControl();
		mDataControl.setControlHandler(mDataControlHandler, this);
		mAreaData = mDataControl.getAreaData();
		mAlarmData = mDataControl.getAlarmData();
		mStyleData = mDataControl.getTypeData();
		mMainView = (LinearLayout) findViewById(R.id.dev_edit_main);
		mDevEditGridView = (PagedDragDropGrid) findViewById(R.id.dev_edit_gridview);
		mAreaNameTop = (TextView) findViewById(R.id.dev_eidt_area_name_top);
		mDevEditSetView = findViewById(R.id.dev_edit_set_view);
		mEtName = (EditText) findViewById(R.id.viewDevEditEdit_name);
		mEtAlarmCode = (EditText)findViewById(R.id.viewDevAddEdit_CodeEditText);
		mSpArea = (Spinner)findViewById(R.id.viewDevEditEdit_area);
		mSpFactory = (Spinner)findViewById(R.id.viewDevEditEdit_factory);
		mSpZoneType = (Spinner)findViewById(R.id.viewDevAddEdit_spAlarmType);
		mAlarmCodeLayout = (RelativeLayout)findViewById(R.id.viewDevEditEdit_code_set);
		mAlarmTypeLayout = (RelativeLayout)findViewById(R.id.viewDevEditEdit_type_set);
		mDevFactoryLayout = (RelativeLayout)findViewById(R.id.viewDevEditEdit_factory_set);
		mDevEditSetView.setVisibility(View.GONE);
		// Without this handle, selections and moves in the grid would never reach mHandler.
		mDevEditGridView.setHandle(mHandler);
		showDevAddGridView();
		updateSpinner();

	}

	/**
	 * One spinner row per area in area order, so a spinner position equals an area index; the 1003
	 * branch and editDevOk rely on this.
	 */
	private void updateSpinner() {
		//spinner区域选择
		devGridAdapter saImageItems = new devGridAdapter(this, R.layout.area_add_sipview,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.area_add_spinner_image,
						R.id.area_add_spinner_text });
		mSpArea.setAdapter(saImageItems);
	}

	/**
	 * Builds one grid page per area with one item per device. Each item's icon comes from
	 * dev_type_images, indexed by device type.
	 */
	public void showDevAddGridView() {

		mDevEditGridviewAdapter = new ExamplePagedDragDropGridAdapter(this,
				mDevEditGridView);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int h = dm.heightPixels;
		// Item size follows screen height. For h = 1280 the values are 128, 70, 128, 14; for h =
		// 1920 they are 240, 120, 200, 14.
		if (h < 1300) {

			mDevEditGridviewAdapter.setItemParam(h / 10, 70, h / 10, 14);

		} else {

			mDevEditGridviewAdapter
					.setItemParam(h / 8, 120, h / 8 - 40, 14);
		}
		int nAreaSize = mAreaData.getAreaSize();
		for (int i = 0; i < nAreaSize; i++) {
			List<Item> items = new ArrayList<Item>();
			Page page = new Page();
			int nElectricSize = mAreaData.getAreaElecSize(i);
			for (int j = 0; j < nElectricSize; j++) {
				String nName = mAreaData.getElectricName(i, j);
				items.add(new Item(i, nName, mDevTypeImages.getResourceId(mAreaData.getElectricType(i, j), 0)));
			}
			page.setItems(items);
			mDevEditGridviewAdapter.addPageView(page);
		}
		// The grid starts on the first page, so the header and mAreaIndex start at area 0.
		mAreaIndex = 0;
		mAreaNameTop.setText(mAreaData.getAreaName(mAreaIndex));
		mDevEditGridView.setAdapter(mDevEditGridviewAdapter);
		mDevEditGridView.setClickListener(this);
		mDevEditGridView.setOnPageChangedListener(new OnPageChangedListener() {

			@Override
			public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {

				// Keeps mAreaIndex in step with the visible page; later selection indices are
				// converted against it.
				mAreaIndex = newPageNumber;

				mAreaNameTop.setText(mAreaData.getAreaName(newPageNumber));
			}
		});

	}

	public void onDevEditViewHide(View v) {
		finishActivity();
	}

	private void finishActivity() {
		// Result code 104 marks closing from the view; the back key uses 103.
		setResult(104, getIntent());
		finish();
	}

	/**
	 * Submits an edit. The name must not be empty, and alarm devices need a zone code of exactly 9
	 * characters; otherwise only a toast is shown.
	 */
	public void editDevOk(View v) {
		mDelState = false;
		if (mEtName.getText().toString().equals("")) {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.toast_text_user_name_cannot_null),
					Toast.LENGTH_SHORT).show();
		}else if ((20 < mEditType) &&
				(mEtAlarmCode.getText().toString().length() != 9)) {
			//报警器情况下，当防区Id非法
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.toast_text_dev_id_error),
					Toast.LENGTH_SHORT).show();
		}else {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle(getResources().getString(R.string.progress_text_edit_dev));
			mProgressDialog.setMessage(getResources().getString(R.string.progress_text_uploading_data));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			mNewArea = mSpArea.getSelectedItemPosition();
			// Converts the factory spinner position to the factory code through mFactoryTableInfo.
			mNewFactory = mFactoryTableInfo[mSpFactory.getSelectedItemPosition()];
			int nType = mAreaData.getElectricType(mAreaIndex, mElectricIndex);
			int nCode = mAreaData.getElectricCode(mAreaIndex, mElectricIndex);
			mAlarmZoneIndex = mAreaData.getElectricAlarmZoneIndex(
					mAreaIndex, mElectricIndex);
			byte[] nEditElectricInfo;
			if (20 < mEditType) {
				// Keeps the zone's existing mode index and fills the factory slot of the edit
				// record with the zone type position.
				int nModeIndex = mAlarmData.getAlarmZoneModeIndex(mAlarmZoneIndex);
				mAlarmZoneInfo  = mAlarmData.getAddAlarmZoneInfo(
						mEtAlarmCode.getText().toString(),
						mSpZoneType.getSelectedItemPosition(), 
						mEtName.getText().toString(), nModeIndex);
				nEditElectricInfo = mAreaData.getEditElectricInfo(
						nType, mSpZoneType.getSelectedItemPosition(),
						mEtName.getText().toString(), mNewArea, nCode,	mAlarmZoneIndex );
			}else {
				nEditElectricInfo = mAreaData.getEditElectricInfo(
						nType, mNewFactory,	mEtName.getText().toString(),
						mNewArea,nCode, mAlarmZoneIndex);
			}

			// If no edit record can be built, the dialog is closed and nothing is uploaded or
			// shown.
			if (nEditElectricInfo != null) {
				mDataControl.EditElectricInfo(nEditElectricInfo, nCode);
			}else {
				mProgressDialog.dismiss();
			}
		}
		
	}

	/**
	 * Despite its name this starts a delete, which runs only after the user confirms the dialog.
	 */
	public void editDevCancel(View v) {
		mDelState = true;
		new AlertDialog.Builder(DeviceEditActivity.this)
				.setTitle(getResources().getString(R.string.progress_text_delete_dev))
				.setPositiveButton(getResources().getString(R.string.btn_sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								mProgressDialog = new ProgressDialog(DeviceEditActivity.this);
								mProgressDialog.setTitle(getString(R.string.progress_text_edit_dev));
								mProgressDialog.setMessage(getString(R.string.progress_text_uploading_data));
								mProgressDialog.setCancelable(false);
								mProgressDialog.show();
								// Code, type and zone index are saved in fields because the result
								// handler reads them after the upload returns.
								mDelElectricCode = mAreaData.getElectricCode(mAreaIndex, mElectricIndex);
								mDelElectricType = mAreaData.getElectricType(mAreaIndex, mElectricIndex);
								mAlarmZoneIndex = mAreaData.getElectricAlarmZoneIndex(mAreaIndex, mElectricIndex);
								mDataControl.DelElectricInfo(mDelElectricCode);
							}
						}).setNegativeButton(getString(R.string.btn_cancel), null)
				.show();

		

	}

	public void hideDevEditSetView(View v) {

		mDevEditSetView.setVisibility(View.GONE);
		mMainView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		// Any grid click swaps to the edit panel; the form contents come from the 1003 message.
		mDevEditSetView.setVisibility(View.VISIBLE);
		mMainView.setVisibility(View.GONE);
	}
	
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
	    // The back key finishes with result 103 and the intent that started the activity.
	    if(keyCode==KeyEvent.KEYCODE_BACK)
	    {
	    	setResult(103, getIntent());
	    	finish();
	    }
		return false;
	}
	

	public void onAbout(View v) {
		Intent intentAboutUsActivity = new Intent(this,
				AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}

	// 自定义适配器
	public class devGridAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private ImageViewHolder holder;

		private String[] keyString;
		private int[] valueViewID;

		private class ImageViewHolder {

			ImageView devImage;
			TextView nameText;
		}

		public devGridAdapter(Context c, int resource, String[] from, int[] to) {

			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			keyString = new String[from.length];
			valueViewID = new int[to.length];

			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, valueViewID, 0, to.length);
		}

		@Override
		public int getCount() {
			return mAreaData.getAreaSize();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressLint({ "NewApi", "ResourceAsColor" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the holder stored on a recycled row so the child views are not looked up
			// again.
			if (convertView != null) {
				holder = (ImageViewHolder) convertView.getTag();
			} else {

				convertView = mInflater.inflate(R.layout.area_add_sipview, null);
				holder = new ImageViewHolder();
				holder.devImage = (ImageView) convertView.findViewById(valueViewID[0]);

				holder.nameText = (TextView) convertView.findViewById(valueViewID[1]);
				convertView.setTag(holder);
			}

			// The area icon comes from area_type_press_images, indexed by the area's image value.
			holder.devImage.setBackgroundResource(mAreaTypeImages.getResourceId(
					mAreaData.getAreaImages(position), 0));
			holder.nameText.setText(mAreaData.getAreaName(position));
			return convertView;
		}
	}
}
