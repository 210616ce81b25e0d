/*
 * Edits four alarm phone entries, each a number with call and message checkboxes, against a
 * 64-byte buffer exchanged through DataControl. onCreate builds the handler, hands it to
 * DataControl, shows a progress dialog and requests the stored numbers. Handler message 5001 then
 * fills the views from getUserPhoneParam, while 5002 closes the screen. Saving packs the views
 * back into a buffer and sends it, and messages 5020 and 5021 end the upload, closing the screen
 * only on success. One progress dialog serves both loading and uploading.
 */
package com.rh.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.bratetor.data.DataControl;
import com.rh.main.R;

import java.io.UnsupportedEncodingException;

public class AlarmTelActivity extends Activity {

	/**
	 * Index i in these arrays is entry i, which occupies bytes i*16 to i*16+15 of the buffer.
	 */
	private EditText[] mTelText = new EditText[4];
	private CheckBox[] mTelMsgChk = new CheckBox[4];
	private CheckBox[] mTelTelChk = new CheckBox[4];
	private String[] mTelString = new String[4];

	private DataControl mDataControl;

	private ProgressDialog mProgressDialog;
	private Handler mHandler;

	@SuppressLint("HandlerLeak")
	private void initHandle() {
		// Created on the thread that runs onCreate, so messages are handled on the UI thread,
		// where touching the views and the dialog is allowed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case 5001: {
					mProgressDialog.cancel();
					initTelView();
					break;
				}
				case 5002: {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.toast_text_get_alarm_tel_failed),
							Toast.LENGTH_SHORT).show();
					mProgressDialog.cancel();
					finish();
					break;
				}
				case 5020: {
					mProgressDialog.cancel();
					Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(
											R.string.toast_text_upload_alarm_tel_successed),
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
				// Unlike the other cases, the screen stays open here so the user can edit and save
				// again.
				case 5021: {
					mProgressDialog.cancel();
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.toast_text_upload_alarm_tel_failed),
							Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_tel_set_activity);
		// Must come before setControlHandler; otherwise a null handler would be passed.
		initHandle();
		mDataControl = new DataControl();
		mDataControl.setControlHandler(mHandler, this);

		mTelText[0] = (EditText) findViewById(R.id.alarm_tel_set_alarmclient_tel_edit1);
		mTelText[1] = (EditText) findViewById(R.id.alarm_tel_set_alarmclient_tel_edit2);
		mTelText[2] = (EditText) findViewById(R.id.alarm_tel_set_alarmclient_tel_edit3);
		mTelText[3] = (EditText) findViewById(R.id.alarm_tel_set_alarmclient_tel_edit4);

		mTelTelChk[0] = (CheckBox) findViewById(R.id.alarm_tel_set_alarmclient_tel_checkbox1);
		mTelTelChk[1] = (CheckBox) findViewById(R.id.alarm_tel_set_alarmclient_tel_checkbox2);
		mTelTelChk[2] = (CheckBox) findViewById(R.id.alarm_tel_set_alarmclient_tel_checkbox3);
		mTelTelChk[3] = (CheckBox) findViewById(R.id.alarm_tel_set_alarmclient_tel_checkbox4);
		mTelMsgChk[0] = (CheckBox) findViewById(R.id.alarm_tel_set_alarmclient_msg_checkbox1);
		mTelMsgChk[1] = (CheckBox) findViewById(R.id.alarm_tel_set_alarmclient_msg_checkbox2);
		mTelMsgChk[2] = (CheckBox) findViewById(R.id.alarm_tel_set_alarmclient_msg_checkbox3);
		mTelMsgChk[3] = (CheckBox) findViewById(R.id.alarm_tel_set_alarmclient_msg_checkbox4);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getResources().getString(
				R.string.progress_text_alarm_tel_settings));
		mProgressDialog.setMessage(getResources().getString(
				R.string.progress_text_alarm_getting_data));
		// Back cannot dismiss the dialog. Its cancel button is the only way out, and that closes
		// the whole screen.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(getResources().getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				});
		mProgressDialog.show();
		
		// Sent after show, so the dialog is already up before any reply arrives; the 5001 and 5002
		// cases are what cancel it.
		mDataControl.GetUserPhone();
	}

	public void onSaveAlarmTel(View v) {
		mProgressDialog.setTitle(getResources().getString(
				R.string.progress_text_alarm_tel_settings));
		mProgressDialog.setMessage(getResources().getString(
				R.string.progress_text_alarm_uploading_data));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// New byte arrays are zero-filled, so unused slots and the bytes after a short number stay
		// 0. For example, entry 1 with only the call box checked and number 12345 sets byte 16 to
		// 1 and bytes 17 to 21 to the digits, which getBytes encodes in the platform default
		// charset.
		byte[] nAlarmTelInfo = new byte[64];
		for (int i = 0; i < 4; i++) {
			// Mode is 3 when the message box is checked, 1 for the call box alone and 0 with
			// neither. The number's bytes must fit the 15 after the mode byte, or they run into
			// the next entry, or throw on the last.
			if (mTelTelChk[i].isChecked() && mTelMsgChk[i].isChecked()) {
				nAlarmTelInfo[i * 16] = 3;
				System.arraycopy(mTelText[i].getText().toString().getBytes(),
						0, nAlarmTelInfo, i * 16 + 1, mTelText[i].getText()
								.toString().getBytes().length);
			} else if (mTelTelChk[i].isChecked()
					&& !mTelMsgChk[i].isChecked()) {
				nAlarmTelInfo[i * 16] = 1;
				System.arraycopy(mTelText[i].getText().toString().getBytes(),
						0, nAlarmTelInfo, i * 16 + 1, mTelText[i].getText()
								.toString().getBytes().length);
			} else if (!mTelTelChk[i].isChecked() && mTelMsgChk[i].isChecked()) {
				nAlarmTelInfo[i * 16] = 3;
				System.arraycopy(mTelText[i].getText().toString().getBytes(),
						0, nAlarmTelInfo, i * 16 + 1, mTelText[i].getText()
								.toString().getBytes().length);
			} else if (!mTelTelChk[i].isChecked()
					&& !mTelMsgChk[i].isChecked()) {
				nAlarmTelInfo[i * 16] = 0;
			}
		}
		// The dialog shown above stays up until the handler's 5020 or 5021 case cancels it.
		mDataControl.SetUserPhone(nAlarmTelInfo);
	}

	public void onAlarmTelSetfinish(View v) {
		finish();
	}


	public void onAlarmTelSetCheck(View v) {

	}
	
	/**
	 * Reads indexes up to 63, so the buffer must hold at least 64 bytes; it is called from the
	 * 5001 case once loading has succeeded.
	 */
	public void initTelView() {
		byte[] nGSMInfo = mDataControl.getUserPhoneParam();
		for (int i = 0; i < 4; i++) {
			int nStart = i * 16;
			// A mode byte of 0, as in an unused slot, or any value outside 1 to 3 leaves the
			// entry's number blank.
			if (nGSMInfo[nStart] < 1 || nGSMInfo[nStart] > 3) {
				mTelText[i].setText("");
				mTelMsgChk[i].setChecked(false);
			} else {
				// Modes 1, 2 and 3 all end with both boxes checked.
				if (1 == nGSMInfo[nStart]) {
					mTelTelChk[i].setChecked(true);
					mTelMsgChk[i].setChecked(true);
				} else if (2 == nGSMInfo[nStart]) {
					mTelTelChk[i].setChecked(true);
					mTelMsgChk[i].setChecked(true);
				} else if (3 == nGSMInfo[nStart]) {
					mTelTelChk[i].setChecked(true);
					mTelMsgChk[i].setChecked(true);
				}
				// The entry's 15 number bytes are read, into 16 so a zero always follows. Zero padding
				// after a shorter number is trimmed off the text.
				byte[] nTel = new byte[16];
				System.arraycopy(nGSMInfo, nStart + 1, nTel, 0, 15);
				nTel[15] = 0;
				try {
					// trim strips every char at or below U+0020, which covers the decoded NULs;
					// 12345 followed by eleven zero bytes decodes to 16 chars and trims to 5.
					mTelText[i].setText(new String(nTel, "UTF-8").trim());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onAbout(View v) {
		Intent intentAboutUsActivity = new Intent(this, AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
}
