/*
 * Shows one of two account lists in a single screen, chosen from DataControl.userTemp when the
 * screen is created. Both lists are rebuilt from their data objects after each change, so a list
 * position is the index passed to edit and delete. Result codes from the screens opened here
 * decide whether the list is refreshed and what goes back to the caller.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.data.AccountData;
import com.bratetor.data.DataControl;
import com.bratetor.data.FatbalanceAccountData;
import com.rh.main.R;

import java.util.ArrayList;

/**
 * Account list. DataControl.userTemp 2 (from the login screen) lists the login accounts, edited in
 * LoginEditActivity, whose results 105/106 are passed back to the caller; 1 (from the home menu)
 * lists the household (fat-balance) accounts, added in FatBalanceAccountAddActivity. A tap edits
 * a login account, a long press deletes an account after a confirm dialog.
 */
public class AccountManageActivity extends Activity {
	private DataControl mDataControl = new DataControl();
	private AccountData mAccountData;
	private FatbalanceAccountData mFatbalanceAccountData;
	private ListView mListView;
	/**
	 * Read once in onCreate; a later change to DataControl.userTemp doesn't switch this screen's
	 * list.
	 */
	private int mUserTemp;
	/**
	 * Kept in a field because the dialog's button runs after deleteAccount has returned.
	 */
	private int mDeleteIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_manage_activity);

		mUserTemp = DataControl.userTemp;
		mAccountData = mDataControl.getAccountData();
		mFatbalanceAccountData = mDataControl.getFatbalanceAccountData();
		if (2 == mUserTemp) {
			((TextView) findViewById(R.id.list_manage_title)).setText(getString(R.string.account_manage_login_title));
			((TextView) findViewById(R.id.list_manage_hint)).setText(getString(R.string.account_manage_login_hint));
		} else {
			((TextView) findViewById(R.id.list_manage_title)).setText(getString(R.string.account_manage_fatbalance_title));
			((TextView) findViewById(R.id.list_manage_hint)).setText(getString(R.string.list_manage_delete_hint));
		}
		mListView = (ListView) findViewById(R.id.list_manage_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Household accounts have no edit screen.
				if (2 == mUserTemp) {
					mAccountData.setEditAccountIndex(position);
					startActivityForResult(new Intent(AccountManageActivity.this, LoginEditActivity.class), 105);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the press, so no tap follows it.
				deleteAccount(position);
				return true;
			}
		});
		updateListView();
	}

	private void updateListView() {
		ArrayList<String> nNames = new ArrayList<String>();
		if (2 == mUserTemp) {
			for (int i = 0; i < mAccountData.getAccountSize(); i++) {
				nNames.add(mAccountData.getAccountName(i));
			}
		} else {
			for (int i = 0; i < mFatbalanceAccountData.getFatbalanceAccountSize(); i++) {
				nNames.add(mFatbalanceAccountData.getFatbalanceAccountName(i));
			}
		}
		// A new adapter built each time from the data object's current names keeps positions equal
		// to data indices.
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.screens_list_item, nNames));
	}

	private void deleteAccount(int position) {
		mDeleteIndex = position;
		// The shown name goes into the dialog title, so the user sees which account will be
		// deleted.
		String nName = (String) mListView.getItemAtPosition(position);
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.btn_delete) + "  " + nName)
		.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (2 == mUserTemp) {
					mAccountData.deleteAccount(mDeleteIndex);
					// The login screen rebuilds its account list on 105.
					setResult(105);
				} else {
					mFatbalanceAccountData.deleteFatbalanceAccount(mDeleteIndex);
				}
				updateListView();
			}
		}).setNegativeButton(getString(R.string.btn_cancel), null).show();
	}

	public void onListManageAdd(View v) {
		if (2 == mUserTemp) {
			// Marks an add before the shared edit screen opens; a tap sets the index to edit
			// instead.
			mAccountData.setAddAccountState();
			startActivityForResult(new Intent(this, LoginEditActivity.class), 105);
		} else {
			// The household list is rebuilt only when the add screen returns 105.
			startActivityForResult(new Intent(this, FatBalanceAccountAddActivity.class), 105);
		}
	}

	public void onListManageFinish(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code alone, since every screen started here uses request code
		// 105.
		switch (resultCode) {
		case 106://测试登录成功，交给登录界面进入主页
			setResult(106);
			finish();
			break;
		case 105:
			if (2 == mUserTemp) {
				// Forwarded only for login accounts; household results stay in this screen.
				setResult(105);
			}
			updateListView();
			break;
		default:
			break;
		}
	}

	public void onAbout(View v) {
		Intent intentAboutUsActivity = new Intent(this, AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
}
