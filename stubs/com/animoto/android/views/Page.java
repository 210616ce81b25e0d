/*
 * Stand-in for the Page class of the paged drag-and-drop grid library (com.animoto.android.views)
 * that the app was built with: the items of one grid page, in display order.
 */
package com.animoto.android.views;

import java.util.ArrayList;
import java.util.List;

public class Page {

	List<Item> mItems = new ArrayList<Item>();

	public Page() {
	}

	public void setItems(List<Item> items) {
		mItems = new ArrayList<Item>(items);
	}
}
