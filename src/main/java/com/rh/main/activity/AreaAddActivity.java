/*
 * Adds a named area of a chosen type. initData loads a DataControl, its AreaData and two parallel
 * resource arrays of type images and names. initView finds the spinner and the name field, and
 * updateSpinner then binds an adapter that reads those arrays, so the three calls must keep this
 * order. Saving has AreaData encode the name and spinner position and sends the bytes with
 * AddArea. Unless that returns -1, it records the area in AreaData, sets result 102 and closes.
 */
package com.rh.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;
import com.rh.main.R;

public class AreaAddActivity extends Activity {
	
	private DataControl mDataControl;
	private AreaData mAreaData;
	
	private Spinner mSpDevEditArea;
	private EditText mEtAreaName;
	private TypedArray mAreaTypeImages;
	private String[] mAreaTypeName;
	
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_add_activity);
		initData();
		initView();
		updateSpinner();
	}
	
	/**
	 * The TypedArray is kept unrecycled because the adapter keeps reading it while the spinner is
	 * shown.
	 */
	@SuppressLint("Recycle")
	private void initData() {
		mDataControl = new DataControl();
		mAreaData = mDataControl.getAreaData();
		// Index i of the image array and of the name array describe the same type, and that index
		// is the spinner position passed on save.
		mAreaTypeImages = getResources().obtainTypedArray(R.array.area_type_press_images);
		mAreaTypeName = getResources().getStringArray(R.array.area_type_press_name);
	}
	
	private void initView() {
		mSpDevEditArea = (Spinner) findViewById(R.id.area_add_images_spinner);
		mEtAreaName = (EditText) findViewById(R.id.area_add_name);	
	}
	
	private void updateSpinner() {
		devGridAdapter saImageItems = new devGridAdapter(this,
				R.layout.area_add_sipview, new String[] {
						"ItemImage", "ItemText" }, new int[] {
						R.id.area_add_spinner_image,
						R.id.area_add_spinner_text });
		mSpDevEditArea.setAdapter(saImageItems);
	}
		
	public void onAreaAddViewHide(View v) {
		finish();
	}
	
	public void onAreaSaveAdd(View v) {
		if(mEtAreaName.getText().length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入区域的名称", Toast.LENGTH_SHORT).show();
		} else {
			// A null result here and a -1 from AddArea both end in the same failure toast, with
			// nothing recorded.
			byte[] nAddAreaData = mAreaData.getAddAreaInfo(mEtAreaName.getText().toString(), mSpDevEditArea.getSelectedItemPosition());
			if(null != nAddAreaData) {
				if(-1 != mDataControl.AddArea(nAddAreaData)) {
					// AreaData is updated only after AddArea succeeds, so a failed send leaves the
					// local list unchanged.
					mAreaData.addArea(mEtAreaName.getText().toString(), mSpDevEditArea.getSelectedItemPosition());
					setResult(102, getIntent());
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.toast_text_add_area_successed),
									Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.toast_text_add_area_failed),
									Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.toast_text_add_area_failed),
								Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void onAbout(View v) {
		Intent intentAboutUsActivity = new Intent(this, AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
	
	public class devGridAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private String[] keyString;
		private int[] valueViewID;
		/**
		 * A single holder field is reused by every getView call, so it is valid only within the
		 * current call.
		 */
		private ImageViewHolder holder;

		public devGridAdapter(Context c, int resource, String[] from, int[] to) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			keyString = new String[from.length];
			valueViewID = new int[to.length];
			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, valueViewID, 0, to.length);
		}

		/**
		 * The count comes from the image array, so the name array must be at least as long, or
		 * getView throws for the extra positions.
		 */
		public int getCount()
		{
			return mAreaTypeImages.length();
		}

		/**
		 * With no items or ids to read, the selection is taken by position, as onAreaSaveAdd does.
		 */
		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}
		
		@SuppressLint({ "NewApi", "ResourceAsColor" })
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A recycled view keeps its holder as the tag, so the two lookups run only when a row
			// is first inflated.
			if (convertView != null) {
				holder = (ImageViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.area_add_sipview, null);

				holder = new ImageViewHolder();
				holder.devImage = (ImageView) convertView
						.findViewById(valueViewID[0]);
				holder.nameText = (TextView) convertView
						.findViewById(valueViewID[1]);
				convertView.setTag(holder);
				
			}
			
			// getResourceId falls back to 0 for a missing entry, and a background resource of 0
			// removes the background.
			holder.devImage.setBackgroundResource(mAreaTypeImages.getResourceId(position, 0));
			holder.nameText.setText(mAreaTypeName[position]);
							
			return convertView;
		}
		
		private class ImageViewHolder {
			ImageView devImage;
			TextView nameText;
		}
	}
}
