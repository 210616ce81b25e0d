/*
 * Stand-in for com.touchhome.net.SmartSocket, the native library that talked to the home controller
 * on the home network (ip text + port) and to the cloud server (by the 6-byte device id). This plain
 * in-memory class is both: one controller and its one cloud account, kept in static fields. Its
 * files use the layouts that the model classes (DeviceData, AreaData, ModeData, CameraData,
 * AlarmData) parse.
 *
 * Settings (Java system properties):
 *   smartsocket.host  the ip text the controller answers at (default "127.0.0.1"), read at each call
 *   smartsocket.port  its port (default 8899), read at each call
 *   smartsocket.id    the device id as 12 hex digits (default "1a2b3c4d5e6f"), read at start and Reset
 * A local call to another address or port gets no reply: {-1} (mode file {-2}, mode control {-4}),
 * -1 for int calls, 6 x 0xFF from GetSystemDevID. A cloud call with another device id gets the same.
 *
 * Hooks for tests and runs:
 *   TripAlarmSensor(code)  the sensor of the defined alarm zone with that 9-character code trips; while
 *                          armed (0x42 or 0x44) this raises a new alarm in the poll reply
 *   Reset()                back to an empty controller and a fresh cloud account (password "admin")
 */
package com.touchhome.net;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class SmartSocket {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String DEFAULT_ID = "1a2b3c4d5e6f";
	private static final int MODE_SLOTS = 16;
	private static final int MODE_SIZE = 28;
	private static final int MODE_CON_SIZE = 896;
	private static final int MODE_CON_ENTRY = 7;
	private static final int ZONE_SLOTS = 32;
	private static final int ZONE_SIZE = 27;
	private static final int REG_SIZE = 391;
	private static final int PHONE_SIZE = 64;
	private static final int POLL_SIZE = 14;
	private static final byte DISARMED = 0x41;
	private static final byte ARMED = 0x42;
	private static final byte HOME_ARMED = 0x44;

	private static RecordFile mElectricFile;		// device file, key = code
	private static RecordFile mAreaFile;			// area file, key = area index
	private static RecordFile mVideoFile;			// camera file, key = camera index
	private static RecordFile mAirNameFile;			// air-button name file, key = device code
	private static TreeMap<Integer, byte[]> mStatus;	// device status, code -> {status, v0, v1, v2}
	private static byte[] mModeFile;				// mode file, MODE_SLOTS records
	private static byte[][] mModeConFiles;			// mode control files, one per mode slot
	private static byte[] mAlarmZoneFile;			// alarm zone file, ZONE_SLOTS records
	private static byte[] mPoll;					// alarm poll reply
	private static byte[] mUserPhone;				// 64-byte alarm phone block
	private static byte[] mDevId;
	private static byte[] mAccount;					// 391-byte register record, null = never registered

	static {
		Reset();
	}

	/** A list file, as DeviceData, AreaData and CameraData read one: [0] = N, then N records of mSize bytes, each starting with its key. */
	private static class RecordFile {
		int mSize;
		int mMaxCount;
		int mMaxKey;
		TreeMap<Integer, byte[]> mRecords = new TreeMap<Integer, byte[]>();

		RecordFile(int nSize, int nMaxCount, int nMaxKey) {
			mSize = nSize;
			mMaxCount = nMaxCount;
			mMaxKey = nMaxKey;
		}

		byte[] toBytes() {
			byte[] nFile = new byte[1 + mRecords.size() * mSize];
			nFile[0] = (byte) mRecords.size();
			int nOffset = 1;
			for (byte[] nRecord : mRecords.values()) {
				System.arraycopy(nRecord, 0, nFile, nOffset, mSize);
				nOffset += mSize;
			}
			return nFile;
		}

		int add(byte[] nRecord) {
			if (null == nRecord || nRecord.length < mSize) {
				return -1;
			}
			int nKey = nRecord[0] & 0xff;
			if (nKey > mMaxKey || mRecords.containsKey(nKey) || mRecords.size() >= mMaxCount) {
				return -1;
			}
			mRecords.put(nKey, Arrays.copyOf(nRecord, mSize));
			return 1;
		}

		/** Replaces the record with this key; the stored key byte is the key argument. */
		int edit(byte[] nRecord, int nKey) {
			if (null == nRecord || nRecord.length < mSize || !mRecords.containsKey(nKey)) {
				return -1;
			}
			byte[] nNew = Arrays.copyOf(nRecord, mSize);
			nNew[0] = (byte) nKey;
			mRecords.put(nKey, nNew);
			return 1;
		}

		int del(int nKey) {
			return null == mRecords.remove(nKey) ? -1 : 1;
		}

		/** Replaces the whole file with the first nLen bytes of nFile, if they form a valid file. */
		int load(byte[] nFile, int nLen) {
			if (null == nFile) {
				return -1;
			}
			nLen = Math.min(nLen, nFile.length);
			if (nLen < 1 || nFile[0] < 0 || nFile[0] > mMaxCount || 1 + nFile[0] * mSize > nLen) {
				return -1;
			}
			TreeMap<Integer, byte[]> nRecords = new TreeMap<Integer, byte[]>();
			for (int i = 0; i < nFile[0]; i++) {
				int nOffset = 1 + i * mSize;
				int nKey = nFile[nOffset] & 0xff;
				if (nKey > mMaxKey || nRecords.containsKey(nKey)) {
					return -1;
				}
				nRecords.put(nKey, Arrays.copyOfRange(nFile, nOffset, nOffset + mSize));
			}
			mRecords = nRecords;
			return 1;
		}
	}

	// ---- hooks ----

	/** Back to an empty controller (files as after a factory reset) and a fresh cloud account. */
	public static synchronized void Reset() {
		mElectricFile = new RecordFile(32, 127, 126);
		mAreaFile = new RecordFile(32, 30, 29);
		mVideoFile = new RecordFile(96, 16, 15);
		mAirNameFile = new RecordFile(145, 62, 126);
		mStatus = new TreeMap<Integer, byte[]>();
		mModeFile = new byte[MODE_SLOTS * MODE_SIZE];
		for (int i = 0; i < MODE_SLOTS; i++) {
			mModeFile[i * MODE_SIZE] = (byte) 0xff;
		}
		mModeConFiles = new byte[MODE_SLOTS][MODE_CON_SIZE];
		mAlarmZoneFile = new byte[ZONE_SLOTS * ZONE_SIZE];
		for (int i = 0; i < ZONE_SLOTS; i++) {
			mAlarmZoneFile[i * ZONE_SIZE] = (byte) 0xff;
		}
		mPoll = new byte[POLL_SIZE];
		mPoll[3] = (byte) 0xff;
		mPoll[13] = DISARMED;
		mUserPhone = new byte[PHONE_SIZE];
		mAccount = null;
		mDevId = parseHexId(System.getProperty("smartsocket.id", DEFAULT_ID));
		if (null == mDevId) {
			System.out.println("SmartSocket: smartsocket.id is not 12 hex digits, using " + DEFAULT_ID);
			mDevId = parseHexId(DEFAULT_ID);
		}
	}

	/** The sensor of the alarm zone with this code trips: a new alarm while armed, else nothing. */
	public static synchronized void TripAlarmSensor(String code) {
		String nCode = code.length() > 9 ? code.substring(0, 9) : code;
		for (int z = 0; z < ZONE_SLOTS; z++) {
			int nOffset = z * ZONE_SIZE;
			if (1 != mAlarmZoneFile[nOffset] || !nCode.equals(text(mAlarmZoneFile, nOffset + 3, 9))) {
				continue;
			}
			if (ARMED != mPoll[13] && HOME_ARMED != mPoll[13]) {
				System.out.println("SmartSocket: sensor " + nCode + " (zone " + z + ") tripped, disarmed: no alarm");
				return;
			}
			int nSequence = next(getLe16(mPoll, 1));
			putLe16(mPoll, 1, nSequence);
			mPoll[3] = (byte) z;
			mPoll[4] = 1;
			Calendar nNow = Calendar.getInstance();
			mPoll[7] = (byte) (nNow.get(Calendar.YEAR) % 100);
			mPoll[8] = (byte) (nNow.get(Calendar.MONTH) + 1);
			mPoll[9] = (byte) nNow.get(Calendar.DAY_OF_MONTH);
			mPoll[10] = (byte) nNow.get(Calendar.HOUR_OF_DAY);
			mPoll[11] = (byte) nNow.get(Calendar.MINUTE);
			mPoll[12] = (byte) nNow.get(Calendar.SECOND);
			System.out.println("SmartSocket: sensor " + nCode + " (zone " + z + ") tripped, alarm " + nSequence);
			return;
		}
		System.out.println("SmartSocket: no alarm zone with code " + nCode);
	}

	// ---- cloud ----

	public static void InitUDP() {
		// Nothing to open: the cloud is in this process.
	}

	public static synchronized byte[] GetUserNameAndPassword(byte cmsIndex, byte[] user, byte[] pwd) {
		byte[] nId = parseUserName(text(user, 0, user.length));
		if (!cloud(nId) || !text(pwd, 0, pwd.length).equals(cloudPassword())) {
			return new byte[] { -1 };
		}
		byte[] nReply = new byte[7];
		nReply[0] = -23;
		System.arraycopy(mDevId, 0, nReply, 1, 6);
		return nReply;
	}

	/** Registration: stores the whole record for the account named in bytes 0..31. */
	public static synchronized int EditUserInformation(byte[] registration) {
		if (null == registration || registration.length < 64 || !cloud(parseHexId(text(registration, 0, 32)))) {
			return -1;
		}
		mAccount = Arrays.copyOf(registration, REG_SIZE);
		return 1;
	}

	/** Password change or reset: replaces bytes 32..63 (the password) of the account's record. */
	public static synchronized int PToCMSEditUserPassword(byte[] registration) {
		if (null == registration || registration.length < 64 || !cloud(parseHexId(text(registration, 0, 32)))) {
			return -1;
		}
		if (null == mAccount) {
			mAccount = new byte[REG_SIZE];
			System.arraycopy(registration, 0, mAccount, 0, 32);
		}
		System.arraycopy(registration, 32, mAccount, 32, 32);
		return 1;
	}

	public static synchronized byte[] PToCMSGetUserInfor(byte[] id) {
		if (!cloud(id) || null == mAccount) {
			byte[] nNone = new byte[REG_SIZE];
			Arrays.fill(nNone, (byte) 0xff);
			return nNone;
		}
		return mAccount.clone();
	}

	public static synchronized byte[] PToSGetAlarmZone(byte[] id) {
		return cloud(id) ? mAlarmZoneFile.clone() : new byte[] { -1 };
	}

	public static synchronized byte[] PToSGetElectric(byte[] id) {
		return cloud(id) ? mElectricFile.toBytes() : new byte[] { -1 };
	}

	public static synchronized byte[] PToSGetElectricStatus(byte[] id) {
		return cloud(id) ? statusFile() : new byte[] { -1 };
	}

	public static synchronized byte[] PToSGetVideoInfo(byte[] id) {
		return cloud(id) ? mVideoFile.toBytes() : new byte[] { -1 };
	}

	public static synchronized byte[] PToSGetAirNameInfo(byte[] id) {
		return cloud(id) ? mAirNameFile.toBytes() : new byte[] { -1 };
	}

	public static synchronized byte[] PToSGetElectricMode(byte[] id) {
		return cloud(id) ? mModeFile.clone() : new byte[] { -2 };
	}

	public static synchronized byte[] PToSGetElectricZone(byte[] id) {
		return cloud(id) ? mAreaFile.toBytes() : new byte[] { -1 };
	}

	public static synchronized byte[] PToSGetAlarmInfo(byte[] id) {
		return cloud(id) ? mPoll.clone() : new byte[] { -1 };
	}

	/** body = frame bytes 3..7: command, factory, v0, v1, v2. */
	public static synchronized int PToSContrlCMD(byte devCode, byte[] id, byte[] body) {
		if (!cloud(id) || null == body || body.length < 5) {
			return -1;
		}
		setStatus(devCode & 0xff, body[0], body, 2);
		return 1;
	}

	public static synchronized int PToCMSModeCon(byte mode, byte[] id) {
		return cloud(id) ? runMode(mode) : -1;
	}

	public static synchronized int PToCMSArmCon(byte cmd, byte[] id) {
		return cloud(id) ? arm(cmd) : -1;
	}

	// ---- controller on the home network ----

	public static synchronized byte[] GetSystemDevID(byte[] ip, short port, byte[] time) {
		if (!reachable(ip, port)) {
			byte[] nNone = new byte[6];
			Arrays.fill(nNone, (byte) 0xff);
			return nNone;
		}
		return mDevId.clone();
	}

	public static synchronized byte[] GetAlarmZoneInfo(byte[] ip, short port) {
		return reachable(ip, port) ? mAlarmZoneFile.clone() : new byte[] { -1 };
	}

	public static synchronized byte[] GetElectricFile(byte[] ip, short port) {
		return reachable(ip, port) ? mElectricFile.toBytes() : new byte[] { -1 };
	}

	public static synchronized byte[] GetElectricStatusFile(byte[] ip, short port) {
		return reachable(ip, port) ? statusFile() : new byte[] { -1 };
	}

	public static synchronized byte[] GetVideoInfo(byte[] ip, short port) {
		return reachable(ip, port) ? mVideoFile.toBytes() : new byte[] { -1 };
	}

	public static synchronized byte[] GetAirNameInfo(byte[] ip, short port) {
		return reachable(ip, port) ? mAirNameFile.toBytes() : new byte[] { -1 };
	}

	public static synchronized byte[] GetElectricModeFile(byte[] ip, short port) {
		return reachable(ip, port) ? mModeFile.clone() : new byte[] { -2 };
	}

	public static synchronized byte[] GetZoneInfo(byte[] ip, short port) {
		return reachable(ip, port) ? mAreaFile.toBytes() : new byte[] { -1 };
	}

	public static synchronized byte[] GetAlarmCode(byte[] ip, short port) {
		return reachable(ip, port) ? mPoll.clone() : new byte[] { -1 };
	}

	public static synchronized byte[] GetElectricModeConFile(byte[] ip, short port, int index) {
		if (!reachable(ip, port) || index < 0 || index >= MODE_SLOTS) {
			return new byte[] { -4 };
		}
		return mModeConFiles[index].clone();
	}

	public static synchronized byte[] GetUserPhone(byte[] ip, short port) {
		return reachable(ip, port) ? mUserPhone.clone() : new byte[] { -1 };
	}

	public static synchronized int SetUserPhone(byte[] ip, short port, byte[] phones) {
		if (!reachable(ip, port) || null == phones) {
			return -1;
		}
		mUserPhone = Arrays.copyOf(phones, PHONE_SIZE);
		return 1;
	}

	/** The 8-byte frame: bytes 0..1 ignored, 2 = device code, 3 = command, 4 = factory, 5..7 = values. */
	public static synchronized int SendElectric(byte[] ip, short port, byte[] frame, int len) {
		if (!reachable(ip, port) || null == frame || frame.length != 8) {
			return -1;
		}
		setStatus(frame[2] & 0xff, frame[3], frame, 5);
		return 1;
	}

	public static synchronized int SendModeCon(byte[] ip, short port, byte mode) {
		return reachable(ip, port) ? runMode(mode) : -1;
	}

	public static synchronized int ArmOrDisarm(byte[] ip, short port, byte cmd) {
		return reachable(ip, port) ? arm(cmd) : -1;
	}

	public static synchronized int AddElectricInfo(byte[] ip, short port, byte[] info, int len) {
		if (!reachable(ip, port) || null == info || 1 != mElectricFile.add(Arrays.copyOf(info, Math.min(len, info.length)))) {
			return -1;
		}
		mStatus.put(info[0] & 0xff, new byte[4]);
		bumpStatusIndex();
		return 1;
	}

	public static synchronized int EditElectricInfo(byte[] ip, short port, byte[] info, int code) {
		return reachable(ip, port) ? mElectricFile.edit(info, code) : -1;
	}

	public static synchronized int DelElectricInfo(byte[] ip, short port, int code) {
		if (!reachable(ip, port) || 1 != mElectricFile.del(code)) {
			return -1;
		}
		mStatus.remove(code);
		bumpStatusIndex();
		return 1;
	}

	/** Replaces the device file; statuses are kept for codes still present, zero for new ones. */
	public static synchronized int DownElectricFile(byte[] ip, short port, byte[] data, int len) {
		if (!reachable(ip, port) || 1 != mElectricFile.load(data, len)) {
			return -1;
		}
		TreeMap<Integer, byte[]> nStatus = new TreeMap<Integer, byte[]>();
		for (Integer nCode : mElectricFile.mRecords.keySet()) {
			byte[] nOld = mStatus.get(nCode);
			nStatus.put(nCode, null == nOld ? new byte[4] : nOld);
		}
		mStatus = nStatus;
		bumpStatusIndex();
		return 1;
	}

	public static synchronized int SetAlarmZoneInfo(byte[] ip, short port, byte[] zone, int zoneIndex) {
		if (!reachable(ip, port) || null == zone || zone.length != ZONE_SIZE || zoneIndex < 0 || zoneIndex >= ZONE_SLOTS) {
			return -1;
		}
		System.arraycopy(zone, 0, mAlarmZoneFile, zoneIndex * ZONE_SIZE, ZONE_SIZE);
		return 1;
	}

	public static synchronized int AddZoneInfo(byte[] ip, short port, byte[] info) {
		return reachable(ip, port) ? mAreaFile.add(info) : -1;
	}

	public static synchronized int EditZoneInfo(byte[] ip, short port, byte[] info, int idx) {
		return reachable(ip, port) ? mAreaFile.edit(info, idx) : -1;
	}

	public static synchronized int DelZoneInfo(byte[] ip, short port, int idx) {
		return reachable(ip, port) ? mAreaFile.del(idx) : -1;
	}

	public static synchronized int DownZoneInfo(byte[] ip, short port, byte[] data, int len) {
		return reachable(ip, port) ? mAreaFile.load(data, len) : -1;
	}

	public static synchronized int DownElectricModeFile(byte[] ip, short port, byte[] data, int len) {
		if (!reachable(ip, port) || null == data || Math.min(len, data.length) < mModeFile.length) {
			return -1;
		}
		mModeFile = Arrays.copyOf(data, mModeFile.length);
		return 1;
	}

	/** No length argument: data.length must hold the 896 bytes of the slot. */
	public static synchronized int DownElectricModeConFile(byte[] ip, short port, byte[] data, int slot) {
		if (!reachable(ip, port) || null == data || data.length < MODE_CON_SIZE || slot < 0 || slot >= MODE_SLOTS) {
			return -1;
		}
		mModeConFiles[slot] = Arrays.copyOf(data, MODE_CON_SIZE);
		return 1;
	}

	public static synchronized int AddVideoInfo(byte[] ip, short port, byte[] info) {
		return reachable(ip, port) ? mVideoFile.add(info) : -1;
	}

	public static synchronized int EditVideoInfo(byte[] ip, short port, byte[] info, int idx) {
		return reachable(ip, port) ? mVideoFile.edit(info, idx) : -1;
	}

	public static synchronized int DelVideoInfo(byte[] ip, short port, int idx) {
		return reachable(ip, port) ? mVideoFile.del(idx) : -1;
	}

	public static synchronized int DownVideoInfo(byte[] ip, short port, byte[] data, int len) {
		return reachable(ip, port) ? mVideoFile.load(data, len) : -1;
	}

	public static synchronized int AddAirNameInfo(byte[] ip, short port, byte[] info) {
		return reachable(ip, port) ? mAirNameFile.add(info) : -1;
	}

	public static synchronized int EditAirNameInfo(byte[] ip, short port, byte[] info, int code) {
		return reachable(ip, port) ? mAirNameFile.edit(info, code) : -1;
	}

	/** Succeeds also when no names were stored for the code: afterwards there are none. */
	public static synchronized int DelAirNameInfo(byte[] ip, short port, int code) {
		if (!reachable(ip, port)) {
			return -1;
		}
		mAirNameFile.del(code);
		return 1;
	}

	public static synchronized int DownAirNameInfo(byte[] ip, short port, byte[] data, int len) {
		return reachable(ip, port) ? mAirNameFile.load(data, len) : -1;
	}

	// ---- the work shared by local and cloud calls ----

	private static boolean reachable(byte[] ip, short port) {
		String nHost = System.getProperty("smartsocket.host", "127.0.0.1");
		int nPort = Integer.getInteger("smartsocket.port", 8899);
		return null != ip && nHost.equals(new String(ip)) && (short) nPort == port;
	}

	private static boolean cloud(byte[] id) {
		return Arrays.equals(id, mDevId);
	}

	private static String cloudPassword() {
		return null == mAccount ? "admin" : text(mAccount, 32, 32);
	}

	/** Sets a device's status from a command and its 3 values; unknown codes are ignored. */
	private static void setStatus(int code, byte cmd, byte[] values, int offset) {
		byte[] nStatus = mStatus.get(code);
		if (null == nStatus) {
			return;
		}
		nStatus[0] = cmd;
		System.arraycopy(values, offset, nStatus, 1, 3);
		bumpStatusIndex();
	}

	/** Applies the flagged entries of the mode's control file, then bumps the index once. */
	private static int runMode(byte mode) {
		if (mode < 0 || mode >= MODE_SLOTS) {
			return -1;
		}
		byte[] nControl = mModeConFiles[mode];
		for (int c = 0; c < MODE_CON_SIZE / MODE_CON_ENTRY; c++) {
			int nOffset = c * MODE_CON_ENTRY;
			byte[] nStatus = mStatus.get(c);
			if (1 == nControl[nOffset] && null != nStatus) {
				System.arraycopy(nControl, nOffset + 1, nStatus, 0, 4);
			}
		}
		bumpStatusIndex();
		return 1;
	}

	private static int arm(byte cmd) {
		if (DISARMED != cmd && ARMED != cmd && HOME_ARMED != cmd) {
			return -1;
		}
		mPoll[13] = cmd;
		return 1;
	}

	private static void bumpStatusIndex() {
		putLe16(mPoll, 5, next(getLe16(mPoll, 5)));
	}

	/** The status file: [0] = N, N entries {code, status, v0, v1, v2} by code, zero-padded to 40 bytes. */
	private static byte[] statusFile() {
		byte[] nFile = new byte[Math.max(40, 1 + 5 * mStatus.size())];
		nFile[0] = (byte) mStatus.size();
		int nOffset = 1;
		for (Map.Entry<Integer, byte[]> nEntry : mStatus.entrySet()) {
			nFile[nOffset] = (byte) (int) nEntry.getKey();
			System.arraycopy(nEntry.getValue(), 0, nFile, nOffset + 1, 4);
			nOffset += 5;
		}
		return nFile;
	}

	// ---- small helpers ----

	/** 16-bit counters run 1..0xFFFF and wrap to 1 (0 means "never"). */
	private static int next(int value) {
		return value >= 0xffff ? 1 : value + 1;
	}

	private static int getLe16(byte[] data, int offset) {
		return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
	}

	private static void putLe16(byte[] data, int offset, int value) {
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
	}

	/** UTF-8 text of a NUL-padded field, up to the first NUL. */
	private static String text(byte[] data, int offset, int size) {
		int nEnd = offset;
		while (nEnd < offset + size && nEnd < data.length && 0 != data[nEnd]) {
			nEnd++;
		}
		return new String(data, offset, nEnd - offset, UTF8);
	}

	/** 12 hex digits -> 6 bytes, else null. */
	private static byte[] parseHexId(String hex) {
		if (null == hex || !hex.matches("[0-9a-fA-F]{12}")) {
			return null;
		}
		byte[] nId = new byte[6];
		for (int i = 0; i < 6; i++) {
			nId[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return nId;
	}

	/** The cloud user name: the 12-digit hex id, or the account's decimal "a,b,c,d,e,f" (DataControl sends both). */
	private static byte[] parseUserName(String name) {
		if (!name.matches("\\d{1,3}(,\\d{1,3}){5}")) {
			return parseHexId(name);
		}
		String[] nParts = name.split(",");
		byte[] nId = new byte[6];
		for (int i = 0; i < 6; i++) {
			int nValue = Integer.parseInt(nParts[i]);
			if (nValue > 255) {
				return null;
			}
			nId[i] = (byte) nValue;
		}
		return nId;
	}
}
