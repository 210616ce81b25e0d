/*
 * Regroups the shared device map by device type whenever the device list changes. InitSQLHelper
 * reads the group names and the image count from resources. An area-file load only forces a
 * regroup, and a device add relies on AreaData having already updated the shared map.
 */
package com.bratetor.data;

import android.content.Context;
import android.content.res.TypedArray;

import com.rh.main.R;

/**
 * Devices grouped by type for the type page: one group per type present, in type order, named
 * from dev_type_names, its image the type's entry in style_press_images (counted round when the
 * array is shorter). The devices, their statuses and air names are the ones AreaData holds.
 */
public class StyleData extends DeviceData {

	private String[] mTypeName = new String[0];

	private int mTypeImagesSize = 1;

	@Override
	public void InitSQLHelper(Context nContext) {
		super.InitSQLHelper(nContext);
		mTypeName = nContext.getResources().getStringArray(R.array.dev_type_names);
		TypedArray nTypeImages = nContext.getResources().obtainTypedArray(R.array.style_press_images);
		// At least 1, so the modulo below never divides by zero.
		mTypeImagesSize = Math.max(1, nTypeImages.length());
		nTypeImages.recycle();
	}

	@Override
	protected void updateElectricGroup() {
		mAreaData.clear();
		for (int i = 0; i < mElectricInfo.size(); i++) {
			ElectricInfo nElectricInfo = mElectricInfo.valueAt(i);
			AreaInfo nAreaInfo = findArea(nElectricInfo.mType);
			if (null == nAreaInfo) {
				nAreaInfo = new AreaInfo();
				nAreaInfo.mIndex = nElectricInfo.mType;
				// A type beyond the name array gets a fallback name built from its number.
				nAreaInfo.mName = nElectricInfo.mType < mTypeName.length ? mTypeName[nElectricInfo.mType] : "类型" + nElectricInfo.mType;
				nAreaInfo.mImages = nElectricInfo.mType % mTypeImagesSize;
				int nPosition = 0;
				// Inserts before the first larger type so groups stay in ascending type order:
				// types 3 then 1 give groups 1, 3.
				while (nPosition < mAreaData.size() && mAreaData.get(nPosition).mIndex < nAreaInfo.mIndex) {
					nPosition++;
				}
				mAreaData.add(nPosition, nAreaInfo);
			}
			nAreaInfo.mElectricCode.add(nElectricInfo.mCode);
		}
	}

	/** The groups come from the devices alone; the area file only starts a new grouping. */
	public void refreshAreaInfo(byte[] nAreaParam) {
		// -1 differs from the change count, so the next read regroups.
		mGroupChange = -1;
	}

	/**
	 * AreaData.sureAddElectricInfo, always called first, has added the device to the devices
	 * both pages share, so this only regroups.
	 */
	public void sureAddElectricInfo(int nType, int nFactory, String nName, int nArea, int nAlarmZone) {
		checkElectricGroup();
	}
}
