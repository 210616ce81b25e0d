/*
 * Keeps an in-memory list of saved accounts (name, user, password, address, port) mirrored in a
 * database through AreaSequenceDBHelper. InitSQLHelper must run first, then refreshAccountData
 * loads the rows; insert, update and delete change the database and the list together so they stay
 * in step. A separate edit state records which entry a form is editing and whether it is in add
 * mode. Account names act as keys: they are checked for duplicates before writing, and database
 * rows are deleted by name.
 */
package com.bratetor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class AccountData {
	
	private int mEditAccountIndex = 0;

	private boolean mIsEditAccount = false;

	/**
	 * Static, so one helper is shared by every instance and is replaced each time InitSQLHelper is
	 * called; until then any database call here throws NullPointerException.
	 */
	private static AreaSequenceDBHelper mAreaSequenceDBHelper;

	private ArrayList<AccountDataInfo> mAccountData = new ArrayList<AccountDataInfo>();

	public class AccountDataInfo {

		String mAccountName;

		String mAccountUserName;

		String mAccountUserPassword;

		String mAccountUserIp;

		String mAccountUserPort;
	}

	public void InitSQLHelper(Context nContext) {
		mAreaSequenceDBHelper = new AreaSequenceDBHelper(nContext);
	}

	/**
	 * Rebuilds the list from scratch, taking columns 0 to 4 of each row in that order; a null
	 * column would make toString throw.
	 */
	public void refreshAccountData() {
		mAccountData.clear();
		Cursor nCursor = mAreaSequenceDBHelper.accountQuery();
		int nSize = nCursor.getCount();

		for (int i = 0; i < nSize; i++) {
			nCursor.moveToPosition(i);
			AccountDataInfo nAccountDataInfo = new AccountDataInfo();
			nAccountDataInfo.mAccountName = nCursor.getString(0).toString();
			nAccountDataInfo.mAccountUserName = nCursor.getString(1).toString();
			nAccountDataInfo.mAccountUserPassword = nCursor.getString(2).toString();
			nAccountDataInfo.mAccountUserIp = nCursor.getString(3).toString();
			nAccountDataInfo.mAccountUserPort = nCursor.getString(4).toString();
			mAccountData.add(nAccountDataInfo);
		}
		nCursor.close();
	}

	public void setEditAccountIndex(int nIndex) {
		mEditAccountIndex = nIndex;
		mIsEditAccount = true;
	}

	/**
	 * Only clears the flag; the previous edit index is kept.
	 */
	public void setAddAccountState() {
		mIsEditAccount = false;
	}

	public boolean getEditAccountState() {
		return mIsEditAccount;
	}

	public int getEditAccountIndex() {
		return mEditAccountIndex;
	}

	public int getAccountSize() {
		return mAccountData.size();
	}

	public String getAccountName(int nIndex) {
		return mAccountData.get(nIndex).mAccountName;
	}

	public String getAccountUserName(int nIndex) {
		return mAccountData.get(nIndex).mAccountUserName;
	}

	public String getAccountUserPassword(int nIndex) {
		return mAccountData.get(nIndex).mAccountUserPassword;
	}

	public String getAccountUserIp(int nIndex) {
		return mAccountData.get(nIndex).mAccountUserIp;
	}

	public String getAccountUserPort(int nIndex) {
		return mAccountData.get(nIndex).mAccountUserPort;
	}

	/**
	 * Returns true only if an entry at an index other than nIndex has the name, so the entry being
	 * edited does not count as a clash; passing -1 checks every entry.
	 */
	public boolean findAccountName(String nName, int nIndex) {
		int nSize = mAccountData.size();
		boolean isFindAccount = false;
		for (int i = 0; i < nSize; i++) {
			if (mAccountData.get(i).mAccountName.equals(nName)) {
				if (i != nIndex) {
					isFindAccount = true;
					break;
				}
			}
		}
		return isFindAccount;
	}

	/**
	 * Returns -1 when the edit index is past the end of the list, -2 when another entry already
	 * uses the new name, and 0 on success.
	 */
	public int updateAccount(String nAccountName, String nAccountUserName, String nAccountUserPassword,
			String nAccountIp, String nPort) {
		int nSize = mAccountData.size();
		if (nSize > mEditAccountIndex) {
			for (int i = 0; i < nSize; i++) {
				if (mAccountData.get(i).mAccountName.equals(nAccountName)) {
					if (i != mEditAccountIndex) {
						return -2;
					}

				}
			}
			// The database row is removed by its old name and a new row inserted, since the name
			// itself may have changed.
			mAreaSequenceDBHelper.deleteAccount(mAccountData.get(mEditAccountIndex).mAccountName);
			ArrayList<ContentValues> nListValues = new ArrayList<ContentValues>();
			ContentValues values = new ContentValues();
			values.put("account_name", nAccountName);
			values.put("account_user_name", nAccountUserName);
			values.put("account_user_password", nAccountUserPassword);
			values.put("account_user_ip", nAccountIp);
			values.put("account_user_port", nPort);
			nListValues.add(values);
			mAreaSequenceDBHelper.accountInsert(nListValues);

			// The list entry is changed in place, so it keeps its position while the database row
			// is newly inserted.
			mAccountData.get(mEditAccountIndex).mAccountName = nAccountName;
			mAccountData.get(mEditAccountIndex).mAccountUserName = nAccountUserName;
			mAccountData.get(mEditAccountIndex).mAccountUserPassword = nAccountUserPassword;
			mAccountData.get(mEditAccountIndex).mAccountUserIp = nAccountIp;
			mAccountData.get(mEditAccountIndex).mAccountUserPort = nPort;
			return 0;
		}

		return -1;
	}

	/**
	 * Returns -2 when the name is already used, otherwise writes the row and appends it, returning
	 * 0.
	 */
	public int insertAccount(String nAccountName, String nAccountUserName, String nAccountUserPassword,
			String nAccountIp, String nPort) {
		int nSize = mAccountData.size();
		for (int i = 0; i < nSize; i++) {
			if (mAccountData.get(i).mAccountName.equals(nAccountName)) {
				return -2;
			}
		}
		ArrayList<ContentValues> nListValues = new ArrayList<ContentValues>();
		ContentValues values = new ContentValues();
		values.put("account_name", nAccountName);
		values.put("account_user_name", nAccountUserName);
		values.put("account_user_password", nAccountUserPassword);
		values.put("account_user_ip", nAccountIp);
		values.put("account_user_port", nPort);
		nListValues.add(values);
		mAreaSequenceDBHelper.accountInsert(nListValues);
		AccountDataInfo nAccountDataInfo = new AccountDataInfo();
		nAccountDataInfo.mAccountName = nAccountName;
		nAccountDataInfo.mAccountUserName = nAccountUserName;
		nAccountDataInfo.mAccountUserPassword = nAccountUserPassword;
		nAccountDataInfo.mAccountUserIp = nAccountIp;
		nAccountDataInfo.mAccountUserPort = nPort;
		mAccountData.add(nAccountDataInfo);

		return 0;
	}
	
	/**
	 * Later entries shift down by one, so an edit index saved earlier may now point to a different
	 * account.
	 */
	public void deleteAccount(int nIndex){
		String nAccountNameString = mAccountData.get(nIndex).mAccountName;
		mAreaSequenceDBHelper.deleteAccount(nAccountNameString);
		mAccountData.remove(nIndex);
	}

}
