/*
 * Edits the mode marked as current in ModeData: its name, picture, time, week days, the on flag,
 * and one action per controllable device. onCreate fills the widgets from ModeData and builds a
 * device row list with parallel lists of code, type, starting action and spinner. Save writes the
 * header fields and only the changed device rows into ModeData, then uploads the mode file. The
 * 5006 reply chains the control-block upload, and 5008 applies the mode locally and returns result
 * 110.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;
import com.bratetor.data.ModeData;
import com.rh.main.R;

import java.util.ArrayList;

/**
 * Edits ModeData's current mode (marked by ModeFragment): name, picture, time, week days, the on
 * flag (week slot 8) and what each device does in the mode (left alone, on, off). Save uploads
 * the mode file (5006/5007), then the mode's control block (5008/5009), applies the mode locally
 * and returns 110.
 */
public class ModeSetActivity extends Activity {
	/**
	 * Spinner positions in each device row are read and set as these values, so row entry order
	 * must be none, on, off.
	 */
	private static final int ACTION_NONE = 0;
	private static final int ACTION_ON = 1;
	private static final int ACTION_OFF = 2;
	private static final int[] WEEK_IDS = {R.id.mode_set_week_0, R.id.mode_set_week_1, R.id.mode_set_week_2,
			R.id.mode_set_week_3, R.id.mode_set_week_4, R.id.mode_set_week_5, R.id.mode_set_week_6};

	private DataControl mDataControl = new DataControl();
	private ModeData mModeData;
	private EditText mEtName;
	private Spinner mSpImage;
	private TimePicker mTimePicker;
	/**
	 * Week slots 0-6; slot 8 of the same week array holds the on flag instead.
	 */
	private CheckBox[] mChkWeek = new CheckBox[7];
	private CheckBox mChkOn;
	private ArrayList<Integer> mDevCodes = new ArrayList<Integer>();
	private ArrayList<Integer> mDevTypes = new ArrayList<Integer>();
	/**
	 * Action each row showed when the screen opened, so save can tell which rows the user changed.
	 */
	private ArrayList<Integer> mDevInitActions = new ArrayList<Integer>();
	private ArrayList<Spinner> mDevSpinners = new ArrayList<Spinner>();
	private ProgressDialog mProgressDialog;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5006://模式文件上传成功，再上传模式控制
				// The control block is uploaded only after the mode file is accepted, and it goes
				// to the same mode index.
				mDataControl.DownElectricModeConFile(mModeData.getCurrentModeControlData(), mModeData.getCurrentModeIndex());
				break;
			case 5008://模式控制上传成功
				// Local mode info is updated only after both uploads succeed; a failure leaves it
				// as before, apart from the edits save already wrote into ModeData.
				mModeData.updateCurrentModeInfo();
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.mode_set_save_successed), Toast.LENGTH_SHORT).show();
				setResult(110);
				finish();
				break;
			case 5007:
			case 5009:
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.mode_set_save_failed), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mode_set_activity);

		mDataControl.setControlHandler(mHandler, this);
		mModeData = mDataControl.getModeData();
		mEtName = (EditText) findViewById(R.id.mode_set_name_edit);
		mSpImage = (Spinner) findViewById(R.id.mode_set_image_spinner);
		mTimePicker = (TimePicker) findViewById(R.id.mode_set_time);
		mChkOn = (CheckBox) findViewById(R.id.mode_set_on);
		for (int i = 0; i < 7; i++) {
			mChkWeek[i] = (CheckBox) findViewById(WEEK_IDS[i]);
			mChkWeek[i].setChecked(mModeData.getCurrentWeekDateState(i));
		}
		mChkOn.setChecked(mModeData.getCurrentWeekDateState(8));
		mEtName.setText(mModeData.getCurrentModeName());
		final TypedArray nModeImages = getResources().obtainTypedArray(R.array.mode_image);
		mSpImage.setAdapter(new BaseAdapter() {
			public int getCount() {
				return nModeImages.length();
			}
			public Object getItem(int position) {
				return null;
			}
			public long getItemId(int position) {
				return position;
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView nImage = new ImageView(ModeSetActivity.this);
				nImage.setImageDrawable(nModeImages.getDrawable(position));
				nImage.setPadding(8, 8, 8, 8);
				return nImage;
			}
		});
		int nImages = mModeData.getCurrentModeImagesIndex();
		// A stored picture index past the image array shows as the first image.
		mSpImage.setSelection(nImages < nModeImages.length() ? nImages : 0);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(mModeData.getCurrentModeTimeHour());
		mTimePicker.setCurrentMinute(mModeData.getCurrentModeTimeMinute());
		initDeviceList();
	}

	/** One row per controllable device of every area; sensors and alarm zones have no on/off. */
	private void initDeviceList() {
		LinearLayout nListView = (LinearLayout) findViewById(R.id.mode_set_device_list);
		LayoutInflater nInflater = LayoutInflater.from(this);
		AreaData nAreaData = mDataControl.getAreaData();
		for (int a = 0; a < nAreaData.getAreaSize(); a++) {
			for (int e = 0; e < nAreaData.getAreaElecSize(a); e++) {
				int nType = nAreaData.getElectricType(a, e);
				// A type with no on/off command gets no row, so its stored control is never
				// touched by save.
				if (getControlCmd(nType, true) < 0) {
					continue;
				}
				// Masked to 0..255 so a negative byte code gives the same key ModeData is queried
				// with.
				int nCode = nAreaData.getElectricCode(a, e) & 0xff;
				int nAction = ACTION_NONE;
				if (mModeData.getCurrentModeControlState(nCode)) {
					int nCmd = mModeData.getCurrentModeControlCmd(nCode) & 0xff;
					// Example: a type 3 device stored with command 0x01 shows as on. A stored
					// command that is neither value, or no control at all, shows as none.
					if (nCmd == getControlCmd(nType, true)) {
						nAction = ACTION_ON;
					} else if (nCmd == getControlCmd(nType, false)) {
						nAction = ACTION_OFF;
					}
				}
				View nRow = nInflater.inflate(R.layout.mode_set_device_item, nListView, false);
				((TextView) nRow.findViewById(R.id.mode_set_device_name)).setText(
						nAreaData.getAreaName(a) + "  " + nAreaData.getElectricName(a, e));
				Spinner nSpinner = (Spinner) nRow.findViewById(R.id.mode_set_device_action);
				nSpinner.setSelection(nAction);
				nListView.addView(nRow);
				mDevCodes.add(nCode);
				mDevTypes.add(nType);
				mDevInitActions.add(nAction);
				mDevSpinners.add(nSpinner);
			}
		}
	}

	/** The on/off command each device type's grid toggle sends (-1: the type has none). */
	private int getControlCmd(int nType, boolean nOn) {
		switch (nType) {
		case 0: case 1: case 2: case 11: case 12: case 13: case 15:
			// Note the pairs are not uniform: type 10 uses 0x01 for on and 0x02 for off, the
			// reverse of type 0. Types 7 and 8 use the lower value for on.
			return nOn ? 0x02 : 0x01;
		case 3: case 4: case 18:
			return nOn ? 0x01 : 0x00;
		case 5: case 16:
			return nOn ? 0xF1 : 0xF0;
		case 6:
			return nOn ? 0x3d : 0x3c;
		case 7: case 8:
			return nOn ? 0x20 : 0x21;
		case 9: case 17:
			return nOn ? 0x16 : 0x17;
		case 10:
			return nOn ? 0x01 : 0x02;
		case 14:
			return nOn ? 0x05 : 0x04;
		default:
			return -1;
		}
	}

	public void onModeSetSave(View v) {
		String nName = mEtName.getText().toString();
		if (nName.equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.mode_set_name_cannot_null), Toast.LENGTH_SHORT).show();
			return;
		}
		// A negative current index means no mode slot is available, so nothing is written or
		// uploaded.
		if (mModeData.getCurrentModeIndex() < 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.mode_set_full), Toast.LENGTH_SHORT).show();
			return;
		}
		// Nine slots: 0-6 from the day boxes, 8 from the on box. Slot 7 is always sent as false.
		boolean[] nWeek = new boolean[9];
		for (int i = 0; i < 7; i++) {
			nWeek[i] = mChkWeek[i].isChecked();
		}
		nWeek[8] = mChkOn.isChecked();
		// Header fields go into ModeData before getModeFileData is built below, so the upload
		// carries them.
		mModeData.setCurrentModeInfo(nName, mSpImage.getSelectedItemPosition(),
				mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), nWeek);
		// Only changed rows are written, so a command this screen cannot show is kept.
		for (int i = 0; i < mDevSpinners.size(); i++) {
			int nAction = mDevSpinners.get(i).getSelectedItemPosition();
			if (nAction == mDevInitActions.get(i)) {
				continue;
			}
			if (ACTION_NONE == nAction) {
				// Choosing none clears the control flag for that device code with a zero command
				// and no value.
				mModeData.setCurrentModeControl(mDevCodes.get(i), false, (byte) 0, null);
			} else {
				int nCmd = getControlCmd(mDevTypes.get(i), ACTION_ON == nAction);
				// 0xF1 turns a lamp on in brightness mode (value 1), as the grid toggle does.
				byte[] nValue = (0xF1 == nCmd) ? new byte[]{1, 0, 0} : null;
				mModeData.setCurrentModeControl(mDevCodes.get(i), true, (byte) nCmd, nValue);
			}
		}
		mProgressDialog = ProgressDialog.show(this, getString(R.string.mode_set_title), getString(R.string.progress_text_uploading_data));
		// The control-block upload is started by the 5006 reply, not here, so the two uploads
		// never overlap.
		mDataControl.DownElectricModeFile(mModeData.getModeFileData());
	}

	public void onModeSetFinish(View v) {
		finish();
	}
}
