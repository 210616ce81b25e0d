/*
 * Lets the user rename, re-icon, reorder or delete areas held in the AreaData that DataControl
 * supplies. A PagedDragDropGrid shows one item per area and reports drags and picks through
 * mHandler, which updates AreaData and records the picked index in mAreaSetIndex. Save and delete
 * send the change through DataControl first and only touch the local AreaData when that call does
 * not return -1. Every exit path calls setResult with code 101 before finishing.
 */
package com.rh.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.animoto.android.views.ExamplePagedDragDropGridAdapter;
import com.animoto.android.views.Item;
import com.animoto.android.views.OnPageChangedListener;
import com.animoto.android.views.Page;
import com.animoto.android.views.PagedDragDropGrid;
import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;
import com.rh.main.R;

import java.util.ArrayList;
import java.util.List;

public class AreaEditActivity extends Activity implements View.OnClickListener {
	private PagedDragDropGrid mAreaGridView;
	private ExamplePagedDragDropGridAdapter mAdapter;
	/**
	 * Type icons indexed by an area's image number; used by both the grid items and the spinner,
	 * so their positions must match.
	 */
	private TypedArray mAreaTypeImages;
	private LinearLayout mMainView;
	private View mAreaEditSetLayout;
	private Spinner mSpDevEditArea;
	private DataControl mDataControl;
	private AreaData mAreaData;
	private EditText mEtAreaName;
	/**
	 * Index of the area being edited, written by message 1003 and read by save and delete; until a
	 * pick arrives it stays 0.
	 */
	private int mAreaSetIndex;

	/**
	 * Receives messages from the grid, which was given this handler in onCreate.
	 */
	@SuppressLint("HandlerLeak") public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {

			// Areas were reordered by dragging in the grid
			case 1001:
				// The grid sends a map of position changes; AreaData applies the swap to its own
				// order.
				SparseIntArray nSparseIntArray = (SparseIntArray) msg.obj;
				mAreaData.areaSwap(nSparseIntArray);
				break;

			// An area was picked for editing; fill the edit form with its data
			case 1003:
				mMainView.setVisibility(View.GONE);
				mAreaSetIndex = (Integer) msg.obj;
				// Spinner position equals the area's image number, since the spinner lists the
				// type icons in the same order as mAreaTypeImages.
				mSpDevEditArea.setSelection(mAreaData.getAreaImages(mAreaSetIndex));
				mEtAreaName.setText(mAreaData.getAreaName(mAreaSetIndex));
				break;
			}
		}
	};

	@SuppressLint("Recycle") @Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this precedes it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_edit_activity);

		mDataControl = new DataControl();

		mAreaGridView = (PagedDragDropGrid) findViewById(R.id.layout_area_edit_gridview);
		mAreaGridView.setHandle(mHandler);
		mAreaData = mDataControl.getAreaData();
		mAreaTypeImages = getResources().obtainTypedArray(R.array.area_type_press_images);

		mAreaEditSetLayout = findViewById(R.id.area_edit_set);
		mMainView = (LinearLayout) findViewById(R.id.area_edit_view);
		mSpDevEditArea = (Spinner) findViewById(R.id.area_edit_set_images_spinner);
		mEtAreaName = (EditText) findViewById(R.id.area_edit_set_name);

		// The edit form starts hidden; onClick shows it.
		mAreaEditSetLayout.setVisibility(View.GONE);
		
		updateGridView();
		updateSpinner();
	}
	
	/**
	 * Builds a fresh adapter and item list each time, so it also serves as a refresh after an edit
	 * or delete.
	 */
	private void updateGridView() {
		mAdapter = new ExamplePagedDragDropGridAdapter(this, mAreaGridView);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int h = dm.heightPixels;
		// Item sizes scale with screen height: at 1280 px the parameters are (160, 90, 160, 14);
		// at 1920 px they are (320, 150, 280, 14).
		if (h < 1300) {
			mAdapter.setItemParam(h / 8, 90, h / 8, 14);
		} else {
			mAdapter.setItemParam(h / 6, 150, h / 6 - 40, 14);
		}

		int nAreaSize = mAreaData.getAreaSize();

		List<Item> items = new ArrayList<Item>();
		Page page = new Page();
		for (int i = 0; i < nAreaSize; i++) {
			// Item id is the area's current index; an image number with no entry in the array
			// yields resource 0.
			items.add(new Item(i, mAreaData.getAreaName(i), mAreaTypeImages.getResourceId(mAreaData.getAreaImages(i), 0)));
		}

		page.setItems(items);
		mAdapter.SetPageView(page);
		mAreaGridView.setAdapter(mAdapter);
		mAreaGridView.setClickListener(this);
		mAreaGridView.setOnPageChangedListener(new OnPageChangedListener() {
			public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {
			}
		});
	}
	
	private void updateSpinner() {
		// The key and id arrays describe one image and one text view per row; only the id array is
		// used to find the views.
		devGridAdapter saImageItems = new devGridAdapter(this, R.layout.area_add_sipview, new String[] { "ItemImage", "ItemText" }, new int[] {
				R.id.area_add_spinner_image, R.id.area_add_spinner_text });
		mSpDevEditArea.setAdapter(saImageItems);
	}

	public class devGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ImageViewHolder holder;
		private int[] valueViewID;
		private String[] keyString;

		public devGridAdapter(Context c, int resource, String[] from, int[] to) {

			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			keyString = new String[from.length];
			valueViewID = new int[to.length];
			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, valueViewID, 0, to.length);
		}

		public int getCount() {
			// One row per entry in the type icon array.
			return mAreaTypeImages.length();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({ "NewApi", "ResourceAsColor" }) @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row already carries its holder as a tag, so the views need not be looked
			// up again.
			if (convertView != null) {
				holder = (ImageViewHolder) v.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.area_add_sipview, null);
				holder = new ImageViewHolder();
				holder.devImage = (ImageView) convertView.findViewById(valueViewID[0]);
				holder.nameText = (TextView) convertView.findViewById(valueViewID[1]);
				convertView.setTag(holder);
			}

			holder.devImage.setBackgroundResource(mAreaTypeImages.getResourceId(position, 0));
			// The name array is indexed by the same position, so it needs at least as many entries
			// as the icon array.
			holder.nameText.setText(getResources().getStringArray(R.array.area_type_press_name)[position]);

			return convertView;
		}

		private class ImageViewHolder {
			ImageView devImage;
			TextView nameText;
		}
	}

	/**
	 * Any grid click switches from the grid to the edit form; the values shown come from message
	 * 1003.
	 */
	@Override
	public void onClick(View v) {
		mAreaEditSetLayout.setVisibility(View.VISIBLE);
		mMainView.setVisibility(View.GONE);
	}
	
	public void hideAreaEditSetView(View v) {
		mAreaEditSetLayout.setVisibility(View.GONE);
		mMainView.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty name is rejected with a toast and nothing else happens.
	 */
	public void saveAreaEditSetView(View v) {
		if (mEtAreaName.getText().length() == 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_text_input_area_name), Toast.LENGTH_SHORT).show();
		} else {
			// AreaData encodes the new name and icon into the byte form DataControl expects; null
			// means it could not be built.
			byte[] nEditAreaInfo = mAreaData.getEditAreaInfo(mEtAreaName.getText().toString(), mAreaSetIndex, mSpDevEditArea.getSelectedItemPosition());
			if (null != nEditAreaInfo) {
				// The device-side change is tried first, keyed by the area's initial index rather
				// than its current grid position.
				int ret = mDataControl.EditArea(nEditAreaInfo, mAreaData.getAreaInitIndex(mAreaSetIndex));
				if (ret != -1) {
					mAreaData.updateAreaName(mAreaSetIndex, mEtAreaName.getText().toString());
					mAreaData.updateAreaImages(mAreaSetIndex, mSpDevEditArea.getSelectedItemPosition());
					
					// Local data is updated before the grid is rebuilt so the new name and icon
					// appear.
					updateGridView();
					
					mAreaEditSetLayout.setVisibility(View.GONE);
					mMainView.setVisibility(View.VISIBLE);
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_text_edit_area_successed), Toast.LENGTH_SHORT).show();
					// Result 101 tells the caller the area list may have changed.
					setResult(101, getIntent());
					finish();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_text_edit_area_failed), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_text_edit_area_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void cancelAreaView(View v) {
		// Deletion is only attempted for an empty area; otherwise a dialog explains it cannot be
		// removed.
		if (mAreaData.isAreaEmpty(mAreaSetIndex)) {
			// As with editing, the local entry is removed only after DataControl does not report
			// -1.
			int ret = mDataControl.DelArea(mAreaData.getAreaInitIndex(mAreaSetIndex));
			if (ret != -1) {
				mAreaData.deleteArea(mAreaSetIndex);
				updateGridView();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_text_delete_area_successed), Toast.LENGTH_SHORT).show();
				
				mAreaEditSetLayout.setVisibility(View.GONE);
				mMainView.setVisibility(View.VISIBLE);
	            setResult(101, getIntent());
	            finish();
	            
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_text_delete_area_failed), Toast.LENGTH_SHORT).show();
			}
		} else {
			Dialog alertDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.alertdialog_text_tips))
					.setMessage(getResources().getString(R.string.alertdialog_text_cannot_delete_area)).setIcon(R.drawable.ic_launcher).create();
			alertDialog.show();
		}
	}

	public void onAreaEditViewHide(View v) {
        setResult(101, getIntent());
        finish();
	}
	
	/**
	 * Back also returns result 101, so the caller reloads areas however the screen is left.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        switch (keyCode) {    
	        case KeyEvent.KEYCODE_BACK:  
	            setResult(101, getIntent());
	            finish();
	            break; 
        }
        return false;
    } 

	/**
	 * Opens the about screen on top of this one without finishing it.
	 */
	public void onAbout(View v) {
		Intent intentAboutUsActivity = new Intent(this, AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
}
