/*
 * Parses the controller's camera file into CameraInfo entries kept in camera-index order, and
 * merges in the full uid and password saved on the phone. getAddCameraParam and getEditCameraParam
 * build the 96-byte records to send. insertCameraInfo and updateCameraInfo then apply the same
 * values locally and save the uid and password, while deleteCameraInfo rewrites the whole table.
 * InitSQLHelper must run first, because the helper is static and shared by all instances. The
 * getters take a list position, not a camera index.
 */
package com.bratetor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The cameras of the camera file, in index order. CameraSequenceTBL keeps, by camera index, the
 * uid (key) and password as typed, which the record cuts at 32 and 16 bytes: a stored value that
 * starts with the controller's is shown whole.
 */
public class CameraData {

	/**
	 * 96 = 4 header bytes + port 2 + ip 16 + name 24 + password 16 + uid 32 + 2 reserved.
	 */
	private static final int CAMERA_LENGTH = 96;

	private static AreaSequenceDBHelper mAreaSequenceDBHelper;

	private ArrayList<CameraInfo> mCameraData = new ArrayList<CameraInfo>();

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int mDefaultSelectCamera = 0;

	public class CameraInfo {

		int mIndex;

		int mType;

		int mChannel;

		short mPort;

		String mIp;

		String mName;

		String mPassword;

		String mUid;
	}

	public void InitSQLHelper(Context nContext) {
		mAreaSequenceDBHelper = new AreaSequenceDBHelper(nContext);
	}

	/**
	 * Camera file: [0] = count, then 96-byte records (index, type, channel, 0, port LE, 16 bytes
	 * of ip, 24 of name, 16 of password, 32 of uid, 2 reserved).
	 */
	public void refreshCameraData(byte[] nCameraParam) {
		mCameraData.clear();
		Cursor nCursor = mAreaSequenceDBHelper.cameraQuery();
		int nSize = DeviceData.getCount(nCameraParam, CAMERA_LENGTH);
		for (int i = 0; i < nSize; i++) {
			int nOffset = 1 + CAMERA_LENGTH * i;
			CameraInfo nCameraInfo = new CameraInfo();
			nCameraInfo.mIndex = nCameraParam[nOffset] & 0xff;
			nCameraInfo.mType = nCameraParam[nOffset + 1] & 0xff;
			nCameraInfo.mChannel = nCameraParam[nOffset + 2] & 0xff;
			// Low byte first. Example: [4] = 0x90, [5] = 0x1F gives 0x1F90 = 8080.
			nCameraInfo.mPort = (short) ((nCameraParam[nOffset + 4] & 0xff) | ((nCameraParam[nOffset + 5] & 0xff) << 8));
			nCameraInfo.mIp = DeviceData.getText(nCameraParam, nOffset + 6, 16);
			nCameraInfo.mName = DeviceData.getText(nCameraParam, nOffset + 22, 24);
			nCameraInfo.mPassword = DeviceData.getText(nCameraParam, nOffset + 46, 16);
			nCameraInfo.mUid = DeviceData.getText(nCameraParam, nOffset + 62, 32);
			// Column 0 is the camera index, 1 the uid and 2 the password. The whole cursor is
			// scanned again for each camera.
			for (int j = 0; j < nCursor.getCount(); j++) {
				nCursor.moveToPosition(j);
				if (nCursor.getInt(0) == nCameraInfo.mIndex) {
					// The controller keeps only the first 32 bytes, so a longer stored uid that
					// starts with them is the value the user typed.
					if (nCursor.getString(1).startsWith(nCameraInfo.mUid)) {
						nCameraInfo.mUid = nCursor.getString(1);
					}
					if (nCursor.getString(2).startsWith(nCameraInfo.mPassword)) {
						nCameraInfo.mPassword = nCursor.getString(2);
					}
				}
			}
			mCameraData.add(nCameraInfo);
		}
		nCursor.close();
	}

	public int getCameraSize() {
		return mCameraData.size();
	}

	public int getCameraIndex(int nIndex) {
		return mCameraData.get(nIndex).mIndex;
	}

	public String getCameraName(int nIndex) {
		return mCameraData.get(nIndex).mName;
	}

	public String getCameraIp(int nIndex) {
		return mCameraData.get(nIndex).mIp;
	}

	public short getCameraPort(int nIndex) {
		return mCameraData.get(nIndex).mPort;
	}

	public int getCameraChannel(int nIndex) {
		return mCameraData.get(nIndex).mChannel;
	}

	public int getCameraType(int nIndex) {
		return mCameraData.get(nIndex).mType;
	}

	public String getCameraPassword(int nIndex) {
		return mCameraData.get(nIndex).mPassword;
	}

	public String getCameraUid(int nIndex) {
		return mCameraData.get(nIndex).mUid;
	}

	/** The P2P id is the uid field. */
	public String getCameraRemoteId(int nIndex) {
		return mCameraData.get(nIndex).mUid;
	}

	public int getDefaultSelectCamera() {
		return mDefaultSelectCamera;
	}

	public void setDefaultSelectCamera(int nIndex) {
		mDefaultSelectCamera = nIndex;
	}

	/** Lowest camera index 0..15 no camera has, 0xFF when all are used. */
	private int getNewCameraIndex() {
		for (int i = 0; i < 16; i++) {
			// Every camera is checked against each candidate. Example: indexes 0, 1 and 3 are
			// taken, so 2 is returned.
			boolean nIsUsed = false;
			for (int j = 0; j < mCameraData.size(); j++) {
				nIsUsed |= mCameraData.get(j).mIndex == i;
			}
			if (!nIsUsed) {
				return i;
			}
		}
		return 0xff;
	}

	private static byte[] getCameraParam(int nCameraIndex, String nIp, short nPort, String nName, String nPwd, int nChannel,
			int nType, String nUid) {
		byte[] nParam = new byte[CAMERA_LENGTH];
		nParam[0] = (byte) nCameraIndex;
		nParam[1] = (byte) nType;
		nParam[2] = (byte) nChannel;
		// The port goes low byte first, byte 3 stays 0, and the last 2 bytes stay 0.
		nParam[4] = (byte) nPort;
		nParam[5] = (byte) (nPort >> 8);
		DeviceData.putText(nParam, 6, 16, nIp);
		DeviceData.putText(nParam, 22, 24, nName);
		DeviceData.putText(nParam, 46, 16, nPwd);
		DeviceData.putText(nParam, 62, 32, nUid);
		return nParam;
	}

	/** Record for AddVideoInfo, with the lowest free camera index. */
	public byte[] getAddCameraParam(String nIp, short nPort, String nName, String nPwd, int nChannel, int nType, String nUid) {
		// 0xFF is sent as the index when all 16 camera indexes are taken.
		return getCameraParam(getNewCameraIndex(), nIp, nPort, nName, nPwd, nChannel, nType, nUid);
	}

	public byte[] getEditCameraParam(int nIndex, String nIp, short nPort, String nName, String nPwd, int nChannel, int nType,
			String nUid) {
		return getCameraParam(mCameraData.get(nIndex).mIndex, nIp, nPort, nName, nPwd, nChannel, nType, nUid);
	}

	private void setCameraInfo(CameraInfo nCameraInfo, String nIp, short nPort, String nName, String nPwd, int nChannel,
			int nType, String nUid) {
		nCameraInfo.mIp = nIp;
		nCameraInfo.mPort = nPort;
		nCameraInfo.mName = nName;
		nCameraInfo.mPassword = nPwd;
		nCameraInfo.mChannel = nChannel;
		nCameraInfo.mType = nType;
		nCameraInfo.mUid = nUid;
		ArrayList<CameraInfo> nList = new ArrayList<CameraInfo>();
		nList.add(nCameraInfo);
		// Writes the camera's row keyed by its index, holding the uid and password exactly as
		// passed, before the record cuts them.
		mAreaSequenceDBHelper.cameraInsert(getCameraValues(nList));
	}

	private ArrayList<ContentValues> getCameraValues(ArrayList<CameraInfo> nList) {
		ArrayList<ContentValues> nListValues = new ArrayList<ContentValues>();
		for (int i = 0; i < nList.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("sequence_id", nList.get(i).mIndex);
			values.put("key", nList.get(i).mUid);
			values.put("password", nList.get(i).mPassword);
			nListValues.add(values);
		}
		return nListValues;
	}

	/** Adds the camera getAddCameraParam described, in index order. */
	public void insertCameraInfo(String nIp, short nPort, String nName, String nPwd, int nChannel, int nType, String nUid) {
		CameraInfo nCameraInfo = new CameraInfo();
		// This is the index getAddCameraParam used only if the list did not change in between.
		nCameraInfo.mIndex = getNewCameraIndex();
		int nPosition = 0;
		// Finds the first camera with a higher index. Example: indexes 0, 1 and 3 with a new
		// camera 2 give position 2, so the list stays sorted by index.
		while (nPosition < mCameraData.size() && mCameraData.get(nPosition).mIndex < nCameraInfo.mIndex) {
			nPosition++;
		}
		mCameraData.add(nPosition, nCameraInfo);
		setCameraInfo(nCameraInfo, nIp, nPort, nName, nPwd, nChannel, nType, nUid);
	}

	public void updateCameraInfo(int nIndex, String nIp, short nPort, String nName, String nPwd, int nChannel, int nType,
			String nUid) {
		// nIndex is a list position; the camera index stays as it is.
		setCameraInfo(mCameraData.get(nIndex), nIp, nPort, nName, nPwd, nChannel, nType, nUid);
	}

	public void deleteCameraInfo(int nIndex) {
		mCameraData.remove(nIndex);
		// The table is cleared and refilled from the remaining cameras, which drops the deleted
		// camera's row without needing its index.
		mAreaSequenceDBHelper.deleteCameraAll();
		mAreaSequenceDBHelper.cameraInsert(getCameraValues(mCameraData));
	}
}
