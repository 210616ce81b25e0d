/*
 * Builds the sliding menu list from the left_menu_titles string array and passes the tapped row
 * position straight to the host's switchContent. That makes the array order the only link between
 * a row's text and the screen it opens.
 */
package com.rh.main.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rh.main.R;
import com.rh.main.activity.FragmentChangeActivity;

/**
 * The sliding menu behind FragmentChangeActivity. Row order = switchContent positions: 0 modes,
 * 1 areas, 2 alarms, 3 accounts, 4 setup, 5 refresh, 6 home.
 */
public class LeftMenuFragment extends Fragment {
	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View nView = inflater.inflate(R.layout.left_menu_fragment, container, false);
		mListView = (ListView) nView.findViewById(R.id.left_menu_listview);
		mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.screens_list_item,
				getResources().getStringArray(R.array.left_menu_titles)));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((FragmentChangeActivity) getActivity()).switchContent(position);
			}
		});
		return nView;
	}
}
