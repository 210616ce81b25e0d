/*
 * Reuses the device screen for type control: it loads type data and style images into the
 * inherited fields, then redraws the spinner, the list and the gallery.
 */
package com.rh.main.fragments;

import com.rh.main.R;

public class StyleFragment extends DeviceFragment {
	@Override
	public void changeFragmentViewInfo() {
		mTitleText.setText("类型控制");
	}
	@Override
	public void updateData() {
		mAreaData = mDataControl.getTypeData();
		mAlarmData = mDataControl.getAlarmData();
		mAreaTypeImages = getResources().obtainTypedArray(R.array.style_press_images);
		mModeData = mDataControl.getModeData();
		updateAlarmSpinner();
		updateAreaList();
		updateGallery();
		
	}
}
