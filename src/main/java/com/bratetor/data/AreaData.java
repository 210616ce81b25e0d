/*
 * Extends DeviceData with the area pages. It parses the controller's area and air-button-name
 * files, orders the areas and the devices of each area from the SQLite tables, and builds the
 * 32-byte area and device records sent for add and edit. Each get*Info method only builds a record
 * from the current state. The matching sureAdd/add/update/del methods then change the lists and
 * tables the same way, so nothing may change between the two calls. mElectricArea overrides a
 * device's own area, and every regrouping asks getElectricArea.
 */
package com.bratetor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Devices grouped by area. The area order is kept in AreaSequenceTBL (_id = position, index =
 * controller area index) and the device order in ElectricSequenceTBL (sequence_id, code, area).
 * A device dragged to another area page moves only here: its row in ElectricSequenceTBL puts it
 * there again after the next load.
 */
public class AreaData extends DeviceData {

	/** Area index of the devices moved on this phone, by code. */
	private SparseIntArray mElectricArea = new SparseIntArray();

	private int getElectricArea(ElectricInfo nElectricInfo) {
		// A move made on this phone wins; otherwise the device's own area is used. Example: code 7
		// with mArea 2 and an entry 7 → 4 returns 4.
		return mElectricArea.get(nElectricInfo.mCode, nElectricInfo.mArea);
	}

	/** Drops the codes that left an area and appends the new ones to theirs. */
	@Override
	protected void updateElectricGroup() {
		for (int i = 0; i < mAreaData.size(); i++) {
			AreaInfo nAreaInfo = mAreaData.get(i);
			// Removal runs backwards so that indexes not yet visited stay valid. Codes that are
			// still correct keep their order, and only new arrivals are appended in the second
			// pass.
			for (int j = nAreaInfo.mElectricCode.size() - 1; j >= 0; j--) {
				ElectricInfo nElectricInfo = mElectricInfo.get(nAreaInfo.mElectricCode.get(j));
				if (null == nElectricInfo || getElectricArea(nElectricInfo) != nAreaInfo.mIndex) {
					nAreaInfo.mElectricCode.remove(j);
				}
			}
		}
		for (int i = 0; i < mElectricInfo.size(); i++) {
			ElectricInfo nElectricInfo = mElectricInfo.valueAt(i);
			AreaInfo nAreaInfo = findArea(getElectricArea(nElectricInfo));
			if (null != nAreaInfo && !nAreaInfo.mElectricCode.contains(nElectricInfo.mCode)) {
				nAreaInfo.mElectricCode.add(nElectricInfo.mCode);
			}
		}
	}

	/** Area file: [0] = count, then 32-byte records (index, image, 30 bytes of name). */
	public void refreshAreaInfo(byte[] nAreaParam) {
		mAreaData.clear();
		int nSize = getCount(nAreaParam, 32);
		for (int i = 0; i < nSize; i++) {
			// The 1 skips the count byte. Example: record 2 starts at byte 65, and its name takes
			// bytes 67..96.
			int nOffset = 1 + 32 * i;
			AreaInfo nAreaInfo = new AreaInfo();
			nAreaInfo.mIndex = nAreaParam[nOffset] & 0xff;
			nAreaInfo.mImages = nAreaParam[nOffset + 1] & 0xff;
			nAreaInfo.mName = getText(nAreaParam, nOffset + 2, 30);
			mAreaData.add(nAreaInfo);
		}
		mGroupChange = -1;
	}

	/** Air-name file: [0] = count, then 145-byte records (code, nine names of 16 bytes). */
	public void refreshAirBtnName(byte[] nAirBtnNameParam) {
		mAirBtnName.clear();
		int nSize = getCount(nAirBtnNameParam, 145);
		for (int i = 0; i < nSize; i++) {
			// 145 = 1 code byte + 9 names * 16. Example: name 8 of a record starts 1 + 128 bytes
			// into it.
			int nOffset = 1 + 145 * i;
			String[] nName = new String[9];
			for (int j = 0; j < 9; j++) {
				nName[j] = getText(nAirBtnNameParam, nOffset + 1 + 16 * j, 16);
			}
			mAirBtnName.put(nAirBtnNameParam[nOffset] & 0xff, nName);
		}
		// DeviceBtnNameSequenceTBL follows the file.
		ArrayList<Integer> nOldCode = new ArrayList<Integer>();
		Cursor nCursor = mAreaSequenceDBHelper.DeviceBtnNameQuery();
		for (int i = 0; i < nCursor.getCount(); i++) {
			nCursor.moveToPosition(i);
			if (null == mAirBtnName.get(nCursor.getInt(0))) {
				// Codes are collected first and deleted only after the cursor is closed, so the
				// table does not change while it is being read.
				nOldCode.add(nCursor.getInt(0));
			}
		}
		nCursor.close();
		for (int i = 0; i < nOldCode.size(); i++) {
			mAreaSequenceDBHelper.deleteDeviceBtnName(nOldCode.get(i));
		}
		ArrayList<ContentValues> nListValues = new ArrayList<ContentValues>();
		for (int i = 0; i < mAirBtnName.size(); i++) {
			// Every code in the file is written again, including the ones already stored.
			addBtnNameValues(nListValues, mAirBtnName.keyAt(i), mAirBtnName.valueAt(i));
		}
		mAreaSequenceDBHelper.DeviceBtnNameInsert(nListValues);
	}

	/** Puts the areas in the stored order (new areas last) and stores the order again. */
	@Override
	public void updateAreaSequence() {
		final SparseIntArray nPosition = new SparseIntArray();
		Cursor nCursor = mAreaSequenceDBHelper.query();
		for (int i = 0; i < nCursor.getCount(); i++) {
			nCursor.moveToPosition(i);
			// Column 1 is the controller area index and column 0 its stored position.
			nPosition.put(nCursor.getInt(1), nCursor.getInt(0));
		}
		nCursor.close();
		Collections.sort(mAreaData, new Comparator<AreaInfo>() {
			@Override
			public int compare(AreaInfo nFirst, AreaInfo nSecond) {
				// An area with no stored row gets 1000 + index, so it sorts after the stored areas
				// and in index order among the new ones. Example: stored {3 → 0, 1 → 1} and new
				// area 5 (key 1005) give the order 3, 1, 5.
				return nPosition.get(nFirst.mIndex, 1000 + nFirst.mIndex) - nPosition.get(nSecond.mIndex, 1000 + nSecond.mIndex);
			}
		});
		// The table is rebuilt from the sorted list, so rows of areas no longer in the file
		// disappear, and positions run 0..n-1 without gaps.
		mAreaSequenceDBHelper.deleteAll();
		ArrayList<ContentValues> nListValues = new ArrayList<ContentValues>();
		for (int i = 0; i < mAreaData.size(); i++) {
			nListValues.add(getAreaValues(i));
		}
		mAreaSequenceDBHelper.insert(nListValues);
		checkElectricGroup();
	}

	/** Places and orders the devices as ElectricSequenceTBL says; others follow by code. */
	@Override
	public void updateElectricSequence() {
		final SparseIntArray nSequence = new SparseIntArray();
		// The moves map is rebuilt from the table, so the area stored for a device overrides its
		// controller area from here on.
		mElectricArea.clear();
		Cursor nCursor = mAreaSequenceDBHelper.electricQuery();
		for (int i = 0; i < nCursor.getCount(); i++) {
			nCursor.moveToPosition(i);
			int nCode = nCursor.getInt(1);
			int nArea = nCursor.getInt(2);
			// Rows whose device or area no longer exists are ignored, both for placement and for
			// order.
			if (null != mElectricInfo.get(nCode) && null != findArea(nArea)) {
				mElectricArea.put(nCode, nArea);
				nSequence.put(nCode, nCursor.getInt(0));
			}
		}
		nCursor.close();
		mGroupChange = -1;
		checkElectricGroup();
		for (int i = 0; i < mAreaData.size(); i++) {
			Collections.sort(mAreaData.get(i).mElectricCode, new Comparator<Integer>() {
				@Override
				public int compare(Integer nFirst, Integer nSecond) {
					// Devices with no stored sequence get 1000 + code and go last, in code order.
					return nSequence.get(nFirst, 1000 + nFirst) - nSequence.get(nSecond, 1000 + nSecond);
				}
			});
		}
	}

	private ContentValues getAreaValues(int nPosition) {
		ContentValues values = new ContentValues();
		// _id is the list position; updateAreaImages and delete address rows by that position.
		values.put("_id", nPosition);
		values.put("index", mAreaData.get(nPosition).mIndex);
		values.put("images", mAreaData.get(nPosition).mImages);
		return values;
	}

	/** Rows 0..n-1 of AreaSequenceTBL get the areas' indexes and images. */
	private void swapAreaSequence() {
		ArrayList<Integer> nListIndex = new ArrayList<Integer>();
		ArrayList<Integer> nListImages = new ArrayList<Integer>();
		for (int i = 0; i < mAreaData.size(); i++) {
			nListIndex.add(mAreaData.get(i).mIndex);
			nListImages.add(mAreaData.get(i).mImages);
		}
		mAreaSequenceDBHelper.swap(nListIndex, nListImages);
	}

	private void saveElectricSequence(AreaInfo nAreaInfo) {
		mAreaSequenceDBHelper.deleteAreaAllElectric(nAreaInfo.mIndex);
		// Positions are rewritten from 0, so the rows always match the list order exactly.
		mAreaSequenceDBHelper.electricInsert(getElectricValues(nAreaInfo, 0));
	}

	private ArrayList<ContentValues> getElectricValues(AreaInfo nAreaInfo, int nStart) {
		ArrayList<ContentValues> nListValues = new ArrayList<ContentValues>();
		for (int i = nStart; i < nAreaInfo.mElectricCode.size(); i++) {
			ContentValues values = new ContentValues();
			// sequence_id is the list position i, so a start above 0 rewrites only the rows from
			// that position on.
			values.put("sequence_id", i);
			values.put("code", nAreaInfo.mElectricCode.get(i));
			values.put("area", nAreaInfo.mIndex);
			nListValues.add(values);
		}
		return nListValues;
	}

	public int getAreaInitIndex(int nArea) {
		return mAreaData.get(nArea).mIndex;
	}

	/** Controller index of the area at a list position, 0xFF when there is none. */
	private int getAreaIndex(int nArea) {
		if (nArea < 0 || nArea >= getAreaSize()) {
			return 0xff;
		}
		return mAreaData.get(nArea).mIndex;
	}

	/**
	 * Count of devices on all pages before this area, that is, the flat position of its first
	 * device. Example: areas with 3 and 2 devices give 5 for area 2.
	 */
	public int getBeforeAreaElectricCount(int nArea) {
		int nCount = 0;
		for (int i = 0; i < nArea; i++) {
			nCount += getAreaElecSize(i);
		}
		return nCount;
	}

	public boolean isAlarmZoneIndex(int nAlarmZone) {
		for (int i = 0; i < mElectricInfo.size(); i++) {
			if (mElectricInfo.valueAt(i).mAlarmZone == nAlarmZone) {
				return true;
			}
		}
		return false;
	}

	/** Name of the area holding the device of that alarm zone, "" when there is none. */
	public String getElectricAreaNameByAlarmZone(int nAlarmZone) {
		checkElectricGroup();
		for (int i = 0; i < mElectricInfo.size(); i++) {
			ElectricInfo nElectricInfo = mElectricInfo.valueAt(i);
			// The nAlarmZone >= 0 test keeps -1 (no zone) from matching devices that also have no
			// zone.
			if (nAlarmZone >= 0 && nElectricInfo.mAlarmZone == nAlarmZone) {
				AreaInfo nAreaInfo = findArea(getElectricArea(nElectricInfo));
				if (null != nAreaInfo) {
					return nAreaInfo.mName;
				}
			}
		}
		return "";
	}

	private static byte[] getElectricParam(int nCode, int nType, int nFactory, String nName, int nArea, int nAlarmZone) {
		byte[] nParam = new byte[32];
		// Each cast keeps the low 8 bits. Bytes 5..7 stay 0, and the name fills bytes 8..31.
		nParam[0] = (byte) nCode;
		nParam[1] = (byte) nType;
		nParam[2] = (byte) nFactory;
		nParam[3] = (byte) nArea;
		// A negative zone means none and is sent as 0xFF.
		nParam[4] = (byte) (nAlarmZone < 0 ? 0xff : nAlarmZone);
		putText(nParam, 8, 24, nName);
		return nParam;
	}

	/** Record for AddElectric with the lowest free code (0xFF when none is free). */
	public byte[] getAddElectricInfo(int nType, int nFactory, String nName, int nArea, int nAlarmZone) {
		return getElectricParam(getNewElectricCode(), nType, nFactory, nName, getAreaIndex(nArea), nAlarmZone);
	}

	/** Adds the device getAddElectricInfo described, at the end of its area. */
	public void sureAddElectricInfo(int nType, int nFactory, String nName, int nArea, int nAlarmZone) {
		int nCode = getNewElectricCode();
		// 0xFF means no code is free, as getAddElectricInfo would also have sent.
		if (0xff == nCode) {
			return;
		}
		ElectricInfo nElectricInfo = new ElectricInfo();
		nElectricInfo.mCode = nCode;
		nElectricInfo.mType = nType;
		nElectricInfo.mFactory = nFactory;
		nElectricInfo.mArea = getAreaIndex(nArea);
		nElectricInfo.mAlarmZone = nAlarmZone;
		nElectricInfo.mName = nName;
		mElectricInfo.put(nCode, nElectricInfo);
		// Clears any move left over from an earlier device with the same code, so the new device
		// goes to the area it was added to.
		mElectricArea.delete(nCode);
		removeElectricStatus(nCode);
		mElectricChange++;
		// Regrouping runs before the save, so the new code is already at the end of its area list
		// when the order is written.
		checkElectricGroup();
		AreaInfo nAreaInfo = findArea(nElectricInfo.mArea);
		if (null != nAreaInfo) {
			saveElectricSequence(nAreaInfo);
		}
	}

	/** Record for EditElectricInfo; null when the code or the new area is unknown. */
	public byte[] getEditElectricInfo(int nType, int nFactory, String nName, int nNewArea, int nCode, int nAlarmZone) {
		// 0xFF from getAreaIndex marks an area position outside the list.
		if (null == mElectricInfo.get(nCode) || 0xff == getAreaIndex(nNewArea)) {
			return null;
		}
		return getElectricParam(nCode, nType, nFactory, nName, getAreaIndex(nNewArea), nAlarmZone);
	}

	public void updateElectricInfo(int nArea, int nIndex, int nNewArea, int nNewFactory, String nName, int nAlarmZone) {
		ElectricInfo nElectricInfo = getElectric(nArea, nIndex);
		AreaInfo nOldAreaInfo = mAreaData.get(nArea);
		AreaInfo nNewAreaInfo = mAreaData.get(nNewArea);
		nElectricInfo.mFactory = nNewFactory;
		nElectricInfo.mName = nName;
		nElectricInfo.mAlarmZone = nAlarmZone;
		// The type is not changed here. The new area goes into mArea, and the move entry is
		// deleted so that mArea takes effect when the devices are regrouped.
		nElectricInfo.mArea = nNewAreaInfo.mIndex;
		mElectricArea.delete(nElectricInfo.mCode);
		mElectricChange++;
		checkElectricGroup();
		// Both areas are saved, because the device leaves one list and joins the other. When the
		// area stays the same, it is saved once.
		saveElectricSequence(nOldAreaInfo);
		if (nNewAreaInfo != nOldAreaInfo) {
			saveElectricSequence(nNewAreaInfo);
		}
	}

	public void delElectricInfo(int nIndex, int nArea) {
		AreaInfo nAreaInfo = mAreaData.get(nArea);
		int nCode = getElectric(nArea, nIndex).mCode;
		mElectricInfo.delete(nCode);
		mElectricArea.delete(nCode);
		removeElectricStatus(nCode);
		if (null != mAirBtnName.get(nCode)) {
			mAirBtnName.delete(nCode);
			mAreaSequenceDBHelper.deleteDeviceBtnName(nCode);
		}
		mElectricChange++;
		checkElectricGroup();
		// The rows after the device move up one place and the last one goes.
		mAreaSequenceDBHelper.electricInsert(getElectricValues(nAreaInfo, nIndex));
		mAreaSequenceDBHelper.electricDelete(nAreaInfo.mElectricCode.size(), nAreaInfo.mIndex);
	}

	public void areaElectricSwap(int nArea, SparseIntArray nOrder) {
		AreaInfo nAreaInfo = mAreaData.get(nArea);
		// The table is written only when applyOrder reports true.
		if (applyOrder(nAreaInfo.mElectricCode, nOrder)) {
			saveElectricSequence(nAreaInfo);
		}
	}

	/** Moves device nMoveItem (old position in nFromArea) to the end of nToArea. */
	public void areaElectricChangePageSwap(int nToArea, int nFromArea, SparseIntArray nOrder, int nMoveItem) {
		if (nToArea < 0 || nToArea >= getAreaSize() || nMoveItem < 0 || nMoveItem >= getAreaElecSize(nFromArea)) {
			return;
		}
		AreaInfo nFromAreaInfo = mAreaData.get(nFromArea);
		AreaInfo nToAreaInfo = mAreaData.get(nToArea);
		// The code is read before applyOrder reorders the list, so nMoveItem refers to the old
		// order.
		Integer nCode = nFromAreaInfo.mElectricCode.get(nMoveItem);
		applyOrder(nFromAreaInfo.mElectricCode, nOrder);
		// nCode is an Integer, so remove(Object) takes out that code rather than the element at
		// that position.
		nFromAreaInfo.mElectricCode.remove(nCode);
		nToAreaInfo.mElectricCode.add(nCode);
		// Only the moves map changes; the device's mArea keeps the controller's area, as the class
		// comment describes.
		mElectricArea.put(nCode, nToAreaInfo.mIndex);
		saveElectricSequence(nFromAreaInfo);
		saveElectricSequence(nToAreaInfo);
	}

	/** Lowest area index 0..29 no area has, -1 when all are used. */
	private int getNewAreaIndex() {
		for (int i = 0; i < 30; i++) {
			if (null == findArea(i)) {
				return i;
			}
		}
		return -1;
	}

	private static byte[] getAreaParam(int nIndex, String nName, int nImages) {
		byte[] nParam = new byte[32];
		nParam[0] = (byte) nIndex;
		nParam[1] = (byte) nImages;
		putText(nParam, 2, 30, nName);
		return nParam;
	}

	/** Record for AddArea; null when the name is empty or 30 areas exist. */
	public byte[] getAddAreaInfo(String nName, int nImages) {
		int nIndex = getNewAreaIndex();
		// -1 means areas 0..29 are all taken.
		if (0 == nName.length() || -1 == nIndex) {
			return null;
		}
		return getAreaParam(nIndex, nName, nImages);
	}

	public void addArea(String nName, int nImages) {
		AreaInfo nAreaInfo = new AreaInfo();
		// addArea takes the same lowest free index as getAddAreaInfo, provided no area was added
		// in between.
		nAreaInfo.mIndex = getNewAreaIndex();
		nAreaInfo.mName = nName;
		nAreaInfo.mImages = nImages;
		mAreaData.add(nAreaInfo);
		ArrayList<ContentValues> nListValues = new ArrayList<ContentValues>();
		nListValues.add(getAreaValues(mAreaData.size() - 1));
		// One row is appended with _id = the new last position, so the table stays in list order.
		mAreaSequenceDBHelper.insert(nListValues);
	}

	/** Record for EditArea; null when the name is empty or the area unknown. */
	public byte[] getEditAreaInfo(String nName, int nArea, int nImages) {
		if (0 == nName.length() || 0xff == getAreaIndex(nArea)) {
			return null;
		}
		return getAreaParam(mAreaData.get(nArea).mIndex, nName, nImages);
	}

	public void updateAreaName(int nArea, String nName) {
		// The name is kept only in memory and comes back from the controller's area file.
		mAreaData.get(nArea).mName = nName;
	}

	public void updateAreaImages(int nArea, int nImages) {
		mAreaData.get(nArea).mImages = nImages;
		// nArea is a list position, which is also the _id of the area's row.
		mAreaSequenceDBHelper.updateImages(nArea, nImages);
	}

	public boolean isAreaEmpty(int nArea) {
		return 0 == getAreaElecSize(nArea);
	}

	public void deleteArea(int nArea) {
		AreaInfo nAreaInfo = mAreaData.remove(nArea);
		// The device rows of the removed area are dropped by controller index. The area rows are
		// then rewritten for positions 0..n-1, and the old last row n is deleted. Example: with 4
		// areas, deleting position 1 rewrites rows 0..2 and deletes row 3.
		mAreaSequenceDBHelper.deleteAreaAllElectric(nAreaInfo.mIndex);
		swapAreaSequence();
		mAreaSequenceDBHelper.delete(mAreaData.size());
	}

	public void areaSwap(SparseIntArray nOrder) {
		// The order is saved only when applyOrder reports true.
		if (applyOrder(mAreaData, nOrder)) {
			swapAreaSequence();
		}
	}
}
