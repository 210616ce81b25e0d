/*
 * Lists the alarm host's security zones and lets the user rename one or change its type. A row tap
 * fills the edit panel from AlarmData and remembers the zone in mEditZone. Save builds the zone
 * record and uploads it through DataControl. The handler writes the same panel values into
 * AlarmData only when the success reply arrives, so local data changes only after the host accepts
 * them.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.AlarmData;
import com.bratetor.data.DataControl;
import com.rh.main.R;

import java.util.ArrayList;

/**
 * Security zones of the alarm host: a list of name, code and type. A tap opens the edit view
 * (name, type); save uploads the zone record with setAlarmZoneInfo, 5014 stores it locally and
 * 5015 reports the failure.
 */
public class AlarmAreaActivity extends Activity {
	private DataControl mDataControl = new DataControl();
	private AlarmData mAlarmData;
	private ListView mListView;
	private LinearLayout mEditView;
	private TextView mTvCode;
	private EditText mEtName;
	private Spinner mSpType;
	private String[] mTypeNames;
	private ProgressDialog mProgressDialog;
	/**
	 * Zone number being edited; it stays -1 until a row tap sets it. Both the save and the success
	 * reply read it.
	 */
	private int mEditZone = -1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5014://防区上传成功
				// This reads the panel's current name and type, not copies taken at save time. The
				// non-cancelable progress dialog blocks edits until this reply arrives. The last
				// argument is written as 0 here, not the stored mode index that went into the
				// upload.
				mAlarmData.editAlarmZoneInfo(mEditZone, mAlarmData.getAlarmZoneCodeString(mEditZone),
						mEtName.getText().toString(), mSpType.getSelectedItemPosition(), 0);
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.alarm_area_save_successed), Toast.LENGTH_SHORT).show();
				mEditView.setVisibility(View.GONE);
				// The list is rebuilt so the row shows the new name and type text.
				updateListView();
				break;
			case 5015://防区上传失败
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.alarm_area_save_failed), Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.alarm_area_activity);

		mDataControl.setControlHandler(mHandler, this);
		mAlarmData = mDataControl.getAlarmData();
		mTypeNames = getResources().getStringArray(R.array.alarm_zone_type);
		mListView = (ListView) findViewById(R.id.alarm_area_listview);
		mEditView = (LinearLayout) findViewById(R.id.alarm_area_edit_view);
		mTvCode = (TextView) findViewById(R.id.alarm_area_code_text);
		mEtName = (EditText) findViewById(R.id.alarm_area_name_edit);
		mSpType = (Spinner) findViewById(R.id.alarm_area_type_spinner);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List rows are built in the order of getAlarmZoneIndex(i), so the row position
				// maps back to the same zone number.
				showEditView(mAlarmData.getAlarmZoneIndex(position));
			}
		});
		updateListView();
	}

	private String getTypeName(int nZone) {
		int nType = mAlarmData.getAlarmZoneType(nZone);
		// A type outside the names array shows as an empty string instead of throwing.
		return (nType >= 0 && nType < mTypeNames.length) ? mTypeNames[nType] : "";
	}

	private void updateListView() {
		ArrayList<String> nItems = new ArrayList<String>();
		for (int i = 0; i < mAlarmData.getAlarmZoneSize(); i++) {
			int nZone = mAlarmData.getAlarmZoneIndex(i);
			nItems.add(mAlarmData.getAlarmZoneName(nZone) + "  " + mAlarmData.getAlarmZoneCodeString(nZone)
					+ "  " + getTypeName(nZone));
		}
		// The adapter is replaced rather than notified, so each call rebuilds the list from
		// AlarmData.
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.screens_list_item, nItems));
	}

	private void showEditView(int nZone) {
		mEditZone = nZone;
		mTvCode.setText(mAlarmData.getAlarmZoneCodeString(nZone));
		mEtName.setText(mAlarmData.getAlarmZoneName(nZone));
		int nType = mAlarmData.getAlarmZoneType(nZone);
		// A stored type with no matching name falls back to the first spinner entry, so saving
		// without touching the spinner writes type 0.
		mSpType.setSelection((nType >= 0 && nType < mTypeNames.length) ? nType : 0);
		mEditView.setVisibility(View.VISIBLE);
	}

	public void onAlarmAreaSave(View v) {
		String nName = mEtName.getText().toString();
		// Only an exactly empty name is refused; a name of spaces passes.
		if (nName.equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.toast_text_user_name_cannot_null), Toast.LENGTH_SHORT).show();
			return;
		}
		// The zone code and mode index come from the stored zone; only the type and name come from
		// the panel.
		byte[] nZoneInfo = mAlarmData.getAddAlarmZoneInfo(mAlarmData.getAlarmZoneCodeString(mEditZone),
				mSpType.getSelectedItemPosition(), nName, mAlarmData.getAlarmZoneModeIndex(mEditZone));
		mProgressDialog = ProgressDialog.show(this, getString(R.string.alarm_area_title), getString(R.string.progress_text_uploading_data));
		mDataControl.setAlarmZoneInfo(nZoneInfo, mEditZone);
	}

	public void onAlarmAreaCancel(View v) {
		mEditView.setVisibility(View.GONE);
	}

	public void onAlarmAreaFinish(View v) {
		finish();
	}

	public void onAbout(View v) {
		Intent intentAboutUsActivity = new Intent(this, AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
}
