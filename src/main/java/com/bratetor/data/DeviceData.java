/*
 * Parses the controller's device and status files into static maps that every instance shares, and
 * lets each subclass build its own grouping of those devices on demand. refreshAreaElectricInfo
 * replaces the device map and bumps a change count. Every group getter first calls
 * checkElectricGroup, which regroups through updateElectricGroup only when that count has moved
 * since this instance last grouped. Getters take a group position and a position inside the group,
 * resolve a device code, then look that code up in the shared map. Statuses and air-button names
 * are keyed by device code, and air names are also written through the database helper.
 */
package com.bratetor.data;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * What DeviceFragment reads on both device pages. The devices (by code), their statuses and the
 * air-conditioner button names are kept once for both subclasses: AreaData groups the devices by
 * area, StyleData by type. Each subclass regroups when the shared device list has changed.
 */
public abstract class DeviceData {

	/**
	 * Static, so the last InitSQLHelper call on any instance sets the helper that updateAirBtnName
	 * writes through for every instance.
	 */
	protected static AreaSequenceDBHelper mAreaSequenceDBHelper;

	private static final Charset mCharset = Charset.forName("UTF-8");

	/** Every device of the device file, by code. */
	protected static SparseArray<ElectricInfo> mElectricInfo = new SparseArray<ElectricInfo>();

	/** Counts the changes of mElectricInfo; a group list older than this count is rebuilt. */
	protected static int mElectricChange = 0;

	/** Status by device code: the last command byte and its three value bytes. */
	private static final SparseArray<byte[]> mElectricStatus = new SparseArray<byte[]>();

	/** The nine air-conditioner button names by device code. */
	protected static SparseArray<String[]> mAirBtnName = new SparseArray<String[]>();

	/**
	 * Groups in display order; each holds device codes rather than records, and only a change of
	 * the device count forces a rebuild.
	 */
	protected ArrayList<AreaInfo> mAreaData = new ArrayList<AreaInfo>();

	/**
	 * The change count this instance last grouped at; -1 differs from the starting count of 0, so
	 * the first read always groups.
	 */
	protected int mGroupChange = -1;

	/**
	 * One record of the device file.
	 */
	public static class ElectricInfo {

		int mCode;

		int mType;

		int mFactory;

		/**
		 * Area index from the record's fourth byte.
		 */
		int mArea;

		/**
		 * -1 when the record holds 0xFF.
		 */
		int mAlarmZone;

		String mName;
	}

	/**
	 * One group shown on a device page; mIndex is the key a subclass groups by (StyleData uses the
	 * device type).
	 */
	public static class AreaInfo {

		int mIndex;

		String mName;

		int mImages;

		/**
		 * Device codes in the order the subclass added them.
		 */
		ArrayList<Integer> mElectricCode = new ArrayList<Integer>();
	}

	/**
	 * Must run before updateAirBtnName, which writes through the helper.
	 */
	public void InitSQLHelper(Context nContext) {
		mAreaSequenceDBHelper = new AreaSequenceDBHelper(nContext);
	}

	/** Fills mAreaData from mElectricInfo. */
	protected abstract void updateElectricGroup();

	/**
	 * Example: after two device-file loads the count is 2; an instance last grouped at 1 regroups
	 * once, then reads without regrouping until the next load.
	 */
	protected void checkElectricGroup() {
		if (mGroupChange != mElectricChange) {
			mGroupChange = mElectricChange;
			updateElectricGroup();
		}
	}

	/**
	 * Device file: [0] = count, then 32-byte records (code, type, factory, area index, alarm zone
	 * or 0xFF, 3 reserved, 24 bytes of name). A negative or short reply holds no device.
	 */
	public void refreshAreaElectricInfo(byte[] nElectricParam) {
		// Cleared first, so a device missing from a new file disappears, while statuses and air
		// names keyed by its code stay.
		mElectricInfo.clear();
		// Example: count byte 5 in a 100-byte reply gives min(5, 99 / 32 = 3) = 3 records.
		int nSize = getCount(nElectricParam, 32);
		for (int i = 0; i < nSize; i++) {
			// The +1 skips the count byte; record 2 starts at byte 65.
			int nOffset = 1 + 32 * i;
			ElectricInfo nElectricInfo = new ElectricInfo();
			nElectricInfo.mCode = nElectricParam[nOffset] & 0xff;
			nElectricInfo.mType = nElectricParam[nOffset + 1] & 0xff;
			nElectricInfo.mFactory = nElectricParam[nOffset + 2] & 0xff;
			nElectricInfo.mArea = nElectricParam[nOffset + 3] & 0xff;
			nElectricInfo.mAlarmZone = getByteIndex(nElectricParam[nOffset + 4]);
			nElectricInfo.mName = getText(nElectricParam, nOffset + 8, 24);
			// A repeated code keeps the later record.
			mElectricInfo.put(nElectricInfo.mCode, nElectricInfo);
		}
		// Bumped after the map is complete, so each instance regroups on its next read.
		mElectricChange++;
	}

	/**
	 * Status file: [0] = count, then 5-byte entries (code, status, three values). It replaces
	 * every status, for AreaData and StyleData alike.
	 */
	public void refreshElectricStatus(byte[] nStatusParam) {
		// Counted outside the lock; only the map needs guarding, and every access to it in this
		// class holds the same lock.
		int nSize = getCount(nStatusParam, 5);
		synchronized (mElectricStatus) {
			mElectricStatus.clear();
			for (int i = 0; i < nSize; i++) {
				int nOffset = 1 + 5 * i;
				byte[] nStatus = new byte[4];
				// Drops the code byte; the four bytes kept are the status and its three values.
				System.arraycopy(nStatusParam, nOffset + 1, nStatus, 0, 4);
				mElectricStatus.put(nStatusParam[nOffset] & 0xff, nStatus);
			}
		}
	}

	/**
	 * Both sequence calls only make sure the groups match the current device list; neither
	 * reorders anything here.
	 */
	public void updateAreaSequence() {
		checkElectricGroup();
	}

	public void updateElectricSequence() {
		checkElectricGroup();
	}

	public int getAreaSize() {
		checkElectricGroup();
		return mAreaData.size();
	}

	/**
	 * nArea is a position in mAreaData, not an area index; a position out of range throws from
	 * ArrayList.get.
	 */
	public int getAreaElecSize(int nArea) {
		checkElectricGroup();
		return mAreaData.get(nArea).mElectricCode.size();
	}

	public String getAreaName(int nArea) {
		checkElectricGroup();
		return mAreaData.get(nArea).mName;
	}

	public int getAreaImages(int nArea) {
		checkElectricGroup();
		return mAreaData.get(nArea).mImages;
	}

	/**
	 * Two look-ups: group position and index give a device code, and the code gives the record
	 * from the shared map.
	 */
	protected ElectricInfo getElectric(int nArea, int nIndex) {
		checkElectricGroup();
		return mElectricInfo.get(mAreaData.get(nArea).mElectricCode.get(nIndex));
	}

	public String getElectricName(int nArea, int nIndex) {
		return getElectric(nArea, nIndex).mName;
	}

	public int getElectricType(int nArea, int nIndex) {
		return getElectric(nArea, nIndex).mType;
	}

	public byte getElectricCode(int nArea, int nIndex) {
		return (byte) getElectric(nArea, nIndex).mCode;
	}

	public byte getElectricFactory(int nArea, int nIndex) {
		return (byte) getElectric(nArea, nIndex).mFactory;
	}

	/** -1 when the device is no alarm-zone device. */
	public int getElectricAlarmZoneIndex(int nArea, int nIndex) {
		return getElectric(nArea, nIndex).mAlarmZone;
	}

	/**
	 * 0 when no status has arrived for the device.
	 */
	public byte getElectricStatus(int nArea, int nIndex) {
		int nCode = getElectric(nArea, nIndex).mCode;
		synchronized (mElectricStatus) {
			byte[] nStatus = mElectricStatus.get(nCode);
			return null == nStatus ? 0 : nStatus[0];
		}
	}

	/**
	 * At most three value bytes are kept; a shorter nValue leaves the rest at 0.
	 */
	public void setElectricStatus(int nArea, int nIndex, byte nStatus, byte[] nValue) {
		int nCode = getElectric(nArea, nIndex).mCode;
		byte[] nNewStatus = new byte[4];
		nNewStatus[0] = nStatus;
		System.arraycopy(nValue, 0, nNewStatus, 1, Math.min(3, nValue.length));
		synchronized (mElectricStatus) {
			mElectricStatus.put(nCode, nNewStatus);
		}
	}

	/**
	 * Static, so a subclass that removes a device can drop its status by code.
	 */
	protected static void removeElectricStatus(int nCode) {
		synchronized (mElectricStatus) {
			mElectricStatus.delete(nCode);
		}
	}

	/** null when no names are stored for that device. */
	public String[] getAirBtnName(int nCode) {
		return mAirBtnName.get(nCode);
	}

	public boolean isAirBtnNameExist(int nArea, int nIndex) {
		return null != mAirBtnName.get(getElectric(nArea, nIndex).mCode);
	}

	/** Air-name record: [0] = device code, then nine names of 16 bytes. */
	public byte[] getEditAirBtnNameData(int nArea, int nIndex, String[] nBtnName) {
		// 145 = code byte + 9 × 16. Unused bytes stay 0, so a short name is NUL-padded and a null
		// name leaves its field empty.
		byte[] nData = new byte[145];
		nData[0] = (byte) getElectric(nArea, nIndex).mCode;
		for (int i = 0; i < 9; i++) {
			putText(nData, 1 + 16 * i, 16, nBtnName[i]);
		}
		return nData;
	}

	/**
	 * Needs at least nine names; the first nine are copied, so later changes to the caller's array
	 * don't reach the stored names.
	 */
	public void updateAirBtnName(int nArea, int nIndex, String[] nBtnName) {
		int nCode = getElectric(nArea, nIndex).mCode;
		String[] nName = new String[9];
		System.arraycopy(nBtnName, 0, nName, 0, 9);
		// Checked before the put, because after it the entry always exists; the result picks an
		// update of the existing database row or an insert of a new one.
		boolean nIsExist = null != mAirBtnName.get(nCode);
		mAirBtnName.put(nCode, nName);
		if (nIsExist) {
			mAreaSequenceDBHelper.updateDeviceBtnName(nCode, nName);
		} else {
			ArrayList<ContentValues> nListValues = new ArrayList<ContentValues>();
			addBtnNameValues(nListValues, nCode, nName);
			mAreaSequenceDBHelper.DeviceBtnNameInsert(nListValues);
		}
	}

	/**
	 * Columns code and name1..name9, one row per call.
	 */
	protected static void addBtnNameValues(ArrayList<ContentValues> nListValues, int nCode, String[] nName) {
		ContentValues values = new ContentValues();
		values.put("code", nCode);
		for (int i = 0; i < 9; i++) {
			values.put("name" + (i + 1), nName[i]);
		}
		nListValues.add(values);
	}

	/**
	 * Matches by group key (mIndex), not by list position; null when no group has that key.
	 */
	protected AreaInfo findArea(int nIndex) {
		for (int i = 0; i < mAreaData.size(); i++) {
			if (mAreaData.get(i).mIndex == nIndex) {
				return mAreaData.get(i);
			}
		}
		return null;
	}

	/** Lowest device code 0..126 no device has, or 0xFF when all are used. */
	protected static int getNewElectricCode() {
		// Example: codes 0, 1 and 3 in use give 2.
		for (int i = 0; i < 127; i++) {
			if (null == mElectricInfo.get(i)) {
				return i;
			}
		}
		return 0xff;
	}

	/**
	 * Whole records in a list reply: [0] = count (0..127), then records of nLength bytes. A
	 * missing, negative or short reply counts as no record.
	 */
	static int getCount(byte[] nParam, int nLength) {
		// nParam[0] is a signed byte, so a count above 127 reads negative and yields 0.
		if (null == nParam || nParam.length < 1 || nParam[0] < 0) {
			return 0;
		}
		// Caps the stated count by the number of whole records present.
		return Math.min(nParam[0], (nParam.length - 1) / nLength);
	}

	/** 0xFF (none) reads as -1. */
	static int getByteIndex(byte nByte) {
		// Every other byte reads unsigned, 0..254.
		return -1 == nByte ? -1 : nByte & 0xff;
	}

	/** UTF-8 text of a NUL-padded field. */
	static String getText(byte[] nParam, int nOffset, int nLength) {
		int nSize = 0;
		// Stops at the first NUL or at nLength, so a field filled to the end needs no terminator.
		while (nSize < nLength && 0 != nParam[nOffset + nSize]) {
			nSize++;
		}
		return new String(nParam, nOffset, nSize, mCharset);
	}

	/** Writes nText as UTF-8 into a field, cut on a character boundary to fit. */
	static void putText(byte[] nParam, int nOffset, int nLength, String nText) {
		if (null == nText) {
			return;
		}
		byte[] nBytes = nText.getBytes(mCharset);
		int nSize = Math.min(nLength, nBytes.length);
		// UTF-8 continuation bytes match 10xxxxxx, and backing off over them keeps a character
		// whole. Example: six three-byte characters (18 bytes) in a 16-byte field: byte 16 is a
		// continuation, byte 15 starts the sixth character, so 15 bytes are copied.
		while (nSize > 0 && nSize < nBytes.length && (nBytes[nSize] & 0xc0) == 0x80) {
			nSize--;
		}
		// Bytes past nSize are left as they are; on a freshly zeroed array that gives NUL padding.
		System.arraycopy(nBytes, 0, nParam, nOffset, nSize);
	}

	/**
	 * Puts the items of nList in the order a drag grid reports: key = new position, value = old
	 * position. A mapping that is no permutation of the list leaves it as it is.
	 */
	static <T> boolean applyOrder(ArrayList<T> nList, SparseIntArray nOrder) {
		int nSize = nList.size();
		// A mapping of another size can't cover every item exactly once.
		if (null == nOrder || nOrder.size() != nSize) {
			return false;
		}
		boolean[] nUsed = new boolean[nSize];
		ArrayList<T> nNewList = new ArrayList<T>();
		for (int i = 0; i < nSize; i++) {
			// Example: list A, B, C with order {0→2, 1→0, 2→1} gives C, A, B. A missing key reads
			// -1 and fails the check below.
			int nOld = nOrder.get(i, -1);
			// nUsed rejects a repeated old position, which would duplicate one item and drop
			// another.
			if (nOld < 0 || nOld >= nSize || nUsed[nOld]) {
				return false;
			}
			nUsed[nOld] = true;
			nNewList.add(nList.get(nOld));
		}
		// The list is changed only after every check has passed, so a false return leaves it
		// untouched.
		nList.clear();
		nList.addAll(nNewList);
		return true;
	}
}
