/*
 * Decodes the 448-byte mode file into 16 slots and maps the list positions of defined modes to
 * slot indices. Editing goes through a separate current mode. setCurrentSelectMode or
 * setNewCurrentSelectMode picks a slot and copies or clears its info and control block, and the
 * setters change only that copy. getModeFileData and getCurrentModeControlData build the bytes to
 * upload, and updateCurrentModeInfo writes the copy back into the list. Until that last call the
 * slot list still holds the old mode.
 */
package com.bratetor.data;

/**
 * The 16 scene-mode slots of the mode file, and the mode ModeSetActivity edits (the current
 * mode) with its control block. The list getters take a slot (mode index); size and
 * getModeIndex map list positions to slots.
 */
public class ModeData {

	private static final int MODE_SIZE = 16;

	private static final int MODE_LENGTH = 28;

	private static final int MODE_CONTROL_LENGTH = 896;

	/**
	 * Never holds null: the constructor fills every slot and each refresh replaces all 16.
	 */
	private ModeInfo[] mModeInfo = new ModeInfo[MODE_SIZE];

	private ModeInfo mCurrentModeInfo = new ModeInfo();

	/**
	 * -1 when no slot is being edited or no free slot was found.
	 */
	private int mCurrentModeIndex = -1;

	private boolean mIsNewMode = false;

	/**
	 * 896 = 128 device codes × 7 bytes.
	 */
	private byte[] mCurrentModeControl = new byte[MODE_CONTROL_LENGTH];

	public class ModeInfo {

		/**
		 * Set only for a slot whose state byte is 1.
		 */
		boolean mState;

		int mImages;

		int mHour;

		int mMinute;

		/** Bit n = week day n (0..6 Mon..Sun), bit 8 = on. */
		int mWeek;

		String mName = "";
	}

	public ModeData() {
		for (int i = 0; i < MODE_SIZE; i++) {
			mModeInfo[i] = new ModeInfo();
		}
	}

	/**
	 * Mode file: 16 slots of 28 bytes (state 1 = defined, image, hour, minute, week bits LE, 22
	 * bytes of name). A shorter reply has no mode.
	 */
	public void refreshModeData(byte[] nModeParam) {
		for (int i = 0; i < MODE_SIZE; i++) {
			ModeInfo nModeInfo = new ModeInfo();
			int nOffset = MODE_LENGTH * i;
			// A null or short reply leaves all 16 slots undefined, clearing the modes of an
			// earlier load.
			if (null != nModeParam && nModeParam.length >= MODE_SIZE * MODE_LENGTH && 1 == nModeParam[nOffset]) {
				nModeInfo.mState = true;
				nModeInfo.mImages = nModeParam[nOffset + 1] & 0xff;
				nModeInfo.mHour = nModeParam[nOffset + 2] & 0xff;
				nModeInfo.mMinute = nModeParam[nOffset + 3] & 0xff;
				// Low byte first: bytes 0x01, 0x01 give 0x101, which is Monday plus the on flag.
				nModeInfo.mWeek = (nModeParam[nOffset + 4] & 0xff) | ((nModeParam[nOffset + 5] & 0xff) << 8);
				nModeInfo.mName = DeviceData.getText(nModeParam, nOffset + 6, 22);
			}
			mModeInfo[i] = nModeInfo;
		}
	}

	/** Number of defined modes. */
	public int size() {
		int nSize = 0;
		for (int i = 0; i < MODE_SIZE; i++) {
			if (mModeInfo[i].mState) {
				nSize++;
			}
		}
		return nSize;
	}

	/** Slot of the mode at a list position, -1 when there is none. */
	public int getModeIndex(int nPosition) {
		for (int i = 0; i < MODE_SIZE; i++) {
			// The post-decrement counts defined slots down to the wanted one. Example: with slots
			// 0, 2 and 5 defined, position 1 passes slot 0 (1 → 0) and matches slot 2.
			if (mModeInfo[i].mState && 0 == nPosition--) {
				return i;
			}
		}
		return -1;
	}

	/** List position of a slot, -1 when the slot holds no mode. */
	public int getModeListIndex(int nModeIndex) {
		if (nModeIndex < 0 || nModeIndex >= MODE_SIZE || !mModeInfo[nModeIndex].mState) {
			return -1;
		}
		int nPosition = 0;
		// Counts the defined slots before it; with slots 0, 2 and 5 defined, slot 5 is at position
		// 2.
		for (int i = 0; i < nModeIndex; i++) {
			if (mModeInfo[i].mState) {
				nPosition++;
			}
		}
		return nPosition;
	}

	/**
	 * The slot getters don't check the state, so an undefined slot reads zeros and an empty name.
	 */
	public int getModeImagesIndex(int nModeIndex) {
		return mModeInfo[nModeIndex].mImages;
	}

	public String getModeName(int nModeIndex) {
		return mModeInfo[nModeIndex].mName;
	}

	public int getModeTimeHour(int nModeIndex) {
		return mModeInfo[nModeIndex].mHour;
	}

	public int getModeTimeMinute(int nModeIndex) {
		return mModeInfo[nModeIndex].mMinute;
	}

	/** nDay 0..6 = Mon..Sun, 8 = the mode's timer is on. */
	public boolean getWeekDateState(int nModeIndex, int nDay) {
		return 0 != (mModeInfo[nModeIndex].mWeek & (1 << nDay));
	}

	/** Keeps the fetched control block (896 bytes) of the mode about to be edited. */
	public void refreshModeCtrlData(byte[] nModeControlParam, int nModeIndex) {
		// A block shorter than 896 bytes leaves the mode with no device.
		mCurrentModeControl = new byte[MODE_CONTROL_LENGTH];
		if (nModeControlParam.length >= MODE_CONTROL_LENGTH) {
			System.arraycopy(nModeControlParam, 0, mCurrentModeControl, 0, MODE_CONTROL_LENGTH);
		}
	}

	/** Edit that mode; refreshModeCtrlData has loaded its control block. */
	public void setCurrentSelectMode(int nModeIndex) {
		mIsNewMode = false;
		mCurrentModeIndex = nModeIndex;
		mCurrentModeInfo = new ModeInfo();
		// The copy leaves the list slot untouched until updateCurrentModeInfo; mState is not
		// copied.
		copyModeInfo(mCurrentModeInfo, mModeInfo[nModeIndex]);
	}

	private static void copyModeInfo(ModeInfo nTo, ModeInfo nFrom) {
		nTo.mImages = nFrom.mImages;
		nTo.mHour = nFrom.mHour;
		nTo.mMinute = nFrom.mMinute;
		nTo.mWeek = nFrom.mWeek;
		nTo.mName = nFrom.mName;
	}

	/** Add a mode in the lowest free slot (-1 when all are defined), with no device. */
	public void setNewCurrentSelectMode() {
		mIsNewMode = true;
		mCurrentModeIndex = -1;
		// Walks from the top down, so the last assignment, and so the result, is the lowest free
		// slot.
		for (int i = MODE_SIZE - 1; i >= 0; i--) {
			if (!mModeInfo[i].mState) {
				mCurrentModeIndex = i;
			}
		}
		mCurrentModeInfo = new ModeInfo();
		// A fresh zeroed block has every device's flag at 0.
		mCurrentModeControl = new byte[MODE_CONTROL_LENGTH];
	}

	public int getCurrentModeIndex() {
		return mCurrentModeIndex;
	}

	public boolean isNewCurrentMode() {
		return mIsNewMode;
	}

	public String getCurrentModeName() {
		return mCurrentModeInfo.mName;
	}

	public int getCurrentModeImagesIndex() {
		return mCurrentModeInfo.mImages;
	}

	public int getCurrentModeTimeHour() {
		return mCurrentModeInfo.mHour;
	}

	public int getCurrentModeTimeMinute() {
		return mCurrentModeInfo.mMinute;
	}

	public boolean getCurrentWeekDateState(int nDay) {
		return 0 != (mCurrentModeInfo.mWeek & (1 << nDay));
	}

	/** nWeek: flags for days 0..6 (Mon..Sun) and 8 (on); slot 7 is not kept. */
	public void setCurrentModeInfo(String nName, int nImages, int nHour, int nMinute, boolean[] nWeek) {
		mCurrentModeInfo.mName = nName;
		mCurrentModeInfo.mImages = nImages;
		mCurrentModeInfo.mHour = nHour;
		mCurrentModeInfo.mMinute = nMinute;
		mCurrentModeInfo.mWeek = 0;
		// Example: flags true at 0, 4 and 8 give 0x111; entries past 8 are ignored.
		for (int i = 0; i < nWeek.length && i < 9; i++) {
			if (nWeek[i] && 7 != i) {
				mCurrentModeInfo.mWeek |= 1 << i;
			}
		}
	}

	/*
	 * Control block: 128 entries of 7 bytes by device code: flag (1 = in the mode), command,
	 * three values, two reserved.
	 */

	public boolean getCurrentModeControlState(int nCode) {
		// nCode must be 0..127; 7 × 127 + 6 = 895 is the last byte.
		return 1 == mCurrentModeControl[7 * nCode];
	}

	public byte getCurrentModeControlCmd(int nCode) {
		return mCurrentModeControl[7 * nCode + 1];
	}

	public byte[] getCurrentModeControlValue(int nCode) {
		byte[] nValue = new byte[3];
		System.arraycopy(mCurrentModeControl, 7 * nCode + 2, nValue, 0, 3);
		return nValue;
	}

	/** nValue null = 0, 0, 0. */
	public void setCurrentModeControl(int nCode, boolean nState, byte nCmd, byte[] nValue) {
		int nOffset = 7 * nCode;
		mCurrentModeControl[nOffset] = (byte) (nState ? 1 : 0);
		mCurrentModeControl[nOffset + 1] = nCmd;
		for (int i = 0; i < 3; i++) {
			mCurrentModeControl[nOffset + 2 + i] = (null != nValue && i < nValue.length) ? nValue[i] : 0;
		}
	}

	public byte[] getCurrentModeControlData() {
		// Returns a copy, so the caller can't change the block being edited.
		byte[] nData = new byte[MODE_CONTROL_LENGTH];
		System.arraycopy(mCurrentModeControl, 0, nData, 0, MODE_CONTROL_LENGTH);
		return nData;
	}

	/** The 448-byte mode file with the current mode in its slot. */
	public byte[] getModeFileData() {
		byte[] nData = new byte[MODE_SIZE * MODE_LENGTH];
		for (int i = 0; i < MODE_SIZE; i++) {
			// The current slot is written from the edit copy, even when it is new and its list
			// slot is still undefined.
			ModeInfo nModeInfo = (i == mCurrentModeIndex) ? mCurrentModeInfo : mModeInfo[i];
			int nOffset = MODE_LENGTH * i;
			if (i != mCurrentModeIndex && !nModeInfo.mState) {
				// Undefined slots get 0xFF; refreshModeData treats any state byte other than 1 as
				// undefined.
				nData[nOffset] = (byte) 0xff;
				continue;
			}
			nData[nOffset] = 1;
			nData[nOffset + 1] = (byte) nModeInfo.mImages;
			nData[nOffset + 2] = (byte) nModeInfo.mHour;
			nData[nOffset + 3] = (byte) nModeInfo.mMinute;
			nData[nOffset + 4] = (byte) nModeInfo.mWeek;
			nData[nOffset + 5] = (byte) (nModeInfo.mWeek >> 8);
			DeviceData.putText(nData, nOffset + 6, 22, nModeInfo.mName);
		}
		return nData;
	}

	/** After both uploads: the current mode takes its slot in the list. */
	public void updateCurrentModeInfo() {
		if (-1 == mCurrentModeIndex) {
			return;
		}
		// Marks the slot defined, so a new mode now counts in size and in the list positions.
		mModeInfo[mCurrentModeIndex].mState = true;
		copyModeInfo(mModeInfo[mCurrentModeIndex], mCurrentModeInfo);
		mIsNewMode = false;
	}
}
