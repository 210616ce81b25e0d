/*
 * Loads the household account names from the database into a list and keeps that list in step as
 * accounts are added or removed. Positions in the list are the indices that the getters and delete
 * take. The helper is static and set by InitSQLHelper, which must run before refresh, insert or
 * delete.
 */
package com.bratetor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Household (fat-balance) accounts in FatbalanceAccountTBL, by user name. The list keeps the names
 * a list screen shows.
 */
public class FatbalanceAccountData {

	private static AreaSequenceDBHelper mAreaSequenceDBHelper;

	private ArrayList<String> mFatbalanceAccountName = new ArrayList<String>();

	public void InitSQLHelper(Context nContext) {
		mAreaSequenceDBHelper = new AreaSequenceDBHelper(nContext);
	}

	public void refreshFatbalanceAccountData() {
		mFatbalanceAccountName.clear();
		// Column 0 of each row is taken as the user name.
		Cursor nCursor = mAreaSequenceDBHelper.fatbalanceAccountQuery();
		int nSize = nCursor.getCount();
		for (int i = 0; i < nSize; i++) {
			nCursor.moveToPosition(i);
			mFatbalanceAccountName.add(nCursor.getString(0));
		}
		nCursor.close();
	}

	public int getFatbalanceAccountSize() {
		return mFatbalanceAccountName.size();
	}

	public String getFatbalanceAccountName(int nIndex) {
		return mFatbalanceAccountName.get(nIndex);
	}

	/** sex 0 = woman, 1 = man; -2 when the name is taken. */
	public int insertFatbalanceAccount(String nName, String nPwd, int nSex, int nHeight, int nWeight, String nDate) {
		// The duplicate check reads the in-memory list, so it only sees rows loaded by refresh or
		// added here.
		if (mFatbalanceAccountName.contains(nName)) {
			return -2;
		}
		ArrayList<ContentValues> nListValues = new ArrayList<ContentValues>();
		ContentValues values = new ContentValues();
		values.put("fatbalance_account_user_name", nName);
		values.put("fatbalance_account_user_password", nPwd);
		values.put("fatbalance_account_user_sex", nSex);
		values.put("fatbalance_account_user_height", nHeight);
		values.put("fatbalance_account_user_weight", nWeight);
		values.put("fatbalance_account_user_date", nDate);
		nListValues.add(values);
		mAreaSequenceDBHelper.fatbalanceAccountInsert(nListValues);
		mFatbalanceAccountName.add(nName);
		return 0;
	}

	public void deleteFatbalanceAccount(int nIndex) {
		// Deleted by name, so database rows are matched by user name; the list entry is removed
		// after the database call.
		mAreaSequenceDBHelper.deleteFatbalanceAccount(mFatbalanceAccountName.get(nIndex));
		mFatbalanceAccountName.remove(nIndex);
	}
}
