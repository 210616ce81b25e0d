/*
 * Keeps two things for the alarm screens: a 32-slot table of security zones parsed from the
 * controller's zone file, and a newest-first list of alarm records. updateAlarmData fills the zone
 * table. The getAdd/getDel/getModeChange methods build 27-byte zone records to send, and add, edit
 * and delete then mirror an accepted change locally. InitSQLHelper must run before
 * getDataBaseAlarmInfo, refreshAlarmInfo or deleteAlarmInfo, because they use the static helper it
 * sets, which every AlarmData instance shares. getDataBaseAlarmInfo loads the stored records, and
 * each poll reply passed to refreshAlarmInfo may add one more.
 */
package com.bratetor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The 32 security-zone slots of the controller, and the alarm records the poll brings, newest
 * first, kept in AlarmInfoTBL. The poller thread writes the records while the screens read them,
 * hence the synchronized record methods.
 */
public class AlarmData {

	private static final int ALARM_ZONE_SIZE = 32;

	/**
	 * 27 = state 1 + type 1 + mode 1 + code 9 + name 15, so a full zone file is 32 * 27 = 864
	 * bytes.
	 */
	private static final int ALARM_ZONE_LENGTH = 27;

	private static AreaSequenceDBHelper mAreaSequenceDBHelper;

	private AlarmZoneInfo[] mAlarmZoneInfo = new AlarmZoneInfo[ALARM_ZONE_SIZE];

	private ArrayList<AlarmInfo> mAlarmInfo = new ArrayList<AlarmInfo>();

	/**
	 * Alarm number of the last poll that carried a new number. It starts at 0, which
	 * refreshAlarmInfo treats as no alarm, so the first nonzero number is always checked against
	 * the list.
	 */
	private int mLastAlarmIndex = 0;

	/**
	 * Raw arm-state byte of the last poll reply of 14 or more bytes; 0 until such a reply arrives.
	 */
	private byte mAlarmStatus = 0;

	public class AlarmZoneInfo {

		int mType;

		int mModeIndex;

		String mCode;

		String mName;
	}

	public class AlarmInfo {

		int mAlarmIndex;

		int mAlarmCode;

		int mAlarmZone;

		String mAlarmInfo;
	}

	/** Nothing is read from the context; InitSQLHelper opens the database. */
	public AlarmData(Context nContext) {
	}

	public void InitSQLHelper(Context nContext) {
		mAreaSequenceDBHelper = new AreaSequenceDBHelper(nContext);
	}

	/**
	 * Zone file: 32 slots of 27 bytes (state 1 = defined, type, mode or 0xFF, 9 bytes of code,
	 * 15 bytes of name). A shorter reply has no zone.
	 */
	public void updateAlarmData(byte[] nAlarmZoneParam) {
		for (int i = 0; i < ALARM_ZONE_SIZE; i++) {
			mAlarmZoneInfo[i] = null;
			// The length is checked for every slot, so a null or short file leaves all 32 slots
			// null rather than some of them filled.
			if (null == nAlarmZoneParam || nAlarmZoneParam.length < ALARM_ZONE_SIZE * ALARM_ZONE_LENGTH) {
				continue;
			}
			int nOffset = ALARM_ZONE_LENGTH * i;
			// Any other state byte, such as the 0xFF of getDelAlarmZoneInfo, leaves the slot
			// empty.
			if (1 == nAlarmZoneParam[nOffset]) {
				AlarmZoneInfo nAlarmZoneInfo = new AlarmZoneInfo();
				nAlarmZoneInfo.mType = nAlarmZoneParam[nOffset + 1] & 0xff;
				nAlarmZoneInfo.mModeIndex = DeviceData.getByteIndex(nAlarmZoneParam[nOffset + 2]);
				nAlarmZoneInfo.mCode = DeviceData.getText(nAlarmZoneParam, nOffset + 3, 9);
				nAlarmZoneInfo.mName = DeviceData.getText(nAlarmZoneParam, nOffset + 12, 15);
				mAlarmZoneInfo[i] = nAlarmZoneInfo;
			}
		}
	}

	/** The defined zone in that slot, or null. */
	private AlarmZoneInfo getAlarmZone(int nZone) {
		if (nZone < 0 || nZone >= ALARM_ZONE_SIZE) {
			return null;
		}
		return mAlarmZoneInfo[nZone];
	}

	public int getAlarmZoneSize() {
		int nSize = 0;
		for (int i = 0; i < ALARM_ZONE_SIZE; i++) {
			if (null != mAlarmZoneInfo[i]) {
				nSize++;
			}
		}
		return nSize;
	}

	/** Slot of the i-th defined zone. */
	public int getAlarmZoneIndex(int nIndex) {
		for (int i = 0; i < ALARM_ZONE_SIZE; i++) {
			// nIndex is decremented only on defined slots, because && short-circuits. Example:
			// slots 0 and 5 defined, nIndex 1: slot 0 fails 0 == 1 and nIndex becomes 0, then slot
			// 5 matches and 5 is returned.
			if (null != mAlarmZoneInfo[i] && 0 == nIndex--) {
				return i;
			}
		}
		return -1;
	}

	public String getAlarmZoneName(int nZone) {
		AlarmZoneInfo nAlarmZoneInfo = getAlarmZone(nZone);
		return null == nAlarmZoneInfo ? "" : nAlarmZoneInfo.mName;
	}

	public String getAlarmZoneCodeString(int nZone) {
		AlarmZoneInfo nAlarmZoneInfo = getAlarmZone(nZone);
		return null == nAlarmZoneInfo ? "" : nAlarmZoneInfo.mCode;
	}

	public int getAlarmZoneType(int nZone) {
		AlarmZoneInfo nAlarmZoneInfo = getAlarmZone(nZone);
		return null == nAlarmZoneInfo ? 0 : nAlarmZoneInfo.mType;
	}

	/** Linked mode, -1 for none. */
	public int getAlarmZoneModeIndex(int nZone) {
		AlarmZoneInfo nAlarmZoneInfo = getAlarmZone(nZone);
		return null == nAlarmZoneInfo ? -1 : nAlarmZoneInfo.mModeIndex;
	}

	public void setAlarmZoneModeIndex(int nZone, int nModeIndex) {
		AlarmZoneInfo nAlarmZoneInfo = getAlarmZone(nZone);
		if (null != nAlarmZoneInfo) {
			nAlarmZoneInfo.mModeIndex = nModeIndex;
		}
	}

	/** Lowest free slot, -1 when all 32 are defined. */
	public int getNewAlarmZoneIndex() {
		for (int i = 0; i < ALARM_ZONE_SIZE; i++) {
			if (null == mAlarmZoneInfo[i]) {
				return i;
			}
		}
		return -1;
	}

	/** A zone record keeps the first 9 characters of a code. */
	private static String getZoneCode(String nCode) {
		// Example: "1234567890AB" becomes "123456789", the length that fits the record's code
		// field.
		return nCode.length() > 9 ? nCode.substring(0, 9) : nCode;
	}

	public boolean isCodeHave(String nCode) {
		for (int i = 0; i < ALARM_ZONE_SIZE; i++) {
			// The input is cut to 9 characters first, so a longer typed code matches a zone whose
			// stored code is its first 9 characters.
			if (null != mAlarmZoneInfo[i] && mAlarmZoneInfo[i].mCode.equals(getZoneCode(nCode))) {
				return true;
			}
		}
		return false;
	}

	/** Zone record for setAlarmZoneInfo; a mode outside 0..15 (-1, 255) means none. */
	public byte[] getAddAlarmZoneInfo(String nCode, int nType, String nName, int nModeIndex) {
		byte[] nParam = new byte[ALARM_ZONE_LENGTH];
		nParam[0] = 1;
		nParam[1] = (byte) nType;
		// Only 0..15 are written as is. Example: 3 is written as 3, while 16 and -1 both become
		// 0xFF.
		nParam[2] = (byte) (nModeIndex >= 0 && nModeIndex < 16 ? nModeIndex : 0xff);
		DeviceData.putText(nParam, 3, 9, getZoneCode(nCode));
		DeviceData.putText(nParam, 12, 15, nName);
		return nParam;
	}

	/** The record that frees a slot. */
	public byte[] getDelAlarmZoneInfo() {
		byte[] nParam = new byte[ALARM_ZONE_LENGTH];
		nParam[0] = (byte) 0xff;
		return nParam;
	}

	/** The zone's record linked to another mode; [0] = -1 when the slot holds no zone. */
	public byte[] getModeChangeAlarmInfo(int nModeIndex, int nZone) {
		AlarmZoneInfo nAlarmZoneInfo = getAlarmZone(nZone);
		if (null == nAlarmZoneInfo) {
			return getDelAlarmZoneInfo();
		}
		// The record is rebuilt from the zone's current code, type and name, so only the mode byte
		// differs from what the controller holds.
		return getAddAlarmZoneInfo(nAlarmZoneInfo.mCode, nAlarmZoneInfo.mType, nAlarmZoneInfo.mName, nModeIndex);
	}

	/**
	 * Records the zone just stored at getNewAlarmZoneIndex(), without a linked mode as the record
	 * of getAddAlarmZoneInfo(..., 0xff) had. The two last arguments are not kept.
	 */
	public void addAlarmZoneInfo(String nCode, String nName, int nType, int nUnused1, int nUnused2) {
		// This is the slot getAddAlarmZoneInfo's record was meant for only if no zone was added or
		// deleted in between.
		int nZone = getNewAlarmZoneIndex();
		if (-1 == nZone) {
			return;
		}
		AlarmZoneInfo nAlarmZoneInfo = new AlarmZoneInfo();
		// -1 is the no-mode value getAlarmZoneModeIndex also uses. editAlarmZoneInfo leaves the
		// mode as it is, so the new zone keeps -1.
		nAlarmZoneInfo.mModeIndex = -1;
		mAlarmZoneInfo[nZone] = nAlarmZoneInfo;
		editAlarmZoneInfo(nZone, nCode, nName, nType, 0);
	}

	/** The linked mode stays; the last argument is not kept. */
	public void editAlarmZoneInfo(int nZone, String nCode, String nName, int nType, int nUnused) {
		AlarmZoneInfo nAlarmZoneInfo = getAlarmZone(nZone);
		if (null != nAlarmZoneInfo) {
			nAlarmZoneInfo.mCode = getZoneCode(nCode);
			nAlarmZoneInfo.mName = nName;
			nAlarmZoneInfo.mType = nType;
		}
	}

	public void deleteAlarmZoneInfo(int nZone) {
		if (null != getAlarmZone(nZone)) {
			mAlarmZoneInfo[nZone] = null;
		}
	}

	/** Loads the stored records; the rows come oldest first. */
	public synchronized void getDataBaseAlarmInfo() {
		mAlarmInfo.clear();
		Cursor nCursor = mAreaSequenceDBHelper.alarmInfoQuery();
		int nSize = nCursor.getCount();
		for (int i = 0; i < nSize; i++) {
			nCursor.moveToPosition(i);
			AlarmInfo nAlarmInfo = new AlarmInfo();
			nAlarmInfo.mAlarmIndex = nCursor.getInt(0);
			nAlarmInfo.mAlarmCode = nCursor.getInt(1);
			nAlarmInfo.mAlarmZone = nCursor.getInt(2);
			nAlarmInfo.mAlarmInfo = nCursor.getString(3);
			// Inserting each row at the front reverses the cursor order, so the list ends up
			// newest first.
			mAlarmInfo.add(0, nAlarmInfo);
		}
		nCursor.close();
	}

	/**
	 * Reads a poll reply: [1..2] alarm number (LE, 0 = none), [3] zone, [4] alarm code, [7..12]
	 * time yy MM dd hh mm ss, [13] arm state. True when the alarm is new: not the one the last
	 * poll had and not stored yet. It is then stored first in the list.
	 */
	public synchronized boolean refreshAlarmInfo(byte[] nPollParam) {
		if (null == nPollParam || nPollParam.length < 14) {
			return false;
		}
		// The arm state is taken before the index checks, so it updates on every reply of 14 or
		// more bytes, even when no new alarm is reported.
		mAlarmStatus = nPollParam[13];
		// Little-endian, [1] low and [2] high. Example: 0x34, 0x12 gives 0x1234 = 4660.
		int nAlarmIndex = (nPollParam[1] & 0xff) | ((nPollParam[2] & 0xff) << 8);
		if (0 == nAlarmIndex || mLastAlarmIndex == nAlarmIndex) {
			return false;
		}
		// Set before the list check, so a number that is already stored still becomes the last
		// one, and the next poll with the same number returns false at once.
		mLastAlarmIndex = nAlarmIndex;
		for (int i = 0; i < mAlarmInfo.size(); i++) {
			if (mAlarmInfo.get(i).mAlarmIndex == nAlarmIndex) {
				return false;
			}
		}
		AlarmInfo nAlarmInfo = new AlarmInfo();
		nAlarmInfo.mAlarmIndex = nAlarmIndex;
		nAlarmInfo.mAlarmZone = DeviceData.getByteIndex(nPollParam[3]);
		nAlarmInfo.mAlarmCode = nPollParam[4] & 0xff;
		String nZoneName = getAlarmZoneName(nAlarmInfo.mAlarmZone);
		if (0 == nZoneName.length()) {
			// Fallback when the slot has no defined zone or an empty name: the fixed prefix
			// followed by the 1-based zone number, so zone 3 prints as 4.
			nZoneName = "防区" + (nAlarmInfo.mAlarmZone + 1);
		}
		// The byte values are printed as decimals with two digits. Example: [11] = 7 gives "07",
		// and the year field becomes "20" followed by two digits.
		nAlarmInfo.mAlarmInfo = String.format("20%02d-%02d-%02d %02d:%02d:%02d %s报警", nPollParam[7], nPollParam[8],
				nPollParam[9], nPollParam[10], nPollParam[11], nPollParam[12], nZoneName);
		ArrayList<ContentValues> nListValues = new ArrayList<ContentValues>();
		ContentValues values = new ContentValues();
		values.put("alarmIndex", nAlarmInfo.mAlarmIndex);
		values.put("alarmCode", nAlarmInfo.mAlarmCode);
		values.put("alarmZone", nAlarmInfo.mAlarmZone);
		values.put("alarmInfo", nAlarmInfo.mAlarmInfo);
		nListValues.add(values);
		// The row is written before the list changes, so the list and AlarmInfoTBL agree once the
		// method returns true.
		mAreaSequenceDBHelper.alarmInfoInsert(nListValues);
		mAlarmInfo.add(0, nAlarmInfo);
		return true;
	}

	/** Arm state of the last poll: 0x41 disarmed, 0x42 armed, 0x44 armed at home. */
	public byte getAlarmStatus() {
		return mAlarmStatus;
	}

	public synchronized int getRefreshAlarmInfoSize() {
		return mAlarmInfo.size();
	}

	public synchronized String getRefreshAlarmInfoName(int nIndex) {
		return mAlarmInfo.get(nIndex).mAlarmInfo;
	}

	public synchronized int getRefreshAlarmInfoZone(int nIndex) {
		return mAlarmInfo.get(nIndex).mAlarmZone;
	}

	/** The record's text, which is also its key in AlarmInfoTBL. */
	public synchronized String getAlarmInfoContent(int nIndex) {
		return mAlarmInfo.get(nIndex).mAlarmInfo;
	}

	public synchronized void deleteAlarmInfo(String nAlarmInfo) {
		mAreaSequenceDBHelper.deleteAlarmInfo(nAlarmInfo);
		// The loop runs backwards so that a removal does not shift records not yet checked. Every
		// record with this text is removed, matching the table delete by text.
		for (int i = mAlarmInfo.size() - 1; i >= 0; i--) {
			if (mAlarmInfo.get(i).mAlarmInfo.equals(nAlarmInfo)) {
				mAlarmInfo.remove(i);
			}
		}
	}
}
