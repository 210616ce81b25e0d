/*
 * Saves the controller's data files under a chosen name and uploads a saved set back to the
 * controller. A backup starts with getBackupData, and when message 2 arrives it writes the seven
 * reply buffers plus sixteen mode-control slots as separate files. A restore first reads every
 * needed file into mRestoreData and then walks mRestoreStep from 0. Each success message advances
 * one step and each failure message stops the chain. The mBackupName, mSelectName and
 * mRestoreData/mRestoreStep fields carry state from the click that started an action to the
 * asynchronous callback that finishes it.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bratetor.data.DataControl;
import com.rh.main.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Backup and restore of the controller's files. Backup fetches everything with getBackupData and,
 * on message 2, saves the reply buffers and the 16 mode-control slots under a name in
 * getFilesDir()/backup/<name>/. A tap on a backup restores it, one Down* upload after the other
 * (each uploader keeps its data in a static of DataControl, so they must not overlap); a long
 * press deletes it.
 */
public class DatabaseBackupManageActivity extends Activity {
	// The first RESTORE_FILES are uploaded back in this order; status and alarm zones have no uploader.
	private static final String[] BACKUP_FILES = {"electric", "area", "mode", "camera", "airname", "status", "alarmzone"};
	/**
	 * Restore count: the first five names in BACKUP_FILES, which are the only ones with an upload
	 * call.
	 */
	private static final int RESTORE_FILES = 5;
	private static final String MODE_CONTROL_FILE = "modecontrol";
	/**
	 * Mode-control slots are saved as MODE_CONTROL_FILE + index, from modecontrol0 to
	 * modecontrol15.
	 */
	private static final int MODE_CONTROL_SIZE = 16;

	private DataControl mDataControl = new DataControl();
	private EditText mEtName;
	private ListView mListView;
	private ProgressDialog mProgressDialog;
	private String mBackupName;
	private String mSelectName;
	/**
	 * Filled fully before the first upload: steps 0-4 are files, steps 5-20 are mode-control
	 * slots.
	 */
	private byte[][] mRestoreData;
	private int mRestoreStep;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://获取数据失败
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.backup_failed), Toast.LENGTH_SHORT).show();
				break;
			case 2://获取数据成功，保存备份
				mProgressDialog.dismiss();
				// mBackupName was checked and set when the backup started. Message 2 still saves
				// even if the user closed the dialog with back.
				if (saveBackup(mBackupName)) {
					Toast.makeText(getApplicationContext(), getString(R.string.backup_successed), Toast.LENGTH_SHORT).show();
					// A fresh timestamp name is offered only after success, so a failed name can
					// be retried as it is.
					mEtName.setText(getDefaultName());
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.backup_failed), Toast.LENGTH_SHORT).show();
				}
				updateListView();
				break;
			case 5022:
			case 5024:
			case 5006:
			case 5026:
			case 5028:
			case 5008:
				// Every upload's success code advances the chain by exactly one step. A success
				// code arriving from outside a restore would also move mRestoreStep.
				mRestoreStep++;
				restoreNextFile();
				break;
			case 5023:
			case 5025:
			case 5007:
			case 5027:
			case 5029:
			case 5009:
				// On failure mRestoreStep is not reset and no later steps run. Slots already
				// uploaded stay on the controller.
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.backup_restore_failed), Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.database_backup_manage_activity);

		mDataControl.setControlHandler(mHandler, this);
		mEtName = (EditText) findViewById(R.id.database_backup_name_edit);
		mEtName.setText(getDefaultName());
		mListView = (ListView) findViewById(R.id.database_backup_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Kept in a field so the dialog's callback, which runs later, knows which backup
				// was chosen.
				mSelectName = (String) mListView.getItemAtPosition(position);
				new AlertDialog.Builder(DatabaseBackupManageActivity.this)
				.setTitle(getString(R.string.backup_restore) + "  " + mSelectName)
				.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						restoreBackup(mSelectName);
					}
				}).setNegativeButton(getString(R.string.btn_cancel), null).show();
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectName = (String) mListView.getItemAtPosition(position);
				new AlertDialog.Builder(DatabaseBackupManageActivity.this)
				.setTitle(getString(R.string.btn_delete) + "  " + mSelectName)
				.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File nDir = new File(getBackupDir(), mSelectName);
						File[] nFiles = nDir.listFiles();
						// listFiles returns null when the directory is already gone, so the loop
						// then deletes nothing. Only plain files are removed, which matches how
						// saveBackup lays a backup out.
						for (int i = 0; nFiles != null && i < nFiles.length; i++) {
							nFiles[i].delete();
						}
						// The directory can only be deleted once it is empty, so this must run
						// after the file loop.
						nDir.delete();
						updateListView();
					}
				}).setNegativeButton(getString(R.string.btn_cancel), null).show();
				return true;
			}
		});
		updateListView();
	}

	private String getDefaultName() {
		// Fixed-width digits from year down to second, so sorting names as strings also orders
		// backups by time.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private File getBackupDir() {
		return new File(getFilesDir(), "backup");
	}

	private void updateListView() {
		// list() returns null before the first backup creates the directory, which leaves the list
		// empty.
		String[] nNames = getBackupDir().list();
		ArrayList<String> nItems = new ArrayList<String>();
		if (nNames != null) {
			Arrays.sort(nNames);
			nItems.addAll(Arrays.asList(nNames));
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.screens_list_item, nItems));
	}

	public void onDatabaseBackup(View v) {
		mBackupName = mEtName.getText().toString().trim();
		// A "/" would put the backup in a nested path that the list, restore and delete would not
		// find as one entry.
		if (mBackupName.equals("") || mBackupName.contains("/")) {
			Toast.makeText(getApplicationContext(), getString(R.string.backup_name_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// The load cannot be stopped and its mode step may fail without a message, so back closes the dialog.
		mProgressDialog = ProgressDialog.show(this, getString(R.string.backup_btn), getString(R.string.alertdialog_text_getting_backup_data), true, true);
		mDataControl.getBackupData();
	}

	private boolean saveBackup(String nName) {
		File nDir = new File(getBackupDir(), nName);
		// The return value is ignored. If the directory cannot be made, the first FileOutputStream
		// throws and the method returns false. An existing name is overwritten file by file.
		nDir.mkdirs();
		byte[][] nData = {mDataControl.getElectricDataParam(), mDataControl.getAreaDataParam(),
				mDataControl.getModeDataParam(), mDataControl.getCameraDataParam(),
				mDataControl.getAirBtnNameDataParam(), mDataControl.getElectricStatusDataParam(),
				mDataControl.getAlarmDataParam()};
		try {
			for (int i = 0; i < BACKUP_FILES.length; i++) {
				// nData is in the same order as BACKUP_FILES, so index i is saved under name i.
				// Files written before an IOException stay on disk.
				writeFile(new File(nDir, BACKUP_FILES[i]), nData[i]);
			}
			// getBackupData puts the fresh mode-control replies at 0..15.
			for (int i = 0; i < MODE_CONTROL_SIZE; i++) {
				writeFile(new File(nDir, MODE_CONTROL_FILE + i), mDataControl.getModeControlDataParam().get(i));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void writeFile(File nFile, byte[] nData) throws IOException {
		FileOutputStream nOutput = new FileOutputStream(nFile);
		try {
			nOutput.write(nData);
		} finally {
			nOutput.close();
		}
	}

	private byte[] readFile(File nFile) throws IOException {
		// The buffer size comes from the file length, and readFully fails with EOFException if the
		// file shrinks in between.
		byte[] nData = new byte[(int) nFile.length()];
		DataInputStream nInput = new DataInputStream(new FileInputStream(nFile));
		try {
			nInput.readFully(nData);
		} finally {
			nInput.close();
		}
		return nData;
	}

	private void restoreBackup(String nName) {
		File nDir = new File(getBackupDir(), nName);
		mRestoreData = new byte[RESTORE_FILES + MODE_CONTROL_SIZE][];
		try {
			// A missing file throws FileNotFoundException here. Because this happens before any
			// upload, an incomplete backup never starts a partial restore.
			for (int i = 0; i < RESTORE_FILES; i++) {
				mRestoreData[i] = readFile(new File(nDir, BACKUP_FILES[i]));
			}
			for (int i = 0; i < MODE_CONTROL_SIZE; i++) {
				mRestoreData[RESTORE_FILES + i] = readFile(new File(nDir, MODE_CONTROL_FILE + i));
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.backup_restore_failed), Toast.LENGTH_SHORT).show();
			return;
		}
		// Reset for each restore. The dialog here is not cancelable, so the chain runs until it
		// finishes or fails.
		mRestoreStep = 0;
		mProgressDialog = ProgressDialog.show(this, getString(R.string.backup_restore), getString(R.string.progress_text_uploading_data));
		restoreNextFile();
	}

	/**
	 * Uploads step mRestoreStep; its 50xx message starts the next one. Steps 0-4 are the files,
	 * 5-20 the mode-control slots 0-15.
	 */
	private void restoreNextFile() {
		// With 21 entries, step 21 is the end; it is reached after the success reply for slot 15
		// at step 20.
		if (mRestoreStep >= mRestoreData.length) {
			mProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), getString(R.string.backup_restore_successed), Toast.LENGTH_SHORT).show();
			return;
		}
		byte[] nData = mRestoreData[mRestoreStep];
		switch (mRestoreStep) {
		case 0:
			mDataControl.DownElectricFile(nData);
			break;
		case 1:
			mDataControl.DownArea(nData);
			break;
		case 2:
			mDataControl.DownElectricModeFile(nData);
			break;
		case 3:
			mDataControl.DownVideoInfo(nData);
			break;
		case 4:
			mDataControl.DownAirName(nData);
			break;
		default:
			// Step n from 5 upward uploads slot n - 5, so step 5 is slot 0 and step 20 is slot 15.
			mDataControl.DownElectricModeConFile(nData, mRestoreStep - RESTORE_FILES);
			break;
		}
	}

	public void onDatabaseBackupFinish(View v) {
		finish();
	}

	public void onAbout(View v) {
		Intent intentAboutUsActivity = new Intent(this, AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
}
