/*
 * Shows the recommended entries as name and phone rows from RecommendedData, and opens
 * RecommendedEditActivity to edit or add one. Before the editor starts, a tap sets the edit index
 * and the add button sets the add state. A long press confirms and then deletes by position. The
 * list is rebuilt from RecommendedData after a delete and whenever the editor finishes with result
 * 105.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.data.DataControl;
import com.bratetor.data.RecommendedData;
import com.rh.main.R;

import java.util.ArrayList;

/**
 * Recommended list: a tap edits an entry in RecommendedEditActivity, the add button adds one, a
 * long press deletes one after a confirm dialog. Result 105 from the editor refreshes the list.
 */
public class RecommendedActivity extends Activity {
	private DataControl mDataControl = new DataControl();
	private RecommendedData mRecommendedData;
	private ListView mListView;
	/**
	 * The long-pressed position is saved here so the dialog's confirm callback deletes that entry.
	 */
	private int mDeleteIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_manage_activity);

		mRecommendedData = mDataControl.getRecommendedData();
		((TextView) findViewById(R.id.list_manage_title)).setText(getString(R.string.recommended_title));
		((TextView) findViewById(R.id.list_manage_hint)).setText(getString(R.string.recommended_hint));
		mListView = (ListView) findViewById(R.id.list_manage_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List rows are in the same order as RecommendedData's indices, so the position is
				// the entry index.
				mRecommendedData.setEditRecommendedIndex(position);
				startActivityForResult(new Intent(RecommendedActivity.this, RecommendedEditActivity.class), 105);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				deleteRecommended(position);
				return true;
			}
		});
		updateListView();
	}

	private void updateListView() {
		ArrayList<String> nNames = new ArrayList<String>();
		for (int i = 0; i < mRecommendedData.getRecommendedSize(); i++) {
			nNames.add(mRecommendedData.getRecommendedName(i) + "  " + mRecommendedData.getRecommendedPhone(i));
		}
		// A new adapter each time, so the rows always match the current RecommendedData.
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.screens_list_item, nNames));
	}

	private void deleteRecommended(int position) {
		mDeleteIndex = position;
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.btn_delete) + "  " + mRecommendedData.getRecommendedName(position))
		.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mRecommendedData.deleteRecommended(mDeleteIndex);
				updateListView();
			}
		}).setNegativeButton(getString(R.string.btn_cancel), null).show();
	}

	public void onListManageAdd(View v) {
		mRecommendedData.setAddRecommendedState();
		startActivityForResult(new Intent(this, RecommendedEditActivity.class), 105);
	}

	public void onListManageFinish(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so a back-out from the editor, which does not return
		// 105, leaves the list as is.
		if (105 == resultCode) {
			updateListView();
		}
	}

	public void onAbout(View v) {
		Intent intentAboutUsActivity = new Intent(this, AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
}
