/*
 * Loads name and phone entries from the database into a list and keeps the list and database in
 * step on add, edit and delete. An edit takes two calls: setEditRecommendedIndex picks the entry,
 * then updateRecommended applies the new values at that index. setAddRecommendedState switches a
 * screen to adding instead. Names are kept unique, and rows are deleted by name.
 */
package com.bratetor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class RecommendedData {

	/**
	 * Read only after setEditRecommendedIndex; setAddRecommendedState leaves the old value in
	 * place.
	 */
	private int mEditRecommendedIndex = 0;

	private boolean mIsEditRecommended = false;

	private static AreaSequenceDBHelper mAreaSequenceDBHelper;

	private ArrayList<RecommendedDataInfo> mRecommendedData = new ArrayList<RecommendedDataInfo>();

	public class RecommendedDataInfo {

		String mRecommendedName;

		String mRecommendedPhone;
	}

	public void InitSQLHelper(Context nContext) {
		mAreaSequenceDBHelper = new AreaSequenceDBHelper(nContext);
	}

	public void refreshRecommendedData() {
		mRecommendedData.clear();
		Cursor nCursor = mAreaSequenceDBHelper.recommendedQuery();
		int nSize = nCursor.getCount();

		for (int i = 0; i < nSize; i++) {
			nCursor.moveToPosition(i);
			RecommendedDataInfo nRecommendedDataInfo = new RecommendedDataInfo();
			// Column 0 is the name, column 1 the phone.
			nRecommendedDataInfo.mRecommendedName = nCursor.getString(0);
			nRecommendedDataInfo.mRecommendedPhone = nCursor.getString(1);
			mRecommendedData.add(nRecommendedDataInfo);
		}
		nCursor.close();
	}

	public void setEditRecommendedIndex(int nIndex) {
		mEditRecommendedIndex = nIndex;
		mIsEditRecommended = true;
	}

	public void setAddRecommendedState() {
		mIsEditRecommended = false;
	}

	public boolean getEditRecommendedState() {
		return mIsEditRecommended;
	}

	public int getEditRecommendedIndex() {
		return mEditRecommendedIndex;
	}

	public int getRecommendedSize() {
		return mRecommendedData.size();
	}

	public String getRecommendedName(int nIndex) {
		return mRecommendedData.get(nIndex).mRecommendedName;
	}

	public String getRecommendedPhone(int nIndex) {
		return mRecommendedData.get(nIndex).mRecommendedPhone;
	}

	/**
	 * nIndex is skipped so an entry can keep its own name; -1 skips none. Example: with names A
	 * and B and index 0 being edited, A is no clash but B is.
	 */
	public boolean findRecommendedName(String nName, int nIndex) {
		int nSize = mRecommendedData.size();
		for (int i = 0; i < nSize; i++) {
			if (mRecommendedData.get(i).mRecommendedName.equals(nName) && i != nIndex) {
				return true;
			}
		}
		return false;
	}

	private void insertRecommendedRow(String nName, String nPhone) {
		ArrayList<ContentValues> nListValues = new ArrayList<ContentValues>();
		ContentValues values = new ContentValues();
		values.put("recommended_name", nName);
		values.put("recommended_phone", nPhone);
		nListValues.add(values);
		mAreaSequenceDBHelper.rcommendedInsert(nListValues);
	}

	/** -2 when another entry has the name, -1 when the edited index is gone. */
	public int updateRecommended(String nName, String nPhone) {
		// The index may be stale if entries were deleted after it was set.
		if (mRecommendedData.size() <= mEditRecommendedIndex) {
			return -1;
		}
		if (findRecommendedName(nName, mEditRecommendedIndex)) {
			return -2;
		}
		RecommendedDataInfo nRecommendedDataInfo = mRecommendedData.get(mEditRecommendedIndex);
		// rcommendedInsert does not replace a row, so the old one goes first.
		mAreaSequenceDBHelper.deleteRecommended(nRecommendedDataInfo.mRecommendedName);
		insertRecommendedRow(nName, nPhone);
		// The list entry is changed in place, so its position stays the same.
		nRecommendedDataInfo.mRecommendedName = nName;
		nRecommendedDataInfo.mRecommendedPhone = nPhone;
		return 0;
	}

	/** -2 when the name is taken. */
	public int insertRecommended(String nName, String nPhone) {
		if (findRecommendedName(nName, -1)) {
			return -2;
		}
		insertRecommendedRow(nName, nPhone);
		RecommendedDataInfo nRecommendedDataInfo = new RecommendedDataInfo();
		nRecommendedDataInfo.mRecommendedName = nName;
		nRecommendedDataInfo.mRecommendedPhone = nPhone;
		mRecommendedData.add(nRecommendedDataInfo);
		return 0;
	}

	public void deleteRecommended(int nIndex) {
		// Deleting by name is unambiguous in this list, because add and edit reject duplicate
		// names.
		mAreaSequenceDBHelper.deleteRecommended(mRecommendedData.get(nIndex).mRecommendedName);
		mRecommendedData.remove(nIndex);
	}
}
